/*
 * Shows one product's detail screen inside the host activity's tab containers. On view creation it
 * reads stored session values, wires the views, issues tagged network requests for the product,
 * the cart and the wishlist, and loads a serialized browsing history. Every response returns
 * through onSuccess or onResponseError keyed by an integer tag, and that tag's handler updates the
 * views or starts the next request; sharing, for example, runs activity state, then login check,
 * then share template. Handling the product also moves it to the front of the history, which is
 * capped at 20 and saved as Base64 serialized bytes. Moving to the more-details, customer-service
 * or checkout screen adds a fragment to the container chosen by stateFlag and hides this one.
 */
package com.lorrevo.activitys.productdetail.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.SystemBarTintManager;
import com.lorrevo.activitys.classify.MyAccountAttentionActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.fragement.HomePageFragment;
import com.lorrevo.activitys.home.model.ChannelProduct;
import com.lorrevo.activitys.more.fragement.CustomFragement;
import com.lorrevo.activitys.productdetail.activity.EvaluateActivity;
import com.lorrevo.activitys.productdetail.activity.ViewPagerActivity;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.components.BackHandledFragment;
import com.lorrevo.components.BackHandledInterface;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.views.ImageCycleView;
import com.lorrevo.views.SharePopwindow;
import com.lorrevo.views.ShareSuccessPopwindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击商品入口 进入商品详情页
 */
