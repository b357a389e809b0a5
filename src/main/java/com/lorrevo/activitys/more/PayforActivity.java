/*
 * Shows the payment-choice screen for one order. It reads the order number and an optional type
 * from the fragment arguments, then sends two requests: one for the order's checkout fields and
 * one for the list of payment channels. onSuccess tells the replies apart by tag. Tag 1 stores the
 * fields that are later passed to PayActivity and shows total_fee as the price; tag 2 hides each
 * channel row the server did not list. The back button opens a leave dialog whose text depends on
 * whether confirm was already pressed.
 */
package com.lorrevo.activitys.more;

import android.app.Dialog;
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
import android.widget.ImageView;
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
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.PayActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 * @ClassName PayforActivity
 */
public class PayforActivity extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity, cast in onCreate; used as the Context for dp conversion, the bullet TextViews
	 * and PayActivity.
	 */
	private HomeFragmentActivity homeActivity;
	private ImageView btnLeft;
	/**
	 * Kept mutually exclusive by onClick, with cb_alipay checked at start, so confirm goes to
	 * PayActivity unless the user switches to cb_unpay.
	 */
	private CheckBox cb_alipay,cb_unpay;

	private CustomApplication application;
	private TextView orderNumTextV,payPriceTextV,confirmPayTextV,order_number_textview,payfor_price_textview;
	private LinearLayout ll_pay,ll_paycontext;
	/**
	 * Fragment arguments, read in onCreateView and again in infoOrder.
	 */
	private Bundle bundle;

	/**
	 * Set from the "number" argument in infoOrder and inserted into the checkout URL by
	 * getOrderInfo.
	 */
	private String orderNum;
	private RelativeLayout rl_alipay,rl_unipay;
	//订单编号
	private String number,type;

	//价格  
	private String money;

	/**
	 * The "LORREVO" store; verName is read from it in onCreate and mobiToken in getOrderInfo.
	 */
	private SharedPreferences preferences;
	/**
	 * This field and the ones below it stay null until the tag 1 reply is parsed; optString then
	 * gives an empty string for any key the reply lacks, and onClick passes all of them unchanged
	 * to PayActivity.pay.
	 */
	private String service;
	private String partner;
	private String _input_charset;
	private String sign_type;
	private String sign;
	private String notify_url;
	//业务参数
	private String out_trade_no;
	private String subject;
	private String total_fee;
	private String seller_id;
	private String payment_type;
	private String it_b_pay;
	// 商品描述可空
	private String body;


	private String productName ;
	private String productInfo;

	//版本号
	private String verName;

	/**
	 * model takes the channel keyed "Unionpay" and model2 the one keyed "Alipay"; if a key
	 * repeats, the later entry wins, and null means the row is hidden.
	 */
	private PayTypeModel model,model2;



	/**
	 * True until confirm is tapped; decides which back dialog onClick builds.
	 */
	private boolean pay=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView, so preferences and verName are ready by the time initPayType
		// builds its URL.
		super.onCreate(savedInstanceState);
		homeActivity=(HomeFragmentActivity)getActivity();
		application=(CustomApplication) homeActivity.getApplication();
		preferences=homeActivity.getSharedPreferences("LORREVO", 0);
		verName=preferences.getString("verName", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read here so number and type are set before onViewCreated calls initViews,
		// which uses both; a missing key leaves its field null.
		View view=inflater.inflate(R.layout.shoppingcart_select_paytype, null);

		//得到传参
		bundle=getArguments();
		if(bundle.containsKey("number")){
			number=bundle.getString("number");
		}

		if(bundle.containsKey("money")){
			money=bundle.getString("money");
		}
		if(bundle.containsKey("type")){
			type=bundle.getString("type");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initViews must run first, because infoOrder and both replies write into the views it
		// looks up.
		initViews(view);
		initEvents();
		infoOrder();

		initPayType();
	}
	private void initViews(View view){

		rl_alipay=(RelativeLayout)view.findViewById(R.id.rl_alipay);
		rl_unipay=(RelativeLayout)view.findViewById(R.id.rl_unipay);

		orderNumTextV=(TextView)view.findViewById(R.id.order_number_textview);
		payPriceTextV=(TextView)view.findViewById(R.id.payfor_price_textview);
		confirmPayTextV=(TextView)view.findViewById(R.id.confirm_pay_textview);
		ll_pay=(LinearLayout)view.findViewById(R.id.ll_pay);
		// Shows the number at once; infoOrder sets the same text again from the arguments.
		orderNumTextV.setText(number);

		cb_alipay=(CheckBox)view.findViewById(R.id.cb_alipay);
		cb_unpay=(CheckBox)view.findViewById(R.id.cb_unpay);
		ll_paycontext=(LinearLayout)view.findViewById(R.id.ll_paycontext);
		cb_alipay.setChecked(true);

		// A non-null, non-empty type adds 10dp of left and right padding to ll_pay.
		if(type!=null && !type.equals("")){
			ll_pay.setPadding(DeviceUtil.dip2px(homeActivity, 10), 0, DeviceUtil.dip2px(homeActivity, 10), 0);
		}

		btnLeft=(ImageView)view.findViewById(R.id.ibtnLeft);
		btnLeft.setOnClickListener(this);
	}
	private void initEvents(){
		confirmPayTextV.setOnClickListener(this);
		cb_alipay.setOnClickListener(this);
		cb_unpay.setOnClickListener(this);
	}

	/**
	 * 请求信息
	 */
	private void infoOrder(){
		if(bundle!=null){
			// Reads the same "number" key that onCreateView stored into number.
			orderNum=bundle.getString("number");
			getOrderInfo(orderNum);
		}
		orderNumTextV.setText(orderNum);
	}

	@Override
	public String getFragmentName() {
		return "ShoppingCartPayTypeFragment";
	}

	/**
	 * 得到支付信息
	 */
	private void getOrderInfo(String number){
		// An empty string is sent when no token is stored.
		String token=preferences.getString("mobiToken", "");
		// The order number goes into the path, e.g. number "123" gives
		// .../checkout/123/ALIPAY?mode=APP.
		String requestUrl = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/"+number+"/ALIPAY?mode=APP";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(requestUrl, null, true, 1,headMap);
	}

	/**
	 * 请求支付方式
	 */
	private void initPayType() {
		// verName is appended as the v query value, so an unset version yields "v=" with nothing
		// after it.
		String paytpyeStr="http://app.shop.example:20000/rest/payment/channels?v="+verName;
		stringRequest(paytpyeStr, true, 2, null);
	}
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:
			JSONObject obj;
			try {
				// Missing keys do not throw, because optString returns "" for them; only a body
				// that is not a JSON object reaches the catch.
				obj = new JSONObject(response);

				_input_charset = obj.optString("_input_charset");

				body=obj.optString("body");
				it_b_pay=obj.optString("it_b_pay");
				notify_url=obj.optString("notify_url");
				out_trade_no=obj.optString("out_trade_no");

				partner=obj.optString("partner");

				payment_type=obj.optString("payment_type");
				seller_id=obj.optString("seller_id");
				service=obj.optString("service");
				sign=obj.optString("sign");

				sign_type=obj.optString("sign_type");
				subject=obj.optString("subject");
				total_fee=obj.optString("total_fee");
				// e.g. total_fee "0.01" shows ¥0.01.
				payPriceTextV.setText("¥"+total_fee);

			} catch (JSONException e) {
				e.printStackTrace();
				// Confirm is disabled so payment cannot start with the fields still null.
				confirmPayTextV.setEnabled(false);
				Toast.makeText(getActivity(), "订单信息获取失败", Toast.LENGTH_SHORT).show();
			}

			break;
		case 2:
			Gson gson =new Gson();
			PayTypeList list =gson.fromJson(response,PayTypeList.class);

			// Key matching is exact and case-sensitive; channels with any other key are ignored.
			for(int i=0;i<list.getList().size();i++){
				if(((PayTypeModel)list.getList().get(i)).getChannelKey().equals("Unionpay")){
					model=(PayTypeModel)list.getList().get(i);
				}else if(((PayTypeModel)list.getList().get(i)).getChannelKey().equals("Alipay")){
					model2=(PayTypeModel)list.getList().get(i);
				}
			}
			// 隐藏服务端未返回的支付方式
			if(model==null){
				rl_unipay.setVisibility(View.GONE);
			}
			if(model2==null){
				rl_alipay.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		if(v==confirmPayTextV){
			//确认支付
			pay=false;
			// Only cb_alipay starts a payment; the cb_unpay branch just shows a toast.
			if(cb_alipay.isChecked()){
				PayActivity pay=new PayActivity(homeActivity);
				pay.pay(_input_charset, body, it_b_pay, notify_url, out_trade_no, partner, payment_type, seller_id, service, sign, sign_type, subject, total_fee);
			}else if(cb_unpay.isChecked()){
				Toast.makeText(getActivity(), "银联支付", Toast.LENGTH_SHORT).show();

			}

		}else if(v==btnLeft){
			//取消付款
			if(pay){
				// 创建退出对话框
				final Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
				// 设置它的ContentView
				dialog.setContentView(R.layout.dialog_cancel_pay);
				// Before confirm, the layout's own title and button texts are kept; OK pops this
				// fragment off the back stack and closes the dialog, while cancel only closes it.
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

				dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						getFragmentManager().popBackStack();

						dialog.cancel();
					}
				});
				dialog_button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				//显示退出对话框
				dialog.show();
			}else{
				// 创建退出对话框
				final Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
				// 设置它的ContentView
				dialog.setContentView(R.layout.dialog_cancel_pay);

				// After confirm, the title and OK label are replaced, but OK still just pops the
				// back stack.
				TextView tv_titile = (TextView) dialog.findViewById(R.id.tv_titile);
				tv_titile.setText("完成付款后请根据情况点击按钮");
				Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
				dialog_button_ok.setText("查看购买结果");

				Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
				dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						getFragmentManager().popBackStack();

						dialog.cancel();
					}
				});
				dialog_button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				//显示退出对话框
				dialog.show();
			}

		}else if(v==cb_alipay){
			// Re-checking the tapped box keeps it selected even if the tap had unchecked it, so
			// exactly one box stays checked.
			cb_alipay.setChecked(true);
			cb_unpay.setChecked(false);
		}else if(v==cb_unpay){
			cb_alipay.setChecked(false);
			cb_unpay.setChecked(true);

			// The messages from the "Unionpay" channel are listed under the options; a null model
			// or an empty list leaves ll_paycontext as it was, and removeAllViews stops repeated
			// taps from stacking copies.
			List<String>  ctlist=model!=null?model.getMessages():null;
			if(ctlist!=null && ctlist.size()>0){
				ll_paycontext.removeAllViews();
				for(int j=0;j<ctlist.size();j++){
					ll_paycontext.addView(createViewcontext((String)ctlist.get(j)));}}

		}

	}
	/**
	 * Builds one red, 13sp, left-aligned line reading "● - " followed by the given text, with 10dp
	 * left, 5dp top, 5dp right and 10dp bottom padding.
	 */
	private View createViewcontext(String string) {
		TextView textView=new TextView(homeActivity);
		textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.parseColor("#FF4355"));
		textView.setPadding(DeviceUtil.dip2px(getActivity(), 10), DeviceUtil.dip2px(getActivity(), 5), 
				DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 10));
		textView.setTextSize(13);
		textView.setText("● - "+string);
		return textView;
	}
	/**
	 * 得到支付宝网址 测试
	 */
	private void getUrl() {
		// Opens VipAreaWebActivity with a fixed gateway URL passed in the "UrlStr" extra.
		Intent intent=new Intent(homeActivity, VipAreaWebActivity.class);
		String UrlStr="https://mapi.alipay.com/gateway.do?_input_charset=utf-8&body=0000000001626001&it_b_pay=24h&notify_url=https%3A%2F%2F127.0.0.1%3A9002%2Finfinitystorefront%2FalipayNotfiy%2Fnotfiy&out_trade_no=0000000001626001&partner=PARTNER_ID&payment_type=1&seller_id=PARTNER_ID&service=alipay.wap.create.direct.pay.by.user&sign=RCjMenstKkOI1gUV4QN3JMlLr98o2dEQ30jEHRr6sw69D%2FS2%2BWMIENDQ%2F0QPphjpPI4bl7EVkASvynIBbFsrGNGRLQVZWzsndZnyqzA4SzswpWq4qYJ1uvXAY7s6fWDebQLTtspfCSNVrdYQilQXJiX0IWC3ozLmjhRwbVarLvI%3D&sign_type=RSA&subject=2122-0000000001626001&total_fee=0.01";

		intent.putExtra("UrlStr", UrlStr);
		homeActivity.startActivity(intent);
	}
}
