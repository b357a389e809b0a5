/*
 * Shows a wait spinner dialog using the LodingDialog style and the dialog_wait layout. show walks
 * the context's wrapper chain to its Activity and skips showing when that Activity is finishing.
 * dismiss swallows the IllegalArgumentException raised when the window is already gone.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.renrelin.frame.R;

/**
 * 加载中对话框：透明背景上的一个旋转进度圈（布局 dialog_wait，样式 LodingDialog）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.LodingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
	}

	@Override
	public void show() {
		Context context = getContext();
		// 所属Activity已结束时不再显示，避免窗口泄漏
		Activity activity = findActivity(context);
		// With no Activity in the chain, the dialog is shown as usual.
		if (activity != null && activity.isFinishing()) {
			return;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// 窗口已随Activity销毁，忽略
		}
	}

	private static Activity findActivity(Context context) {
		// Unwraps ContextWrapper layers until an Activity turns up; reaching a context that is not
		// a wrapper ends the loop with null.
		while (context instanceof android.content.ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
