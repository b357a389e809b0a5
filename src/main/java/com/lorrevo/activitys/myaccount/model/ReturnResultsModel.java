package com.lorrevo.activitys.myaccount.model;

import com.lorrevo.baseModel.BaseModel;

import java.io.Serializable;

/**
 * A serializable summary of one return request that extends BaseModel. Its fields hold the
 * application number, status text, tracking and return bill numbers, return type, refund total,
 * date, reason and shipping method. Every value is kept as a string, including the amount and the
 * date, so totals, sorting or date formatting need parsing first.
 */
public class ReturnResultsModel extends BaseModel implements Serializable {
	/**
	 * Holds the simple class name, worked out once when the class loads.
	 */
	private static final String TAG = ReturnResultsModel.class.getSimpleName();
	
	
	private String code;//申请单号
	private String statusDisplay;//状态
	private String trackingCode;//配送单号
	private String returnBillNo;//退货单号
	private String returnType;//退单类型
	/**
	 * The refund total is text, so a value like "12.50" must be parsed, for example with
	 * BigDecimal, before it is added to other totals.
	 */
	private String refundTotal;//总退款
	/**
	 * The date stays as text in whatever format the source gives, and nothing here parses or
	 * checks it.
	 */
	private String returnDate;//退单日期
	private String returnReason;//退货原因
	private String returnShippingMtd;//退货方式
	
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


	public String getStatusDisplay() {
		return statusDisplay;
	}

	public void setStatusDisplay(String statusDisplay) {
		this.statusDisplay = statusDisplay;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}

	public String getReturnBillNo() {
		return returnBillNo;
	}

	public void setReturnBillNo(String returnBillNo) {
		this.returnBillNo = returnBillNo;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getRefundTotal() {
		return refundTotal;
	}

	public void setRefundTotal(String refundTotal) {
		this.refundTotal = refundTotal;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public String getReturnShippingMtd() {
		return returnShippingMtd;
	}

	public void setReturnShippingMtd(String returnShippingMtd) {
		this.returnShippingMtd = returnShippingMtd;
	}


}
