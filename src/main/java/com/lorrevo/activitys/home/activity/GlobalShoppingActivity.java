/*
 * Hosts a web page given by the "url" intent extra in a full-screen HtmlWebView. setStateBarInfo
 * pads the view for the status bar and for any on-screen navigation keys. The WebViewClient routes
 * each navigation: a URL ending in closepage.html closes the screen, and a URL containing
 * "window.location=" other than the start URL opens a ProductDetailFragement over the page. Any
 * other URL loads in the same view.
 */
package com.lorrevo.activitys.home.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.lorrevo.R;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.HtmlWebView;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;

/**
 * 全球购 webview
 *
 */
@Instrumented
public class GlobalShoppingActivity extends CustomBaseActivity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageButton ibtnLeft = null;
	/** webView实例 */
	private HtmlWebView contentView = null;
	private String htmlUrl;
	private LinearLayout ll_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_webview);
		ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
		htmlUrl= getIntent().getStringExtra("url");
		cutFlag();
		setStateBarInfo();
		initViews();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	public void setStateBarInfo() {
		// Bottom padding is the gap between the real display height and the usable height. For
		// example, 1920 and 1776 give 144 px of bottom padding, while equal heights give none; top
		// padding is always the status bar height.
		int realHeight = ScreenUtils.getDpi(this);
		int top = ScreenUtils.getStatusHeight(this);
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		if (realHeight - screenHeight != 0) {
			// 底部留出虚拟按键的高度
			ll_webview.setPadding(0, top, 0, Math.abs(realHeight
					- screenHeight));
		} else {
			ll_webview.setPadding(0, top, 0, 0);
		}
	}
	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		contentView = (HtmlWebView) findViewById(R.id.web_content);

		contentView.loadUrl(htmlUrl);
		// The cache mode prefers cached content over the network.
		contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the handler has taken over the navigation. For the close
				// page it returns false, so the WebView proceeds while the activity finishes.
				boolean temp=true;
				if(url.endsWith("closepage.html")){
					finish();
					temp=false;
				}else if(url.contains("window.location=")&&!url.equals(htmlUrl)) {
					// The text after the first "window.location=" marker becomes the product code
					// passed to the detail fragment.
					String[] aStrings = url.split("window.location=");
					ProductDetailFragement productDetailFragement = new ProductDetailFragement();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					Bundle mBundle = new Bundle();
					mBundle.putString("code", aStrings[1]);
					mBundle.putInt("stateFlag", 1);
					productDetailFragement.setArguments(mBundle);
					// The fragment goes into center_layout_1 and onto the back stack, so the back
					// key pops it and returns to the page. commitAllowingStateLoss lets the commit
					// go through even after state has been saved.
					transaction.add(R.id.center_layout_1, productDetailFragement, ProductDetailFragement.class.getName());
					transaction.addToBackStack(ProductDetailFragement.class.getName());
					transaction.commitAllowingStateLoss();
				} else {
					view.loadUrl(url);
				}
				return temp;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Network images are allowed to load once a page has finished loading.
				contentView.getSettings().setBlockNetworkImage(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		ActivityInfo.finishActivity(getClass().getName());
	}

	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
		super.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	public void onStart() {
		ActivityInfo.onStartTrace(getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityInfo.stopActivity();
	}
}
