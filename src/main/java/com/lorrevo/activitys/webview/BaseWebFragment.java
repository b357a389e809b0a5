/*
 * Loads the URL from the arguments into an HtmlWebView under a title bar with a back button. The
 * bar is hidden when the fragmentTag argument is "PhoneVipCardLoginFragment". Links on the page
 * load in the same view, while a link ending in "closepage.html" pops this fragment instead.
 */
package com.lorrevo.activitys.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;

/**
 * 基础的webview = webview 和一个标题
 */
public class BaseWebFragment extends BaseFragment implements View.OnClickListener{

	private ImageButton ibtnLeft;
	private HtmlWebView webview;
	private String url;
	private Bundle bundle;
	private RelativeLayout tabRelayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.base_webview, null);
		// Kept for the fragmentTag check in initViews; without arguments url stays null.
		bundle = getArguments();
		if(bundle != null){
			 url=bundle.getString("url");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@SuppressWarnings("deprecation")
	private void initViews(View view) {
		
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		tabRelayout = (RelativeLayout) view.findViewById(R.id.actionbar_relayout);
		ibtnLeft.setOnClickListener(this);
		
		//如果是PhoneVipCardLoginFragment进入webview时隐藏标题栏
		if(bundle != null && bundle.containsKey("fragmentTag")){
			if("PhoneVipCardLoginFragment".equals(bundle.getString("fragmentTag"))){
				tabRelayout.setVisibility(View.GONE);
			}
		}

		webview = (HtmlWebView) view.findViewById(R.id.web_content);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.loadUrl(url);
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
		webview.setWebViewClient(new WebViewClient(){


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false ;
				//拦截关闭界面请求
				if(url.endsWith("closepage.html")){
					result =false;
					//关闭
					getFragmentManager().popBackStack();
				} else {
					// Any other link is loaded here, and true tells the WebView it has been
					// handled.
					view.loadUrl(url);
					result = true;
				}
				return result;
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// HtmlWebView blocks network images when it is built; they are allowed only once a
				// page finishes, so text appears before images download.
				webview.getSettings().setBlockNetworkImage(false);
			}
		});


	}

	@Override
	public void onClick(View v) {

		if(v == ibtnLeft){
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public String getFragmentName() {
		
		return "BaseWebFragment";
	}
}
