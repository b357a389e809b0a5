/*
 * Wraps the coupon response's list field; the list stays null when the response has none.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 公众号优惠券 {list:[...]}（coupon/getCoupons 接口）
 */
public class PublicCouponModel implements Serializable {

	private List<CouponModel> list;

	public List<CouponModel> getList() {
		return list;
	}

}
