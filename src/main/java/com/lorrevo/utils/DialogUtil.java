/*
 * Builds and configures Android dialogs. showDialog creates a plain ProgressDialog and shows it at
 * once. The update, forced-update and store dialogs are inflated from layouts and returned without
 * being shown, so the caller must call show(). Those custom dialogs share the same steps: inflate
 * with no parent, set the content with wrap_content sizing, fill TextViews looked up by id, then
 * set the window width to 80% of ScreenUtils.getScreenWidth. Separate helpers dismiss an update
 * dialog or the horizontal progress dialog.
 */
package com.lorrevo.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.views.MyHorizontalProDlg;

/** 自定义对话框工具类 */
public class DialogUtil {
	/**
	 * 使用普通等待框(网络请求)
	 * 
	 * @param context
	 * @param title
	 * @param message
	 */
	public static ProgressDialog showDialog(Context context, String title,
			String message) {
		// The dialog is visible on return and cannot be closed with back, so the caller must keep
		// the reference and dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 使用普通提示对话框(Normal)
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param messsage
	 *            信息描述
	 */
	public static Dialog showNoramlUpdateCustomDialog(Context context,
			String title, String messsage, String leftButtonTitleName,
			String rightButtonTitleName,
			android.view.View.OnClickListener pCancelClickListener,
			android.view.View.OnClickListener pOkClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the root's own layout params; the wrap_content params
		// passed to setContentView replace them.
		View layout = inflater.inflate(R.layout.public_normal_update, null);

		// The dialog is returned unshown, so the caller decides when to call show().
		Dialog dialog = new Dialog(context, R.style.user_define_dialog);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout, layoutParams);
		// Touching outside closes the dialog. Clicks on the two TextViews do not close it by
		// themselves, so the listeners must dismiss it.
		dialog.setCanceledOnTouchOutside(true);

		// The ids are looked up on the dialog after setContentView. If an id is not in the layout,
		// findViewById returns null and the setText call throws.
		TextView prompt_tv = (TextView) dialog.findViewById(R.id.prompt_tv);
		prompt_tv.setText(title);

		TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
		message_tv.setText(messsage);

		TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
		TextView confirm_tv = (TextView) dialog.findViewById(R.id.confirm_tv);

		cancel_tv.setText(leftButtonTitleName);
		confirm_tv.setText(rightButtonTitleName);
		cancel_tv.setVisibility(View.VISIBLE);
		confirm_tv.setVisibility(View.VISIBLE);
		cancel_tv.setOnClickListener(pCancelClickListener);
		confirm_tv.setOnClickListener(pOkClickListener);

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		// The width is 80% of the value ScreenUtils reports. For example, 1080 gives 864.
		p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8); // 宽度
		dialogWindow.setAttributes(p);
		return dialog;
	}
	/**
	 * 强制更新对话框(Force)
	 *
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param messsage
	 *            信息描述
	 * @param pCancelClickListener
	 *            强制更新onClickListener
	 */
	public static Dialog showForceUpdateCustomDialog(Context context,
													 String title, String messsage, String leftButtonTitleName,
													 android.view.View.OnClickListener pCancelClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.public_confirm_dialog, null);

		Dialog dialog = new Dialog(context, R.style.user_define_dialog);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout, layoutParams);
		// With both touch-outside and back disabled, the single button's listener is the only way
		// this dialog reacts to the user.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView prompt_tv = (TextView) dialog.findViewById(R.id.prompt_tv);
		prompt_tv.setText(title);
		prompt_tv.setVisibility(View.VISIBLE);

		TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
		message_tv.setText(messsage);

		TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);

		cancel_tv.setText(leftButtonTitleName);
		cancel_tv.setVisibility(View.VISIBLE);
		cancel_tv.setOnClickListener(pCancelClickListener);

		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8); // 宽度
		dialogWindow.setAttributes(p);
		return dialog;
	}

	// 关闭检测更新对话框
	public static void dismiss(DialogInterface dialog) {
		// dismiss closes the window. The following cancel also lets any cancel listener run, and a
		// second dismiss on a closed dialog does nothing. A null dialog throws
		// NullPointerException.
		dialog.dismiss();
		dialog.cancel();
		// 强制垃圾回收
		System.gc();
	}

	/**
	 * 初始化底部横向进度条dialog
	 * 
	 * @param context
	 */
	public static MyHorizontalProDlg initHorizontalProgressDialog(Context context) {
		// The dialog is returned unshown and not cancelable, so the caller shows it and closes it
		// through dismissHorizonDialog.
		MyHorizontalProDlg progressDialog = new MyHorizontalProDlg(context,
				R.style.myblackdialog);
		progressDialog.setMessage("");
		progressDialog.setCancelable(false);

		Window dialogWindow = progressDialog.getWindow();

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8); // 宽度
		dialogWindow.setAttributes(p);
		return progressDialog;
	}

	// 关闭底部横向进度条对话框
	public static void dismissHorizonDialog(
			MyHorizontalProDlg progressDialog) {
		// A null reference is ignored, so this is safe to call before initHorizontalProgressDialog
		// has run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// 单店地址对话框
	public static Dialog showStoreCustomDialog(Context context,
			String title,
			String messsage,
			String leftButtonTitleName,
			android.view.View.OnClickListener pCancelClickListener,
		    String detail_address ,	String detail_phoneno , String detail_worktime ) {
		// Like the forced-update dialog, this one ignores back and outside touches, so the cancel
		// listener must dismiss it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.store_detailinfo_dialog, null);
		Dialog dialog = new Dialog(context, R.style.user_define_dialog);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout, layoutParams);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView prompt_tv = (TextView) dialog.findViewById(R.id.prompt_tv);
		prompt_tv.setText(title);
		prompt_tv.setVisibility(View.VISIBLE);

		TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);

		cancel_tv.setText(leftButtonTitleName);
		cancel_tv.setVisibility(View.VISIBLE);
		
		TextView detail_address_tv = (TextView) dialog.findViewById(R.id.detail_address_tv);
		detail_address_tv.setText(detail_address);
		
		TextView detail_phoneno_tv = (TextView) dialog.findViewById(R.id.detail_phoneno_tv);
		detail_phoneno_tv.setText(detail_phoneno);
		
		TextView detail_worktime_tv = (TextView) dialog.findViewById(R.id.detail_worktime_tv);
		// When StringUtil.isEmpty reports the working hours empty, fixed placeholder text is shown
		// instead.
		if(StringUtil.isEmpty(detail_worktime)){
			detail_worktime_tv.setText("信息暂无,有待完善");
		}else{
			detail_worktime_tv.setText(detail_worktime);
		}
		
		cancel_tv.setOnClickListener(pCancelClickListener);
		
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8); // 宽度
		dialogWindow.setAttributes(p);
		return dialog;
	}
}
