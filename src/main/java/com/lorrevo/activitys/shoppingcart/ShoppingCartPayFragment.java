/*
 * Drives the cart payment step: it loads the cart totals, then the member's vouchers and points,
 * then public coupons, and lets the user redeem points, apply or release a voucher code and enter
 * a recommending member id before moving on to the confirm screen. Every server call goes through
 * stringRequest with a numeric tag, and onSuccess and onResponseError switch on that tag to update
 * the price views and the shared flags. The loads are chained: the cart response (32) starts the
 * member-voucher request (31) when a token is stored, and that response starts the public-coupon
 * request (11). Submitting waits until cartFinish and netFinish are both set by those steps, then
 * checks overrecommend and overPoint. When no noVip preference exists, points are redeemed (tag
 * 100) before the confirm fragment is pushed.
 */
package com.lorrevo.activitys.shoppingcart;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.mob.tools.utils.Data;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.shoppingcart.adapter.CouponGridAdapter;
import com.lorrevo.activitys.webview.ShoppingWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.views.CustomGridView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, the coupon toggle row, the terms link and the submit button,
 * all routed through onClick by view id.
 */
public class ShoppingCartPayFragment extends BaseFragment implements OnClickListener {
	private TextView messageView;
	private TextView submitTextv;
	private ImageButton leftImageV;
	private CustomGridView couponGridView;
	private EditText et_favourable;
	private LinearLayout ll_favourable;
	/**
	 * Code of the first voucher already applied to the cart, taken from the cart response and
	 * passed to the coupon adapter so that coupon shows as selected.
	 */
	private String key;
	private TextView codeText;
	private TextView codeText1;
	private RelativeLayout couponRelayout;
	private LinearLayout couponlayout;
	private ScrollView mScrollView;
	private SharedPreferences preferences;
	private CouponGridAdapter couponAdapter;
	/**
	 * Points value read from the member response's loyaltyPoint.pointsToMoney; entered redemption
	 * amounts above it are rejected.
	 */
	private int points;

	private LinearLayout outsideLayout;
	private TextView subTextV;
	private TextView totalPriceTextV;
	private TextView discountTextV;
	private TextView allDiscountTextV;
	private TextView ruleTextV;
	private EditText codeEditText;
	private CheckBox rulsCheckb;
	/**
	 * Raw orderSubTotal string from the cart response; coupon filtering uses only its integer
	 * part, so it must be loaded before the coupon responses arrive.
	 */
	private String substr;

	private HomeFragmentActivity activity;
	/**
	 * netFinish is set when the public-coupon step ends and cartFinish when the cart load ends;
	 * submission is refused until both are true.
	 */
	private boolean netFinish = false;
	private boolean cartFinish = false;
	private TextView usedJTextV;
	private CustomApplication application;
	private DecimalFormat df;

	private RelativeLayout tubiao1;
	private ImageView tubiao;
	/**
	 * True while the coupon list is collapsed; each tap on the toggle row flips it.
	 */
	private boolean judge = true;
	private EditText recommend_editText;

	private String memberId;
	/**
	 * True when the member-id field has text that has not yet passed the server check; a
	 * successful check (tag 36 or 37) clears it.
	 */
	private boolean overrecommend = false;
	private TextView tv_memerycount;
	/**
	 * Set when total minus points redemption comes out negative in a response; submit() refuses to
	 * continue while it is true.
	 */
	private boolean overPoint = false;
	/**
	 * Combined list of usable coupons: member vouchers from tag 31, plus public coupons from tag
	 * 11 whose code is not already in it.
	 */
	private JSONArray array2;
	private CustomGridView coupon_gridview;

	/**
	 * Set by any edit of the voucher code field; on submit it decides whether a set-voucher or
	 * release request is sent first.
	 */
	private boolean ecidFinish = false;

