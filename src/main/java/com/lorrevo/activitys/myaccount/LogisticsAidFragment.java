/*
 * Shows delivery tracking for one order. initViews reads the order number and a serialized order
 * from the fragment arguments, and draws the first entry's product as a card that opens product
 * detail. It then requests the order from the store service as request 2. onSuccess handles
 * request 2 by mapping the carrier id to a tracking company code, filling the source and waybill
 * labels, and issuing request 1 for the tracking detail. onSuccess handles request 1 by adding one
 * row per tracking event to ll_post, or a single placeholder row when the response has no object.
 * The "LORREVO" preferences supply the version name and the token.
 */
package com.lorrevo.activitys.myaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.model.postModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment") @SuppressWarnings("deprecation")
public class LogisticsAidFragment extends BaseFragment implements OnClickListener{
	
	private ImageButton ibtnLeft;
	private TextView tv_details;
	/**
	 * Tracking events parsed from the latest request-1 response; a new list is created on each
	 * such response.
	 */
	private List<postModel> list  = null;
	private LinearLayout ll_post,ll_commodity;
	/**
	 * Sent as the v query parameter of the tracking URL; empty when never stored.
	 */
	private String verName;
	private SharedPreferences preferences;
	private HomeFragmentActivity homefragmet;
	private String code;
	private TextView tv_procode,tv_code;
	private TextView tv_position,tv_value;
	private ImageView img_image;
	private OrderListItemModel goods;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//获取Activity。
		this.homefragmet = (HomeFragmentActivity)getActivity();
		preferences = homefragmet.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		// Must run after preferences is assigned, because initViews calls loadpostid, which reads
		// the token from preferences.
		initViews(view);
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.logistics_message, null);
		return view;
	}
	
	/**
	 * These row views are reassigned by every update call, so after building the list they point
	 * only at the last row.
	 */
	private TextView tv_context;
	private TextView tv_time;
	private ImageView iv_check;
	private View view_line;

	/**
	 * 加载布局
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void initViews(View view){
		tv_details = (TextView)view.findViewById(R.id.tv_details);
		tv_details.setOnClickListener(this);
		
		ibtnLeft = (ImageButton)view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		
		ll_post = (LinearLayout)view.findViewById(R.id.ll_post);
		
		tv_procode = (TextView)view.findViewById(R.id.tv_procode);
		tv_code = (TextView)view.findViewById(R.id.tv_code);
		
		ll_commodity = (LinearLayout)view.findViewById(R.id.ll_commodity);
		
		// The arguments are expected to hold the order number under "aidnumber" and the order
		// under "good".
		Bundle bundle = getArguments();
		code = bundle.getString("aidnumber");
		// Sent before the product card is built; its response comes back to onSuccess with method
		// 2.
		loadpostid(code);
		
		goods = (OrderListItemModel) bundle.getSerializable("good");
		// The parent supplies layout params, but attachToRoot is false, so the card is attached
		// explicitly further down.
		final View view1 = LayoutInflater.from(homefragmet).inflate(R.layout.activity_commodity_item,ll_commodity, false);
		tv_position = (TextView)view1.findViewById(R.id.tv_position);
		tv_value = (TextView)view1.findViewById(R.id.tv_value);
		img_image = (ImageView)view1.findViewById(R.id.img_image);
		
		// Only the first order entry and that product's first image are shown, so the order needs
		// at least one entry with one image.
		tv_position.setText(goods.getEntries().get(0).getProduct().getName());
		// Swaps the full-width yen sign for the half-width one, e.g. "￥99.00" becomes "¥99.00".
		String cn_cny = goods.getEntries().get(0).getTotalPrice().getFormattedValue().replace("￥", "¥");
		tv_value.setText(cn_cny);
		ImageLoader.getInstance().displayImage("http:"+goods.getEntries().get(0).getProduct().getImages().get(0).getUrl(), img_image);
		
		ll_commodity.addView(view1);
		view1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(homefragmet,ProductDetailActivity.class);
				// Product detail receives the product code under the extra key "product_imagev".
				intent.putExtra("product_imagev",goods.getEntries().get(0).getProduct().getCode());
				startActivity(intent);
			}
		});
	}
	/**
	 * 通过订单号查询运单号
	 * @param code
	 */
	private void loadpostid(String code){
		String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/orders/"+code;
		Map<String, String> headMap = new HashMap<String, String>();
		String token = preferences.getString("mobiToken", "");
		// The token goes in the X-Token header; it is an empty string when none is stored.
		headMap.put("X-Token", token);
		stringRequest(url, true, 2,headMap);
	}
	@Override
	public void onClick(View v){
		// Only the back button reacts; tv_details is registered as well but its clicks do nothing
		// here.
		if (v == ibtnLeft) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected <T> void onSuccess(String result, int method) {
		super.onSuccess(result, method);
		// Method 1 is the tracking-detail response started from the method-2 branch.
		if(method == 1){
		try {
			JSONObject obj = new JSONObject(result);
			list = new ArrayList<postModel>();
			// A missing object, or one that is literally "null", gives a single highlighted row
			// meaning the package has left the warehouse. Nothing further is parsed in that case.
			if(obj.optJSONObject("object") == null || obj.optString("object").equals("null")){
				LinearLayout ll = new LinearLayout(homefragmet);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				android.widget.LinearLayout.LayoutParams params =new 
				LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(params);
				ll.setPadding(10, 20, 0, 0);
				
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView img = new ImageView(homefragmet);
				TextView tv = new TextView(homefragmet);
				img.setLayoutParams(param);
				tv.setLayoutParams(param);
				img.setBackgroundResource(R.drawable.myvip_radio_hover);
				tv.setTextColor(getResources().getColor(R.color.post));
				tv.setText("您的包裹已出库");
				tv.setPadding(20, 0, 0, 0);
				
				ll.addView(img);
				ll.addView(tv);
				ll_post.addView(ll);
				return;
			}
			JSONArray array = obj.optJSONObject("object").optJSONArray("data");
			// An absent or empty data array leaves ll_post unchanged.
			if(array == null || array.length() <= 0){
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				postModel pos = new postModel();
				pos.setTime(array.getJSONObject(i).opt("time").toString());
				pos.setContext(array.getJSONObject(i).opt("context").toString());
				pos.setFtime(array.getJSONObject(i).opt("ftime").toString());
				list.add(pos);
			}
			for (int i = 0; i < list.size(); i++) {
				// The loop index is passed as the flag, so the first event in the array is styled
				// as the newest.
				View view = update(list.get(i),i);
				ll_post.addView(view);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(homefragmet, "物流信息获取失败", Toast.LENGTH_SHORT).show();
		}
		}else if(method == 2){
			try {
				JSONObject obj = new JSONObject(result);
				// Both keys must be present; otherwise neither label is set and no tracking
				// request is made.
				if(obj.has("infinityShippId") && obj.has("infinityShippDescription")){
					//获取到运单号。
					String procode = obj.optString("infinityShippDescription");
					String pro_code = obj.optString("infinityShippId");
					String compy = pro_code;
					String value = "";
					// Each known carrier id gets a tracking company code and a label, e.g. "ZTO"
					// gives code "zhongtong". An unknown id keeps the raw id as its label and
					// sends an empty company parameter.
					if(pro_code.equals("EMS")){
						value = "ems";
						compy = "邮政小包   ";
					}else if(pro_code.equals("POSTB")){
						value = "youzhengguonei";
						compy = "邮政小包   ";
					}else if(pro_code.equals("STO")){
						value = "shentong";
						compy = "申通快递   ";
					}else if(pro_code.equals("ZTO")){
						value = "zhongtong";
						compy = "中通快递   ";
					}else if(pro_code.equals("YTO")){
						value = "yuantong";
						compy = "圆通快递   ";
					}
					tv_procode.setText("信息来源："+compy);
					tv_code.setText("运单号："+procode);
					String url = "http://app.express.example:20000/rest/express/getDetail?company="+value+"&number="+procode+"&v=" + verName;
					// Sent with no headers; its result returns to onSuccess as method 1.
					stringRequest(url, true, 1, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(homefragmet, "订单信息获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 更新物流信息栏
	 * @param pos
	 * @param flag 0 为最新一条
	 */
	private View update(postModel pos,int flag){
		// Flag 0 uses the post color and the hover dot and hides the connecting line. Any other
		// flag uses post2, the normal dot and a visible line. The row shows ftime rather than
		// time.
		View view = LayoutInflater.from(homefragmet).inflate(R.layout.item_post, null);
		iv_check = (ImageView)view.findViewById(R.id.iv_check);
		view_line = (View)view.findViewById(R.id.view_line);
		tv_context = (TextView)view.findViewById(R.id.tv_context);
		tv_time = (TextView)view.findViewById(R.id.tv_time);
		
		view_line.setVisibility(View.VISIBLE);
		if(flag == 0){
			tv_context.setTextColor(getResources().getColor(R.color.post));
			tv_time.setTextColor(getResources().getColor(R.color.post));
			iv_check.setBackgroundResource(R.drawable.myvip_radio_hover);
			view_line.setVisibility(View.INVISIBLE);
		}else {
			tv_context.setTextColor(getResources().getColor(R.color.post2));
			tv_time.setTextColor(getResources().getColor(R.color.post2));
			iv_check.setBackgroundResource(R.drawable.myvip_radio_normal);
			view_line.setVisibility(View.VISIBLE);
		}
		
		tv_context.setText(pos.getContext());
		tv_time.setText(pos.getFtime());
		return view;
	}
}
