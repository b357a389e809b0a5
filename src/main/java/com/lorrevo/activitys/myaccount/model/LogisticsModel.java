/*
 * Carries one waybill's tracking result: success flag, error code, carrier name, waybill number,
 * status and the tracking nodes in order. Callers can build it by hand through the setters. Only
 * the node list has a getter, so the other fields cannot be read back through this class.
 */
package com.lorrevo.activitys.myaccount.model;

import java.util.ArrayList;

/**
 * 单个运单的物流跟踪（express/otsSingleLogistics 接口）
 */
public class LogisticsModel {

	private boolean success;
	private int errorCode;
	private String express_name;//快递公司
	private String express_no;//运单号
	private int status;
	private ArrayList<ExpressInfo> express_info;//物流节点

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}

	public void setExpress_no(String express_no) {
		this.express_no = express_no;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns null until setExpress_info is called or the response supplies the list, so check for
	 * null before iterating.
	 */
	public ArrayList<ExpressInfo> getExpress_info() {
		return express_info;
	}

	public void setExpress_info(ArrayList<ExpressInfo> express_info) {
		this.express_info = express_info;
	}

	/**
	 * 一个物流节点 {time, context}。调用方用 new LogisticsModel().new ExpressInfo() 创建，
	 * 所以是非静态内部类（Gson 不经构造方法也能创建它）。
	 */
	public class ExpressInfo {
		/**
		 * Kept as received text; nothing here parses or orders it.
		 */
		private String time;
		private String context;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}
	}

}
