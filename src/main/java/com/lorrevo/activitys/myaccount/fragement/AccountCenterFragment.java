/*
 * Shows the account centre as a web page inside a WebView and lets that page open native screens.
 * Once the view exists, onViewCreated sets up the WebView and builds the page address from the
 * stored uid and mobiToken, or from the stored number when the noVip flag is set. It then loads
 * the page with an AccountCenterJsObject registered as jsObj, which is given this fragment.
 * jumpProductPage and onclick turn a link type and link content into a product detail, category,
 * web or special-offer fragment, or a separate activity. The back button pops the most recent
 * back-stack entry.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.lorrevo.html5framework.AccountCenterJsObject;

import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.fragement.SpecialOfferFragment;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.VipAreaWebActivity;
import com.lorrevo.activitys.webview.fragement.ZsmsWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.ToastUtil;

/**
 * 账户中心fragment
 */
public class AccountCenterFragment extends BaseFragment implements OnClickListener {
	private WebView contentView;
	private ImageButton ib;
	private HomeActivity homeActivity;
	private CustomApplication application;
	private SharedPreferences preference;
	/**
	 * Base page address; onViewCreated appends the memberId and token query to this field before
	 * loading it.
	 */
	private String url = "http://app.eshop.example:20000/store/app/coupons.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accountcenter, null);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the fragment to be hosted by HomeActivity; the activity, application
		// and preferences are kept for the bridge object and for navigation.
		homeActivity = (HomeActivity) getActivity();
		application = (CustomApplication) homeActivity.getApplication();
		preference = homeActivity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		// initViews must run first, because initEvents and initWebview use the views it looks up.
		initViews(view);
		initEvents(view);
		initWebview();

		// Missing keys read as empty strings, so StringUtil.isEmpty decides which branch runs.
		String uid = preference.getString("uid", "");
		String token = preference.getString("mobiToken", "");

		// Example: uid "42" and token "abc" append ?memberId=42&token=abc to the base address.
		if (!StringUtil.isEmpty(uid) && !StringUtil.isEmpty(token)) {
			url += "?memberId=" + uid + "&token=" + token;
			loadHtml5(contentView, url);
		} else if ("true".equals(preference.getString("noVip", ""))) {

			// Without a full login, a noVip value of "true" uses the stored number as memberId,
			// and the token part may then be empty.
			url += "?memberId=" + preference.getString("number", "")
					+ "&token=" + token;
			loadHtml5(contentView, url);
		} else {
			// In this case no page is loaded; the user only sees the toast.
			ToastUtil.show(homeActivity, "用户身份过期");
		}
	}

	private void initEvents(View view) {
		ib.setOnClickListener(this);
	}

	public void loadHtml5(WebView contentView, String htmlUrl) {
		// The bridge is added before loadUrl so the page's scripts can reach jsObj; if adding it
		// throws, the error is only logged and the page still loads.
		try {
			contentView.addJavascriptInterface(new AccountCenterJsObject(
					homeActivity, this, application, preference), "jsObj");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG", "webview框架出错");
		}
		contentView.loadUrl(htmlUrl);
		// Returning true stops the WebView from following links the page navigates to, so in-page
		// navigation does not replace this page.
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
	}

	private void initViews(View view) {
		contentView = (WebView) view.findViewById(R.id.web_account_center);
		ib = (ImageButton) view.findViewById(R.id.ibtnLeft);

	}

	@Override
	public String getFragmentName() {

		return null;
	}

	/*
	 * webview预设置方法
	 */
	public void initWebview() {
		WebSettings webSettings = contentView.getSettings();
		// Wide viewport together with overview mode fits the page to the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 加载完网页进行缩放

		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		String appCacheDir = this.getActivity().getDir("cache", 0).getPath();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCachePath(appCacheDir);
		// 1024 * 1024 * 8 sets an 8 MiB cap on the application cache kept in the activity's
		// private cache directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		initSound(webSettings);

	}

	// 根据系统版本决定是否允许媒体自动播放
	public void initSound(WebSettings webSettings) {
		// The setter is called only on API 18 and above; older versions keep their default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
	}

	@Override
	public void onClick(View v) {
		this.getFragmentManager().popBackStack();
	}

	/*
	 * 跳转到商品详情页或其他页面
	 */
	public void jumpProductPage(final String linkType, String titles,
			String actId, final String linkContent) {
		// linkType must be non-null. Types "5" and "6" open product detail; posting to the main
		// looper runs the fragment transaction on the UI thread whichever thread calls this.
		if (linkType.equals("5") || linkType.equals("6")) {
			Handler handler = new Handler(homeActivity.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					jumpToProductDetail(linkContent);

				}
			});
		} else {
			// Other types reuse onclick with a fixed title, showtime "0" and a null endtime;
			// titles is not passed on.
			onclick("手机商城", linkType, linkContent, "0", null, actId);
		}
	}

	public void jumpToProductDetail(String linkContent) {

		ProductDetailFragement pFragment = new ProductDetailFragement();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Bundle data = new Bundle();
		data.putString("code", linkContent);
		data.putInt("stateFlag", 1);
		pFragment.setArguments(data);

		// The new fragment goes into this fragment's own container, and this one is hidden rather
		// than replaced, so popping the back stack shows it again with its WebView intact.
		ft.add(getId(), pFragment,
				"com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
		ft.hide(AccountCenterFragment.this);
		ft.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
		// Commits even if the activity state is already saved, at the cost of the transaction
		// possibly being lost on restore.
		ft.commitAllowingStateLoss();
	}

	// 页面跳转方法
	public void onclick(String title, String linkType, String linkContent,
			String showtime, String endtime, String actId) {
		String url;
		// linkType must be non-null; any value other than "1" to "4" does nothing.
		if (linkType.equals("1")) {
			ChannelProductCategoryFragment cpFragment = new ChannelProductCategoryFragment();
			Bundle data = new Bundle();
			data.putString("titles", title);
			data.putString("typeValue", linkContent);

			data.putString("endtime", endtime);
			data.putString("showtime", showtime);
			data.putInt("stateFlag", 1);
			cpFragment.setArguments(data);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(AccountCenterFragment.this).add(getId(),
					cpFragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else if (linkType.equals("2")) {
			// Type "2" treats linkContent as a web address shown in a web fragment tagged
			// "webFragment".
			url = linkContent;
			ZsmsWebFragment webFragment = new ZsmsWebFragment();
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putString("titleName", title);
			data.putString("endtime", endtime);
			data.putString("showtime", showtime);
			data.putString("actId", actId);

			webFragment.setArguments(data);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.hide(AccountCenterFragment.this).add(getId(),
					webFragment, "webFragment");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else if (linkType.equals("3")) {
			// Type "3" starts a separate activity; from jumpProductPage, showtime "0" becomes the
			// extra 0.
			Intent intent = new Intent();
			intent.setClass(homeActivity, VipAreaWebActivity.class);
			intent.putExtra("UrlStr", linkContent);
			intent.putExtra("endtime", endtime);
			intent.putExtra("showtime", "1".equals(showtime) ? 1 : 0); // VipAreaWebActivity reads an int
			startActivity(intent);
		} else if (linkType.equals("4")) {
			// Type "4" opens the special-offer fragment with only a title argument.
			SpecialOfferFragment shopPayFragment = new SpecialOfferFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Bundle data = new Bundle();
			data.putString("titleName", title);
			shopPayFragment.setArguments(data);

			if (!shopPayFragment.isAdded()) {
				ft.hide(AccountCenterFragment.this).add(getId(),
						shopPayFragment);
			}
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}

	}

}
