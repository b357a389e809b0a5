/*
 * Lets the user pay for an already placed order by Alipay or UnionPay. The fragment arguments
 * carry the order code and a JSON string of Alipay order fields. These fill the order number, the
 * price and the values later handed to the Alipay helper. A channel request (code 1) shows the row
 * for each channel the server returns, and a checkout request (code 2) supplies the transaction
 * number that starts the UnionPay plugin. The pay flag switches the back-icon dialog between a
 * cancel prompt and a finished-payment prompt.
 */
package com.lorrevo.activitys.shoppingcart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.shoppingcart.model.PayTypeList;
import com.lorrevo.activitys.shoppingcart.model.PayTypeModel;
import com.lorrevo.activitys.webview.VipAreaWebActivity;
import com.lorrevo.components.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选购中心-----选择支付方式（支付宝/银联）
 */
public class ShoppingCartPayTypeFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Returned by getFragmentName and used as the log tag in updateUI.
	 */
	private static final String TAG = "ShoppingCartPayTypeFragment";
	private ImageView ivLeft = null;
	private HomeFragmentActivity homeActivity;
	private TextView orderNumTextV, payPriceTextV, confirmPayTextV;
	private RelativeLayout rl_alipay, rl_unipay;
	/**
	 * Raw JSON of Alipay order fields from the "response" argument; it stays empty when there are
	 * no arguments, because updateUI only runs when there are.
	 */
	private String response = "";
	private Bundle bundle;
	private String orderNum,verName;
	/**
	 * True until the confirm button is first pressed, and never set back to true in this class, so
	 * it chooses which dialog the back icon opens.
	 */
	private boolean pay = true;
	private CheckBox cb_alipay, cb_unpay;
	/**
	 * Alipay order values copied from response by updateUI and passed in this exact order to the
	 * Alipay helper; a key missing from the JSON becomes an empty string through optString.
	 */
	private String _input_charset, body, it_b_pay, notify_url, out_trade_no,
			partner, payment_type, seller_id, service, sign, sign_type, subject,
			total_fee;

	private LinearLayout ll_paycontext;
	/**
	 * model holds the UnionPay channel entry and model2 the Alipay one; only whether each is null
	 * is used, to decide which row to show.
	 */
	private PayTypeModel model;
	private PayTypeModel model2;
	private String unionpayTxId;
	private SharedPreferences preferences;
	/**
	 * Mode string passed unchanged as the last argument of UPPayAssistEx.startPayByJAR.
	 */
	private final String mMode = "01";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be a HomeFragmentActivity, and the cart badge is
		// reset to "0" as soon as this page opens.
		homeActivity = (HomeFragmentActivity) getActivity();
		homeActivity.setCartCount("0");
		preferences = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
		// Version name appended to the channel URL; it is an empty string when nothing was stored
		// under "verName".
		verName = preferences.getString("verName", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoppingcart_select_paytype,
				container, false);
		// Only stored here; infoOrder reads it after the views exist, since updateUI writes into
		// payPriceTextV.
		bundle = getArguments();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first because the later calls all use the bound views.
		initViews(view);
		initEvents();
		infoOrder();
		initPayType();
	}

	private void initViews(View view) {
		ivLeft = (ImageView) view.findViewById(R.id.ibtnLeft);
		rl_alipay = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		rl_unipay = (RelativeLayout) view.findViewById(R.id.rl_unipay);
		orderNumTextV = (TextView) view
				.findViewById(R.id.order_number_textview);
		payPriceTextV = (TextView) view.findViewById(R.id.payfor_price_textview);
		confirmPayTextV = (TextView) view
				.findViewById(R.id.confirm_pay_textview);

		cb_alipay = (CheckBox) view.findViewById(R.id.cb_alipay);
		cb_unpay = (CheckBox) view.findViewById(R.id.cb_unpay);
		ll_paycontext = (LinearLayout) view.findViewById(R.id.ll_paycontext);
		// Alipay starts selected, and the boxes ignore direct taps, so only the row clicks in
		// onClick change the choice and one box stays checked.
		cb_alipay.setChecked(true);

		cb_alipay.setClickable(false);
		cb_unpay.setClickable(false);
		
	}

	private void initEvents() {
		ivLeft.setOnClickListener(this);
		confirmPayTextV.setOnClickListener(this);
		rl_alipay.setOnClickListener(this);
		rl_unipay.setOnClickListener(this);
	}

	private void infoOrder() {
		if (bundle != null) {
			response = bundle.getString("response");
			orderNum = bundle.getString("orderCode");
			updateUI();
		}
		// Without arguments orderNum is still null here, so the order number text stays empty.
		orderNumTextV.setText(orderNum);
	}

	private void initPayType() {
		String url = "http://app.shop-api.example:20000/rest/payment/channels?v=" + verName;
		// Request code 1 sends the reply to the channel branch of onSuccess.
		stringRequest(url, false, 1, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> void onSuccess(String t, int what) {
		super.onSuccess(t, what);
		// Channel keys are matched exactly and other keys are ignored; a later entry with the same
		// key replaces an earlier one. Example: a list holding "Alipay" and "WeChat" sets only
		// model2, so only the Alipay row is shown.
		if (what == 1) {
			Gson gson = new Gson();
			PayTypeList list = gson.fromJson(t, PayTypeList.class);
			for (int i = 0; i < list.getList().size(); i++) {
				if (((PayTypeModel) list.getList().get(i)).getChannelKey().equals("UnionPay")) {
					model = (PayTypeModel) list.getList().get(i);
				} else if (((PayTypeModel) list.getList().get(i)).getChannelKey()
						.equals("Alipay")) {
					model2 = (PayTypeModel) list.getList().get(i);
				}
			}
			// Rows are only made visible here, never hidden.
			if (model != null) {
				rl_unipay.setVisibility(View.VISIBLE);
			}
			if (model2 != null) {
				rl_alipay.setVisibility(View.VISIBLE);
			}
		}

		// The reply to the UnionPay checkout request; its "unionpayTxId" becomes the tn handed to
		// the plugin, and an absent key gives an empty string.
		if (what == 2) {
			try {
				JSONObject json = new JSONObject(t);
				if (json.optString("unionpayTxId") != null) {
					unionpayTxId = json.optString("unionpayTxId");
				}
				String tn = unionpayTxId;
				UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class,
						null, null, tn, mMode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private void updateUI() {
		try {
			// If parsing fails the error is logged, the order fields keep their previous values
			// and the price text is not set.
			JSONObject obj = new JSONObject(response);
			_input_charset = obj.optString("_input_charset");
			body = obj.optString("body");
			it_b_pay = obj.optString("it_b_pay");
			notify_url = obj.optString("notify_url");
			out_trade_no = obj.optString("out_trade_no");
			partner = obj.optString("partner");
			payment_type = obj.optString("payment_type");
			seller_id = obj.optString("seller_id");
			service = obj.optString("service");
			sign = obj.optString("sign");
			sign_type = obj.optString("sign_type");
			subject = obj.optString("subject");
			total_fee = obj.optString("total_fee");
			// Example: total_fee "0.01" shows as "¥0.01".
			payPriceTextV.setText("¥" + total_fee);
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == confirmPayTextV) {
			// Cleared before checking the boxes, so the back icon switches to the after-payment
			// dialog even when neither channel starts.
			pay = false;
			if (cb_alipay.isChecked()) {
				// 支付宝支付
				com.lorrevo.utils.PayActivity pay = new com.lorrevo.utils.PayActivity(
						homeActivity);
				pay.pay(_input_charset, body, it_b_pay, notify_url, out_trade_no,
						partner, payment_type, seller_id, service, sign,
						sign_type, subject, total_fee);
			} else if (cb_unpay.isChecked()) {
				// 您选择的银联支付
				String url = "https://www.shop.example/"
						+ "infinitycommercewebservices/v1/infinity/orders/checkout/"
						+ orderNum + "/UNIONPAY?mode=APP";
				stringRequest(url, true, 2, null);
			}
		} else if (v == ivLeft) {
			// 支付前返回
			if (pay) {
				// Before paying, OK switches the host to tab 10010 and closes the dialog, while
				// cancel only closes it.
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						homeActivity.onTabSelected(10010);
						dialog.cancel();
					}
				});
				dialog_button_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			} else {
				// 支付过程中返回
			    // 支付完成后返回
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);
				TextView tv_titile = (TextView) dialog.findViewById(R.id.tv_titile);
				// Same layout as the cancel prompt, with new title and OK text; OK still switches
				// to tab 10010.
				tv_titile.setText("完成付款后请根据情况点击按钮");
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setText("查看购买结果");
				dialog_button_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						homeActivity.onTabSelected(10010);
						dialog.cancel();
					}
				});

				dialog_button_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		} else if (v == rl_alipay) {
			// The two row clicks set the boxes in opposite states, which keeps one channel chosen.
			cb_alipay.setChecked(true);
			cb_unpay.setChecked(false);
		} else if (v == rl_unipay) {
			cb_alipay.setChecked(false);
			cb_unpay.setChecked(true);
		}
	}

	@SuppressWarnings("unused")
	private View createViewcontext(String string) {
		TextView textView = new TextView(homeActivity);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.parseColor("#a1a1a1"));
		textView.setPadding(DeviceUtil.dip2px(getActivity(), 10),
				DeviceUtil.dip2px(getActivity(), 5),
				DeviceUtil.dip2px(getActivity(), 5),
				DeviceUtil.dip2px(getActivity(), 10));
		textView.setTextSize(13f);
		textView.setText("●  " + string);
		return textView;
	}

	@SuppressWarnings("unused")
	private void getUrl() {
		Intent intent = new Intent(homeActivity, VipAreaWebActivity.class);
		String url = "https://mapi.alipay.com/gateway.do?"
				+ "_input_charset=utf-8"
				+ "&body=0000000001626001"
				+ "&it_b_pay=24h"
				+ "&notify_url=https%3A%2F%2F127.0.0.1%3A9002%2Finfinitystorefront%2FalipayNotfiy%2Fnotfiy"
				+ "&out_trade_no=0000000001626001"
				+ "&partner=PARTNER_ID_PLACEHOLDER"
				+ "&payment_type=1"
				+ "&seller_id=PARTNER_ID_PLACEHOLDER"
				+ "&service=alipay.wap.create.direct.pay.by.user"
				+ "&sign=SIGN_PLACEHOLDER"
				+ "&sign_type=RSA" + "&subject=2122-0000000001626001"
				+ "&total_fee=0.01";
		intent.putExtra("UrlStr", url);
		homeActivity.startActivity(intent);
	}

	/**
	 * Returns true only for the back key, after switching to tab 10010, so the caller can treat
	 * the key as handled; every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			homeActivity.onTabSelected(10010);
			isReturn = true;
		}
		return isReturn;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1 with RESULT_OK, the result plus any error and extra text are joined
		// by showMsg; other result codes show nothing.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/*
				 * 第一个参数是支付的返回结果，第二个是支付结果的错误信息，第三个参数是报错的具体原因
				 */
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				showMsg(result, errorMsg, extraMsg);
			}

		} else {
			// unionpay
			if (data == null) {
				return;
			}
			String str = data.getExtras().getString("pay_result");
			String msg = "";
			// The result is compared case-insensitively; a value other than success, fail or
			// cancel leaves msg empty, yet the dialog is still shown.
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		// Empty or null parts are skipped. Example: title "done", msg1 "", msg2 "x" gives
		// "done\nx".
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

}
