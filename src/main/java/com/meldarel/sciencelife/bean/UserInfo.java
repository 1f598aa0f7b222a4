/*
 * Holds a user's id, nickname, portrait URL and phone number; only nickname and portrait have
 * setters, and telephone has no accessor at all.
 */
package com.meldarel.sciencelife.bean;

/**
 * 用户信息
 */
public class UserInfo {

	private String userId; // 用户id
	private String nickname; // 昵称
	/**
	 * May be null; SettingActivity checks it before parsing it as a Uri and replaces it with the
	 * uploaded URL.
	 */
	private String portrait; // 头像地址
	private String telephone; // 手机号码

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}
