/*
 * Serializable holder for one picture: a numeric image id, the path of the full-size file and a
 * Uri, with plain getters and setters.
 */
package com.meldarel.sciencelife.bean;

import android.net.Uri;

import java.io.Serializable;

public class FileUrl implements Serializable {

	/**
	 * The fixed version id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int imageId; //图片id
	private String mCurrentPhotoPath; // 原图路径
	private Uri uri;
	
	public Uri getUri() {
		return uri;
	}
	
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	
	public String getmCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}
	public void setmCurrentPhotoPath(String mCurrentPhotoPath) {
		this.mCurrentPhotoPath = mCurrentPhotoPath;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
}
