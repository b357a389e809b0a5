/*
 * Holds one read-only image URL for both order list and order detail products.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 订单商品图片，url 形如 "//host/path"，使用时前面加 "http:"
 */
public class OrderListImagesModel implements Serializable {

	private String url;

	public String getUrl() {
		return url;
	}

}
