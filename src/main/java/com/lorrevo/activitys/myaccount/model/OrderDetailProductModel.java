/*
 * Read-only product of an order detail line: its name and its image list. The image URLs are
 * protocol-relative OrderListImagesModel items.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情里的商品
 */
public class OrderDetailProductModel implements Serializable {

	private String name;
	private List<OrderListImagesModel> images;

	public String getName() {
		return name;
	}

	public List<OrderListImagesModel> getImages() {
		return images;
	}

}
