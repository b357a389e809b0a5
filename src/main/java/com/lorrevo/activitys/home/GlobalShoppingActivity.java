/*
 * Shows a web page from the "url" extra in a HtmlWebView with a back button, and turns certain
 * links into native actions. onCreate pads the web container by the status bar height at the top.
 * At the bottom it pads by the gap between the real screen height and the height the default
 * display reports. initViews then loads the page and installs a client that either closes the
 * activity, opens ProductDetailActivity or keeps navigating in place.
 */
package com.lorrevo.activitys.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorrevo.R;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.activitys.webview.HtmlWebView;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;

import java.lang.reflect.Method;

/**
 * 内嵌网页页面
 *
 */
public class GlobalShoppingActivity extends CustomBaseActivity implements View.OnClickListener {

    private ImageButton ibtnLeft = null;
    private HtmlWebView contentView = null;
    private String htmlUrl = null;
    private LinearLayout ll_webview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_webview);
        ll_webview = (LinearLayout) findViewById(R.id.ll_webview);
        htmlUrl = getIntent().getStringExtra("url");
        cutFlag();
        int ss = getDpi(); // 屏幕的某个度量值，与“实际的”度量值进行比较
        int top = ScreenUtils.getStatusHeight(this); // 获取“状态条”的高度
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 屏幕高度
        // Example: a real height of 1920 and a reported 1794 give 126 px of bottom padding; if
        // reflection failed, ss is 0 and only the top padding is set.
        if(ss != 0 && ss - screenHeight != 0){
            ll_webview.setPadding(0, top, 0, Math.abs(ss - screenHeight));
        } else{
            ll_webview.setPadding(0, top, 0, 0);
        }

        initViews();

    }

	private void initViews() {
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        contentView = (HtmlWebView) findViewById(R.id.web_content);
        contentView.loadUrl(htmlUrl);
        // Cached copies are used when present, even if expired, and the network only when there is
        // none.
        contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.endsWith("closepage.html")){
                	finish();
                    // Returning false after finish lets the WebView load the close page itself.
                    return false;
                } else if (url.contains("window.location=") && !url.equals(htmlUrl)) {
                    // 链接中带有商品编码，进入商品详情页
                    String[] aStrings = url.split("window.location=");
                    Intent intent = new Intent(GlobalShoppingActivity.this,
                        ProductDetailActivity.class);
                    intent.putExtra("code", aStrings[1]);
                    startActivity(intent);
                }
                else {

                    view.loadUrl(url);    // 继续访问html页面
                }
                // true tells the WebView not to load the URL itself, since each branch above has
                // handled it.
                return true;
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Network images are switched on once a page finishes loading.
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

    /**
     * @return 屏幕实际高度（像素），获取失败时为 0
     */
    private int getDpi() {
        int dpi = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

}
