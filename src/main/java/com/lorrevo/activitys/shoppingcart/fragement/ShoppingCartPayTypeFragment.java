/*
 * Shows the payment-method screen for one order and starts the payment. The order number and total
 * come from the fragment arguments. The list of payment channels is fetched as request 1 and shown
 * in a single-choice list. The choice is tracked by the isSelected map and the beSelectedData
 * list, and the first channel starts selected. Confirming sends request 2, the checkout for the
 * chosen channel, with the stored mobiToken as a header. Its response goes either to the
 * PayActivity helper or to UPPayAssistEx, and the back button's dialog depends on whether payment
 * has been started.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ShoppingCartPayTypeFragment extends BaseFragment implements OnClickListener{

	public ShoppingCartPayTypeFragment(){
		super();
	}
	private ImageView ivLeft = null;
	private TextView orderNumTextV, payPriceTextV, confirmPayTextV;
	RefreshListView lv_paytype;
	private MyAdapter adapter;
	private HomeActivity homeActivity;
	private SharedPreferences preferences;
	private String totalPrice;
	private String orderNum;
	private String type;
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
	private LinearLayout ll_paycontext;
	private String verName;
	/**
	 * Stays true until the user confirms payment; the back-button branch of onClick reads it to
	 * choose between the leave dialog and the check-result dialog.
	 */
	private boolean pay = true;
	/**
	 * Passed unchanged as the last argument to UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";
	private Bundle bundle;
	int stateFlag;
	/**
	 * The adapter's row click clears this list before adding, so after a tap it holds only the
	 * chosen PayTypeModel; onClick reads only element 0.
	 */
	private List beSelectedData = new ArrayList();
	/**
	 * Maps a list position to its checked state. It is built in the tag 1 branch of onSuccess
	 * before changeDatas, so it exists before any row is bound or clicked.
	 */
	private Map<Integer, Boolean> isSelected;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeActivity) getActivity();
		if (homeActivity != null) {
			homeActivity.notifyTabWidgetUpdate();
		}
		// Resets the cart badge to "0" whenever this screen is created.
		homeActivity.setCartCount("0");
		// The version name is cached in the private "LORREVO" preferences; when it is empty,
		// getVerName supplies it.
		preferences = getActivity().getSharedPreferences("LORREVO", getActivity().MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		if(StringUtil.isEmpty(verName)){
			verName = getVerName(homeActivity);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoppingcart_select_paytype, container, false);
		
		// Runs before onViewCreated, so bundle is already set when infoOrder reads it.
		getIntentBaseInfo();
		
		return view;
	}
	
	public void getIntentBaseInfo() {
		if (getArguments() != null) {
			bundle = getArguments();
			stateFlag  = getArguments().getInt("stateFlag");
			// Stored in a static field of HomeActivity, so the pay style outlives this fragment.
			HomeActivity.currentPayStyle = getArguments().getString("payStyle");
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// initViews must come first, because initEvents and infoOrder dereference the views it
		// looks up.
		initViews(view);
		initEvents();
		infoOrder();
		initPayType();
		
	}
	
	private void initViews(View view) {
		ivLeft = (ImageView) view.findViewById(R.id.ibtnLeft);
		orderNumTextV = (TextView) view.findViewById(R.id.order_number_textview);
		payPriceTextV = (TextView) view.findViewById(R.id.payfor_price_textview);
		confirmPayTextV = (TextView) view.findViewById(R.id.confirm_pay_textview);
		lv_paytype = (RefreshListView) view.findViewById(R.id.lv_paytype);
		ll_paycontext = (LinearLayout) view.findViewById(R.id.ll_paycontext);
		
		adapter = new MyAdapter();
		lv_paytype.setAdapter(adapter);
		// The list is single-choice, but the checked state shown comes from isSelected, which
		// bindView applies to each CheckBox.
		lv_paytype.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	private void initEvents() {
		ivLeft.setOnClickListener(this);
		confirmPayTextV.setOnClickListener(this);
	}
	
	private void infoOrder() {
		if(null != bundle){
			totalPrice = bundle.getString("totalPrice");
			orderNum = bundle.getString("orderCode");
			// For example, a totalPrice of "99.00" is shown as "¥99.00".
			payPriceTextV.setText("¥" + totalPrice);
			orderNumTextV.setText(orderNum);
		}
		
	}
	
	private void initPayType() {
		
		if(StringUtil.isEmpty(verName)){
			verName = getVerName(homeActivity);
		}
		String url = "http://app.retail.example:20000/rest/payment/channels?v=" + verName;
		// Tag 1 routes the reply into the tag 1 branch of onSuccess; no headers are sent.
		stringRequest(url, false, 1, null);
	}
	
	private void getOrderInfo(String order, String channel) {
		String memboId = preferences.getString("mobiToken", "");
		// The order code and channel type form the end of the path; for example, order "A1" with
		// type "ALIPAY" ends in "/A1/ALIPAY".
		String url = "https://www.retail.example/infinitycommercewebservices/v1/infinity/orders/checkout/" + order + "/" + channel + "?mode=APP";
		Map<String, String> headMap = new HashMap<String, String>();
		// The token falls back to an empty string when none is stored.
		headMap.put("X-Token", memboId);
		// Tag 2 routes the reply to the tag 2 branch of onSuccess, or to case 2 of onResponseError
		// on failure.
		stringRequest(url,null,true,2,headMap);
	}
	
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		
		if(tag == 1) {
			Gson gson = new Gson();
			PayTypeList list = gson.fromJson(response, PayTypeList.class);

			isSelected = new HashMap<Integer, Boolean>();
			// Only position 0 starts checked; for three channels the map becomes {0:true, 1:false,
			// 2:false}.
			for(int i=0;i<list.getList().size(); i++){
				

				if(i == 0){
					isSelected.put(i, true);
				}else{
					isSelected.put(i, false);
				}			
				
			}			

			// Preloading channel 0 shows its messages and lets the user confirm without tapping a
			// row.
			if (list.getList().size() > 0) {
				addView((PayTypeModel) list.getList().get(0));
				beSelectedData.add(list.getList().get(0));
			}
			
			adapter.changeDatas(list.getList());			
		}
		
		if(tag == 2) {
			try {
				// type was set in onClick just before the checkout request, so it decides which
				// reply fields to read.
				if(type.equals("ALIPAY")) {
					JSONObject obj = JSONObjectInstrumentation.init(response);
					// optString returns an empty string for a missing key instead of throwing, so
					// absent fields reach the pay call as empty strings.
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
					PayActivity pay = new PayActivity(homeActivity);
					// All thirteen reply fields are passed to PayActivity.pay in this fixed order.
					pay.pay(_input_charset, body, it_b_pay, notify_url, out_trade_no, partner, payment_type, seller_id, service, sign, sign_type, subject, total_fee);
				} else if(type.equals("UNIONPAY")) {
					try {
						JSONObject json = JSONObjectInstrumentation.init(response);
						String tn = null;
						if (json.optString("unionpayTxId") != null) {
							tn = json.optString("unionpayTxId");
						}
						
						// The transaction number from "unionpayTxId" and mMode are handed to the
						// UnionPay plugin, started from the host activity.
						UPPayAssistEx.startPay(getActivity(), null, null, tn, mMode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public String getFragmentName() {
		return "ShoppingCartPayTypeFragment";
	}
	
	@Override
	public void onClick(View v) {
		// Confirming does nothing until a channel is in beSelectedData.
		if (v == confirmPayTextV) {
			if(beSelectedData != null && beSelectedData.size() > 0) {
				// Cleared before the request, so a later back press offers to check the purchase
				// result instead of asking to leave.
				pay = false;
				// The channel key "Alipay" maps to "ALIPAY" and "UnionPay" maps to "UNIONPAY",
				// which is the form used in the checkout path and in onSuccess.
				if (((PayTypeModel)beSelectedData.get(0)).getChannelKey().equals("Alipay")) {
					type = "ALIPAY";
				} else if (((PayTypeModel)beSelectedData.get(0)).getChannelKey().equals("UnionPay")) {
					type = "UNIONPAY";
				}
				
				getOrderInfo(orderNum, type);
			}
		} else if (v == ivLeft) {
			if (pay) {
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);
				
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						// OK both cancels the dialog and leaves via switchToCurrentPage.
						switchToCurrentPage();
					}
				});
				dialog_button_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				// The dialog is sized to 80% of the screen width; for example, 1080 px gives 864
				// px.
				p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
				dialogWindow.setAttributes(p);
				
				dialog.show();
			} else {
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
				dialog.setContentView(R.layout.dialog_cancel_pay);
				
				final TextView tv_titile = (TextView) dialog.findViewById(R.id.tv_titile);
				tv_titile.setText("完成付款后请根据情况点击按钮");
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setText("查看购买结果");
				dialog_button_ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Switches HomeActivity to tab 10010 before closing the dialog.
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
		}
	}
	


	private View createViewcontext(String str) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_favourable, null);
		TextView tv_fav = (TextView) view.findViewById(R.id.tv_fav);

		tv_fav.setText(str);
		return view;
	}
	private void addView(PayTypeModel ddd) {

		List<String> ctlist = ddd.getMessages();
		// Clearing first makes a channel change replace the earlier messages instead of appending
		// to them.
		ll_paycontext.removeAllViews();
        
		// An empty message list leaves the area blank.
		if (ctlist.size() > 0) {
			
			for (int j = 0; j < ctlist.size(); j++) {
				ll_paycontext.addView(createViewcontext(ctlist.get(j)));
				
			}
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Extras are read only for request code 1 with RESULT_OK; other results are ignored.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			String errorMsg = data.getExtras().getString("error_msg");
			String extraMsg = data.getExtras().getString("extra_msg");
			
			showMsg(result, errorMsg, extraMsg);
		}
	}
	
	/**
	 * Appends each non-empty message on its own line; for example, ("fail", "E1", null) gives
	 * "fail\nE1".
	 */
	public void showMsg(String title,String msg1,String msg2){
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" +msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" +msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	
	@Override
	protected void onResponseError(VolleyError error, int requestId) {
		super.onResponseError(error,requestId);
		switch (requestId) {
		case 2:
			// For the checkout request, the error body is decoded as UTF-8 and parsed for
			// errorCode, which defaults to "nodata" when the key is missing.
			if (error.networkResponse != null) {
				try {
					byte[] byteData = error.networkResponse.data; 
					String responseStr = new String(byteData, "utf-8"); 
					if (null != responseStr && !responseStr.equals("")) {
						try {
							JSONObject json = JSONObjectInstrumentation.init(responseStr);
							String errorCode = json.optString("errorCode", "nodata");
							if (errorCode.equals("E130011")) {
							} else if(errorCode.equals("E200000")) {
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
		}
	}
	
	/**
	 * Pops two back-stack entries, then picks one of the remaining entries to decide how the
	 * bottom tab bar looks. With num entries left it uses index num-3 when num is at least 3,
	 * otherwise the top entry num-1; for example, 5 left gives index 2, and 2 left gives index 1.
	 * popBackStack is asynchronous, so the count read here may still include the popped entries.
	 */
	public void switchToCurrentPage() {
		if (homeActivity != null) {
			homeActivity.getFragmentManager().popBackStack();
			homeActivity.getFragmentManager().popBackStack();
			if( homeActivity.getFragmentManager().getBackStackEntryCount() > 0 ){
				
				int num = homeActivity.getFragmentManager().getBackStackEntryCount();
				if(num >= 3){
					FragmentManager.BackStackEntry backstatck = homeActivity.getFragmentManager().getBackStackEntryAt(num - 3);
					isShowVisible(backstatck);
				}else{
					FragmentManager.BackStackEntry backstatck = homeActivity.getFragmentManager().getBackStackEntryAt(num - 1);
					isShowVisible(backstatck);
				}
			}
		}
	}
	/**
	 * Matches only when a back-stack entry was named with exactly one of these fully qualified
	 * class names.
	 */
	public void isShowVisible(FragmentManager.BackStackEntry backstatck){
		// 商品详情页隐藏底部标签栏，其他页面刷新标签栏
		if ("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement".equals(backstatck.getName())
				|| "com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement".equals(backstatck.getName())
			) {
			if (homeActivity != null) {
				homeActivity.bottomTabInvisible();
			}
		} else {
			if (homeActivity != null) {
				homeActivity.notifyTabWidgetUpdate();
			}
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class HolderView{
		TextView tv_paytype;
		ImageView iv_paytype;
		CheckBox cb_paytype;
		View sep_line;
	}
	
	class MyAdapter extends CommonListAdapter{

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// A null convertView means a new row is inflated; otherwise the recycled row's cached
			// holder is reused.
			if(convertView == null){
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_paytype, null);
				holder.tv_paytype = (TextView) convertView.findViewById(R.id.tv_paytype);
				holder.iv_paytype = (ImageView) convertView.findViewById(R.id.iv_paytype);
				holder.cb_paytype = (CheckBox) convertView.findViewById(R.id.cb_paytype);
				holder.sep_line = convertView.findViewById(R.id.sep_line);
				convertView.setTag(holder);
			}else{
				holder = (HolderView) convertView.getTag();
			}
			
			// The separator line is hidden only under the last row.
			if (null != list && list.size() > 0) {
				if (position != list.size() - 1) {
					holder.sep_line.setVisibility(View.VISIBLE);
				} else {
					holder.sep_line.setVisibility(View.GONE);
				}
			}
			
			final PayTypeModel model = (PayTypeModel)list.get(position);
			if (model.getChannelKey().equals("Alipay")) {
				holder.iv_paytype.setImageResource(R.drawable.payment_1);
				holder.tv_paytype.setText("支付宝");
			} else if (model.getChannelKey().equals("UnionPay")) {
				holder.tv_paytype.setText("银联");
				holder.iv_paytype.setImageResource(R.drawable.payment_2);
			}
			
			// The listener is reattached on every bind, so it always captures the current position
			// and model.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping an already-checked row gives false, which changes nothing, so the
					// selection can never be cleared, only moved. Tapping another row unchecks all
					// rows, checks this one, replaces beSelectedData and redraws the channel
					// messages.
					boolean checked = !isSelected.get(position); 
					
					if(checked) {
						for(Integer p : isSelected.keySet()) {
							isSelected.put(p, false);
						}
						isSelected.put(position, checked);
						
						beSelectedData.clear();

						if (checked) {
							beSelectedData.add(model);
						}
						
						addView(model);
						
					}
					// Rebinding every row updates each CheckBox from isSelected.
					notifyDataSetChanged();
				}
			});
			
			// The checked state comes from the map, not from the view, because recycled views keep
			// the previous row's state.
			holder.cb_paytype.setChecked(isSelected.get(position));
			
			return convertView;
		}
		
	}

	public void isInstallUppay() {
		// checkInstalled decides which of the two toasts is shown.
		if(UPPayAssistEx.checkInstalled(getActivity())) {
			ToastUtil.show(getActivity(), "安装银联");
		} else {
			ToastUtil.show(getActivity(), "未安装银联");
		}
	}
}
