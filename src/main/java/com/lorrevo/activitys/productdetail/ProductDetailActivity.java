/*
 * Shows one product's detail page. It fetches the product by id and fills in its price, promotion
 * label, stock state, first two reviews and image gallery, then loads long detail images once the
 * scroll view's layout changes. Every network call goes through the inherited stringRequest with
 * an integer tag, and onSuccess and onResponseError branch on that tag. Multi-step flows therefore
 * chain by sending the next request from the previous tag's branch: buy-now fetches the cart,
 * clears it, adds this item and opens the cart tab; share checks an activity, may fetch coupons,
 * then loads a template. Shared state includes the product code from the detail response, which
 * the cart and wishlist calls need, and a browsing history serialized into preferences.
 */
package com.lorrevo.activitys.productdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.appkefu.lib.utils.KFLog;
import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.classify.MyAccountAttentionActivity;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.home.model.ChannelProduct;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.views.ImageCycleView;
import com.lorrevo.views.SharePopwindow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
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
 * The activity is also the click listener for all its buttons, and onClick tells them apart by
 * comparing the clicked view with the fields below.
 */
public class ProductDetailActivity extends CustomBaseActivity implements
		OnClickListener {

	/**
	 * Registered in onStart and unregistered in onStop, so it is only live while the activity is
	 * visible.
	 */
	private BroadcastReceiver mXmppreceiver; // XMPP连接状态广播接收器
	private ImageCycleView imageCycleView;
	/**
	 * Browsing history, newest first and capped at 20 entries; it is restored by loadHistory and
	 * rewritten by saveHistory after each detail response.
	 */
	private List<ChannelProduct> productList = new ArrayList<ChannelProduct>();
	private CustomApplication application;

	private Context context;
	private Activity activity;
	private ImageView btnLeft;
	private ImageView rightImageView;
	/**
	 * The LORREVO preferences hold the login token, verName, the serialized history and the keys
	 * handed to the home screen after buy-now.
	 */
	private SharedPreferences preferences;

	// 导航栏
	private TextView tv_messeage;// 全部评论
	private TextView tv_intro;// 简介
	private TextView tv_value;// 金额
	private TextView tv_formattedValue;// 优惠价或会员价
	private LinearLayout ll_attention;// 关注
	private LinearLayout ll_details;// 详情
	private LinearLayout kefuLayout;// 在线客服

	// 底部
	private TextView tv_number;// 购买数量
	private ImageView del_btn_imagev;
	private ImageView add_btn_imagev;
	private LinearLayout ll_shopping;// 购物车
	private TextView tv_addShopping;// 加入购物车
	private TextView tv_atonce;// 立即现购买

	// 用户评论
	private ImageView iv_userImg;
	private TextView tv_userName;
	private TextView tv_userComment;
	private TextView tv_userTime;
	// 用户评论
	private ImageView iv_userImg1;
	private TextView tv_userName1;
	private TextView tv_userComment1;
	private TextView tv_userTime1;

	private TextView tv_examine;// 查看有详情

	private TextView tv_count;// 数字
	private ImageView img_icon;// 关注图标
	private LinearLayout ll_sold;// 售完
	private LinearLayout ll_number1;// 评论一
	private LinearLayout ll_number2;// 评论二
	private LinearLayout ll_state;// 评论状态
	private TextView v_line1;
	private TextView v_line2;
	private ImageView img_enter;// 箭头
	private TextView miaosha_textv;// 促销标签
	private TextView tv_vipmoney;// VIP价标题
	private RatingBar rb_comment;// 评分

	private LinearLayout bottomLayout;// 底部
	private RelativeLayout ationBarRelayout;// 头部
	private ScrollView topScrollView;// 中间Scrollview

	private String productId;
	private String shareContext;// 分享内容
	private String shareText;
	private JSONObject productDetail;
	private String imageurls;

	/**
	 * The IDENT preferences are written through edit and hold the "indit" cart snapshot and the
	 * "shopCount" total.
	 */
	private SharedPreferences sp;
	private String identCode;
	/**
	 * Gallery image URLs shown in the banner and passed to DetailActivity.
	 */
	private ArrayList<String> list;
	/**
	 * Zoom-format gallery URLs, which are passed to ViewPagerActivity when a banner image is
	 * tapped.
	 */
	private ArrayList<String> list1;
	private ArrayList<String> list2;
	private ArrayList<String> numberDelete;
	private String verName;
	private int paddingtop;
	private Editor edit;
	/**
	 * Screen height, bottom bar, action bar and scroll view heights in pixels; handler repositions
	 * the bottom bar only when the last three are all nonzero.
	 */
	private int height, height1, height2, height3;// 布局高度
	/**
	 * Product code taken from the detail response; it is null until then, so addShopping, the
	 * wishlist match and cancelAttention all depend on tag 11 having succeeded.
	 */
	private String code;
	/**
	 * Sum of cart entry quantities from the tag 4 response.
	 */
	private int changs;
	/**
	 * Purchase quantity; the minus and plus buttons keep it within 1 to 99.
	 */
	private int number = 1;
	/**
	 * Selects what happens after a successful add-to-cart: 1 stays and refreshes the cart count, 0
	 * (buy-now) jumps to the cart tab and closes this screen.
	 */
	private int skip = 0;
	private boolean inWishList = false;// 是否已加入心愿单
	/**
	 * Code of the wishlist that contains this product; cancelAttention sends it as the pk
	 * parameter.
	 */
	private String wishListID = "";
	private String token = "";
	/**
	 * Count of successful detail-image responses; dragDetails requests only while it is still 0.
	 */
	private int loadPic = 0;// 标识详情图加载次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_main);
		preferences = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		sp = getSharedPreferences("IDENT", MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		token = preferences.getString("mobiToken", "");
		edit = sp.edit();
		application = (CustomApplication) getApplication();
		ShareSDK.initSDK(this);
		KFAPIs.visitorLogin(this);
		Intent intent = getIntent();
		String stringExtra = intent.getStringExtra("product_imagev");
		String stringExtra1 = intent.getStringExtra("product_imagev1");
		// This local variable shadows the field of the same name; the field is set only from the
		// detail response.
		String code = intent.getStringExtra("code");
		cutFlag();
		// The product id comes from the first non-null of the three extras, in this order; if none
		// is present, productId stays null.
		if (stringExtra != null) {
			productId = stringExtra;
		} else if (stringExtra1 != null) {
			productId = stringExtra1;
		} else if (code != null) {
			productId = code;
		}
		imageCycleView = (ImageCycleView) findViewById(R.id.product_banner_imageView);
		imageCycleView.setHomePage(false);
		ll_details = (LinearLayout) findViewById(R.id.ll_details);
		// Must run after productId is chosen, because the URL embeds it.
		details();
		context = this;
		activity = this;
		// 底部
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		ationBarRelayout = (RelativeLayout) findViewById(R.id.actionbar_relayout);
		topScrollView = (ScrollView) findViewById(R.id.topscrollview);
		// Each of the three one-shot listeners records one height and pings handler, which waits
		// until all three are known.
		ViewTreeObserver vto1 = bottomLayout.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bottomLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this); // 避免重复调用回调
				height1 = bottomLayout.getHeight(); // 获取高度
				handler.sendEmptyMessage(0);
			}
		});

		ViewTreeObserver vto2 = ationBarRelayout.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ationBarRelayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this); // 避免重复调用回调
				height2 = ationBarRelayout.getHeight(); // 获取高度
				handler.sendEmptyMessage(0);
			}
		});

		ViewTreeObserver vto3 = topScrollView.getViewTreeObserver();
		vto3.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				topScrollView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this); // 避免重复调用回调
				height3 = topScrollView.getHeight(); // 获取高度
				handler.sendEmptyMessage(0);
			}
		});
		// paddingtop is 10dp in pixels, for example 30 on a 3x-density screen.
		height = ScreenUtils.getScreenHeight(this);
		paddingtop = ScreenUtils.dip2px(this, 10);
		initViews();
		loadHistory();// 加载历史数据
		initList();
		productLists();
		// A layout pass that leaves the scroll view's bottom at or below zero triggers the
		// detail-image request; loadPic keeps that to one successful load.
		topScrollView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if(bottom <=0){//下滑
					dragDetails();
				}
			}
		});
	}

	private void initViews() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		preferences = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		rightImageView = (ImageView) findViewById(R.id.title_right_imageV);
		tv_examine = (TextView) findViewById(R.id.tv_examine);
		tv_examine.setOnClickListener(this);
		tv_messeage = (TextView) findViewById(R.id.tv_messeage);
		tv_messeage.setOnClickListener(this);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_value = (TextView) findViewById(R.id.tv_value);
		tv_formattedValue = (TextView) findViewById(R.id.tv_formattedValue);
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(this);

		rightImageView.setOnClickListener(this);
		kefuLayout = (LinearLayout) findViewById(R.id.weikefu_layout);
		kefuLayout.setOnClickListener(this);
		// 底部
		tv_number = (TextView) findViewById(R.id.tv_number);
		del_btn_imagev = (ImageView) findViewById(R.id.del_btn_imagev);
		add_btn_imagev = (ImageView) findViewById(R.id.add_btn_imagev);
		del_btn_imagev.setOnClickListener(this);
		add_btn_imagev.setOnClickListener(this);
		ll_shopping = (LinearLayout) findViewById(R.id.ll_shopping);
		ll_shopping.setOnClickListener(this);
		tv_addShopping = (TextView) findViewById(R.id.tv_addShopping);
		tv_addShopping.setOnClickListener(this);
		tv_atonce = (TextView) findViewById(R.id.tv_atonce);
		tv_atonce.setOnClickListener(this);
		// 评论
		iv_userImg = (ImageView) findViewById(R.id.iv_userImg);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userComment = (TextView) findViewById(R.id.tv_userComment);
		tv_userTime = (TextView) findViewById(R.id.tv_userTime);
		// 评论1
		iv_userImg1 = (ImageView) findViewById(R.id.iv_userImg1);
		tv_userName1 = (TextView) findViewById(R.id.tv_userName1);
		tv_userComment1 = (TextView) findViewById(R.id.tv_userComment1);
		tv_userTime1 = (TextView) findViewById(R.id.tv_userTime1);
		tv_count = (TextView) findViewById(R.id.tv_count);
		img_icon = (ImageView) findViewById(R.id.img_icon);
		ll_sold = (LinearLayout) findViewById(R.id.ll_sold);
		ll_number1 = (LinearLayout) findViewById(R.id.ll_number1);
		ll_number2 = (LinearLayout) findViewById(R.id.ll_number2);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		v_line1 = (TextView) findViewById(R.id.v_line1);
		v_line2 = (TextView) findViewById(R.id.v_line2);
		img_enter = (ImageView) findViewById(R.id.img_enter);
		miaosha_textv = (TextView) findViewById(R.id.miaosha_textv);
		tv_vipmoney = (TextView) findViewById(R.id.tv_vipmoney);
		rb_comment = (RatingBar) findViewById(R.id.rb_comment);
	}

	/*
	 * 关注
	 */
	private void productLists() {
		// Fetches the user's wishlists under tag 15 so the attention icon can show whether this
		// product is already followed.
		String url = "https://www.shop.example/"
				+ "infinitycommercewebservices/v1/infinity/products/wishlist";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 15, headMap);
	}

	/*
	 * 历史记录
	 */
	private void loadHistory() {
		// Reverses saveHistory: the Base64 text is decoded and Java-deserialized into productList;
		// on any of the caught errors the failure is logged and productList keeps its empty
		// initial list.
		String tempBase64 = preferences.getString("historyList", "");
		if (!StringUtil.isEmpty(tempBase64)) {
			byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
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
	
	/**
	 * Java-serializes productList, Base64-encodes the bytes and stores them under "historyList";
	 * ChannelProduct must therefore be Serializable for the write to succeed.
	 */
	private void saveHistory() {
		Editor editor = preferences.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// 然后将得到的字符数据装载到ObjectOutputStream
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
			oos.writeObject(productList);
			// 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
			String tempBase64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			editor.putString("historyList", tempBase64);
			// commit writes synchronously, so the history is on disk before onSuccess continues.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}
	}

	// 商品详情
	private void details() {
		// The tag 11 response drives almost all of the page content; see onSuccess.
		String url = "https://www.shop.example/"
				+ "infinitycommercewebservices/v1/infinity/products/dlProduct/"
				+ productId;
		stringRequest(url, true, 11, null);
	}
	
	// 商品详情拖拽后加载
	private void dragDetails() {
		// The version name is appended as a query parameter; the response is handled under tag 12.
		String url = "http://app.mall.example:20000/rest/image/details/"
				+ productId + "?v=" + verName;
		if(loadPic == 0){
			stringRequest(url, true, 12, null);// 详情图加载成功后不再请求
		}
	}
	
	/**
	 * 添加购物车
	 */
	private void addShopping() {
		// Requires the code from the detail response; before it arrives, or when it is empty, the
		// user only sees the failure toast.
		if (code != null && !"".equals(code)) {
			String url = "https://www.shop.example/"
					+ "infinitycommercewebservices/v1/infinity/cart/entry?code="
					+ code + "&qty="
					+ StringUtil.toInt(tv_number.getText().toString().trim());
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("X-Token", token);
			stringRequest(url, null, true, 13, headerMap);
		} else {
			Toast.makeText(this, "加入购物车失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// Product detail: fills the header, price, promotions and reviews, stores code, rebuilds
		// the gallery and records the product in history.
		if (tag == 11) {
			try {
				JSONObject obj = new JSONObject(response);
				productDetail = obj;
				String name = obj.optString("name");
				tv_intro.setText(name);

				if (obj.has("averageRating")) {
					// The rating is truncated, not rounded, so "4.7" becomes 4 stars.
					float rating = Float.parseFloat(obj
							.optString("averageRating"));
					int rating1 = (int) rating;
					rb_comment.setRating(rating1);
				}

				// 判断是否缺货
				JSONObject stock = obj.optJSONObject("stockLevelStatus");
				String stockLevelStatus = stock.optString("code");
				// When out of stock, tv_atonce is relabelled and add-to-cart is greyed out and
				// made unclickable; because onClick buys only when the label is the buy-now text,
				// the button then calls attention() instead.
				if (stockLevelStatus.equals("outOfStock")) {
					ll_sold.setVisibility(View.VISIBLE);
					tv_atonce.setText("到货通知");
					tv_addShopping.setBackgroundResource(R.color.text_color);
					tv_addShopping.setClickable(false);
				} else {
					ll_sold.setVisibility(View.GONE);
				}

				// The current price comes from price.value, falling back to originalPrice when
				// there is no price object.
				if (obj.has("price")) {
					JSONObject obj1 = obj.optJSONObject("price");
					double par = Double.parseDouble(obj1.optString("value"));
					// This pattern always prints two decimals, for example 12.5 becomes "12.50"
					// and 0.5 becomes "0.50".
					DecimalFormat dft = new DecimalFormat("######0.00");
					tv_value.setText("¥" + dft.format(par));
				} else {
					double par = Double.parseDouble(obj
							.optString("originalPrice"));
					DecimalFormat dft = new DecimalFormat("######0.00");
					tv_value.setText("¥" + dft.format(par));
				}
				if (obj.has("potentialPromotions")) {
					JSONArray array2 = obj.getJSONArray("potentialPromotions");
					if (array2.length() > 0) {
						for (int i = 0; i < array2.length(); i++) {
							JSONObject youhui;
							youhui = new JSONObject(array2.getString(0));
							String youName = youhui.optString("promotionType")
									.trim();
							// Each known promotionType string maps to a fixed label text and
							// background; any other type hides the label.
							if (youName.equals("完美搭配捆绑套餐")) {
								miaosha_textv.setVisibility(View.VISIBLE);
								miaosha_textv.setText("搭配套餐");
								miaosha_textv
										.setBackgroundResource(R.drawable.product_label_camblur);
							} else if (youName.equals("买A赠B")) {
								miaosha_textv.setVisibility(View.VISIBLE);
								miaosha_textv.setText("买就送");
								miaosha_textv
										.setBackgroundResource(R.drawable.product_label_pink);
							} else if (youName.equals("折扣率")||youName.equals("固定价格")) {
								miaosha_textv.setVisibility(View.VISIBLE);
								miaosha_textv.setText("立减优惠");
								miaosha_textv
										.setBackgroundResource(R.drawable.product_label_camblur);
							} else if (youName.equals("分步式多项购买")) {
								miaosha_textv.setVisibility(View.VISIBLE);
								miaosha_textv.setText("多买多省");
								miaosha_textv
										.setBackgroundResource(R.drawable.product_label_red);
							} else if(youName.equals("买 X 赠 Y")) {
								miaosha_textv.setVisibility(View.VISIBLE);
								miaosha_textv.setText("单品多买优惠");
								miaosha_textv
								.setBackgroundResource(R.drawable.product_label_camblur);
							}else if(youName.equals("产品阈值线性型价格折扣")){
								miaosha_textv.setVisibility(View.VISIBLE);
								miaosha_textv.setText("满减优惠");
								miaosha_textv
								.setBackgroundResource(R.drawable.product_label_cyuan);
							}else {
								miaosha_textv.setVisibility(View.GONE);
								miaosha_textv
										.setBackgroundResource(R.color.white);
							}
							// A promotion with exactly one specificAttrs value strikes through
							// tv_value and shows that value, formatted with two decimals, in
							// tv_formattedValue.
							JSONObject obj4 = new JSONObject(array2.getString(i));
							if (obj4.has("specificAttrs")) {
								JSONArray arrays = obj4
										.getJSONArray("specificAttrs");
								if (arrays.length() == 1) {
									String originalPrice = arrays.getString(0);
									if (originalPrice != null) {
										tv_value.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG
														| Paint.ANTI_ALIAS_FLAG);
										double parse = Double
												.parseDouble(originalPrice);
										DecimalFormat df = new DecimalFormat(
												"######0.00");
										tv_formattedValue
												.setText("¥" + df.format(parse));
									}
								}
							}
						}

					} else {
						// The member price is considered only when potentialPromotions exists but
						// is empty; in that case tv_vipmoney is shown next to it.
						if (obj.has("memberPrice")) {
							JSONObject member = obj.optJSONObject("memberPrice");
							double parse = Double.parseDouble(member
									.optString("value"));
							DecimalFormat df = new DecimalFormat("######0.00");
							tv_formattedValue.setText("￥" + df.format(parse));
							tv_vipmoney.setVisibility(View.VISIBLE);
						}else {
							tv_formattedValue.setVisibility(View.GONE);
						}
					}

				} else {
					// Without a potentialPromotions key, no second price is shown at all.
					tv_formattedValue.setVisibility(View.GONE);
				}
				code = obj.optString("code");
				// Requests the wishlist again now that code is known, since the tag 15 branch
				// matches entries against code.
				productLists();
				JSONArray array1 = obj.optJSONArray("reviews");
				// Only the first two reviews are shown, in fixed slots ll_number1 and ll_number2;
				// any further entries are ignored.
				if (array1 != null && array1.length() > 0) {
					for (int i = 0; i < array1.length(); i++) {
						if (i == 0) {
							// 评论1不为空显示
							JSONObject object1 = new JSONObject(
									array1.getString(i));
							if (object1.optString("name") != null) {
								ll_number1.setVisibility(View.VISIBLE);
								v_line1.setVisibility(View.VISIBLE);
								tv_userComment.setText(object1
										.optString("comment"));
								// The ISO-style timestamp is made readable by replacing "T" with a
								// space and cutting everything from the first "+", so
								// "<date>T<time>+<offset>" becomes "<date> <time>".
								String optString = object1.optString("date");
								String optString1 = optString.replace("T", " ");
								String time = optString1.substring(0,
										optString1.indexOf("+"));
								tv_userTime.setText(time);
								JSONObject obj3 = object1
										.optJSONObject("principal");
								tv_userName.setText(obj3.optString("name"));
							}
						}
						if (i == 1) {
							if (array1.getString(1) != null) {
								// 评论2不为空显示
								JSONObject object = new JSONObject(
										array1.getString(i));
								if (object.optString("name") != null) {
									ll_number2.setVisibility(View.VISIBLE);
									v_line2.setVisibility(View.VISIBLE);
									tv_userComment1.setText(object
											.optString("comment"));
									String optString = object
											.optString("date");
									String optString1 = optString.replace("T",
											" ");
									String time = optString1.substring(0,
											optString1.indexOf("+"));
									tv_userTime1.setText(time);
									JSONObject obj3 = object
											.optJSONObject("principal");
									tv_userName1.setText(obj3.optString("name"));
								}
							}
						}
					}
				} else {
					// With no reviews, the empty-state layout is shown and the comment block is
					// collapsed to zero height.
					ll_state.setVisibility(View.VISIBLE);
					img_enter.setVisibility(View.GONE);
					tv_messeage.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, 0);
					findViewById(R.id.ll_pro_detail_comment).setLayoutParams(
							params);
				}
				if (obj.has("images")) {
					JSONArray array = obj.optJSONArray("images");
					list = new ArrayList<>();
					list1 = new ArrayList<>();
					list2 = new ArrayList<>();
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj2 = new JSONObject(
									array.getString(i));
							String imageType = obj2.optString("imageType");
							String format = obj2.optString("format");
							// A GALLERY image in lorrevoProduct format goes to list and list2, and
							// one in lorrevoZoom format goes to list1; each url value is prefixed
							// with "http:".
							if (imageType.equals("GALLERY")
									&& format.equals("lorrevoProduct")) {
								String url = "http:"
										+ obj2.optString("url");
								list.add(url);
							}
							if (imageType.equals("GALLERY")
									&& format.equals("lorrevoZoom")) {
								String url = "http:" + obj2.optString("url");
								list1.add(url);
							}
							if (format.equals("lorrevoProduct")
									&& imageType.equals("GALLERY")) {
								String imageurl = "http:" + obj2.optString("url");
								list2.add(imageurl);
							}
							// imageurls ends up as the first product-format gallery image; it is
							// used as the share image and passed to DetailActivity.
							if (list2.size() > 0) {
								imageurls = list2.get(0);
							}
						}
					}
					// Resets the quantity display to number before the banner is filled.
					tv_number.setText(number+"");
					imageCycleView.setImageResources(list, mAdCycleViewListener,
							false , ImageView.ScaleType.FIT_CENTER );

					// 滑动历史记录-start
					ChannelProduct product = new ChannelProduct();
					product.setId(code);
					product.setStockLevelStatus(stockLevelStatus);
					String imageurl = "http:" + array.getJSONObject(0).getString("url");
					product.setImageUrl(imageurl);
					product.setProductName(obj.optString("name"));
					JSONArray promotions = obj.optJSONArray("potentialPromotions");
					// A member price takes precedence; otherwise the history keeps the first
					// specificAttrs value of each fixed-price promotion, so a later match
					// overwrites an earlier one.
					if (obj.has("memberPrice")) {
						JSONObject memPobj = obj.getJSONObject("memberPrice");
						String memberPrice = memPobj.getString("value");
						product.setMemberPrice(memberPrice);
					} else if (promotions != null && promotions.length() > 0) {
						for (int i = 0; i < promotions.length(); i++) {
							JSONObject promt = promotions.getJSONObject(i);
							if (promt.optString("promotionType").equals("固定价格")) {
								if (promt.has("specificAttrs")) {
									product.setPromotionPrice(Float.valueOf(promt.getJSONArray("specificAttrs").getString(0)));
								}
							}
						}
					} 
					JSONObject priceObj = obj.optJSONObject("price");
					// optInt truncates a fractional price, for example 12.5 is stored as 12.
					product.setOriginalPrice(priceObj != null ? priceObj.optInt("value") : obj.optInt("originalPrice"));
					// Iterating over a copy lets entries with the same id be removed from
					// productList without disturbing the loop index.
					List<ChannelProduct> tempList = new ArrayList<ChannelProduct>();
					tempList.addAll(productList);
					for (int i = 0; i < tempList.size(); i++) {
						ChannelProduct channelObj = tempList.get(i);
						if (channelObj.getId().equals(product.getId())) {
							productList.remove(channelObj);
						} 
					}
					// Newest first: a product that is already in the list moves to the front, and
					// a new one pushes the oldest out, so 20 entries plus a new one drop back to
					// 20.
					productList.add(0,product);
					if(productList.size()>20){
						productList.remove(productList.size() - 1);
					}
					saveHistory();
					// 滑动历史记录-end
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 12) {
			// The counter is raised even if the list turns out to be empty, which still stops
			// dragDetails from asking again.
			loadPic++;//详情图每加载一次增1;作为标识
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray array = obj.optJSONArray("list");
				if (array.length() > 0) {
					// Existing detail images are removed first, so a repeated response replaces
					// them instead of appending.
					ll_details.removeAllViews();
					for (int i = 0; i < array.length(); i++) {
						ll_details.addView(createView(array.getString(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 13) {
			// Cart add succeeded; skip decides between staying (refresh the cart count via tag 4)
			// and the buy-now hand-off.
			Toast.makeText(this, "加入购物车成功!", Toast.LENGTH_SHORT).show();
			if (skip > 0) {
				initList();
			} else {
				// The home screen receives the product code under "sole" and a "anew" flag, is
				// opened on tab 2, and this screen finishes.
				Editor editor = preferences.edit();
				Intent intent = new Intent(this, HomeFragmentActivity.class);
				intent.putExtra("taberBar", 2);
				editor.putString("sole", code);
				editor.putString("anew", "true");
				editor.commit();
				startActivity(intent);
				finish();
			}
		} else if (tag == 3) {
			// Cart contents for buy-now: existing entries are recorded, then the cart is cleared
			// (tag 8, whose success calls addShopping); an empty or entry-less cart goes straight
			// to addShopping.
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("entries")) {
					numberDelete = new ArrayList<String>();
					JSONArray array = obj.getJSONArray("entries");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = new JSONObject(
									array.getString(i));
							JSONObject obj2 = obj1.optJSONObject("product");
							numberDelete.add(obj1.optString("entryNumber"));
							// Each entry is appended to "indit" as "code,quantity", separated by
							// spaces, for example "A,1" plus an entry B with quantity 2 becomes
							// "A,1 B,2".
							identCode = sp.getString("indit", null);
							if (identCode != null) {
								edit.putString("indit", identCode + " "
										+ obj2.optString("code") + ","
										+ obj1.optString("quantity"));
								edit.commit();
							} else {
								edit.putString("indit",
										obj2.optString("code") + ","
												+ obj1.optString("quantity"));
								edit.commit();
							}
						}
						initDelete();
					} else {
						addShopping();
					}
				} else {
					addShopping();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 16) {
			// Share activity state: if an activity is ongoing, a logged-in user first requests
			// coupons (tag 17) and a guest gets the login dialog; otherwise the share template
			// (tag 14) is loaded directly.
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.getBoolean("ongoing")) {
					String token = preferences
							.getString("mobiToken", "");
					if (!token.equals("")) {
						String url = "https://www.shop.example/"
								+ "infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token", token);
						stringRequest(url, true, 17, headMap);
					} else {
						showDialog();
					}
				} else {
					stringRequest(
							"http://app.mall.example:20000/rest/share/template/ANDROID?v="
									+ verName, true, 14, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(tag == 17){
			// Coupons fetched, so the share template is loaded next; a 401 on this request is
			// handled in onResponseError instead.
			stringRequest("http://app.mall.example:20000/rest/share/template/ANDROID?v="+ verName, true, 14, null);
		} else if (tag == 14) {
			// Share template: "####" in shareContext is replaced with the product name shown in
			// tv_intro, and the popup opens anchored to the share button.
			try {
				JSONObject obj = new JSONObject(response);
				JSONObject js = obj.getJSONObject("object");
				shareContext = js.getString("shareContext");
				String shareUrl = js.optString("url");
				shareText = shareContext.replace("####", tv_intro.getText());
				SharePopwindow popWindow = new SharePopwindow(context,
						shareText,
						StringUtil.isEmpty(shareUrl)? "":shareUrl,
						imageurls, rightImageView);
				popWindow.showAtLocation(rightImageView, Gravity.BOTTOM, 0, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 4) {
			// Cart count: the quantities of all entries are summed, for example 2 and 3 give 5; a
			// zero total leaves tv_count and "shopCount" untouched.
			changs = 0;
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("entries")) {
					JSONArray array = obj.getJSONArray("entries");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj1 = new JSONObject(array.getString(i));
						int parseInt = Integer.parseInt(obj1
								.optString("quantity"));
						changs += parseInt;
					}
				} else {
					changs = 0;
				}
				if (changs != 0) {
					tv_count.setVisibility(View.VISIBLE);
					tv_count.setText(changs + "");
					edit.putString("shopCount", changs + "");
					edit.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 10) {
			// Wishlist call done: a logged-in user opens the attention screen for result 100, and
			// a guest is sent to home tab 3.
			if (!StringUtil.isEmpty(token)) {
				Intent intent = new Intent(context,
						MyAccountAttentionActivity.class);
				intent.putExtra("code", productId);
				startActivityForResult(intent, 100);
			} else {
				Intent intent = new Intent(this, HomeFragmentActivity.class);
				intent.putExtra("taberBar", 3);
				startActivity(intent);
			}
		} else if (tag == 15) {
			// Wishlist lists: if any entry's product code equals code, the icon switches to the
			// followed state and the containing list's code is kept in wishListID.
			try {
				JSONArray arry = new JSONArray(response);
				for (int i = 0; i < arry.length(); i++) {
					JSONObject obj = new JSONObject(arry.getString(i));
					JSONArray arrys = obj.optJSONArray("entries");
					for (int j = 0; j < arrys.length(); j++) {
						JSONObject objs = new JSONObject(arrys.getString(j));
						JSONObject obj2 = objs.optJSONObject("product");
						if (obj2.optString("code").equals(code)) {
							img_icon.setImageResource(R.drawable.pro_buy_icon_cur);
							inWishList = true;
							wishListID = obj.optString("code");
						}
					}
				}
			} catch (JSONException e) {
				LogUtil.e("ProductDetailActivity", e.getMessage());
			}
		} else if (tag == 8) {
			// 清除购物车成功
			addShopping();
		} else if (tag == 1001) {
			// Unfollow succeeded, so the state is reset and the next attention tap adds the
			// product again.
			wishListID = "";
			inWishList = false;
			Toast.makeText(ProductDetailActivity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
			img_icon.setImageResource(R.drawable.pro_buy_icon_02);
		}
	}
	
	/**
	 * Creates one full-width detail image: screen width minus 20dp, for example 1080 − 60 = 1020
	 * px on a 3x screen.
	 */
	private View createView(String url) {
		int width = DeviceUtil.getScreenWidth(this)
				- DeviceUtil.dip2px(this, 20);
		LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		// The view has no height yet when it is created, so Glide is given width × 2 as the target
		// height (2040 in the example above).
		if(!ProductDetailActivity.this.isFinishing()){// 页面已关闭时不再加载图片
			Glide.with(ProductDetailActivity.this).load(url)
			.placeholder(R.drawable.defaultx)
			.override(width, imageView.getHeight()<=0? width*2:imageView.getHeight())
			.fitCenter()
			.into(imageView);
		}
		return imageView;
	}
	
	/**
	 * Tapping a banner image opens the zoom viewer with list1 at the tapped position, so list1
	 * must line up with the banner order.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			Intent intent = new Intent(context, ViewPagerActivity.class);
			intent.putStringArrayListExtra("list", list1);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	};

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		if (tag == 10) {
			Intent intent = new Intent(this, HomeFragmentActivity.class);
			intent.putExtra("taberBar", 3);
			startActivity(intent);
		}else if (tag == 1001) {
			Toast.makeText(ProductDetailActivity.this, "取消关注失败!", Toast.LENGTH_SHORT).show();
		}
		// A 401 on the coupon request is treated as "not logged in" and shows the login dialog;
		// other errors on this tag do nothing.
		if(tag == 17){
			NetworkResponse response = error.networkResponse;
			if (response != null && response.statusCode == 401) {
				showDialog();
			}
		}
	}
	/**
	 * Its "确定" button opens home tab 104 for request 520, whose result 1314 leads back to the
	 * share template in onActivityResult; "取消" skips login and loads the template straight away.
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("请先登录后再分享以便获取优惠券！");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intents = new Intent(
								ProductDetailActivity.this,
								HomeFragmentActivity.class);
						intents.putExtra("taberBar", 104);
						startActivityForResult(intents, 520);
					}
				});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						stringRequest(
								"http://app.mall.example:20000/rest/share/template/ANDROID?v="
										+ verName, true, 14, null);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 清除购物车
	 */
	private void initDelete() {
		// Clears the whole cart under tag 8; success continues with addShopping.
		String url = "https://www.shop.example/"
				+ "infinitycommercewebservices/v1/infinity/cart/removeall";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, null, true, 8, headMap);
	}

	// 结算
	private void initData() {
		// Buy-now step one: fetches the cart under tag 3.
		String url = "https://www.shop.example/"
				+ "infinitycommercewebservices/v1/infinity/cart";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 3, headMap);
	}

	// 购物车数量
	private void initList() {
		// Same cart URL as initData but tag 4, whose branch only counts quantities for the badge.
		String url = "https://www.shop.example/"
				+ "infinitycommercewebservices/v1/infinity/cart";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, false, 4, headMap);
	}

	// 添加关注
	private void attention() {
		// Sends the wishlist request under tag 10, whose success and error branches decide which
		// screen opens next.
		if (token != null) {
			String url = "https://www.shop.example/"
					+ "infinitycommercewebservices/v1/infinity/products/wishlist";
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			stringRequest(url, false, 10, headMap);
		} else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Needs both wishListID and code, which only the tag 15 branch and the detail response set.
	 */
	private void cancelAttention(){
		String url = "https://www.shop.example/"
				+ "infinitycommercewebservices/v1/infinity/customers/shoppingListRemoveProduct?pk="+wishListID+"&codeVariant="+code;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, null, true, 1001, headMap);
	}

	@Override
	public void onClick(View v) {
		// Share starts by checking the activity state (tag 16).
		if (v == rightImageView) {
			String url = "http://app.mall.example:20000/rest/shake/getActivityState?type=Share&v="
					+ verName;
			stringRequest(url, false, 16, null);
		} else if (v == ll_attention) {
			// inWishList is set only by a wishlist match and cleared by a successful unfollow.
			if(inWishList){
				cancelAttention();
			} else {
				attention();
			}
		} else if (v == kefuLayout) {
			startECChat();
		} else if (v == tv_examine) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("productId", productId);
			intent.putExtra("imageurls", imageurls);
			intent.putExtra("wishListID", wishListID);
			intent.putStringArrayListExtra("list", list);
			startActivity(intent);
		} else if (v == del_btn_imagev) {
			// Quantity is clamped to 1 at the bottom and 99 at the top, with a toast at 99.
			if (number == 1) {
				number = 1;
				tv_number.setText(number+"");
			} else {
				--number;
				tv_number.setText(number+"");
			}
		} else if (v == add_btn_imagev) {
			if (number == 99) {
				number = 99;
				tv_number.setText(number+"");
				Toast.makeText(context, "数量最多为99", Toast.LENGTH_SHORT).show();
			} else {
				++number;
				tv_number.setText(number+"");
			}
		} else if (v == ll_shopping) {
			Intent intent = new Intent(this, HomeFragmentActivity.class);
			intent.putExtra("taberBar", 2);
			startActivity(intent);
		} else if (v == tv_addShopping) {
			// skip = 1 keeps the user on this page after the add succeeds.
			skip = 1;
			addShopping();
		} else if (v == tv_atonce) {
			String token1 = preferences.getString("mobiToken", null);
			// Buy-now requires a stored token; without one the user is sent to home tab 3.
			if (tv_atonce.getText().equals("立即购买")) {
				if (token1 != null) {
					skip = 0;
					initData();
				} else {
					Intent intent = new Intent(this, HomeFragmentActivity.class);
					intent.putExtra("taberBar", 3);
					startActivity(intent);
				}
			} else {
				attention();
			}
		} else if (v == btnLeft) {
			finish();
		} else if (v == tv_messeage) {
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("productId", productId);
			startActivity(intent);
		}
	}

	// 打开在线客服会话
	private void startECChat() {
		// Opens the customer-service chat with the product's name, price, first gallery image and
		// a product link.
		String name="";
		String value="";
		DecimalFormat df = new DecimalFormat("0.00");
		String v = null;
		String img = (list != null && !list.isEmpty()) ? list.get(0) : "";
		// Before the detail response arrives, name and value stay empty and v stays null;
		// otherwise the price is formatted, for example "12.5" becomes "12.50".
		if(productDetail != null){
			name = productDetail.optString("name");
			JSONObject obj1 = productDetail.optJSONObject("price");
			value = obj1.optString("value");
			v = df.format(Float.valueOf(value));
		}
		// The positional arguments follow the order of the inline notes; the description combines
		// name, raw price value and an img tag with the first gallery image.
		KFAPIs.startECChat(this, "watsoncustomerservice",
		// 客服工作组名称
				"在线客服",
				// 客服会话窗口标题
				name+value+"元"+"<img src=\""+img+"\">",
				// 商品描述,会显示在聊天界面中
				true,
				// 'true'代表EC商品,'false'代表一般商品
				5,
				// 客户端APP的VIP级别
				null,
				null,
				false,
				// "回话结束后评价"功能启用后,再一次用户会话结束后是否简单评价一下本次会话
				true,
				// "回话结束后填写留言"功能启用后,无客服坐席接待时,用户是否可以留言
				img,
				// 商品图片链接
				name,
				// 商品名称
				"¥"+v,
				// 商品价格
				"http://www.shop.example/p/"+productId,
				// 商品连接
				"goodsCallbackId", false,
				new KFCallBack() {
					/**
					 * 在聊天窗口右上角按钮点击回到接口
					 */
					@Override
					public void OnChatActivityTopRightButtonClicked() {
						Log.d("KFMainActivity", "右上角回调接口调用");
						Toast.makeText(ProductDetailActivity.this, "右上角回调接口调用",
								Toast.LENGTH_SHORT).show();
					}

					/**
					 * 点击商品信息回调接口
					 * 
					 * @param goodsCallbackId
					 *            方法调用时传入的callbackID商品ID
					 */
					@Override
					public void OnEcGoodsInfoClicked(String goodsCallbackId) {
						Log.d("KFMainActivity", "OnEcGoodsInfoClicked"
								+ goodsCallbackId);
					}

					/**
					 * 点击商品图片回调接口
					 * 
					 * @param imageViewURL
					 *            用户给商品图片传入的URL
					 */
					@Override
					public void OnECGoodsImageViewClicked(String imageViewURL) {
						Log.d("KFMainActivity", "OnECGoodsImageViewClicked"
								+ imageViewURL);
					}

					/**
					 * 点击商品详情回调接口
					 * 
					 * @param titleDetailString
					 *            用户给商品详情传入的详细信息
					 */
					@Override
					public void OnECGoodsTitleDetailClicked(
							String titleDetailString) {
						Log.d("KFMainActivity", "OnECGoodsIntroductionClicked"
								+ titleDetailString);
					}

					/**
					 * 点击商品价格回调接口
					 * 
					 * @param priceString
					 *            用户给商品的价格信息传入的描述
					 */
					@Override
					public void OnECGoodsPriceClicked(String priceString) {
						Log.d("KFMainActivity", "OnECGoodsPriceClicked"
								+ priceString);
					}

					// Returning true keeps the chat library's default top-right button behaviour.
					@Override
					public Boolean useTopRightBtnDefaultAction() {
						return true;
					}

					@Override
					public Boolean userSelfFaqAction() {
						return false;
					}

					@Override
					public void OnFaqButtonClicked() {
					}
				});
	}

	/**
	 * Runs on the main thread for each of the three height messages and acts only once all three
	 * heights are known.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (height1 != 0 && height2 != 0 && height3 != 0) {
				// 当前页面全部显示高度
				int exHeight = (paddingtop + height2 + height3 + 120);
				// Worked example: screen 1920, paddingtop 30, action bar 150, scroll view 1200,
				// bottom bar 140 gives exHeight 1500; the bar becomes 90 px tall with a top margin
				// of 1920 − 1500 + 150 + 140 = 710.
				if (exHeight < height) {// 页面为显示完
					// 设置底部bottombar边距为当前页面的差值
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, paddingtop * 3);
					params2.setMargins(0, (height - exHeight + height2 + height1), 0, paddingtop);
							bottomLayout.setLayoutParams(params2);
				}
			}
			return false;
		}
	});

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
		intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
		intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
		mXmppreceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
					int new_state = intent.getIntExtra("new_state", 0);
					updateStatus(new_state);
				} else if (action
						.equals("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED")) {
				} else if (action.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
					String fromWorkgroupName = intent.getStringExtra("from");
					String onlineStatus = intent.getStringExtra("onlinestatus");
					KFLog.d("客服工作组:" + fromWorkgroupName + " 在线状态:"
							+ onlineStatus);
					if ("wgdemo".equalsIgnoreCase(fromWorkgroupName)) {
					}
				}
			}
		};
		// Paired with unregisterReceiver in onStop, so each start registers a fresh receiver.
		registerReceiver(mXmppreceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		// Repeats the visitor login from onCreate each time the screen returns to the foreground.
		super.onResume();
		KFAPIs.visitorLogin(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mXmppreceiver);
		// Drops any queued detail-image request; if it had not succeeded yet, loadPic is still 0
		// and a later layout change will request again.
		application.cancelPendingRequests(12);
	}

	// 更新状态
	private void updateStatus(int new_state) {
		// Only state 3 triggers an action, an asynchronous online check for the service workgroup.
		switch (new_state) {
		case 1:
			break;
		case 2:
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		case 3:
			// 查询客服在线状态
			KFAPIs.checkKeFuIsOnlineAsync("watsoncustomerservice", this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This checks resultCode, not requestCode: a result of 100 from any screen reloads the
		// wishlist to refresh the attention icon.
		if (resultCode == 100) {
			productLists();
		}
		// Returning from the login tab opened by showDialog with result 1314 resumes the share
		// flow at the template step.
		if(resultCode == 1314 && requestCode == 520){
			stringRequest("http://app.mall.example:20000/rest/share/template/ANDROID?v="+ verName, true, 14, null);
		}
	}
}
