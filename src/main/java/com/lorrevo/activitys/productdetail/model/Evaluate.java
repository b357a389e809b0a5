/*
 * Mutable review record holding the comment text, date text and reviewer name. The date is kept as
 * a string and is not parsed here.
 */
package com.lorrevo.activitys.productdetail.model;

/**
 * 商品评论（dlProduct 的 reviews 项）
 */
public class Evaluate {

	/** 评论内容 */
	private String comment;
	/** 评论时间 yyyy-MM-dd HH:mm:ss */
	private String date;
	/** 评论人 */
	private String name;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
