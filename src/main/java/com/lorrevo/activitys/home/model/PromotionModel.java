/*
 * Mutable bean for one store promotion product, with image, name and two prices as text.
 */
package com.lorrevo.activitys.home.model;

/**
 * 门店促销商品（rest/storePromotion/promotions 的 list 项）
 */
public class PromotionModel {

	/** 图片地址 */
	private String imageUrl;
	/** 原价 */
	private String originalPrice;
	/** 促销价，没有时为 null */
	private String promotionPrice;
	/** 商品名称 */
	private String productName;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	/**
	 * Returned as stored, so callers must check for null before showing or parsing it.
	 */
	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
