/*
 * Runs the shop home screen: a banner carousel, optional activity, advert and paired small-banner
 * rows, and a channel list whose visible channels follow titles saved in preferences.
 * onViewCreated reads the app version, loads saved channel titles, then requests banners (tag
 * BANNER) and channels (tag CHANNEL); the two onSuccess overloads and onResponseError route each
 * response by its integer tag. Tapping a banner dispatches on its type to a product fragment, web
 * fragment, VIP activity, a login-gated request or a special-offer page. Each new screen hides
 * this fragment, is added to center_layout_1 and goes on the back stack, so Back returns here.
 */
package com.lorrevo.activitys.home;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshableView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.adapter.HomePageAdapter;
import com.lorrevo.activitys.home.model.BannerModel;
import com.lorrevo.activitys.home.model.ChannelModel;
import com.lorrevo.activitys.webview.BannerWebFragment;
import com.lorrevo.activitys.webview.BaseWebFragment;
import com.lorrevo.activitys.webview.VipAreaWebActivity;
import com.lorrevo.activitys.webview.ZsmsWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.JsonResult;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.views.ImageCycleView;
import com.lorrevo.views.PulldownMenuView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click handler for its title controls and as the listener for the search-area
 * slide animation, so onAnimationEnd can clear mIsAnim.
 */
public class HomePageFragment extends BaseFragment implements AnimatorListener, OnClickListener {
	private static final String TAG = "HomePageFragment";

	/**
	 * True while searchView sits at translationY 0; false after it has been animated to
	 * searchView.getHeight() - 1.
	 */
	private boolean mIsTitleHide = true; // 标题是否隐藏
	/**
	 * Set only by the swipe path in dispathTouchEvent and cleared in onAnimationEnd; while true,
	 * touch events are ignored.
	 */
	private boolean mIsAnim = false; // 是否正在动画
	private float lastX = 0;
	private float lastY = 0;

	private View searchView; // 搜索区域
	private HomeFragmentActivity homeActivity;
	private CustomApplication application;
	private SharedPreferences preference;
	private RelativeLayout titleRelayout;
	private ImageView codeImageView;
	private ImageView locationImageView;
	private ImageView titledownImageView; // 分类浏览
	private ImageView titleLeftImageView; // 快捷菜单
	private ImageView titleMenuImageView; // 下拉菜单按钮
	private ImageView title_search_ImageV; // 搜索条按钮
	private ImageCycleView imageCycleView; // banner区域
	
	private LinearLayout ll_activity;
	private LayoutInflater inflater;
	private TextView tv_fixedSmallBanner;
	private TextView tv_advertBanner;
	private LinearLayout product_item_layout;
	private LinearLayout product_advertBanner;

	/**
	 * Space left for the pull-down menu: screen height minus the title bar, the activity's bottom
	 * view and the status bar, computed in onActivityCreated.
	 */
	private int height = 0;

	/**
	 * Rebuilt on each banner response; the carousel click listener indexes it by position, so it
	 * must stay in step with mImageUrl.
	 */
	private List<BannerModel> bannerList = new ArrayList<BannerModel>();
	/**
	 * Full channel list from the server; the pull-down menu receives all of it, while the page
	 * shows only the entries whose titles are in localChannel.
	 */
	private List<ChannelModel> channelList = new ArrayList<ChannelModel>();
	/**
	 * Saved channel titles, loaded by getLocalChannel and written by saveLocalChannel as a Base64
	 * string of a serialized list.
	 */
	private List<String> localChannel;

	private PulldownMenuView pullDownMenu = null;

	private ArrayList<String> mImageUrl = null;

	private HomePageAdapter homeAdapter;

	private LinearLayout channleListview;
	/**
	 * Shared by both image views of every small-banner row, so all of them get the same size.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/*
	 * 首页刷新
	 */
	private RefreshableView mRefreshableView;
	/**
	 * True only during a pull-to-refresh; while set, banner and channel replies mark flag1 and
	 * flag2 so finishrefsh can end the refresh.
	 */
	private boolean isLoad = false;
	/**
	 * Becomes "1" once the banner reply (success or error) arrives during a refresh; flag2 becomes
	 * "2" for the channel reply.
	 */
	private String flag1;
	private String flag2;
	private RelativeLayout rlRootLayout = null;
	private LinearLayout llRootLayout = null;

	private HomeFragmentActivity.MyOnTouchListener myOnTouchListener;

	private int width;

	/**
	 * onCreate reassigns this from getArguments(); onViewCreated then reads that value for the
	 * "webUrl" entry.
	 */
	Bundle bundle = getArguments();

