/*
 * Describes one local album. The inherited image id and paths describe its cover picture, while
 * the name and photo list describe the album itself.
 */
package com.meldarel.sciencelife.bean;

import java.util.List;

/**
 * 本地相册信息：封面图片的id和路径继承自PhotoInfo
 */
public class AlbumInfo extends PhotoInfo {

	private static final long serialVersionUID = 1L;
	private String albumName; // 相册名称
	/**
	 * Must be non-null when the album is shown, because the album picker row prints its size.
	 */
	private List<PhotoInfo> photoInfoList; // 相册中的图片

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
