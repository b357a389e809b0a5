/*
 * Single-field bean holding one promotion image address.
 */
package com.lorrevo.activitys.home.model;

/**
 * 促销信息图片（rest/salesMessage/messages 的 list 项）
 */
public class PromotionListModel {

	/** 图片地址 */
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
