/*
 * A serializable line in a return, holding a ReturnProductModel. Updateable, isGift, the original
 * price and both quantities are all kept as strings, so callers must parse them before doing
 * arithmetic or true/false tests and must handle null or non-numeric text.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

public class ReturnEntriesModel implements Serializable {

	private String updateable;
	private String isGift;
	private String originalPrice;
	/**
	 * realQuantity and qty are separate strings, and nothing here relates one to the other.
	 */
	private String realQuantity;
	private String qty;
	private ReturnProductModel product;
	
	public String getUpdateable() {
		return updateable;
	}
	public void setUpdateable(String updateable) {
		this.updateable = updateable;
	}
	public String getIsGift() {
		return isGift;
	}
	public void setIsGift(String isGift) {
		this.isGift = isGift;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getRealQuantity() {
		return realQuantity;
	}
	public void setRealQuantity(String realQuantity) {
		this.realQuantity = realQuantity;
	}
	public String getQty() {
		return qty;
	}
	public void setQty(String qty) {
		this.qty = qty;
	}
	public ReturnProductModel getProduct() {
		return product;
	}
	public void setProduct(ReturnProductModel product) {
		this.product = product;
	}

}
