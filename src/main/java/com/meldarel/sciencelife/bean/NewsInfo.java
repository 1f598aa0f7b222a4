/*
 * Serializable record of one news item, covering its text, up to three image URLs, a video URL,
 * publish time, review count and collect flag.
 */
package com.meldarel.sciencelife.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 新闻信息
 */
public class NewsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String newsId; // 新闻id
	private String newsTitle; // 新闻标题
	private String newsContent; // 新闻内容
	private String description; // 新闻简介
	/**
	 * Kept as a string, so compare these codes with equals, not numerically.
	 */
	private String classify; // 栏目类型：0文章，1图片，2视频，3专题
	private String tag; // 显示图片张数：1、2、3
	private int amount; // 图集中图片数量
	private String imgUrl; // 图片地址
	private String imgUrl1; // 第二张图片地址
	private String imgUrl2; // 第三张图片地址
	private String movieUrl; // 视频地址
	private Date publishDate; // 发布时间
	/**
	 * One of only two fields with a setter; every other field has a getter only.
	 */
	private long reviewCount; // 评论数
	/**
	 * Stored as a long holding 0 or 1 rather than a boolean, so tests compare against the number.
	 */
	private long isCollect; // 是否收藏：0未收藏，1已收藏

	public String getNewsId() {
		return newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public String getDescription() {
		return description;
	}

	public String getClassify() {
		return classify;
	}

	public String getTag() {
		return tag;
	}

	public int getAmount() {
		return amount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getImgUrl1() {
		return imgUrl1;
	}

	public String getImgUrl2() {
		return imgUrl2;
	}

	public String getMovieUrl() {
		return movieUrl;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public long getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(long reviewCount) {
		this.reviewCount = reviewCount;
	}

	public long getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(long isCollect) {
		this.isCollect = isCollect;
	}

}
