/*
 * Serializable product bean with every field as a string, used for channel lists and for saved
 * browsing history. Saved history is read back by Java deserialization, so the class shape acts as
 * a storage format. The fixed serialVersionUID lets old records load, and field changes affect
 * what old records contain.
 */
package com.lorrevo.activitys.home.model;

import java.io.Serializable;

/**
 * 频道商品 / 浏览记录中的商品
 * 浏览记录以 Java 序列化后 Base64 存在 prefs historyList 中，H5 页面也以 Gson 读取其字段名
 */
public class ChannelProduct implements Serializable {

	/**
	 * Changing this value makes previously saved history fail to deserialize with
	 * InvalidClassException; a renamed field loads as null from old records.
	 */
	private static final long serialVersionUID = 1L;

	/** 商品编码 */
	private String id;
	/** 商品名称 */
	private String productName;
	/** 图片地址 */
	private String imageUrl;
	/** 原价 */
	private String originalPrice;
	/** 促销价，"0" 或空表示没有 */
	private String promotionPrice;
	/** 会员价 */
	private String memberPrice;
	/** 库存状态 inStock/outOfStock */
	private String stockLevelStatus;
	/** 全球购商品的链接 */
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Prices are kept as text and are not parsed here.
	 */
	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getStockLevelStatus() {
		return stockLevelStatus;
	}

	public void setStockLevelStatus(String stockLevelStatus) {
		this.stockLevelStatus = stockLevelStatus;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
