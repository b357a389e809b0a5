/*
 * Mutable bean for one home channel's title, logo image address and item count.
 */
package com.lorrevo.activitys.home.model;

/**
 * 首页频道（全球购、TOP10、畅销商品 …）
 */
public class ChannelModel {

	/** 频道名称 */
	private String title;
	/** 频道标题图片 */
	private String logoImageUrl_android;
	/** 显示的商品数量 */
	private int number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogoImageUrl_android() {
		return logoImageUrl_android;
	}

	public void setLogoImageUrl_android(String logoImageUrl_android) {
		this.logoImageUrl_android = logoImageUrl_android;
	}

	/**
	 * number stays 0 until it is set.
	 */
	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

}
