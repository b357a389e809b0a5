/*
 * A record kept in public string fields, with an isCheck flag that toString leaves out of its
 * output.
 */
package com.lorrevo.activitys.myaccount.model;

public class AccountBean {
	public String startTime;
	public String orderTotal;
	public String discountValue;
	public String code;
	public String endTime;
	public String status;
	public String description;
	public boolean isCheck;
	
	/**
	 * Lists all seven string fields in declaration order, showing null ones as "null".
	 */
	@Override
	public String toString() {
		return "AccountBean [startTime=" + startTime + ", orderTotal="
				+ orderTotal + ", discountValue=" + discountValue + ", code="
				+ code + ", endTime=" + endTime + ", status=" + status
				+ ", description=" + description + "]";
	}
}