public class ProductDetailFragement extends BackHandledFragment implements
		View.OnClickListener , BackHandledInterface{

	private ImageCycleView imageCycleView; // 商品轮播图
	private LinearLayout ll_details;
	LinearLayout ll_pro_detail_comment;
	/**
	 * Read from the arguments. 0 and 1 pick center_layout_1 and 2 to 5 pick center_layout_2 to
	 * center_layout_5 in every navigation method here; any other value adds no fragment, but the
	 * transaction still hides this one.
	 */
	public int stateFlag;// 决定新页面添加到哪个容器布局
	private ImageView rightImageView, btnLeft;// 分享
	private TextView tv_messeage;
	/**
	 * Ten dp converted to pixels in initViews; the layout handler uses it as the unit for the
	 * bottom bar's height and margins.
	 */
	private int paddingtop;
	private String verName;// 当前版本信息
	private LinearLayout bottomLayout;
	private RelativeLayout ationBarRelayout;// 返回 分享 所在的布局
	private ScrollView topScrollView;// 图片 标志 文字 所在的布局
	private TextView product_more_tv, tv_value, tv_formattedValue, tv_intro;// 商品名称
	private TextView v_line1, v_line2;
	/**
	 * list holds gallery URLs of the product format and feeds the carousel and the more-details
	 * fragment; list1 holds gallery URLs of the zoom format for the full-screen viewer; list2
	 * repeats list's filter, and its first entry becomes imageurls.
	 */
	private ArrayList<String> list, list1, list2; // 轮播地址
	/**
	 * Starts as the "code" argument and is overwritten by the response's "code" field in
	 * handleProductDetails; cart, buy-now, wishlist matching and the history entry all use it.
	 */
	private String code;// 商品唯一标志
	/**
	 * imageurls is the first product gallery image, passed to the share popup and the more-details
	 * fragment; shareContext is the share template whose "####" is replaced with the product name.
	 */
	private String imageurls, shareContext;// 分享的地址链接
	private LinearLayout ll_attention, kefuLayout,
			ll_shopping;
	private TextView tv_number, tv_addShopping;// 加入购物车
	private ImageView del_btn_imagev, add_btn_imagev;// 删除 添加
	private TextView buy_tv;// 立即购买
	/**
	 * preferences is the main store for token, version and history; sp is a second file where
	 * handlerLoadCategoryList writes the cart total under "shopCount".
	 */
	private SharedPreferences preferences, sp;
	private CustomApplication application;
	/**
	 * Set when a promotion carries exactly one specificAttrs value; once the promotion loop ends
	 * it makes that value, kept in parse, the displayed price.
	 */
	private boolean isHasYhj = false;// 是否含有促销价
	/**
	 * The member price formatted to two decimals, copied into the history entry for this product.
	 */
	private String memberPrice = "";
	private SharedPreferences.Editor edit;
	private TextView current_cart_selectshopping_num;// 购物车数量
	private TextView tv_userName, tv_userComment, tv_userTime, tv_userName1, tv_userComment1, tv_userTime1;
	private ImageView img_icon, iv_userImg1;// 收藏图标
	private LinearLayout ll_sold, ll_number1, ll_number2, ll_state;
	private ImageView img_enter;
	private TextView tv_vipmoney;//vip价
	private RatingBar rb_comment;
	private LinearLayout product_detail_ll;
	private ImageView product_iv_expressage,product_iv_stores;//快递 门店
	private TextView product_tv_expressage,product_tv_stores;
	private Context context;


	/**
	 * height is the screen height; height1, height2 and height3 are the bottom bar, action bar and
	 * top scroll view heights, each captured once on first layout.
	 */
	private int height, height1, height2, height3;

	/**
	 * Each of the three first-layout listeners posts message 0 here, and the work runs only after
	 * all three heights are nonzero, so the order in which the views lay out does not matter.
	 * Example: height 1920, paddingtop 30, height2 150, height3 1000 and height1 144 give exHeight
	 * 30+150+1000+120 = 1300. That is below 1920, so the bottom bar gets height 90 and a top
	 * margin of 1920-1300+150+144 = 914.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (height1 != 0 && height2 != 0 && height3 != 0) {
				int exHeight = paddingtop + height2 + height3 + 120;
				if (exHeight < height) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, paddingtop * 3);
					params.setMargins(0, height - exHeight + height2 + height1, 0, paddingtop);
					if (bottomLayout != null) {
						bottomLayout.setLayoutParams(params);
					}
				}
			}
			// Returning false leaves the message unconsumed, so the Handler's own handleMessage
			// also runs.
			return false;
		}
	});

	/**
	 * Set only when the host is exactly HomeActivity, because the check compares class names and
	 * not instanceof. It stays null for any other host, which is why each use checks it.
	 */
	HomeActivity mainActivity;
	
	/**
	 * 促销价
	 */
	double parse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		// An exact class-name match, so a subclass of HomeActivity leaves mainActivity null. The
		// tab widget is hidden while this screen is showing.
		if (activity!=null && "com.lorrevo.activitys.home.activity.HomeActivity".equals(activity.getClass().getName())){
			mainActivity = (HomeActivity) getActivity();
			if (mainActivity!=null && mainActivity.mTabWidget!=null){
				mainActivity.mTabWidget.setVisibility(View.GONE);
			}
			preference = mainActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's own LayoutParams are not applied against
		// the container.
		View view = inflater.inflate(R.layout.activity_product_detail, null);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: getIntentBaseInfo supplies the token, verName and productId used by every
		// later request, and initViews must create the views before setOnclickListener registers
		// layout listeners on them. The history is read here, and handleProductDetails later
		// merges the current product into it.
		getIntentBaseInfo();
		// The share SDK is initialised before any click can open the share popup.
		ShareSDK.initSDK(getActivity());
		initViews(view);
		setOnclickListener();
		getProductDetails();
		readLocalHistoryProductList();
		loadCategoryList();
		getAttentionProductLists();
	}
	
	@Override
	public String getFragmentName() {
		return "ProductDetailFragement";
	}

	/**
	 * 获取跳转的基本信息
	 */
	public void getIntentBaseInfo() {
		// An empty stored verName falls back to getVerName, so version-tagged URLs always carry a
		// value. An empty mobiToken means no session, and the wishlist and cart-cancel actions
		// send the user to login instead.
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE); 
		sp = getActivity().getSharedPreferences("IDENT", Context.MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		if (StringUtil.isEmpty(verName)) {
			verName = getVerName(getActivity());
		}
		token = preferences.getString("mobiToken", "");
		edit = sp.edit();
		application = (CustomApplication) getActivity().getApplication();
		// 点击商品获取的id
		if (getArguments() != null) {
			// code and productId start from the same argument; only code is later replaced by the
			// response's value.
			code = productId = getArguments().getString("code");
			stateFlag = getArguments().getInt("stateFlag");
		}
	}

	private void initViews(View view) {
		lv = (LinearLayout) view.findViewById(R.id.lv);
		imageCycleView = (ImageCycleView) view.findViewById(R.id.product_banner_imageView);
		imageCycleView.setHomePage(false);
		ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
		ll_pro_detail_comment = (LinearLayout) view
				.findViewById(R.id.ll_pro_detail_comment);
		context = getActivity();
		bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		ationBarRelayout = (RelativeLayout) view.findViewById(R.id.actionbar_relayout);
		topScrollView = (ScrollView) view.findViewById(R.id.topscrollview);
		// Screen height and the 10dp unit are taken here, before the layout listeners can fire and
		// post to the handler.
		height = ScreenUtils.getScreenHeight(getActivity());
		paddingtop = ScreenUtils.dip2px(getActivity(), 10);
		btnLeft = (ImageView) view.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE); 
		rightImageView = (ImageView) view.findViewById(R.id.title_right_imageV);
		product_more_tv = (TextView) view.findViewById(R.id.tv_examine);
		product_more_tv.setOnClickListener(this);
		tv_messeage = (TextView) view.findViewById(R.id.tv_messeage);
		tv_messeage.setOnClickListener(this);
		tv_intro = (TextView) view.findViewById(R.id.tv_intro);
		tv_value = (TextView) view.findViewById(R.id.tv_value);
		tv_formattedValue = (TextView) view.findViewById(R.id.tv_formattedValue);
		ll_attention = (LinearLayout) view.findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		kefuLayout = (LinearLayout) view.findViewById(R.id.weikefu_layout);
		kefuLayout.setOnClickListener(this);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		
		del_btn_imagev = (ImageView) view.findViewById(R.id.del_btn_imagev);
		add_btn_imagev = (ImageView) view.findViewById(R.id.add_btn_imagev);
		del_btn_imagev.setOnClickListener(this);
		add_btn_imagev.setOnClickListener(this);
		ll_shopping = (LinearLayout) view.findViewById(R.id.ll_shopping);
		ll_shopping.setOnClickListener(this);
		tv_addShopping = (TextView) view.findViewById(R.id.tv_addShopping);
		tv_addShopping.setOnClickListener(this);
		buy_tv = (TextView) view.findViewById(R.id.tv_atonce);
		buy_tv.setOnClickListener(this);
		
		tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		tv_userComment = (TextView) view.findViewById(R.id.tv_userComment);
		tv_userTime = (TextView) view.findViewById(R.id.tv_userTime);
		iv_userImg1 = (ImageView) view.findViewById(R.id.iv_userImg1);
		tv_userName1 = (TextView) view.findViewById(R.id.tv_userName1);
		tv_userComment1 = (TextView) view.findViewById(R.id.tv_userComment1);
		tv_userTime1 = (TextView) view.findViewById(R.id.tv_userTime1);
		
		current_cart_selectshopping_num = (TextView) view.findViewById(R.id.tv_count);
		// 收藏商品
		img_icon = (ImageView) view.findViewById(R.id.img_icon);
		ll_sold = (LinearLayout) view.findViewById(R.id.ll_sold);
		ll_number1 = (LinearLayout) view.findViewById(R.id.ll_number1);
		ll_number2 = (LinearLayout) view.findViewById(R.id.ll_number2);
		ll_state = (LinearLayout) view.findViewById(R.id.ll_state);
		v_line1 = (TextView) view.findViewById(R.id.v_line1);
		v_line2 = (TextView) view.findViewById(R.id.v_line2);
		img_enter = (ImageView) view.findViewById(R.id.img_enter);
		tv_vipmoney = (TextView) view.findViewById(R.id.tv_vipmoney);
		rb_comment = (RatingBar) view.findViewById(R.id.rb_comment);

		product_detail_ll = (LinearLayout) view.findViewById(R.id.product_detail_ll);
		product_iv_expressage = (ImageView) view.findViewById(R.id.product_iv_expressage);
		product_tv_expressage = (TextView) view.findViewById(R.id.product_tv_expressage);
		product_iv_stores = (ImageView) view.findViewById(R.id.product_iv_stores);
		product_tv_stores = (TextView) view.findViewById(R.id.product_tv_stores);

		// The delivery row starts hidden; handleProductDetails shows it when either delivery flag
		// is true.
		product_detail_ll.setVisibility(View.GONE);
	}

	/**
	 * Despite the name, this registers layout observers: three one-shot listeners record view
	 * heights for the handler, and one lasting listener triggers loading of the detail images.
	 */
	public void setOnclickListener() {
		ViewTreeObserver vto = bottomLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself before reading the height, so each height is
						// measured once and later relayouts do not repost.
						bottomLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						height1 = bottomLayout.getHeight();
						handler.sendEmptyMessage(0);
					}
				});
		
		ViewTreeObserver vbar = ationBarRelayout.getViewTreeObserver();
		vbar.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ationBarRelayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						height2 = ationBarRelayout.getHeight();
						handler.sendEmptyMessage(0);
					}
				});
		
		ViewTreeObserver vBit = topScrollView.getViewTreeObserver();
		vBit.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						topScrollView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						height3 = topScrollView.getHeight();
						handler.sendEmptyMessage(0);
					}
				});
		// ScrollView布局底边不大于0时加载图文详情
		topScrollView
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						// bottom is the scroll view's bottom edge relative to its parent; at or
						// above the parent's top the detail images are requested, and the loadPic
						// guard in dragDetails stops refetching once a response has been handled.
						if (bottom <= 0) {
							dragDetails();
						}
					}
				});
	}

	/***
	 * 加载本地数据历史
	 */
	private void readLocalHistoryProductList() {
		// An empty or missing value keeps the empty list from field initialisation. Any decode or
		// read error is only logged, and productList stays empty.
		String tempBase64 = preferences.getString("historyList", "");
		if (!StringUtil.isEmpty(tempBase64)) {
			byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				// An unchecked cast; the stored bytes are whatever saveHistory last wrote with
				// writeObject.
				productList = (List<ChannelProduct>) ois.readObject();
			} catch (StreamCorruptedException e) {
				LogUtil.e("PulldownMenuView", e.getMessage());
			} catch (IOException e) {
				LogUtil.e("PulldownMenuView", e.getMessage());
			} catch (ClassNotFoundException e) {
				LogUtil.e("PulldownMenuView", e.getMessage());
			}
		}
	}

	/***
	 * 保存历史
	 */
	private void saveHistory() {
		// Serialises the whole productList and stores it as Base64 text under "historyList".
		// writeObject needs every element to be Serializable; otherwise it throws an IOException
		// that is printed, and nothing is stored.
		SharedPreferences.Editor editor = preferences.edit();
		// 将序列化后的数据转成Base64，然后存储到SharedPreferences中
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(productList);
			String tempBase64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			editor.putString("historyList", tempBase64);
			// commit writes synchronously before the streams are closed.
			editor.commit();
			oos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch(Exception e){}
	}

	/**
	 * Requests the full product record with tag 11. A MyTimerTask is scheduled for 10 seconds on
	 * the inherited timer and cancelled in handleProductDetails when the response arrives.
	 */
	private void getProductDetails() {
		String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/products/dlProduct/"
				+ productId;
		mytask2 = new MyTimerTask(getActivity());
		timer.schedule(mytask2, 10000);
		stringRequest(url, true, 11,null);
	}
	
	/**
	 * Requests the image-detail list with tag 12 only while loadPic is 0. handlerDragDetails
	 * increments it, so a handled response stops further layout changes from refetching.
	 */
	private void dragDetails() {
		String url = "http://app.watsonsestore.com.cn:20000/rest/image/details/"
				+ productId + "?v=" + verName;
		if(loadPic==0){
			stringRequest(url, true, 12, null);
		}
	}

	/**
	 * 加入购物车
	 */
	private void addShoppingToCart() {
		// Without a code nothing is sent, and a failure toast is shown.
		if (code == null || "".equals(code)) {
			Toast.makeText(getActivity(), "加入购物车失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The quantity comes from the tv_number text, which the plus and minus buttons keep
		// between 1 and 99.
		String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/cart/entry?"
				+ "code="
				+ code
				+ "&qty="
				+ StringUtil.toInt(tv_number.getText().toString().trim());
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("X-Token", token);
		mytask = new MyTimerTask(getActivity());
		timer.schedule(mytask, 10000);
		// Tag 13 routes success to handlerAddShoppingToCart and failure to the error-code toasts
		// in onResponseError; mytask is cancelled only on success.
		stringRequest(url, null, true, 13, headerMap);
	}

	//立即购买
	public void productBuyNow() { 
	    // Buy-now request with the same code and quantity as add-to-cart but under tag 20. Success
	    // goes to handlerByNow and errors go to the tag 20 branch of onResponseError.
	    String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/cart/buynow?"+"code="+
	    		code+"&qty="+StringUtil.toInt(tv_number.getText().toString().trim());  
		Map<String,String> headerMap=new HashMap<String, String>();
		headerMap.put("X-Token", token);
		mytask = new MyTimerTask(getActivity());
		timer.schedule(mytask, 10000);
	    stringRequest(url, null,true, 20, headerMap); 
	} 
	
	/**
	 * Fetches the wishlists with tag 15 so handleGetAttentionProductLists can mark whether this
	 * product is already followed.
	 */
	private void getAttentionProductLists() {
		String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/products/wishlist";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true,  15, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// The attention button is disabled on click until a response arrives; re-enabling it here
		// and in onResponseError covers both outcomes.
		ll_attention.setEnabled(true);
		if (tag == 4) {// 得到购物车数量
			handlerLoadCategoryList(response);
		} else if (tag == 8) {
			addShoppingToCart();
		} else if (tag == 10) {
			// The wishlist request itself is sent only with a token, so this branch normally opens
			// the follow screen. The follow screen is started for result with request code 100
			// from the activity, so this fragment's onActivityResult does not receive the result.
			if (!StringUtil.isEmpty(token)) {
				if (getActivity()!=null) {
					// 关注
					Context context = ProductDetailFragement.this.context;
					Intent intent = new Intent(context,MyAccountAttentionActivity.class);
					intent.putExtra("code", productId);
					getActivity().startActivityForResult(intent, 100);
				}
			} else {
				jumpToLogin();
			}
		} else if (tag == 11) {
			handleProductDetails(response);
		} else if (tag == 12) {
			handlerDragDetails(response);
		} else if (tag == 13) {
			handlerAddShoppingToCart();
		} else if (tag == 14) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					// getJSONObject and getString throw when the key is missing, which ends this
					// branch in the catch block without a popup.
					JSONObject js = obj.getJSONObject("object");
					if (js != null) {
						shareContext = js.getString("shareContext");
						if (!StringUtil.isEmpty(shareContext) && !StringUtil.isEmpty(tv_intro.getText().toString())) {
							String shareUrl = js.optString("url");
							// The template's "####" becomes the product name, for example "Try
							// ####" with name "Lotion" gives "Try Lotion". The popup also needs a
							// non-empty template and name, and it receives the template's url as
							// its image URL (empty when absent) plus the product gallery image.
							shareText = shareContext
									.replace("####", tv_intro.getText());
							String shareImageUrl = "";
							if (!StringUtil.isEmpty(shareUrl)) {
								shareImageUrl = shareUrl;
							} 
							SharePopwindow popWindow = new SharePopwindow(context, shareText, shareImageUrl,imageurls,rightImageView);
							popWindow.showAtLocation(rightImageView, Gravity.BOTTOM,0, 0);
						}
					}
				}
			} catch (JSONException e) {
				Log.e("tag", e.getMessage());
				e.printStackTrace();
			}
		} else if(tag==15){
			handleGetAttentionProductLists(response);
		}
		else if(tag==16){
			try {
				// Share flow: while a share activity is ongoing, a stored token is first checked
				// against the server with tag 17, and with no token the login prompt appears. When
				// no activity is running, the share template is fetched directly with tag 14.
				boolean ongoing = new JSONObject(response).getBoolean("ongoing");
				if(ongoing){
					String token = preferences.getString("mobiToken", "");
					if(!token.equals("")){
						String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/customers/isLogin";
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token", token);
						stringRequest(url, true, 17, headMap);
					}else{
						showDialog();
					}
				}else{
					String url = "http://app.watsonsestore.com.cn:20000/rest/share/template/ANDROID?v="
							+ verName;
					stringRequest(url, true, 14, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag==17){
			// The token was accepted, so the share template is fetched. A 401 here goes instead to
			// onResponseError, which shows the login prompt.
			String url = "http://app.watsonsestore.com.cn:20000/rest/share/template/ANDROID?v="
					+ verName;
			stringRequest(url, true, 14, null);
		} else if(tag==20){//立即购买
			handlerByNow();  
	    }else if(tag==30){//清除当前其他购物车 
	    	handleCartCancel(response);	
	    }else if(tag==33){
	}else if(tag==1001){//取消关注
		// Clearing wishListID and isAttention makes the next attention click follow again instead
		// of unfollowing.
		wishListID="";
		isAttention=false;
		Toast.makeText(getActivity(), "取消关注成功!", Toast.LENGTH_SHORT).show();
		img_icon.setImageResource(R.drawable.pro_buy_icon_02);
	}
	}

	/**
	 * 得到购物车商品数量
	 */
	private void loadCategoryList() {
		// Cart contents with tag 4. handlerLoadCategoryList sums their quantities into the badge.
		String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/cart";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, false,  4, headMap);
	}
	
	/**
	 * Needs wishListID from handleGetAttentionProductLists to name the list to remove from.
	 * Without a token the user is sent to login instead.
	 */
	private void cancelAttention() {
		if (!StringUtil.isEmpty(token)) {
			String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/customers/shoppingListRemoveProduct?pk="
					+ wishListID + "&codeVariant=" + code;
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			stringRequest(url, null, true,1001, headMap);
		} else {
			jumpToLogin();
		}
	}
	
	/**
	 * 创建控件详情拖动详情
	 */
	private View createView(String url) {
		// Width is the screen width minus 20dp of margin. The new ImageView is not laid out yet,
		// so getHeight is 0 and Glide is asked for width*2 pixels of height; for example 1080-60 =
		// 1020 wide gives 2040 tall. fitCenter keeps the image's aspect ratio inside that box.
		int width = DeviceUtil.getScreenWidth(getActivity())- DeviceUtil.dip2px(getActivity(), 20);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(params);
		// Glide is not started for a finishing activity; an empty ImageView is still returned and
		// added.
		if(!getActivity().isFinishing()){
		Glide.with(this).load(url).placeholder(R.drawable.defaultx)
				.override(width, imageView.getHeight() <= 0 ? width * 2 : imageView.getHeight())
				.fitCenter().into(imageView);
		}
		return imageView;
	}
	
	/**
	 * Login prompt before sharing. The negative button goes to login after refreshing the tab
	 * widget, and the positive button dismisses the prompt and still fetches the share template
	 * with tag 14, so sharing goes ahead without a session.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("请先登录后再分享以便获取优惠券！");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(mainActivity!=null){
					mainActivity.notifyTabWidgetUpdate();
				}
				jumpToLogin();
			}
		});
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				String url = "http://app.watsonsestore.com.cn:20000/rest/share/template/ANDROID?v="
						+ verName;
				stringRequest(url, true, 14, null);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// These flags live on the application object and are set by other screens; each is reset
		// after use so its action runs once per event.
		if (application.isAttentionSuccess()) {
			getAttentionProductLists();
			application.setAttentionSuccess(false);
		}
		if (application.isShare()) {
			ShareSuccessPopwindow popwindow = new ShareSuccessPopwindow(getActivity(), application.getPrice());
			popwindow.showAtLocation(rightImageView, Gravity.CENTER, 0, 0);
			application.setShare(false);
		}
		// The cart count is refreshed on every resume, so changes made on other screens show up
		// here.
		loadCategoryList();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels a pending detail-image request. If it had not returned, loadPic is still 0, so a
		// later layout change requests it again.
		application.cancelPendingRequests(12);
	}

	@Override
	public void onClick(View v) {
		// Share starts by checking the share activity state with tag 16; onSuccess then chains the
		// login check and the template.
		if (v == rightImageView) {
			String url = "http://app.watsonsestore.com.cn:20000/rest/shake/getActivityState?type=Share&v="
					+ verName;
			stringRequest(url, false, 16, null);
		} else if (v == ll_attention) {
			// isAttention chooses between unfollow (tag 1001) and follow (wishlist fetch, tag 10).
			// The button stays disabled until that response comes back.
			if (isAttention) {
				ll_attention.setEnabled(false);
				cancelAttention();
			} else {
				ll_attention.setEnabled(false);
				loadWishLists();
			}
		} else if (v == kefuLayout) {
			// Customer service opens as a fragment in the same container as this one; this
			// fragment is hidden and the change goes on the back stack, so back returns here.
			CustomFragement customFragement = new CustomFragement();
			Bundle bundle = new Bundle();
			bundle.putInt("stateFlag", this.stateFlag);
			bundle.putBoolean("isFromProductDetail", true);
			customFragement.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if(stateFlag == 0 || stateFlag == 1){
				transaction.add(R.id.center_layout_1, customFragement);
			}else if(stateFlag == 2){
				transaction.add(R.id.center_layout_2, customFragement);
			}else if(stateFlag == 3){
				transaction.add(R.id.center_layout_3, customFragement);
			}else if(stateFlag == 4){
				transaction.add(R.id.center_layout_4, customFragement);
			}else if(stateFlag == 5){
				transaction.add(R.id.center_layout_5, customFragement);
			}
			transaction.hide(this);
			transaction.addToBackStack(null);
			// commitAllowingStateLoss lets the transaction go through even after the host has
			// saved its state.
			transaction.commitAllowingStateLoss();
		} else if (v == product_more_tv) {
			ProductDetailMoreFragement productDetailMoreFragement = new ProductDetailMoreFragement();
			if(getFragmentManager()!=null){
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("productId", productId);
				bundle.putString("imageurls", imageurls);
				bundle.putString("wishListID", wishListID);
				// Passes the carousel URLs and current follow state so the more-details screen can
				// start consistent with this one.
				bundle.putStringArrayList("list",list);
				bundle.putInt("stateFlag", this.stateFlag);
				bundle.putBoolean("isAttention", isAttention);
				productDetailMoreFragement.setArguments(bundle);
				// A direct reference back to this fragment, kept so the more-details screen can
				// hold it; refreshUi(boolean) keeps the icon and isAttention in step.
				productDetailMoreFragement.productDetailFragement=this;
				if(stateFlag == 0 || stateFlag == 1){
					transaction.add(R.id.center_layout_1, productDetailMoreFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement");
				}else if(stateFlag == 2){
					transaction.add(R.id.center_layout_2, productDetailMoreFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement");
				}else if(stateFlag == 3){
					transaction.add(R.id.center_layout_3, productDetailMoreFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement");
				}else if(stateFlag == 4){
					transaction.add(R.id.center_layout_4, productDetailMoreFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement");
				}else if(stateFlag == 5){
					transaction.add(R.id.center_layout_5, productDetailMoreFragement,"com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement");
				}
				transaction.hide(this);
				transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement");
				transaction.commitAllowingStateLoss();
			}
		} else if (v == del_btn_imagev) {
			// The quantity is clamped to 1..99: minus at 1 stays 1, and plus at 99 stays 99 with a
			// toast.
			if (number == 1) {
				number = 1;
				tv_number.setText(number + "");
			} else {
				number--;
				tv_number.setText(number + "");
			}

		} else if (v == add_btn_imagev) {
			if (number == 99) {
				number = 99;
				tv_number.setText(number + "");
				Toast.makeText(context, "数量最多为99", Toast.LENGTH_SHORT).show();
			} else {
				number++;
				tv_number.setText(number + "");
			}

		} else if (v == ll_shopping) {
			// Switches the host to its cart tab and pops this fragment; without a HomeActivity
			// host nothing happens.
			if(mainActivity!=null){
				mainActivity.onTabSelected(10021);
				getFragmentManager().popBackStack();
			}
		} else if (v == tv_addShopping) {
			// skip set to 1 makes handlerAddShoppingToCart refresh the cart badge after a
			// successful add.
			skip = 1;
			addShoppingToCart();
		} else if (v == buy_tv) {
			String token = preferences.getString("mobiToken", null);
			// The button keeps its buy-now label unless handleProductDetails relabels it for an
			// out-of-stock product. In that case the click fetches the wishlist like the attention
			// button does.
			if (buy_tv.getText().equals("立即购买")) {
				if (!StringUtil.isEmpty(token)) {
					productBuyNow();	
				} else {
					jumpToLogin();
				}
			} else {
				ll_attention.setEnabled(false);
				loadWishLists();
			}

		}else if(v == btnLeft){//点击back
			
			// Looks at the entry just below the top of the back stack. If it is the first-page web
			// fragment the bottom tabs are hidden, otherwise the tab widget is refreshed, and in
			// either case this fragment is popped. Example: with 3 entries, index 1 is checked.
			if(mainActivity!=null){
				if(getFragmentManager().getBackStackEntryCount() > 0){
					if(getFragmentManager().getBackStackEntryCount() >= 2){
						if("com.lorrevo.activitys.webview.fragement.FirstPageWebFragment".equals(getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 2).getName())){
							mainActivity.bottomTabInvisible();
							getFragmentManager().popBackStack();
						}else{
							mainActivity.notifyTabWidgetUpdate();
							getFragmentManager().popBackStack();
						}
					}else{
						mainActivity.notifyTabWidgetUpdate();
						getFragmentManager().popBackStack();
					}
				}else{
					mainActivity.notifyTabWidgetUpdate();
					getFragmentManager().popBackStack();
				}
				
			}
			
		}else if(v == this.tv_messeage){
        	// Opens the full review list for this product.
        	Intent intent = new Intent(getActivity(), EvaluateActivity.class);
        	intent.putExtra("productId", productId);
        	startActivity(intent);
		}
	}

	/**
	 * Fills the screen from the product JSON and records the product in history. Sections run in
	 * order: name and rating, stock, base price, delivery options, promotion labels and
	 * promotional or member price, reviews, and finally images and history. A JSONException stops
	 * at the failing section, and later views keep their layout defaults.
	 */
	public void handleProductDetails(String response) {
		if (mytask2 != null)
			mytask2.cancel();
		try {
			JSONObject obj = new JSONObject(response);
			productDetail = obj;
			String name = obj.optString("name");
			tv_intro.setText(name);

			if (obj.has("averageRating")) {
				// The average rating is truncated: "4.7" becomes 4 stars.
				float rating = Float.parseFloat(obj.optString("averageRating"));
				int rating1 = (int) rating;
				rb_comment.setRating(rating1);
			}

			JSONObject stock = obj.optJSONObject("stockLevelStatus");
			String stockLevelStatus = "";
			if (stock != null) {
				stockLevelStatus = stock.optString("code");
				// stockLevelStatus缺货预定
				if (stockLevelStatus.equals("outOfStock")) {
					ll_sold.setVisibility(View.VISIBLE);
					buy_tv.setText("到货通知");
					tv_addShopping.setBackgroundResource(R.color.text_color);
					tv_addShopping.setClickable(false);
				} else {
					ll_sold.setVisibility(View.GONE);
				}
			}
			// The price comes from "price.value", or "originalPrice" when there is no price
			// object, formatted to two decimals: 12.5 shows as "¥12.50".
			if (obj.has("price")) {
				JSONObject obj1 = obj.optJSONObject("price");
				double par = Double.parseDouble(obj1.optString("value"));
				DecimalFormat dft = new DecimalFormat("######0.00");
				tv_value.setText("¥" + dft.format(par));
			} else {
				String value = obj.optString("originalPrice");
				double par = Double.parseDouble(value);
				DecimalFormat dft = new DecimalFormat("######0.00");
				tv_value.setText("¥" + dft.format(par));
			}
			boolean isClickCollectAllowed = false;
			boolean isHomeDeliveryAllowed = false;
			if(obj.has("isClickCollectAllowed")){
				isClickCollectAllowed = obj.optBoolean("isClickCollectAllowed");
				if(isClickCollectAllowed == true){
					product_tv_stores.setVisibility(View.VISIBLE);
					product_iv_stores.setVisibility(View.VISIBLE);
				}else{
					product_tv_stores.setVisibility(View.GONE);
					product_iv_stores.setVisibility(View.GONE);
				}
			}
			if(obj.has("isHomeDeliveryAllowed")){
				isHomeDeliveryAllowed = obj.optBoolean("isHomeDeliveryAllowed");
				if(isHomeDeliveryAllowed == true){
					product_iv_expressage.setVisibility(View.VISIBLE);
					product_tv_expressage.setVisibility(View.VISIBLE);
				}else{
					product_tv_expressage.setVisibility(View.GONE);
					product_iv_expressage.setVisibility(View.GONE);
				}
			}
			// The delivery row stays hidden only when neither flag is true; a missing key counts
			// as false.
			if(isClickCollectAllowed == false && isHomeDeliveryAllowed == false){
				product_detail_ll.setVisibility(View.GONE);
			}else{
				product_detail_ll.setVisibility(View.VISIBLE);
			}


			//--------------------------------
			if (obj.has("potentialPromotions")) {
				JSONArray array2 = obj.getJSONArray("potentialPromotions");
				lv.removeAllViews();
				if(array2.length()>0){
					for (int j = 0; j < array2.length(); j++) {
						JSONObject obj2 = new JSONObject(array2.getString(j));
						String youName = obj2.optString("promotionType").trim();

						TextView textView = new TextView(context);

						textView.setTextSize(15);//字体大小
						textView.setTextColor(R.color.white);//字体颜色
						textView.setGravity(Gravity.CENTER);
						textView.setPadding(30, 2, 30, 2);
						ViewGroup.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40);
						textView.setLayoutParams(tvlp);

						if(youName.equals("买 X 赠 Y")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("单品多买优惠");
							textView.setBackgroundResource(R.drawable.product_label_camblur1);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else if(youName.equals("买A赠B")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("买就送");
							textView.setBackgroundResource(R.drawable.product_label_camblur2);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else if(youName.equals("完美搭配捆绑套餐")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("搭配套餐");
							textView.setBackgroundResource(R.drawable.product_label_camblur3);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else if(youName.equals("折扣率") || youName.equals("固定价格")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("立减优惠");
							textView.setBackgroundResource(R.drawable.product_label_camblur4);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else if(youName.equals("多买多省")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("分步式多项购买");
							textView.setBackgroundResource(R.drawable.product_label_camblur5);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else if(youName.equals("产品阈值线性型价格折扣")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("满减优惠");
							textView.setBackgroundResource(R.drawable.product_label_camblur6);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else if(youName.equals("Product free shipping")){
							textView.setVisibility(View.VISIBLE);
							textView.setText("单品包邮");
							textView.setBackgroundResource(R.drawable.product_label_camblur7);
							textView.setTextColor(Color.parseColor("#ffffff"));
						}else{
							textView.setVisibility(View.GONE);
							textView.setBackgroundResource(R.color.white);
						}

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(20, 0, 20, 0);
						lv.addView(textView, lp);
						JSONObject obj4 = new JSONObject(array2.getString(j)); 
						// A promotion with exactly one specificAttrs value supplies the
						// promotional price, stored in the parse field. With several such
						// promotions the last one wins.
						if (obj4.has("specificAttrs")) { 
							JSONArray arrays = obj4.getJSONArray("specificAttrs");
							if (arrays.length() == 1) { 
								String originalPrice = arrays.getString(0);
								if (originalPrice != null) { 
									parse = Double.parseDouble(originalPrice);
									DecimalFormat df = new DecimalFormat(
											"######0.00"); 
									tv_formattedValue.setText("¥"
											+ df.format(parse)); 
									isHasYhj = true;
								}
							}
						}
						// The local parse shadows the field; this member price is shown and the
						// base price struck through. It is rewritten on each loop pass, so it ends
						// the same as long as memberPrice exists.
						if(obj.has("memberPrice")){
							JSONObject member = obj.optJSONObject("memberPrice");
							double parse = Double.parseDouble(member.optString("value"));
							java.text.DecimalFormat df=new java.text.DecimalFormat("######0.00");
							tv_formattedValue.setText("￥"+df.format(parse));
							tv_vipmoney.setVisibility(View.GONE);
							tv_formattedValue.setVisibility(View.VISIBLE);
							memberPrice = df.format(parse);
							tv_value.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线操作
						}else{
							tv_formattedValue.setVisibility(View.GONE);
						}

						
					}
				}else if(obj.has("memberPrice")){
					JSONObject member = obj.optJSONObject("memberPrice");
					double parse = Double.parseDouble(member.optString("value"));
					java.text.DecimalFormat df=new java.text.DecimalFormat("######0.00");
					tv_formattedValue.setText("￥"+df.format(parse));
					tv_vipmoney.setVisibility(View.GONE);
					tv_formattedValue.setVisibility(View.VISIBLE);
					tv_value.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线操作
				}else{
					tv_formattedValue.setVisibility(View.GONE);
				}
				
			}else{
				tv_formattedValue.setVisibility(View.GONE);
			}
			//--------------------------------
			if (isHasYhj) { 
				tv_formattedValue.setText("¥"+new DecimalFormat("######0.00").format(parse)); 
				tv_formattedValue.setVisibility(View.VISIBLE); 
				tv_value.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
			// From here on code is the response's product code, and cart, buy-now and wishlist use
			// it.
			code = obj.optString("code");
			
			/**
			 * 商品评论
			 */
			JSONArray array1 = obj.optJSONArray("reviews");

			// At most the first two reviews are shown, in the two fixed review rows. The date is
			// shown with "T" replaced by a space and cut before the first "+".
			if(array1 != null && array1.length()>0){
				for (int i = 0; i < array1.length(); i++) {
					if (i == 0) {
						JSONObject object = new JSONObject(array1.getString(i));
						if (object.optString("name")!=null) {
							ll_number1.setVisibility(View.VISIBLE);
							v_line1.setVisibility(View.VISIBLE);
							tv_userComment.setText(object.optString("comment"));
							String optString = object.optString("date");
							String replace = optString.replace("T", " ");
							String time = replace.substring(0, replace.indexOf("+"));
							tv_userTime.setText(time);
							JSONObject obj3 = object.optJSONObject("principal");
							tv_userName.setText(obj3.optString("name"));
						}
					}
					if (i == 1) {
						if (array1.getString(1) != null) {
							JSONObject object = new JSONObject(array1.getString(i));
							if (object.optString("name")!=null) {
								ll_number2.setVisibility(View.VISIBLE);
								v_line2.setVisibility(View.VISIBLE);
								tv_userComment1.setText(object.optString("comment"));
								String optString = object.optString("date");
								String replace = optString.replace("T", " ");
								String time = replace.substring(0, replace.indexOf("+"));
								tv_userTime1.setText(time);
								JSONObject obj3 = object.optJSONObject("principal");
								tv_userName1.setText(obj3.optString("name"));
							}
						}
					}
				}
			}else{
				// With no reviews, the empty-state row shows, the view-all link and arrow hide,
				// and the comment block is collapsed to zero height.
				ll_state.setVisibility(android.view.View.VISIBLE);
				img_enter.setVisibility(android.view.View.GONE);//箭头
				tv_messeage.setVisibility(android.view.View.GONE);//查看全部留言
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
				ll_pro_detail_comment.setLayoutParams(params);
			}
			
			
			// Images are sorted by imageType and format: product-format gallery images go to list
			// and list2, and zoom-format gallery images go to list1. The history entry and
			// carousel are built only when the response has "images".
			if (obj.has("images")) {
				JSONArray array = obj.optJSONArray("images");
				 list = new ArrayList<String>();
				 list1 = new ArrayList<String>();
				 list2 = new ArrayList<String>();
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj2 = new JSONObject(array.getString(i));
						String string2 = obj2.optString("imageType");
						String string3 = obj2.optString("format");
						if (string2.equals("GALLERY")
								&& string3.equals("lorrevoProduct")) {
							String substring = "http:"
									+ obj2.optString("url");
							list.add(substring);
						}
						if (string2.equals("GALLERY")
								&& string3.equals("lorrevoZoom")) {
							String substring = "http:"
									+ obj2.optString("url");
							list1.add(substring);
						}
						if (string3.equals("lorrevoProduct")
								&& string2.equals("GALLERY")) {
							String substring = "http:"
									+ obj2.optString("url");
							list2.add(substring);
						}
						if (list2.size() > 0) {
							// imageurls follows the first product gallery image found so far and
							// becomes the share and more-details image.
							imageurls = list2.get(0);
						}

					}
				}

				tv_number.setText(number + "");

				imageCycleView.setImageResources(list, mAdCycleViewListener, false,ImageView.ScaleType.FIT_CENTER);
				ChannelProduct product = new ChannelProduct();
				product.setId(code);
				product.setStockLevelStatus(stockLevelStatus);
				// The history thumbnail is the first image in the array whatever its type. An
				// empty array makes getJSONObject throw, and then no history is saved.
				String imageurl = "http:"+ array.getJSONObject(0).getString("url");
				product.setImageUrl(imageurl);
				product.setMemberPrice(memberPrice);
				product.setPromotionPrice("");
				product.setOriginalPrice("");
				product.setProductName(obj.optString("name"));
				JSONArray promotions = obj.optJSONArray("potentialPromotions");
				int i;
				// History prices: a member price if present, otherwise the fixed-price promotion's
				// single value, and always the base or original price.
				if(obj.has("memberPrice")){
					JSONObject memPobj = obj.getJSONObject("memberPrice");
					String memberPrice = memPobj.getString("value");
					product.setMemberPrice(memberPrice);
				}else if(promotions != null && promotions.length()>0){
					for(i=0;i<promotions.length();i++){
						JSONObject promt = promotions.getJSONObject(i);
						if(promt.optString("promotionType").equals("固定价格")){
							if(promt.has("specificAttrs")){
								String promtprice = promt.getJSONArray("specificAttrs").getString(0);
								product.setPromotionPrice("" + Float.valueOf(promtprice));
							}
						}
					}
				}
				JSONObject priceObj = obj.optJSONObject("price");
				String s = priceObj != null ? priceObj
						.optString("value") : obj.optString("originalPrice");
				product.setOriginalPrice(s);
				List<ChannelProduct> tempList = new ArrayList<ChannelProduct>();
				tempList.addAll(productList);
				// Iterates a copy while removing from productList, so removal does not disturb the
				// loop; every earlier entry with this id is dropped.
				for (i = 0; i < tempList.size(); i++) {
					ChannelProduct channelObj = tempList.get(i);
					if (channelObj.getId().equals(product.getId())) {
						productList.remove(channelObj);
					}
				}
				// The product goes to the front. One removal after the insert keeps the list at
				// 20, since each call adds exactly one: 20 entries plus 1 becomes 21, and the
				// oldest is dropped.
				productList.add(0,product);
				if (productList.size() > 20) {
					productList.remove(productList.size() - 1);
				}
				saveHistory();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void handlerDragDetails(String response) {
		// loadPic is incremented before parsing, so even an empty or malformed response stops
		// dragDetails from requesting again.
		loadPic++;
		JSONArray array = null;
		try {
			JSONObject obj = new JSONObject(response);
			array = obj.optJSONArray("list");
			if (array != null) {
				if (array.length() > 0) {
					// Existing detail images are cleared only when the new list has entries, so an
					// empty list keeps what is shown.
					ll_details.removeAllViews();
					for (int i = 0; i < array.length(); i++) {
						ll_details.addView(createView(array.getString(i)));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void handlerAddShoppingToCart() {
		if (mytask != null)
			mytask.cancel();
		// Also reached through the tag 8 path, where skip may still be 0 and the badge is then not
		// refreshed.
		Toast.makeText(getActivity(), "加入购物车成功!", Toast.LENGTH_SHORT).show();
		if (skip > 0) {
			loadCategoryList();
		}
	}

	public void handlerLoadCategoryList(String response) {

		// The badge is the sum of all entry quantities, not the number of entries: quantities 2
		// and 3 give 5. A total of zero leaves the badge and the stored "shopCount" as they were.
		changs = 0;
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.has("entries")) {
				JSONArray array = obj.getJSONArray("entries");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj1 = new JSONObject(array.getString(i));
					String qutity = obj1.optString("quantity");
					int parseInt = Integer.parseInt(qutity);
					changs += parseInt;
				}
			} else {
				changs = 0;
			}
			if (changs != 0) {
				current_cart_selectshopping_num.setVisibility(View.VISIBLE);
				current_cart_selectshopping_num.setText(String.valueOf(changs));
				edit.putString("shopCount", String.valueOf(changs));
				edit.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void handleGetAttentionProductLists(String response) {
		try {
			// The response is an array of wishlists, each with entries. Any entry whose product
			// code equals code marks the product as followed and keeps that list's code in
			// wishListID for unfollowing.
			JSONArray arry = new JSONArray(response);
			for (int i = 0; i < arry.length(); i++) {
				JSONObject obj = new JSONObject(arry.getString(i));
				JSONArray arrys = obj.optJSONArray("entries");
				for (int j = 0; arrys != null && j < arrys.length(); j++) {
					JSONObject objs = new JSONObject(arrys.getString(j));
					JSONObject objsc = objs.optJSONObject("product");
					String obCode = objsc.optString("code");
					if (obCode.equals(code)) {
						img_icon
								.setImageResource(R.drawable.pro_buy_icon_cur);
						isAttention = true;
						wishListID = obj.optString("code");
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.e("ProductDetailActivity", e.getMessage());
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Failed requests re-enable the attention button as well, so it is not left disabled.
		ll_attention.setEnabled(true);
		if (tag == 10) {
		} else if (tag == 1001) {
			if (getActivity()!=null) {
				Toast.makeText(getActivity(), "取消关注失败!", Toast.LENGTH_SHORT).show();
			}
		} else if (tag == 17) {
			NetworkResponse response=error.networkResponse;
			if(response!=null){
				// A 401 on the login check means the stored token is not accepted, so the login
				// prompt is shown.
				if(response.statusCode==401){
					showDialog();
				}
			}
		}
		else if(tag==20){
			if(mytask!=null){
				mytask.cancel();
			}
			// The buy-now error body is read as UTF-8 JSON and two known errorCode values get
			// specific toasts; other codes, or a missing code read as "nodata", show nothing.
			if (error.networkResponse != null) {
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;
				    String errerResponse= new String(htmlBodyBytes,"utf-8");
				    if(errerResponse!=null&&!errerResponse.equals("")){
				    	try {
							JSONObject object = new JSONObject(errerResponse);
							String optString = object.optString("errorCode", "nodata");
							if(optString.equals("E130025")){
								Toast.makeText(getActivity(), "物品已超出购买限制", Toast.LENGTH_SHORT).show();
							}else if(optString.equals("E200000")){
								Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}else if(tag==13){
			// Same error-body handling for add-to-cart, with its own stock error code. Unlike the
			// buy-now branch, mytask is not cancelled here.
			if (error.networkResponse != null) {
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;
				    String errerResponse= new String(htmlBodyBytes,"utf-8");
				    if(errerResponse!=null&&!errerResponse.equals("")){
				    	try {
							JSONObject object = new JSONObject(errerResponse);
							String optString = object.optString("errorCode", "nodata");
							if(optString.equals("E130002")){
								Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
							}else if(optString.equals("E200000")){
								Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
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
	 * 立即购买返回
	 */
	public void handlerByNow() {
		if(mytask!=null){
			mytask.cancel();	
		}
		// Writes the bought product's code under "sole" and "anew" = "true" before opening
		// checkout. commit is synchronous, so the values are stored before the transaction.
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("sole", code);
		editor.putString("anew", "true");
		editor.commit();
		jumpFragement();	
    }
	
	/**
	 * 取消其他购物车
	 */
	public void cartCancel(){
		// Cancels buy-now cart state with tag 30 and reads the token fresh from preferences rather
		// than using the cached field.
		String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/cart/cancelBuynow";
		Map<String, String> headerMap = new HashMap<String, String>();
		String token = preferences.getString("mobiToken", "");
		headerMap.put("X-Token", token);
		stringRequest(url, null, true, 30, headerMap);
	}
	
	public void handleCartCancel(String response){}
	
	/**
	 * Public entry point that simply issues cartCancel.
	 */
	public void isLoadCartCancel(){
		cartCancel();
	}
	
	protected void cutFlag(){
		Window window = getActivity().getWindow(); 
        // The translucent status bar flag exists from API 19, so older versions keep their default
        // bars. The tint manager then colours both the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 19) { // SDK 19以上 ,只在4.4以上才有效果。
            window.setFlags(  
             WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,  
             WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());  
            tintManager.setStatusBarTintEnabled(true);  
            tintManager.setNavigationBarTintEnabled(true);  
            tintManager.setTintColor(Color.parseColor("#2c2c2c"));
        }
	}
	
	/**
	 * 跳转
	 */
	public void jumpFragement(){

		// Opens checkout in the container chosen by stateFlag, hiding this fragment behind a named
		// back-stack entry so back returns here.
		if(getFragmentManager()!=null){
			ShoppingCartSubmitConfirmFragment shopPayFragment = new ShoppingCartSubmitConfirmFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Bundle bundle=new Bundle();
			bundle.putInt("stateFlag", stateFlag);
			bundle.putString("memberId", "");
			bundle.putString("responses", "");
			shopPayFragment.setArguments(bundle);
			if(stateFlag == 0 || stateFlag == 1){
				transaction.add(R.id.center_layout_1, shopPayFragment);
			}else if(stateFlag == 2){
				transaction.add(R.id.center_layout_2, shopPayFragment);
			}else if(stateFlag == 3){
				transaction.add(R.id.center_layout_3, shopPayFragment);
			}else if(stateFlag == 4){
				transaction.add(R.id.center_layout_4, shopPayFragment);
			}else if(stateFlag == 5){
				transaction.add(R.id.center_layout_5, shopPayFragment);
			}
			transaction.hide(this);
			transaction.addToBackStack("com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartPayFragment");
			transaction.commitAllowingStateLoss();
		}
	}
	
	public void jumpToLogin(){//清除会话信息
		// Removes the session-related keys "uid", "noVip" and "number" before going to the account
		// tab; mobiToken is not removed here.
		SharedPreferences.Editor et = preferences.edit();
		et.remove("uid");
		et.remove("noVip");
		et.remove("number");
		et.commit();
		if(getFragmentManager()!=null){
			if(mainActivity!=null){
				// Clears the host's back-handling fragment before switching tabs, and selects the
				// account tab in both the host and its tab widget.
				mainActivity.mBackHandedFragment=null;
			}
			if (mainActivity!=null) {
				mainActivity.onTabSelected(HomeActivity.MYACCOUNT_FRAGMENT_INDEX);
				mainActivity.mTabWidget.setTabsDisplay(getActivity(), HomeActivity.MYACCOUNT_FRAGMENT_INDEX);
			}	
		}
		finishFragement(HomePageFragment.class.getName());
	}
	

	private void loadWishLists() {
		// Without a token the user goes to login instead. With one, the tag 10 response opens the
		// follow screen.
		if (!StringUtil.isEmpty(token)) {
			String url = "https://www.lorrevo.com.cn/infinitycommercewebservices/v1/infinity/products/wishlist";
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			stringRequest(url, false, 10, headMap);
		} else {
			jumpToLogin();
		}
	}
	
	
	
	
	private String productId;// 商品id
	/**
	 * mytask times the cart and buy-now requests; mytask2 times the product detail request.
	 */
	private MyTimerTask mytask,  mytask2;
	private String wishListID = "";// 当前商品所在关注列表的id
	/**
	 * Running cart total computed in handlerLoadCategoryList.
	 */
	private int changs;
	private int number = 1;// 点击的数量
	/**
	 * Stays 1 after the first add-to-cart click, so every later successful add also refreshes the
	 * badge.
	 */
	private int skip = 0;// 是否需要刷新购物车数量
	private boolean isAttention = false;// 当前是否被收藏
	private String token = "";
	/**
	 * Browsing history, newest first and capped at 20, loaded by readLocalHistoryProductList and
	 * saved by saveHistory.
	 */
	private List<ChannelProduct> productList = new ArrayList<ChannelProduct>();// 集合
	private JSONObject productDetail;
	private String shareText;
	SharedPreferences preference;
	/**
	 * Incremented on each handled detail-image response, so any nonzero value blocks further
	 * detail-image requests.
	 */
	private int loadPic = 0;//0未加载，1已加载
	/**
	 * Row that holds the promotion labels, rebuilt in handleProductDetails.
	 */
	LinearLayout lv;

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {// 点击轮播图事件处理
			Intent intent = new Intent(context, ViewPagerActivity.class);
			intent.putStringArrayListExtra("list", list1);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void refreshUi() {
		// Hides the host's tab widget again whenever the UI is refreshed while this screen is
		// active.
		if(mainActivity!=null && mainActivity.mTabWidget!=null){
			mainActivity.mTabWidget.setVisibility(View.GONE);
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// Records which fragment the host should ask first about back presses.
		if(mainActivity!=null){
			mainActivity.mBackHandedFragment = selectedFragment;
		}
	}
	
	public void finishFragement(String fragementName) {
		
	}

	/**
	 * Sets the icon and isAttention together, so the next attention click takes the branch that
	 * matches the icon.
	 */
	public void refreshUi(boolean isAttention) {
		if(isAttention){
			img_icon.setImageResource(R.drawable.pro_buy_icon_cur);
			this.isAttention = isAttention;
		}else{
			img_icon.setImageResource(R.drawable.pro_buy_icon_02);
			this.isAttention = isAttention;
		}
	}
}
