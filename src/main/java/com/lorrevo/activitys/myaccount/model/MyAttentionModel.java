/*
 * Read-only view of one wishlist, holding its code and name. With no setters, the values come from
 * the parsed response.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 收藏夹（products/wishlist 接口返回数组的一项）
 */
public class MyAttentionModel implements Serializable {

	private String code;//收藏夹编号
	private String name;//收藏夹名称

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

}
