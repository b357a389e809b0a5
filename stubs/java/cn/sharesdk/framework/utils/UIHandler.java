package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for ShareSDK's UIHandler: runs callback.handleMessage(msg) on the main looper.
 */
public final class UIHandler {

	private UIHandler() {
	}

	public static void sendMessage(final Message msg, final Handler.Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
