/*
 * Shows the logistics screen for one order: the products handed over in the arguments and a
 * tracking timeline fetched in two network steps. onViewCreated reads the cached app version, and
 * initViews then reads the order code and entries, sends the order request with tag 2 and builds
 * product previews. onSuccess with tag 2 maps the returned carrier id to a company code and a
 * display name, fills the header and sends the tracking request with tag 1. Tag 1 parses the
 * events into one row each through update, or adds a single fallback row. Tapping a product opens
 * its detail screen over this one.
 */
package com.lorrevo.activitys.more.wlzs.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.model.PostModel;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 物流信息界面
 *
 */
@Instrumented
public class LogisticsMessageFragment extends BaseFragment implements View.OnClickListener{
	private ImageButton btnLeft;
	private LinearLayout ll_post,ll_commodity;
	/**
	 * Rebuilt from scratch on each tag 1 response, holding the parsed tracking events in server
	 * order.
	 */
	private List<PostModel> list=null;
	private ImageView iv_check,img_image;
	private View view_line;
	private TextView tv_time,tv_context,tv_details,tv_position,tv_value,tvTopTitle,tv_procode,tv_code;
	private HomeActivity homeActivity;
	private String code;
	private SharedPreferences preferences;
	/**
	 * Appended as the v parameter of the tracking request.
	 */
	private String verName;
	private List<OrderListEntriesModel> goods;
	
