/*
 * Shows one unfinished order, fetched by the order code passed in the fragment arguments, and lets
 * the user cancel it or go on to pay. onViewCreated reads the arguments and binds views in
 * initViews, then loaddata requests the order detail with tag 1. onSuccess routes each response by
 * its tag: tag 1 fills the price, date and item rows through updateUI and createView, and tag 2
 * reports the cancel result and leaves the screen. Cancel and pay both read the order number from
 * tv_number, so they use the server's code once the detail has loaded.
 */
package com.lorrevo.activitys.more.ddtx.fragement;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.OrderDetailEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderDetailModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class UndoDetailFragment extends BaseFragment implements View.OnClickListener{
	
	private TextView tvTopTitle,tv_number,tv_youhui,tv_post,tv_total,tv_dismiss,tv_payment,tv_cretime;
	private ImageView iv_left;
	private HomeActivity homeActivity;
	private SharedPreferences sp = null;
	/**
	 * Formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private Bundle bundle;
	private LinearLayout ll_commodity;
	/**
	 * Both come from the arguments in initViews; code is appended to the detail URL, and type is
	 * only passed on to the payment screen.
	 */
	private String type,code;
	private OrderDetailModel model = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast throws ClassCastException if this fragment is hosted by any activity other than
		// HomeActivity.
		homeActivity = (HomeActivity) getActivity();
		sp = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
		// initViews must run before loaddata, because it sets code from the arguments and the
		// request URL is built from it.
		initViews(view);
		loaddata();
	}
	
	private void loaddata() {
		
		Map<String, String> headMap = new HashMap<String, String>();
		// A missing token is sent as an empty X-Token header rather than omitted.
		headMap.put("X-Token", sp.getString("mobiToken", ""));
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/" + code;
		// Tag 1 is what onSuccess matches to treat the reply as the order detail.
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
		
		ll_commodity = (LinearLayout) convertView.findViewById(R.id.ll_commodity);
		
		bundle = getArguments();
		if (bundle!= null){
			type = bundle.getString("type");
			code = bundle.getString("code");
		}
		// Shows the argument code until updateUI replaces it with the code from the server.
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
		
		if(v == tv_dismiss){
			Map<String, String> headMap = new HashMap<String, String>();
			String token = sp.getString("mobiToken", "");
			headMap.put("X-Token", token);
			// Tag 2 marks this as the cancel request in onSuccess.
			String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/cancelOrder/"+tv_number.getText().toString();
			stringRequest(url,null,true,2,headMap);
		}
		if (v == tv_payment) {
			PayforFragment paymentfragment = new PayforFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("number", tv_number.getText().toString());
			// This is the displayed text, so after updateUI it carries the ￥ prefix.
			bundle.putString("money", tv_total.getText().toString());
			bundle.putString("type", type);
			transaction.replace(R.id.center_layout_5, paymentfragment);
			paymentfragment.setArguments(bundle);
			transaction.addToBackStack(null);
			// Commits even if the activity state is already saved, so the transaction can be lost
			// on restore, but no exception is thrown; the back stack entry lets Back return here.
			transaction.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 2) {
			try {
				JSONObject obj = JSONObjectInstrumentation.init(response);
				String context = obj.getString("resultFlag");
				String context2 = obj.getString("resutlDesc");
				// Any flag other than "FAILED" counts as success; on failure the description is
				// appended to the message.
				if (context.equals("FAILED")) {
					ToastUtil.show(homeActivity, "订单取消失败" + context2);
				} else {
					ToastUtil.show(homeActivity, "订单取消成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Leaves the screen after every cancel reply, including when the JSON lacks a field
			// and the exception was only logged.
			getFragmentManager().popBackStack();
		}
		if (tag == 1) {
			Gson gson = new Gson();
			model  = gson.fromJson(response, OrderDetailModel.class);
			updateUI();
		}
	}
	
	private void updateUI() {
		tv_youhui.setText("￥" + df.format(StringUtil.toDouble(model.getOrderDiscounts().getValue())));
		tv_post.setText("￥" + df.format(StringUtil.toDouble(model.getShippingFee())));
		tv_total.setText("￥" + df.format(StringUtil.toDouble(model.getTotalPrice().getValue())));
		tv_number.setText(model.getCode());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// parse(String) reads from the start and ignores trailing text, so a timestamp with a
			// time part after the date is shown as its date only; an unparsable value leaves
			// tv_cretime unchanged.
			Date s = sdf.parse(model.getCreated());
			tv_cretime.setText(sdf.format(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Clearing first keeps rows from doubling if the detail is loaded again.
		ll_commodity.removeAllViews();
		for (int i=0; i < model.getEntries().size(); i++){
			ll_commodity.addView(createView((OrderDetailEntriesModel) model.getEntries().get(i)));
		}
	}
	
	private View createView(OrderDetailEntriesModel entriesModel) {
		View convertView = LayoutInflater.from(homeActivity).inflate(R.layout.item_order_detail, null);
		
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.iv_order_item_icon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_order_item_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_order_item_price);
		TextView tvQuantity = (TextView) convertView.findViewById(R.id.tv_order_item_quantity);
		
		if(entriesModel.getProduct().getImages()!=null && !entriesModel.getProduct().getImages().isEmpty()){
			ImageLoader.getInstance().displayImage("http:"+((OrderListImagesModel) entriesModel.getProduct().getImages().get(0)).getUrl(), imgIcon);
		}
		
		tvName.setText(entriesModel.getProduct().getName());
		tvPrice.setText("￥" + df.format(StringUtil.toDouble(entriesModel.getBasePrice().getValue())));
		tvQuantity.setText("X "+entriesModel.getQuantity());
		
		return convertView;
	}
	
	@Override
	public String getFragmentName() {
		return null;
	}
	
}
