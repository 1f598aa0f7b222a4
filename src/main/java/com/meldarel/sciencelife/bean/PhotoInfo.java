/*
 * Serializable description of one local image, passed between screens as an Intent extra;
 * AlbumInfo extends it to describe an album cover.
 */
package com.meldarel.sciencelife.bean;

import java.io.Serializable;

/**
 * 本地图片信息
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int imageId; // 图片id
	private String filePath; // 图片uri路径（file://开头）
	/**
	 * CropPhotoActivity decodes from this path, and the album list passes it together with imageId
	 * to ThumbnailsUtil.
	 */
	private String absolutePath; // 图片绝对路径

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

}
