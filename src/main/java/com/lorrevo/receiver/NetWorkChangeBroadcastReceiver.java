/*
 * Passes each connectivity broadcast on to every handler in a shared static list. Handlers add and
 * remove themselves, and each one checks the network state on its own.
 */
package com.lorrevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化广播接收者：收到 CONNECTIVITY_ACTION 时通知所有已登记的监听者，
 * 监听者自己判断当前是否有网络。
 */
public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

	/** 网络变化的监听者 */
	public static List<NetEventHandler> mListeners = new ArrayList<NetEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 复制一份再通知，监听者在回调里登记或移除时不影响遍历
			List<NetEventHandler> listeners = new ArrayList<NetEventHandler>(mListeners);
			for (NetEventHandler handler : listeners) {
				// Handlers are called in list order on the thread that runs onReceive.
				handler.onNetChange();
			}
		}
	}

	/**
	 * 网络变化的监听者
	 */
	public interface NetEventHandler {
		void onNetChange();
	}
}
