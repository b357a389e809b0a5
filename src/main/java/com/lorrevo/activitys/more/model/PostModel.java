/*
 * Mutable bean for one tracking record with a raw time, a display time and the message text; none
 * of them is parsed here.
 */
package com.lorrevo.activitys.more.model;

/**
 * 物流跟踪的一条记录（express/getDetail 的 object.data 项）
 */
public class PostModel {

	/** 时间 */
	private String time;
	/** 物流信息 */
	private String context;
	/** 显示的时间 */
	private String ftime;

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

	public String getFtime() {
		return ftime;
	}

	public void setFtime(String ftime) {
		this.ftime = ftime;
	}

}
