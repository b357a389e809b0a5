/*
 * Hosts the main screen: a sliding side menu above a bottom tab bar that switches between five
 * FrameLayout containers, one per tab. onTabSelected is the central dispatcher. It hides every
 * container, then either shows tab 0–4 or handles a larger code: clearing login keys from the
 * "LORREVO" preferences, or opening one specific page. It then rewrites the code to a tab index
 * stored in mIndex. Side-menu clicks push fragments into the first container with back-stack
 * entries. The back key finds the shown container and either pops the back stack or, on a tab's
 * root page, needs a second press within 2000 ms to finish. A local "redpoint" broadcast lights a
 * tab indicator.
 */
package com.lorrevo.activitys.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.appkefu.lib.interfaces.KFAPIs;
import com.baidu.mobstat.StatService;
import com.lorrevo.R;
import com.lorrevo.SystemBarTintManager;
import com.lorrevo.activitys.classify.CategoryFragment;
import com.lorrevo.activitys.more.MoreFtagment;
import com.lorrevo.activitys.myaccount.MyAccountCouponFragment;
import com.lorrevo.activitys.myaccount.MyAccountLoginFragment;
import com.lorrevo.activitys.myaccount.MyAccountMyIndentFragment;
import com.lorrevo.activitys.myaccount.MyAccountVipMessageFragment;
import com.lorrevo.activitys.shoppingcart.ShoppingCartFragment;
import com.lorrevo.activitys.shoppingcart.ShoppingCartPayFragment;
import com.lorrevo.activitys.webview.BannerWebFragment;
import com.lorrevo.activitys.webview.MbannerWebFragment;
import com.lorrevo.activitys.webview.ZsmsWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.CheckVersion;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.views.MyTabWidget;
import com.lorrevo.views.SlidingMenu;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives tab selections from MyTabWidget and clicks from the side-menu views. Exposes methods
 * such as replaceFragment, goBack, setTab and setCartCount that hosted fragments call back into.
 */
