/*
 * Runs an Alipay payment and reacts to its result inside HomeActivity. pay joins the order fields
 * into one string and calls PayTask.pay on a new thread. The result returns through mHandler on
 * the thread that built this object. The handler shows a toast chosen by resultStatus, then
 * switchToCurrentPage pops the fragment back stack and shows or hides the bottom tab bar depending
 * on the entry it finds.
 */
package com.lorrevo.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.lorrevo.activitys.home.activity.HomeActivity;

public class PayActivity {

	private HomeActivity activity;

	public PayActivity(Activity activity) {
		// Any Activity other than HomeActivity throws ClassCastException here.
		this.activity = (HomeActivity) activity;
	}

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * 调用支付功能,并根据返回的状态码提示结果并跳转页面
	 * 
	 */
	public void pay(
			String _input_charset , 
			String body,
			String it_b_pay, String notify_url, String out_trade_no,
			String partner, String payment_type, String seller_id,
			String service, String sign, String sign_type, String subject,
			String total_fee) {
		// The fields are joined in this fixed key order exactly as given, with no encoding, so the
		// caller passes values already in the form Alipay expects.
		final String payInfo = "_input_charset=" + _input_charset + "&body="
				+ body + "&it_b_pay=" + it_b_pay + "&notify_url=" + notify_url
				+ "&out_trade_no=" + out_trade_no + "&partner=" + partner
				+ "&payment_type=" + payment_type + "&seller_id=" + seller_id
				+ "&service=" + service + "&sign=" + sign + "&sign_type="
				+ sign_type + "&subject=" + subject + "&total_fee="+total_fee;

		// PayTask.pay blocks until the payment UI finishes, so it runs off the main thread and
		// hands its result string to mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void getSDKVersion() {
		PayTask payTask = new PayTask(activity);
		String version = payTask.getVersion();
		ToastUtil.show(activity, version);
	}
	
	// 处理支付结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PayResult payResult;
			String resultStatus;
			// Whatever the message, switchToCurrentPage runs after the switch.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
               
				payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				resultStatus = payResult.getResultStatus();
				Log.i("支付返回码",resultStatus);

				// 9000 means success and switches the tab. 8000 means the result is still being
				// confirmed. Any other status, a user cancel included, shows the cancel toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.show(activity, "支付成功");
					//支付成功后切换到指定页面
					activity.onTabSelected(10010);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.show(activity, "支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						ToastUtil.show(activity, "取消支付");
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				ToastUtil.show(activity, "检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
			//跳转到当前界面
			switchToCurrentPage();
		}
	};
    //跳转到当前所要跳转的界面
    public void switchToCurrentPage(){
    	// After two pops, the entry used is num - 3 when there are at least three entries,
    	// otherwise the top one. For example, 5 entries inspect index 2, and 2 entries inspect
    	// index 1.
    	if(activity != null){
         activity.getFragmentManager().popBackStack();	 
         activity.getFragmentManager().popBackStack();	
        if(activity.getFragmentManager().getBackStackEntryCount() > 0){
        int num =activity.getFragmentManager().getBackStackEntryCount();
        	if(num >= 3){
     	      FragmentManager.BackStackEntry backstatck =  activity.getFragmentManager().getBackStackEntryAt(num-3);
     	      this.isShowVisible(backstatck);
        	 }else{
             FragmentManager.BackStackEntry  backstatck =activity.getFragmentManager().getBackStackEntryAt(num-1);
             this.isShowVisible(backstatck);
        	 }
         }
     }	
    }
    
    //判断底部导航栏是否需要显示
    public void isShowVisible(FragmentManager.BackStackEntry backstatck){
    	// Matches the name given to addToBackStack. The two product-detail fragments hide the
    	// bottom tabs; every other entry refreshes them.
    	if("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement".equals(backstatck.getName())
		  || "com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement".equals(backstatck.getName())	
		   ){
		     if(activity != null){
			activity.bottomTabInvisible();
		      }	
	    }else{
         if(activity != null){
			activity.notifyTabWidgetUpdate();
		   }
	     }
      }
}
