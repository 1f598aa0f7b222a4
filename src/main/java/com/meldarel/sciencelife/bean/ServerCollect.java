/*
 * Plain data object for one collection record: the record, member and article ids, a creation
 * time, and the article's title, image URL and source, plus a review count. It has no behaviour
 * beyond getters and setters.
 */
package com.meldarel.sciencelife.bean;

import java.util.Date;

public class ServerCollect {

	/**
	 * All ids are kept as strings, so compare them with equals, not ==.
	 */
	private String collect_id;
	private String member_id;
	private String ar_id;
	private Date create_time;
	private String article_title;
	private String img_url;
	private String article_source;
	// 评论数
	private Long reviewCount;
	
	public String getCollect_id() {
		return collect_id;
	}
	public void setCollect_id(String collect_id) {
		this.collect_id = collect_id;
	}
	public Long getReviewCount() {
		return reviewCount;
	}
	public void setReviewCount(Long reviewCount) {
		this.reviewCount = reviewCount;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getAr_id() {
		return ar_id;
	}
	public void setAr_id(String ar_id) {
		this.ar_id = ar_id;
	}
	public Date getCreate_time() {
		return create_time;
	}
	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
	public String getArticle_title() {
		return article_title;
	}
	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getArticle_source() {
		return article_source;
	}
	public void setArticle_source(String article_source) {
		this.article_source = article_source;
	}

}
