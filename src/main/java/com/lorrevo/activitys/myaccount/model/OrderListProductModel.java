/*
 * Read-only product of an order list line: its code, name and image list. The image URLs are
 * protocol-relative OrderListImagesModel items.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表里的商品
 */
public class OrderListProductModel implements Serializable {

	private String code;
	private String name;
	private List<OrderListImagesModel> images;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public List<OrderListImagesModel> getImages() {
		return images;
	}

}
