/*
 * Full-screen transparent popup on a HomeActivity with one action, the tv_login view: tapping it
 * dismisses the popup and calls the activity's onTabSelected(100). The host window alpha is set to
 * 1.0 both when the popup is built and when it is dismissed.
 */
package com.lorrevo.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;

public class ShakePopwindow extends PopupWindow implements OnClickListener {
	private Context mContext;
	private HomeActivity mActivity;
	private LayoutInflater inflater;
	private TextView tv_login;

	/**
	 * Sets no context and builds no content; only the Context constructor gives a usable window.
	 */
	public ShakePopwindow() {
	}

	public ShakePopwindow(Context context) {
		this.mContext = context;
		// The context must be a HomeActivity, or this cast throws ClassCastException.
		this.mActivity = (HomeActivity) context;
		inflater = LayoutInflater.from(mContext);
		initWindow();
	}

	/**
	 * 初始化弹出框
	 */
	private void initWindow() {
		View view = inflater.inflate(R.layout.home_shakepop, null);
		setContentView(view);
		setHeight(LayoutParams.FILL_PARENT);
		setWidth(LayoutParams.FILL_PARENT);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		// 外部窗口透明度
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 1.0f;
		mActivity.getWindow().setAttributes(lp);
		setOutsideTouchable(true);
		// 点击外部关闭弹出窗口
		setFocusable(true);
		// 添加窗口关闭事件
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				onPopWindowMiss();
			}
		});
	}

	/**
	 * 取消弹出的窗口,恢复窗口背景
	 */
	private void onPopWindowMiss() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 1.0f;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Only clicks on tv_login are handled; any other view using this listener does nothing.
		if (v == tv_login) {
			dismiss();
			mActivity.onTabSelected(100);
		}
	}
}
