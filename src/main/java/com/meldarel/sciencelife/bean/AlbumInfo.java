package com.meldarel.sciencelife.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本地相册信息
 */
public class AlbumInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int imageId; // 封面图片id
	private String filePath; // 封面图片uri路径（file://开头）
	private String absolutePath; // 封面图片绝对路径
	private String albumName; // 相册名称
	private List<PhotoInfo> photoInfoList; // 相册中的图片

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

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public List<PhotoInfo> getPhotoInfoList() {
		return photoInfoList;
	}

	public void setPhotoInfoList(List<PhotoInfo> photoInfoList) {
		this.photoInfoList = photoInfoList;
	}

}
