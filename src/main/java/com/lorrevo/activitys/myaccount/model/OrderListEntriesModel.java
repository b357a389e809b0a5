/*
 * A serializable line of an order list, holding an entry number, a quantity, base and total
 * prices, a product, and return state: a ReturnOrderDatasModel, two reason strings and a return or
 * exchange count. The reason strings start as "" and the count starts at 0, so reading them before
 * any setter call gives "" or 0, not null. The object fields start as null.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

public class OrderListEntriesModel implements Serializable {

	private int entryNumber;
	private int quantity;
	private OrderListTotalModel basePrice;
	private OrderListTotalModel totalPrice;
	private OrderListProductModel product;
	
	/**
	 * Links this line to its return data; it stays null until setModel is called.
	 */
	private ReturnOrderDatasModel model;
	private String reason = ""; //原因
	/**
	 * A second reason string, kept apart from reason; each is set on its own and nothing keeps the
	 * two in step.
	 */
	private String stringReason = "";
	/**
	 * Starts at 0, so a line that was never given a count reads as zero items to return or
	 * exchange.
	 */
	private int returnExchangeCount = 0; //退货和换货数量
	
	public int getEntryNumber() {
		return entryNumber;
	}

	public void setEntryNumber(int entryNumber) {
		this.entryNumber = entryNumber;
	}
	
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public OrderListTotalModel getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(OrderListTotalModel basePrice) {
		this.basePrice = basePrice;
	}

	public OrderListTotalModel getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(OrderListTotalModel totalPrice) {
		this.totalPrice = totalPrice;
	}

	public OrderListProductModel getProduct() {
		return product;
	}

	public void setProduct(OrderListProductModel product) {
		this.product = product;
	}

	public ReturnOrderDatasModel getModel() {
		return model;
	}

	public void setModel(ReturnOrderDatasModel model) {
		this.model = model;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getReturnExchangeCount() {
		return returnExchangeCount;
	}

	public void setReturnExchangeCount(int returnExchangeCount) {
		this.returnExchangeCount = returnExchangeCount;
	}

	public String getStringReason() {
		return stringReason;
	}

	public void setStringReason(String stringReason) {
		this.stringReason = stringReason;
	}
	
}
