/*
 * A serializable comment entry holding a selection flag, the chosen position, the comment text, an
 * integer rating, and a service's name, code, formatted value and icon url. Each field is reached
 * through a getter and setter pair, and implementing Serializable lets the whole object be written
 * out or passed as one value.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 评论实体类
 */

public class CommentModel implements Serializable{

	/**
	 * 选中状态
	 */
	private boolean sent;
	/**
	 * 所选择评论内容的位置
	 */
	private int position;
	/**
	 * 评论内容
	 */
	private String comm;
	/**
	 * 评分
	 */
	private int rating;
	/**
	 * 服务的描述
	 */
	private String name;
	/**
	 * 服务类型
	 */
	private String code;
	/**
	 * 服务级别
	 */
	private String formattedValue;
	/**
	 * 图标
	 */
	private String url;
	/**
	 * The boolean getter is named getSent, not isSent, so bean-style lookups must use that name.
	 */
	public boolean getSent (){
		return sent;
	}
	
	public void setSent(boolean sent) {
		this.sent = sent;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public String getComm() {
		return comm;
	}
	
	public void setComm(String comm) {
		this.comm = comm;
	}
	
	/**
	 * Rating is a plain int with no range check, so any value, including zero or a negative one,
	 * is returned as stored.
	 */
	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getFormattedValue() {
		return formattedValue;
	}

	public void setFormattedValue(String formattedValue) {
		this.formattedValue = formattedValue;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
