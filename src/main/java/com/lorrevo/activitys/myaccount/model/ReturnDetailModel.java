/*
 * Serializable return details for one order: a shipment id, flags for whether return and exchange
 * are allowed, a list of per-item return data, the order code, and the order's line entries. Both
 * lists are null until set, so callers must check them before looping over them.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单退货明细页面
 */
public class ReturnDetailModel implements Serializable{

	private String infinityShippId;
	/**
	 * Unset boolean flags read as false, so a response without them allows neither a return nor an
	 * exchange.
	 */
	private boolean canReturnFlag;
	private boolean canExchangeFlag;
	private List<ReturnOrderDatasModel> returnOrderDatas;
	
	private String code;
	/**
	 * The entries reuse OrderListEntriesModel, whose model field has room for one
	 * ReturnOrderDatasModel of the kind held in returnOrderDatas.
	 */
	private List<OrderListEntriesModel> entries;

	public String getInfinityShippId() {
		return infinityShippId;
	}

	public void setInfinityShippId(String infinityShippId) {
		this.infinityShippId = infinityShippId;
	}

	public boolean isCanReturnFlag() {
		return canReturnFlag;
	}

	public void setCanReturnFlag(boolean canReturnFlag) {
		this.canReturnFlag = canReturnFlag;
	}

	public boolean isCanExchangeFlag() {
		return canExchangeFlag;
	}

	public void setCanExchangeFlag(boolean canExchangeFlag) {
		this.canExchangeFlag = canExchangeFlag;
	}

	public List<ReturnOrderDatasModel> getReturnOrderDatas() {
		return returnOrderDatas;
	}

	public void setReturnOrderDatas(List<ReturnOrderDatasModel> returnOrderDatas) {
		this.returnOrderDatas = returnOrderDatas;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<OrderListEntriesModel> getEntries() {
		return entries;
	}

	public void setEntries(List<OrderListEntriesModel> entries) {
		this.entries = entries;
	}
	
}
