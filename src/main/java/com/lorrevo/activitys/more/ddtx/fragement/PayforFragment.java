/*
 * Shows the order number and amount passed in the arguments, loads the available payment channels
 * (request id 2) and lists them, with the first one preselected. On confirm it requests the
 * checkout data for the order and the chosen channel (request id 1), then starts Alipay through
 * PayActivity or UnionPay through UPPayAssistEx. The shared state is isSelected, which maps row
 * positions to checked flags; beSelectedData, which holds the single chosen PayTypeModel; and
 * paytype, which onClick sets before onSuccess reads it. The back button asks for confirmation,
 * and the dialog's wording depends on whether payment was already attempted.
 */
package com.lorrevo.activitys.more.ddtx.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.shoppingcart.model.PayTypeList;
import com.lorrevo.activitys.shoppingcart.model.PayTypeModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.PayActivity;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 选择支付方式<br/>
 */
@Instrumented
public class PayforFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 返回按钮
	 */
	private ImageView btnLeft;

	/**
	 * The fragment's arguments, read in onCreateView.
	 */
	private Bundle bundle;
	/**
	 * 订单编号
	 */
	private TextView orderNumTextV;
	/**
	 * 订单支付金额
	 */
	private TextView payPriceTextV;
	/**
	 * 确认支付
	 */
	private TextView confirmPayTextV;

	private HomeActivity homeActivity;

	private MyAdapter adapter;

	private String number;
	private String type;

	private LinearLayout ll_pay;
	private LinearLayout ll_paycontext;

	private String orderNum;
	/**
	 * Null until the channel list loads. Every row bind and row click reads it, so rows must not
	 * be bound before onSuccess case 2 builds it.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * Set to "ALIPAY" or "UNIONPAY" in onClick. It is used both as a path segment of the checkout
	 * URL and to pick the branch in onSuccess case 1.
	 */
	private String paytype;
	/**
	 * This field and the twelve after it hold the Alipay order parameters parsed from the checkout
	 * response and passed straight to PayActivity.pay.
	 */
	private String _input_charset;
	private String body;
	private String it_b_pay;
	private String notify_url;
	private String out_trade_no;
	private String partner;
	private String payment_type;
	private String seller_id;
	private String service;
	private String sign;
	private String sign_type;
	private String subject;
	private String total_fee;
	/**
	 * 如果判断为true，户点击返回按钮，弹出取消支付确认框
	 * 如果判断为false，户点击返回按钮，弹出确认框提示“完成付款后请根据情况点击按钮”
	 */
	private boolean pay = true;

	RefreshListView lv_paytype;

	private SharedPreferences preferences;
	private String money;

	private final String mMode = "00";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the hosting activity to be a HomeActivity; any other host fails this cast.
		homeActivity = (HomeActivity) getActivity();
		preferences = homeActivity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		// The version name must be set here, before onViewCreated calls initPayType, because it is
		// appended to the channel URL. If the stored value is empty, getVerName supplies it.
		verName = preferences.getString("verName", "");
		if (StringUtil.isEmpty(verName)) {
			verName = getVerName(homeActivity);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoppingcart_select_paytype,
				null);
		// The fragment must be created with arguments. Each key is optional, and a missing key
		// leaves its field null.
		bundle = getArguments();
		if (bundle.containsKey("number")) {
			number = bundle.getString("number");
		}
		if (bundle.containsKey("money")) {
			money = bundle.getString("money");
		}
		if (bundle.containsKey("type")) {
			type = bundle.getString("type");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews creates the adapter before initPayType starts the request whose response fills
		// it.
		initViews(view);
		initEvents();
		initPayType();
	}

	/**
	 * 初始化组件
	 */
	private void initViews(View view) {
		orderNumTextV = (TextView) view.findViewById(R.id.order_number_textview);
		payPriceTextV = (TextView) view.findViewById(R.id.payfor_price_textview);
		confirmPayTextV = (TextView) view.findViewById(R.id.confirm_pay_textview);
		ll_pay = (LinearLayout) view.findViewById(R.id.ll_pay);
		orderNumTextV.setText(number);
		ll_paycontext = (LinearLayout) view.findViewById(R.id.ll_paycontext);

		payPriceTextV.setText(money);
		// A non-empty type adds 10dp of horizontal padding on both sides of the pay area.
		if (type != null && !type.equals("")) {
			ll_pay.setPadding(DeviceUtil.dip2px(homeActivity, 10), 0, DeviceUtil.dip2px(homeActivity, 10), 0);
		}
		btnLeft = (ImageView) view.findViewById(R.id.ibtnLeft);

		lv_paytype = (RefreshListView) view.findViewById(R.id.lv_paytype);
		adapter = new MyAdapter();
		lv_paytype.setAdapter(adapter);
		// Single-choice mode is set, but the selection that is actually shown and used is the one
		// tracked in isSelected and beSelectedData.
		lv_paytype.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}

	/**
	 * 响应用户点击事件
	 */
	private void initEvents() {

		confirmPayTextV.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
	}

	@Override
	public String getFragmentName() {

		return "ShoppingCartPayTypeFragment";
	}

	private List beSelectedData = new ArrayList();

	/**
	 * 接口调用获取支付订单信息
	 */
	private void getOrderInfo(String code, String paytype) {
		// If no token is stored, the header is sent as an empty string.
		String token = preferences.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/"
				+ code + "/" + paytype + "?mode=APP";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		// Id 1 tags this request, so its response reaches the checkout branch of onSuccess or
		// onResponseError.
		stringRequest(url, null, true, 1, headMap);
	}

	/**
	 * 接口调用获取支付方式
	 */
	private void initPayType() {
		String url = "http://app.example:20000/rest/payment/channels"
				+ "?v=" + verName;
		// Id 2 routes the response to the channel-list branch.
		stringRequest(url, true, 2, null);

	}

	@Override
	protected <T> void onSuccess(String result, int method) {
		super.onSuccess(result, method);
		switch (method) {
		case 1:
			try {
				if (paytype.equals("ALIPAY")) {
					// optString returns "" for a missing key, so absent fields reach
					// PayActivity.pay as empty strings rather than raising an error.
					JSONObject infoModel = JSONObjectInstrumentation.init(result);
					_input_charset = infoModel.optString("_input_charset");
					body = infoModel.optString("body");
					it_b_pay = infoModel.optString("it_b_pay");
					notify_url = infoModel.optString("notify_url");
					out_trade_no = infoModel.optString("out_trade_no");
					partner = infoModel.optString("partner");
					payment_type = infoModel.optString("payment_type");
					seller_id = infoModel.optString("seller_id");
					service = infoModel.optString("service");
					sign = infoModel.optString("sign");
					sign_type = infoModel.optString("sign_type");
					subject = infoModel.optString("subject");
					total_fee = infoModel.optString("total_fee");

					new PayActivity(homeActivity).pay(_input_charset, body,
							it_b_pay, notify_url, out_trade_no, partner,
							payment_type, seller_id, service, sign, sign_type,
							subject, total_fee);
				} else if (paytype.equals("UNIONPAY")) {
					String tn = null;
					try {
						JSONObject jsonObject = JSONObjectInstrumentation.init(result);
						// Without a non-empty unionpayTxId, the method returns and no UnionPay
						// payment is started.
						if (!StringUtil.isEmpty(jsonObject.optString("unionpayTxId"))) {
							tn = jsonObject.optString("unionpayTxId");
						}
						if (tn == null) {
							return;
						}

						String serverMode = "00";
						UPPayAssistEx.startPayByJAR(getActivity(),
								com.unionpay.uppay.PayActivity.class, null, null, tn, serverMode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;
		case 2:

			Gson gson = new Gson();
			PayTypeList payTypeList = gson.fromJson(result, PayTypeList.class);
			// Preselects the first channel. With three channels the map becomes {0:true, 1:false,
			// 2:false}.
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < payTypeList.getList().size(); i++) {
				if (i == 0) {
					isSelected.put(i, true);
				} else {
					isSelected.put(i, false);
				}
			}
			
			// The first channel's messages are shown, and that channel is recorded as the choice,
			// so Confirm works without any tap.
			if (payTypeList.getList().size() > 0) {
				PayTypeModel p_model = (PayTypeModel) payTypeList.getList().get(0);
				addView(p_model);
				beSelectedData.add(payTypeList.getList().get(0));
			}
			// Rows are handed over only after isSelected exists, because bindView reads it for
			// every position.
			adapter.changeDatas(payTypeList.getList());

			break;

		default:
			break;
		}

	}

	/**
	 * 对于需要响应用户点击的view做出相应的处理
	 */
	@Override
	public void onClick(View v) {

		if (v == confirmPayTextV) { // 确认支付
			// If no channel has been chosen, for example because the list has not loaded or came
			// back empty, the tap is ignored.
			if (beSelectedData.isEmpty()) {
				return;
			}
			// Marks payment as attempted, which switches the back-button dialog to the
			// post-payment prompt.
			pay = false;

			// Maps the channel key to the checkout path segment. Any other key leaves paytype as
			// it was.
			if (((PayTypeModel) beSelectedData.get(0)).getChannelKey().equals("Alipay")) {
				paytype = "ALIPAY";
			} else if (((PayTypeModel) beSelectedData.get(0)).getChannelKey().equals("UnionPay")) {
				paytype = "UNIONPAY";
			}

			getOrderInfo(number, paytype);

		} else if (v == btnLeft) {// 支付界面返回
			// Before any payment attempt, the dialog confirms leaving. After one, it offers to go
			// and check the purchase result.
			if (pay) {
				final Dialog dialog = new Dialog(getActivity(),
						R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);
				final Button dialog_button_ok = (Button) dialog
						.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog
						.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaving pops this fragment off the back stack, returning to the previous
						// screen.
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
				Window dialogWindow = dialog.getWindow();

				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				// The dialog takes 80% of the screen width; on a 1080px-wide screen that is 864px.
				p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
				dialogWindow.setAttributes(p);
				dialog.show();
			} else {
				final Dialog dialog = new Dialog(getActivity(),
						R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);

				TextView tv_titile = (TextView) dialog
						.findViewById(R.id.tv_titile);
				// The same layout is reused; only the title and the OK label change.
				tv_titile.setText("完成付款后请根据情况点击按钮");

				final Button dialog_button_ok = (Button) dialog
						.findViewById(R.id.dialog_button_ok);
				dialog_button_ok.setText("查看购买结果");
				Button dialog_button_cancel = (Button) dialog
						.findViewById(R.id.dialog_button_cancel);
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
				Window dialogWindow = dialog.getWindow();

				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
				dialogWindow.setAttributes(p);
				dialog.show();
			}

		}

	}

	/**
	 * 添加数据
	 * 
	 * @param p_model
	 */

	private void addView(PayTypeModel p_model) {
		List<String> ctlist = null;
		ll_paycontext.removeAllViews();
		ctlist = p_model.getMessages();
		// Each message string becomes one row in the info panel, replacing whatever the previous
		// channel had shown.
		if (ctlist.size() > 0) {
			for (int j = 0; j < ctlist.size(); j++) {
				ll_paycontext.addView(createViewcontext(ctlist.get(j)));
			}
		}
	}

	/**
	 * 创建并返回支持信息view
	 * 
	 * @param favouable
	 * @return
	 */
	private View createViewcontext(final String favouable) {
		// Inflates a single info row and sets its text to the given message.
		View favouablevw = LayoutInflater.from(
				getActivity()).inflate(R.layout.item_favourable, null);
		TextView textview = (TextView) favouablevw
				.findViewById(R.id.tv_fav);
		textview.setText(favouable);
		return favouablevw;
	}

	@Override
	protected void onResponseError(VolleyError error, int method) {
		super.onResponseError(error, method);

		switch (method) {
		case 1:
			// When there is no response body, such as after a timeout or with no connection,
			// nothing is shown.
			if (error.networkResponse == null) {

			} else {
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;
					// The error body is decoded as UTF-8 before being parsed as JSON.
					String htmlBody = new String(htmlBodyBytes, "utf-8");
					String errorCode = "";
					if (htmlBody != null && !htmlBody.equals("")) {
						try {
							JSONObject object = JSONObjectInstrumentation.init(htmlBody);
							// errorCode becomes "nodata" when the key is absent, and stays "" when
							// the body is not valid JSON.
							errorCode = object.optString("errorCode", "nodata");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// E130011 is ignored silently. Only E200000 produces a "system error"
						// toast.
						if (errorCode.equals("E130011")) {

						} else if (errorCode.equals("E200000")) {
							ToastUtil.show(getActivity(), "系统错误");
						}

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			break;
		// If loading the channels fails, nothing is shown and beSelectedData stays empty, so
		// Confirm does nothing.
		case 2:

			break;

		}
	}

	/**
	 * Caches the label, icon and checkbox of one channel row.
	 */
	class HolderView {
		TextView tv_paytype;
		ImageView iv_paytype;
		CheckBox cb_paytype;
	}

	/**
	 * Lists the payment channels. A row tap makes that row the only selection and shows its
	 * messages.
	 */
	class MyAdapter extends CommonListAdapter {

		@Override
		public View bindView(final int position, View convertView,
				ViewGroup parent) {

			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_paytype, null);
				holder.tv_paytype = (TextView) convertView
						.findViewById(R.id.tv_paytype);
				holder.iv_paytype = (ImageView) convertView
						.findViewById(R.id.iv_paytype);
				holder.cb_paytype = (CheckBox) convertView
						.findViewById(R.id.cb_paytype);

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			final PayTypeModel model = (PayTypeModel) list.get(position);

			// An icon is set only for the Alipay and UnionPay keys.
			if (model.getChannelKey().equals("Alipay")) {
				holder.iv_paytype.setImageResource((R.drawable.pay_icon_zfb));
			}
			if (model.getChannelKey().equals("UnionPay")) {
				holder.iv_paytype.setImageResource((R.drawable.pay_icon_union));
			}
			holder.tv_paytype.setText(model.getChannelName());

			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Tapping an unselected row clears every flag, checks that row, stores its
					// model as the only choice and shows its messages. Tapping the row that is
					// already selected turns checked false, so the block is skipped and the
					// selection stays.
					boolean checked = isSelected.get(position);
					if (!checked) {
						checked = true;
					} else {
						checked = false;
					}
					if (checked == true) {
						// 清空所有已经选择
						Iterator<Integer> iter = isSelected.keySet()
								.iterator();
						while (iter.hasNext()) {
							Integer key = iter.next();
							isSelected.put(key, false);
						}
						// 选择当前
						isSelected.put(position, checked);
						beSelectedData.clear();
						if (checked == true) {
							beSelectedData.add(model);
						}
						addView(model);

					}

					// Rebinds every row so the checkboxes match the updated map.
					notifyDataSetChanged();

				}
			});
			// The checkbox only mirrors isSelected; the row's click handler is what changes the
			// selection.
			holder.cb_paytype.setChecked(isSelected.get(position));
			return convertView;
		}

	}

	/**
	 * Filled in onCreate and appended as the v parameter of the channel-list URL.
	 */
	private String verName;
}
