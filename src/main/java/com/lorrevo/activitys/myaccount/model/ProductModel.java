/*
 * Mutable holder for one wishlist product, filled field by field through its setters. It holds the
 * code, name, first image URL, price value with its formatted text, stock-state code and the code
 * of the wishlist it belongs to.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 收藏夹里的商品，由关注列表页从 wishlist 接口逐项手工填写
 */
public class ProductModel implements Serializable {

	private String code;//商品编号
	private String name;
	/**
	 * Protocol-relative, so prepend a scheme before loading it.
	 */
	private String url;//第一张图片，"//host/path"
	private String value;//价格数值
	/**
	 * Write-only here: there is no getter, so a formatted price set on this object cannot be read
	 * back through this class.
	 */
	private String formattedValue;//带符号的价格
	private String codeLowerCase;//库存状态，如 outOfStock
	private String pk;//所在收藏夹编号

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public void setFormattedValue(String formattedValue) {
		this.formattedValue = formattedValue;
	}

	public String getCodeLowerCase() {
		return codeLowerCase;
	}

	public void setCodeLowerCase(String codeLowerCase) {
		this.codeLowerCase = codeLowerCase;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

}
