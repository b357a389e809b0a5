/*
 * Both fields are strings, so value must be parsed before arithmetic, and formattedValue is meant
 * only for display.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 价格对象 {value, formattedValue}
 */
public class OrderListTotalModel implements Serializable {

	private String value;//数值，如 "12.5"
	private String formattedValue;//带货币符号的文字，如 "￥12.50"

	public String getValue() {
		return value;
	}

	public String getFormattedValue() {
		return formattedValue;
	}

}
