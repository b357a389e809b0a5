/*
 * A TimerTask whose run shows one network-slow toast through ToastUtil, using the application
 * context.
 */
package com.lorrevo.utils;

import android.content.Context;

import java.util.TimerTask;

/**
 * 请求超时提示：请求发出前以10秒延时加入Timer，收到结果后cancel；
 * 到时仍未取消则在主线程提示网络不给力。
 */
public class MyTimerTask extends TimerTask {

	private final Context context;

	public MyTimerTask(Context context) {
		// Keeps the application context so a pending task does not hold an activity.
		this.context = context == null ? null : context.getApplicationContext();
	}

	@Override
	public void run() {
		// 运行在Timer线程，ToastUtil会转到主线程显示
		ToastUtil.show(context, "(>_<)网络不给力呀!");
	}
}
