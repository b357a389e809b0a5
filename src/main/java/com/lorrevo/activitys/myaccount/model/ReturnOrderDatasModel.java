/*
 * Serializable per-item return data, identified by sku and sequence number, with an apportioned
 * amount and a returnable quantity. Every value is a string, so canReturnQty must be parsed to a
 * number before it can be compared with a requested count.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

public class ReturnOrderDatasModel implements Serializable {

	private String aportionAmount;
	private String sequenceNo;
	private String canReturnQty;
	private String sku;
	
	public String getAportionAmount() {
		return aportionAmount;
	}
	public void setAportionAmount(String aportionAmount) {
		this.aportionAmount = aportionAmount;
	}
	public String getSequenceNo() {
		return sequenceNo;
	}
	public void setSequenceNo(String sequenceNo) {
		this.sequenceNo = sequenceNo;
	}
	public String getCanReturnQty() {
		return canReturnQty;
	}
	public void setCanReturnQty(String canReturnQty) {
		this.canReturnQty = canReturnQty;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}

}
