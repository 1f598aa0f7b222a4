/*
 * Creates the output file for a camera shot in the shared Pictures directory and returns its
 * absolute path and file Uri together in a FileUrl. After the shot, galleryAddPic asks the media
 * scanner to index that path so it shows in the gallery.
 */
package com.meldarel.sciencelife.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.meldarel.sciencelife.bean.FileUrl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类 名 称：FileUtils
 * 类 描 述：拍照图片文件
 *
 */
public class FileUtils {

	/**
	 * 在系统图片目录下新建一个以时间命名的jpg文件，返回它的路径和Uri（拍照时作为输出文件）
	 */
	public static FileUrl createAndBackImgUri() {
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		// The name has one-second resolution: two calls in the same second get the same name, and
		// createNewFile then leaves the existing file as it is.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File image = new File(storageDir, "IMG_" + timeStamp + ".jpg");
		try {
			// On IOException the trace is printed and the path and Uri are still returned.
			image.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUrl fileUrl = new FileUrl();
		fileUrl.setmCurrentPhotoPath(image.getAbsolutePath());
		fileUrl.setUri(Uri.fromFile(image));
		return fileUrl;
	}

	/**
	 * 通知媒体库扫描新图片，使其出现在相册中
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

}
