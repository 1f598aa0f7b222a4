/*
 * Lets the user pick an image from the device's media store, or take a new one with the camera,
 * then sends it to CropPhotoActivity and hands the crop path back to this activity's caller.
 * setControl starts ImageAsyncTask, which reads MediaStore thumbnails and images off the UI thread
 * and groups the images into albums by bucket name. When it finishes, onPostExecute fills the grid
 * with every photo and builds the album popup, whose selection swaps the grid's list. fileUrl is
 * shared by camera(), the saved-state pair and onActivityResult, so a camera result can only be
 * handled after camera() or a state restore has set it.
 */
package com.meldarel.sciencelife.ui.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.bean.AlbumInfo;
import com.meldarel.sciencelife.bean.FileUrl;
import com.meldarel.sciencelife.bean.PhotoInfo;
import com.meldarel.sciencelife.ui.adapter.AlbumFolderPopAdapter;
import com.meldarel.sciencelife.ui.adapter.PhotoListAdapter;
import com.meldarel.sciencelife.utils.FileUtils;
import com.meldarel.sciencelife.utils.HttpUtils;
import com.meldarel.sciencelife.utils.ThumbnailsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择相册图片
 */
public class PhotoFolderActivity extends BaseActivity {


    /**
     * The two request codes let onActivityResult tell a camera capture apart from a crop result.
     */
    private static int CAMERA_REQUEST = 1;
    private static int CROP_REQUEST = 2;
    private ImageButton mBackImg;
    private TextView albumText;
    private RelativeLayout albumTitleRL;
    private GridView photoGridView;
    private ImageView photoCameraImg;
    /**
     * Both lists are replaced inside ImageAsyncTask and are read only after onPostExecute, so they
     * stay null until the scan finishes.
     */
    private List<AlbumInfo> albumInfoList = null;
    private List<PhotoInfo> allPhotoList = null;
    /**
     * The list the grid currently shows; the grid's item click indexes into it, so it must always
     * match the adapter.
     */
    private List<PhotoInfo> photoInfoList;
    private PopupWindow popupWindow;
    private View popView;
    private ListView albumPopWinView;
    private PhotoListAdapter photoListAdapter;
    /**
     * The file path and Uri the camera writes to; set by camera() or rebuilt from saved state.
     */
    private FileUrl fileUrl;
    private Intent intent;
    private Context context;
    private LinearLayout listLoading;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_folder_activity);
        // Kept so the anonymous listeners below can build intents without qualifying the outer
        // class.
        context = this;
    }

    @Override
    protected void setFindViewById() {
        mBackImg = (ImageButton) findViewById(R.id.back_img);
        listLoading = (LinearLayout) findViewById(R.id.list_loading_layout);
        albumText = (TextView) findViewById(R.id.album_text);
        albumTitleRL = (RelativeLayout) findViewById(R.id.album_title_rl);
        photoGridView = (GridView) findViewById(R.id.photo_gridview);
        photoCameraImg = (ImageView) findViewById(R.id.photo_camera_img);
    }

    @Override
    protected void setListener() {
        // The views must already be found by setFindViewById, or these calls fail on null.
        mBackImg.setOnClickListener(onClickListener);
        albumText.setOnClickListener(onClickListener);
        photoCameraImg.setOnClickListener(onClickListener);
    }

    @Override
    protected void setControl() {
        // Only starts the scan; the grid and popup are built in onPostExecute, so popupWindow is
        // null until then.
        new ImageAsyncTask().execute();
    }

    private void loadPhoto() {
        intent = getIntent();
        // The grid opens on every photo from all albums, in the scan's newest-first order.
        photoInfoList = allPhotoList;
        listLoading.setVisibility(View.GONE);
        photoListAdapter = new PhotoListAdapter(this, photoInfoList);
        photoGridView.setAdapter(photoListAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CropPhotoActivity.class);
                // position is read from photoInfoList, which an album choice replaces together
                // with the adapter, so both refer to the same list.
                intent.putExtra("photoInfo", photoInfoList.get(position));
                startActivityForResult(intent, CROP_REQUEST);
            }

        });
    }

    private void popwindowInit() {
        popView = LayoutInflater.from(this).inflate(R.layout.album_popwindow, null);
        albumPopWinView = (ListView) popView.findViewById(R.id.album_pop_window_list);

        AlbumFolderPopAdapter albumFolderPopAdapter = new AlbumFolderPopAdapter(this, albumInfoList);
        albumPopWinView.setAdapter(albumFolderPopAdapter);

        albumPopWinView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the list and a new adapter are swapped in, keeping the grid and its item
                // click on the same album.
                photoInfoList = albumInfoList.get(position).getPhotoInfoList();
                albumText.setText(albumInfoList.get(position).getAlbumName());
                photoListAdapter = new PhotoListAdapter(PhotoFolderActivity.this, photoInfoList);
                photoGridView.setAdapter(photoListAdapter);
                photoListAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }

        });
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Full width and half the screen's pixel height, e.g. 960 px on a 1920 px tall screen;
        // focusable so it takes touches and key input while open.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels / 2, true);

        // A background drawable is set alongside setOutsideTouchable because older platform
        // versions only dismiss a popup on outside touches when it has one.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg_shadow));
        popupWindow.setOutsideTouchable(true);

        //弹窗关闭时恢复向下的箭头
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
                // setCompoundDrawables draws nothing unless the drawable's bounds are set first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                albumText.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    /**
     * doInBackground writes the shared lists off the UI thread; onPostExecute then runs on the UI
     * thread to build the views from them.
     */
    public class ImageAsyncTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            ContentResolver cr = getContentResolver();
            albumInfoList = new ArrayList<AlbumInfo>();
            allPhotoList = new ArrayList<PhotoInfo>();
            // ThumbnailsUtil is emptied and refilled as a map from image id to thumbnail path on
            // each scan.
            ThumbnailsUtil.clear();
            String[] projection = new String[]{
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int image_idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                    int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                    do {
                        int image_id = cur.getInt(image_idColumn);
                        String image_path = cur.getString(dataColumn);
                        ThumbnailsUtil.put(image_id, image_path);
                    } while (cur.moveToNext());
                }
                cur.close();
            }
            // Sorting by date_modified descending makes the first image seen for an album its
            // newest, which becomes the album cover, and keeps every list newest first.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
            String _path = MediaStore.Images.Media.DATA;
            String _album = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
            String _size = MediaStore.Images.Media.SIZE;
            HashMap<String, AlbumInfo> albumMap = new HashMap<String, AlbumInfo>();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // index falls back to 0 when the album is not found in albumInfoList.
                        int index = 0;
                        int imageId = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID));
                        String path = cursor.getString(cursor.getColumnIndex(_path));
                        String albumName = cursor.getString(cursor.getColumnIndex(_album));
                        int size = cursor.getInt(cursor.getColumnIndex(_size));


                        List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
                        // Images with a size of zero are skipped and appear neither in an album
                        // nor in allPhotoList.
                        if (size != 0) {
                            PhotoInfo photoInfo = new PhotoInfo();
                            // For images A (bucket X), B (bucket Y), C (bucket X) in date order,
                            // the result is albumInfoList [X, Y], with X holding [A, C] and Y
                            // holding [B], and allPhotoList [A, B, C].
                            if (albumMap.containsKey(albumName)) {
                                AlbumInfo albumInfo = albumMap.remove(albumName);
                                if (albumInfoList.contains(albumInfo)) {
                                    index = albumInfoList.indexOf(albumInfo);
                                }
                                photoInfo.setImageId(imageId);
                                photoInfo.setFilePath("file://" + path);
                                photoInfo.setAbsolutePath(path);
                                albumInfo.getPhotoInfoList().add(photoInfo);
                                albumInfoList.set(index, albumInfo);
                                albumMap.put(albumName, albumInfo);
                            } else {
                                // First image of a new bucket: the album is created with this
                                // image as its cover and a one-item photo list.
                                AlbumInfo albumInfo = new AlbumInfo();
                                photoList.clear();
                                photoInfo.setImageId(imageId);
                                photoInfo.setFilePath("file://" + path);
                                photoInfo.setAbsolutePath(path);

                                photoList.add(photoInfo);
                                albumInfo.setImageId(imageId);
                                albumInfo.setFilePath("file://" + path);
                                albumInfo.setAbsolutePath(path);
                                albumInfo.setAlbumName(albumName);
                                albumInfo.setPhotoInfoList(photoList);
                                albumInfoList.add(albumInfo);
                                albumMap.put(albumName, albumInfo);
                            }
                            // Every kept image also goes into the combined list, whatever its
                            // album.
                            allPhotoList.add(photoInfo);
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Results live in the outer fields, so nothing is returned.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the grid and popup can be built directly from the scanned
            // lists.
            loadPhoto();
            popwindowInit();

        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back button, the album title and the camera icon, dispatched
            // by view id.
            switch (v.getId()) {
                case R.id.back_img:
                    finish();
                    break;
                case R.id.album_text:
                    // The arrow flips up only when the popup opens; the dismiss listener turns it
                    // back down. Until the media scan has built the popup, the tap does nothing.
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        albumText.setCompoundDrawables(null, null, drawable, null);
                        // The popup is full width (getWidth gives MATCH_PARENT), so it is not shifted.
                        popupWindow.showAsDropDown(albumTitleRL, 0, 0);
                    }
                    break;
                case R.id.photo_camera_img:
                    camera();
                    break;
            }
        }

    };

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory and wraps the bytes, so the whole
     * encoded image is held in memory.
     */
    public InputStream bitmapToInputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    private void camera() {
        // FileUtils supplies the target path and Uri; the camera app writes the full-size image
        // there through EXTRA_OUTPUT.
        fileUrl = FileUtils.createAndBackImgUri();
        Uri uri = fileUrl.getUri();
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAMERA_REQUEST);
        HttpUtils.cancelAllRequest();

    }

    // This activity may be destroyed while the camera is in front; the photo's path is kept so
    // that onActivityResult can still find the file.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileUrl != null) {
            outState.putString("photoPath", fileUrl.getmCurrentPhotoPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The Uri is rebuilt from the saved path as a file Uri, matching what onActivityResult
        // passes on as "cameraUri".
        String photoPath = savedInstanceState.getString("photoPath");
        if (photoPath != null) {
            fileUrl = new FileUrl();
            fileUrl.setmCurrentPhotoPath(photoPath);
            fileUrl.setUri(Uri.fromFile(new File(photoPath)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A local intent, separate from the field, used either to open the crop screen or to
        // return the crop path.
        Intent intent = new Intent();
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Without mounted external storage the capture is ignored: the picture is not
                // added to the gallery and no crop starts.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.i("TestFile",
                            "SD card is not avaiable/writeable right now.");
                    return;
                } else {
                    // The new picture is registered with the gallery, then cropped; camera shots
                    // reach CropPhotoActivity as "cameraUri", grid picks as "photoInfo".
                    FileUtils.galleryAddPic(PhotoFolderActivity.this, fileUrl.getmCurrentPhotoPath());
                    intent.setClass(PhotoFolderActivity.this, CropPhotoActivity.class);
                    System.out.println("========:" + fileUrl.getmCurrentPhotoPath());
                    intent.putExtra("cameraUri", fileUrl.getUri());
                    startActivityForResult(intent, CROP_REQUEST);
                }

            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, any file left at the reserved path is deleted.
                File file = new File(fileUrl.getmCurrentPhotoPath());
                if (file.exists()) {
                    file.delete();
                }
            }

        } else if (requestCode == CROP_REQUEST) {
            // CropPhotoActivity's RESULT_CROP carries "cropPath", and RESULT_RETAKE asks for a
            // retake through the camera.
            if (resultCode == CropPhotoActivity.RESULT_CROP) {
                // These results are expected to carry a data intent; a null data would fail here.
                String cropPath = data.getStringExtra("cropPath");
                intent.putExtra("cropPath", cropPath);
                // The crop path is handed on to this activity's caller.
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == CropPhotoActivity.RESULT_RETAKE) {
                // A retake calls camera() again, which reserves a fresh fileUrl.
                camera();
            }

        }
    }
}
