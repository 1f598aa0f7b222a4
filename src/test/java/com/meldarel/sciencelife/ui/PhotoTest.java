/*
 * Tests PhotoFolderActivity's album grid and album popup, its camera flow, and CropPhotoActivity.
 * FakeMediaStore is registered under the MediaStore authority before each test, so image queries
 * read its in-memory rows; addPhoto inserts through the ContentResolver and jpeg writes real
 * images with ImageIO into the cache dir so the screens can decode them. The first test holds the
 * album scan by overriding the AsyncTask executor, to check a title click made before scanning
 * ends. Camera and crop results are delivered with ShadowActivity.receiveResult; a crop answers 1
 * after confirm and 2 for a retake.
 */
package com.meldarel.sciencelife.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.TestSupport;
import com.meldarel.sciencelife.bean.PhotoInfo;
import com.meldarel.sciencelife.ui.common.CropPhotoActivity;
import com.meldarel.sciencelife.ui.common.PhotoFolderActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Pick a photo, and the crop screen. */
public class PhotoTest extends TestSupport {

	/** Stands in for the host's MediaStore ("media" authority): image rows kept in memory, newest first. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * insert builds rows in this column order and query adds them unchanged, so the two must
		 * match.
		 */
		private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
		private final List<Object[]> images = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each row takes the next id and goes to the front, so the third insert gets id 3 and
			// is listed first.
			images.add(0, new Object[] {images.size() + 1, values.getAsString(COLUMNS[1]),
					values.getAsString(COLUMNS[2]), values.getAsLong(COLUMNS[3])});
			// The new size equals the id just given, so the returned URI ends with that id.
			return Uri.withAppendedPath(uri, String.valueOf(images.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			// Only the external images URI returns rows; any other URI gets an empty cursor with
			// the same columns.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (Object[] row : images) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private File dir;

	@Before
	public void registerMediaStore() {
		Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
		// Test images are written under the app's cache dir.
		dir = RuntimeEnvironment.getApplication().getCacheDir();
	}

	/** A width x height JPEG file. */
	private File jpeg(String name, int width, int height) throws Exception {
		File file = new File(dir, name);
		// A blank RGB image, still a non-empty file, so its length works as a nonzero size.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Adds a photo to the media store, oldest first. */
	private void addPhoto(File file, String album, long size) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
		values.put(MediaStore.Images.Media.SIZE, size);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static String path(GridView grid, int position) {
		return ((PhotoInfo) grid.getAdapter().getItem(position)).getAbsolutePath();
	}

	@Test
	public void albumsGridAndPickedPhotoGoBackThroughCrop() throws Exception {
		// Added a2, b1, a1 in that order, so newest first the store lists a1, b1, a2.
		File a2 = jpeg("a2.jpg", 8, 8), b1 = jpeg("b1.jpg", 8, 8), a1 = jpeg("a1.jpg", 8, 8);
		addPhoto(a2, "Camera", a2.length());
		addPhoto(b1, "Screenshots", b1.length());
		addPhoto(a1, "Camera", a1.length());
		// A photo with size 0 in its own album.
		addPhoto(jpeg("empty.jpg", 8, 8), "Empty", 0);

		// 相册扫描还没完成时点标题：什么也不做
		List<Runnable> scans = new ArrayList<Runnable>();
		// Scans go into the list instead of running, so setup ends with the album scan still
		// pending.
		ShadowPausedAsyncTask.overrideExecutor(scans::add);
		Activity activity = Robolectric.buildActivity(PhotoFolderActivity.class).setup().get();
		activity.findViewById(R.id.album_text).performClick();
		// Runs the held scan on the test thread.
		scans.get(0).run();
		final GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
		waitUntil(() -> grid.getAdapter() != null);
		// Three, not four: the size-0 photo is left out, and the order is newest first.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(a1.getAbsolutePath(), path(grid, 0));
		assertEquals(b1.getAbsolutePath(), path(grid, 1));
		assertEquals(a2.getAbsolutePath(), path(grid, 2));

		activity.findViewById(R.id.album_text).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView albums = (ListView) popup.getContentView().findViewById(R.id.album_pop_window_list);
		// Two albums: Camera and Screenshots; the album whose only photo has size 0 does not
		// appear.
		assertEquals(2, albums.getAdapter().getCount());
		TextView count = (TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.album_count);
		// Position 0 is Camera with its two photos.
		assertEquals("2张", count.getText().toString());
		// Picking Screenshots closes the popup, retitles the screen and filters the grid to its
		// one photo.
		albums.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("Screenshots", ((TextView) activity.findViewById(R.id.album_text)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(b1.getAbsolutePath(), ((PhotoInfo) crop.getSerializableExtra("photoInfo")).getAbsolutePath());
		// A crop result of 1 with cropPath makes this screen finish with RESULT_OK and pass the
		// path on.
		shadowOf(activity).receiveResult(crop, 1, new Intent().putExtra("cropPath", "/crop.jpg"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("/crop.jpg", shadowOf(activity).getResultIntent().getStringExtra("cropPath"));
	}

	@Test
	public void cameraAndRetakeLeadToCrop() throws Exception {
		// The camera path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(PhotoFolderActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.photo_camera_img).performClick();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output Uri is kept to compare with what the crop screen receives.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// RESULT_OK with no data; the screen uses its own output Uri.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(output, crop.getParcelableExtra("cameraUri"));

		// A crop result of 2 asks for a retake and starts the camera again.
		shadow.receiveResult(crop, 2, null);
		camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The file for the new shot exists before the camera returns; cancelling deletes it and
		// leaves the screen open.
		assertTrue(photo.exists());
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(photo.exists());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cameraResultReachesARecreatedScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PhotoFolderActivity> controller = Robolectric.buildActivity(PhotoFolderActivity.class).setup();
		controller.get().findViewById(R.id.photo_camera_img).performClick();
		Uri output = shadowOf(controller.get()).getNextStartedActivityForResult().intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// 相机在前台时本页被回收重建
		controller.recreate();
		ShadowActivity shadow = shadowOf(controller.get());
		// Delivers the camera result straight to the new instance; the crop intent still carries
		// the old output Uri, so it survived recreation.
		shadow.callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(output, shadow.getNextStartedActivityForResult().intent.getParcelableExtra("cameraUri"));
	}

	@Test
	public void cropSavesASquareJpegOrAsksForARetake() throws Exception {
		PhotoInfo photo = new PhotoInfo();
		photo.setAbsolutePath(jpeg("wide.jpg", 40, 20).getAbsolutePath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropPhotoActivity.class).putExtra("photoInfo", photo);
		// Starts from a 40 by 20 gallery photo.
		Activity crop = Robolectric.buildActivity(CropPhotoActivity.class, intent).setup().get();
		crop.findViewById(R.id.confirm_btn).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(1, shadowOf(crop).getResultCode());
		BufferedImage saved = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("cropPath")));
		// The saved square has the shorter edge as its side, so 40 by 20 gives 20 by 20.
		assertEquals(20, saved.getWidth());
		assertEquals(20, saved.getHeight());

		intent = new Intent(RuntimeEnvironment.getApplication(), CropPhotoActivity.class)
				.putExtra("cameraUri", Uri.fromFile(jpeg("shot.jpg", 20, 40)));
		crop = Robolectric.buildActivity(CropPhotoActivity.class, intent).setup().get();
		// Started from a camera Uri, retake finishes with 2 so the caller can start the camera
		// again.
		crop.findViewById(R.id.retake_btn).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(2, shadowOf(crop).getResultCode());
	}
}
