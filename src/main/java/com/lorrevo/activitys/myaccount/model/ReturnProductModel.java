/*
 * A serializable product in a return, holding a code plus payable and original prices, both as
 * strings. Any gap between the two prices has to be worked out by parsing them first.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

public class ReturnProductModel implements Serializable {

	private String code;
	private String payable;
	private String originalPrice;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPayable() {
		return payable;
	}
	public void setPayable(String payable) {
		this.payable = payable;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

}
