/*
 * Shows the extended details of one product and lets the user add it to the cart, buy it at once,
 * follow or unfollow it, share it and open customer service. When the view is created, the
 * fragment reads its arguments and the stored token, binds the views, then requests the product
 * details (tag 11) and the cart (tag 4). Every server reply returns through onSuccess or
 * onResponseError, which branch on the integer tag given to stringRequest. Some replies start
 * further requests, as in the share chain 16, then 17, then 14. State shared across these
 * callbacks includes currentCodeString, name, isAttention, wishListID and mytask, so later actions
 * depend on the detail reply having arrived.
 */
package com.lorrevo.activitys.productdetail.fragement;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.SystemBarTintManager;
import com.lorrevo.activitys.classify.MyAccountAttentionActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.fragement.HomePageFragment;
import com.lorrevo.activitys.more.fragement.CustomFragement;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.views.SharePopwindow;
import com.lorrevo.views.ShareSuccessPopwindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商品详情
 * 
 */
@Instrumented
public class ProductDetailMoreFragement extends BaseFragment implements
		View.OnClickListener{
	private TextView tv_code;// 编码
	private TextView tv_brand;// 品牌
	private TextView tv_originPlace;// 产地
	private TextView tv_appliCrowd;// 适用人群
	private TextView tv_effect;// 功效
	private TextView tv_element;// 成分
	private TextView tv_expiration;// 保质期
	private TextView tv_feature;// 特征
	private TextView tv_method;// 使用方法
	private TextView tv_explain;// 使用说明
	private TextView tv_part;// 使用部位
	private TextView tv_norms;// 规格
	private TextView tv_standardImpl;//执行标准
	private TextView tv_texture;//质地
	private TextView tv_memberPrivil; //会员尊享
	private TextView tv_incridient; //主要成分
	private TextView tv_rangeName; //产品系列名称

	/**
	 * Product id from the arguments. It is used in the detail URL and the add-to-cart URL, passed
	 * to the follow-list screen, and stored as "sole" on buy-now. Buy-now and unfollow themselves
	 * use currentCodeString instead.
	 */
	private String productId;// 商品id
	private String imageurls;// 商品图片URL
	/**
	 * Id of the wish list that holds this product. It comes from the arguments or from the
	 * wish-list reply (tag 15), is sent as pk when unfollowing, and is cleared after a successful
	 * unfollow.
	 */
	private String wishListID ="";
	private ArrayList<String> list;// 商品图片URL集合

	private ImageView img_icon;
	private TextView buy_tv;
	private TextView tv_count;// 购物车数量
	private TextView tv_addShopping;// 加入购物车

	private LinearLayout kefuLayout;
	private LinearLayout ll_shopping;
	private LinearLayout ll_rangeName; //产品系列名称
	private LinearLayout ll_attention;
	private LinearLayout ll_product;
	private ImageView rightImageView;
	private Context context;

	private JSONObject productDetail;
	HomeActivity homeActivity;
	private ImageView btnLeft;
	/**
	 * Running total of item quantities in the cart, rebuilt from zero on each cart reply.
	 */
	private int changs;
	private String verName;// 版本号
	/**
	 * sp is the IDENT preferences file, written through edit with the cart count. preferences is
	 * the LORREVO file that holds the token and the version name.
	 */
	private SharedPreferences sp;
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	private CustomApplication application;
	/**
	 * Timeout task for the latest add-to-cart or buy-now request; the matching success handler
	 * cancels it.
	 */
	private MyTimerTask mytask;
	/**
	 * Set to 1 only when the add-to-cart button is tapped. A positive value makes a successful add
	 * refresh the cart count. It is never reset to 0.
	 */
	private int skip = 0;// 点击了加入购物车
	/**
	 * Starts from the arguments, becomes true when the wish-list reply finds this product, and
	 * becomes false after an unfollow. It decides whether tapping ll_attention unfollows or loads
	 * the wish list.
	 */
	private boolean isAttention = false;//是否关注此商品
	/**
	 * Not assigned in this class. When non-null, it receives refreshUi(false) after an unfollow
	 * succeeds.
	 */
	public ProductDetailFragement productDetailFragement; 
	private String token= "";
	/**
	 * Share text template from the tag 14 reply; its "####" marker is replaced with the product
	 * title.
	 */
	private String shareContext; // 分享文本模板

	/**
	 * Styled label-plus-value texts built from the detail reply. name must outlive the reply
	 * because the share flow needs the title later.
	 */
	SpannableString incridInstru =null; //处理字符串
	SpannableString code = null;
	SpannableString name = null;
	SpannableString brandName = null;
	SpannableString netContent = null;
	SpannableString shelfLife = null;
	SpannableString originPlace = null;
	SpannableString sellPoint = null;
	SpannableString efficacy = null;
	SpannableString usage = null;
	SpannableString instruForUse= null;
	SpannableString useOfParts = null;
	SpannableString appliCrowd = null;
	SpannableString  texture = null;
	SpannableString memberPrivil = null;
	SpannableString standardImpl = null;
	SpannableString incridient = null;
	SpannableString rangeName = null;
	
	/**
	 * Product code from the detail reply, empty until tag 11 succeeds. Buy-now does nothing before
	 * then, and the wish-list match in tag 15 compares against it.
	 */
	String currentCodeString ="";// 当前 code 
	/**
	 * Chooses the container that new fragments are added to: 0 and 1 map to center_layout_1, and 2
	 * to 5 map to the layout with the same number.
	 */
	public int stateFlag = 0;
	/**
	 * Opens the same LORREVO file as preferences, here in onCreate.
	 */
	SharedPreferences preference;


	public ProductDetailMoreFragement() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is cast to HomeActivity, and its bottom tab widget is hidden while this page is
		// shown.
		homeActivity = (HomeActivity) getActivity();
		if (homeActivity != null && homeActivity.mTabWidget != null) {
			homeActivity.mTabWidget.setVisibility(View.GONE);
		}
		preference = homeActivity.getSharedPreferences("LORREVO",
    			Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout params are not applied; the
		// MATCH_PARENT params set below make the page fill its container.
		View view = inflater.inflate(R.layout.activity_product_detail_more, null);
		if(view != null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);

			view.setLayoutParams(params);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments and token must be read first: initViews picks the follow icon from
		// isAttention, the detail URL needs productId, and the cart request needs token.
		getIntentBaseInfo();
		// 初始化分享
		ShareSDK.initSDK(getActivity());
		initViews(view);
		setOnclickListener();
		// The detail reply (tag 11) and the cart reply (tag 4) arrive independently through
		// onSuccess.
		getProductDetails();
		loadCategoryList();
	}


	@Override
	public String getFragmentName() {
		return ProductDetailMoreFragement.class.getSimpleName();
	}

	public void getIntentBaseInfo(){
		preferences = getActivity().getSharedPreferences("LORREVO",
    			Context.MODE_PRIVATE);
		sp = getActivity().getSharedPreferences("IDENT",
    			Context.MODE_PRIVATE);
		// An empty token means not logged in; follow, unfollow and buy-now then send the user to
		// login.
		token = preferences.getString("mobiToken", "");
		edit = sp.edit();
		verName = preferences.getString("verName", "");
		// When no version name is stored, getVerName supplies it; the value is appended as v= to
		// the share requests.
		if (StringUtil.isEmpty(verName)) {
			verName = getVerName(getActivity());
		}
		// Without arguments productId stays null, so add-to-cart only shows its failure toast.
		if(getArguments()!=null){
			productId = getArguments().getString("productId");
			imageurls = getArguments().getString("imageurls");
			wishListID = getArguments().getString("wishListID");
			list = getArguments().getStringArrayList("list");
			stateFlag = getArguments().getInt("stateFlag",0);
			isAttention = getArguments().getBoolean("isAttention");
		}
		application = (CustomApplication) getActivity().getApplication();
	}

	private void initViews(View view) {
		context = getActivity();
		tv_code = (TextView) view.findViewById(R.id.tv_code);
		tv_brand = (TextView) view.findViewById(R.id.tv_brand);
		tv_originPlace = (TextView) view.findViewById(R.id.tv_originPlace);
		tv_appliCrowd = (TextView) view.findViewById(R.id.tv_appliCrowd);
		tv_effect = (TextView) view.findViewById(R.id.tv_effect);
		tv_element = (TextView) view.findViewById(R.id.tv_element);
		tv_expiration = (TextView) view.findViewById(R.id.tv_expiration);
		tv_feature = (TextView) view.findViewById(R.id.tv_feature);
		tv_method = (TextView) view.findViewById(R.id.tv_method);
		tv_explain = (TextView) view.findViewById(R.id.tv_explain);
		tv_part = (TextView) view.findViewById(R.id.tv_part);
		tv_norms = (TextView) view.findViewById(R.id.tv_norms);
		tv_texture = (TextView) view.findViewById(R.id.tv_texture);
		tv_memberPrivil = (TextView) view.findViewById(R.id.tv_memberPrivil);
		tv_standardImpl = (TextView) view.findViewById(R.id.tv_standardImpl);
		tv_incridient = (TextView) view.findViewById(R.id.tv_incridient);
		tv_rangeName = (TextView) view.findViewById(R.id.tv_rangeName);
		ll_rangeName = (LinearLayout) view.findViewById(R.id.ll_rangeName);
		
		btnLeft = (ImageView) view.findViewById(R.id.btnLeft);
		rightImageView = (ImageView)view.findViewById(R.id.title_right_imageV);
		ll_shopping = (LinearLayout)view.findViewById(R.id.ll_shopping);
		ll_attention = (LinearLayout)view.findViewById(R.id.ll_attention);
		kefuLayout = (LinearLayout) view.findViewById(R.id.weikefu_layout);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		tv_addShopping= (TextView) view.findViewById(R.id.tv_addShopping);
		buy_tv = (TextView) view.findViewById(R.id.tv_atonce);
		img_icon = (ImageView) view.findViewById(R.id.img_icon);
		// The icon shows the follow state; the tag 15 and tag 1001 replies switch it later.
		if(isAttention){
			img_icon.setImageResource(R.drawable.pro_buy_icon_cur);
		}else{
			img_icon.setImageResource(R.drawable.pro_buy_icon_02);
		}
	}

	public void setOnclickListener() {
		rightImageView.setOnClickListener(this);
		kefuLayout.setOnClickListener(this);
		buy_tv.setOnClickListener(this);
		tv_addShopping.setOnClickListener(this);
		ll_attention.setOnClickListener(this);
		ll_shopping.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
	}
	
	/**
	 * Loads the user's wish lists under tag 15 so onSuccess can mark this product as followed.
	 * onResume calls it after the application reports a successful follow.
	 */
	private void getAttentionProductLists() {
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true,
				15, headMap);
	}
	/**
	 * 获取商品详情
	 */
	private void getProductDetails() {
		// 商品详情接口地址
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/dlProduct/" + productId;
		// The reply reaches onSuccess with tag 11, where every detail field is filled in.
		stringRequest(url,
				true,11,
				null);
	}
	
	/**
	 * 加入购物车
	 */
	private void addToShoppingCart() {
		if(productId != null && !"".equals(productId)){
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/entry?code=" + productId +"&qty=1";
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("X-Token", token);
			mytask = new MyTimerTask(getActivity());
			// The task fires after 10 seconds. Only the success handlers and the buy-now error
			// branch cancel it, so after an add-to-cart error response it still runs. Each new
			// request overwrites mytask, so only the latest task can be cancelled.
			timer.schedule(mytask, 10*1000);
			// Success arrives as tag 13 and calls handlerAddShoppingToCart; a failure arrives in
			// onResponseError with tag 13.
			stringRequest(url,null ,true,
					13,headerMap);
		}else{
			Toast.makeText(getActivity(), "加入购物车失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 成功回调
	 */
	@Override
	protected <T> void onSuccess(String response, int tag) {
		// Every reply re-enables ll_attention, which onClick disables while a follow, unfollow or
		// wish-list request is pending, so repeated taps are ignored until a reply arrives.
		super.onSuccess(response, tag);
		ll_attention.setEnabled(true);
	
	  // Tag 11 is the product detail reply. Each optional field is shown with a bold black label,
	  // or its TextView is hidden when the value is empty.
	  if (tag == 11) {
			try {				
				JSONObject data1 = JSONObjectInstrumentation.init(response);
				// When the stock status code is outOfStock, the buy button gets a different label
				// and add-to-cart stops being clickable. onClick then treats the buy button as a
				// wish-list action because its text no longer equals the buy-now label.
				JSONObject status =(data1.has("stockLevelStatus"))?data1.optJSONObject("stockLevelStatus") : null; // 商品状态
				if (status != null) {
					String stockCode = status.optString("code");
					if (stockCode.equals("outOfStock")) { // 没有库存
						buy_tv.setText("到货通知");
						tv_addShopping
								.setBackgroundResource(R.color.text_color);
						tv_addShopping.setClickable(false);
					}
				}
			
				JSONObject jsonData = data1;
				this.productDetail = jsonData;
				//商品编号
				currentCodeString = jsonData.optString("code");
				code = new SpannableString("产品编号：" + jsonData.optString("code").replace("<br/>", ""));
				// The span covers characters 0 to 5, exactly the five-character label 产品编号：
				// including its full-width colon. Each field below uses its own label length, for
				// example 3 for 品牌：.
				code.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				code.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				tv_code.setText(code);
				
				//商品名称
				name = new SpannableString("产品标题：" + jsonData.optString("name").replace("<br/>", ""));
				//品牌
				brandName = new SpannableString("品牌："+ jsonData.optString("brandName").replace("<br/>", ""));
				brandName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
				brandName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				tv_brand.setText(brandName); 
				//产品系列名称
				if(jsonData.has("rangeName")){
					
					if(jsonData.optString("rangeName").length() > 0){
						ll_rangeName.setVisibility(View.VISIBLE);
						rangeName = new SpannableString("产品系列名称：" + jsonData.optString("rangeName").replace("<br/>", ""));
						// 产品系列名称： is seven characters long, hence the span from 0 to 7.
						rangeName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
						rangeName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						tv_rangeName.setText(rangeName); 
					}else{
						tv_rangeName.setVisibility(View.GONE);
					}
				}
				// optString returns an empty string for a missing key, so an absent field and an
				// empty field both hide their row.
				if (jsonData.optString("netContent").length() > 0) {
				//规格
					 netContent = new SpannableString("规格："+ jsonData.optString("netContent").replace("<br/>", ""));
					netContent.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					netContent.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					tv_norms.setText(netContent);
				} else {
					tv_norms.setVisibility(View.GONE);
				}
				//保质期
				String shelfLifes = jsonData.optString("shelfLife");
				if (shelfLifes.length()>0) {
					 shelfLife = new SpannableString("保质期：" + shelfLifes);
					 shelfLife.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 shelfLife.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_expiration.setText(shelfLife);
				} else {
					tv_expiration.setVisibility(View.GONE);
				}
				
				//产地
				if (jsonData.optString("originPlace").length() > 0) {
					 originPlace = new SpannableString("产地："+ jsonData.optString("originPlace").replace("<br/>", ""));
					 originPlace.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 originPlace.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_originPlace.setText(originPlace);
				} else {
					tv_originPlace.setVisibility(View.GONE);
				}
				
				//产品特色
				if (jsonData.optString("sellPoint").length() > 0) {
					 sellPoint = new SpannableString("产品特色："+ jsonData.optString("sellPoint").replace("<br/>", ""));
					 sellPoint.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 sellPoint.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_feature.setText(sellPoint);
					
				} else {
					tv_feature.setVisibility(View.GONE);
				}
				//会员尊享
				if (jsonData.optString("memberPrivil").length() > 0) {
					memberPrivil= new SpannableString("会员尊享：" + jsonData.optString("memberPrivil").replace("<br/>", ""));
					memberPrivil.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					memberPrivil.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					tv_memberPrivil.setText(memberPrivil);
				} else {
					tv_memberPrivil.setVisibility(View.GONE);
				}
				//产品功效
				if (jsonData.optString("efficacy").length() > 0) {
					efficacy= new SpannableString("产品功效：" + jsonData.optString("efficacy").replace("<br/>", ""));
					efficacy.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					efficacy.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					tv_effect.setText(efficacy);
				} else {
					tv_effect.setVisibility(View.GONE);
				}
				
				//使用方法
				if (jsonData.optString("usage").length() > 0) {
					 usage = new SpannableString("使用方法：" + jsonData.optString("usage").replace("<br/>", ""));
					 usage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);           
					 usage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_method.setText(usage);
				} else {
					tv_method.setVisibility(View.GONE);
				}
				//使用说明
				String instruForUseText=jsonData.optString("instruForUse");
				if (instruForUseText.length()>0) {
					 instruForUse= new SpannableString("使用说明：" + jsonData.optString("instruForUse").replace("<br/>", ""));
					 instruForUse.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 instruForUse.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_explain.setText(instruForUse);
				} else {
					tv_explain.setVisibility(View.GONE);
				}
				//使用部位
				if (jsonData.optString("useOfParts").length() > 0) {
					 useOfParts= new SpannableString("使用部位：" + jsonData.optString("useOfParts").replace("<br/>", ""));
					 useOfParts.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 useOfParts.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_part.setText(useOfParts);
				} else {
					tv_part.setVisibility(View.GONE);
				}
				//适用人群
				if (jsonData.optString("appliCrowd").length() > 0) {
					 appliCrowd= new SpannableString("适用人群：" + jsonData.optString("appliCrowd").replace("<br/>", ""));
					 appliCrowd.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 appliCrowd.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_appliCrowd.setText(appliCrowd);
				} else {
					tv_appliCrowd.setVisibility(View.GONE);
				}
				//执行标准
				if(jsonData.optString("standardImpl").length() > 0){
					
					 standardImpl = new SpannableString("执行标准：" + jsonData.optString("standardImpl").replace("<br/>", ""));
					 standardImpl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 standardImpl.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_standardImpl.setText(standardImpl);
				} else {
					tv_standardImpl.setVisibility(View.GONE);
				}
				//质地
				if(jsonData.optString("texture").length() > 0){
					
					 texture = new SpannableString("质地："+ jsonData.optString("texture").replace("<br/>", ""));
					 texture.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 texture.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					 tv_texture.setText(texture);
				} else {
					tv_texture.setVisibility(View.GONE);
				}
				
				//产品成分
				if (jsonData.optString("incridInstru").length() > 0) {
					 incridInstru = new SpannableString("产品成分：" + jsonData.optString("incridInstru").replace("<br/>", ""));
					 incridInstru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
					 incridInstru.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					 tv_element.setText(incridInstru);
				} else {
					tv_element.setVisibility(View.GONE);
				}

				// 主要成分
				if(jsonData.has("incridient")){
					if (jsonData.optString("incridient").length() > 0) {
						incridient = new SpannableString("主要成分：" + jsonData.optString("incridient").replace("<br/>", ""));
						incridient.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
						incridient.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
						 tv_incridient.setText(incridient);
					} else {
						tv_incridient.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	  } else if(tag == 13) {
		  handlerAddShoppingToCart();// 添加到购物车
		} else if(tag == 20) {
			handlerByNow(); // 立即购买
		}else if(tag == 16) {
			try {
				JSONObject data = JSONObjectInstrumentation.init(response);
				// getBoolean throws when ongoing is missing or not a boolean; the catch then
				// swallows it and no share window appears.
				boolean ongoing = data.getBoolean("ongoing");
				if(ongoing){
					// This local token re-reads the stored value and shadows the field.
					String token = preferences.getString("mobiToken", "");
					if (!token.equals("")) {
						String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/isLogin";
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token", token);
						stringRequest(url, true, 17,
								headMap);
					}else{
						showDialog();
					}
				}else{
					String categoryUrl = "http://app.shop.example:20000/rest/share/template/ANDROID?v=" + verName;
					stringRequest(categoryUrl, true,
							14, null);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if (tag == 17) {
				String categoryUrl = "http://app.shop.example:20000/rest/share/template/ANDROID?v=" + verName;
				stringRequest(categoryUrl, true,
						14, null);
		} else if(tag == 14) {
			try {
				JSONObject jsondata = JSONObjectInstrumentation.init(response);
				JSONObject json;
				if (jsondata != null) {
					json = jsondata.getJSONObject("object");
					if (json != null) {
						// 分享模板内容
						shareContext = json.getString("shareContext");
						if (!StringUtil.isEmpty(shareContext) && name != null && !StringUtil.isEmpty(name.toString())) {
							// For example, template "Buy #### now" and title 产品标题：X give "Buy
							// 产品标题：X now"; the title keeps its label prefix.
							String shareText = shareContext.replace("####", name); // 替换商品名称
							String url = json.optString("url");
							SharePopwindow popWindow = new SharePopwindow(context,
									shareText, StringUtil.isEmpty(url)?"":url, imageurls, rightImageView);
							popWindow.showAtLocation(rightImageView, Gravity.BOTTOM, 0, 0);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		} else if(tag == 4) {//购物车数量
			changs = 0;
			try {
				JSONObject data = JSONObjectInstrumentation.init(response);		
				if(data.has("entries")){
					JSONArray array = data.getJSONArray("entries");
						for (int i = 0; i < array.length(); i++) {
						
							JSONObject data1 =JSONObjectInstrumentation.init(array.getString(i));
							String countString = data1.optString("quantity");
							int count = Integer.parseInt(countString);
							changs += count;
						}
				}else{
					changs=0;
				}
				// A total of zero leaves tv_count and the stored count unchanged.
				if(changs!=0){
					tv_count.setVisibility(View.VISIBLE);
					tv_count.setText(new StringBuilder(String
							.valueOf(changs)).toString());
					edit.putString("shopCount", new StringBuilder(
							String.valueOf(changs)).toString());
					edit.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(tag == 10) {
			
			if (!StringUtil.isEmpty(token)) {
				if (getActivity() != null){
					Intent intent = new Intent(context, MyAccountAttentionActivity.class);
					intent.putExtra("code", productId);
					getActivity().startActivityForResult(intent, 100);
				}
			} else {
				jumpToLogin();
			}
			
		} else if(tag==15) {
			try {
				JSONArray arry = JSONArrayInstrumentation.init(response);
				for (int i = 0; i < arry.length(); i++) {
					JSONObject object = JSONObjectInstrumentation.init(arry.getString(i));
					JSONArray attention = object.optJSONArray("entries");
					for(int j = 0; attention != null && j < attention.length(); j++){
						JSONObject item = JSONObjectInstrumentation.init(attention.getString(j));
						JSONObject product = item.optJSONObject("product");
						if(product != null && product.optString("code").equals(currentCodeString)){
							img_icon.setImageResource(R.drawable.pro_buy_icon_cur);
							
							isAttention = true;
							wishListID = object.optString("code");
						}
					}
				}
			} catch (JSONException e) {
				LogUtil.e("DetailActivity", e.getMessage());
			}
		} else if(tag == 8){
			addToShoppingCart();
		} 

	  else if(tag==1001){
			wishListID = "";
			isAttention = false;
			Toast.makeText(getActivity(), "取消关注成功!", Toast.LENGTH_SHORT).show();
			img_icon.setImageResource(R.drawable.pro_buy_icon_02);
			if(productDetailFragement != null){
				productDetailFragement.refreshUi(false);
			}
		}
		
	}
	
	/**
	 * 处理加入购物车
	 */
	public void handlerAddShoppingToCart(){
		
		// Cancelling the timeout task keeps it from firing after the add has already succeeded.
		if(mytask != null){
			mytask.cancel();
			}
		Toast.makeText(getActivity(), "加入购物车成功!", Toast.LENGTH_SHORT).show();
		// Only a tap on the add-to-cart button sets skip, so only then is the cart count reloaded.
		if (skip > 0) {
			loadCategoryList();
		}
	}
	/**
	 * 失败回调
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Re-enabled on failure as well, so the follow control does not stay disabled.
		ll_attention.setEnabled(true);
		if(tag == 10){
			
		}else if(tag == 1001){
			Toast.makeText(getActivity(), "取消关注失败!", Toast.LENGTH_SHORT).show();
		}else if(tag == 17){
			// Only a 401 status opens the login dialog; other failures of the login check show
			// nothing.
			NetworkResponse response = error.networkResponse;
			if (response != null && response.statusCode == 401) {
				showDialog();
			}
		}else if(tag == 13){
			// The error body is read as UTF-8 JSON. A missing errorCode becomes "nodata", which
			// matches neither known code, so only E130002 (out of stock) and E200000 (system
			// error) show a toast.
			if (error.networkResponse!=null) {
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;  
					String jsonString =  new String(htmlBodyBytes , "utf-8");  
					if (jsonString!=null&&!jsonString.equals("")){
						try {
							JSONObject object = JSONObjectInstrumentation.init(jsonString);
							String errorCode = object.optString("errorCode", "nodata");
							if (errorCode.equals("E130002")) {
								Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
							}else if (errorCode.equals("E200000")) {
								Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
							}
							}catch(JSONException e) {
								e.printStackTrace();
							} 
						
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}else if(tag == 20){
			// A buy-now failure cancels its timeout task before the body is inspected; E130025
			// reports the purchase limit.
			if(mytask != null){
				mytask.cancel();
			}
			if (error.networkResponse!=null) {
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;  
					String jsonString =  new String(htmlBodyBytes , "utf-8");  
					if (jsonString!=null&&!jsonString.equals("")){
						try {
							JSONObject object = JSONObjectInstrumentation.init(jsonString);
							String errorCode = object.optString("errorCode", "nodata");
							if (errorCode.equals("E130025")) {
								Toast.makeText(getActivity(), "物品已超出购买限制", Toast.LENGTH_SHORT).show();
							}else if (errorCode.equals("E200000")) {
								Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
							}
							}catch(JSONException e) {
								e.printStackTrace();
							} 
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Login prompt before sharing. The negative button, labelled 确定, restores the tab widget and
	 * goes to login. The positive button, labelled 取消, skips login and fetches the share template
	 * anyway.
	 */
	private void showDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("温馨提示");
    	builder.setMessage("请先登录后再分享以便获取优惠券！");
    	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (homeActivity != null) {
					homeActivity.notifyTabWidgetUpdate();
				}	
				jumpToLogin();
			}
		});
    	builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				String categoryUrl = "http://app.shop.example:20000/rest/share/template/ANDROID?v=" + verName;
				stringRequest(categoryUrl, true,
						14, null);
			}
		});
    	AlertDialog alertDialog=builder.create();
		alertDialog.show();
    }

	/**
	 * 获取购物车数量
	 */
	private void loadCategoryList() {
		// Requests the cart under tag 4; onSuccess sums the quantities into the count badge.
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true,
				4, headMap);
	}
	
	/**
	 * 取消关注
	 */
	private void cancelAttention(){
		// Without a token the user is sent to login instead.
		if (!StringUtil.isEmpty(token)) {
			// wishListID identifies the list and currentCodeString the product; both come from the
			// arguments or from earlier replies.
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/shoppingListRemoveProduct?" + 
						"pk=" + wishListID + "&codeVariant=" + currentCodeString;
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			// Both callbacks handle the reply as tag 1001.
			stringRequest(url, null, true,
					1001, headMap);
		} else {
			jumpToLogin();
		}
	}
	@Override
	public void onClick(View v) {
		// The share icon starts the chain at tag 16.
		if (v == rightImageView){
			String url = "http://app.shop.example:20000/rest/shake/getActivityState?type=Share&v=" + verName;
			stringRequest(url, false,
					16, null);
		}
		else if (v==ll_attention) {
			// ll_attention stays disabled until a reply re-enables it. A followed product is
			// unfollowed; otherwise the wish list is loaded, and its tag 10 reply opens the
			// follow-list screen.
			if (isAttention) {
				ll_attention.setEnabled(false);
				cancelAttention();
			} else {
				ll_attention.setEnabled(false);
				loadWishLists();
			}
		} else if(v == kefuLayout){
			// The customer service page is added on top, in the container chosen by stateFlag.
			// This fragment is hidden and the transaction goes on the back stack, so pressing back
			// returns here.
			CustomFragement customFragement = new CustomFragement();
			Bundle bundle = new Bundle();
			bundle.putInt("stateFlag", stateFlag);
			bundle.putBoolean("isFromProductDetail", true);
			customFragement.setArguments(bundle);
  			FragmentTransaction transaction = getFragmentManager().beginTransaction();
  			if (stateFlag == 0 || stateFlag == 1) {
  				transaction.add(R.id.center_layout_1, customFragement);
			} else if (stateFlag == 2) {
				transaction.add(R.id.center_layout_2, customFragement);
			}else if (stateFlag == 3) {
				transaction.add(R.id.center_layout_3, customFragement);
			}else if (stateFlag == 4) {
				transaction.add(R.id.center_layout_4, customFragement);
			}else if (stateFlag == 5) {
				transaction.add(R.id.center_layout_5, customFragement);
			}
  			transaction.hide(this);
  			transaction.addToBackStack(null);
  			// commitAllowingStateLoss lets the commit go through even after the activity has saved
  			// its state, but the change can be lost on restore.
  			transaction.commitAllowingStateLoss();
		} else if(v == ll_shopping){
			if (homeActivity!=null) {
				// Switches the host to tab 10021, then pops this page.
				homeActivity.onTabSelected(10021);
				getFragmentManager().popBackStack();
			}
		}else if(v== tv_addShopping){
			// Marks that the add came from this button, so a success refreshes the cart count.
			skip = 1;
			addToShoppingCart();
		}else if(v == buy_tv){
			String token = preferences.getString("mobiToken", null);
			// The label decides the action. With the buy-now label, the product is bought, or the
			// user is asked to log in when there is no token. Any other label, such as the
			// out-of-stock one set by tag 11, loads the wish list like the follow button does.
			if(buy_tv.getText().equals("立即购买")){
				if (!StringUtil.isEmpty(token)) {
					productBuyNow();
				}else{
					jumpToLogin();
				}
			} else {
				ll_attention.setEnabled(false);
				loadWishLists();
		}
		
		}else if(v == btnLeft){
			// Calls bottomTabInvisible on the host, then pops this page.
			homeActivity.bottomTabInvisible();
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The application holds flags set by other screens. Each flag is cleared after it is
		// handled, so its action runs once per flag.
		if (application.isAttentionSuccess()) {
			getAttentionProductLists();
			application.setAttentionSuccess(false);
		}
		if (application.isShare()) {
			// The share-success window shows the price stored in the application.
			ShareSuccessPopwindow popwindow = new ShareSuccessPopwindow(getActivity(), application.getPrice());
			popwindow.showAtLocation(rightImageView, Gravity.CENTER, 0, 0);
			application.setShare(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Requests queued under tag 12 are cancelled when the page stops.
		application.cancelPendingRequests(12);
	}
	
	/**
	 * 立即购买
	 */
	public void productBuyNow() {
		// Buy-now uses the code from the detail reply, so nothing happens until tag 11 has
		// arrived. Success arrives as tag 20, which stores the product and opens the order confirm
		// page.
		if (!StringUtil.isEmpty(currentCodeString)) {
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/buynow?code="
					+ currentCodeString +"&qty=1";
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("X-Token", token);
			mytask = new MyTimerTask(getActivity());
			timer.schedule(mytask, 10*1000);
			stringRequest(url, null, true,
					20, headerMap);
		}
	}
	
	public void handlerByNow(){
		if(mytask != null){
			mytask.cancel();
		}
		// The product id is stored as "sole" and "anew" is set to "true" in the LORREVO
		// preferences before the confirm page opens.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("sole", productId);
		editor.putString("anew", "true");
		editor.commit();
		// The confirm page is pushed into the container chosen by stateFlag.
		jumpFragement();
	}
	
	/**
	 * 切换状态栏
	 */
	protected void cutFlag() {
		// From KitKat on, the status bar is made translucent and tinted #2c2c2c through
		// SystemBarTintManager; on older versions nothing changes.
		Window window = getActivity().getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
			tintManager.setStatusBarTintEnabled(true);  
			tintManager.setNavigationBarTintEnabled(true);  
			 tintManager.setTintColor(Color.parseColor("#2c2c2c"));  
		}  
	}
	
	/**
	 * 跳转购物车支付界面
	 */
	public void jumpFragement() {
		// The confirm page receives stateFlag plus empty memberId and responses strings.
		ShoppingCartSubmitConfirmFragment  shopPayFragment = new ShoppingCartSubmitConfirmFragment();
		if (getFragmentManager() != null) {
			FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putInt("stateFlag", stateFlag);
			bundle.putString("memberId", "");
			bundle.putString("responses", "");
			shopPayFragment.setArguments(bundle);
			if (stateFlag == 0 || stateFlag == 1) {
				transaction2.add(R.id.center_layout_1, shopPayFragment);
			} else if (stateFlag == 2) {
				transaction2.add(R.id.center_layout_2, shopPayFragment);
			}else if (stateFlag == 3) {
				transaction2.add(R.id.center_layout_3, shopPayFragment);
			}else if (stateFlag == 4) {
				transaction2.add(R.id.center_layout_4, shopPayFragment);
			}else if (stateFlag == 5) {
				transaction2.add(R.id.center_layout_5, shopPayFragment);
			}
			transaction2.hide(this);
			// The back-stack entry is named with the pay fragment's class string, which
			// popBackStack by name can match.
			transaction2.addToBackStack("com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartPayFragment");
			transaction2.commitAllowingStateLoss();
		}
	}
	
	/**
	 * 未登录时跳转登录
	 */
	public void jumpToLogin(){
		// The user's uid, noVip and number are cleared from LORREVO, then this fragment is popped
		// and tab 3 is selected.
		SharedPreferences.Editor et = preferences.edit();
		et.remove("uid");
		et.remove("noVip");
		et.remove("number");
		et.commit();
		if (getFragmentManager() != null) {
			// The host's back-handler reference is cleared before this page is popped.
			homeActivity.mBackHandedFragment=null;
			getFragmentManager().popBackStack();
			if (homeActivity!=null) {
				// Both the selected tab and the tab widget display switch to the account tab.
				homeActivity.onTabSelected(HomeActivity.MYACCOUNT_FRAGMENT_INDEX);
				homeActivity.mTabWidget.setTabsDisplay(getActivity(), HomeActivity.MYACCOUNT_FRAGMENT_INDEX);
			}
		}
		finishFragement(HomePageFragment.class.getName());
	}
	
	public void finishFragement(String fragementName) {
	}

	/**
	 * Hides the tab widget again, with the same guards as onCreate.
	 */
	public void refreshUi() {
		if (this.homeActivity != null && this.homeActivity.mTabWidget != null) {
			this.homeActivity.mTabWidget.setVisibility(View.GONE);
		}
	}
	/**
	 * 收藏接口请求
	 */
	private void loadWishLists(){
		// The tag 10 reply opens the follow-list screen; without a token the user goes to login
		// instead.
		if (!StringUtil.isEmpty(token)) {
			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
					
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			stringRequest(url, true,
					10, headMap);
		} else {
			jumpToLogin();
		}
	}

}
