/*
 * Mutable bean for one search result: name, code, a stock field, an image address and three
 * prices, all kept as text.
 */
package com.lorrevo.activitys.home.model;

/**
 * 搜索结果商品
 */
public class SeekModel {

	/** 商品名称 */
	private String name;
	/** 商品编码 */
	private String code;
	/** 库存状态 inStock/outOfStock */
	private String codeLowerCase;
	/** 图片地址（不带协议） */
	private String url;
	/** 价格 */
	private String value;
	/** 固定价格促销价 */
	private String formattedValue;
	/** 会员价 */
	private String memberPrice;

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

	public String getCodeLowerCase() {
		return codeLowerCase;
	}

	public void setCodeLowerCase(String codeLowerCase) {
		this.codeLowerCase = codeLowerCase;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * value, formattedValue and memberPrice are separate prices; nothing here picks which one to
	 * show or parses them.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFormattedValue() {
		return formattedValue;
	}

	public void setFormattedValue(String formattedValue) {
		this.formattedValue = formattedValue;
	}

	public String getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

}
