/*
 * Holds one review together with the reviewed news item's id, title, review count and collect
 * flag.
 */
package com.meldarel.sciencelife.bean;

/**
 * 评论信息
 */
public class Review {

	private String reviewId; // 评论id
	private String reviewContent; // 评论内容
	private String creater; // 评论人
	private String reviewPortrait; // 评论人头像
	/**
	 * Kept as text rather than a Date, so sorting or comparing it needs parsing with this pattern.
	 */
	private String createTime; // 评论时间，格式yyyy-MM-dd HH:mm:ss
	/**
	 * Stored as an int, while the news counts below are longs.
	 */
	private int praiseCount; // 点赞数
	private String newsId; // 所评新闻id
	private String newsTitle; // 所评新闻标题
	/**
	 * These news fields have no setters here, so they cannot be changed through a Review.
	 */
	private long reviewCount; // 所评新闻的评论数
	private long isCollect; // 所评新闻是否收藏：0未收藏，1已收藏

	public String getReviewId() {
		return reviewId;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getReviewPortrait() {
		return reviewPortrait;
	}

	public void setReviewPortrait(String reviewPortrait) {
		this.reviewPortrait = reviewPortrait;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public long getReviewCount() {
		return reviewCount;
	}

	public long getIsCollect() {
		return isCollect;
	}

}
