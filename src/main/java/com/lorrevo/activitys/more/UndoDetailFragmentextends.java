/*
 * Shows the details of one unfinished order and lets the user cancel it or go on to payment.
 * onViewCreated loads the shared preferences, then initViews reads the "type" and "code"
 * arguments, and only after that does loaddata ask for the order detail, because the URL needs the
 * code. Responses come back through onSuccess and are routed by tag. Tag 1 is parsed with Gson
 * into model, and updateUI fills the amounts and date and builds one row per order entry with
 * createView. Tag 2 is the cancel result: it shows a toast and leaves the screen.
 */
package com.lorrevo.activitys.more;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.model.OrderDetailEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderDetailModel;
import com.lorrevo.components.BaseFragment;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UndoDetailFragmentextends extends BaseFragment implements
		OnClickListener {

	/**
	 * Both are filled from the fragment arguments in initViews; code is appended to the detail
	 * URL, and type is only passed on unchanged to the payment screen.
	 */
	private String code, type;
	private TextView tv_number, tv_youhui, tv_post, tv_cretime, tv_total;
	private TextView tvTopTitle, tv_dismiss, tv_payment;
	private ImageView iv_left;
	private LinearLayout ll_commodity;
	private Bundle bundle;
	private SharedPreferences sp = null;

	/**
	 * Shared by updateUI and createView so every price shows exactly two decimals, for example
	 * 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private OrderDetailModel model = null;

	private HomeFragmentActivity homeActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		homeActivity = (HomeFragmentActivity) getActivity();
		sp = getActivity().getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		initViews(view);
		loaddata();

	}

	private void loaddata() {
		Map<String, String> headMap = new HashMap<String, String>();
		// The stored mobiToken goes in the X-Token header; if none is stored, an empty string is
		// sent.
		headMap.put("X-Token", sp.getString("mobiToken", ""));
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/"
				+ code;
		// Tag 1 selects the detail branch of onSuccess, which parses the body into
		// OrderDetailModel.
		stringRequest(url, true, 1, headMap);

	}

	private void initViews(View convertView) {
		tv_number = (TextView) convertView.findViewById(R.id.tv_number);
		tv_youhui = (TextView) convertView.findViewById(R.id.tv_youhui);
		tv_post = (TextView) convertView.findViewById(R.id.tv_post);
		tv_cretime = (TextView) convertView.findViewById(R.id.tv_cretime);
		tv_total = (TextView) convertView.findViewById(R.id.tv_total);
		tvTopTitle = (TextView) convertView.findViewById(R.id.tvTopTitle);
		iv_left = (ImageView) convertView.findViewById(R.id.btnLeft);
		tvTopTitle.setText("未完成订单");
		tv_dismiss = (TextView) convertView.findViewById(R.id.tv_cancel);
		tv_payment = (TextView) convertView.findViewById(R.id.tv_payment);
		bundle = getArguments();
		tv_dismiss.setVisibility(View.VISIBLE);
		tv_payment.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
		tv_payment.setOnClickListener(this);
		ll_commodity = (LinearLayout) convertView
				.findViewById(R.id.ll_commodity);
		bundle = getArguments();
		// Without arguments, code and type stay null, and the null code is then both shown and
		// appended to the detail URL.
		if (bundle != null) {
			type = bundle.getString("type");
			code = bundle.getString("code");
		}
		// Shows the order code from the arguments at once; updateUI later replaces it with the
		// code returned by the server.
		tv_number.setText(code);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.myaccount_undodetail, null);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == iv_left) {
			getFragmentManager().popBackStack();
		}
		if (v == tv_dismiss) {
			Map<String, String> headMap = new HashMap<String, String>();
			String token = sp.getString("mobiToken", "");
			headMap.put("X-Token", token);
			// The cancel URL is built from the text currently in tv_number, so it uses whatever
			// code was last displayed rather than the code field.
			String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/cancelOrder/"
					+ tv_number.getText().toString();
			stringRequest(url, null, true, 2, headMap);
		}
		if (v == tv_payment) {
			PayforActivity paymentfragment = new PayforActivity();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			// The payment screen receives the displayed order number, the displayed total (already
			// formatted with the "￥" prefix and two decimals) and the type argument.
			bundle.putString("number", tv_number.getText().toString());
			bundle.putString("money", tv_total.getText().toString());
			bundle.putString("type", type);
			transaction.replace(R.id.center_layout_5, paymentfragment);
			paymentfragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		JSONObject obj;
		if (tag == 2) {
			try {
				obj = new JSONObject(response);
				String context = obj.getString("resultFlag");
				String context2 = obj.getString("resutlDesc");
				// Only an exact "FAILED" flag counts as a failure, and any other value shows the
				// success toast. If either key is missing, getString throws, the catch only prints
				// the trace, and no toast appears.
				if (context.equals("FAILED")) {
					Toast.makeText(homeActivity, "订单取消失败" + context2,
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(homeActivity, "订单取消成功",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs after the try/catch, so the screen is popped whether the cancel succeeded,
			// failed or could not be parsed.
			getFragmentManager().popBackStack();

		}
		if (tag == 1) {
			Gson gson = new Gson();
			model = gson.fromJson(response, OrderDetailModel.class);
			updateUI();

		}

	}

	private void updateUI() {
		tv_youhui.setText("￥"
				+ df.format(StringUtil.toDouble(model.getOrderDiscounts()
						.getValue())));
		tv_post.setText("￥"
				+ df.format(StringUtil.toDouble(model.getShippingFee())));
		tv_total.setText("￥"
				+ df.format(StringUtil.toDouble(model.getTotalPrice().getValue())));
		tv_number.setText(model.getCode());
		// parse reads only the leading yyyy-MM-dd part and ignores the rest of the text, and
		// format writes it back with the same pattern, so any time part of the created value is
		// dropped. If parsing fails, tv_cretime keeps its earlier text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date s = sdf.parse(model.getCreated());
			tv_cretime.setText(sdf.format(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Clearing first means that if the detail is delivered again, the list holds only the
		// latest entries instead of adding rows twice.
		ll_commodity.removeAllViews();
		for (int i = 0; i < model.getEntries().size(); i++) {
			ll_commodity.addView(createView(model.getEntries().get(i)));
		}
	}

	/**
	 * Inflates one item_order_detail row with no parent and fills it from a single entry; the
	 * caller adds it to ll_commodity.
	 */
	private View createView(OrderDetailEntriesModel entriesModel) {
		View convertView = LayoutInflater.from(homeActivity).inflate(
				R.layout.item_order_detail, null);
		ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.iv_order_item_icon);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tv_order_item_name);
		TextView tvPrice = (TextView) convertView
				.findViewById(R.id.tv_order_item_price);
		TextView tvQuantity = (TextView) convertView
				.findViewById(R.id.tv_order_item_quantity);

		// Only the first product image is shown, loaded by ImageLoader from its url with "http:"
		// put in front; with no images the icon is left as laid out.
		if (entriesModel.getProduct().getImages() != null
				&& !entriesModel.getProduct().getImages().isEmpty()) {
			ImageLoader.getInstance().displayImage(
					"http:"
							+ entriesModel.getProduct().getImages().get(0)
									.getUrl(), imgIcon);
		}
		tvName.setText(entriesModel.getProduct().getName());
		tvPrice.setText("￥"
				+ df.format(StringUtil.toDouble(entriesModel.getBasePrice()
						.getValue())));
		// Quantity is shown after "X ", so 3 appears as "X 3".
		tvQuantity.setText("X " + entriesModel.getQuantity());
		return convertView;
	}

	@Override
	public String getFragmentName() {
		return null;
	}

}
