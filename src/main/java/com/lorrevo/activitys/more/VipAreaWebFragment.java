/*
 * Shows a web page from the "url" argument inside an HtmlWebView, with the "fragment" and
 * "fragmentTag" arguments changing the screen's chrome. onCreateView reads the arguments, and
 * onViewCreated then calls initViews, which applies them, loads the page and installs a
 * WebViewClient. That client pops the fragment when closepage.html is requested. It also opens
 * ProductDetailActivity for links that contain "window.location=". onkey walks back through the
 * web history before leaving the fragment.
 */
package com.lorrevo.activitys.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrelin.frame.utils.DeviceUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.activitys.webview.HtmlWebView;
import com.lorrevo.components.BaseFragment;

public class VipAreaWebFragment extends BaseFragment implements
		OnClickListener {

	private HtmlWebView contentView;
	private ImageButton ibtnBack;// 返回
	private RelativeLayout actionBarRelayout;
	private LinearLayout ll_webview;
	private HomeFragmentActivity homeActivity;
	private String htmlUrl;
	/**
	 * Starts as an empty string so the equals check in initViews works when the argument is
	 * absent.
	 */
	private String fragmentTag = "";
	private String fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vip_webview, null);

		// The arguments are read here because onViewCreated calls initViews, which depends on
		// them, only after this method returns.
		if (null != getArguments()) {
			htmlUrl = getArguments().getString("url");
			fragment = getArguments().getString("fragment");
			if (getArguments().containsKey("fragmentTag")) {
				fragmentTag = getArguments().getString("fragmentTag");
			}
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		initViews(view);
		super.onViewCreated(view, savedInstanceState);

	}

	private void initViews(View view) {
		ibtnBack = (ImageButton) view.findViewById(R.id.ibtnLeft);
		actionBarRelayout = (RelativeLayout) view
				.findViewById(R.id.actionbar_relayout);
		// For "phoneVipCardLogin" the whole action bar is hidden.
		if(fragmentTag.equals("phoneVipCardLogin")){
			actionBarRelayout.setVisibility(View.GONE);
		}

		ll_webview = (LinearLayout) view.findViewById(R.id.ll_webview);
		// Mode "1" adds 10dp of horizontal padding around the web view, converted to pixels by
		// DeviceUtil.dip2px, and hides the back button.
		if (fragment != null && fragment.equals("1")) {
			ll_webview.setPadding(DeviceUtil.dip2px(homeActivity, 10), 0,
					DeviceUtil.dip2px(homeActivity, 10), 0);
			ibtnBack.setVisibility(View.GONE);
		}
		contentView = (HtmlWebView) view.findViewById(R.id.web_content);
		contentView.loadUrl(htmlUrl);
		ibtnBack.setOnClickListener(this);

		// LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they exist, even expired ones,
		// and goes to the network only when nothing is cached.
		contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the app has handled the URL, so the WebView
				// does not load it; only the closepage.html branch returns false.
				boolean flag = true;
				if (url.endsWith("closepage.html")) {
					finishActivity();
					flag = false;
				} else if (url.contains("window.location=")
						&& !url.equals(htmlUrl)) {
					// the product code follows the marker in the url
					String[] aStrings = url.split("window.location=");
					Intent intent = new Intent(getActivity(),
							ProductDetailActivity.class);
					// The split takes the text between the first and second marker, for example
					// "a/window.location=P100" gives "P100"; the equals check keeps the page's own
					// URL from opening a product.
					intent.putExtra("code", aStrings[1]);
					getActivity().startActivity(intent);
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Network image loading is switched back on once a page has finished loading.
				contentView.getSettings().setBlockNetworkImage(false);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack)
			getFragmentManager().popBackStack();
	}

	private void finishActivity() {
		getFragmentManager().popBackStack();
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * 重写系统返回按钮事件
	 */
	public void onkey() {
		// canGoBack checks the WebView's own history, so the back key first steps through pages
		// and pops the fragment only when there is no earlier page.
		if (contentView.canGoBack()) {
			contentView.goBack();// 返回前一个页面
		} else {
			getFragmentManager().popBackStack();
		}
	}

}
