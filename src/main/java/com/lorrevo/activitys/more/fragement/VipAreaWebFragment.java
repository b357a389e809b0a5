/*
 * Shows a members-area web page in an HtmlWebView. It reads "url", "fragment" and "fragmentTag"
 * from its arguments in onCreateView, and initViews uses them to hide the action bar or back
 * button and add padding. A WebViewClient watches navigation. A URL ending in "closepage.html"
 * pops this screen. A URL containing "window.location=" opens a product detail screen with the
 * text after that marker as its code. onkey gives hosts a back action that walks web history
 * first.
 */
package com.lorrevo.activitys.more.fragement;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrelin.frame.utils.DeviceUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.HtmlWebView;
import com.lorrevo.components.BaseFragment;

/**
 * 会员区
 * 
 */
public class VipAreaWebFragment extends BaseFragment implements View.OnClickListener {
	private HomeActivity homeActivity;
	private ImageButton ibtnBack;
	private String htmlUrl;
	private String fragment;
	private HtmlWebView contentView;
	private RelativeLayout actionBarRelayout;
	private LinearLayout ll_webview;
	/**
	 * Defaults to empty so the equals check in initViews works when the argument is absent.
	 */
	private String fragmentTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeActivity) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vip_webview, null);
		if (getArguments() != null) {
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
		// "phoneVipCardLogin" hides the whole action bar.
		if (fragmentTag.equals("phoneVipCardLogin")) {
			actionBarRelayout.setVisibility(View.GONE);
		}
		ll_webview = (LinearLayout) view.findViewById(R.id.ll_webview);

		// For fragment "1", the web area gets 10dp side padding converted to pixels, and the back
		// button is hidden.
		if (fragment != null && fragment.equals("1")) {
			ll_webview.setPadding(
					DeviceUtil.dip2px(homeActivity, 10.0F),
					0,
					DeviceUtil.dip2px(homeActivity, 10.0F),
					0);
			ibtnBack.setVisibility(View.GONE);
		}

		contentView = (HtmlWebView) view.findViewById(R.id.web_content);

		contentView.loadUrl(htmlUrl);

		ibtnBack.setOnClickListener(this);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy when one exists, even an expired one, and
		// goes to the network only otherwise.
		contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isReturn = false;
				// The closing page pops this screen, and returning false still lets the WebView
				// load it.
				if (url.endsWith("closepage.html")) {
					finishActivity();
					isReturn = false;
				} else if (url.contains("window.location=")
						&& !url.equals(htmlUrl)) {
					String[] aStrings = url.split("window.location=");
					ProductDetailFragement productDetailFragement = new ProductDetailFragement();
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("code", aStrings[1]);
					bundle.putInt("stateFlag", 1);
					productDetailFragement.setArguments(bundle);
					// The detail screen is added to center_layout_1 and this one hidden rather
					// than replaced, so the page stays loaded behind it. The back-stack entry is
					// named after the detail class.
					transaction.add(R.id.center_layout_1,
							productDetailFragement,
							ProductDetailFragement.class.getName());
					transaction.hide(VipAreaWebFragment.this);
					transaction.addToBackStack(ProductDetailFragement.class
							.getName());
					transaction.commitAllowingStateLoss();
					isReturn = true;
				}
				return isReturn;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Network images are allowed again once a page finishes loading.
				contentView.getSettings().setBlockNetworkImage(false);
			}

		});
	}

	@Override
	public void onClick(View v) {
		if ( v == ibtnBack ) {
            getFragmentManager().popBackStack();
		}
	}

	private void finishActivity() {
		getFragmentManager().popBackStack();
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * Back goes through the WebView's history first; only at its first page does it pop this
	 * fragment.
	 */
	public void onkey() {
		if (contentView.canGoBack()) {
			contentView.goBack();
		} else {
			getFragmentManager().popBackStack();
		}

	}

}
