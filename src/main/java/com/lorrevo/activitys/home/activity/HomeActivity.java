/*
 * Hosts the main screen: five stacked tab containers under a bottom tab bar, plus a sliding side
 * menu, with onTabSelected as the one switch that either shows a tab (indices 0 to 4) or, for
 * larger action codes, clears saved login keys or pushes a page over a tab. Startup runs init to
 * bind views and read deep-link extras, then initEvents, receiver registration and the first
 * onTabSelected, unless a product link diverts it to a web page with the tab bar hidden. Every
 * switch hides all containers, strips three tagged overlay fragments, runs one branch and stores
 * the index in the static mIndex, which later calls compare against to decide whether to rebuild a
 * tab. onKeyDown reads back-stack entry names and the visible container to pop a page, toggle the
 * tab bar, or exit after a second press within a second. A local "redpoint" broadcast, registered
 * in onCreate and onResume and dropped in onPause and onStop, lights the badge on tab 4.
 */
package com.lorrevo.activitys.home.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.SystemBarTintManager;
import com.lorrevo.activitys.channelcategory.fragement.CategoryFragment;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.fragement.BaiduMapFragment;
import com.lorrevo.activitys.home.fragement.HomePageFragment;
import com.lorrevo.activitys.home.fragement.ShakeFragment;
import com.lorrevo.activitys.more.fragement.FeedbackFragment;
import com.lorrevo.activitys.more.fragement.MoreFtagment;
import com.lorrevo.activitys.myaccount.fragement.AccountCenterFragment;
import com.lorrevo.activitys.myaccount.fragement.LoginFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountCouponFragment;
import com.lorrevo.activitys.myaccount.fragement.MyAccountVipMessageFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartFragment;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartSubmitConfirmFragment;
import com.lorrevo.activitys.slidemenu.MemberAreaFragment;
import com.lorrevo.activitys.slidemenu.PromotionFragment;
import com.lorrevo.activitys.slidemenu.PromotionMessageFragment;
import com.lorrevo.activitys.slidemenu.versioncheck.CheckVersionFragment;
import com.lorrevo.activitys.slidemenu.vipcard.PhoneVipCardInfoFragment;
import com.lorrevo.activitys.slidemenu.vipcard.PhoneVipCardLoginFragment;
import com.lorrevo.activitys.webview.fragement.BannerWebFragment;
import com.lorrevo.activitys.webview.fragement.FirstPageWebFragment;
import com.lorrevo.activitys.webview.fragement.MbannerWebFragment;
import com.lorrevo.activitys.webview.fragement.ZsmsWebFragment;
import com.lorrevo.components.BackHandledFragment;
import com.lorrevo.components.BackHandledInterface;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.views.MyTabWidget;
import com.lorrevo.views.ShareSuccessPopwindow;
import com.lorrevo.views.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class HomeActivity extends CustomBaseActivity implements MyTabWidget.OnTabSelectedListener,View.OnClickListener,BackHandledInterface {
	public MyTabWidget mTabWidget;
	public SlidingMenu slidMenu;
	private Fragment mAccountLoginFragment;
	/**
	 * Cached tab roots. The cart and More roots are rebuilt each time the user switches in from
	 * another tab; the category root is created once and reused while not null.
	 */
	private Fragment mShoppingCartFragment,mCategoryFragment,mMoreFtagment;
	public BackHandledFragment mBackHandedFragment;
	public List<Fragment> list2 = new ArrayList<Fragment>();
	public List<Fragment> list3 = new ArrayList<Fragment>();
	public List<Fragment> list4 = new ArrayList<Fragment>();
	public List<Fragment> list5 = new ArrayList<Fragment>();
	private FragmentManager mFragmentManager;
	/**
	 * Editor on the "LORREVO" preferences, re-created on every onTabSelected call; the
	 * logout-style action codes remove keys through it and commit.
	 */
	private SharedPreferences.Editor et;
	 private Fragment  mHomeFragment ;
	private SharedPreferences preference;
	/**
	 * One container per tab: index 0 maps to center_layout_1 and index 4 to center_layout_5.
	 * hideFragments sets all five GONE and the chosen branch makes one VISIBLE; onKeyDown uses
	 * whichever isShown to pick its back behaviour.
	 */
	private FrameLayout fmLayout1,fmLayout2,fmLayout3,fmLayout4,fmLayout5;
	private RelativeLayout checkViesion,proMessage,phoneCardRelayout,memberAreaRelayout;
	private TextView sellhotTextV,vipserviceTextV,freebrandTextV,privatecutTextV,redemptionTextV;
	private RelativeLayout fragmentLayout;
	private LocalBroadcastManager localmanager;
	private SharedPreferences sp;
	private CustomApplication application;
	// 底部tab导航项
	public static final int HOME_FRAGMENT_INDEX = 0;
	public static final int CATEGORY_FRAGMENT_INDEX = 1;
	public static final int SHOPPINGCART_FRAGMENT_INDEX = 2;
	public static final int  MYACCOUNT_FRAGMENT_INDEX = 3;
	public static final int SERVICE_FRAGMENT_INDEX = 4;
	/**
	 * Set by action code 10013 and cleared by cancelShakeTask. Because it is static, a second
	 * cancel call finds null and does nothing.
	 */
	public static ShakeFragment shakefragment;
	/**
	 * Static, so it outlives this instance within the process. Branches compare it with the
	 * requested index to tell a fresh switch from a re-tap on the current tab, before it is
	 * overwritten at the end of onTabSelected.
	 */
	public static int mIndex = HOME_FRAGMENT_INDEX;
	/**
	 * Tab index taken from the "taberBar" extra on the product deep-link path, and 0 on every
	 * other start.
	 */
	private int taberBar;
	
	/**
	 * 跳转进应用时的标志位
	 */
	private String type = null;
	/**
	 * Value of the "UrlStr" extra; the home branch of onTabSelected reads it only when it first
	 * builds the home fragment.
	 */
	private String typeValue = null;
	
	/**
	 * 返回键需要的数据
	 */
	long exitTime = 0;
	public static String currentPayStyle = "";//获取支付方式
	
	public Dialog fromCollectPayHandlerdialog= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Trace start; both return paths of onCreate close it with endTraceActivity.
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		// Reset because the static value may be left over from an earlier instance. init can raise
		// it to 4 through extracted, and the product path overwrites it with taberBar.
		mIndex = HOME_FRAGMENT_INDEX;
		// 初始化对象
		init();
		//兼容android4.4以上的
		setStateBarInfo();
		
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		preference = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// The application object supplies the session id, titles and URLs for several action
		// codes, and the red-dot and share flags.
		application = (CustomApplication)getApplication();
		
		Intent intent = getIntent();
		// The extras are read here, after init, but only the home branch of onTabSelected uses
		// type and typeValue, so they are set in time for the first tab selection.
		if(intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		if(intent.hasExtra("UrlStr")) {
			typeValue = intent.getStringExtra("UrlStr");
		} else if(intent.hasExtra("productUrl") && intent.hasExtra("startProductFragement")) {
			String productUrl = intent.getStringExtra("productUrl");
			intent.getStringExtra("startProductFragement");
			taberBar = intent.getIntExtra("taberBar", 0);
			mIndex = taberBar;
			initEvents();
			// 填充数据
			ShareSDK.initSDK(this);
			StatService.setDebugOn(true);
			// 注册广播接收者，监听红点提示
			registerBroadcastReceiver();
			FirstPageWebFragment firstPageWebFragment=new FirstPageWebFragment();
			FragmentTransaction transaction=getFragmentManager().beginTransaction();
			Bundle args=new Bundle();
			args.putString("UrlStr", productUrl);
			firstPageWebFragment.setArguments(args);
			// Both the tag and the back-stack name are the class name string; onKeyDown and
			// isShowBottom match entries by that exact name to keep the tab bar hidden.
			transaction.add(R.id.center_layout_1, firstPageWebFragment,"com.lorrevo.activitys.webview.fragement.FirstPageWebFragment");
			transaction.addToBackStack("com.lorrevo.activitys.webview.fragement.FirstPageWebFragment");
			// commitAllowingStateLoss lets the commit proceed even if state was already saved,
			// instead of throwing.
			transaction.commitAllowingStateLoss();
			bottomTabInvisible();
			fmLayout1.setVisibility(View.VISIBLE);
			ActivityInfo.endTraceActivity(getClass().getName());
			return ;
		}
		taberBar = 0;
		// 初始化监听事件
		initEvents();
		// 填充数据
		ShareSDK.initSDK(this);
		StatService.setDebugOn(true);
		
		// 注册广播接收者，监听红点提示
		registerBroadcastReceiver();
		// When extracted already chose the More tab, mIndex is 4 here, so the service branch sees
		// mIndex == SERVICE_FRAGMENT_INDEX, keeps the More fragment extracted placed, and only
		// shows container 5.
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this, mIndex);
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	/**
	 * 兼容android4.4以上
	 */
	public void setStateBarInfo() {
		// The bottom padding is the gap between the value from ScreenUtils.getDpi and the display
		// height. Example: 1920 and 1794 give 126 px of padding; equal values give 0. The top
		// padding is the status-bar height, which keeps content below the translucent status bar.
		int dPi=ScreenUtils.getDpi(this);
		int state=ScreenUtils.getStatusHeight(this);
		int realWidth=getWindowManager().getDefaultDisplay().getHeight();
		
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// opaque bars and no padding.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			
			if (dPi- realWidth != 0) {
				slidMenu.setPadding(0, state, 0,
						Math.abs(dPi - realWidth));
			} else {
				slidMenu.setPadding(0, state, 0,
						0);
			}

			// 透明状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			 
	         // Draws one colour behind both the translucent status bar and the navigation bar.
	         SystemBarTintManager tintManager = new SystemBarTintManager(this);
	         tintManager.setStatusBarTintEnabled(true);
	         tintManager.setNavigationBarTintEnabled(true);
	         // 自定义颜色
	         tintManager.setTintColor(Color.parseColor("#2c2c2c"));
		}
	}
	/**
	 * 初始化
	 */
	private void init(){
		// Binds every view the rest of the class touches, so it must run before setStateBarInfo
		// pads slidMenu and before initEvents sets listeners.
		slidMenu = (SlidingMenu)findViewById(R.id.id_menu);
		mFragmentManager = getFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		fmLayout1 = (FrameLayout) findViewById(R.id.center_layout_1);
		fmLayout2 = (FrameLayout) findViewById(R.id.center_layout_2);
		fmLayout3 = (FrameLayout) findViewById(R.id.center_layout_3);
		fmLayout4 = (FrameLayout) findViewById(R.id.center_layout_4);
		fmLayout5 = (FrameLayout) findViewById(R.id.center_layout_5);
		checkViesion = (RelativeLayout)findViewById(R.id.check_newversion_relayout);
		proMessage = (RelativeLayout)findViewById(R.id.promotion_message_relayout);
		phoneCardRelayout = (RelativeLayout)findViewById(R.id.phonecard_relayout);
		memberAreaRelayout = (RelativeLayout)findViewById(R.id.member_area_relayout);
		sellhotTextV = (TextView)findViewById(R.id.menu_sellhot_name);
		vipserviceTextV = (TextView)findViewById(R.id.menu_vipservice_name);
		freebrandTextV = (TextView)findViewById(R.id.menu_freebrand_name);
		privatecutTextV = (TextView)findViewById(R.id.menu_privatecut_name);
		redemptionTextV = (TextView)findViewById(R.id.menu_redemption_name);
		fragmentLayout = (RelativeLayout)findViewById(R.id.fragment_layout);
		// Registering this layout in initEvents makes it clickable, but onClick has no case for
		// its id, so its clicks fall to default and do nothing.
		fragmentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// The local named type holds the "bookId" extra and hides the type field inside this
		// method.
		String type = getIntent().getStringExtra("bookId");
		if(getIntent().hasExtra("TAG") && getIntent().hasExtra("bookId")) {
			// Runs only when both "TAG" and "bookId" extras exist, so type is non-null here. The
			// More tab it opens sets mIndex to 4, and onCreate then selects that tab.
			extracted(type);
		}
		
	}
	// 初始化各种监听事件
	private void initEvents() {
		// Called on both onCreate paths. The tab listener routes taps to onTabSelected, and every
		// other view routes to onClick.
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
	}
	/**
	 * 右边菜单栏的点击事件
	 */
	@Override
	public void onClick(View v) {
		// The five text rows open a PromotionFragment with type codes "1" to "5", each with its
		// own label, background and icon. The relayout rows open their pages over container 1
		// through startFragment.
		int id = v.getId();
		switch (id) {
		case R.id.menu_sellhot_name:
		      gotoPromotionFragment("1","热卖",R.drawable.btn_modena_big,R.drawable.icon_09);
			break;
		case R.id.menu_vipservice_name:
			gotoPromotionFragment("2","会员尊享",R.drawable.btn_reseda_big,R.drawable.icon_03);
			break;	
		case R.id.menu_freebrand_name:
			gotoPromotionFragment("3","自有品牌",R.drawable.btn_green_big,R.drawable.icon_08);
			break;
		case R.id.menu_privatecut_name:
			gotoPromotionFragment("4","独家优惠",R.drawable.btn_red_big,R.drawable.icon_01);
			break;
			
		case R.id.menu_redemption_name:
			gotoPromotionFragment("5","本期换购",R.drawable.btn_pink_big,R.drawable.stroe_navicon_05);
			break;
		case R.id.promotion_message_relayout:
			PromotionMessageFragment proMessage = new PromotionMessageFragment(); 
			startFragment(proMessage, R.id.center_layout_1);
			break;
		case R.id.phonecard_relayout:
			// A missing or empty stored uid sends the user to the VIP-card login page; any other
			// value opens the card info page.
			SharedPreferences sp = getSharedPreferences("LORREVO",
					Context.MODE_PRIVATE);
			String uid = sp.getString("uid", "");
			if (StringUtil.isEmpty(uid)) {
				PhoneVipCardLoginFragment PhoneCardLoginFragment = new PhoneVipCardLoginFragment();
				startFragment(PhoneCardLoginFragment, R.id.center_layout_1);
			} else {
				PhoneVipCardInfoFragment cardInfo = new PhoneVipCardInfoFragment();
				startFragment(cardInfo, R.id.center_layout_1);
			}
			break;
		case R.id.member_area_relayout:
			MemberAreaFragment  memberFragment = new MemberAreaFragment();
			startFragment(memberFragment, R.id.center_layout_1);
			break;
		case R.id.check_newversion_relayout:
			CheckVersionFragment checkFragment = new CheckVersionFragment();
			startFragment(checkFragment, R.id.center_layout_1);
			
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * 进入促销栏目
	 * @param typeCode
	 * @param name
	 * @param backResId
	 * @param imageResId
	 */
	private void gotoPromotionFragment(String typeCode, String name,
			int backResId,int imageResId) {
		// Adds rather than replaces, so the page below stays in the manager and pressing back pops
		// this unnamed back-stack entry to reveal it. The menu closes after the commit is queued.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		PromotionFragment proFragment = new PromotionFragment();
		proFragment.setTypeCode(typeCode, name, backResId,imageResId);
		transaction.add(R.id.center_layout_1, proFragment);
		// mHomeFragment, when it exists, is hidden under the promotion page.
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		slidMenu.closeMenu();
	}
	
	/**
	 * 侧边栏进入fragment
	 * @param fragment
	 * @param tag 容器布局id
	 */
	private void startFragment(BaseFragment fragment,int tag){
		// Same steps as gotoPromotionFragment for any BaseFragment; tag is the container id, and
		// every caller passes center_layout_1.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.add(tag, fragment);
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		slidMenu.closeMenu();
	}
	/**
	 * Removes the fragments tagged "spchannel", "spwebFragment" and "mcouponFragment" inside the
	 * caller's transaction, so they do not linger behind the next tab. Nothing is committed here;
	 * onTabSelected commits.
	 */
	public void hideCurrentFragement(FragmentTransaction transaction){
		ChannelProductCategoryFragment cfragment = (ChannelProductCategoryFragment)getFragmentManager().findFragmentByTag("spchannel");
		BannerWebFragment spwebFragment = (BannerWebFragment) getFragmentManager().findFragmentByTag("spwebFragment");
		MyAccountCouponFragment mcouponFragment = (MyAccountCouponFragment) getFragmentManager().findFragmentByTag("mcouponFragment");
		if (null != cfragment) {
			transaction.hide(cfragment);
			transaction.remove(cfragment);
		}
		if (null != spwebFragment) {
			transaction.hide(spwebFragment);
			transaction.remove(spwebFragment);
		}
		if (null != mcouponFragment) {
			transaction.hide(mcouponFragment);
			transaction.remove(mcouponFragment);
		}
	}
	@Override
	public void onTabSelected(int index) {
		// Shared prologue: closes the cart popup, shows the tab bar, hides all five containers and
		// queues the overlay removals. Each branch then reveals one container, and the single
		// commit at the end applies everything.
		ShoppingCartSubmitConfirmFragment.hidePopup();
		notifyTabWidgetUpdate();
		final FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments();
		sp=getSharedPreferences("LORREVO",Context.MODE_PRIVATE);
		et = sp.edit();
		hideCurrentFragement(transaction);
		switch (index) {
			// Tab branches 0 to 4 clear the back-handled fragment and stop any shake page first. A
			// tab that is not yet added is put into its container with replace, which drops
			// whatever that container held.
			case HOME_FRAGMENT_INDEX:
				mBackHandedFragment=null;
				cancelShakeTask();
				if (slidMenu.isOpen()) {
					slidMenu.closeMenu();
				}
				
				if(mIndex != HOME_FRAGMENT_INDEX) {
					if(mHomeFragment == null) {
						mHomeFragment = new HomePageFragment();
					}
					if(!mHomeFragment.isAdded()) {
						transaction.replace(R.id.center_layout_1, mHomeFragment).show(mHomeFragment);
					}
				} else {
					if(mHomeFragment == null) {
						mHomeFragment = new HomePageFragment();

					// The deep-link URL is passed as "webUrl" to a new fragment only when the type and UrlStr
					// extras were present and the URL is not empty.
					if (!(type == null) && !(typeValue == null)) {
						if (!"".equals(typeValue)) {
							Bundle bundle = new Bundle();
							bundle.putString("webUrl", typeValue);
							mHomeFragment.setArguments(bundle);
						}
					} 
					}
					if(!mHomeFragment.isAdded()) {
						transaction.replace(R.id.center_layout_1, mHomeFragment).show(mHomeFragment);
					}
				}
				((HomePageFragment) mHomeFragment).hideMenu();
				fmLayout1.setVisibility(View.VISIBLE);
				mTabWidget.setTabsDisplay(this, HOME_FRAGMENT_INDEX);
			break;
			case CATEGORY_FRAGMENT_INDEX:
				mBackHandedFragment=null;
				// With the side menu open, a category tap closes the menu and switches to home
				// instead. The nested call commits its own transaction and sets mIndex to 0; this
				// call then commits its remaining queued work and stores 0 again through the
				// rewritten index.
				cancelShakeTask();
				if (slidMenu.isOpen()) {
					slidMenu.closeMenu();
					onTabSelected(HOME_FRAGMENT_INDEX);
					mTabWidget.setTabsDisplay(this, HOME_FRAGMENT_INDEX);
					index = HOME_FRAGMENT_INDEX;
					break;
				}
				if(mIndex != CATEGORY_FRAGMENT_INDEX) {
					if(mCategoryFragment == null) {
						mCategoryFragment = new CategoryFragment();
					}
					if(!mCategoryFragment.isAdded()) {
						transaction.replace(R.id.center_layout_2, mCategoryFragment).show(mCategoryFragment);
					}
				} else {
					if(mCategoryFragment == null) {
						mCategoryFragment = new CategoryFragment();
					}
					if (!mCategoryFragment.isAdded()) {
						transaction.replace(R.id.center_layout_2,mCategoryFragment).show(mCategoryFragment);
					}
				}
				fmLayout2.setVisibility(View.VISIBLE);
			break;
			case SHOPPINGCART_FRAGMENT_INDEX:
				mBackHandedFragment=null;
				cancelShakeTask();
				if(mIndex != SHOPPINGCART_FRAGMENT_INDEX) {
					// A new cart fragment each time the user enters from another tab, so its
					// contents are rebuilt; a re-tap on the cart tab keeps the existing one.
					mShoppingCartFragment = new ShoppingCartFragment();
					transaction.replace(R.id.center_layout_3, mShoppingCartFragment);
				} 
				fmLayout3.setVisibility(View.VISIBLE);
				break;
			case MYACCOUNT_FRAGMENT_INDEX:
				Log.e("TAG", "MYACCOUNT_FRAGMENT_INDEX");
				mBackHandedFragment=null;
				cancelShakeTask();
				if(mIndex != MYACCOUNT_FRAGMENT_INDEX) {
					// finishFragement pops every back-stack entry at once, so pages pushed over
					// any tab are gone before login is shown.
					finishFragement(LoginFragment.class.getName());
					if(mAccountLoginFragment == null) {
						mAccountLoginFragment = new LoginFragment();
					}
					if(!mAccountLoginFragment.isAdded()) {
						transaction.replace(R.id.center_layout_4, mAccountLoginFragment).show(mAccountLoginFragment);
					}
				} else {
					if (mAccountLoginFragment == null) {
						mAccountLoginFragment = new LoginFragment();
					}
					if(!mAccountLoginFragment.isAdded()) {
						transaction.replace(R.id.center_layout_4, mAccountLoginFragment).show(mAccountLoginFragment);
					}
				}	
				fmLayout4.setVisibility(View.VISIBLE);
			break;
			case SERVICE_FRAGMENT_INDEX:
				mBackHandedFragment=null;
				cancelShakeTask();
				if(mIndex != SERVICE_FRAGMENT_INDEX) {
					// The More root is rebuilt on each entry from another tab, replacing anything
					// left in container 5.
					mMoreFtagment = new MoreFtagment();
					transaction.replace(R.id.center_layout_5,mMoreFtagment).show(mMoreFtagment);
				}
				fmLayout5.setVisibility(View.VISIBLE);
				
			break;

			// Action codes 100 to 108 and 1030 remove the stored "uid" and "number" and show a
			// fresh LoginFragment in container 4. Each passes an argument naming where the user
			// came from and rewrites index to 3, so mIndex ends on the account tab. Example: 102
			// stores shopping "true" with stateFlag 2.
			case 100:
				et.remove("uid");
				et.remove("number");
				et.commit();
				mAccountLoginFragment = new LoginFragment();
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			// As 100, but it also removes "noVip".
			case 101:
				et.remove("uid");
				et.remove("noVip");
				et.remove("number");
				et.commit();
				mAccountLoginFragment = new LoginFragment();
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 102:
				et.remove("uid");
				et.remove("number");
				et.commit();
				Bundle bun = new Bundle();
				bun.putString("shopping", "true");
				bun.putInt("stateFlag", 2);
				mAccountLoginFragment=new LoginFragment();
				mAccountLoginFragment.setArguments(bun);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			// Removes "noVip" as well and marks the login as coming from shake with "true"; code
			// 1030 does the same with "false".
			case 103:
				et.remove("uid");
				et.remove("noVip");
				et.remove("number");
				et.commit();
				mAccountLoginFragment = new  LoginFragment();
				Bundle buns = new Bundle();
				buns.putString("shake", "true");
				mAccountLoginFragment.setArguments(buns);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 1030:
				et.remove("uid");
				et.remove("noVip");
				et.remove("number");
				et.commit();
				mAccountLoginFragment = new  LoginFragment();
				Bundle buns1 = new Bundle();
				buns1.putString("shake", "false");
				mAccountLoginFragment.setArguments(buns1);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
			break;
			case 104://未登录跳到我的账户模块
				et.remove("uid");
				et.remove("number");
				et.commit();
				Bundle bundle = new Bundle();
				bundle.putString("product", "true");
				mAccountLoginFragment = new  LoginFragment();
				mAccountLoginFragment.setArguments(bundle);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				
				break;
			case 105://未登录跳转到我的账户模块
				// Same flow as 104, with the "banner" argument.
				et.remove("uid");
				et.remove("number");
				et.commit();
				Bundle bundles = new Bundle();
				bundles.putString("banner", "true");
				mAccountLoginFragment = new  LoginFragment();
				mAccountLoginFragment.setArguments(bundles);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 106://未登录跳转到我的账户模块
				et.remove("uid");
				et.remove("number");
				et.commit();
				Bundle bunls = new Bundle();
				bunls.putString("mbanner", "true");
				mAccountLoginFragment = new  LoginFragment();
				mAccountLoginFragment.setArguments(bunls);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 107://未登录跳转到我的账户模块
				et.remove("uid");
				et.remove("number");
				et.commit();
				Bundle bunds = new Bundle();
				bunds.putString("zsms", "true");
				mAccountLoginFragment = new  LoginFragment();
				mAccountLoginFragment.setArguments(bunds);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 108://未登录跳转到我的账户模块
				et.remove("uid");
				et.remove("number");
				et.commit();
				Bundle feedbun = new Bundle();
				feedbun.putString("feed", "true");
			    mAccountLoginFragment = new  LoginFragment();
				mAccountLoginFragment.setArguments(feedbun);
				transaction.replace(R.id.center_layout_4, mAccountLoginFragment);
				fmLayout4.setVisibility(View.VISIBLE);
				index = MYACCOUNT_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 3000:// 清空返回栈后进入会员信息页
				// finishFragement empties the back stack synchronously before the member page goes
				// in on its own transaction. That page carries the tag "vipMessageFragment", which
				// onKeyDown looks up. index is not rewritten, so mIndex becomes 3000 itself.
				finishFragement(HomePageFragment.class.getName());
				checkCurrentTopIsLoginFragment();
				MyAccountVipMessageFragment loginFragment = new MyAccountVipMessageFragment();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_4, loginFragment,
						"vipMessageFragment");
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();
				updateTabWidget(fmLayout4, index, MYACCOUNT_FRAGMENT_INDEX);
				break;
			case 10010://跳转到登陆界面
				// Used by redirect, by JumpHandlerListener and after a successful payment. mIndex
				// ends as 10010, so a later tap on any tab takes that tab's path for arriving from
				// another tab.
				LoginFragment fragment = new LoginFragment();
				Bundle b= new Bundle();
				b.putBoolean("tointent",true);
				fragment.setArguments(b);
				transaction.replace(R.id.center_layout_4, fragment);
				updateTabWidget(fmLayout4, index, MYACCOUNT_FRAGMENT_INDEX);
				break;
			case 10011://跳转到购物车
				ShoppingCartSubmitConfirmFragment shopingcartfragment = new ShoppingCartSubmitConfirmFragment();
				transaction.replace(R.id.center_layout_3, shopingcartfragment);
				updateTabWidget(fmLayout3, index, SHOPPINGCART_FRAGMENT_INDEX);
				break;
			case 10012://跳转到首页
				// Always a new instance, so the isAdded test passes and container 1 is replaced;
				// the old home fragment reference is dropped.
				mHomeFragment = new HomePageFragment();
				if(!mHomeFragment.isAdded()) {
					transaction.replace(R.id.center_layout_1,mHomeFragment);
				}
				((HomePageFragment) mHomeFragment).hideMenu();
				updateTabWidget(fmLayout1, index, HOME_FRAGMENT_INDEX);
				break;
			case 10013://跳转到摇一摇
				ShakeFragment shakefragment = new ShakeFragment();
				HomeActivity.shakefragment = shakefragment;
				fmLayout1.setVisibility(View.VISIBLE);
				index = HOME_FRAGMENT_INDEX;
				// The user id falls back to the stored "number" when "uid" is empty. Example: uid
				// "42" and session "s9" append "&a=42&c=s9" to HomePageFragment.linkContent.
				SharedPreferences pre = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
				String uid = pre.getString("uid", "");
				if (uid.equals("")) {
					uid = pre.getString("number", "");
				}
				String s = application.getSessionId();
				String url = HomePageFragment.linkContent + "&a=" + uid + "&c="
						+ s;
				Bundle args = new Bundle();
				args.putString("url", url);
				args.putString("titleName", "摇一摇");
				shakefragment.setArguments(args);
				// The shake page is added over the home page and pushed on the back stack. Its
				// static reference lets cancelShakeTask stop its sound from anywhere.
				transaction.add(R.id.center_layout_1, shakefragment);
				// These overlay codes hide mHomeFragment when it exists; a start on another tab
				// (a push opening More) has not built it.
				if (mHomeFragment != null) {
					transaction.hide(mHomeFragment);
				}
				transaction.addToBackStack(null);
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 10015:// 首页banner网页
				BannerWebFragment webFragment = new BannerWebFragment();
				Bundle banbundle = new Bundle();
				banbundle.putString("title", application.getTitile());
				banbundle.putString("url", application.getUrl());
				banbundle.putString("share", "true");
				webFragment.setArguments(banbundle);
				// A just-created fragment is never added yet, so hiding home and adding the banner
				// page always happen. The same holds for the 10016 and 10017 pages.
				if (!webFragment.isAdded()) {
					if (mHomeFragment != null) {
						transaction.hide(mHomeFragment);
					}
					transaction.add(R.id.center_layout_1, webFragment);
				}
				transaction.addToBackStack(null);
				fmLayout1.setVisibility(View.VISIBLE);
				index = HOME_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 10016:// 更多页banner网页
				// The More-page banner opens in container 5 and reports tab 4, not home.
				MbannerWebFragment mbFragment = new MbannerWebFragment();
				Bundle mbanbundle = new Bundle();
				mbanbundle.putString("title", application.getTitile());
				mbanbundle.putString("url", application.getUrl());
				mbanbundle.putString("share", "true");
				mbFragment.setArguments(mbanbundle);
				if (!mbFragment.isAdded()) {
					if (mHomeFragment != null) {
						transaction.hide(mHomeFragment);
					}
					transaction.add(R.id.center_layout_5, mbFragment);
				}
				transaction.addToBackStack(null);
				fmLayout5.setVisibility(View.VISIBLE);
				index = SERVICE_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;

			case 10017:// zsms网页
				ZsmsWebFragment zsmsFragment = new ZsmsWebFragment();
				Bundle zsmsbundle = new Bundle();
				// This page reads its title under "titleName", while the two banner pages use
				// "title".
				zsmsbundle.putString("titleName", application.getTitile());
				zsmsbundle.putString("url", application.getUrl());
				zsmsbundle.putString("share", "true");
				zsmsFragment.setArguments(zsmsbundle);
				if (!zsmsFragment.isAdded()) {
					if (mHomeFragment != null) {
						transaction.hide(mHomeFragment);
					}
					transaction.add(R.id.center_layout_1, zsmsFragment);
				}
				transaction.addToBackStack(null);
				fmLayout1.setVisibility(View.VISIBLE);
				index = HOME_FRAGMENT_INDEX;
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 10018://跳转到意见反馈
				FeedbackFragment feddFragment = new FeedbackFragment();
				// Replaced rather than added, but the back-stack entry lets back restore the
				// previous More content.
				transaction.replace(R.id.center_layout_5, feddFragment);
				fmLayout5.setVisibility(View.VISIBLE);
				index = SERVICE_FRAGMENT_INDEX;
				transaction.addToBackStack(null);
				mTabWidget.setTabsDisplay(this, index);
				break;
			case 10020://立即使用领取的优惠券
				// Like 10010, updateTabWidget leaves index alone, so mIndex becomes 10020.
				MyAccountCouponFragment recevCouponFragment = new MyAccountCouponFragment();
				transaction.replace(R.id.center_layout_4, recevCouponFragment);
				updateTabWidget(fmLayout4, index, MYACCOUNT_FRAGMENT_INDEX);
				break;
			case 10021:
				transaction.replace(R.id.center_layout_3, new ShoppingCartFragment());
				updateTabWidget(fmLayout3, index, SHOPPINGCART_FRAGMENT_INDEX);
				break;
			case 20000:
				ShoppingCartSubmitConfirmFragment shopPayFragment = new ShoppingCartSubmitConfirmFragment();
				// Pushed over the cart container on the back stack. The tab highlight is left as
				// it was, and only mIndex moves to the cart tab.
				transaction.add(R.id.center_layout_3, shopPayFragment);
				transaction.addToBackStack(null);
				fmLayout3.setVisibility(View.VISIBLE);
				index = SHOPPINGCART_FRAGMENT_INDEX;
				break;
			case 100170:
				// Account center over home with stateFlag 1, pushed on the back stack so back
				// returns to home.
				AccountCenterFragment  accountCenterFragment = new  AccountCenterFragment ();
				fmLayout1.setVisibility(View.VISIBLE);
				index = HOME_FRAGMENT_INDEX;
				Bundle args1 = new Bundle();
				args1.putInt("stateFlag", 1);
				accountCenterFragment.setArguments(args1);
				transaction.add(R.id.center_layout_1, accountCenterFragment);
				if (mHomeFragment != null) {
					transaction.hide(mHomeFragment);
				}
				transaction.addToBackStack(null);
				mTabWidget.setTabsDisplay(this, index);
				break;
		}
		// The five tab indices, and the codes that rewrite index, store a tab number here. Codes
		// 3000, 10010, 10011, 10012, 10020 and 10021 store the code itself, and an index with no
		// case hides every container and is stored as is.
		mIndex = index;
		transaction.commitAllowingStateLoss();
		
	}
	
	/**
	 * Reveals the given container and highlights currentSelectIndex without touching the value
	 * onTabSelected stores in mIndex.
	 */
	public void updateTabWidget(FrameLayout fmLayout, int index,
			int currentSelectIndex) {
		fmLayout.setVisibility(View.VISIBLE);
		mTabWidget.setTabsDisplay(this, currentSelectIndex);
	}

	/**
	 * 当选中其中一个tab时，隐藏其他几个fragment
	 * */
	private void hideFragments() {
		fmLayout1.setVisibility(View.GONE);
		fmLayout2.setVisibility(View.GONE);
		fmLayout3.setVisibility(View.GONE);
		fmLayout4.setVisibility(View.GONE);
		fmLayout5.setVisibility(View.GONE);
		// Also closes the popup of a map fragment tagged "map", if one exists, so it does not
		// float over the next tab.
		BaiduMapFragment fragment = (BaiduMapFragment) getFragmentManager().findFragmentByTag("map");
		if(fragment != null) {
			fragment.hidePopup();
		}
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// Any "redpoint" broadcast lights the indicator on tab 4 and records "1" in the
		// application; removeRed clears only the indicator.
		public void onReceive(Context context, android.content.Intent intent) {
			mTabWidget.setIndicateDisplay(HomeActivity.this,SERVICE_FRAGMENT_INDEX,true);
			application.setHasRed("1");
		};
	};
	/******************注册红点提示广播接收者***********************/
	public void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("redpoint");
		localmanager=LocalBroadcastManager.getInstance(this);
		// Unregistering first keeps a single registration, even though onCreate and onResume both
		// call this.
		localmanager.unregisterReceiver(receiver);
		localmanager.registerReceiver(receiver,filter);
	}

	/**
	 * Only reached from init when both "TAG" and "bookId" extras exist. Type "3" or "1" builds the
	 * home page with the url and type arguments, and only when home is not built yet; any other
	 * type builds More in container 5 under the tag "mMoreFtagment" and sets mIndex to 4.
	 */
	private void extracted(String type) {
		String url = getIntent().getStringExtra("url");
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if(type.equals("3") || type.equals("1")) {
			if (slidMenu.isOpen()) {
				slidMenu.closeMenu();
			}
			if(mHomeFragment == null) {
				mHomeFragment = new HomePageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("type", type);
				mHomeFragment.setArguments(bundle);
				if(!mHomeFragment.isAdded()) {
					transaction.replace(R.id.center_layout_1, mHomeFragment).show(mHomeFragment);
				}
			}
			((HomePageFragment) mHomeFragment).hideMenu();
			fmLayout1.setVisibility(View.VISIBLE);
			transaction.commitAllowingStateLoss();
		} else {
			if(mIndex != SERVICE_FRAGMENT_INDEX) {
				mMoreFtagment = new MoreFtagment();
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("type", type);
				mMoreFtagment.setArguments(bundle);
				transaction.replace(R.id.center_layout_5, mMoreFtagment, "mMoreFtagment");
			}
			mIndex = SERVICE_FRAGMENT_INDEX;
			fmLayout5.setVisibility(View.VISIBLE);
			transaction.commitAllowingStateLoss();
		}
	}
	
	
	
	/**
	 * 返回侧边栏
	 */
	public SlidingMenu getMenu() {
		return slidMenu;
	}
	public View getBottomView(){
		return mTabWidget;
	}

	/**
	 * 判断当前Fragement栈是否为个人中心登录，是弹出返回栈
	 */
	public void checkCurrentTopIsLoginFragment(){
		// Pops the top entry only when its name is the LoginFragment class name. popBackStack is
		// queued, so the entry is still counted until the event loop runs.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			int num = getFragmentManager().getBackStackEntryCount();
			final FragmentManager.BackStackEntry backstatck = getFragmentManager().getBackStackEntryAt(num - 1);
			String topName = backstatck.getName();
			 if("com.lorrevo.activitys.myaccount.fragement.LoginFragment".equals(topName)) {
				 getFragmentManager().popBackStack();
			 }
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back-key presses are handled here. Other keys and the key release fall through to
		// the default handling at the end.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			cancelShakeTask();
			// The tab-bar pass runs only while a BackHandledFragment has registered itself and the
			// stack is not empty. Example with 3 entries: the top is index 2 and the entry below
			// is index 1; if the one below is a product-detail or first-page web entry, the bar
			// stays hidden because popping reveals it.
			if (mBackHandedFragment != null && getFragmentManager().getBackStackEntryCount() > 0) {
				int num = getFragmentManager().getBackStackEntryCount();
				final FragmentManager.BackStackEntry backstatck = getFragmentManager().getBackStackEntryAt(num - 1);
				String topName = backstatck.getName();
				if ("com.lorrevo.activitys.home.fragement.ShakeFragment".equals(topName)) {
					cancelShakeTask();
					return false;
				}
				if (num == 1) {
					notifyTabWidgetUpdate();
					getFragmentManager().popBackStack();
				} 
				if (num == 2) {
					isShowBottom(backstatck, num);
				} else if (num > 2){
					getFragmentManager().getBackStackEntryAt(num-1).getName();
					final FragmentManager.BackStackEntry backstatck1 = getFragmentManager().getBackStackEntryAt(num - 2);
					String	belowName = backstatck1.getName();
					if ("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement".equals(belowName)
							|| "com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement".equals(belowName)
							|| "com.lorrevo.activitys.webview.fragement.FirstPageWebFragment".equals(belowName)) {
						bottomTabInvisible();
					} else {
						notifyTabWidgetUpdate();
					}
				}
			}
			// Pops a ShakeFragment-named top entry and stops its sound before the container checks
			// below.
			isFromShakePage();//判断是否再摇一摇界面按回退键
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (slidMenu.isOpen()) {
					slidMenu.closeMenu();
					return false;
				}
				// In container 1, a visible home page arms or fires the double-press exit, and a
				// visible VIP-card login returns to the home tab. Any other page is popped.
				if(fmLayout1.isShown()){
					PhoneVipCardLoginFragment phoneVipCardLogin = (PhoneVipCardLoginFragment) getFragmentManager()
							.findFragmentByTag("phoneVipCardLogin");
					if (mHomeFragment != null && mHomeFragment.isVisible()) {
						if (System.currentTimeMillis() - exitTime > 1000) {
							ToastUtil.show(this, "再按一次退出程序");
							exitTime = System.currentTimeMillis();
						} else {
							// Ends the whole process immediately rather than finishing this
							// activity.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						return true;
					}
					if (phoneVipCardLogin != null) {
						if (phoneVipCardLogin.isVisible()) {
							onTabSelected(HOME_FRAGMENT_INDEX);
							return true;
						}
						
					}
					/*当fragment层数大于1时执行返回*/
					getFragmentManager().popBackStack();
					return true;

				} else if (fmLayout2.isShown()) {
					if (mCategoryFragment.isVisible()) {
						if (System.currentTimeMillis() - exitTime > 1000) {
							ToastUtil.show(this, "再按一次退出程序");
							exitTime = System.currentTimeMillis();
						} else {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						return true;
					}
					/*当fragment层数大于1时执行返回*/
					getFragmentManager().popBackStack();
					
				} else if (fmLayout3.isShown()) {
					if (mShoppingCartFragment !=null && mShoppingCartFragment.isVisible()) {
						if (System.currentTimeMillis() - exitTime > 1000) {
							ToastUtil.show(this, "再按一次退出程序");
							exitTime = System.currentTimeMillis();
						} else {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						return true;
					}
					/*当fragment层数大于1时执行返回*/
					getFragmentManager().popBackStack();
				} else if (fmLayout4.isShown()) {	
					// On the account tab, either the login root or the member-info page counts as
					// the tab root for the double-press exit.
					MyAccountVipMessageFragment fragment = (MyAccountVipMessageFragment) getFragmentManager()
							.findFragmentByTag("vipMessageFragment");
					if (mAccountLoginFragment !=null && mAccountLoginFragment.isVisible()) {
						if (System.currentTimeMillis() - exitTime > 1000) {
							ToastUtil.show(this, "再按一次退出程序");
							exitTime = System.currentTimeMillis();
						} else {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						return true;
					}
					if (fragment != null) {
						if (fragment.isVisible()) {
							if (System.currentTimeMillis() - exitTime > 1000) {
								ToastUtil.show(this, "再按一次退出程序");
								exitTime = System.currentTimeMillis();
							} else {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							return true;
						}
					}
					/*当fragment层数大于1时执行返回*/
					getFragmentManager().popBackStack();
				} else if (fmLayout5.isShown()) {	
					if (mMoreFtagment !=null && mMoreFtagment.isVisible()) {
						if (System.currentTimeMillis() - exitTime > 1000) {
							ToastUtil.show(this, "再按一次退出程序");
							exitTime = System.currentTimeMillis();
						} else {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						return true;
					}
					/*当fragment层数大于1时执行返回*/
					getFragmentManager().popBackStack();
				} else {
					if (System.currentTimeMillis() - exitTime > 1000) {
						ToastUtil.show(this, "再按一次退出程序");
						exitTime = System.currentTimeMillis();
					} else {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
				// Consuming the key keeps the default back handling from finishing the activity on
				// top of the pops above.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 当前Fragment不在首页的时候按返回键回到首页(HomePageFragment)
	 */
	public boolean goBack(){
		// Returns true after switching to home when another index was current, and false when
		// already on home.
		boolean flag = false;
		if(mIndex!= HOME_FRAGMENT_INDEX){
			onTabSelected(HOME_FRAGMENT_INDEX);
			mTabWidget.setTabsDisplay(this, HOME_FRAGMENT_INDEX);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Passes the count string straight to the tab widget's badge.
	 */
	public void setCartCount(String count){
		mTabWidget.setCount(count);
	}

	public void removeRed() {
		mTabWidget.setIndicateDisplay(HomeActivity.this, SERVICE_FRAGMENT_INDEX, false);
	}
	  
	@Override
	protected void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(),getClass().getName());
		super.onResume();
		 StatService.onResume(this); 
		 // Home data for the cart is refreshed on every resume once the home page exists.
		 if(mHomeFragment != null){
			 ((HomePageFragment) mHomeFragment).initCartData();
		 }
		 // The share-success popup shows once per flag; clearing the flag stops it from
		 // reappearing on the next resume.
		 if(application.isShare()){
				ShareSuccessPopwindow popwindow = new ShareSuccessPopwindow(this,application.getPrice());
				popwindow.showAtLocation(fragmentLayout, Gravity.CENTER, 0, 0);
				application.setShare(false);
			}
		 
		 registerBroadcastReceiver();
		 ActivityInfo.endResumeTrace(getClass().getName());
	}
	
	@Override
	protected void onStop() {
		ActivityInfo.stopActivity();
		super.onStop();
		if(localmanager!=null){
			// LocalBroadcastManager ignores a receiver that is not registered, so unregistering in
			// both onPause and onStop is harmless. onResume registers it again.
			localmanager.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
	if(localmanager!=null){
		localmanager.unregisterReceiver(receiver);
	}
	// Pairs with StatService.onResume in onResume.
	StatService.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String msg = ""; 
        /** 
         * 接收支付返回的结果 
         */ 
		if(null != data && null != data.getExtras()){
				    String str = data.getExtras().getString("pay_result");
				    if(!StringUtil.isEmpty(str)){
				    	if (str.equalsIgnoreCase("success")) { 
							 msg = "支付成功！"; 
							ToastUtil.show(this, msg);
							ToastUtil.show(this, msg);
							// After a successful payment the user is sent to the login page
							// through action code 10010.
							onTabSelected(10010);
							
						} else if (str.equalsIgnoreCase("fail")) {
							msg = "支付失败！";
							ToastUtil.show(this, msg);
							switchToCurrentPage();
						} else if (str.equalsIgnoreCase("cancel")) {
							msg = "用户取消了支付"; 
							ToastUtil.show(this, msg);
							switchToCurrentPage();
						}
				}
		}
	}
	//消费所有触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach the activity; returning true claims them.
		return true;
	}
	
	/**
	 * Stops sound and pauses the shake page, then clears the static reference, which makes repeat
	 * calls no-ops.
	 */
	public void cancelShakeTask(){
		if (null != shakefragment) {
			shakefragment.finishSoundPlay();
			shakefragment.onPauseTest();
			shakefragment = null;
		}
	}
	
	/**
	 * 出栈
	 * The stack fragment
	 */
	public void finishFragement(String fragementName) {
		if (null != getFragmentManager()) {
			// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it pops every
			// entry, and it does so synchronously.
			getFragmentManager().popBackStackImmediate(null, 1);
		}
	}

	/**
	 * 底部tabBar可见
	 */
	public void notifyTabWidgetUpdate() {
		// Only sets the tab bar visible. The null check covers calls made before init has bound
		// it.
		if (mTabWidget != null) 
			mTabWidget.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 底部tabBar隐藏
	 */
	public void bottomTabInvisible() {
		if (mTabWidget != null) 
			mTabWidget.setVisibility(View.GONE);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
	   this.mBackHandedFragment = selectedFragment;
	}
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}
	
	/**
	 * 判断是否在摇一摇页面按返回键否则不返回到其他界面
	 */
	public boolean isFromShakePage(){
		// Always returns false. Its effect is the pop and shake cancel when the top entry carries
		// the ShakeFragment class name.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			int num = getFragmentManager().getBackStackEntryCount();
			final FragmentManager.BackStackEntry backstatck = getFragmentManager().getBackStackEntryAt(num - 1);
			String topName = backstatck.getName();
			 if("com.lorrevo.activitys.home.fragement.ShakeFragment".equals(topName)) {
				getFragmentManager().popBackStack();
				cancelShakeTask();
			}
		}
		return false;
	}
	
	public void isShowBottom(FragmentManager.BackStackEntry backstatck,int num){
		// Called with exactly two entries. A product-detail top checks the entry at index 0: a
		// first-page web entry keeps the bar hidden, anything else shows it. Product-detail-more,
		// first-page web and cart-pay tops hide it, and every other name shows it.
		if ("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement".equals(backstatck.getName())) {
			final FragmentManager.BackStackEntry backstatck1 = getFragmentManager().getBackStackEntryAt(num-2);
			String object_name1 = backstatck1.getName();
			if ("com.lorrevo.activitys.webview.fragement.FirstPageWebFragment".equals(object_name1)) {
				bottomTabInvisible();
			} else {
				notifyTabWidgetUpdate();
			}
		} else if ("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement".equals(backstatck.getName())
				|| "com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement".equals(backstatck
						.getName())
				|| "com.lorrevo.activitys.webview.fragement.FirstPageWebFragment".equals(backstatck.getName())) {
			bottomTabInvisible();
		} else if ("com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartPayFragment".equals(backstatck
				.getName())) {
			bottomTabInvisible();
		} else{
			notifyTabWidgetUpdate();
		}
	}
	
	/**
	 * 支付失败或取消时返回之前的页面
	 */
	public void switchToCurrentPage(){
		if (this != null) {
			// Three pops are queued, not yet done, so the count read below still includes them.
			// Example: with 6 entries, index 6 - 4 = 2 is inspected, the entry that is on top once
			// indices 3, 4 and 5 are popped. Below 4 entries the current top is inspected.
			getFragmentManager().popBackStack();
			getFragmentManager().popBackStack();
			getFragmentManager().popBackStack();
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				int num = getFragmentManager().getBackStackEntryCount();
				if(num>=4){
					FragmentManager.BackStackEntry backstatck = getFragmentManager().getBackStackEntryAt(num - 4);
					isShowVisible(backstatck);
				}else {
					FragmentManager.BackStackEntry backstatck = getFragmentManager().getBackStackEntryAt(num - 1);
					isShowVisible(backstatck);
				}
			}
		}
	}
	public void isShowVisible(FragmentManager.BackStackEntry backstatck){
		// Product-detail pages keep the bar hidden; any other entry name shows it.
		if ("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement".equals(backstatck.getName())
				|| "com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement".equals(backstatck
						.getName())) {
			if(this != null){
				bottomTabInvisible();
			}
		} else {
			if(this != null){
				notifyTabWidgetUpdate();
			}
		}
	}
	/**
	 * 拦截后跳转到登录界面
	 */
	public void redirect(){
		// Same effect as choosing action code 10010: a fresh login page with "tointent" set, shown
		// on the account tab.
		onTabSelected(10010);
	}
	/**
	 * 显示FromCollectPayHandler提示dialog
	 */
	public void showDialog(Dialog dialog){
		// A null dialog, or one already showing, is left alone.
		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 跳转到登录界面并关闭提示dialog
	 */
	private class JumpHandlerListener implements View.OnClickListener{

		public JumpHandlerListener() {
		}

		@Override
		public void onClick(View arg0) {
			onTabSelected(10010);
			if (null != fromCollectPayHandlerdialog) {
				fromCollectPayHandlerdialog.dismiss();
			}
		}
		
	}

	@Override
	public void finish() {
		super.finish();
		// Trace for finish runs after super.finish has started finishing.
		ActivityInfo.finishActivity(getClass().getName());
	}
	@Override
	public void onStart() {
		// Trace calls bracket super.onStart so its duration is measured.
		ActivityInfo.onStartTrace(getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(getClass().getSimpleName());
	}
}
