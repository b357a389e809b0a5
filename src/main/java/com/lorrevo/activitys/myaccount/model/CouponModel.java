/*
 * Serializable coupon bean with read-only fields and one public account field that the page sets
 * itself.
 */
package com.lorrevo.activitys.myaccount.model;

import com.lorrevo.activitys.myaccount.fragement.MyAccountCouponFragment;

import java.io.Serializable;

/**
 * 优惠券（ecouponsEvouchers 的 voucherData 项，getCoupons 的 list 项）
 */
public class CouponModel implements Serializable {

	private String code;//券号
	/**
	 * U 已使用，D 已过期，其它为未使用
	 */
	private String status;
	/**
	 * Start and end times are kept as text and are not parsed here.
	 */
	private String startTime;//"yyyy-MM-dd HH:mm:ss"
	private String endTime;
	/**
	 * orderTotal is text while discountValue is a double, so only the face value can be used in
	 * arithmetic without parsing.
	 */
	private String orderTotal;//满多少可用
	private double discountValue;//面值
	private String description;
	/**
	 * 所在的分类，由页面按 status 填写，不来自接口
	 */
	public MyAccountCouponFragment.Account account;

	public String getCode() {
		return code;
	}

	public String getStatus() {
		return status;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public double getDiscountValue() {
		return discountValue;
	}

	public String getDescription() {
		return description;
	}

}
