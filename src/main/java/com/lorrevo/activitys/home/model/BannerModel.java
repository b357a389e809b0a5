/*
 * Mutable bean for one banner entry: display fields, a jump type with its argument, a countdown
 * end and an activity id.
 */
package com.lorrevo.activitys.home.model;

/**
 * 活动/促销横幅（rest/activity/specialOffers、rest/activity/promotions 的 list 项）
 * type：1 商品列表，2 活动页面，3 外网链接
 */
public class BannerModel {

	/** 标题 */
	private String title;
	/** 横幅图片地址 */
	private String url_android;
	/** 跳转类型 1/2/3 */
	private String type;
	/** 跳转参数：分类编码或链接 */
	private String typeValue;
	/** 结束时间 yyyy-MM-dd HH:mm:ss */
	private String endDate;
	/** 1 = 显示倒计时 */
	private int showTime;
	/** 活动 id */
	private int actId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl_android() {
		return url_android;
	}

	public void setUrl_android(String url_android) {
		this.url_android = url_android;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * typeValue is read according to type; both stay strings and are not validated here.
	 */
	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	/**
	 * endDate is kept as text; any countdown must parse it itself.
	 */
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Int fields read 0 when never set, which is not 1, so no countdown is shown.
	 */
	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getActId() {
		return actId;
	}

	public void setActId(int actId) {
		this.actId = actId;
	}

}
