/*
 * Loads the URL from the UrlStr extra in a web view with a fixed title. onCreate pads the title
 * bar for the status bar and for the gap between the real and reported screen heights, then
 * initViews configures the page. The WebViewClient closes the screen on a closing page, opens
 * product codes in ProductDetailActivity and loads all other links itself. The back key walks the
 * web history before leaving.
 */
package com.lorrevo.activitys.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;

import java.lang.reflect.Method;

public class VipAreaWebActivity extends CustomBaseActivity implements View.OnClickListener {


	private HtmlWebView webview;
	private String htmlUrl,titleName;
	private TextView titleNameTextV;
	private ImageButton ibtnLeft;
	private LinearLayout ll_title;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_vip_webview);
		cutFlag(); 
		ll_title = (LinearLayout) findViewById(R.id.ll_title); 
		int ss = getDpi();
		int top = ScreenUtils.getStatusHeight(this);
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// getDpi returns the real height in pixels, or 0 on failure. For a real height of 1920 and
		// a reported 1800 the bottom padding is 120; with 0 or equal heights only the status bar
		// padding is used.
		if(ss != 0 && ss - screenHeight !=0){
			ll_title.setPadding(0, top, 0, Math.abs(ss - screenHeight));
		}else{
			ll_title.setPadding(0, top, 0, 0);
		}
		
		initViews();
	}
	
	private void initViews() {
		webview = (HtmlWebView) findViewById(R.id.web_content);
		titleNameTextV = (TextView) findViewById(R.id.tvTopTitle);
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		if (getIntent().hasExtra("UrlStr")) {
			htmlUrl = getIntent().getStringExtra("UrlStr");
		}
		titleNameTextV.setText("手机商城");
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false); 
		webview.setVerticalScrollBarEnabled(false);
		
		// Cached copies are used whenever present, even if stale, and the network only when
		// nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.loadUrl(htmlUrl);
		
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// closepage.html finishes the activity and returns false. A window.location= link
				// passes the part after the marker as the code extra. Any other URL is loaded here
				// explicitly, and both of those cases return true.
				boolean flag = true;
				if(url.endsWith("closepage.html")){
					finish();
					flag = false;
				}else if (url.contains("window.location=") && !url.equals(htmlUrl)) {
					String[] aStrings = url.split("window.location=");
					Intent intent = new Intent(VipAreaWebActivity.this, ProductDetailActivity.class);
					intent.putExtra("code", aStrings[1]);
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				return flag;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Clears any network image blocking once each page finishes.
				webview.getSettings().setBlockNetworkImage(false);
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void onClick(View v) {
		if(v == ibtnLeft){
			finish();
		}
		
	}
	
	 private  int getDpi(){
         int dpi = 0;
         Display display = getWindowManager().getDefaultDisplay();
         DisplayMetrics dm = new DisplayMetrics();
         Class<?> c;
         try {
             c = Class.forName("android.view.Display");
             // getRealMetrics is looked up by reflection; any failure is printed and leaves the
             // result at 0.
             Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
             method.invoke(display, dm);
             dpi=dm.heightPixels;
         } catch (Exception e) {
             e.printStackTrace();
         }
         return dpi;
     }
	
}
