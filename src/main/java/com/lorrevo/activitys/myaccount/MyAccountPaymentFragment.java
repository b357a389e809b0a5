/*
 * Shows the payment screen for one order: it reads the order number from the fragment arguments
 * and fires two requests as soon as the view exists. One request fetches the signed checkout
 * fields for the order, and the other fetches the available payment channels. Both responses come
 * back through onSuccess, told apart by the integer tag given to stringRequest. The checkout
 * fields are kept in string fields until the confirm button hands them to PayActivity. The two
 * checkboxes act as a radio pair, and the back button shows a leave-confirmation dialog whose
 * wording depends on whether confirm has been pressed.
 */
package com.lorrevo.activitys.myaccount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.shoppingcart.model.PayTypeList;
import com.lorrevo.activitys.shoppingcart.model.PayTypeModel;
import com.lorrevo.activitys.webview.VipAreaWebActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.PayActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountPaymentFragment extends BaseFragment implements View.OnClickListener {

	private TextView orderNumTextV, payPriceTextV, confirmPayTextV;
	private RelativeLayout rl_alipay, rl_unipay;
	private HomeFragmentActivity homeActivity;
	private CheckBox cb_alipay, cb_unpay;
	private ImageButton ibtnLeft;
	private Bundle bundle;
	private LinearLayout ll_paycontext;
	private SharedPreferences preferences;

	private TextView payfor_price_textview, order_number_textview;
	/**
	 * Checkout values copied one-to-one from the tag 1 response and passed in this order to
	 * PayActivity.pay; they stay null until that response is parsed.
	 */
	private String _input_charset, body, it_b_pay, notify_url, out_trade_no, partner, payment_type, seller_id, service,
			sign, sign_type, subject, total_fee;

	/**
	 * model holds the "Unionpay" channel and model2 the "Alipay" channel from the tag 2 response;
	 * either stays null when the channel list lacks it.
	 */
	private PayTypeModel model, model2;
	private String verName;
	private String number;
	private String money;
	private String orderNum, productInfo, productName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the fragment is only attached to HomeFragmentActivity, and the
		// reference is reused later as the Context for dialogs' views, PayActivity and Intents.
		homeActivity = (HomeFragmentActivity) getActivity();
		preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// verName is read once here and later appended to the channel request URL, so it must be
		// loaded before initPayType runs.
		verName = preferences.getString("verName", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.shoppingcart_select_paytype, null);
		// getArguments() is dereferenced directly, so this fragment must be created with an
		// arguments Bundle; the "number" and "money" keys themselves are optional and default to
		// null.
		bundle = getArguments();
		if(bundle.containsKey("number")){
			number = bundle.getString("number");
		}
		if(bundle.containsKey("money")){
			money = bundle.getString("money");
		}

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
	}

	private void initViews(View view) {
		this.orderNumTextV = (TextView) view.findViewById(R.id.order_number_textview);

		this.payPriceTextV = (TextView) view.findViewById(R.id.payfor_price_textview);
		this.confirmPayTextV = (TextView) view.findViewById(R.id.confirm_pay_textview);

		rl_alipay = (RelativeLayout) view.findViewById(R.id.rl_alipay);
		rl_unipay = (RelativeLayout) view.findViewById(R.id.rl_unipay);

		// number comes from onCreateView, which runs before onViewCreated, so it is already set
		// here.
		orderNumTextV.setText(number);

		cb_alipay = (CheckBox) view.findViewById(R.id.cb_alipay);
		cb_unpay = (CheckBox) view.findViewById(R.id.cb_unpay);

		ll_paycontext = (LinearLayout) view.findViewById(R.id.ll_paycontext);

		// Alipay starts selected so that pressing confirm without touching a checkbox takes the
		// PayActivity branch.
		cb_alipay.setChecked(true);

		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);

		ibtnLeft.setOnClickListener(this);

		// Listeners and defaults are set before the requests below, so the views are ready when
		// either response arrives.
		initEvents();

		this.infoOrder();

		initPayType();

	}

	@Override
	public String getFragmentName() {
		return "ShoppingCartPayTypeFragment";
	}

	private void initEvents() {
		confirmPayTextV.setOnClickListener(this);
		cb_alipay.setOnClickListener(this);
		cb_unpay.setOnClickListener(this);
	}

	private void infoOrder() {
		getOrderInfo(number);
	}

	private void initPayType() {
		String url = "http://api.shop.example:20000/rest/payment/channels?v=" + verName;
		// Tag 2 routes the response to the channel-list branch of onSuccess.
		stringRequest(url, true, 2, null);// 支付哪种
	}

	/**
	 * true until the confirm button is pressed once; the back button uses it to pick which dialog
	 * to show.
	 */
	private boolean pay = true;

	private void getOrderInfo(String code) {
		String token = preferences.getString("mobiToken", "");
		// The order code is placed in the URL path and the channel segment is fixed to ALIPAY, so
		// the signed fields always target that channel.
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/" + code
				+ "/ALIPAY?mode=APP";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		// The token from preferences is sent as the X-Token header, and tag 1 routes the reply to
		// the checkout-field parser.
		stringRequest(url, null, true, 1, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:

			try {
				JSONObject obj = new JSONObject(response);

				// optString returns "" for a missing key, so absent fields become empty strings
				// rather than null; a malformed body throws before any field is set.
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
				// For example, total_fee "0.01" shows as "¥0.01".
				payPriceTextV.setText("¥"+total_fee);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			Gson gson = new Gson();
			PayTypeList list = gson.fromJson(response, PayTypeList.class);

			// If a channel key appears more than once, the last matching entry wins.
			for (int i = 0; i < list.getList().size(); i++) {
				if (list.getList().get(i).getChannelKey().equals("Unionpay")) {
					model = list.getList().get(i);
				} else if (list.getList().get(i).getChannelKey().equals("Alipay")) {
					model2 = list.getList().get(i);
				}
			}

			// A channel absent from the list has its row hidden, so only returned channels can be
			// picked.
			if (model == null) {
				rl_unipay.setVisibility(View.GONE);
			}
			if (model2 == null) {
				rl_alipay.setVisibility(View.GONE);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == confirmPayTextV) {
			pay = false;
			if (cb_alipay.isChecked()) {
				// This local pay shadows the boolean field; the field was already cleared on the
				// line above.
				PayActivity pay = new PayActivity(homeActivity);
				pay.pay(_input_charset, body, it_b_pay, notify_url, out_trade_no, partner, payment_type, seller_id,
						service, sign, sign_type, subject, total_fee);
			} else if (cb_unpay.isChecked()) {
				Toast.makeText(getActivity(), "银联支付", Toast.LENGTH_SHORT).show();
			}
		} else if (v == ibtnLeft) {
			// Before confirm, OK simply pops the back stack; after confirm, the same layout is
			// retitled and OK relabelled, but OK still pops the back stack.
			if (pay) {
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

				dialog_button_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
						dialog.cancel();
					}
				});

				dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();
					}
				});
				dialog.show();
			} else {
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);

				TextView tv_titile = (TextView) dialog.findViewById(R.id.tv_titile);
				tv_titile.setText("完成付款后请根据情况点击按钮");

				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				dialog_button_ok.setText("查看购买结果");
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

				dialog_button_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
						dialog.cancel();
					}
				});

				dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.cancel();
					}
				});
				dialog.show();
			}
		} else if (v == cb_alipay) {
			// Setting both boxes explicitly keeps exactly one checked, even when the clicked box
			// toggled itself off.
			cb_alipay.setChecked(true);
			cb_unpay.setChecked(false);
		} else if (v == cb_unpay) {
			cb_alipay.setChecked(false);
			cb_unpay.setChecked(true);

			List<String> ctlist = model == null ? null : model.getMessages();
			// Previous messages are cleared only when the channel has new ones, so an empty or
			// missing list leaves the old content in place.
			if (ctlist != null && ctlist.size() > 0) {
				ll_paycontext.removeAllViews();
				for (int j = 0; j < ctlist.size(); j++) {
					ll_paycontext.addView(createViewcontext(ctlist.get(j)));
				}
			}

		}
	}

	/**
	 * Builds one bullet line for a channel message: text size is 13 sp, and the padding values are
	 * given in dp and converted via DeviceUtil.
	 */
	private View createViewcontext(String text) {
		TextView textView = new TextView(homeActivity);
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.parseColor("#FF4355"));
		textView.setPadding(DeviceUtil.dip2px(getActivity(), 10f), DeviceUtil.dip2px(getActivity(), 5f),
				DeviceUtil.dip2px(getActivity(), 5f), DeviceUtil.dip2px(getActivity(), 10f));
		textView.setTextSize(13f);
		textView.setText("● - " + text);
		return textView;
	}

	private void getUrl() {
		Intent intent = new Intent(homeActivity, VipAreaWebActivity.class);
		// Fixed gateway URL carrying pre-signed query parameters; it is not built from the fields
		// parsed in onSuccess.
		String url = "https://mapi.alipay.com/gateway.do?_input_charset=utf-8&body=0000000001626001&it_b_pay=24h&notify_url=https%3A%2F%2F127.0.0.1%3A9002%2Finfinitystorefront%2FalipayNotfiy%2Fnotfiy&out_trade_no=0000000001626001&partner=PARTNER_ID_PLACEHOLDER&payment_type=1&seller_id=PARTNER_ID_PLACEHOLDER&service=alipay.wap.create.direct.pay.by.user&sign=RCjMenstKkOI1gUV4QN3JMlLr98o2dEQ30jEHRr6sw69D%2FS2%2BWMIENDQ%2F0QPphjpPI4bl7EVkASvynIBbFsrGNGRLQVZWzsndZnyqzA4SzswpWq4qYJ1uvXAY7s6fWDebQLTtspfCSNVrdYQilQXJiX0IWC3ozLmjhRwbVarLvI%3D&sign_type=RSA&subject=2122-0000000001626001&total_fee=0.01";
		// The target activity reads the address from the "UrlStr" extra.
		intent.putExtra("UrlStr", url);
		homeActivity.startActivity(intent);
	}

}