	/**
	 * Cleared when no coupon list could be built; the toggle row then shows the message view
	 * instead of the grid.
	 */
	private boolean hascode = true;
	/**
	 * codes is the voucher code last sent to the server. isdismiss is true after that code was
	 * applied, which lets an emptied field trigger a release.
	 */
	private String codes;
	private boolean isdismiss;
	private String verName;
	private SharedPreferences sp;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (HomeFragmentActivity) getActivity();
		application = (CustomApplication) activity.getApplication();
		// Store for the token, noVip, sole, anew and codes values used in this fragment.
		preferences = activity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		sp = getActivity().getSharedPreferences("IDENT", Context.MODE_PRIVATE);
		// Formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50".
		df = new DecimalFormat("0.00");
		verName = preferences.getString("verName", "");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Starts the load chain: cart (32), then member vouchers (31), then public coupons (11).
		loadShoppingCart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoppingcart_submit, null);
		return view;
	}

	private void initViews(View view) {
		submitTextv = (TextView) view.findViewById(R.id.shoppingcart_submit_textV);
		submitTextv.setOnClickListener(this);
		leftImageV = (ImageButton) view.findViewById(R.id.btnLeft);
		leftImageV.setOnClickListener(this);
		couponGridView = (CustomGridView) view.findViewById(R.id.coupon_gridview);
		ll_favourable = (LinearLayout) view.findViewById(R.id.ll_favourable);
		et_favourable = (EditText) view.findViewById(R.id.et_favourables);
		subTextV = (TextView) view.findViewById(R.id.order_total_textv);
		discountTextV = (TextView) view.findViewById(R.id.order_discount_textv);
		allDiscountTextV = (TextView) view.findViewById(R.id.order_all_discount_textv);
		totalPriceTextV = (TextView) view.findViewById(R.id.order_all_price);
		ruleTextV = (TextView) view.findViewById(R.id.order_rule);
		ruleTextV.setOnClickListener(this);
		couponRelayout = (RelativeLayout) view.findViewById(R.id.member_coupon_relayout);
		couponlayout = (LinearLayout) view.findViewById(R.id.member_coupon_layout);
		codeText = (TextView) view.findViewById(R.id.member_code);
		// 可用
		codeText1 = (TextView) view.findViewById(R.id.member_code1);
		rulsCheckb = (CheckBox) view.findViewById(R.id.agree_rlus_checkb);
		// Terms box starts checked; unchecking it blocks submission.
		rulsCheckb.setChecked(true);
		mScrollView = (ScrollView) view.findViewById(R.id.shoppingcartpay_scrollview);
		messageView = (TextView) view.findViewById(R.id.coupon_message_textview);
		usedJTextV = (TextView) view.findViewById(R.id.used_jifen_textview);
		tv_memerycount = (TextView) view.findViewById(R.id.tv_memerycount);
		outsideLayout = (LinearLayout) view.findViewById(R.id.outside_layout);
		tubiao1 = (RelativeLayout) view.findViewById(R.id.tubiao1);
		tubiao = (ImageView) view.findViewById(R.id.tubiao);
		tubiao1.setOnClickListener(this);
		recommend_editText = (EditText) view.findViewById(R.id.recommend_editText);
		coupon_gridview = (CustomGridView) view.findViewById(R.id.coupon_gridview);

		// Any non-empty noVip value hides the member coupon and points section.
		final String noVip = preferences.getString("noVip", "");
		if (!"".equals(noVip)) {
			couponRelayout.setVisibility(View.GONE);
			couponlayout.setVisibility(View.GONE);
		}

		// 触摸滚动区域时让ScrollView获取焦点
		mScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScrollView.setFocusable(true);
				mScrollView.setFocusableInTouchMode(true);
				mScrollView.requestFocus();
				// Returning false leaves the touch to the ScrollView so it still scrolls. Taking
				// focus here pulls it off the points and member-id fields, which fires their
				// focus-loss handlers below.
				return false;
			}
		});

		codeEditText = (EditText) view.findViewById(R.id.total_code_editText);

		// Leaving the points field sends the redemption request. Entering it clears the field, so
		// the user always types a fresh amount.
		codeEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					useproductCode();
				} else {
					codeEditText.setText("");
				}
			}
		});

		recommend_editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the member-id field with text checks it on the server (tag 36).
					// Entering the field clears it.
					if (null != recommend_editText.getText().toString()
							&& !recommend_editText.getText().toString().equals("")) {
						String url = "http://app.store.example:20000/rest/memberId/checkMemberId?memberId="
								+ Uri.encode(recommend_editText.getText().toString().trim()) + "&v=" + verName;
						stringRequest(url, true, 36, null);
					}
				} else {
					recommend_editText.setText("");
				}
			}
		});

		// Any non-empty text marks the member id as unchecked, so submitting checks it again
		// unless tag 36 has already accepted it.
		recommend_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (null != s.toString() && !s.toString().equals("")) {
					overrecommend = true;
				} else {
					overrecommend = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 优惠码改动后，提交时使用或释放优惠券
		et_favourable.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change, including a change to empty, so clearing an applied code
				// still leads to a release on submit.
				ecidFinish = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Member vouchers are only requested when a token is stored; otherwise netFinish is never set
	 * and submit keeps showing the wait message.
	 */
	private void getLoginStatus() {
		String token = preferences.getString("mobiToken", "");
		if (token != null && !"".equals(token)) {
			// 获取当期优惠券
			initCouponList();
		}
	}

	/**
	 * Sends the stored token as the X-Token header; tag 32 marks the response.
	 */
	private void loadShoppingCart() {
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/" + "cart";
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("X-Token", preferences.getString("mobiToken", ""));
		stringRequest(url, true, 32, headerMap);
	}

	// 获取当期优惠券
	private void initCouponList() {
		// Requested only after the cart load, because filtering its vouchers needs substr.
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/"
				+ "customers/current/ecouponsEvouchers";
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("X-Token", preferences.getString("mobiToken", ""));
		stringRequest(url, false, 31, headerMap);
	}

	/**
	 * Public coupons are requested last, so their response can skip codes already in array2.
	 */
	private void publicCoupon() {
		String token = preferences.getString("mobiToken", "");
		String url = "http://app.store.example:20000/rest/" + "coupon/getCoupons?v=" + verName;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, false, 11, headMap);

	}

	/**
	 * An empty entry counts as 0. The amount is checked against points on the device before the
	 * server is asked. For example, with points 500, entering 600 shows an error and resets the
	 * field to 0, while entering 300 sends redeemMoney=300 with tag 33.
	 */
	private void useproductCode() {
		String pointE = codeEditText.getText().toString();
		if (pointE.equals("")) {
			pointE = "0";
		}
		// Integer.valueOf throws NumberFormatException for text that is not a plain integer.
		int Ipoint = Integer.valueOf(pointE);
		if (points < Ipoint) {
			Toast.makeText(activity, "超出可用积分", Toast.LENGTH_SHORT).show();
			codeEditText.setText("0");
		} else {
			String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/"
					+ "cart/addRedeemPoints?" + "redeemMoney=" + pointE;
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("X-Token", preferences.getString("mobiToken", ""));
			stringRequest(url, null, true, 33, headerMap);
		}
	}

	/**
	 * A 401 is handled first for every tag; the tag-specific handling below runs after it as well.
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		if (error.networkResponse != null) {
			switch (error.networkResponse.statusCode) {
			// The body is parsed only to log bad JSON; the user is then told the login expired and
			// the activity switches to tab 102.
			case 401:
				String errorStr = new String(error.networkResponse.data);
				try {
					@SuppressWarnings("unused")
					JSONObject obj = new JSONObject(errorStr);
				} catch (JSONException e) {
					LogUtil.i("ERROR", e.getMessage());
				}

				// 登陆过期
				Toast.makeText(activity, "登录已过期或者已在其他地方登录,请重新登录", Toast.LENGTH_SHORT).show();
				activity.onTabSelected(102);
				break;
			}
		}
		switch (tag) {
		case 33: // 使用积分
			Toast.makeText(activity, "使用积分已超过订单总额", Toast.LENGTH_SHORT).show();
			break;
		case 34: // 使用优惠券
			// A failed apply still counts as handled, so the next submit does not resend the same
			// code unless the field is edited again.
			ecidFinish = false;
			if (null != (error.networkResponse)) {
				String string;
				try {
					string = new String(error.networkResponse.data, "utf-8");

					if (null != string && !string.equals("")) {
						try {
							// The server error code in the UTF-8 body picks the message; "nodata"
							// is returned when the field is missing, and other codes show nothing.
							String errorCode = new JSONObject(string).optString("errorCode", "nodata");
							if (errorCode.equals("E150003")) {
								Toast.makeText(activity, "优惠券不满足条件", Toast.LENGTH_SHORT).show();
							} else if (errorCode.equals("E150005")) {
								Toast.makeText(activity, "使用优惠券已超过订单总额", Toast.LENGTH_SHORT).show();
							} else if (errorCode.equals("E150013")) {
								Toast.makeText(activity, "使用优惠券已超过订单总额", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			break;
		// A failed pre-submit redemption only shows a network message and does not navigate.
		case 100: // 提交前使用积分
			Toast.makeText(activity, "请检查网络!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Each case handles the reply to the request sent with the same tag; several of them update
	 * the same price views, so the display always shows the latest reply.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {

		// The public-coupon list is merged into array2 from tag 31, which created it and then sent
		// this request.
		case 11: // 公共优惠券
			try {
				JSONObject objt = new JSONObject(response);
				if (objt.has("list")) {
					JSONArray optJSONArray = objt.optJSONArray("list");
					int ate = 0;
					// Keeps only the digits before the decimal point, e.g. substr "199.50" gives
					// 199. A subtotal with no "." makes substring throw.
					int substr2 = Integer.parseInt(substr.substring(0, substr.indexOf(".")));

					if (optJSONArray != null) {
						for (int i = 0; i < optJSONArray.length(); i++) {
							JSONObject obj2 = new JSONObject();
							JSONObject obj1 = optJSONArray.getJSONObject(i);
							if (obj1.optString("orderTotal") != null && obj1.optString("orderTotal").length() > 0) {
								// The comparison is strict: with subtotal 199, a coupon with
								// orderTotal "199" is skipped and "100" is kept. Only status S or
								// F is accepted.
								if (substr2 > Integer.parseInt(obj1.optString("orderTotal"))) {
									if (obj1.optString("status").equals("S") || obj1.optString("status").equals("F")) {
										if (array2 != null) {
											// 跳过已在列表中的优惠券
											for (int j = 0; j < array2.length(); j++) {
												JSONObject obj3 = array2.getJSONObject(j);
												if (obj1.optString("code").equals(obj3.optString("code"))) {
													// ate counts matches of this coupon's code in
													// array2; a match means it is already listed.
													ate++;
													break;
												}
											}
											if (ate == 0) {
												String opt = obj1.optString("startTime");

												obj2.put("startTime", opt);
												obj2.put("orderTotal", obj1.optString("orderTotal"));
												obj2.put("discountValue", obj1.optString("discountValue"));
												obj2.put("code", obj1.optString("code"));
												obj2.put("endTime", obj1.optString("endTime"));
												obj2.put("status", obj1.optString("status"));
												obj2.put("description", obj1.optString("description"));
												array2.put(obj2);

											}
											// Reset for the next coupon, since ate is declared
											// outside the loop.
											ate = 0;
										}
									}
								}
							}
						}
					}
					// The adapter is only rebuilt when coupons exist; otherwise hascode is cleared
					// and any earlier adapter stays in couponAdapter.
					if (!(array2 == null) && array2.length() > 0) {
						messageView.setVisibility(View.GONE);
						couponAdapter = new CouponGridAdapter(activity, array2, this, ll_favourable, substr);
					} else {
						hascode = false;
					}
				} else {
					hascode = false;
				}

				// The grid is the same view as coupon_gridview, since both come from the same id.
				couponGridView.setAdapter(couponAdapter);
				if (key != null && couponAdapter != null) {
					couponAdapter.setCode(key);
				}
				// Measuring with zero specs lets the custom grid size itself to its content inside
				// the ScrollView.
				couponGridView.measure(0, 0);
				// Only reached when the JSON parses; a parse error leaves netFinish false and
				// blocks submission.
				netFinish = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Rebuilds array2 from scratch on each response, then starts the public-coupon request.
		case 31: // 会员优惠券及积分
			JSONObject obj = null;
			try {
				obj = new JSONObject(response);
				array2 = new JSONArray();
				if (obj.has("loyaltyPoint")) {
					// points keeps its previous value when loyaltyPoint is absent; at first load
					// that is 0.
					points = obj.getJSONObject("loyaltyPoint").getInt("pointsToMoney");
				}
				codeText.setText("（可用" + points + "分）");
				codeText1.setText("（可用" + points + "分）");
				// The second points label is kept but hidden, so it still takes up its layout
				// space.
				codeText1.setVisibility(View.INVISIBLE);
				if (obj.has("voucherData")) {
					JSONArray array = obj.getJSONArray("voucherData");
					int substr1 = Integer.parseInt(substr.substring(0, substr.indexOf(".")));

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj2 = new JSONObject();
						JSONObject obj1 = array.getJSONObject(i);
						if (obj1.has("orderTotal")) {

							if (obj1.optString("orderTotal") != null && obj1.optString("orderTotal").length() > 0) {
								String optString = obj1.optString("orderTotal");
								// Member voucher thresholds are also cut at the decimal point,
								// e.g. "150.00" gives 150, and are compared strictly against the
								// subtotal's integer part.
								if (substr1 > Integer.parseInt(optString.substring(0, optString.indexOf(".")))) {

									if (obj1.optString("status").equals("S") || obj1.optString("status").equals("F")) {
										String opt = obj1.optString("startTime");
										obj2.put("startTime", opt);
										obj2.put("orderTotal", obj1.optString("orderTotal"));
										obj2.put("discountValue", obj1.optString("discountValue"));
										obj2.put("code", obj1.optString("code"));
										obj2.put("endTime", obj1.optString("endTime"));
										obj2.put("status", obj1.optString("status"));
										obj2.put("description", obj1.optString("description"));
										array2.put(obj2);
									}
								}
							}
						} else if (obj1.optString("status").equals("S") || obj1.optString("status").equals("F")) {
							// Vouchers without an orderTotal skip the threshold test but still
							// need status S or F; missing fields are stored as empty strings so
							// the adapter always finds every key.
							if (obj1.has("startTime")) {
								obj2.put("startTime", obj1.optString("startTime"));
							} else {
								obj2.put("startTime", "");
							}
							if (obj1.has("orderTotal")) {
								obj2.put("orderTotal", obj1.optString("orderTotal"));
							} else {
								obj2.put("orderTotal", "");
							}
							if (obj1.has("discountValue")) {
								obj2.put("discountValue", obj1.optString("discountValue"));
							} else {
								obj2.put("discountValue", "");
							}
							if (obj1.has("code")) {
								obj2.put("code", obj1.optString("code"));
							} else {
								obj2.put("code", "");
							}
							if (obj1.has("endTime")) {
								obj2.put("endTime", obj1.optString("endTime"));
							} else {
								obj2.put("endTime", "");
							}
							if (obj1.has("status")) {
								obj2.put("status", obj1.optString("status"));
							} else {
								obj2.put("status", "");
							}
							if (obj1.has("description")) {
								obj2.put("description", obj1.optString("description"));
							} else {
								obj2.put("description", "");
							}
							array2.put(obj2);
						}
					}
				}
				// Only sent when parsing succeeded, so a parse failure here also leaves netFinish
				// false.
				publicCoupon();
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartPay", e.getMessage());
			}
			break;
		// Fills all price views from the cart and records the subtotal that the coupon steps
		// filter against.
		case 32: // 购物车
			try {
				obj = new JSONObject(response);
				// 页面上显示剩余积分 需要兑换的积分
				
				if (obj.has("pointsToRedeem")) {
					codeEditText.setText(obj.getInt("pointsToRedeem") + "");
				}

				// 积分兑换金额
				if (obj.has("pointsRedemptionMoney")) {
					usedJTextV.setText("-¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
				}

				// 优惠券总额
				if (obj.has("usedVoucherDataList")) {
					// Only the first entry of usedVoucherDataList is read; its code becomes key
					// and its discountValue is shown as the member discount.
					JSONObject userVoucher = obj.getJSONArray("usedVoucherDataList").getJSONObject(0);
					key = userVoucher.getString("code");
					String value = userVoucher.getString("discountValue");
					tv_memerycount.setText("-¥" + df.format(Float.valueOf(value)));
				}
				// getString throws when orderSubTotal is missing, which skips cartFinish and the
				// coupon chain.
				substr = obj.getString("orderSubTotal");
				subTextV.setText("¥" + df.format(Float.valueOf(substr)));

				String discount = obj.getString("orderDiscount");
				// The server may send the discount as negative; the sign is stripped because the
				// label adds its own "-¥". For example "-20.5" becomes "-¥20.50".
				if (discount.startsWith("-")) {
					discount = discount.substring(1);
				}
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");
				discountTextV.setText("-¥" + df.format(Float.valueOf(discount)));

				// The shown total subtracts the points money: a total of "180.00" with "30"
				// redeemed shows "¥150.00". optString gives "" when the key is missing, which
				// selects the plain total.
				if (null != pointsRedemptionMoney && !pointsRedemptionMoney.equals("")) {
					totalPriceTextV.setText(
							"¥" + df.format(Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney)));
				} else {

					totalPriceTextV.setText("¥" + df.format(Float.valueOf(total)));
				}

				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				allDiscountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));
				// Marks the cart as loaded, then starts the member-voucher request when logged in.
				cartFinish = true;
				getLoginStatus();
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartPay", e.getMessage());
			}
			break;
		// Reply to a points redemption sent when the points field lost focus.
		case 33: // 使用积分
			try {
				LogUtil.e("", new Data() + "");
				obj = new JSONObject(response);
				// 页面上显示剩余积分 需要兑换的积分
				if (obj.has("pointsToRedeem")) {
					codeEditText.setText(obj.getInt("pointsToRedeem") + "");
				}

				// 积分兑换金额
				if (obj.has("pointsRedemptionMoney")) {
					usedJTextV.setText("-¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
				}

				// 获取总金额 与积分兑换金额比较
				String total = obj.getJSONObject("totalPrice").optString("value");
				// Defaults to "0" so the subtraction below always has a number.
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney", "0");
				totalPriceTextV
						.setText("¥" + df.format(Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney)));
				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				allDiscountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));

				// A negative balance sets overPoint, which makes submit() refuse until a later
				// reply clears it.
				if (Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney) < 0) {
					overPoint = true;
					Toast.makeText(getActivity(), "使用积分已超过订单总额", Toast.LENGTH_SHORT).show();
				} else {
					overPoint = false;
				}
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartPay", e.getMessage());
			}
			break;
		// Success is reported and the applied code is saved before the body is parsed, so a parse
		// error still leaves the code stored for release.
		case 34: // 使用优惠券
			isdismiss = true;
			Toast.makeText(activity, "使用优惠券成功", Toast.LENGTH_SHORT).show();
			ecidFinish = false;
			// The stored code is what the release request (tag 35) sends later, because the field
			// may already be empty by then.
			Editor ed = preferences.edit();
			ed.putString("codes", codes);
			ed.commit();

			try {
				obj = new JSONObject(response);
				LogUtil.e("123456", response + "");
				// This local substr hides the field, so the subtotal used for coupon filtering
				// stays the one from the cart load.
				String substr = obj.getString("orderSubTotal");
				subTextV.setText("¥" + df.format(Float.valueOf(substr)));

				String discount = obj.getString("orderDiscount");
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");
				if (discount.startsWith("-")) {
					discount = discount.substring(1);
				}
				// Here the member-discount label shows orderDiscount, while the cart load showed
				// the voucher's own discountValue.
				tv_memerycount.setText("-¥" + df.format(Float.valueOf(discount)));

				discountTextV.setText("-¥" + df.format(Float.valueOf(discount)));

				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				allDiscountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));
				// 积分兑换金额
				if (obj.has("pointsRedemptionMoney")) {
					usedJTextV.setText("-¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
				}
				// Same subtraction as the cart case; a total with no redemption is still checked
				// for being negative.
				if (null != pointsRedemptionMoney && !pointsRedemptionMoney.equals("")) {
					totalPriceTextV.setText(
							"¥" + df.format(Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney)));

					if (Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney) < 0) {
						overPoint = true;
						Toast.makeText(getActivity(), "优惠金额超出总金额", Toast.LENGTH_SHORT).show();
					} else {
						overPoint = false;
					}
				} else {
					totalPriceTextV.setText("¥" + df.format(Float.valueOf(total)));

					if (Float.valueOf(total) < 0) {
						overPoint = true;
						Toast.makeText(getActivity(), "优惠金额超出总金额", Toast.LENGTH_SHORT).show();
					} else {
						overPoint = false;
					}
				}

			} catch (JSONException e) {
				LogUtil.e("ShoppingCartPay", e.getMessage());
			}
			break;
		// Reverses case 34: release is no longer pending and the stored code is dropped, then all
		// price views are refreshed.
		case 35: // 取消优惠券
			isdismiss = false;
			ecidFinish = false;
			Editor ed1 = preferences.edit();
			ed1.remove("codes");
			ed1.commit();
			Toast.makeText(getActivity(), "取消优惠券成功", Toast.LENGTH_SHORT).show();
			try {
				obj = new JSONObject(response);

				String substr = obj.getString("orderSubTotal");
				subTextV.setText("¥" + df.format(Float.valueOf(substr)));

				String discount = obj.getString("orderDiscount");
				if (discount.startsWith("-")) {
					discount = discount.substring(1);
				}
				tv_memerycount.setText("-¥" + df.format(Float.valueOf(discount)));

				discountTextV.setText("-¥" + df.format(Float.valueOf(discount)));

				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}

				// 积分兑换金额
				if (obj.has("pointsRedemptionMoney")) {
					usedJTextV.setText("-¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
				}

				// 获取总金额 与积分兑换金额比较
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");
				allDiscountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));
				if (null != pointsRedemptionMoney && !pointsRedemptionMoney.equals("")) {
					totalPriceTextV.setText(
							"¥" + df.format(Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney)));
					if (Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney) < 0) {
						overPoint = true;
						Toast.makeText(getActivity(), "优惠金额超出总金额", Toast.LENGTH_SHORT).show();
					} else {
						overPoint = false;
					}
				} else {
					totalPriceTextV.setText("¥" + df.format(Float.valueOf(total)));

					if (Float.valueOf(total) < 0) {
						overPoint = true;
						Toast.makeText(getActivity(), "优惠金额超出总金额", Toast.LENGTH_SHORT).show();
					} else {
						overPoint = false;
					}
				}
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartPay", e.getMessage());
			}

			break;
		// err_code "0" means the id exists. memberState "1" clears the field with a message; any
		// other state accepts the id into memberId.
		case 36: // 校验员工卡号
			try {
				final JSONObject objs = new JSONObject(response);
				JSONObject error = objs.optJSONObject("error");
				String memberState = objs.optString("memberState");
				if (error.optString("err_code").equals("0")) {
					if (memberState.equals("1")) {
						recommend_editText.setText("");
						Toast.makeText(activity, "会员已离职", Toast.LENGTH_SHORT).show();
					} else {
						memberId = recommend_editText.getText().toString();
						overrecommend = false;
					}
				} else {
					recommend_editText.setText("");
					Toast.makeText(activity, "员工卡员不存在", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		// Same check as tag 36, but started from the submit button; an accepted id continues
		// straight into submit().
		case 37: // 提交前校验员工卡号
			try {
				final JSONObject objs = new JSONObject(response);
				JSONObject error = objs.optJSONObject("error");
				String memberState = objs.optString("memberState");
				if (error.optString("err_code").equals("0")) {
					// An id with memberState "1" is cleared without a message and submission
					// stops.
					if (memberState.equals("1")) {
						recommend_editText.setText("");

					} else {
						overrecommend = false;
						memberId = recommend_editText.getText().toString();
						submit();
					}
				} else {
					recommend_editText.setText("");
					Toast.makeText(activity, "员工卡员不存在", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;

		// Reply to the redemption sent by submit() for members; it refreshes the totals and then
		// opens the confirm screen.
		case 100: // 提交前使用积分
			try {
				obj = new JSONObject(response);
				if (obj.has("pointsToRedeem")) {
					codeEditText.setText(obj.getInt("pointsToRedeem") + "");
				}

				// 积分兑换金额
				if (obj.has("pointsRedemptionMoney")) {
					usedJTextV.setText("-¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
				}

				// 获取总金额 与积分兑换金额比较
				String total = obj.getJSONObject("totalPrice").optString("value");
				String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney", "0");
				totalPriceTextV
						.setText("¥" + df.format(Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney)));
				String totalDiscount = obj.getString("totalDiscount");
				if (totalDiscount.startsWith("-")) {
					totalDiscount = totalDiscount.substring(1);
				}
				allDiscountTextV.setText("-¥" + df.format(Float.valueOf(totalDiscount)));

				if (Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney) < 0) {
					overPoint = true;
					Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
				} else {
					overPoint = false;
				}
			} catch (JSONException e) {
				LogUtil.e("ShoppingCartPay", e.getMessage());
			}

			// The navigation is outside the try block, so it runs whether or not the reply parsed.
			Bundle bundle = new Bundle();
			ShoppingCartConfirmFragment cartConfirm = new ShoppingCartConfirmFragment();
			// memberId and cartDatas are only passed on when this fragment received cartDatas in
			// its arguments.
			if (getArguments() != null && getArguments().getSerializable("cartDatas") != null) {
				bundle.putSerializable("cartDatas", getArguments().getSerializable("cartDatas"));
				bundle.putString("memberId", memberId);
				cartConfirm.setArguments(bundle);
			}

			FragmentTransaction tran = getFragmentManager().beginTransaction();
			tran.replace(R.id.center_layout_3, cartConfirm, "ShoppingCartConfirm");
			// This fragment is added to the activity's list3 before the confirm fragment replaces
			// it on the back stack.
			activity.list3.add(this);
			tran.addToBackStack(null);
			tran.commit();

			break;
		}
	}

	/**
	 * Dispatches by view id; the submit branch runs the voucher step and then the submission
	 * checks in the same click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// getString with an empty default never returns null, so sole is always removed and
			// anew set to "false" before popping back.
			if (preferences.getString("sole", "") != null) {
				Editor edit = preferences.edit();

				edit.remove("sole");
				edit.putString("anew", "false");
				edit.commit();
			}
			getFragmentManager().popBackStack();
			break;
		case R.id.tubiao1:

			if (judge) {
				tubiao.setImageResource(R.drawable.pro_arrow_down);
				// The grid is shown only when coupons exist and hascode is true; otherwise the
				// message view is shown instead.
				if (!(array2 == null) && array2.length() > 0 && hascode) {
					messageView.setVisibility(View.GONE);
					coupon_gridview.setVisibility(View.VISIBLE);
				} else {
					messageView.setVisibility(View.VISIBLE);
					coupon_gridview.setVisibility(View.GONE);
				}
				judge = false;
			} else {
				tubiao.setImageResource(R.drawable.pro_listicon_left);
				coupon_gridview.setVisibility(View.GONE);
				messageView.setVisibility(View.GONE);
				judge = true;
			}

			break;
		// Opens the terms page in the same container and adds it to the back stack, so back
		// returns here.
		case R.id.order_rule:
			ShoppingWebFragment webFragment = new ShoppingWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", "shoppingCart");
			bundle.putString("title", "条款与条件");
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.center_layout_3, webFragment);
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		case R.id.shoppingcart_submit_textV:
			// The voucher request is only sent for an edited field and is not waited for; the
			// checks below run in the same click.
			if (ecidFinish) {
				if (!(et_favourable.getText().toString()).equals("")) {
					if (preferences.getString("sole", "") != null) {
						Editor edit = preferences.edit();

						edit.remove("sole");
						edit.putString("anew", "false");
						edit.commit();
					}
					// Kept in codes so case 34 can save the exact code that was applied.
					codes = et_favourable.getText().toString();
					String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/"
							+ "cart/setVoucher?voucherCode=" + Uri.encode(codes);
					Map<String, String> headMap = new HashMap<String, String>();
					headMap.put("X-Token", preferences.getString("mobiToken", ""));
					stringRequest(url, null, true, 34, headMap);
				} else if (isdismiss) {
					// 释放优惠券
					String codes2 = preferences.getString("codes", "");
					String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/"
							+ "cart/releaseCoupon?voucherCode=" + codes2;
					Map<String, String> headMap = new HashMap<String, String>();
					headMap.put("X-Token", preferences.getString("mobiToken", ""));
					stringRequest(url, null, true, 35, headMap);
				}
			}

			// 订单小计金额
			String text = subTextV.getText().toString();
			// Drops the leading "¥" from the subtotal label, e.g. "¥199.50" gives "199.50".
			String price = text.substring(1, text.length());
			if (!rulsCheckb.isChecked()) {
				Toast.makeText(getActivity(), "请阅读并选择同意条款", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(codeEditText.getText().toString())) {
				// An empty points field is treated as 0, which passes the points check unless
				// points is negative.
				codeEditText.setText("0");
				if (Integer.valueOf(codeEditText.getText().toString()) > points) {
					Toast.makeText(getActivity(), "超出可用积分", Toast.LENGTH_SHORT).show();
				} else {
					if (Double.valueOf(price) < 0) {
						Toast.makeText(getActivity(), "订单总额不能为负数", Toast.LENGTH_SHORT).show();
					} else {
						// Both loads must have finished; when a member id is still unchecked it is
						// checked first (tag 37), and tag 37 calls submit() on success.
						if (netFinish && cartFinish) {
							if (preferences.getString("sole", "") != null) {
								Editor edit = preferences.edit();

								edit.remove("sole");
								edit.putString("anew", "false");
								edit.commit();
							}
							if (overrecommend) {
								String url = "http://app.store.example:20000/rest/memberId/checkMemberId?memberId="
										+ Uri.encode(recommend_editText.getText().toString()) + "&v=" + verName;
								stringRequest(url, true, 37, null);
							} else {
								submit();
							}
						} else {
							Toast.makeText(getActivity(), "等待加载数据", Toast.LENGTH_SHORT).show();
						}
					}

				}

			} else if (Integer.valueOf(codeEditText.getText().toString()) > points) {
				// Non-empty entry: the typed amount must not exceed points before the same
				// subtotal and load checks run.
				Toast.makeText(getActivity(), "超出可用积分", Toast.LENGTH_SHORT).show();
			} else {
				if (Double.valueOf(price) < 0) {
					Toast.makeText(getActivity(), "订单总额不能为负数", Toast.LENGTH_SHORT).show();
				} else {
					if (netFinish && cartFinish) {
						if (null != preferences.getString("sole", "")) {
							Editor edit = preferences.edit();

							edit.remove("sole");
							edit.putString("anew", "false");
							edit.commit();
						}
						if (overrecommend) {
							String url = "http://app.store.example:20000/rest/memberId/checkMemberId?memberId="
									+ Uri.encode(recommend_editText.getText().toString()) + "&v=" + verName;
							stringRequest(url, true, 37, null);
						} else {
							submit();
						}
					} else {
						Toast.makeText(getActivity(), "等待加载数据", Toast.LENGTH_SHORT).show();
					}

				}
			}

			break;
		}
	}

	/**
	 * Blocks on overPoint. When no noVip key exists (getString returns null), it redeems points
	 * first and navigates from the tag 100 reply; otherwise it opens the confirm screen directly.
	 */
	private void submit() {
		if (overPoint) {
			Toast.makeText(getActivity(), "优惠金额超出总金额", Toast.LENGTH_SHORT).show();
		} else {
			if (preferences.getString("noVip", null) == null) {
				useproductCode2();
			} else {
				Bundle bundle = new Bundle();
				ShoppingCartConfirmFragment cartConfirm = new ShoppingCartConfirmFragment();
				if (getArguments() != null && getArguments().getSerializable("cartDatas") != null) {
					bundle.putSerializable("cartDatas", getArguments().getSerializable("cartDatas"));
					bundle.putString("memberId", memberId);
					cartConfirm.setArguments(bundle);
				}

				FragmentTransaction tran = getFragmentManager().beginTransaction();
				tran.replace(R.id.center_layout_3, cartConfirm, "ShoppingCartConfirm");
				activity.list3.add(this);
				tran.addToBackStack(null);
				tran.commit();
			}
		}
	}

	/**
	 * Same check as useproductCode, but tag 100 makes the reply go on to the confirm screen.
	 */
	private void useproductCode2() {
		String pointE = codeEditText.getText().toString();
		if (pointE.equals("")) {
			pointE = "0";
		}
		int Ipoint = Integer.valueOf(pointE);
		if (points < Ipoint) {
			Toast.makeText(getActivity(), "超出可用积分", Toast.LENGTH_SHORT).show();
			codeEditText.setText("0");
		} else {

			String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/"
					+ "cart/addRedeemPoints?" + "redeemMoney=" + pointE;
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("X-Token", preferences.getString("mobiToken", ""));
			stringRequest(url, null, true, 100, headerMap);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Cancels pending points, voucher apply and voucher release requests so their replies are not
	 * handled after the fragment pauses; the other tags are not cancelled here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		application.cancelPendingRequests(33);
		application.cancelPendingRequests(34);
		application.cancelPendingRequests(35);
	}

	/**
	 * The returned name differs from the class name; it comes from the BaseFragment contract.
	 */
	@Override
	public String getFragmentName() {
		return "ShoppingCartPayActivity";
	}
}
