/*
 * Shows a picked or captured photo and, on confirm, saves its centered square as a JPEG in the
 * cache directory. setControl reads the source path from the photoInfo or cameraUri extra,
 * decodeBitmap loads it scaled down, and cropPhoto writes the result and returns its path to the
 * caller. The bitmap field links these two steps.
 */
package com.meldarel.sciencelife.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldarel.sciencelife.R;
import com.meldarel.sciencelife.base.BaseActivity;
import com.meldarel.sciencelife.bean.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：显示选中或拍摄的图片，确定后截取中间的正方形保存为文件，
 * 返回结果码1和"cropPath"；重拍返回结果码2
 */
public class CropPhotoActivity extends BaseActivity {

	/** 裁剪成功的结果码 */
	static final int RESULT_CROP = 1;
	/** 重拍的结果码 */
	static final int RESULT_RETAKE = 2;
	/** 显示图片的最大边长，超过时按inSampleSize缩小 */
	private static final int MAX_SIZE = 1024;

	private ImageButton backImg;
	private ImageView cropImg;
	private Button confirmBtn;
	private Button retakeBtn;
	// 要裁剪的图片
	private Bitmap bitmap;

	@Override
	protected void setContentView() {
		setContentView(R.layout.crop_photo_activity);
	}

	@Override
	protected void setFindViewById() {
		backImg = (ImageButton) findViewById(R.id.back_img);
		cropImg = (ImageView) findViewById(R.id.crop_img);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		retakeBtn = (Button) findViewById(R.id.retake_btn);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(onClickListener);
		confirmBtn.setOnClickListener(onClickListener);
		retakeBtn.setOnClickListener(onClickListener);
	}

	@Override
	protected void setControl() {
		Intent intent = getIntent();
		String path;
		// 从相册选择的图片带"photoInfo"，拍照的图片带"cameraUri"
		PhotoInfo photoInfo = (PhotoInfo) intent.getSerializableExtra("photoInfo");
		if (photoInfo != null) {
			path = photoInfo.getAbsolutePath();
		} else {
			Uri uri = intent.getParcelableExtra("cameraUri");
			// getPath gives a filesystem path only for file-scheme Uris.
			path = uri.getPath();
		}
		System.out.println("裁剪图片的路径:" + path);
		bitmap = decodeBitmap(path);
		cropImg.setImageBitmap(bitmap);
	}

	/**
	 * 读取图片，大图按inSampleSize缩小
	 */
	private Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the factor until both sides fit within MAX_SIZE; for example, 3000x2000 goes
		// from 1 to 2 to 4, giving 750x500.
		while (options.outWidth / inSampleSize > MAX_SIZE || options.outHeight / inSampleSize > MAX_SIZE) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// The second pass decodes the pixels at the chosen factor.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 截取图片中间的正方形，保存为jpg文件并返回文件路径
	 */
	private void cropPhoto() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Side of the largest square that fits; for example, 1200x800 gives 800 with offsets 200
		// and 0.
		int size = Math.min(width, height);
		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
		// Timestamped names keep earlier crops from being overwritten.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 on a scale of 0 to 100.
			cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			Intent intent = new Intent();
			intent.putExtra("cropPath", file.getAbsolutePath());
			// Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so callers must test
			// for this value.
			setResult(RESULT_CROP, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the screen stays open, so the user can confirm again.
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back finishes without setResult, so the caller sees RESULT_CANCELED.
			case R.id.back_img:
				finish();
				break;
			case R.id.confirm_btn:
				cropPhoto();
				break;
			case R.id.retake_btn:
				// No data Intent is sent with a retake.
				setResult(RESULT_RETAKE);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
