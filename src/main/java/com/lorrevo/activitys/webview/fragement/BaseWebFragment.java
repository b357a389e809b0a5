/*
 * Loads the "url" argument into an HtmlWebView with a back button and prefers cached content. When
 * the "fragmentTag" argument is "PhoneVipCardLoginFragment", the action bar is hidden. A link
 * ending in "closepage.html" pops this fragment, and other links load in the same view.
 */
package com.lorrevo.activitys.webview.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

/**
 * 功能描述： 静态webview
 *
 */
public class BaseWebFragment extends BaseFragment implements OnClickListener {
	private ImageButton ibtnLeft;
	private HtmlWebView webview;
	private String url;
	private RelativeLayout tabRelayout;
	/**
	 * Kept from onCreateView so initViews can check "fragmentTag" after the view exists.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_webview, null);
		bundle = getArguments();
		if (bundle != null) {
			url = bundle.getString("url");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		tabRelayout = (RelativeLayout) view.findViewById(R.id.actionbar_relayout);
		
		ibtnLeft.setOnClickListener(this);
		if (bundle != null && bundle.containsKey("fragmentTag")
				&& "PhoneVipCardLoginFragment".equals(bundle.getString("fragmentTag"))) {
			tabRelayout.setVisibility(View.GONE);
		}
		
		webview = (HtmlWebView) view.findViewById(R.id.web_content);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.loadUrl(url);
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired and goes to the
		// network only when there is none.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For the close page this pops the fragment and returns false, so the WebView
				// still handles that link itself. Every other link is loaded explicitly and
				// returns true.
				if (url.endsWith("closepage.html")) {
					getFragmentManager().popBackStack();
					return false;
				} else {
					view.loadUrl(url);
					return true;
				}
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//  如若启动该方法，则WebView在该方法执行之前会阻止网络图片的加载。
				webview.getSettings().setBlockNetworkImage(false); 
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back button only pops the back stack.
		if(v == ibtnLeft){
			getFragmentManager().popBackStack();
		}
		
	}
	
	@Override
	public String getFragmentName() {
		return BaseWebFragment.class.getSimpleName();
	}
}
