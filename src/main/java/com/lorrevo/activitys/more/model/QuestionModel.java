/*
 * Mutable bean pairing a question title with the address of its detail page.
 */
package com.lorrevo.activitys.more.model;

/**
 * 常见问题（problems/getMenu 的 object 项）
 */
public class QuestionModel {

	/** 问题标题 */
	private String title;
	/** 问题详情页地址 */
	private String htmlF5;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHtmlF5() {
		return htmlF5;
	}

	public void setHtmlF5(String htmlF5) {
		this.htmlF5 = htmlF5;
	}

}
