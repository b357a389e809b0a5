/*
 * Runs the home screen: a WebView that loads an HTML5 page with a JavaScript bridge, a title bar
 * with scan, search, location and menu buttons, and navigation that hides this fragment and adds
 * another one into R.id.center_layout_1 on the back stack. When the view is created it may check
 * for an app update, may open a fragment named by its arguments, may read a cached channel list
 * from preferences, and then configures the WebView and loads the page. Network results come back
 * through onSuccess and onResponseError keyed by an integer tag, and each tag picks a branch:
 * opening a shake page or the account center, updating the cart count, or showing a popup. For the
 * popup, loadPopWindow requests tag 600, and showcurrentLevelDialog either shows a one-time image
 * dialog or falls back to a notification-permission prompt. State shared across these methods
 * includes the "LORREVO" preferences, the application object, and dialog fields that are reused
 * until they are cancelled.
 */
package com.lorrevo.activitys.home.fragement;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrevo.html5framework.JSObject;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.CaptureActivity;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.adapter.HomePageAdapter;
import com.lorrevo.activitys.myaccount.fragement.AccountCenterFragment;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.BannerWebFragment;
import com.lorrevo.activitys.webview.fragement.BaseWebFragment;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;
import com.lorrevo.activitys.webview.fragement.ZsmsWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.JsonResult;
import com.lorrevo.receiver.ConnectionChangeReceiver;
import com.lorrevo.utils.CheckVersion;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.DialogUtil;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.NotificationsUtils;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.views.ScrollWebView;
import com.lorrevo.views.VerticalSwipeRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页模块fragment
 */
