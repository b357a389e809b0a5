/*
 * Models one order's detail: the order-level amounts as price objects, the return and exchange
 * flags, the line entries and, when the order is split, one sub-order per package. Each package
 * holds quantities and product image URLs. There are no setters, so the tree is filled from the
 * parsed response. Every nested class is Serializable so the whole object can go into a Bundle.
 * Any list or price object is null when the response omits it.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情（orders/{code} 接口）。订单列表里的合计、运费是数字，这里是价格对象。
 * 作为参数放进 Bundle 传给包裹列表页，所以它和内部类都要能序列化。
 */
public class OrderDetailModel implements Serializable {

	private String code;//订单编号
	private String created;//下单时间 "yyyy-MM-dd..."
	private String orderStatus;//订单状态（未拆单时用）
	private OrderListTotalModel totalDiscounts;//优惠金额
	private OrderListTotalModel deliveryCost;//运费
	private OrderListTotalModel totalPrice;//应付金额
	private OrderListTotalModel orderDiscounts;//订单优惠
	/**
	 * Text, unlike deliveryCost, so it must be parsed before any arithmetic.
	 */
	private String shippingFee;//运费（数值）
	private boolean canReturnFlag;//可退货
	private boolean canExchangeFlag;//可换货
	/**
	 * Line entries of the order as a whole; each package in omsSubOrderList carries its own
	 * entries.
	 */
	private List<OrderDetailEntriesModel> entries;
	/**
	 * 拆单后的子订单（包裹）
	 */
	private ArrayList<OmsSubOrderList> omsSubOrderList;

	public String getCode() {
		return code;
	}

	public String getCreated() {
		return created;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public OrderListTotalModel getTotalDiscounts() {
		return totalDiscounts;
	}

	public OrderListTotalModel getDeliveryCost() {
		return deliveryCost;
	}

	public OrderListTotalModel getTotalPrice() {
		return totalPrice;
	}

	public OrderListTotalModel getOrderDiscounts() {
		return orderDiscounts;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public boolean isCanReturnFlag() {
		return canReturnFlag;
	}

	public boolean isCanExchangeFlag() {
		return canExchangeFlag;
	}

	public List<OrderDetailEntriesModel> getEntries() {
		return entries;
	}

	public ArrayList<OmsSubOrderList> getOmsSubOrderList() {
		return omsSubOrderList;
	}

	/**
	 * 子订单（一个包裹）
	 */
	public static class OmsSubOrderList implements Serializable {
		private String code;//子订单号
		private OrderListStatusModel status;
		private ArrayList<Entries> entries;

		public String getCode() {
			return code;
		}

		public OrderListStatusModel getStatus() {
			return status;
		}

		public ArrayList<Entries> getEntries() {
			return entries;
		}
	}

	/**
	 * 包裹里的商品行
	 */
	public static class Entries implements Serializable {
		/**
		 * Zero when the response omits the quantity.
		 */
		private int quantity;
		private Product product;

		public int getQuantity() {
			return quantity;
		}

		public Product getProduct() {
			return product;
		}
	}

	/**
	 * Maps only the product's images.
	 */
	public static class Product implements Serializable {
		private ArrayList<ImagesInfo> images;

		public ArrayList<ImagesInfo> getImages() {
			return images;
		}
	}

	public static class ImagesInfo implements Serializable {
		/**
		 * Protocol-relative, so a scheme such as "http:" must be prepended before loading.
		 */
		private String url;//"//host/path"

		public String getUrl() {
			return url;
		}
	}

}
