/*
 * Shows one order's details and lets the user act on it from its status. onCreateView reads the
 * saved token and the "orderId" argument, then requests the order with tag 1. onSuccess parses
 * that reply with Gson into model, and updateUI fills in the amounts, one row per entry and the
 * bottom buttons. onClick chooses the next screen or the cancel request partly by the text
 * updateUI put on each button. A cancel reply comes back with tag 8, which closes the screen on
 * success or shows a toast on error.
 */
package com.lorrevo.activitys.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.OrderDetailEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderDetailModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.components.BaseFragment;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *         订单明细界面
 * </pre>
 */
public class MyAccountOrderDetailFragment extends BaseFragment implements
		View.OnClickListener {
	private View view = null;
	private ImageButton ibtnLeft = null;
	private TextView tvDiscounts = null;// 优惠金额
	private TextView tvShippingFee = null;// 运费
	private TextView tvTotalPrice = null;// 总价
	private TextView tvOrderNo = null;// 订单号
	private TextView tvOrderCTime = null;// 创建时间
	private Button btnReturn = null;
	private Button btnExpress = null;// 物流/取消订单
	private Button btnComment = null;// 评价/付款
	private LinearLayout layout = null;
	private LinearLayout llOrderEntries = null;
	/**
	 * Two-decimal pattern used by updateUI and createView; for example 12.5 formats as "12.50" and
	 * 3 as "3.00".
	 */
	private DecimalFormat df;

	private SharedPreferences preferences = null;
	/**
	 * Taken from the arguments and appended to the request path in initDatas.
	 */
	private String orderId = "";
	/**
	 * Null until the tag-1 reply is parsed; the buttons that read it stay GONE until updateUI
	 * runs.
	 */
	private OrderDetailModel model = null;
	private LayoutInflater layoutInflater = null;

	/**
	 * Raw JSON of the order detail, kept so the return screen can be handed the reply unchanged.
	 */
	private String responseString = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_detail, container,
				false);

		preferences = getActivity().getSharedPreferences("LORREVO",
				Activity.MODE_PRIVATE);
		// The caller must put "orderId" into the arguments before this fragment is shown.
		orderId = getArguments().getString("orderId");// 订单编号
		layoutInflater = LayoutInflater.from(getActivity());
		df = new DecimalFormat("0.00");
		// initViews must come first: initEvents registers listeners on the views it looks up, and
		// updateUI later writes to them.
		initViews();
		initEvents();
		initDatas();
		return view;
	}

	private void initViews() {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		tvDiscounts = (TextView) view.findViewById(R.id.tv_discounts);
		tvShippingFee = (TextView) view.findViewById(R.id.tv_shipping_fee);
		tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
		tvOrderNo = (TextView) view.findViewById(R.id.tv_order_no);
		tvOrderCTime = (TextView) view.findViewById(R.id.tv_order_ctime);
		btnReturn = (Button) view.findViewById(R.id.btn_order_return);
		btnExpress = (Button) view.findViewById(R.id.btn_order_express);
		btnComment = (Button) view.findViewById(R.id.btn_order_comment);
		llOrderEntries = (LinearLayout) view
				.findViewById(R.id.ll_order_detail_list);
		layout = (LinearLayout) view.findViewById(R.id.ll_order_detail);
		// INVISIBLE keeps the content's space while hiding it. GONE on all three buttons means no
		// click can reach model before the order has loaded.
		layout.setVisibility(View.INVISIBLE);
		btnReturn.setVisibility(View.GONE);
		btnExpress.setVisibility(View.GONE);
		btnComment.setVisibility(View.GONE);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		btnExpress.setOnClickListener(this);
		btnComment.setOnClickListener(this);
	}

	private void initDatas() {
		Map<String, String> headMap = new HashMap<String, String>();
		// Empty string when no token was saved; it is sent either way as the X-Token header.
		headMap.put("X-Token", preferences.getString("mobiToken", ""));
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders/" + orderId;
		// Tag 1 sends the reply to the detail branch of onSuccess.
		stringRequest(url, true, 1, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// Tag 1 is the detail load from initDatas; tag 8 is the cancel request sent from the
		// dialog in onClick.
		if (tag == 1) {
			responseString = response;
			Gson gson = new Gson();
			// Every getter used later in updateUI is dereferenced without a null check, so the
			// reply must contain those fields.
			model = gson.fromJson(response, OrderDetailModel.class);
			updateUI();
		} else if (tag == 8) {
			Toast.makeText(getActivity(), "订单取消成功!", Toast.LENGTH_SHORT).show();
			// After a successful cancel this screen is removed and the previous one is shown
			// again.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only cancel failures get a toast; a failed detail load leaves the content hidden.
		if (tag == 8) {
			Toast.makeText(getActivity(), "订单取消失败,请稍后再试!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void updateUI() {
		layout.setVisibility(View.VISIBLE);
		tvDiscounts.setText("优惠金额：¥"
				+ df.format(StringUtil.toDouble(model.getOrderDiscounts().getValue())));
		tvShippingFee.setText("运费： ¥"
				+ df.format(StringUtil.toDouble(model.getShippingFee())));
		tvTotalPrice.setText("应付金额：¥"
				+ df.format(StringUtil.toDouble(model.getTotalPrice().getValue())));
		tvOrderNo.setText("订单编号： " + model.getCode());
		// Keeps the first ten characters of the created value, which must be at least ten
		// characters long.
		tvOrderCTime.setText("创建时间： " + model.getCreated().substring(0, 10));

		// Clearing first keeps a repeated load from adding duplicate rows.
		llOrderEntries.removeAllViews();
		for (int i = 0; i < model.getEntries().size(); i++) {
			llOrderEntries
					.addView(createView((OrderDetailEntriesModel) model
							.getEntries().get(i)));
		}

		// 按订单状态切换底部按钮
		String status = model.getOrderStatus();
		// The status must be non-null. SHIPPING and CLOSE show the review and logistics labels;
		// CLOSE also shows the return button, and SHIPPING shows it with its existing background.
		// PENDING, PENDING2, WAIT_STKOUT and PAYMENT_CAPTURED offer only cancel on btnExpress.
		// CHECKED_VALID offers pay and cancel, and every other status hides all three buttons.
		// onClick reads these labels, so changing one changes where a click leads.
		if (status.equals("SHIPPING")) {
			btnComment.setText("评价");
			btnComment.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnExpress.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnExpress.setText("查看物流");
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.VISIBLE);
			btnComment.setVisibility(View.VISIBLE);
		} else if (status.equals("CANCELLED")) {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("CANCELLING")) {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("PENDING") || status.equals("PENDING2")) {
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);
			btnExpress.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnComment.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("WAIT_STKOUT")) {
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);
			btnComment.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("EXCEPTION")) {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("PROCESSING")) {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("CHECKED_VALID")) {
			btnComment.setBackgroundResource(R.drawable.home_item_backdraw);
			btnComment.setText("付款");
			btnComment.setVisibility(View.VISIBLE);
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("CHECKED_INVALID")) {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("PAYMENT_CAPTURED"))
		{
			// btnComment gets a label here but stays GONE, so only btnExpress is offered, as
			// cancel.
			btnComment.setText("取消订单");
			btnComment.setVisibility(View.GONE);
			btnComment.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnExpress.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnExpress.setText("取消订单");
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.GONE);
		} else if (status.equals("CLOSE"))
		{
			btnComment.setText("评价");
			btnExpress.setText("查看物流");
			btnComment.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnExpress.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnReturn.setBackgroundResource(R.drawable.my_indent_backdraw);
			btnComment.setVisibility(View.VISIBLE);
			btnExpress.setVisibility(View.VISIBLE);
			btnReturn.setVisibility(View.VISIBLE);

		} else if (status.equals("RETURNING")) {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		} else {
			btnComment.setVisibility(View.GONE);
			btnExpress.setVisibility(View.GONE);
			btnReturn.setVisibility(View.GONE);
		}
	}

	private View createView(OrderDetailEntriesModel entriesModel) {
		// With a null root the row gets no parent layout params at inflate time; updateUI adds it
		// to llOrderEntries.
		View convertView = layoutInflater.inflate(R.layout.item_order_detail,
				null);
		ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.iv_order_item_icon);
		TextView tvName = (TextView) convertView
				.findViewById(R.id.tv_order_item_name);
		TextView tvPrice = (TextView) convertView
				.findViewById(R.id.tv_order_item_price);
		TextView tvQuantity = (TextView) convertView
				.findViewById(R.id.tv_order_item_quantity);

		// Only the first image is loaded, with "http:" put before its url; with no images the icon
		// keeps its layout default.
		if (entriesModel.getProduct().getImages() != null
				&& !entriesModel.getProduct().getImages().isEmpty()) {
			ImageLoader.getInstance().displayImage(
					"http:"
							+ ((OrderListImagesModel) entriesModel.getProduct()
							.getImages().get(0)).getUrl(), imgIcon);

		}
		tvName.setText(entriesModel.getProduct().getName());
		tvPrice.setText("¥"+ df.format(StringUtil.toDouble(entriesModel
                .getBasePrice().getValue())));
		tvQuantity.setText("X " + entriesModel.getQuantity());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields set in initViews.
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		} else if (v == btnReturn) {
			MyAccountReturnFragment fragment = new MyAccountReturnFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.center_layout_4, fragment);

			Bundle bundle = new Bundle();
			// The return screen gets the raw JSON plus the two flags from the parsed model.
			bundle.putString("response", responseString);
			bundle.putBoolean("canReturnFlag", model.isCanReturnFlag());
			bundle.putBoolean("canExchangeFlag", model.isCanExchangeFlag());
			fragment.setArguments(bundle);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (v == btnExpress) {
			// updateUI sets "查看物流" only for SHIPPING and CLOSE; any other visible label on this
			// button leads to the cancel dialog.
			if (btnExpress.getText().toString().equals("查看物流")) {

				LogisticsAidFragment paymentfragment = new LogisticsAidFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				// The order code, not orderId, is passed as "aidnumber".
				bundle.putString("aidnumber", model.getCode());
				paymentfragment.setArguments(bundle);
				transaction.replace(R.id.center_layout_4, paymentfragment);
				transaction.addToBackStack(null);
				transaction.commit();

			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle("温馨提示")
						.setMessage("是否取消该笔订单?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders/cancelOrder/"
												+ model.getCode();
										// Tag 8 sends the reply to onSuccess, which closes the
										// screen, or to onResponseError, which shows a toast.
										// Unlike initDatas, no header map is passed here.
										stringRequest(url, null, true,
												8, null);
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
		} else if (v == btnComment) {
			// Only the exact text "评价" opens the comment screen. Any other label on this button,
			// such as the one set by CHECKED_VALID, opens the payment screen with the order total.
			if (btnComment.getText().toString().equals("评价")) {

				MyAccountCommentFragment commentfragment = new MyAccountCommentFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("number", model.getCode());
				commentfragment.setArguments(bundle);
				transaction.replace(R.id.center_layout_4, commentfragment);
				transaction.addToBackStack(null);
				transaction.commit();
			} else {
				MyAccountPaymentFragment paymentfragment = new MyAccountPaymentFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("number", model.getCode());
				// The total is passed as the raw string value from the model, not the two-decimal
				// text shown on screen.
				bundle.putString("money", model.getTotalPrice().getValue());
				paymentfragment.setArguments(bundle);
				transaction.replace(R.id.center_layout_4, paymentfragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}
}
