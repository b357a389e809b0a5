package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay SDK's payment screen. It takes no payment: it at once returns
 * RESULT_OK with the extra "pay_result" it was opened with by UPPayAssistEx ("cancel" unless a
 * test set another) and finishes. Must be declared in the app manifest.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payResult = getIntent().getStringExtra("pay_result");
		Intent data = new Intent();
		data.putExtra("pay_result", payResult != null ? payResult : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
