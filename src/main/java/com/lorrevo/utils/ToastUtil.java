/*
 * Keeps one shared Toast and cancels the previous one before showing the next, so each message
 * replaces the last. Calls from other threads are posted to the main looper, so mToast is only
 * read or changed on the main thread.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具：同一时间只显示一个提示；可在任意线程调用（非主线程时转到主线程显示）
 */
public class ToastUtil {

	private static Toast mToast;

	/**
	 * 显示短提示；context 为空或文字为空时不显示
	 */
	public static void show(Context context, final String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		Context app = context.getApplicationContext();
		// Prefers the application context so the toast does not hold an activity; the passed
		// context is used only when there is no application context.
		final Context ctx = app != null ? app : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showNow(ctx, text);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showNow(ctx, text);
				}
			});
		}
	}

	private static void showNow(Context context, String text) {
		if (mToast != null) {
			// Cancelling first makes the new text appear at once instead of waiting behind the old
			// toast.
			mToast.cancel();
		}
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * 取消当前提示
	 */
	public static void cancelToast() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cancelNow();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cancelNow();
				}
			});
		}
	}

	private static void cancelNow() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