	/**
	 * When the arguments hold a "url", this page is covered at once: type "3" opens a
	 * BannerWebFragment on that url, and type "1" opens a ChannelProductFragment with the url
	 * passed as "typeValues". Any other type leaves the home page showing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		if(bundle != null && bundle.getString("url") != null){
			if(bundle.getString("type").equals("3")){
				BannerWebFragment vipAreaFragment = new BannerWebFragment();
				FragmentTransaction fts = getFragmentManager()
						.beginTransaction();
				Bundle b = new Bundle();
				b.putString("title", "最新促销");
				b.putString("url", bundle.getString("url"));
				b.putString("type", "3");
				vipAreaFragment.setArguments(b);
				// Hiding rather than replacing keeps this fragment and its loaded views, so
				// popping the back stack shows it again unchanged.
				fts.hide(this).add(R.id.center_layout_1, vipAreaFragment);
				fts.addToBackStack(null);
				fts.commit();
			}else if(bundle.getString("type").equals("1")){
				ChannelProductFragment cpFragment = new ChannelProductFragment();
	            Bundle args = new Bundle();
	            args.putString("titles", "最新促销");
	            args.putString("typeValues", bundle.getString("url"));
	            args.putString("Jspush", "no");
	            args.putString("types", bundle.getString("type"));
	            cpFragment.setArguments(args);
	            FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    		transaction.hide(this).add(R.id.center_layout_1, cpFragment);
	    		transaction.addToBackStack(null);
	    		transaction.commit();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Besides inflating, this caches the activity, application and "LORREVO" preferences,
		// which later handlers use without null checks.
		View view = inflater.inflate(R.layout.homepager_fragment_layout, null);
		homeActivity = (HomeFragmentActivity) getActivity();
		application = (CustomApplication) homeActivity.getApplication();
		preference = homeActivity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		/*
		 * 获取屏幕宽度
		 */
		width = ScreenUtils.getScreenWidth(getActivity());
		int dpwidth = ScreenUtils.dip2px(getActivity(), 20);
		  // Row height is half the width left after a 20dp margin on each side; for example, with
		  // a 1080px screen and dip2px giving 60, the height is (1080 - 120) / 2 = 480.
		  layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (width-dpwidth*2)/2);
		return view;
	}

	/**
	 * Runs after onViewCreated, so titleRelayout is already found when its height is subtracted
	 * here.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
		height = ScreenUtils.getScreenHeight(homeActivity)
				- titleRelayout.getLayoutParams().height
				- homeActivity.getBottomView().getLayoutParams().height
				- ScreenUtils.getStatusHeight(homeActivity);
	}

	private void showWebView(String url) {
		BaseWebFragment baseFragment = new BaseWebFragment();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		baseFragment.setArguments(bundle);
		transaction.hide(this).add(R.id.center_layout_1, baseFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Finds the views, wires the listeners, handles a one-off "webUrl" launch, then starts the
	 * first banner and channel loads.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRefreshableView = (RefreshableView) view
				.findViewById(R.id.refresh_root);
		searchView = view.findViewById(R.id.home_title_search_layout);
		codeImageView = (ImageView) view.findViewById(R.id.title_code_ImageV);
		locationImageView = (ImageView) view
				.findViewById(R.id.title_location_ImageV);
		titleLeftImageView = (ImageView) view.findViewById(R.id.btnLeft);
		titleMenuImageView = (ImageView) view
				.findViewById(R.id.title_heart_imageV);
		title_search_ImageV = (ImageView) view
				.findViewById(R.id.title_search_ImageV);
		titleRelayout = (RelativeLayout) view
				.findViewById(R.id.home_title_relayout);
		imageCycleView = (ImageCycleView) view
				.findViewById(R.id.home_banner_imageView);
		titledownImageView = (ImageView) view
				.findViewById(R.id.title_menu_imageV); // 分类浏览(下拉)
		
		ll_activity = (LinearLayout) view
				.findViewById(R.id.ll_activity);
		channleListview = (LinearLayout) view
				.findViewById(R.id.channel_listview);
		
		tv_fixedSmallBanner = (TextView) view
				.findViewById(R.id.tv_fixedSmallBanner);
		tv_advertBanner = (TextView) view
				.findViewById(R.id.tv_advertBanner);
		rlRootLayout = (RelativeLayout) view
				.findViewById(R.id.rl_homefragment_root);
		llRootLayout = (LinearLayout) view
				.findViewById(R.id.ll_layout_root);
		product_item_layout = (LinearLayout)view
				.findViewById(R.id.product_item_layout);
		product_advertBanner = (LinearLayout)view
				.findViewById(R.id.product_advertBanner);

		initEvent();

		// The static flag is set after the check, so later view creations skip the "webUrl" launch
		// while it stays true.
		if (!CustomApplication.hasRead) {
			if (bundle != null && bundle.containsKey("webUrl")
					&& !"".equals(bundle.getString("webUrl")))
				showWebView(bundle.getString("webUrl"));
			CustomApplication.hasRead = true;
		}
		{
			PackageManager manager;
			// verName must be set before initBanner and initChannel because both append it to
			// their URLs; if the package lookup throws, neither request is sent.
			try {
				manager = homeActivity.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						homeActivity.getPackageName(), 0);
				verName = info.versionName;

				// Saved titles are loaded before the channel request so the CHANNEL reply can
				// filter against them.
				getLocalChannel();

				initBanner();

				initChannel(); // 初始化频道
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	private String verName;
	private ImageView iv_shake;
	private String typevalue;

	/**
	 * Registers with the activity so every touch it dispatches also reaches dispathTouchEvent;
	 * that method always returns false and never consumes the event.
	 */
	private void initListener() {
		myOnTouchListener = new HomeFragmentActivity.MyOnTouchListener() {

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return dispathTouchEvent(ev);
			}

		};
		((HomeFragmentActivity) getActivity())
				.registerMyOnTouchListener(myOnTouchListener);
	}

	private void initEvent() {
		codeImageView.setOnClickListener(this);
		locationImageView.setOnClickListener(this);
		titleLeftImageView.setOnClickListener(this);
		titleMenuImageView.setOnClickListener(this);
		title_search_ImageV.setOnClickListener(this);
		titledownImageView.setOnClickListener(this);
		rlRootLayout.setOnClickListener(this);
		llRootLayout.setOnClickListener(this);
		/*
		 * 首页刷新监听器
		 */
		mRefreshableView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				isLoad = true;
				initBanner();

				initChannel();

			}
		});
	}

	private void initBanner() {
		String url = "http://app.shopfront.example:20000/rest/activity/allBanners?v=" + verName;
		// Tag 1 equals BANNER, so the reply arrives in the String onSuccess overload or in
		// onResponseError under that case.
		stringRequest(url, false, 1, null);
	}

	private void initChannel() {
		String url = "http://app.shopfront.example:20000/rest/channelManage/getChannels?v=" + verName;
		// Sent through getRequest with ChannelModel, so the reply arrives as a JsonResult in the
		// generic onSuccess overload.
		getRequest(url, ChannelModel.class, false, CHANNEL);
	}

	private static final int BANNER = 1;
	private static final int CHANNEL = 2;

	@Override
	protected <T> void onSuccess(JsonResult<T> response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		/**
		 * banner
		 */
		case BANNER:
			// Banner data from a typed request; the page's own banner request comes back as a
			// String and goes through the other overload.
			bannerList = (List<BannerModel>) response.getList();
			if (bannerList != null && bannerList.size() > 0) {
				mImageUrl = new ArrayList<String>();
				for (BannerModel bannerModel : bannerList) {
					mImageUrl.add(bannerModel.getUrl_android());
				}
				imageCycleView
						.setImageResources(mImageUrl, mAdCycleViewListener,
								true, ImageView.ScaleType.FIT_XY); // 生成banner
			}

			break;
		/**
		 * channel
		 */
		case CHANNEL:
			// Both success and error mark the channel reply as done during a refresh, so a failure
			// still lets the spinner stop.
			if (isLoad) {
				flag2 = "2";
				finishrefsh();
			}
			if (response != null && !"".equals(response)) {
				channelList = (List<ChannelModel>) response.getList();
				if (channelList != null && channelList.size() > 0) {
					List<ChannelModel> dataList = new ArrayList<ChannelModel>();
					// Defaults to true until the first channel list has been saved.
					boolean forFirst = preference.getBoolean("first", true);
					// Keeps server order, not saved order: for example, with server titles A, B, C
					// and saved titles C, A, dataList is A, C.
					if (localChannel != null && localChannel.size() > 0) {
						for (ChannelModel model : channelList) {
							String title = model.getTitle();
							if (localChannel.contains(title))
								dataList.add(model);
						}
					} else if (forFirst) {
						localChannel = new ArrayList<String>();
						for (ChannelModel model : channelList) {
							String title = model.getTitle();
							localChannel.add(title);
							dataList.add(model);
						}
						// 首次加载时保存全部频道
						SharedPreferences.Editor editor = preference.edit();
						editor.putBoolean("first", false);
						editor.commit();
						saveLocalChannel();
					}
					// Old rows are removed before a new HomePageAdapter is given the container to
					// fill.
					channleListview.removeAllViews();
					homeAdapter = new HomePageAdapter(homeActivity, this,
							dataList,channleListview);
				}
			}
			break;
		case 11:
			// Later typed replies are handed to the adapter, which needs homeAdapter to have been
			// built by a channel reply first.
			homeAdapter.onSuccess(response, tag);
			break;
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		/**
		 * banner
		 */
		case BANNER:
			// The banner reply counts as done during a refresh even before parsing, so a parse
			// failure does not block finishrefsh.
			if (isLoad) {
				flag1 = "1";
				finishrefsh();
			}
			if (response != null && !"".equals(response)) {
				try {
			// The reply holds "banners" for the carousel and optional "RKGL", "advertBanner" and
			// "fixedSmallBanner" sections; a JSONException at any step skips every later section.
			JSONObject jObject = new JSONObject(response);

			JSONArray array = jObject.getJSONArray("banners");
			
			Gson gson = new Gson();
			bannerList = gson.fromJson(array.toString(),
					new TypeToken<List<BannerModel>>() {
					}.getType());
			if (bannerList != null && bannerList.size() > 0) {
				mImageUrl = new ArrayList<String>();
				for (BannerModel bannerModel : bannerList) {
					mImageUrl.add(bannerModel.getUrl_android());
				}
				imageCycleView
						.setImageResources(mImageUrl, mAdCycleViewListener,
								true, ImageView.ScaleType.FIT_XY); // 生成banner
			}
			
			// updateactivity and updateadvbanner inflate with this field, so it must be set before
			// they run.
			inflater = LayoutInflater.from(homeActivity);


				
					// optJSONArray returns null for a missing key, so an absent section is skipped
					// without throwing.
					if (jObject.optJSONArray("RKGL") != null) {
						List<BannerModel> rkglList = gson
								.fromJson(
										jObject.getJSONArray("RKGL")
												.toString(),
										new TypeToken<List<BannerModel>>() {
										}.getType());
						updateactivity(rkglList);

					}
					
					
					if (jObject.optJSONObject("advertBanner") != null) {
						
						JSONObject advjs = jObject
								.getJSONObject("advertBanner");
						// getString throws when "name" is missing, which also skips the
						// fixedSmallBanner section below.
						String advname = advjs.getString("name");
						tv_advertBanner.setText(advname);
						List<BannerModel> advbannerList = gson
								.fromJson(advjs.getJSONArray("list")
										.toString(),
										new TypeToken<List<BannerModel>>() {
										}.getType());
						updateadvbanner(advbannerList);
					}
					if (jObject.optJSONObject("fixedSmallBanner") != null) {
						JSONObject fixjs = jObject
								.getJSONObject("fixedSmallBanner");
						String fixname=fixjs.getString("name");
						tv_fixedSmallBanner.setText(fixname);
						List<BannerModel> fixbannerList = gson
								.fromJson(fixjs.getJSONArray("list")
										.toString(),
										new TypeToken<List<BannerModel>>() {
										}.getType());
						updatefixbanner(fixbannerList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case 5:
			// A tag 5 reply means an item was added to the cart; the cart count is then fetched
			// again under tag 6.
			Toast.makeText(homeActivity, "已成功加入购物车", Toast.LENGTH_SHORT).show();
			initCartData();
			break;
		case 6:
			try {
				JSONObject jsonObject = new JSONObject(response);
				// The "itemCount" value is passed to the activity as text for its cart count.
				String count = jsonObject.getString("itemCount");
				homeActivity.setCartCount(count);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			break;
		case 10:
			// A tag 10 reply answers the login-gated request sent by onclick for type "4" banners;
			// the image disabled there is enabled again here.
			iv_shake.setClickable(true);
			ShakeFragment shakefragment = new ShakeFragment();
			FragmentTransaction fragsaction = getFragmentManager()
					.beginTransaction();
			String uid = preference.getString("uid", "");
			String s = application.getSessionId();
			// With no "uid" saved, the "number" preference is used as the "a" parameter instead.
			if (uid.equals("")) {
				uid = preference.getString("number", "");
			}
			// typevalue was stored by onclick for the banner that was tapped; the user id and
			// session id are appended as query parameters.
			String url = typevalue + "&a=" + uid + "&c=" + s;
			Bundle args = new Bundle();
			args.putString("url", url);
			args.putString("titleName", "摇一摇");
			shakefragment.setArguments(args);
			fragsaction.hide(this).add(R.id.center_layout_1, shakefragment);
			fragsaction.addToBackStack(null);
			fragsaction.commit();
			break;
			
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			// Tags 12 to 21 are the ones onStop cancels; their replies go to the adapter.
			LogUtil.e(tag+"",tag+"");
			homeAdapter.onSuccess(response, tag);
			break;
		case 23:
			// Reads the string "object" field of the reply and opens it in VipAreaWebActivity.
			JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
			Intent intent = new Intent(homeActivity, VipAreaWebActivity.class);
			intent.putExtra("UrlStr", obj.get("object").getAsString());
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取购物车中的数据
	 */
	public void initCartData() {
		String url = "https://www.shopfront.example/infinitycommercewebservices/v1/infinity/cart?isMini=true";
		stringRequest(url, false, 6, null);
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		switch (tag) {
		case BANNER:
			if (isLoad) {
				flag1 = "1";
				finishrefsh();
			}
			break;
		case CHANNEL:
			if (isLoad) {
				flag2 = "2";
				finishrefsh();
			}
			break;
		case 5:
			Toast.makeText(homeActivity, "库存不足", Toast.LENGTH_SHORT).show();
			break;
		case 10:
			// Null-checked because this tag also depends on iv_shake having been set by onclick.
			if (iv_shake != null) {
				iv_shake.setClickable(true);
			}
			NetworkResponse response = error.networkResponse;
			if (response != null) {
				switch (response.statusCode) {

				// On 401 a body that is not JSON only gets logged; either way the user is told to
				// log in again and sent to tab 103.
				case 401:
					String errorStr = new String(response.data);
					try {
						new JSONObject(errorStr);
					} catch (JSONException e) {
						LogUtil.i("ERROR", e.getMessage());
					}

					Toast.makeText(homeActivity, "登录已过期或者已在其他地方登录,请重新登录",
							Toast.LENGTH_SHORT).show();

					homeActivity
							.onTabSelected(103);
					break;

				}
			}
			break;
		}
	}

	/**
	 * Lays out one square tile per entry, each a quarter of the screen width: on a 1080px screen,
	 * 270 by 270.
	 */
	private void updateactivity(List<BannerModel> rkglList) {
		ll_activity.removeAllViews();
		// 获取屏幕宽度
		int height = ScreenUtils.getScreenWidth(homeActivity) / 4;
		int width = ScreenUtils.getScreenWidth(homeActivity) / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		for (int i = 0; i < rkglList.size(); i++) {
			View view = inflater.inflate(R.layout.item_activity, null);
			// This local shadows the field of the same name; onclick copies it into the field only
			// for type "4" banners.
			final ImageView iv_shake = (ImageView) view
					.findViewById(R.id.iv_activity);
			
			final BannerModel banner = rkglList.get(i);
			ImageLoader.getInstance().displayImage(banner.getUrl_android(),
					iv_shake);
			
			ll_activity.addView(view, params);
			iv_shake.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onclick(banner, iv_shake);
				}
			});
		}
	}

	/**
	 * Adds one full-width item per advert banner, each 10dp below the previous, and sends its taps
	 * to onclick.
	 */
	private void updateadvbanner(List<BannerModel> advbannerList) {
		product_advertBanner.removeAllViews();
		for (int k = 0; k < advbannerList.size(); k++) {
			View view = inflater.inflate(R.layout.item_advertbanner, null);
			final ImageView message_imageView = (ImageView) view
					.findViewById(R.id.message_imageView);
			final BannerModel banner = advbannerList.get(k);
			ImageLoader.getInstance().displayImage(banner.getUrl_android(),
					message_imageView);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			params.topMargin = DeviceUtil.dip2px(getActivity(), 10);
			product_advertBanner.addView(view, params);
			message_imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onclick(banner, message_imageView);
				}
			});
		}
	}

	/**
	 * Builds rows of two images. For example, 5 banners give size 2, so two pairs are taken off
	 * the front and the one left over forms a third row whose second image is made invisible.
	 */
	private void updatefixbanner(List<BannerModel> zsmsbannerList) {
		// 清空父类中的所有数据
		product_item_layout.removeAllViews();

		// 每两个banner分为一组，剩余的单独一组

		List<List<BannerModel>> entry = new ArrayList<List<BannerModel>>();
		int size = zsmsbannerList.size() / 2;
		for (int i = 0; i < size; i++) {
			List<BannerModel> data = new ArrayList<BannerModel>();
			// remove(0) empties the caller's list as it pairs, which is why the leftover is
			// whatever remains in it.
			data.add(zsmsbannerList.remove(0));
			data.add(zsmsbannerList.remove(0));
			entry.add(data);
		}
		if (zsmsbannerList.size() > 0)
			entry.add(zsmsbannerList);

		for (int k = 0; k < entry.size(); k++) {
			final List<BannerModel> bannerlist = entry.get(k);
			inflater = LayoutInflater.from(homeActivity);
			View view = inflater.inflate(R.layout.item_advert, null);

			final ImageView zsmsImageV = (ImageView) view
					.findViewById(R.id.zsms_imageview);
			final ImageView sjzxImageV = (ImageView) view
					.findViewById(R.id.sjzx_imageview);
			zsmsImageV.setLayoutParams(layoutParams);
			sjzxImageV.setLayoutParams(layoutParams);
			if (bannerlist.size() > 0 && bannerlist != null) {

				if(bannerlist.get(0)!=null){
				final BannerModel banner = bannerlist.get(0);
				ImageLoader.getInstance().displayImage(banner.getUrl_android(),
						zsmsImageV);
				zsmsImageV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onclick(banner, zsmsImageV);
					}
				});
				}
			}
			// A second image is shown only in full pairs; a single-item row hides it but keeps its
			// space.
			if (bannerlist.size() == 2 && bannerlist.get(1) != null) {
				final BannerModel banner = bannerlist.get(1);
				ImageLoader.getInstance().displayImage(banner.getUrl_android(),
						sjzxImageV);
				sjzxImageV.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onclick(banner, sjzxImageV);
					}
				});
			} else {
				sjzxImageV.setVisibility(View.INVISIBLE);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			params.topMargin = DeviceUtil.dip2px(getActivity(), 5);
			
			product_item_layout.addView(view,params);
		}
		

	}
	
	
	//banner对应的点击事件
	public void onclick(BannerModel banner,ImageView image_key){
		// Dispatches on the banner's type string: "1" product channel, "2" web page in
		// ZsmsWebFragment, "3" VIP web activity, "4" a login-gated request, "5" special offers.
		// Any other type does nothing.
		if (banner.getType().equals("1")) {
            ChannelProductFragment cpFragment = new ChannelProductFragment();
            Bundle args = new Bundle();
            args.putString("titles", banner.getTitle());
            args.putString("typeValue", banner.getTypeValue());
            cpFragment.setArguments(args);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
    		transaction.hide(this).add(R.id.center_layout_1, cpFragment);
    		transaction.addToBackStack(null);
    		transaction.commit();
        } else if (banner.getType().equals("2")) {
			// 网页banner

			String url = banner.getTypeValue();
			ZsmsWebFragment zsmsFragment = new ZsmsWebFragment();
			Bundle args = new Bundle();
			args.putString("url", url);
			args.putString("titleName", banner.getTitle());
			zsmsFragment.setArguments(args);

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Added under the tag "webFragment" so it can be found by that tag later.
			transaction.hide(this).add(R.id.center_layout_1, zsmsFragment,
					"webFragment");
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (banner.getType().equals("3")) {
			Intent intent = new Intent();
			intent.setClass(homeActivity, VipAreaWebActivity.class);
			intent.putExtra("UrlStr", banner.getTypeValue());
			startActivity(intent);
		} else if (banner.getType().equals("4")) {
			// 需要登录，否则跳转到登录页

			String token = preference.getString("mobiToken", "");
			typevalue = banner.getTypeValue();
			application.setTypevalue(typevalue);
			if (!token.equals("")) {
				// The tapped image is disabled until the tag 10 reply or error enables it again,
				// which blocks repeat taps while the request is pending.
				image_key.setClickable(false);
				iv_shake = image_key;
				String url = "https://www.shopfront.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
				Map<String, String> headMap = new HashMap<String, String>();
				headMap.put("X-Token", token);
				stringRequest(url, true, 10, headMap);

			} else {
				homeActivity.onTabSelected(103);
			}

		} else if (banner.getType().equals("5")) {
			// 新品特卖
			SpecialOfferFragment shopPayFragment = new SpecialOfferFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			Bundle args = new Bundle();
			args.putString("titleName", banner.getTitle());
			shopPayFragment.setArguments(args);
			transaction.hide(this).add(R.id.center_layout_1, shopPayFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Carousel taps use the position to pick from bannerList, whose order matches the mImageUrl
	 * list given to the carousel. Only types "1" to "3" are handled here, and type "2" opens
	 * BannerWebFragment rather than ZsmsWebFragment.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			BannerModel banner = bannerList.get(position);
			if (banner.getType().equals("1")) {
				ChannelProductFragment cpFragment = new ChannelProductFragment();
			    Bundle args = new Bundle();
			    args.putString("titles", banner.getTitle());
			    args.putString("typeValue", banner.getTypeValue());
			    cpFragment.setArguments(args);
			    FragmentTransaction transaction = getFragmentManager().beginTransaction();
			    transaction.hide(HomePageFragment.this).add(R.id.center_layout_1, cpFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			} else if (banner.getType().equals("2")) {
				// 网页banner

				String url = banner.getTypeValue();
				BannerWebFragment zsmsFragment = new BannerWebFragment();
				Bundle args = new Bundle();
				args.putString("title", banner.getTitle());
				args.putString("url", url);
				zsmsFragment.setArguments(args);

				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.hide(HomePageFragment.this).add(
						R.id.center_layout_1, zsmsFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			} else if (banner.getType().equals("3")) {
				Intent intent = new Intent();
				intent.setClass(homeActivity, VipAreaWebActivity.class);
				intent.putExtra("UrlStr", banner.getTypeValue());
				intent.putExtra("titleName", banner.getTitle());
				startActivity(intent);
			}

		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the pending requests tagged 12 to 21, the ones whose replies would go to
		// homeAdapter.
		application.cancelPendingRequests("12");
		application.cancelPendingRequests("13");
		application.cancelPendingRequests("14");
		application.cancelPendingRequests("15");
		application.cancelPendingRequests("16");
		application.cancelPendingRequests("17");
		application.cancelPendingRequests("18");
		application.cancelPendingRequests("19");
		application.cancelPendingRequests("20");
		application.cancelPendingRequests("21");
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	/**
	 * 滑动隐藏动画回调
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
	
	private boolean isDown = false;
	private boolean isUp = false;

	/**
	 * Activity分发事件
	 */
	private boolean dispathTouchEvent(MotionEvent event) {
		// Ignored while the side menu is open or an animation is running, so one swipe starts at
		// most one animation.
		if (!homeActivity.getMenu().isOpen() && !mIsAnim) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				float dY = Math.abs(y - lastY);
				float dX = Math.abs(x - lastX);
				boolean down = false;
				if (y > lastY) {
					down = true;
				}
				lastY = y;
				lastX = x;
				isUp = dX < 8 && dY > 8 && !mIsTitleHide && !down ? true : false;
				isDown = dX < 8 && dY > 8 && !mIsTitleHide ? true : false;
				
				if (isDown) {
					float[] f = { searchView.getHeight() - 1, 0 };
					showMenu(f);
					mIsTitleHide = !mIsTitleHide;
					mIsAnim = true;
				}
				break;
			case MotionEvent.ACTION_UP:

				break;
			}
		}
		// Always false, so the activity keeps dispatching the event as usual.
		return false;
	}
	/**
	 * 界面点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// llRootLayout is made visible when the side menu is opened below; tapping it closes the
		// menu and hides it again.
		if(v == llRootLayout) { //点击侧滑view隐藏、
			homeActivity.getMenu().closeMenu();
			llRootLayout.setVisibility(View.GONE);
		} else if (v == codeImageView) {
			// 启动二维码
			Intent intent = new Intent(getActivity(),
					CaptureActivity.class);
			// Request code 1000 identifies this scan result in onActivityResult.
			startActivityForResult(intent, 1000);
		} else if (v == locationImageView) {
			BaiduMapActivity fragment = new BaiduMapActivity();
			FragmentTransaction fts = getFragmentManager().beginTransaction();
			fts.hide(this).add(R.id.center_layout_1, fragment,
					"map");
			fts.addToBackStack(null);
			fts.commit();
		} else if (v == titleLeftImageView) {
			homeActivity.getMenu().openMenu();
			llRootLayout.setVisibility(View.VISIBLE);

		} else if (v == titleMenuImageView) {
			// A new menu is built on each tap, so it always holds the current channelList and
			// homeAdapter.
			showPulldownMenu();
			pullDownMenu.show();
		} else if (v == title_search_ImageV) {
			HomeSeekFragment f = new HomeSeekFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("childName",
					"seek");
			bundle.putString("fragment", "homepage");
			f.setArguments(bundle);
			ft.hide(this).add(R.id.center_layout_1, f);
			ft.addToBackStack(null);
			ft.commit();
		} else if (v == titledownImageView) {
			// Toggles the slide: from translationY 0 to height-1 when mIsTitleHide is true, and
			// back to 0 otherwise. Unlike the swipe path, this does not set mIsAnim.
			float[] f = new float[2];
			if (!mIsTitleHide) {
				f[0] = searchView.getHeight() - 1;
				f[1] = 0;
			} else {
				f[0] = 0;
				f[1] = searchView.getHeight() - 1;
			}
			showMenu(f);
			mIsTitleHide = !mIsTitleHide;
		} 
	}
	
	/**
	 * 弹出pullmenuview
	 */
	protected void showPulldownMenu() {
		// The menu is anchored under the title bar and limited to the height computed in
		// onActivityCreated.
		pullDownMenu = new PulldownMenuView(getActivity(), homeAdapter);
		pullDownMenu.setDates(channelList);
		pullDownMenu.setAnimStyle(R.style.pulldown_out_in);
		pullDownMenu.setAnchorView(titleRelayout);
		pullDownMenu.setMenuHeight(height);
		pullDownMenu
				.setOnMenuItemClickListener(new PulldownMenuView.OnMenuItemClickListener() {
					// After the menu closes, saved titles are reread and the list is rebuilt from
					// channelList; if no titles are saved, the current rows stay as they are.
					public void hideMenu() {
						hidePulldownMenu();
						getLocalChannel();
						if (localChannel != null && localChannel.size() > 0) {
							List<ChannelModel> dataList = new ArrayList<ChannelModel>();
							for (ChannelModel model : channelList) {
								String title = model.getTitle();
								if (localChannel.contains(title))
									dataList.add(model);
							}
							if (homeAdapter != null) {
								// The container is cleared before resetHomeChannel fills it again.
								channleListview.removeAllViews(); // 先清空listview。
								homeAdapter.resetHomeChannel(dataList);
							} else
								homeAdapter = new HomePageAdapter(homeActivity,
										HomePageFragment.this, dataList,channleListview);
						}
					}

					/**
					 * pulldownmenu的listener
					 * 
					 */
					public void onMenuItemClick(AdapterView<?> parent,
							View view, int position) {
					}
				});
		// The arrow turns up while the menu is open; hidePulldownMenu turns it back down.
		titleMenuImageView.setImageResource(R.drawable.arrow_up_white);
	}
	

	protected void hidePulldownMenu() {
		pullDownMenu.releasePopupMenuView();
		titleMenuImageView.setImageResource(R.drawable.arrow_down_white);
	}
	
	/**
	 * 通过属性动画实现动画效果
	 * 
	 * @param f
	 */
	private void showMenu(float[] f) {
		// Animates searchView's translationY across the given values in 300ms; the listener is
		// this fragment, so onAnimationEnd clears mIsAnim.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(searchView,
				"translationY", f);
		animator1.setInterpolator(new AccelerateDecelerateInterpolator());
		animator1.setDuration(300);
		animator1.start();
		animator1.addListener(this);
	}

	/**
	 * 隐藏导航栏动画
	 */
	public void hideMenu() {
		// Only acts when searchView is at height-1, moving it back to 0; otherwise it does
		// nothing.
		float[] f = new float[2];
		if (!mIsTitleHide) {
			f[0] = searchView.getHeight() - 1;
			f[1] = 0;
			showMenu(f);
			mIsTitleHide = !mIsTitleHide;
		}
	}
	
	
	/**
	 * 获取频道名称列表（Tab按顺序显示）
	 */
	private void getLocalChannel() {
		// A missing or empty entry leaves localChannel as it was rather than setting it to null.
		String tempBase64 = preference.getString("ChannelList", "");
		if (!StringUtil.isEmpty(tempBase64)) {
			byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream ois;
			try {
				// Any stream or class failure is printed and leaves localChannel unchanged.
				ois = new ObjectInputStream(bais);
				localChannel = (List<String>) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存本地频道名称顺序
	 */
	private void saveLocalChannel() {
		// The list is written through Java serialization and Base64 so it fits in a string
		// preference, the reverse of getLocalChannel.
		SharedPreferences.Editor editor = preference.edit();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(localChannel);
			String tempBase64 = new String(Base64.encodeBase64(bos
					.toByteArray()));
			editor.putString("ChannelList", tempBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 首页刷新加载

	public void finishrefsh() {
		// Stops the refresh only once both replies have arrived: a banner reply alone sets flag1
		// to "1" while flag2 is null, so nothing happens until the channel reply sets "2". Then
		// the spinner stops and both flags and isLoad are reset for the next refresh.
		if (flag1 != null && flag2 != null) {
			if (flag1.equals("1") && flag2.equals("2")) {
				mRefreshableView.finishRefresh();
				isLoad = false;
				flag1 = null;
				flag2 = null;
			}

		}
	}

}
