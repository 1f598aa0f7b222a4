/*
 * Holds one article channel's id and name; both have getters only and no setters.
 */
package com.meldarel.sciencelife.bean;

/**
 * 文章频道
 */
public class ArticleChannel {

	private String channelId; // 频道id
	private String channelName; // 频道名称

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

}
