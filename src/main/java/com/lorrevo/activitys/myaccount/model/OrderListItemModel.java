/*
 * Read-only summary of one order in the order list. It holds the code, status, split state and
 * package count, item count, numeric totals, delivery mode and line entries.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单列表中的一个订单（orders 接口 results 的一项）
 */
public class OrderListItemModel implements Serializable {

	private String code;//订单编号
	private OrderListStatusModel status;//订单状态
	/**
	 * "Y" 表示已拆成多个包裹
	 */
	private String splitStatus;
	/**
	 * Zero when the response omits it.
	 */
	private int splitOrderCount;//包裹数
	private int totalItems;//商品件数
	/**
	 * 列表接口里的合计和运费是数字，不是价格对象
	 */
	private double totalPrice;//合计
	/**
	 * A double, so it can carry binary rounding error; format it to two decimals before showing it
	 * as money.
	 */
	private double deliveryCost;//运费
	private String infinityDeliveryMode;//配送方式 HomeDelivery / ClickCollect
	private List<OrderListEntriesModel> entries;

	public String getCode() {
		return code;
	}

	public OrderListStatusModel getStatus() {
		return status;
	}

	/**
	 * May be null, so compare it as "Y".equals(...) rather than calling equals on the field.
	 */
	public String getSplitStatus() {
		return splitStatus;
	}

	public int getSplitOrderCount() {
		return splitOrderCount;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public double getDeliveryCost() {
		return deliveryCost;
	}

	public String getInfinityDeliveryMode() {
		return infinityDeliveryMode;
	}

	public List<OrderListEntriesModel> getEntries() {
		return entries;
	}

}