@Instrumented
public class HomePageFragment extends BaseFragment
		implements Animator.AnimatorListener ,View.OnClickListener{
	
	/**
	 * Receives the results for tag 11 and tags 12–21, and supplies the timer task that is
	 * cancelled when the add-to-cart request (tag 5) finishes.
	 */
	private HomePageAdapter homeAdapter;
    private static final String TAG = "HomePageFragment";
    /**
     * Appended to the app's files directory to form the WebView database path, both in initWebview
     * and in removeCache.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    /**
     * Holds the last timer task fetched from homeAdapter; it is cancelled on both success and
     * error of tag 5.
     */
    private MyTimerTask mytask;

	/**
	 * Host activity, cast in onCreateView. Most methods dereference it, so they depend on
	 * onCreateView having run first.
	 */
	private HomeActivity homeActivity;
	/**
	 * Hidden by startRefresh and shown again by endRefresh.
	 */
	private RelativeLayout titleRelayout;
	/**
	 * 菜单展开关闭标记
	 */
	private boolean mIsTitleHide = true;

	/**
	 * 菜单动画正在进行
	 */
	private boolean mIsAnim = false;
	/**
	 * lastX and lastY hold the previous touch position, so dispathTouchEvent measures movement
	 * between consecutive events, not from the first touch down.
	 */
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Base URL for the shake page opened on tag 10; the user id and session id are appended to it.
	 */
	private String typevalue;
	private static final int BANNER = 1;
	private static final int CHANNEL = 2;

	private CustomApplication application;
	/**
	 * When true, a tag 1 success also sets flag1 to "1".
	 */
	private boolean isLoad = false;
	/**
	 * Private "LORREVO" preferences. The keys read here are uid, number, mobiToken and
	 * ChannelList.
	 */
	private SharedPreferences preference;
	private ImageView iv_shake;
	// 扫一扫,搜索
	private View searchView;

	/**
	 * The HTML5 home page view. initWebview sets its settings, and removeCache later rewrites
	 * them.
	 */
	private ScrollWebView contentView;

	private String flag1;
	private String flag2;

	// 刷新
	private VerticalSwipeRefreshLayout verticalSwipeRefreshLayout;
	ImageView scan, search;
	private ImageView titleLeftImageView;
	/**
	 * Both values are a quarter of the screen width, so a 1080 px screen gives 270 for each.
	 */
	int heights, widths;
	private LinearLayout llRootLayout;
	private RelativeLayout rlRootLayout = null;
	/**
	 * Built once and reused; the two button listeners cancel it and reset it to null, so the next
	 * showNotificationDialog builds a fresh one.
	 */
	Dialog notificationDialog = null;
	/**
	 * The promotional popup dialog. showPopDialog assigns it, and cancalPopwindow clears it.
	 */
	Dialog dialog = null;
	/**
	 * Set on every move event: true only for a vertical step of more than 8 px with less than 8 px
	 * of horizontal movement while the title is showing.
	 */
	private boolean isDown = false;
	TextView searchEdt;

	/**
	 * Base URL for the shake page opened on tag 180. It is static, so every instance and any code
	 * that assigns it share one value.
	 */
	public static String linkContent = "";
	/**
	 * Captured from the fragment arguments in loadBaseInfo; onViewCreated reads it again for
	 * "webUrl".
	 */
	private Bundle bundle = null;
	private String verName;
    /**
     * Deserialized from the "ChannelList" preference by getLocalChannel and written back by
     * saveLocalChannel.
     */
    private List<String> localChannel;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    public boolean activityIsExist() {
		// Builds an explicit intent for HomeActivity in this app's package and asks the package
		// manager whether it resolves. It returns false when the fragment is detached and
		// getActivity is null.
		boolean flag = false;
		Activity activity = this.getActivity();
		if (activity != null) {
			Intent intent = new Intent();
			intent.setClassName(activity.getPackageName(),
					HomeActivity.class.getName());
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.homepager_fragment_layout, null);
		homeActivity = (HomeActivity) getActivity();
		application = (CustomApplication) homeActivity.getApplication();
		preference = homeActivity
				.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// heights and widths get the same value; for example, a 720 px wide screen gives 180 for
		// each.
		heights = ScreenUtils.getScreenWidth(homeActivity) / 4;
		widths = ScreenUtils.getScreenWidth(homeActivity) / 4;
		// The version check runs only when HomeActivity resolves. It is given this fragment
		// together with the application.
		if (activityIsExist()) {
			if (application == null)
				application = (CustomApplication) homeActivity.getApplication();
			CheckVersion checkVersion = new CheckVersion(
					getActivity(), application, this);
			checkVersion.checkVersion(false);
		}
		// Runs before onViewCreated, so bundle is already set when onViewCreated looks for
		// "webUrl".
		loadBaseInfo();
		return view;
	}
	
	public void loadBaseInfo(){
		// When the arguments carry "url", "type" picks the screen to open: "3" opens a banner web
		// page, "1" opens a channel category page, and any other type opens nothing. A caller that
		// passes "url" must also pass "type", because equals is called on its value.
		bundle = getArguments();
		if (bundle != null && bundle.getString("url") != null) {
			if(bundle.getString("type").equals("3")){
				BannerWebFragment webFragment= new BannerWebFragment();
				Bundle args = new Bundle();
				args.putString("title","最新促销");
				args.putString("url",bundle.getString("url"));
				args.putString("type", "3");
				webFragment.setArguments(args);
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				// hide(this) keeps the home fragment in the manager, so popping this back-stack
				// entry shows it again. commitAllowingStateLoss lets the commit go through after
				// the state has been saved, at the risk of the transaction being lost on restore.
				transaction.hide(this).add(R.id.center_layout_1, webFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}else if (bundle.getString("type").equals("1")) {
				ChannelProductCategoryFragment cpFragment = new ChannelProductCategoryFragment();
				Bundle args = new Bundle();
				args.putString("titles", "最新促销");
				// The url is passed here as the channel's type value, and the "Jspush" flag is set
				// to "no".
				args.putString("typeValues", bundle.getString("url"));
				args.putString("Jspush", "no");
				args.putString("types", bundle.getString("type"));
				// 首页点击频道分类查看商品的标示
				args.putInt("stateFlag", 1);
				cpFragment.setArguments(args);
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.hide(this).add(R.id.center_layout_1, cpFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every view lookup must come before initEvent, which attaches listeners to these views.
		contentView = (ScrollWebView) view.findViewById(R.id.web_content);
		llRootLayout = (LinearLayout) view.findViewById(R.id.ll_layout_root);
		firstpage_location_iv = (ImageView) view.findViewById(R.id.firstpage_location_iv);
		verticalSwipeRefreshLayout = (VerticalSwipeRefreshLayout) view
				.findViewById(R.id.refresh_root);
		 verticalSwipeRefreshLayout.setEnabled(false);
		if (!verticalSwipeRefreshLayout.isRefreshing()) {
			verticalSwipeRefreshLayout.setRefreshing(false);
		}
		// 初始化页面
		searchView = view.findViewById(R.id.home_title_search_layout);

		titleLeftImageView = (ImageView) view
				.findViewById(R.id.btnLeft);
		titleRelayout = (RelativeLayout) view
				.findViewById(R.id.home_title_relayout);
		scan = (ImageView)view.findViewById(R.id.scan);
		search = (ImageView)view.findViewById(R.id.search);
		searchEdt = (TextView) view.findViewById(R.id.query);
		rlRootLayout = (RelativeLayout) view
				.findViewById(R.id.rl_homefragment_root);
		initEvent();
		// hasRead is a static application flag. On the first creation while it is false, an
		// argument "webUrl" is opened in a BaseWebFragment and the flag is set. Later creations
		// instead read versionName and, when online, load the cached channel list.
		if (!CustomApplication.hasRead) {
			if (bundle != null && bundle.containsKey("webUrl")
					&& !"".equals((bundle.getString("webUrl")))) {
				showWebView(bundle.getString("webUrl"));
			}
			CustomApplication.hasRead = true;
		} else {
			try {
				PackageManager manager = homeActivity.getPackageManager();
				PackageInfo info = manager
						.getPackageInfo(homeActivity.getPackageName(), 0);

				verName = info.versionName;
				if (CommonUtils.isNetworkAvailable(getActivity())) {
					getLocalChannel();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Settings are applied before loadHtml5, so the first page load already uses the cache
		// mode and zoom chosen there.
		initWebview();
		loadHtml5(
				contentView,
				"http://app.store.example:20000/lorrevo/app/index.html?type=ANDROID&v=7.2.2");
	}

	public void isShowPopWinodw() {
		// The popup request is skipped while the application reports a pending version update.
		if (!application.isExistVersionUpdate()) {
			loadPopWindow();
		}
	}

	private void showWebView(String url) {
		// The fragment is created fresh on each call, so the isAdded check passes and the add
		// always runs; the url arrives in the arguments under "url".
		BaseWebFragment baseFragment = new BaseWebFragment();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		baseFragment.setArguments(bundle);
		if (!baseFragment.isAdded()) {
			transaction.hide(this).add(R.id.center_layout_1, baseFragment);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	private void initEvent() {
		// Registers this fragment as the click handler for the buttons and both root layouts, and
		// onClick tells them apart by reference. The refresh and scroll listeners have empty
		// bodies.
		hideKeySoft();
		scan.setOnClickListener(this);
		search.setOnClickListener(this);
		titleLeftImageView.setOnClickListener(this);
		firstpage_location_iv.setOnClickListener(this);
		rlRootLayout.setOnClickListener(this);
		llRootLayout.setOnClickListener(this);
		verticalSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
					}
				});
		contentView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
			}
			
			@Override
			public void onPageTop(int l, int t, int oldl, int oldt) {
			}
			
			@Override
			public void onPageEnd(int l, int t, int oldl, int oldt) {
			}
		});
		// Losing focus hides the keyboard. A tap hides it and then opens the search fragment, so
		// the field behaves as a button.
		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					hideKeySoft();
				}
				
			}
		});
		searchEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideKeySoft();
				jumpToSearchFragement();
			}
		});
	}
	
	public void hideKeySoft(){
		// 隐藏软键盘
		 InputMethodManager imm = (InputMethodManager)
				 this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdt.getWindowToken(),
		                    0);
	}

	@Override
	protected <T> void onSuccess(JsonResult<T> response, int tag) {
		super.onSuccess(response, tag);
		// Only tag 11 is forwarded to the adapter here; every other tag stops at the superclass.
		switch (tag) {
		case 11:
			homeAdapter.onSuccess(response, tag);
			break;
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		JSONObject obj;
		switch (tag) {
		case 1:
			// Tag 1 saves any non-empty response to the file "response" through FileUtils.
			if (isLoad) {
				flag1 = "1";
			}
			// 将json保存到本地
			if (response != null && !"".equals(response)) {
				FileUtils.write(application, "response", response);
			}
			break;
		case 23:
			// Parses the response with Gson and opens VipAreaWebActivity with the string in the
			// "object" field as its UrlStr.
			JsonObject json =new JsonParser().parse(response).getAsJsonObject();
			Intent intent =new Intent();
			intent.setClass(homeActivity, VipAreaWebActivity.class);
			intent.putExtra("UrlStr", json.get("object").getAsString());
			startActivity(intent);
			break;
		// Tag 180 is the result of isShakeLoginCheck. The shake URL is linkContent + "&a=" + uid +
		// "&c=" + sessionId, and uid falls back to the "number" preference when empty. For
		// example, "p?x=1" with uid "42" and session "s" gives "p?x=1&a=42&c=s".
		case 180:
			ShakeFragment shakefragment = new ShakeFragment();
			HomeActivity.shakefragment = shakefragment;
			if (homeActivity != null) {
				homeActivity.mBackHandedFragment = null;
			}
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			String uid = preference.getString("uid", "");
			String sessionId = application.getSessionId();
			if (uid.equals("")) {
				uid = preference.getString("number", "");
			}
			String webUrl = linkContent + "&a=" + uid + "&c=" + sessionId;
			Bundle args = new Bundle();
			args.putString("url", webUrl);
			args.putString("titleName", "摇一摇");
			shakefragment.setArguments(args);
			transaction.hide(this).add(R.id.center_layout_1, shakefragment);
			// The back-stack entry is named after the ShakeFragment class, so that entry can be
			// popped by name.
			transaction.addToBackStack(ShakeFragment.class.getName());
			transaction.commitAllowingStateLoss();
			break;
		// Tag 170 is the result of isLoginCheck and opens the account center with stateFlag 1.
		// Calling add before hide in the same transaction has the same effect as the hide-then-add
		// order used elsewhere.
		case 170:
			AccountCenterFragment accountCenterFragment = new AccountCenterFragment();
			FragmentTransaction transaction3 = getFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putInt("stateFlag", 1);
			accountCenterFragment.setArguments(bundle);
			transaction3.add(R.id.center_layout_1, accountCenterFragment);
			transaction3.hide(this);
			transaction3.addToBackStack(null);
			transaction3.commitAllowingStateLoss();
			break;
		// Tag 10 builds the same shake URL as tag 180 but from typevalue. It also makes iv_shake
		// clickable again.
		case 10:// 摇一摇
			if (iv_shake != null) {
				iv_shake.setClickable(true);
			}
			ShakeFragment shakeFragment = new ShakeFragment();
			HomeActivity.shakefragment = shakeFragment;
			if (homeActivity != null) {
				homeActivity.mBackHandedFragment = null;
			}
			FragmentTransaction shakeTransaction = getFragmentManager()
					.beginTransaction();
			String shakeUid = preference.getString("uid", "");
			String shakeSessionId = application.getSessionId();
			if (shakeUid.equals("")) {
				shakeUid = preference.getString("number", "");
			}
			String shakeUrl = typevalue + "&a=" + shakeUid + "&c=" + shakeSessionId;
			Bundle shakeArgs = new Bundle();
			shakeArgs.putString("url", shakeUrl);
			shakeArgs.putString("titleName", "摇一摇");
			shakeFragment.setArguments(shakeArgs);
			shakeTransaction.hide(this).add(R.id.center_layout_1, shakeFragment);
			shakeTransaction.addToBackStack(ShakeFragment.class.getName());
			shakeTransaction.commitAllowingStateLoss();
			break;
		case 5:
			// On add-to-cart success the adapter's timer is cancelled, a toast is shown, and the
			// cart count is refreshed through tag 6.
			mytask = homeAdapter.getMytask();
			if (mytask != null) {
				mytask.cancel();
			}
			ToastUtil.show(homeActivity, "已成功加入购物车");
			initCartData();
			break;
		case 6: // 购物车
			try {
				// Reads itemCount as a string and hands it to the activity. A malformed body is
				// only logged, and the count stays unchanged.
				obj  = JSONObjectInstrumentation.init(response);
				String count = obj.getString("itemCount");
				homeActivity.setCartCount(count);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			break;
		case 600:
			showcurrentLevelDialog(response);
			break;
		// Tags 12–21 go to the adapter; onStop cancels these same tags.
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
			LogUtil.e(String.valueOf(tag), String.valueOf(tag));
			homeAdapter.onSuccess(response, tag);
			break;
		}
	}

	public void initCartData() {
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart?isMini=true";
		// Tag 6 comes back to the onSuccess switch, which reads itemCount.
		stringRequest(url, false, 6, null);
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		NetworkResponse networkResponse;
		switch (tag) {
		// For tag 10 only a 401 response is handled: the shake icon is re-enabled, a toast is
		// shown, tab 103 is selected and the token is cleared. Other statuses, or errors with no
		// response, do nothing here.
		case 10:// 摇一摇
			networkResponse = error.networkResponse;
			if (networkResponse != null) {
				switch (networkResponse.statusCode) {
				case 401:// token不正确
					String response = new String(networkResponse.data);
					if (iv_shake != null) {
						iv_shake.setClickable(true);
					}
					ToastUtil.show(homeActivity,
							"登录已过期或者已在其他地方登录,请重新登录");
					homeActivity.onTabSelected(103);
					clearToken();
					break;
				}
			}
			break;
		case 5:

			// The timer is cancelled before the body is inspected, so it stops even when the body
			// cannot be read.
			mytask = homeAdapter.getMytask();
			if (mytask != null) {
				mytask.cancel();
			}

			if (error.networkResponse != null) {
				try {
					byte[] data = error.networkResponse.data;
					// The body is decoded as UTF-8. Only E130002 (out of stock) and E200000
					// (system error) show a toast; any other code, or a missing errorCode that
					// reads as "nodata", shows nothing.
					String jsonString = new String(data, "utf-8");

					if (jsonString != null && !jsonString.equals("")) {
						JSONObject obj;
						try {
							obj = JSONObjectInstrumentation.init(jsonString);
							String errorcode = obj.optString("errorCode",
									"nodata");

							if (errorcode.equals("E130002")) {
								ToastUtil.show(getActivity(), "库存不足");

							} else if (errorcode.equals("E200000")) {
								ToastUtil.show(getActivity(), "系统错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 170:
			networkResponse = error.networkResponse;
			if (networkResponse != null) {
				// A 401 on the account-center login check selects tab 1030, while the shake check
				// below selects tab 103.
				if (networkResponse.statusCode == 401) {// token不正确
					ToastUtil.show(homeActivity, "登录已过期，请重新请登录");
					homeActivity.onTabSelected(1030);
				}
			}
			break;
		case 180:
			networkResponse = error.networkResponse;
			if (networkResponse != null) {
				if (networkResponse.statusCode == 401) {// token不正确
					ToastUtil.show(homeActivity, "登录已过期，请重新请登录");
					homeActivity.onTabSelected(103);
				}
			}
			break;
		}
	}

	/**
	 * 按链接类型跳转
	 * 
	 * @param title
	 * @param linkType
	 * @param linkContent
	 * @param showtime
	 * @param endtime
	 * @param iv
	 * @param actId
	 */
	public void onclick(String title, String linkType, String linkContent,
			String showtime, String endtime, ImageView iv, String actId) {
		// linkType picks the destination: "1" opens a channel fragment, "2" opens a
		// ZsmsWebFragment tagged "webFragment", "3" opens VipAreaWebActivity, and "4" opens the
		// special-offer fragment. Any other type does nothing, and a null linkType throws. The
		// linkContent parameter hides the static field of the same name.
		ChannelProductCategoryFragment cpFragment;
		FragmentTransaction transaction;
		if (linkType.equals("1")) { // 链接为频道
			cpFragment = new ChannelProductCategoryFragment();
			Bundle args = new Bundle();
			args.putString("titles", title);
			args.putString("typeValue", linkContent);
			args.putString("endtime", endtime);
			args.putString("showtime", showtime);
			// 点击首页数据跳转的标记
			args.putInt("stateFlag", 1);
			cpFragment.setArguments(args);
			transaction = getFragmentManager().beginTransaction();
			transaction.hide(this).add(R.id.center_layout_1, cpFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();

		} else if (linkType.equals("2")) {
			String url = linkContent;
			ZsmsWebFragment zsmsWebFragment = new ZsmsWebFragment();

			Bundle args3 = new Bundle();
			args3.putString("url", url);
			args3.putString("titleName", title);
			args3.putString("endtime", endtime);
			args3.putString("showtime", showtime);
			args3.putString("actId", actId);
			zsmsWebFragment.setArguments(args3);
			transaction = getFragmentManager().beginTransaction();
			transaction.hide(this).add(R.id.center_layout_1, zsmsWebFragment,
					"webFragment");
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();

		} else if (linkType.equals("3")) { // 网页
			Intent intent = new Intent();
			intent.setClass(homeActivity, VipAreaWebActivity.class);
			intent.putExtra("UrlStr", linkContent);
			intent.putExtra("endtime", endtime);
			// showtime becomes 1 only for the exact string "1"; any other value, including null,
			// becomes 0.
			intent.putExtra("showtime", "1".equals(showtime) ? 1 : 0); // VipAreaWebActivity reads an int
			startActivity(intent);

		} else if (linkType.equals("4")) {// 特惠
			SpecialOfferFragment cpfFragment = new SpecialOfferFragment();
			transaction = getFragmentManager().beginTransaction();
			Bundle args4 = new Bundle();
			args4.putString("titleName", title);
			cpfFragment.setArguments(args4);
			// cpfFragment is new, so the isAdded check passes and the add always runs.
			if (!cpfFragment.isAdded()) {
				transaction.hide(this).add(R.id.center_layout_1, cpfFragment);
			}
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();

		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the adapter's request tags "12" to "21" are cancelled; requests with other tags
		// keep running after the fragment stops.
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
		return "HomePageFragment";
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// showMenu registers this fragment as a listener, so the end of the title animation lets
		// dispathTouchEvent accept moves again.
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	private boolean dispathTouchEvent(MotionEvent event) {
		// MenuDrawer is opened.No need to dispath
		// event when mIsAnim is true.
		if (homeActivity.getMenu().isOpen() || mIsAnim) {
			return false;
		}

		final int action = event.getAction();

		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastY = y;
			lastX = x;
		}

			break;
		// Distances are measured between consecutive move events. For example, a step from
		// (100,200) to (103,215) gives dx 3 and dy 15, which triggers the animation if the title
		// is showing.
		case MotionEvent.ACTION_MOVE: {
			float distanceY = Math.abs(y - lastY);
			float distanceX = Math.abs(x - lastX);
			boolean isDown = (y > lastY) ? true : false;
			lastY = y;
			lastX = x;
			// only handle the vertical move event
			this.isDown = (distanceX < 8 && distanceY > 8 && !mIsTitleHide) ? true : false;

			if (this.isDown) {
				// Animates translationY of the search bar from one pixel short of its height back
				// to 0.
				float[] f = { searchView.getHeight() - 1, 0 };
				showMenu(f);
				mIsTitleHide = !mIsTitleHide;
				mIsAnim = true;
			}
		}
			break;
		case MotionEvent.ACTION_UP: {

		}
			break;
		default:
			break;
		}
		// Every path returns false, so this method never consumes the event.
		return false;
	}

    @Override
    public void onClick(View v) {
        if (v==scan){
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // Request code 1000 tags the scan result when it comes back to this fragment.
            startActivityForResult(intent, 1000);
        } else if (v==search){
            jumpToSearchFragement();
        } else if (v==firstpage_location_iv){
            BaiduMapFragment fragment = new BaiduMapFragment();
            FragmentTransaction fts = getFragmentManager()
                    .beginTransaction();
            // Opens the map fragment under the tag "map", the same way jumpToBaiduMap does.
            fts.hide(this).add(R.id.center_layout_1,
                    fragment, "map");
            fts.addToBackStack(null);
            fts.commitAllowingStateLoss();
        } else if (v==titleLeftImageView) {
            // 打开菜单
            homeActivity.getMenu().openMenu();
            // llRootLayout is shown while the menu is open, and a tap on it closes the menu and
            // hides it again. A click on rlRootLayout matches no branch here and does nothing.
            llRootLayout
                    .setVisibility(View.VISIBLE);
        } else if (v==llRootLayout){
            homeActivity.getMenu().closeMenu();
            llRootLayout.setVisibility(View.GONE);
        }
    }


	private void showMenu(float[] f) {
		// Runs a 300 ms ease-in-out animation of the search bar's translationY through the given
		// values, and reports its end to onAnimationEnd.
		ObjectAnimator animator = ObjectAnimator.ofFloat(searchView,
				"translationY", f);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(300).start();
		animator.addListener(this);
	}

	public void hideMenu() {

		// Does nothing when the title is already hidden. Otherwise it runs the same animation and
		// flips the flag, without setting mIsAnim.
		if (mIsTitleHide) {
			return;
		} else {
			float[] f1 = { searchView.getHeight() - 1, 0 };
			showMenu(f1);
			mIsTitleHide = !mIsTitleHide;
		}
	}

    private void getLocalChannel() {
        // Reads a Base64 string, decodes it, and Java-deserializes it into the channel list. An
        // empty preference, or any stream or class error, leaves localChannel unchanged.
        String tempBase64 = preference.getString("ChannelList", "");
        byte[] base64 = null;
        if (!StringUtil.isEmpty(tempBase64)) {
            base64 = Base64.decodeBase64(tempBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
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

    private void saveLocalChannel() {
        // Does the reverse of getLocalChannel: it serializes localChannel, Base64-encodes it, and
        // commits it synchronously under "ChannelList".
        SharedPreferences.Editor editor = preference.edit();
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        baos = new ByteArrayOutputStream();
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(localChannel);
            String tempBase64 = new String(
                    Base64.encodeBase64(baos.toByteArray()));
            editor.putString("ChannelList", tempBase64);
            editor.commit();
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 跳转到搜索
	 */
	public void jumpToSearchFragement() {
		// The search text is passed trimmed, so "  shoes " becomes "shoes". The flags tell the
		// search fragment that it was opened from the home page.
		SearchFragment f = new SearchFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromSearchClick", true);
		bundle.putString("childName", "seek");
		bundle.putString("fragment", "homepage");
		bundle.putString("searchString", searchEdt.getText().toString().trim());
		f.setArguments(bundle);
		ft.hide(this).add(R.id.center_layout_1, f);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancelling and clearing the field means the next showNotificationDialog builds a new
			// dialog.
			if (notificationDialog != null && notificationDialog.isShowing()) {
				notificationDialog.cancel();
				notificationDialog = null;
			}

		}
	};

	public View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the app's system settings first, then dismisses the prompt.
			getAppDetailSettingIntent(homeActivity);
			if (notificationDialog != null && notificationDialog.isShowing()) {
				notificationDialog.cancel();
				notificationDialog = null;
			}
		}
	};

	/**
	 * 显示权限提示框
	 */
	public void showNotificationDialog() {
		// Builds the dialog only if none is held, then shows it through showDialog.
		if (notificationDialog == null) {
			notificationDialog = DialogUtil
					.showNoramlUpdateCustomDialog(
							getActivity(),
							"“示例商城”想给您发送推送通知",
							"“通知”可能包括提醒、声音和图形标记。这些可在“设置”中设置。",
							"不允许", "好", cancelClickListener, okClickListener);
		}
		showDialog(notificationDialog);
	}

	/**
	 * 显示弹框
	 */
	public void showDialog(Dialog dialog) {

		// A null dialog, or one that is already showing, is left as it is.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 检查通知权限是否开启
	 *
	 * @return
	 */
	public boolean notificationIsOpen() {

		// NotificationsUtils is consulted only on API 18 and above; older versions always report
		// notifications as enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return NotificationsUtils.isNotificationEnabled(homeActivity);
		}

		return true;
	}

	/**
	 * 提示弹框
	 */
	public void showSysDialog() {
		// The notification prompt appears only when no version update is pending and notifications
		// are turned off.
		if (!application.isExistVersionUpdate()) {// 如果不弹出版本更新框
			if (!notificationIsOpen()) {
				showNotificationDialog();
			}
		}

	}

	ConnectionChangeReceiver myReceiver;

	public void initWebview() {
		// The WebView is set to serve cached content when any exists, even if it is stale, and to
		// fall back to the network otherwise.
		WebSettings webSettings = contentView.getSettings();
		// 进行webview缓存处理———————————————————————————————————————
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
				+ APP_CACHE_DIRNAME;
		Log.i("cachePath", cacheDirPath);
		webSettings.setDatabasePath(cacheDirPath);
		String appCacheDir = this.getActivity().getDir("cache1", 0).getPath();

		webSettings.setAppCacheEnabled(true);

		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setAppCachePath(appCacheDir);// 设置缓存路径
		// The app cache is capped at 8 * 1024 * 1024 = 8388608 bytes, stored in the app's "cache1"
		// directory.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);// 设置缓存大小，8兆

		contentView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// 设置WebView网页的加载进度
						if (newProgress == 100) {
							// When loading reaches 100 percent, the page's own JumpAjax function
							// is called through a javascript: URL.
							contentView.loadUrl("javascript:JumpAjax();");
						}
						super.onProgressChanged(view, newProgress);
					}
				});

		// 如果是4.3版本后，处理自动播放声音
		initSound(webSettings);
		webSettings.setLoadWithOverviewMode(true);
		DisplayMetrics metrics = new DisplayMetrics();

		homeActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		Log.d("webzoom", "densityDpi = " + mDensity);
		// Densities 240, 320 (XHIGH) and 213 (TV) use FAR, 160 uses MEDIUM, 120 uses CLOSE, and
		// any other value uses MEDIUM.
		if (mDensity == 240) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (mDensity == DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		// This final call replaces the SINGLE_COLUMN layout set at the start of the method.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

	}

	public void initSound(WebSettings webSettings) {
		// On API 18 and above, page media may start playing without a user gesture.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
	}

	public void loadHtml5(WebView contentView, String htmlUrl) {
		// 添加交互
		try {
			// The bridge object is registered as "jsObj" before loadUrl, so page scripts can reach
			// it. A failure here is logged and the page still loads.
			contentView.addJavascriptInterface(new JSObject(homeActivity,
					this, application, preference), "jsObj");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "webview框架出错");
		}

		contentView.loadUrl(htmlUrl);
		contentView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading any navigation the page starts, so
				// link clicks inside the page do not change the page.
				return true;
			}
		});
	}

	private void onPopWindowMiss() {
		// Restores full window opacity after a popup dimmed the window.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 1f;
		getActivity().getWindow().setAttributes(lp);
	}

	ImageView firstpage_location_iv;

	/**
	 * 显示弹窗，只显示一次
	 * 
	 * @param imageLoadurl
	 * @param linkType
	 * @param productId
	 * @param titles
	 * @param acid
	 * @param linkContent
	 */
	private void openPop(String imageLoadurl, String linkType,
			String productId, String titles, int acid, String linkContent) {
		// The dialog is built only once and reused. Clearing the application's first-time flag
		// keeps showcurrentLevelDialog from opening it again while that flag stays false.
		if (dialog == null) {
			dialog = this.showPopDialog(imageLoadurl, linkType, productId,
					titles, acid, linkContent);
		}
		showDialog(dialog);
		application.setFirsttime(false);
	}

	/**
	 * 以PopupWindow方式显示弹窗
	 * 
	 * @param imageLoadurl
	 * @param linkType
	 * @param productId
	 * @param titles
	 * @param acid
	 * @param linkContent
	 */
	public void showPopupWindow(String imageLoadurl, String linkType,
			String productId, String titles, int acid, String linkContent) {
		// 利用layoutInflater获得View
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_windows, null);
		// Dims the host window to 0.4 and shows the image centered in a focusable PopupWindow.
		// Closing it, tapping the image, or any other dismissal restores the opacity, and tapping
		// the image also opens the linked page.
		ImageView iv_pop = (ImageView) contentView.findViewById(R.id.iv_pop);
		ImageView iv_close = (ImageView) contentView
				.findViewById(R.id.iv_close);
		final PopupWindow popupWindows = new PopupWindow(contentView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.4f;
		getActivity().getWindow().setAttributes(lp);

		// 设置弹出窗体可点击
		popupWindows.setTouchable(true);

		
		popupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				onPopWindowMiss();
			}
		});
		popupWindows.setBackgroundDrawable(getResources().getDrawable(R.color.fuxk_settle_black_marks));  
		ImageLoader.getInstance().displayImage(imageLoadurl, iv_pop);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPopWindowMiss();
				popupWindows.dismiss();
			}
		});
		iv_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPopWindowMiss();
				popupWindows.dismiss();
				jumpProductPage(imageLoadurl, linkType, productId, titles,
						acid, linkContent, iv_pop);
			}
		});

		// 设置弹出窗体动画效果
		popupWindows.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置Popupwindows的布局位置
		popupWindows.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}

	public Dialog showPopDialog(final String imageLoadurl,
			final String linkType, final String productId, final String titles,
			final int acid, final String linkContent) {
		// Also stores the new dialog in the dialog field, so cancalPopwindow can find it. The
		// dialog window sits vertically centered at 0.6 opacity and does not close on an outside
		// touch.
		View layout = LayoutInflater.from(homeActivity).inflate(
				R.layout.pop_windows, null);
		ImageView iv_pop = (ImageView) layout.findViewById(R.id.iv_pop);
		ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
		dialog = new Dialog(homeActivity, R.style.user_define_dialog1);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		ImageLoader.getInstance().displayImage(imageLoadurl, iv_pop);
		dialog.setContentView(layout, layoutParams);
		dialog.setCanceledOnTouchOutside(false);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// Restores the host window's opacity before the dialog is cancelled.
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				cancalPopwindow();

			}
		});
		iv_pop.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);

				cancalPopwindow();
				jumpProductPage(imageLoadurl, linkType, productId, titles,
						acid, linkContent, iv_pop);

			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.gravity = Gravity.CENTER_VERTICAL;
		p.alpha = 0.6f;
		dialogWindow.setAttributes(p);

		return dialog;
	}

	public void cancalPopwindow() {
		// Cancels the dialog and clears the field, so openPop builds a new one next time.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
	}

	public void jumpProductPage(String imageLoadurl, String linkType,
			String productId, String titles, int acid, String linkContent,
			ImageView iv_pop) {
		// Link types "5" and "6" open a product detail page, with linkContent as its code; the
		// fragment tag and the back-stack name are both the class name. Other types go to onclick
		// with showtime "0", a null endtime, and acid as text, so 17 becomes "17".
		if (linkType.equals("5") || linkType.equals("6")) {
			ProductDetailFragement productDetailFragement = new ProductDetailFragement();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("code", linkContent);
			bundle.putInt("stateFlag", 1);
			productDetailFragement.setArguments(bundle);
			transaction
					.add(R.id.center_layout_1,
							productDetailFragement,
							"com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
			transaction.hide(this);
			transaction
					.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
			transaction.commitAllowingStateLoss();
		} else {
			onclick(titles, linkType, linkContent, "0", null, iv_pop, acid + "");
		}
	}

	public void loadPopWindow() {
		String url = "http://app.store.example:20000/rest/blocks/popups";
		// Tag 600 comes back to showcurrentLevelDialog.
		stringRequest(url, false, 600, null);

	}

	public void showcurrentLevelDialog(String response) {
		JSONObject jObject;
		// An empty response, a missing "popups" key, or an empty "popups" value falls back to the
		// notification prompt. Otherwise the nested JSON must contain bannerImage. The popup opens
		// only when the device is online and the application's first-time flag is set. A JSON
		// error is printed, and nothing is shown.
		if (!StringUtil.isEmpty(response)) {
			try {
				jObject = JSONObjectInstrumentation.init(response);
				if (jObject.has("popups")) {
					String json = jObject.getString("popups");
					if (!StringUtil.isEmpty(json)) {
						JSONObject jsonObject = JSONObjectInstrumentation.init(json);
						String url = jsonObject.getString("bannerImage");
						String linkType = jsonObject.optString("linkType");
						String id = jsonObject.optString("id");
						String titles = jsonObject.optString("title");
						String linkContent = jsonObject.optString("linkContent");
						int actId = jsonObject.optInt("actId");
						if (CommonUtils.isNetworkAvailable(getActivity())) {
							if (application.isFirsttime()) {
								openPop(url, linkType, id, titles, actId,
										linkContent);
							}
						}
					} else {// 弹出信息通知
						showSysDialog();
					}
				} else {// 弹出信息通知
					showSysDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 弹出信息通知
			showSysDialog();
		}

	}

	/**
	 * 跳转到应用详情页面（如果找不到要跳转的界面，也可以先把用户引导到系统设置页面）
	 */
	@SuppressLint("NewApi")
	private void getAppDetailSettingIntent(Context context) {
		Intent localIntent = new Intent();
		// On API 9 and above this opens the app-details settings screen for this package. On older
		// versions it targets the settings component directly, with the package name as an extra.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package",
					homeActivity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName",
					homeActivity.getPackageName());
		}
		startActivity(localIntent);
	}

	public void isLoginCheck() {
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/isLogin";
		// Sends the stored mobiToken, which is empty when absent, in the X-Token header under tag
		// 170. On success the account center opens; on a 401 tab 1030 is selected.
		Map<String, String> headMap = new HashMap<String, String>();
		String token = preference.getString("mobiToken", "");
		headMap.put("X-Token", token);// 请求需要携带的参数值
		stringRequest(url, true, 170, headMap);
	}

	public void isShakeLoginCheck() {
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/isLogin";
		// Same check as isLoginCheck but under tag 180, so success opens the shake page built from
		// linkContent.
		Map<String, String> headMap = new HashMap<String, String>();
		String token = preference.getString("mobiToken", "");
		headMap.put("X-Token", token);// 请求需要携带的参数值
		stringRequest(url, true, 180, headMap);
	}

	/**
	 * 开启刷新
	 */
	public void startRefresh() {
		// Posts to the main looper, so callers on other threads can hide the title bar.
		Handler mainHandler = new Handler(homeActivity.getMainLooper());// 确保在主线程中处理
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (titleRelayout != null)
					titleRelayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 关闭刷新
	 */
	public void endRefresh() {
		// Posts to the main looper to show the title bar again; a null title bar is skipped.
		Handler mainHandler = new Handler(homeActivity.getMainLooper());// 确保在主线程中处理
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (titleRelayout != null)
					titleRelayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void jumpToCapture() {
		// Same as the scan button, with request code 1000.
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, 1000);
	}


	public void jumpToBaiduMap() {
		BaiduMapFragment fragment = new BaiduMapFragment();
		FragmentTransaction fts = getFragmentManager().beginTransaction();
		fts.hide(this).add(R.id.center_layout_1, fragment, "map");
		fts.addToBackStack(null);
		fts.commitAllowingStateLoss();

	}

	public void reloadH5() {
		// Does nothing before the WebView is bound. Otherwise it switches the settings to no-cache
		// and then loads the page again.
		if (contentView != null) {
			removeCache();
			loadHtml5(
					contentView,
					"http://app.store.example:20000/lorrevo/app/index.html?type=ANDROID&v=7.2.2");
		}
	}

	public void removeCache() {
		// Deletes no files. It rewrites the WebView settings with LOAD_NO_CACHE, so later loads go
		// to the network, and keeps the same database and app cache paths as initWebview.
		if (getActivity() != null
				&& getActivity().getDir("cache1", Context.MODE_PRIVATE) != null) {
			String appCacheDir = this.getActivity().getDir("cache1", 0)
					.getPath();
			WebSettings webSettings = contentView.getSettings();

			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
			webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
			webSettings.setJavaScriptEnabled(true);
			// 设置 缓存模式
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
					+ APP_CACHE_DIRNAME;
			Log.i("cachePath", cacheDirPath);
			webSettings.setDatabasePath(cacheDirPath);
			webSettings.setAppCacheEnabled(true);
			webSettings.setAllowFileAccess(true);// 设置可以访问文件
			webSettings.setAppCachePath(appCacheDir);
			webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		}
	}
}