	@Override
	public String getFragmentName() {
		return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		homeActivity=(HomeActivity) this.getActivity();
		// preferences must be assigned before initViews runs, because initViews calls loadpostid,
		// which reads the token from it.
		preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = preferences.getString("verName","");
		// When no version is cached, getVerName from the activity is used instead, so the tracking
		// request still carries a version value.
		if(StringUtil.isEmpty(verName)){
			verName = getVerName(homeActivity);
		}
		
		initViews(view);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.logistics_message, null);
		return view;
	}
	private void initViews(View view){
		//创建view
		tv_details=(TextView) view.findViewById(R.id.tv_details);
		tv_details.setOnClickListener(this);
		btnLeft=(ImageButton) view.findViewById(R.id.ibtnLeft);
		btnLeft.setOnClickListener(this);
		ll_post=(LinearLayout) view.findViewById(R.id.ll_post);
		//更多文本
		tvTopTitle=(TextView) view.findViewById(R.id.titleName);
		tv_procode=(TextView) view.findViewById(R.id.tv_procode);
		tv_code=(TextView) view.findViewById(R.id.tv_code);
		tvTopTitle.setText("更多");
		ll_commodity=(LinearLayout) view.findViewById(R.id.ll_commodity);
		// The arguments must hold "code" and "good" as the adapters put them; a fragment shown
		// without arguments throws NullPointerException here.
		Bundle bundle = getArguments();
		code = bundle.getString("code");
		// Only sends the request; its response arrives later in onSuccess with tag 2, so the
		// previews below are built before any tracking data exists.
		loadpostid(code);
		goods = (List<OrderListEntriesModel>) bundle.getSerializable("good");
		//生成商品的需要条目
		if(goods.size()>0){
			for (int i = 0; i < goods.size(); i++) {
				View commodity1 = LayoutInflater.from(homeActivity).inflate(R.layout.activity_commodity_item, ll_commodity, false);
				tv_position=(TextView) commodity1.findViewById(R.id.tv_position);
				tv_value=(TextView) commodity1.findViewById(R.id.tv_value);
				img_image=(ImageView) commodity1.findViewById(R.id.img_image);
				commodity1.setTag(i);
				final OrderListEntriesModel goodsModel = goods.get(i);
				tv_position.setText(goodsModel.getProduct().getName());
				// Unlike the list adapters, this shows the entry's total price rather than its
				// base price.
				tv_value.setText(goodsModel.getTotalPrice().getFormattedValue()+"");
				// The size check keeps products without images from throwing on get(0); their
				// previews just keep the layout's default image.
				if(goodsModel.getProduct().getImages().size()>0){
					ImageLoader.getInstance().displayImage("http:"+((OrderListImagesModel) goodsModel.getProduct().getImages().get(0)).getUrl(), img_image);
				}
				ll_commodity.addView(commodity1);
				commodity1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProductDetailFragement productDetailFragement=new ProductDetailFragement();
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Bundle bundle=new Bundle();
						bundle.putString("code", goodsModel.getProduct().getCode());
						bundle.putInt("stateFlag", 5);
						productDetailFragement.setArguments(bundle);
						// The detail screen is added and this one hidden rather than replaced, so
						// popping the back stack shows this fragment again with its views intact;
						// stateFlag 5 goes to the detail screen with the product code.
						transaction.add(R.id.center_layout_5, productDetailFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
						transaction.hide(LogisticsMessageFragment.this);
						transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
						transaction.commitAllowingStateLoss();
					}
				});
			}
		}
	}
	/**
	 * 获取id
	 * @param code
	 */
	private void loadpostid(String code){
		// The order code forms the last path segment; the response is expected to carry the
		// carrier id and the waybill number.
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/"+code;
		Map<String, String> headMap = new HashMap<String, String>();
		String token = preferences.getString("mobiToken", "");
		// With no saved token the header is sent with an empty value.
		headMap.put("X-Token", token);
		// Tag 2 routes the response to the carrier branch of onSuccess.
		stringRequest(url,true, 2, headMap);
	}
	@Override
	public void onClick(View v) {
		// tv_details also registers this listener, but only the back button is acted on.
		if(v==btnLeft){
			 getFragmentManager().popBackStack();
		}
	}
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		try {
			if(tag==1){
				JSONObject obj = JSONObjectInstrumentation.init(response);
				list=new  ArrayList<PostModel>();
				// optString does not return null here: a JSON null becomes the text "null" and
				// selects the fallback row, while a missing key gives an empty string and takes
				// this branch, where a missing object or data array adds no rows.
				if(obj.optString("object")!=null&&!obj.optString("object").equals("null")){
					JSONObject object = obj.optJSONObject("object");
					JSONArray array = object != null ? object.optJSONArray("data") : null;
					// 物流信息
					if(array != null&&array.length()>0){
						for (int i = 0; i < array.length(); i++) {
							PostModel post=new PostModel();
							// opt returns null for a missing key, so an event lacking time,
							// context or ftime throws NullPointerException, which the
							// JSONException catch below does not handle.
							post.setTime(array.getJSONObject(i).opt("time").toString());
							post.setContext(array.getJSONObject(i).opt("context").toString());
							post.setFtime(array.getJSONObject(i).opt("ftime").toString());
							list.add(post);
						}
						// Rows keep the array order, and update highlights index 0, so the first
						// event in the response is the highlighted one.
						for (int i = 0; i < list.size(); i++) {
							ll_post.addView(update(list.get(i),i));
						}
					}
				}else{
					// The fallback is a single horizontal row with the highlighted icon and a
					// fixed message in the post colour; the padding values are in pixels.
					LinearLayout ll=new LinearLayout(homeActivity);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ll.setLayoutParams(params);
					ll.setPadding(10, 20, 0, 0);
					ViewGroup.LayoutParams param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ImageView img=new ImageView(homeActivity);
					TextView tv=new TextView(homeActivity);
					img.setLayoutParams(param);
					tv.setLayoutParams(param);
					img.setBackgroundResource(R.drawable.myvip_radio_hover);
					tv.setTextColor(getResources().getColor(R.color.post));
					tv.setText("您的包裹已出库");
					tv.setPadding(20, 0, 0, 0);
					ll.addView(img);
					ll.addView(tv);
					ll_post.addView(ll);
				}
			}else if (tag==2) {
				JSONObject jsonTemp = JSONObjectInstrumentation.init(response);
				// Both fields must be present; otherwise the header stays empty and no tracking
				// request is sent.
				if(jsonTemp.has("infinityShippId")&&jsonTemp.has("infinityShippDescription")){
					// The description field holds the waybill number and the id field the carrier
					// id.
					String code = jsonTemp.optString("infinityShippDescription");
					String name = jsonTemp.optString("infinityShippId");
					String post="";
					// Each known carrier id maps to a tracking company code and a display name; an
					// unknown id keeps the raw id as the name and leaves post empty, so the
					// request still goes out with an empty company.
					if(name.equals("EMS")){
						post = "ems";
						name = "邮政小包   ";
					}else if(name.equals("POSTB")){
						post = "youzhengguonei";
						name = "邮政小包   ";
					}else if(name.equals("STO")){
						post = "shentong";
						name = "申通快递   ";
					}else if(name.equals("ZTO")){
						post = "zhongtong";
						name = "中通快递   ";
					}else if(name.equals("YTO")){
						post = "yuantong";
						name = "圆通快递   ";
					}
					tv_procode.setText("信息来源："+name);
					tv_code.setText("运单号："+code);
					// Tag 1 sends this response back into the event branch above; the null header
					// map means no token accompanies it.
					String urls="http://express.example:20000/rest/express/getDetail?company="+post+"&number="+code+"&v="+verName;
					stringRequest(urls, true, 1, null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds one timeline row. Index 0 gets the post colour, the hover icon and a hidden
	 * connecting line; later indices get post2, the normal icon and a visible line. Three events
	 * yield one highlighted row followed by two plain ones.
	 */
	private View update(PostModel postModel,int i) {
		View view=LayoutInflater.from(homeActivity).inflate(R.layout.item_post1, null);
		iv_check=(ImageView) view.findViewById(R.id.iv_check);
		view_line=view.findViewById(R.id.view_line);
		tv_context=(TextView) view.findViewById(R.id.tv_context);
		tv_time=(TextView) view.findViewById(R.id.tv_time);
		view_line.setVisibility(View.VISIBLE);
		if(i==0){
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
		tv_context.setText(postModel.getContext());
		// ftime is displayed; the parsed time value is kept in the model but not shown.
		tv_time.setText(postModel.getFtime());
		return view;
	}
	
}
