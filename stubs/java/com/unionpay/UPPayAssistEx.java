package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK's UPPayAssistEx (billing). No payment is made: both start calls
 * open com.unionpay.uppay.PayActivity (or the activity class given) for a result, and that
 * activity at once hands back the extra "pay_result" = "cancel" (order stays unpaid), which the
 * app reads in its activity's onActivityResult. A test can make the next payment answer
 * "success" or "fail" with setNextPayResult; after that one answer it is back to "cancel".
 */
public final class UPPayAssistEx {

	/** Request code of the pay activity, as the SDK uses. */
	public static final int REQUEST_CODE = 10;

	/** Extras put on the intent that opens the pay activity. */
	public static final String EXTRA_TN = "tn";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_PAY_RESULT = "pay_result";

	private static String nextPayResult;

	private UPPayAssistEx() {
	}

	/** For tests: "success", "fail" or "cancel" for the next payment; null = "cancel". */
	public static synchronized void setNextPayResult(String payResult) {
		nextPayResult = payResult;
	}

	private static synchronized String takeNextPayResult() {
		String result = nextPayResult != null ? nextPayResult : "cancel";
		nextPayResult = null;
		return result;
	}

	/** No UnionPay wallet app is on this device. */
	public static boolean checkInstalled(Context context) {
		return false;
	}

	public static void startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		startPayByJAR(activity, com.unionpay.uppay.PayActivity.class, spId, sysProvider, tn, mode);
	}

	public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivityClass);
		intent.putExtra(EXTRA_TN, tn);
		intent.putExtra(EXTRA_MODE, mode);
		intent.putExtra(EXTRA_PAY_RESULT, takeNextPayResult());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
