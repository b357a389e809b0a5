/*
 * Full-screen transparent popup that shows a won voucher amount as "¥" followed by the given price
 * and closes on a tap inside or outside. SharePopwindow creates it after a claimed voucher and
 * shows it centred. The host window alpha is set to 1.0 when it is built and again on dismiss.
 */
package com.lorrevo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrevo.R;

public class ShareSuccessPopwindow extends PopupWindow implements
		OnClickListener {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private TextView tv_voucher;
	private ImageView iv_voucher;
	private String price;

	/**
	 * Builds no content; only the two-argument constructor gives a usable popup.
	 */
	public ShareSuccessPopwindow() {
	}

	public ShareSuccessPopwindow(Context context, String price) {
		this.mContext = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.mActivity = (Activity) context;
		inflater = LayoutInflater.from(mContext);
		this.price = price;
		initWindow();
	}

	/**
	 * 初始化弹出框
	 */
	private void initWindow() {
		View view = inflater.inflate(R.layout.share_success, null);
		setContentView(view);
		setHeight(LayoutParams.FILL_PARENT);
		setWidth(LayoutParams.FILL_PARENT);
		iv_voucher = (ImageView) view.findViewById(R.id.iv_voucher);
		tv_voucher = (TextView) view.findViewById(R.id.tv_voucher);
		// A null price shows as "¥null", because string concatenation prints null.
		tv_voucher.setText("¥" + price);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		view.setOnClickListener(this);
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
		// Registered on the whole content view, so any tap inside closes the popup.
		this.dismiss();
	}
}
