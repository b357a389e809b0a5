/*
 * Mutable bean for one grid product: image address, current and original price as text, and name.
 */
package com.lorrevo.activitys.home.model;

/**
 * 商品（两列商品列表的一项）
 */
public class CommodityModel {

	/** 图片地址（不带协议 //host/path） */
	private String url;
	/** 价格 */
	private String value;
	/** 原价 */
	private String originalPrice;
	/** 商品名称 */
	private String name;

	/**
	 * Returned exactly as stored, so the caller must add a scheme before loading the image.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
