package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). No payment is made: pay() answers at once
 * with a result string in the SDK's form, resultStatus={6001};memo={...};result={...}, where
 * 6001 means the user left the payment (order stays unpaid). A test can make the next pay()
 * answer another status (e.g. "9000" paid, "8000" being confirmed, "4000" failed) with
 * setNextResultStatus; after that one answer it is back to 6001.
 */
public class PayTask {

	private static final String CANCELLED = "6001";

	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	/** For tests: the status the next pay() answers with; null = cancelled (6001). */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeNextResultStatus() {
		String status = nextResultStatus != null ? nextResultStatus : CANCELLED;
		nextResultStatus = null;
		return status;
	}

	/** Blocking call, made by the app on a worker thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = takeNextResultStatus();
		String memo;
		String result = "";
		if ("9000".equals(status)) {
			memo = "";
			result = orderInfo + "&success=\"true\"";
		} else if ("8000".equals(status)) {
			memo = "正在处理中";
		} else if (CANCELLED.equals(status)) {
			memo = "用户中途取消";
		} else {
			memo = "订单支付失败";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getVersion() {
		return "15.0.0-stand-in";
	}
}
