/*
 * A serializable line of an order detail, holding an entry number, a quantity, a base price and an
 * OrderDetailProductModel. The object fields start as null and the ints start as 0 until their
 * setters are called.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

public class OrderDetailEntriesModel implements Serializable {

	private int entryNumber;
	private int quantity;
	/**
	 * The price uses OrderListTotalModel, the same price type that the order list entries use.
	 */
	private OrderListTotalModel basePrice;
	private OrderDetailProductModel product;
	
	public int getEntryNumber() {
		return entryNumber;
	}

	public void setEntryNumber(int entryNumber) {
		this.entryNumber = entryNumber;
	}

	public OrderListTotalModel getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(OrderListTotalModel basePrice) {
		this.basePrice = basePrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public OrderDetailProductModel getProduct() {
		return product;
	}

	public void setProduct(OrderDetailProductModel product) {
		this.product = product;
	}

}