public class HomeFragmentActivity extends CustomBaseActivity implements
		MyTabWidget.OnTabSelectedListener, View.OnClickListener {
	/**
	 * Tab positions shared by onTabSelected and MyTabWidget. Index n maps to container
	 * center_layout_(n+1); for example, SHOPPINGCART_FRAGMENT_INDEX (2) uses center_layout_3.
	 */
	public static final int HOME_FRAGMENT_INDEX = 0;
	public static final int CATEGORY_FRAGMENT_INDEX = 1;
	public static final int SHOPPINGCART_FRAGMENT_INDEX = 2;
	public static final int MYACCOUNT_FRAGMENT_INDEX = 3;
	public static final int SERVICE_FRAGMENT_INDEX = 4;// 更多

	private SlidingMenu slidMenu;
	private MyTabWidget mTabWidget;
	private FragmentManager mFragmentManager;
	private FrameLayout fmLayout1;
	private FrameLayout fmLayout2;
	private FrameLayout fmLayout3;
	private FrameLayout fmLayout4;
	private FrameLayout fmLayout5;

	private RelativeLayout checkViesion;
	private RelativeLayout proMessage;
	private RelativeLayout phoneCardRelayout;
	private RelativeLayout memberAreaRelayout;
	private TextView sellhotTextV;
	private TextView vipserviceTextV;
	private TextView freebrandTextV;
	private TextView privatecutTextV;
	private TextView redemptionTextV;

	private LinearLayout fragmentLayout;
	private Fragment fragment;
	private Fragment baseFragment;
	// 主页面 fragments
	private Fragment mHomeFragment;
	// 商品分类 fragments
	private Fragment mCategoryFragment;
	// 会员 fragments
	private Fragment mAccountLoginFragment;
	// 购物车 fragments
	private Fragment mShoppingCartFragment;
	// 更多 fragments
	private Fragment mMoreFtagment;
	// title tag index
	private int mIndex = 0;
	// 主页面各个界面
	public List<Fragment> list1 = new ArrayList<Fragment>();
	// 商品分类 fragments
	public List<Fragment> list2 = new ArrayList<Fragment>();
	// 会员 fragments
	public List<Fragment> list3 = new ArrayList<Fragment>();
	// 购物车 fragments
	public List<Fragment> list4 = new ArrayList<Fragment>();
	// 更多 fragments
	public List<Fragment> list5 = new ArrayList<Fragment>();
	/**
	 * Filled from the launching intent's "type" extra. The home tab only checks it for non-null,
	 * together with typeValue, before passing typeValue as "webUrl".
	 */
	private String type = null;
	// 传给首页的webUrl
	private String typeValue = null;
	/**
	 * Launch-time tab or page code from the "taberBar" extra, defaulting to 0. initEvents selects
	 * it only when it is greater than 0.
	 */
	private int taberBar;
	private CustomApplication application;
	private SharedPreferences.Editor  et;
	int number = 0;
	private SharedPreferences preference;
	private String ident;
	private SharedPreferences sp;

	/**
	 * Kept in a field so onDestroy can unregister the same receiver from the same manager.
	 */
	private LocalBroadcastManager localmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before findViewById, and init() below depends on these
		// views existing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Window window = getWindow();
		
		slidMenu = (SlidingMenu) findViewById(R.id.id_menu);
		
		// Full physical height in pixels, including any on-screen navigation bar. The next lines
		// read the height excluding that bar.
		int ss=getDpi();
		// 获取顶部高度--状态栏高度	
		int top=ScreenUtils.getStatusHeight(this);
		 //获取屏幕可用高度
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			
		
		// On KitKat and later the status and navigation bars become translucent, so content would
		// draw beneath them. The menu is padded by the status bar height on top and by the height
		// difference at the bottom. Example: real height 1920 and usable height 1794 give a bottom
		// padding of 126.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			
			
			if(ss-screenHeight!=0){
			
			  slidMenu.setPadding(0, top, 0, Math.abs(ss-screenHeight));
			
		   }else{
			    slidMenu.setPadding(0, top, 0, 0);  
		   }	
			
			//设置沉浸式状态栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    //设置沉浸式导航栏
		    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		    //代码层状态栏和导航栏颜色设置
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);    
			tintManager.setStatusBarTintEnabled(true);    
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#2c2c2c"));	
			
	    }
		
		// Locks the screen to portrait, so the height arithmetic above only has to handle one
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		preference = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		application = (CustomApplication) getApplication();
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		if (intent.hasExtra("UrlStr")) {
			typeValue = intent.getStringExtra("UrlStr");// 带url的接收，跳转到对应界面
		}
		// Read after the "type"/"UrlStr" extras; initEvents later uses it to pick a starting tab
		// or page code.
		taberBar = intent.getIntExtra("taberBar", 0);
		ident = preference.getString("sole", "");
		// The false argument is passed straight to CheckVersion.checkVersion; its meaning is
		// defined there.
		new CheckVersion(this).checkVersion(false);
        //注册客服系统
		KFAPIs.visitorLogin(HomeFragmentActivity.this);
		// init must run before initEvents, because initEvents attaches listeners to the views init
		// looks up. Both must run before onTabSelected, which needs mFragmentManager and the five
		// containers.
		init();
		initEvents();
		//ShareSDK初始化
		ShareSDK.initSDK(this);
		// 百度统计
		StatService.setDebugOn(true);
		// 注册广播  显示红点广播
		IntentFilter filter=new IntentFilter();
		// Only broadcasts sent through the same LocalBroadcastManager with action "redpoint" reach
		// the receiver.
		filter.addAction("redpoint");
		
		localmanager=LocalBroadcastManager.getInstance(this);
		localmanager.registerReceiver(receiver, filter);
		
		// Shows the tab in mIndex, which by now may already have changed. Example: taberBar 10021
		// selected in initEvents sets mIndex to 2, so this call reselects tab 2 and keeps the cart
		// fragment already placed. extracted can also have set mIndex to 4.
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(HomeFragmentActivity.this, mIndex);
	}
   //获取屏幕真实高度（含虚拟按键）
	private int getDpi() {
		// Returned unchanged as 0 if the reflective call below throws.
		int dpi = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		Class<?> c;
		try {
			// Display.getRealMetrics is called through reflection. Any failure, such as a missing
			// method, is caught and only printed.
			c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			// Height in pixels of the real display.
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}
	/**
	 * 广播出现红点
	 */
	BroadcastReceiver  receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			 // Turns on the indicator of tab 4. application.setHasRed("1") records the state in
			 // the application object so other screens can read it. removeRed only clears the
			 // indicator, not this flag.
			 mTabWidget.setIndicateDisplay(HomeFragmentActivity.this,4, true);
			application.setHasRed("1");
			
			
		}
	};

	// 初始化各控件
	private void init() {
		// Stored for every later transaction. onTabSelected, extracted and the menu helpers all
		// begin their transactions from this manager.
		mFragmentManager = getFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		// FrameLayout
		fmLayout1 = (FrameLayout) findViewById(R.id.center_layout_1);
		fmLayout2 = (FrameLayout) findViewById(R.id.center_layout_2);
		fmLayout3 = (FrameLayout) findViewById(R.id.center_layout_3);
		fmLayout4 = (FrameLayout) findViewById(R.id.center_layout_4);
		fmLayout5 = (FrameLayout) findViewById(R.id.center_layout_5);

		checkViesion = (RelativeLayout) findViewById(R.id.check_newversion_relayout);
		proMessage = (RelativeLayout) findViewById(R.id.promotion_message_relayout);
		phoneCardRelayout = (RelativeLayout) findViewById(R.id.phonecard_relayout);
		memberAreaRelayout = (RelativeLayout) findViewById(R.id.member_area_relayout);
		sellhotTextV = (TextView) findViewById(R.id.menu_sellhot_name);
		vipserviceTextV = (TextView) findViewById(R.id.menu_vipservice_name);
		freebrandTextV = (TextView) findViewById(R.id.menu_freebrand_name);
		privatecutTextV = (TextView) findViewById(R.id.menu_privatecut_name);
		redemptionTextV = (TextView) findViewById(R.id.menu_redemption_name);
		fragmentLayout=(LinearLayout) findViewById(R.id.fragment_layout);
		// Forces a white background behind the fragment area.
		fragmentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// This local "type" holds the "bookId" extra and shadows the field of the same name.
		String type = getIntent().getStringExtra("bookId");
		// Routing by "bookId" happens only when both "TAG" and "bookId" are present.
		if (getIntent().hasExtra("TAG") && getIntent().hasExtra("bookId")) {
			extracted(type);
		}

	}

	/**
	 * 1,3-- 主界面跳转 其他跳转到更多页面
	 * 
	 * @param type
	 */
	private void extracted(String type) {
		// The "url" extra is handed to whichever fragment is created, along with the code, as the
		// "url" and "type" arguments.
		String url = getIntent().getStringExtra("url");
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Codes "1" and "3" open the home fragment in container 1. Any other code opens
		// MoreFtagment in container 5.
		if (type.equals("3")||type.equals("1")) {

			if (slidMenu.isOpen()) {
				slidMenu.closeMenu();
			}
			// During onCreate mHomeFragment is still null, so the arguments are attached here.
			// Because mIndex stays 0, the later onTabSelected(0) reuses this instance instead of
			// creating one without them.
			if (mHomeFragment == null) {
				mHomeFragment = new HomePageFragment();

				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("type", type);
				mHomeFragment.setArguments(bundle);

				transaction.replace(R.id.center_layout_1, mHomeFragment);
			}
			((HomePageFragment) mHomeFragment).hideMenu();
			fmLayout1.setVisibility(View.VISIBLE);
			// Allows commit after state save, unlike the plain commit used in onTabSelected.
			transaction.commitAllowingStateLoss();
		} else {
			if (mIndex != 4) {
				mMoreFtagment = new MoreFtagment();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("type", type);
				mMoreFtagment.setArguments(bundle);
				transaction.replace(R.id.center_layout_5, mMoreFtagment,
						"mMoreFtagment");
			}
			// Setting mIndex to 4 makes onCreate's onTabSelected(mIndex) show tab 4 without
			// replacing the MoreFtagment built here, because its "mIndex != 4" check then fails.
			mIndex = 4;
			fmLayout5.setVisibility(View.VISIBLE);
			transaction.commitAllowingStateLoss();
		}

	}

	// View声明处理
	private void initEvents() {
		mTabWidget.setOnTabSelectedListener(this);
		checkViesion.setOnClickListener(this);
		sellhotTextV.setOnClickListener(this);
		vipserviceTextV.setOnClickListener(this);
		freebrandTextV.setOnClickListener(this);
		privatecutTextV.setOnClickListener(this);
		redemptionTextV.setOnClickListener(this);
		proMessage.setOnClickListener(this);
		phoneCardRelayout.setOnClickListener(this);
		memberAreaRelayout.setOnClickListener(this);
		fragmentLayout.setOnClickListener(this);
		// Codes above 4 are handled too, since onTabSelected maps them to a page and a tab.
		if (taberBar > 0) {
			onTabSelected(taberBar);
		}
	}

	// Menu widget click
	@Override
	public void onClick(View v) {
		// Every menu target goes into container 1 via a replace with a back-stack entry, so the
		// back key's popBackStack branch returns from it.
		switch (v.getId()) {
		// 热销推荐
		case R.id.menu_sellhot_name:
			// The type code, title, and two drawable ids are passed to
			// PromotionFragment.setTypeCode; the five menu items differ only in these four values.
			gotoPromotionFragment("1", "热卖", R.drawable.btn_modena_big,
					R.drawable.icon_09);
			break;
		// 会员尊享
		case R.id.menu_vipservice_name:
			gotoPromotionFragment("2", "会员尊享", R.drawable.btn_reseda_big,
					R.drawable.icon_03);
			break;
		// 自有品牌
		case R.id.menu_freebrand_name:
			gotoPromotionFragment("3", "自有品牌", R.drawable.btn_green_big,
					R.drawable.icon_08);
			break;
		// 独家优惠
		case R.id.menu_privatecut_name:
			gotoPromotionFragment("4", "独家优惠", R.drawable.btn_red_big,
					R.drawable.icon_01);
			break;
		// 换购优惠
		case R.id.menu_redemption_name:
			gotoPromotionFragment("5", "本期换购", R.drawable.btn_pink_big,
					R.drawable.stroe_navicon_05);
			break;
		// 促销信息
		case R.id.promotion_message_relayout:
			PromotionMessageFragment proMessage = new PromotionMessageFragment();
			startFragment(proMessage, R.id.center_layout_1);
			break;
		// 检查新版本
		case R.id.check_newversion_relayout:
			CheckVersionFragment checkFragment = new CheckVersionFragment();
			startFragment(checkFragment, R.id.center_layout_1);
			break;
		// 手机下单
		case R.id.phonecard_relayout:
			// An empty stored "uid" selects the login page; otherwise the card info page opens.
			SharedPreferences prefer = getSharedPreferences("LORREVO",
					Context.MODE_PRIVATE);
			String uid = prefer.getString("uid", "");

			if (uid == null || "".equals(uid)) {
				PhoneVipCardLoginFragment PhoneCardLoginFragment = new PhoneVipCardLoginFragment();
				startFragment(PhoneCardLoginFragment, R.id.center_layout_1);
			} else {
				PhoneVipCardInfoFragment cardInfo = new PhoneVipCardInfoFragment();
				startFragment(cardInfo, R.id.center_layout_1);
			}
			// Records mHomeFragment on list1, the list that replaceFragment pops to restore a
			// fragment.
			list1.add(mHomeFragment);
			break;
		// 会员专区
		case R.id.member_area_relayout:
			MemberAreaFragment memberFragment = new MemberAreaFragment();
			startFragment(memberFragment, R.id.center_layout_1);
			break;
		default:
			break;
		}
	}

	private void gotoPromotionFragment(String typeCode, String name,
			int backResId, int imageResId) {
		// Replaces whatever is in container 1, adds a back-stack entry, commits, then closes the
		// side menu.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		PromotionFragment proFragment = new PromotionFragment();
		proFragment.setTypeCode(typeCode, name, backResId, imageResId);
		transaction.replace(R.id.center_layout_1, proFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		this.slidMenu.closeMenu();
	}

	/**
	 * Same sequence as gotoPromotionFragment for an arbitrary fragment and container id: replace,
	 * add to back stack, commit, close menu.
	 */
	private void startFragment(BaseFragment fragment, int id) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(id, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
		this.slidMenu.closeMenu();
	}

	/**
	 * 跳转
	 */
	@Override
	public void onTabSelected(int index) {

		// One transaction is built by the chosen case and committed at the end. The CATEGORY
		// case's early return is the exception and leaves it uncommitted.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Every container is set to GONE first, so each case only has to make its own container
		// visible.
		this.hideFragments();
		 sp = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		et  = sp. edit();
		switch (index) {
		// Codes 100–107 share one pattern. They remove "uid" and "number", and 101 and 103 also
		// remove "noVip". They commit synchronously, then put a new MyAccountLoginFragment into
		// container 4. Most carry one "true" argument under a case-specific key. Finally they
		// rewrite index to 3, so the account tab is highlighted and stored.
		case 100:
			et.remove("uid");
			et.remove("number");
			et.commit();
			mAccountLoginFragment = new MyAccountLoginFragment();
			// Codes 100 and 102 use add instead of replace, so any fragment already in container 4
			// stays beneath the new login page.
			transaction.add(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case 101:
			et.remove("uid");
			et.remove("noVip");
			et.remove("number");
			et.commit();
			mAccountLoginFragment = new MyAccountLoginFragment();
			transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		//点击登陆珍爱(专柜礼品)跳转到登录页
		case 102:
			et.remove("uid");
			et.remove("number");
			et.commit();
			Bundle bun =new Bundle();
			bun.putString("shopping","true");
			mAccountLoginFragment = new MyAccountLoginFragment();
			mAccountLoginFragment.setArguments(bun);
			transaction.add(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case 103:
			et.remove("uid");
			et.remove("noVip");
			et.remove("number");
			et.commit();
			mAccountLoginFragment = new MyAccountLoginFragment();
			Bundle buns =new Bundle();
			buns.putString("shake","true");
			mAccountLoginFragment.setArguments(buns);
			transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
			
		case 104: {
			et.remove("uid");
			et.remove("number");
			et.commit();
			Bundle bundle =new Bundle();
			bundle.putString("product", "true");
			mAccountLoginFragment = new MyAccountLoginFragment();
			mAccountLoginFragment.setArguments(bundle);
			transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		}
		// web跳转到登录
		case 105:
			et.remove("uid");
			et.remove("number");
			et.commit();
			Bundle bundles =new Bundle();
			bundles.putString("banner", "true");
			mAccountLoginFragment = new MyAccountLoginFragment();
			mAccountLoginFragment.setArguments(bundles);
			transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 跳转Mweb的登录
		case 106:
			et.remove("uid");
			et.remove("number");
			et.commit();
			Bundle bunls =new Bundle();
			bunls.putString("mbanner", "true");
			mAccountLoginFragment = new MyAccountLoginFragment();
			mAccountLoginFragment.setArguments(bunls);
			transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case 107:
			et.remove("uid");
			et.remove("number");
			et.commit();
			Bundle bunds =new Bundle();
			bunds.putString("zsms", "true");
			mAccountLoginFragment = new MyAccountLoginFragment();
			mAccountLoginFragment.setArguments(bunds);
			transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
			fmLayout4.setVisibility(View.VISIBLE);
			index = 3;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 会员页跳转到我的订单
		case 10010:
				// Codes in the 10010 range open one specific page in a container and rewrite index
				// to that container's tab. Example: 10010 puts the order list in container 4 and
				// stores tab 3.
				transaction.replace(R.id.center_layout_4,
						new MyAccountMyIndentFragment());
				fmLayout4.setVisibility(View.VISIBLE);
				index = 3;
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case 10011:
				transaction.replace(R.id.center_layout_3,
						new ShoppingCartPayFragment());
				fmLayout3.setVisibility(View.VISIBLE);
				index = 2;
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 支付成功继续购物
		case 10012:
				// A fresh HomePageFragment replaces the cached one, so mHomeFragment points at the
				// instance now in container 1.
				mHomeFragment = new HomePageFragment();
				transaction.replace(R.id.center_layout_1, mHomeFragment);
				((HomePageFragment) mHomeFragment).hideMenu();
				fmLayout1.setVisibility(View.VISIBLE);
				index = 0;
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case 10015:
			BannerWebFragment webFragment = new BannerWebFragment();
			Bundle banbundle = new Bundle();
			// The title and URL come from the application object, so a caller must set them there
			// before selecting 10015, 10016 or 10017.
			banbundle.putString("title", application.getTitile());
			banbundle.putString("url", application.getUrl());
			banbundle.putString("share", "true");
			webFragment.setArguments(banbundle);
			// The web page is added above the hidden home fragment with a back-stack entry, so
			// popping the stack reveals the home fragment again.
			transaction.hide(mHomeFragment).add(R.id.center_layout_1,
					webFragment);
			transaction.addToBackStack(null);
			fmLayout1.setVisibility(View.VISIBLE);
			index = 0;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case 10016:
			MbannerWebFragment  mbFragment = new MbannerWebFragment();
			Bundle mbanbundle = new Bundle();
			mbanbundle.putString("title", application.getTitile());
			mbanbundle.putString("url", application.getUrl());
			mbanbundle.putString("share", "true");
			mbFragment.setArguments(mbanbundle);
			// Unlike 10015, the page goes into container 5 and the stored tab becomes 4, while
			// mHomeFragment is still the fragment hidden.
			transaction.hide(mHomeFragment).add(R.id.center_layout_5,
					mbFragment);
			transaction.addToBackStack(null);
			fmLayout5.setVisibility(View.VISIBLE);
			index = 4;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 珍爱说明书
		case 10017:
			ZsmsWebFragment zsmsFragment = new ZsmsWebFragment();
			Bundle zsmsbundle = new Bundle();
			// This page reads its title under "titleName", not "title".
			zsmsbundle.putString("titleName", application.getTitile());
			zsmsbundle.putString("url", application.getUrl());
			zsmsbundle.putString("share", "true");
			zsmsFragment.setArguments(zsmsbundle);
			transaction.hide(mHomeFragment).add(R.id.center_layout_1,
					zsmsFragment);
			transaction.addToBackStack(null);
			fmLayout1.setVisibility(View.VISIBLE);
			index = 0;
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 摇一摇中我的优惠券
		case 10020:
				transaction.replace(R.id.center_layout_4,
						new MyAccountCouponFragment());
				fmLayout4.setVisibility(View.VISIBLE);
				index = 3;
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 会员页去购物车
		case 10021:
				transaction.replace(R.id.center_layout_3,
						new ShoppingCartFragment());
				fmLayout3.setVisibility(View.VISIBLE);
				index = 2;
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		// 摇一摇
		case 10013:
			ShakeFragment shakefragment = new ShakeFragment();
			fmLayout1.setVisibility(View.VISIBLE);
			index = 0;
			SharedPreferences pre = getSharedPreferences("LORREVO",
					Context.MODE_PRIVATE);
			String uid = pre.getString("uid", "");
			// Falls back to the stored "number" when "uid" is empty. Example: uid "" and number
			// "42" with session id "abc" append "&a=42&c=abc" to getTypevalue().
			if (uid.equals("")) {
				uid = pre.getString("number", "");
			}
			String s = application.getSessionId();
			String url = application.getTypevalue() + "&a=" + uid + "&c=" + s;
			Bundle args = new Bundle();
			args.putString("url", url);
			args.putString("titleName", "摇一摇");
			shakefragment.setArguments(args);
			transaction.replace(R.id.center_layout_1, shakefragment);
			transaction.addToBackStack(null);
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
			break;
		case HOME_FRAGMENT_INDEX:
			// 关闭侧拉式菜单
			if (slidMenu.isOpen()) {
				this.slidMenu.closeMenu();
			}

			// Fragments tagged "spchannel", "spwebFragment" and "mcouponFragment" are removed
			// whenever the home tab is selected, so returning home drops those pages.
			ChannelProductFragment cfragment = (ChannelProductFragment) getFragmentManager()
					.findFragmentByTag("spchannel");
			BannerWebFragment spwebFragment = (BannerWebFragment) getFragmentManager()
					.findFragmentByTag("spwebFragment");
			MyAccountCouponFragment mcouponFragment = (MyAccountCouponFragment) getFragmentManager()
					.findFragmentByTag("mcouponFragment");
			if (cfragment != null) {
				transaction.hide(cfragment);
				transaction.remove(cfragment);
			}
			if (spwebFragment != null) {
				transaction.hide(spwebFragment);
				transaction.remove(spwebFragment);
			}
			if (mcouponFragment != null) {
				transaction.hide(mcouponFragment);
				transaction.remove(mcouponFragment);
			}
			// 从其他页面跳转过来
			if (mIndex != 0) {
					// Coming from another tab, the cached home fragment is reused, or created
					// without arguments when none exists yet.
					if (mHomeFragment == null) {
						mHomeFragment = new HomePageFragment();
					}
					transaction.replace(R.id.center_layout_1, mHomeFragment)
							.show(mHomeFragment);
				
			} else {
				if (mHomeFragment == null) {
					mHomeFragment = new HomePageFragment();
				// The "webUrl" argument is attached only when the fragment is first created here.
				// It also needs both launch extras, with typeValue non-empty.
				if (type != null && typeValue != null
						&& !"".equals(typeValue)) {
					Bundle bundle = new Bundle();
					bundle.putString("webUrl", typeValue);
					mHomeFragment.setArguments(bundle);
				}
				}

				transaction.replace(R.id.center_layout_1, mHomeFragment).show(
						mHomeFragment);
			}
			((HomePageFragment) mHomeFragment).hideMenu();
			fmLayout1.setVisibility(View.VISIBLE);
			break;
		case CATEGORY_FRAGMENT_INDEX:
			// 关闭侧拉式菜单
			if (slidMenu.isOpen()) {
				this.slidMenu.closeMenu();
				onTabSelected(HOME_FRAGMENT_INDEX);
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this,
						HOME_FRAGMENT_INDEX);
				return;
			}
			// 从其他页面跳转过来
			if (mIndex != 1) {
					// 获取组件
					mCategoryFragment = new CategoryFragment();
					// A new CategoryFragment is created only when arriving from another tab.
					// Reselecting tab 1 just re-shows container 2 with its current content.
					transaction.replace(R.id.center_layout_2,
							mCategoryFragment);
			}

			fmLayout2.setVisibility(View.VISIBLE);
			break;
		//  我的购物车
		case SHOPPINGCART_FRAGMENT_INDEX:
			// 从其他页面跳转过来
			if (mIndex != 2) {
					// 获取组件
					mShoppingCartFragment = new ShoppingCartFragment();
					// Like the category tab, re-selecting the cart tab keeps container 3's current
					// fragment.
					transaction.replace(R.id.center_layout_3,
							mShoppingCartFragment);
			}
			fmLayout3.setVisibility(View.VISIBLE);
			break;
			
			
		case MYACCOUNT_FRAGMENT_INDEX:
			// 从其他页面跳转过来
			if (mIndex != 3) {
					// 获取组件
					mAccountLoginFragment = new MyAccountLoginFragment();
					// Re-selecting tab 3 keeps whatever page is in container 4, including one
					// opened by codes 100–107 or 10010.
					transaction.replace(R.id.center_layout_4,
							mAccountLoginFragment);
			}

			fmLayout4.setVisibility(View.VISIBLE);
			break;
		case SERVICE_FRAGMENT_INDEX:
			// 从其他页面跳转过来
			if (mIndex != 4) {
					// 获取组件
					mMoreFtagment = new MoreFtagment();
					 // Re-selecting tab 4 keeps container 5's content, which extracted or code
					 // 10016 may have placed.
					 transaction.replace(R.id.center_layout_5,
					 mMoreFtagment).show(mMoreFtagment);
			}
			fmLayout5.setVisibility(View.VISIBLE);
			break;
		}
		// The stored index is the rewritten tab value. Example: code 10021 stores 2, so later
		// "mIndex != 2" checks treat the cart tab as current.
		mIndex = index;
		// Plain commit, which throws if called after the activity state has been saved.
		transaction.commit();
	}

	/**
	 * 隐藏所有Fragment
	 */
	private void hideFragments() {
		// All five containers go GONE. Callers then make exactly one visible again.
		fmLayout1.setVisibility(View.GONE);
		fmLayout2.setVisibility(View.GONE);
		fmLayout3.setVisibility(View.GONE);
		fmLayout4.setVisibility(View.GONE);
		fmLayout5.setVisibility(View.GONE);
		// Any fragment tagged "map" gets hidePopup() on every tab switch.
		BaiduMapActivity fragment1 = (BaiduMapActivity) getFragmentManager()
				.findFragmentByTag("map");
		if (fragment1 != null) {
			fragment1.hidePopup();
		}

	}

	public void changeFragment(BaseFragment fragment) {
		// Only stores the reference.
		this.baseFragment = fragment;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the tab index is saved; fragments are rebuilt through onTabSelected on restore.
		outState.putInt("index", mIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// mIndex设置成 Activity重新启动前的值
		int index = savedInstanceState.getInt("index");
		onTabSelected(index);
		mTabWidget.setTabsDisplay(HomeFragmentActivity.this, index);
	}

	/**
	 * MyOnTouchListener
	 */
	public interface MyOnTouchListener {
		/**
		 * dispatchTouchEvent
		 * 
		 * @param ev
		 */
		public boolean dispatchTouchEvent(MotionEvent ev);
	}

	/**
	 * The 10 is only the initial capacity, not a limit.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(
			10);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each registered listener sees every touch before normal dispatch. Their return values
		// are ignored.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * onTouchListener
	 * 
	 * @param myOnTouchListener
	 */
	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		// No duplicate check: registering the same listener twice makes it receive each event
		// twice until it is removed twice.
		onTouchListeners.add(myOnTouchListener);
	}

	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}

	public SlidingMenu getMenu() {
		return slidMenu;
	}

	public View getBottomView() {
		return mTabWidget;
	}

	/**
	 * Time of the last "press again to exit" toast. Starting at 0 guarantees the first back press
	 * on a root page only shows the toast.
	 */
	long exitTime = 0;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open side menu. Otherwise the visible container decides, in order 1
		// to 5. On a tab's root fragment, a press within 2000 ms of the toast finishes the
		// activity. Deeper pages pop the fragment back stack instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns false without calling super, so only the menu closes.
			if (slidMenu.isOpen()) {
				slidMenu.closeMenu();
				return false;
			}else if(fmLayout1.isShown()){
				PhoneVipCardLoginFragment phoneVipCardLogin=(PhoneVipCardLoginFragment)getFragmentManager().findFragmentByTag("phoneVipCardLogin");
				if(mHomeFragment.isVisible()){
					// Example: a press at 10000 ms shows the toast and stores 10000. A press at
					// 11500 ms (1500 ≤ 2000) finishes. A press at 12500 ms instead shows the toast
					// again.
					if ((System.currentTimeMillis() - exitTime) > 2000){
						Toast.makeText(HomeFragmentActivity.this, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						finish();
					}
					return true;
				}else if(phoneVipCardLogin!=null&&phoneVipCardLogin.isVisible()){
						onTabSelected(HOME_FRAGMENT_INDEX);
					 return true;
				}else{
					getFragmentManager().popBackStack();
					return true;
				}
			}else if(fmLayout2.isShown()){
				if(mCategoryFragment.isVisible()){
					if ((System.currentTimeMillis() - exitTime) > 2000){
						Toast.makeText(HomeFragmentActivity.this, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						finish();
					}
					return true;
				}else{
					getFragmentManager().popBackStack();
					return true;
				}
			}else if(fmLayout3.isShown()){
				if(mShoppingCartFragment.isVisible()){
					if ((System.currentTimeMillis() - exitTime) > 2000){
						Toast.makeText(HomeFragmentActivity.this, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						finish();
					}
					return true;
				}else{
					getFragmentManager().popBackStack();
					return true;
				}
			}else if(fmLayout4.isShown()){
			      // Both the login fragment and the fragment tagged "vipMessageFragment" count as
			      // root pages of the account tab.
			      MyAccountVipMessageFragment fragment= (MyAccountVipMessageFragment) getFragmentManager().findFragmentByTag("vipMessageFragment");
				if((mAccountLoginFragment!=null&&mAccountLoginFragment.isVisible())){
					if ((System.currentTimeMillis() - exitTime) > 2000){
					  Toast.makeText(HomeFragmentActivity.this, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						finish();
					}
					return true;
				}else if(fragment != null&& fragment.isVisible()){
					if ((System.currentTimeMillis() - exitTime) > 2000){
						Toast.makeText(HomeFragmentActivity.this, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						finish();
					}
					return true;
				}else{
					getFragmentManager().popBackStack();
					return true;
				}
			}else if(fmLayout5.isShown()){
				if(mMoreFtagment.isVisible()){
					if ((System.currentTimeMillis() - exitTime) > 2000){
						Toast.makeText(HomeFragmentActivity.this, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					}else{
						finish();
					}
					return true;
				}else{
					getFragmentManager().popBackStack();
					return true;
				}
			}
		}
		// Other keys, and back presses when no container is shown, use the default handling.
		return super.onKeyDown(keyCode, event);
		
	}

	/**
	 * back切换fragment
	 * 
	 * @param list
	 * @param id
	 * @return
	 */
	public boolean replaceFragment(List<Fragment> list, int id) {
		
		// Takes a color resource id and always repaints container 1, whichever container id is
		// passed.
		setBackG(R.color.white);
		if (list != null && list.size() > 0) {
			// The last fragment in the list is removed and placed into the container with the
			// given id. The method then reports the back press as handled.
			Fragment fragment = list.remove(list.size() - 1);
			mFragmentManager.beginTransaction();
			FragmentTransaction transaction1 = mFragmentManager
					.beginTransaction();
			transaction1.replace(id, fragment);
			transaction1.commitAllowingStateLoss();
            return true;
		} else {
			// With an empty or null list it switches to the home tab. It returns true only when
			// another tab was current, so false means the caller was already home.
			if (mIndex != 0) {
				onTabSelected(HOME_FRAGMENT_INDEX);
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this,
						HOME_FRAGMENT_INDEX);
                return true;
				
			} else {
				onTabSelected(HOME_FRAGMENT_INDEX);
				mTabWidget.setTabsDisplay(HomeFragmentActivity.this,
						HOME_FRAGMENT_INDEX);
				return false;
			}
		}
	}

	/**
	 * Same tab fallback as replaceFragment without a fragment list: true if it moved to the home
	 * tab, false if home was already current.
	 */
	public boolean goBack(){
		if (mIndex != 0) {
			onTabSelected(HOME_FRAGMENT_INDEX);
			mTabWidget.setTabsDisplay(HomeFragmentActivity.this,
					HOME_FRAGMENT_INDEX);
            return true;
			
		} else {
		   return false;
		}
		
	}
	/**
	 * 设置页面背景色
	 */
	public void setBackG(int color) {
		// Expects a resource id such as R.color.white, resolved through getResources().getColor.
		fmLayout1.setBackgroundColor(getResources().getColor(color));
	}

	/**
	 * Changes the highlighted tab and mIndex without touching fragments, so the next
	 * onTabSelected's "mIndex != n" checks use this value.
	 */
	public void setTab(int i) {
		mTabWidget.setTabsDisplay(HomeFragmentActivity.this, i);
		mIndex = i;
	}

	public void setCartCount(String count) {
		// The count string is passed to the tab widget unchanged.
		mTabWidget.setCount(count);
	}

	/**
	 * 消除右下角的红点
	 */
	public void removeRed() {
		 // Clears the indicator on tab 4 lit by the "redpoint" receiver.
		 mTabWidget.setIndicateDisplay(HomeFragmentActivity.this,4, false);
	}
   @Override
   protected void onResume() {
	super.onResume();
	  // Paired with StatService.onPause in onPause for page statistics.
	  StatService.onResume(this);
	// The home fragment reloads its cart data on every resume, once it has been created.
	if(mHomeFragment!=null){
     ((HomePageFragment)mHomeFragment).initCartData(); 
	}
   }
   @Override
   protected void onStop() {
	super.onStop();
   }
   @Override
   protected void onDestroy() {
	if(localmanager!=null){
	// Unregisters before super.onDestroy so the receiver cannot fire on a destroyed activity.
	localmanager.unregisterReceiver(receiver); 
	}
	super.onDestroy();
   }
 
   @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
