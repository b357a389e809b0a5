/*
 * Drives an order-confirmation screen: it loads the server cart, shows the delivery address,
 * invoice choice, price summary and product rows, lets the user pick a courier or change the
 * address, and then places the order. Every request goes through the inherited stringRequest or
 * addJsonObjectRequest with a TAG_ constant. The inherited onSuccess and onResponseError callbacks
 * switch on that tag to continue the flow. Placing an order runs setOrderInfo, then an optional
 * member-order save, then getOrderAlipay, whose success opens ShoppingCartPayTypeFragment. The
 * fields code, express, codes and canSubmit carry state between these callbacks, and the pay
 * button checks canSubmit before starting.
 */
package com.lorrevo.activitys.shoppingcart;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.activitys.shoppingcart.model.CartEntriesModel;
import com.lorrevo.activitys.shoppingcart.model.CartImageModel;
import com.lorrevo.activitys.webview.ShoppingWebFragment;
import com.lorrevo.components.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own clicks: every clickable view registered in initViews and initEvents routes to
 * onClick, which tells them apart by reference.
 */
public class ShoppingCartConfirmFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	/** Tag: 购物车列表 */
	private static final int TAG_LIST_CART = 0x01;

	/** Tag: 可选快递商 */
	private static final int TAG_DELIVERY = 0x02;

	/** Tag: 选择快递商 */
	private static final int TAG_DELIVERY_SELECT = 0x03;

	/** Tag: 设置收货地址 */
	private static final int TAG_SET_SEND_ADDRESS = 0x04;

	/** Tag: 设置订单信息，用于支付 */
	private static final int TAG_SET_ORDER_INFO = 0x06;

	/** Tag: 设置会员ID */
	private static final int TAG_SET_MEMBER_ID = 0x07;

	/** Tag: 获取支付信息页面 */
	private static final int TAG_GET_PAYTYPE_PAGE = 0x3e9;

	/** 左上角返回按钮 */
	private ImageButton leftBtn;

	/** 去支付 */
	private TextView payTextView;

	/** 收货地址 textView */
	private TextView addressEtext;

	/** 地址编辑 button */
	private ImageView rightIconImageV;

	/** 注意事项 linearLayout */
	private LinearLayout shoppingRule;

	/** 小计 */
	private TextView subTotalTextV;

	/** 优惠券抵扣 */
	private TextView discountTextV;

	/** 运费 */
	private TextView feeTextV;

	/** 总计:金额含运费 */
	private TextView allTextV;

	/** 发票是否需要 */
	private RadioButton needTicket;

	/**
	 * Checked when the server reports needsTicket as false; setAddressTOCart sends only
	 * needTicket's checked state.
	 */
	private RadioButton noNeedTicket;

	/** 商品列表 */
	private LinearLayout listLayout;

	/** 商品总额 */
	private TextView totalPrice;

	/** 快递商选择radiobutton */
	private RadioButton rbt1, rbt2, rbt3, rbt4;

	/**
	 * One of three views, with the edit icon and the address text, that open the address picker.
	 */
	private RelativeLayout selectAddressLayout;

	private boolean ticket;

	/**
	 * Host activity, cast in onCreateView; used for toasts, the cart badge via setCartCount, tab
	 * switching and its list3.
	 */
	private HomeFragmentActivity activity;

	/**
	 * Last deliveryAddress object from a cart or address response; it is only read to build the
	 * address text.
	 */
	private JSONObject addressJSON;

	/**
	 * Kept from onCreateView so createProductView and createBuyAtOnceView can inflate rows later,
	 * from inside response callbacks.
	 */
	private LayoutInflater inflater;

	/**
	 * Header row whose taps expand or collapse rl_express, toggled by judge.
	 */
	private RelativeLayout rl_select_express;

	/**
	 * Container of the four courier radio buttons, hidden until the header is tapped.
	 */
	private RelativeLayout rl_express;

	/**
	 * Courier code the cart currently holds, taken from infinityShipId in the cart response or
	 * deliveryMode.code in the address response; setDefaultDelivery checks the button whose tag
	 * equals it.
	 */
	private String code;

	/**
	 * Arrow icon of the courier header; onClick swaps its drawable as rl_express opens and closes.
	 */
	private ImageView tubiao;

	/**
	 * Shows the returnTitleName label of the chosen courier.
	 */
	private TextView tv_myexpress;

	/**
	 * Two-decimal formatter for every amount, e.g. 12.5 becomes "12.50"; DecimalFormat rounds
	 * half-even by default.
	 */
	private DecimalFormat df;

	/**
	 * Private preferences holding verName and mobiToken; the token is sent as X-Token on address,
	 * order and checkout requests.
	 */
	private SharedPreferences preferences;

	/**
	 * Courier list from the last TAG_DELIVERY response; createDeliveryPost maps its first four
	 * entries onto the radio buttons.
	 */
	private JSONArray delivery;

	/**
	 * Read once in onCreateView and appended as the v parameter of the member-order request.
	 */
	private String verName;
	/** 是否能提交 */
	private boolean canSubmit = false;
	/** 按钮点击第一次展开，第二次收缩 */
	private boolean judge = true;

	/**
	 * Tag of the courier last sent by selectDelivery; the TAG_DELIVERY_SELECT success handler
	 * labels tv_myexpress from it.
	 */
	private String express;

	/**
	 * Comes from the fragment arguments; when it is non-empty, order placement saves the member
	 * link before checkout.
	 */
	private String memberId;

	/**
	 * Order code from the placeorder response, kept so the TAG_SET_MEMBER_ID handler can continue
	 * to checkout with it.
	 */
	private String codes;

	/**
	 * The four courier buttons in the order rbt1 to rbt4, filled by initViews; setDefaultDelivery
	 * and onClick walk it to keep the checked states in step.
	 */
	private List<RadioButton> radioList = new ArrayList<RadioButton>();

	/** 先前购物车界面点击的cartDatas 进来 */
	private List<CartEntriesModel> cartDatas = null;


	/**
	 * The preferences, formatter and inflater are set before initViews and loadShoppingCart
	 * because the response handlers use them. A missing bundle or missing cartDatas leaves
	 * cartDatas null, which makes the cart handler draw one row from the response via
	 * createBuyAtOnceView instead of the passed list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoppingcart_confirm, null);
		// Throws ClassCastException unless the host is a HomeFragmentActivity.
		activity = (HomeFragmentActivity) getActivity();
		df = new DecimalFormat("0.00");
		preferences = activity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		this.inflater = inflater;
		verName = preferences.getString("verName", "");
		initViews(view);
		initEvents();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			cartDatas = (List<CartEntriesModel>) bundle
					.getSerializable("cartDatas");
			memberId = bundle.getString("memberId", "");
		}
		// Sent only after memberId and cartDatas are set, so the response handler sees them.
		loadShoppingCart();
		return view;
	}

	/**
	 * Binds the views and registers tubiao's listener; needTicket starts checked until the cart
	 * response says otherwise. The order of radioList matches the index order used by
	 * createDeliveryPost.
	 */
	private void initViews(View view) {
		leftBtn = (ImageButton) view.findViewById(R.id.btnLeft);
		payTextView = (TextView) view
				.findViewById(R.id.shoppingcart_gotopay_textv);
		addressEtext = (TextView) view.findViewById(R.id.order_address);
		rightIconImageV = (ImageView) view
				.findViewById(R.id.order_address_right_icon);
		shoppingRule = (LinearLayout) view
				.findViewById(R.id.shopping_rule_layout);
		subTotalTextV = (TextView) view.findViewById(R.id.subtotal_textview);
		discountTextV = (TextView) view.findViewById(R.id.discount_textview);
		feeTextV = (TextView) view.findViewById(R.id.fee_textview);
		allTextV = (TextView) view.findViewById(R.id.allcount_textview);
		rl_select_express = (RelativeLayout) view
				.findViewById(R.id.rl_select_express);
		needTicket = (RadioButton) view
				.findViewById(R.id.need_ticket_radiobutton);
		needTicket.setChecked(true);
		noNeedTicket = (RadioButton) view
				.findViewById(R.id.no_need_ticket_radiobutton);
		listLayout = (LinearLayout) view.findViewById(R.id.pro_list_layout);
		totalPrice = (TextView) view.findViewById(R.id.total_price_textview);
		rl_express = (RelativeLayout) view.findViewById(R.id.rl_express);
		// 选择快递商布局
		tubiao = (ImageView) view.findViewById(R.id.tubiao);
		tv_myexpress = (TextView) view.findViewById(R.id.tv_myexpress);
		tubiao.setOnClickListener(this);
		rbt1 = (RadioButton) view.findViewById(R.id.radiobtn_1);
		rbt2 = (RadioButton) view.findViewById(R.id.radiobtn_2);
		rbt3 = (RadioButton) view.findViewById(R.id.radiobtn_3);
		rbt4 = (RadioButton) view.findViewById(R.id.radiobtn_4);
		selectAddressLayout = (RelativeLayout) view
				.findViewById(R.id.select_address_relayout);
		radioList.add(rbt1);
		radioList.add(rbt2);
		radioList.add(rbt3);
		radioList.add(rbt4);
	}

	/**
	 * Routes the remaining clickable views to onClick; it must run after initViews, or the fields
	 * are still null.
	 */
	private void initEvents() {
		payTextView.setOnClickListener(this);
		rightIconImageV.setOnClickListener(this);
		shoppingRule.setOnClickListener(this);
		rbt1.setOnClickListener(this);
		rbt2.setOnClickListener(this);
		rbt3.setOnClickListener(this);
		rbt4.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		addressEtext.setOnClickListener(this);
		selectAddressLayout.setOnClickListener(this);
		rl_select_express.setOnClickListener(this);
	}

	/** 请求购物车 */
	private void loadShoppingCart() {
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart";

		// The result is handled under TAG_LIST_CART in onSuccess(String, int).
		stringRequest(url, false, TAG_LIST_CART, null);
	}

	// 获取快递商信息
	private void getDelivery() {
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/getDeliveryMethodAndShippingFee";

		// Handled under TAG_DELIVERY; it is called each time the courier header expands, so the
		// list is fetched again on every opening.
		stringRequest(url, true, TAG_DELIVERY, null);
	}

	// 选择快递商信息
	private void selectDelivery(String code) {
		// The courier tag is appended as the code parameter together with a fixed warehouseCode;
		// the reply arrives under TAG_DELIVERY_SELECT in both callbacks.
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/deliverymodes?code="
				+ code + "&warehouseCode=1688";

		stringRequest(url, null, true, TAG_DELIVERY_SELECT, null);
	}

	/** 设置订单信息 */
	private void setOrderInfo() {
		String Token = preferences.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/placeorder";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", Token);
		// Only the token header is passed; the reply, handled under TAG_SET_ORDER_INFO, carries
		// the order code.
		stringRequest(url, null, true, TAG_SET_ORDER_INFO, headMap);

	}

	// 设置收货地址
	private void setAddressTOCart(SiteModel addressObj) {
		// A null address clears the address text, which the pay button treats as no address
		// chosen.
		if (addressObj == null) {
			addressEtext.setText("");
		} else {
			String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/address/delivery";
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token",
					preferences.getString("mobiToken", ""));

			// Builds {addressRequestForm: {needTicket, addressForm: {...}}}; needTicket goes as
			// the string "true" or "false", read from the radio button at call time.
			JSONObject obj = new JSONObject();
			JSONObject address = new JSONObject();
			JSONObject requestForm = new JSONObject();

			try {
				obj.put("addressId", " ");
				String name = addressObj.getLastName();
				obj.put("lastName", name);
				obj.put("line1", addressObj.getLine1());
				obj.put("townCity", addressObj.getTown());
				obj.put("province", addressObj.getProvince());
				obj.put("district", addressObj.getDistrict());
				obj.put("postcode", addressObj.getPostalCode());
				obj.put("phone", addressObj.getPhone());

				address.put("needTicket", needTicket.isChecked() + "");
				address.put("addressForm", obj);
				requestForm.put("addressRequestForm", address);
			} catch (JSONException e) {
				LogUtil.e("MyAccountSite", e.getMessage());
			}

			// The reply comes back as a JSONObject under TAG_SET_SEND_ADDRESS in
			// onSuccess(JSONObject, int).
			addJsonObjectRequest(url, requestForm, true, TAG_SET_SEND_ADDRESS,
					headMap);
		}
	}

	/**
	 * Dispatches string responses by request tag. Each case parses the body as JSON; a
	 * JSONException stops that case at the failing field and leaves the earlier UI updates in
	 * place.
	 */
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case TAG_LIST_CART:
			Log.i("CARTCART ", response);
			try {
				JSONObject obj = new JSONObject(response);
				// The address text is province, town, district and line1 joined with no separator,
				// e.g. the parts A, B, C and D give "ABCD"; without deliveryAddress the old text
				// stays.
				if (obj.has("deliveryAddress")) {
					addressJSON = obj.getJSONObject("deliveryAddress");
					StringBuffer addressBuf = new StringBuffer();
					addressBuf.append(addressJSON.getString("province"))
							.append(addressJSON.getString("town"))
							.append(addressJSON.getString("district"))
							.append(addressJSON.getString("line1"));
					addressEtext.setText(addressBuf.toString());
				}

				// The server-side invoice flag overrides the default set in initViews.
				boolean ticket = obj.getBoolean("needsTicket");
				if (ticket) {
					needTicket.setChecked(true);
				} else {
					noNeedTicket.setChecked(true);
				}
				subTotalTextV.setText("¥"
						+ df.format(Float.valueOf(obj.getString("orderSubTotal"))));
				String totalDiscount = obj.getString("totalDiscount");
				// Strips one leading minus so the label reads "-¥" plus the amount: "-12.5"
				// becomes "12.5" and shows as -¥12.50.
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");
				discountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));

				// Grand total = shippingFee + totalPrice.value - pointsRedemptionMoney, dropping
				// the terms that are absent; e.g. a fee of 10, a total of 100 and points of 5 give
				// ¥105.00, shown in both allTextV and totalPrice. Without shippingFee the fee
				// label keeps its previous text.
				if (obj.has("shippingFee")) {
					feeTextV.setText("¥"
							+ df.format(Float.valueOf(obj.getString("shippingFee"))));
					float allPrice;
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(obj.getString("shippingFee"))
								+Float.valueOf(total)
								-Float.valueOf(pointsRedemptionMoney);
					}else{
						allPrice = Float.valueOf(obj.getString("shippingFee"))
								+Float.valueOf(total);
					}
					allTextV.setText("¥" + df.format(allPrice));
					totalPrice.setText("¥" + df.format(allPrice));
				} else {
					float allPrice;
					if(obj.has("pointsRedemptionMoney")){
						allPrice =Float.valueOf(total)
								-Float.valueOf(pointsRedemptionMoney);
					}else{
						allPrice = Float.valueOf(total);
					}
					allTextV.setText("¥" + df.format(allPrice));
					totalPrice.setText("¥" + df.format(allPrice));
				}

				// A courier already stored on the cart sets code and enables paying at once;
				// without infinityShipId, canSubmit keeps its previous value.
				if (obj.has("infinityShipId")) {
					code = obj.getString("infinityShipId");
					String post = returnTitleName(code);
					tv_myexpress.setText(post);
					canSubmit = true;
				}

				// Rows are rebuilt on each response, so repeated loads do not stack duplicate
				// rows.
				listLayout.removeAllViews();
				if (cartDatas != null) {
					for (int i = 0; i < cartDatas.size(); i++) {
						listLayout.addView(createProductView(cartDatas.get(i)));
					}
				} else {
					listLayout.addView(createBuyAtOnceView(response));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TAG_DELIVERY:
			Log.i("delivery***************", response);
			try {
				JSONObject json = new JSONObject(response);
				// getJSONArray throws when deliveryMode is missing, so the buttons then keep their
				// previous visibility.
				delivery = json.getJSONArray("deliveryMode");
				// All four buttons are hidden first, then createDeliveryPost reveals one for each
				// returned courier.
				rbt1.setVisibility(View.GONE);
				rbt2.setVisibility(View.GONE);
				rbt3.setVisibility(View.GONE);
				rbt4.setVisibility(View.GONE);
				if(delivery != null && delivery.length() > 0) {
					createDeliveryPost();
				}else{
					Toast.makeText(activity, "收货地址无法获取快递商信息",Toast.LENGTH_SHORT).show();
				}
				// Runs even for an empty list; it resets canSubmit and re-checks the button
				// matching code, so submission is allowed only if code is among the button tags.
				setDefaultDelivery(code);

			} catch (JSONException e) {
				LogUtil.e("ShoppingCartConfirmFragment", e.getMessage());
			}
			break;
		case TAG_DELIVERY_SELECT:
			Log.i("选择快递商返回信息***************", response);
			// Enabled before the body is parsed, so a reply that fails to parse still allows
			// submission with the courier just chosen.
			canSubmit = true;
			Toast.makeText(activity, "选择快递商成功", Toast.LENGTH_SHORT).show();

			String post = returnTitleName(express);
			tv_myexpress.setText(post);
			try {
				JSONObject obj = new JSONObject(response);
				subTotalTextV.setText("¥"
						+ df.format(Float.valueOf(obj.getString("orderSubTotal"))));
				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				discountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");

				if (obj.has("shippingFee")) {
					feeTextV.setText("¥"
							+ df.format(Float.valueOf(obj.getString("shippingFee"))));
					float allPrice;
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(obj.getString("shippingFee"))
								+Float.valueOf(total)
								-Float.valueOf(pointsRedemptionMoney);
					}else{
						allPrice = Float.valueOf(obj.getString("shippingFee"))
								+Float.valueOf(total);
					}
					allTextV.setText("¥" + df.format(allPrice));
					totalPrice.setText("¥" + df.format(allPrice));
				} else {
					float allPrice;
					if(obj.has("pointsRedemptionMoney")){
						allPrice =Float.valueOf(total)
								-Float.valueOf(pointsRedemptionMoney);
					}else{
						allPrice = Float.valueOf(total);
					}
					// Without a shipping fee, this path shows the server's orderTotal rather than
					// the locally summed allPrice.
					allTextV.setText("¥" + df.format(Float.valueOf(obj.getString("orderTotal"))));
					totalPrice.setText("¥" + df.format(Float.valueOf(obj.getString("orderTotal"))));
				}
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartConfirmFragment", e.getMessage());
			}
			break;
		case TAG_SET_ORDER_INFO:
			try {
				JSONObject obj = new JSONObject(response);
				// codes keeps the order number for the follow-up member save or checkout; the cart
				// badge is zeroed as soon as the order exists.
				codes = obj.getString("code");
				activity.setCartCount("0");
				// With a member ID, the order is first linked to it through a separate service,
				// and checkout waits for that reply.
				if (memberId != null && !memberId.equals("")) {// 有会员ID
					String url = "http://store.example:20000/rest/order/saveMemberOrder?orderId=" + codes
							+ "&memberId=" + memberId + "&v=" + verName;
					stringRequest(url, false, TAG_SET_MEMBER_ID, null);
				} else {
					getOrderAlipay(codes);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TAG_SET_MEMBER_ID:
			try {
				JSONObject obj = new JSONObject(response);
				// Continues to checkout only when error.err_code is "0"; any other code shows a
				// toast and stops before checkout.
				JSONObject json = obj.optJSONObject("error");
				String err_code = json.optString("err_code");
				if (err_code.equals("0")) {
					getOrderAlipay(codes);
				} else {
					Toast.makeText(activity, "会员保存失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TAG_GET_PAYTYPE_PAGE:
			try {
				JSONObject object = new JSONObject(response);
				String status = object.optString("status", "");
				String orderNo = object.optString("orderNo", "");
				// A status other than success is ignored without any message; on success the whole
				// response is handed to the pay-type screen together with orderNo.
				if (status.equalsIgnoreCase("success")) {
					Toast.makeText(activity, "提交订单成功 ", Toast.LENGTH_SHORT).show();
					ShoppingCartPayTypeFragment cartConfirm = new ShoppingCartPayTypeFragment();
					Bundle bundle = new Bundle();
					bundle.putString("orderCode", orderNo);
					bundle.putString("response", response);// 支付信息
					cartConfirm.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					// Replaces the shared center container and adds the change to the back stack,
					// so Back returns here.
					transaction.replace(R.id.center_layout_3, cartConfirm);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/*** 创建快递商 */
	private void createDeliveryPost() {
		// Maps entry i to rbt1 through rbt4 by index and stores the courier code as the tag that
		// onClick and setDefaultDelivery compare; entries past the fourth get no button. A failing
		// entry stops the loop, leaving the earlier buttons shown.
		try {
			for (int i = 0; i < delivery.length(); i++) {
				JSONObject obj = delivery.getJSONObject(i);
				if (i == 0) {
					rbt1.setVisibility(View.VISIBLE);
					rbt1.setTag(obj.getString("code"));
					rbt1.setText(returnTitleName(obj.getString("code")));
				} else if (i == 1) {
					rbt2.setVisibility(View.VISIBLE);
					rbt2.setTag(obj.getString("code"));
					rbt2.setText(returnTitleName(obj.getString("code")));
				} else if (i == 2) {
					rbt3.setVisibility(View.VISIBLE);
					rbt3.setTag(obj.getString("code"));
					rbt3.setText(returnTitleName(obj.getString("code")));
				} else if (i == 3) {
					rbt4.setVisibility(View.VISIBLE);
					rbt4.setTag(obj.getString("code"));
					rbt4.setText(returnTitleName(obj.getString("code")));
				}
			}
		} catch (JSONException e) {
			LogUtil.e("ShoppongCartConfirm", e.getMessage());
		}
	}

	/**
	 * Maps a courier code to its display label, each padded with three trailing spaces; POSTB and
	 * EMS share one label, and unknown or null codes give an empty label. E.g. "YTO" yields the
	 * third label and "DHL" yields "".
	 */
	private String returnTitleName(String code) {
		if ("ZTO".equals(code)) {
			return "中通快递   ";
		} else {
			if ("STO".equals(code)) {
				return "申通快递   ";
			} else {
				if ("YTO".equals(code)) {
					return "圆通快递   ";
				} else {
					if ("POSTB".equals(code) || "EMS".equals(code)) {
						return "邮政小包   ";
					}
				}
			}
		}
		return "";
	}

	// 设置默认快递商
	private void setDefaultDelivery(String code) {
		// Starts from false, so canSubmit ends true only when a button tag equals code; an empty
		// code unchecks every button. E.g. code "STO" with the tags ZTO and STO checks rbt2 and
		// enables paying.
		canSubmit = false;
		for (RadioButton button : radioList) {
			String tag = (String) button.getTag();
			if (!StringUtil.isEmpty(code) && code.equals(tag)) {
				button.setChecked(true);
				canSubmit = true;
			} else {
				button.setChecked(false);
			}
		}
	}

	/**
	 * Only order placement, courier selection and the checkout request get their own error
	 * handling; other tags fall to default after the base class call.
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		switch (tag) {
		case TAG_SET_ORDER_INFO:// 提交订单
			if (error.networkResponse != null) {
			try {
				// Error bodies are decoded as UTF-8 JSON with message and errorCode; a body that
				// is not JSON shows the generic failure toast.
				String texts = new String(error.networkResponse.data, "utf-8");
				try {
					JSONObject object = new JSONObject(texts);
					String message = object.getString("message");
					String errorCode = object.getString("errorCode");
					// This one errorCode switches the host to tab 10021 and zeros the cart badge
					// instead of showing the message.
					if (errorCode.equals("E130001")) {//展示首页,清空购物车
						activity.onTabSelected(10021);
						activity.setCartCount("0");
					} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "提交订单失败", Toast.LENGTH_SHORT).show();
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			} else {
			Toast.makeText(activity, "提交订单失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case TAG_DELIVERY_SELECT:
			// canSubmit is left unchanged, so an earlier accepted courier still allows paying.
			Toast.makeText(activity, "选择快递商失败", Toast.LENGTH_SHORT).show();
			break;
		case TAG_GET_PAYTYPE_PAGE:
			if (error.networkResponse != null) {
			try {
				String text = new String(error.networkResponse.data, "utf-8");
				try {
					JSONObject object = new JSONObject(text);
					String message = object.getString("message");
					String errorCode = object.getString("errorCode");
					// For this errorCode the user is sent to tab 10010 and the badge is zeroed;
					// the return skips the generic toast.
					if (errorCode.equals("E130011")) {
						Toast.makeText(getActivity(), "购物车无商品，请添加商品", Toast.LENGTH_SHORT).show();// 请求订单数据为空
						activity.onTabSelected(10010);
						activity.setCartCount("0");
						return;
					}
					Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
			}
				break;
		default:
			break;
		}

	}

	/** 网络请求的时候回调接口 */
	@Override
	protected void onSuccess(JSONObject response, int tag) {
		// Handles the JSON reply of setAddressTOCart, which carries the recalculated cart, and
		// redraws the same fields as the TAG_LIST_CART case.
		super.onSuccess(response, tag);
		switch (tag) {
		case TAG_SET_SEND_ADDRESS:
			try {
				JSONObject obj = response;
				// Takes the courier now attached to the cart; if deliveryMode is missing,
				// getJSONObject throws and nothing below updates. EMS is stored as POSTB, so code
				// then has to match a button tagged POSTB.
				code = obj.getJSONObject("deliveryMode").getString("code");
				if (!StringUtil.isEmpty(code) && code.equals("EMS")) {
					code = "POSTB";
				}
				if (obj.has("deliveryAddress")) {
					addressJSON = obj.getJSONObject("deliveryAddress");
					StringBuffer addressBuf = new StringBuffer();
					addressBuf.append(addressJSON.getString("province"))
							.append(addressJSON.getString("town"))
							.append(addressJSON.getString("district"))
							.append(addressJSON.getString("line1"));
					addressEtext.setText(addressBuf.toString());
				}

				boolean ticket = obj.getBoolean("needsTicket");
				if (ticket) {
					needTicket.setChecked(true);
				} else {
					noNeedTicket.setChecked(true);
				}
				subTotalTextV.setText("¥"
						+ df.format(Float.valueOf(obj.getString("orderSubTotal"))));
				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				discountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");

				if (obj.has("shippingFee")) {
					feeTextV.setText("¥"
							+ df.format(Float.valueOf(obj.getString("shippingFee"))));
					float allPrice;
					if(obj.has("pointsRedemptionMoney")){
						allPrice = Float.valueOf(obj.getString("shippingFee"))
								+Float.valueOf(total)
								-Float.valueOf(pointsRedemptionMoney);
					}else{
						allPrice = Float.valueOf(obj.getString("shippingFee"))
								+Float.valueOf(total);
					}
					allTextV.setText("¥" + df.format(allPrice));
					totalPrice.setText("¥" + df.format(allPrice));
				} else {
					float allPrice;
					if(obj.has("pointsRedemptionMoney")){
						allPrice =Float.valueOf(total)
								-Float.valueOf(pointsRedemptionMoney);
					}else{
						allPrice = Float.valueOf(total);
					}
					allTextV.setText("¥" + df.format(Float.valueOf(obj.getString("orderTotal"))));
					totalPrice.setText("¥" + df.format(Float.valueOf(obj.getString("orderTotal"))));
				}

				// This local codes shadows the order-code field and only updates the label;
				// neither code nor canSubmit changes here.
				if (obj.has("infinityShipId")) {
					String codes = obj.getString("infinityShipId");
					String post = returnTitleName(codes);
					tv_myexpress.setText(post);
				}
				// Rows are rebuilt from cartDatas when given, otherwise from the first entry of
				// this reply.
				listLayout.removeAllViews();
				if (cartDatas != null) {
					for (int i = 0; i < cartDatas.size(); i++) {
						listLayout.addView(createProductView(cartDatas.get(i)));
					}
				} else {
					listLayout.addView(createBuyAtOnceView(response.toString()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests checkout for the given order code, with the payment type and mode fixed in the path
	 * and query; the reply is handled under TAG_GET_PAYTYPE_PAGE in both callbacks.
	 */
	private void getOrderAlipay(String orderCode) {
		String token = preferences.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/"
				+ orderCode + "/ALIPAY?mode=APP";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, null, false, TAG_GET_PAYTYPE_PAGE, headMap);
	}

	/**
	 * Tells views apart by reference; the branches exclude each other, and a view without a branch
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		// 点击地址编辑button,和地址TextView，跳转到选择地址列表
		if (v == rightIconImageV || v == addressEtext
				|| v == selectAddressLayout) {
			ShoppingCartAddressFragment siteFragment = new ShoppingCartAddressFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.center_layout_3, siteFragment,
					"ShoppingCartAddress");
			// Adds this fragment to the host's list3 before the address screen replaces it.
			activity.list3.add(this);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (v == payTextView) {
			// Paying requires non-empty address text and then canSubmit, in that order, so the
			// address toast wins when both are missing.
			if (addressEtext.getText().toString().equals("")) {
				Toast.makeText(activity, "请选择地址", Toast.LENGTH_SHORT).show();
			} else {
				if (canSubmit) {
					setOrderInfo();
				} else {
					Toast.makeText(activity, "快递未选或未成功", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (v == shoppingRule) {
			ShoppingWebFragment webFragment = new ShoppingWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", "invoice");
			bundle.putString("title", "发票须知");
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.center_layout_3, webFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (v == rbt1 || v == rbt2 || v == rbt3 || v == rbt4) {
			// Android checks a RadioButton before running its click listener, so the tapped button
			// is normally already checked and takes the branch that records express and calls
			// selectDelivery; every other button is unchecked. A tapped button that is found
			// unchecked is only checked, with no request.
			for (RadioButton button : radioList) {
				if (((String) v.getTag()).equals((String) button.getTag())) {
					if (!button.isChecked()) {
						button.setChecked(true);
					} else {
						express = (String) button.getTag();
						selectDelivery((String) button.getTag());
					}
				} else {
					button.setChecked(false);
				}
			}
		} else if (v == leftBtn) {
			// Pops the back stack, returning to the screen that added this fragment.
			getFragmentManager().popBackStack();
		} else if (v == rl_select_express) {
			// judge being true means the list is collapsed: the tap fetches couriers, shows the
			// list and flips judge, and the next tap only hides it.
			if (judge) {
				getDelivery();
				tubiao.setImageResource(R.drawable.pro_arrow_down);
				rl_express.setVisibility(View.VISIBLE);
				judge = false;
			} else {
				tubiao.setImageResource(R.drawable.pro_listicon_left);
				rl_express.setVisibility(View.GONE);
				judge = true;
			}
		}
	}

	/** 创建商品条目视图 */
	private View createProductView(CartEntriesModel model) {
		// Builds one product row from a CartEntriesModel; the first image's url gets an "http:"
		// prefix, so that url is used as scheme-relative.
		View view = inflater.inflate(R.layout.shoppingcart_confirm_proitem,
				null);
		ImageView proImageView = (ImageView) view
				.findViewById(R.id.cart_listitem_imageV);
		TextView nameTextV = (TextView) view
				.findViewById(R.id.product_name_textv);
		TextView oldPrice = (TextView) view
				.findViewById(R.id.product_old_price_textV);
		TextView currentPrice = (TextView) view
				.findViewById(R.id.product_new_price_textV);
		TextView tvProNumber = (TextView) view
				.findViewById(R.id.tv_shoppingcart_comfirm_number);

		if (model.getProductModels().getImages() != null) {
			ImageLoader.getInstance().displayImage(
					"http:"
							+ ((CartImageModel) model.getProductModels().getImages().get(0))
									.getUrl(), proImageView);
		}
		nameTextV.setText(model.getProductModels().getName());
		String oldPrices;
		String actualPrice;
		// If either explicit price is set, both come from getOldPrice and getActualPrice with a ¥
		// prefix; otherwise the base and total price models supply formatted values shown without
		// the prefix.
		if (model.getOldPrice() != null || model.getActualPrice() != null) {
			 oldPrices = model.getOldPrice();
			 actualPrice = model.getActualPrice();
			 oldPrice.setText("¥" + oldPrices);
			 currentPrice.setText("¥" + df.format(StringUtil.toDouble(actualPrice)));
		} else {
			 oldPrices = model.getBasePriceModel().getFormattedValue();
			 actualPrice = model.getTotalPriceModel().getFormattedValue();
			 oldPrice.setText(oldPrices);
			 currentPrice.setText(df.format(StringUtil.toDouble(actualPrice)));
		}
		// Equal strings hide the current price and clear the strike-through; otherwise the old
		// price is struck through. The test compares raw text, so "159" and "159.00" count as
		// different.
		if (oldPrices.equals(actualPrice)) {
			currentPrice.setVisibility(View.GONE);
			oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		} else {
			currentPrice.setVisibility(View.VISIBLE);
			oldPrice.getPaint().setFlags(
					Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		tvProNumber.setText("x " + model.getQuantity());
		return view;
	}

	/** 购物车单个商品 */
	private View createBuyAtOnceView(String response) {
		// Builds a single row from the first element of the response's entries array, for when no
		// cartDatas were passed; the image, name, quantity, base price and total price are all
		// read from that entry.
		View view = inflater.inflate(R.layout.shoppingcart_confirm_proitem,
				null);
		ImageView proImageView = (ImageView) view
				.findViewById(R.id.cart_listitem_imageV);
		TextView nameTextV = (TextView) view
				.findViewById(R.id.product_name_textv);
		TextView oldPrice = (TextView) view
				.findViewById(R.id.product_old_price_textV);
		TextView currentPrice = (TextView) view
				.findViewById(R.id.product_new_price_textV);
		TextView tvProNumber = (TextView) view
				.findViewById(R.id.tv_shoppingcart_comfirm_number);
		JSONObject object;
		try {
			// get(0) throws JSONException on an empty array; it is caught below, and the row is
			// returned partly filled.
			object = (JSONObject) ((new JSONObject(response)).optJSONArray("entries").get(0));
			JSONObject imgObj = (JSONObject) (object.optJSONObject("product")).optJSONArray("images").get(0);

			ImageLoader.getInstance().displayImage("http:" + imgObj.optString("url"), proImageView);

			String nameText = object.optJSONObject("product").optString("name");
			String numText = object.optString("quantity");
			nameTextV.setText(nameText);
			tvProNumber.setText("x " + numText);

			String oldPrices = object.optJSONObject("basePrice").optString("value");
			String actualPrice = object.optJSONObject("totalPrice").optString("value");

			// When the prices match, only the old price is shown, unstruck, and currentPrice is
			// hidden without being set.
			if (oldPrices.equals(actualPrice)) {
				currentPrice.setVisibility(View.GONE);
				oldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				oldPrice.setText("¥" + oldPrices);
			} else {
				currentPrice.setVisibility(View.VISIBLE);
				oldPrice.getPaint().setFlags(
						Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				oldPrice.setText("¥" + oldPrices);
				currentPrice.setText("¥" + df.format(StringUtil.toDouble(actualPrice)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	/** 设置收货地址到购物车 */
	public void setAddress(SiteModel siteModel) {
		// Public entry that forwards a chosen address to setAddressTOCart, where null clears the
		// shown address.
		setAddressTOCart(siteModel);
	}

	@Override
	public String getFragmentName() {
		return "ShoppingCartConfirmFragment";
	}

}
