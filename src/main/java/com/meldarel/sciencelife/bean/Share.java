/*
 * Serializable entry for one share option: a sequence id plus int values for its icon and its
 * name, which are stored as numbers rather than images or text.
 */
package com.meldarel.sciencelife.bean;

import java.io.Serializable;

public class Share implements Serializable {

	private int id; // 序号
	private int shareImg; // 分享图标
	private int shareName;// 分享名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getShareImg() {
		return shareImg;
	}

	public void setShareImg(int shareImg) {
		this.shareImg = shareImg;
	}

	public int getShareName() {
		return shareName;
	}

	public void setShareName(int shareName) {
		this.shareName = shareName;
	}
}
