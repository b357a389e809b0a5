/*
 * A serializable wrapper for a list of CouponModel entries; voucherData is null until
 * setVoucherData is called, so callers must check it first.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的优惠券列表
 */
public class CouponListModel implements Serializable  {
	private List<CouponModel> voucherData;

	public List<CouponModel> getVoucherData() {
		return voucherData;
	}

	public void setVoucherData(List<CouponModel> voucherData) {
		this.voucherData = voucherData;
	}

}
