/*
 * Shows a mobile mall page from the "UrlStr" argument in an HtmlWebView titled "手机商城", with an
 * optional countdown bar. The back button, and the destruction of this view, both return the host
 * HomeActivity to its home tab. onViewCreated binds the timer views before getIntentBaseInfo,
 * which may show and start the timer, and then initViews sets up the web view. Links ending in
 * "closepage.html" pop this fragment, links carrying "window.location=" open a product detail, and
 * other links load in place. Downloads go to an ACTION_VIEW intent.
 */
package com.lorrevo.activitys.webview.fragement;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.views.RushBuyCountDownTimerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：手机商城动态报文,返回按钮返回到首页
 * 
 */
public class FirstPageWebFragment extends BaseFragment implements OnClickListener {
    private HtmlWebView webview;
    private TextView titleNameTextV;
    private ImageButton ibtnLeft;
    private String htmlUrl;
    private String isFromStartPage = "";
    /**
     * The cast requires the host to be HomeActivity; onDestroyView and jumpToFirstPage both drive
     * its tabs.
     */
    HomeActivity homeActivity;
    private RushBuyCountDownTimerView timerView ;
    private LinearLayout ll_DownTimer;
    private  String endtime;
    private int showtime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_vip_webview, null);
        homeActivity = (HomeActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These are bound here because getIntentBaseInfo runs before initViews and may use both
        // views.
        ll_DownTimer = (LinearLayout) view.findViewById(R.id.ll_DownTimer);
        timerView = (RushBuyCountDownTimerView) view.findViewById(R.id.timerView);
        getIntentBaseInfo();
        initViews(view);
    }

    public void getIntentBaseInfo() {
    	Bundle bundle = getArguments();
    	if (bundle != null) {
    		isFromStartPage = bundle.getString("isFromStartPage");
    		htmlUrl = bundle.getString("UrlStr");
    		endtime = bundle.getString("endtime");
    		// getInt without a default gives 0 when the key is missing, which keeps the timer
    		// hidden.
    		showtime = bundle.getInt("showtime");
    		
    		if (endtime != null && !endtime.equals("") && showtime == 1) {
				ll_DownTimer.setVisibility(View.VISIBLE);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// Example: 3,723,004 ms left gives 0 days, 1 hour, 2 minutes, 3 seconds and 4
					// ms. An endtime that is not in "yyyy-MM-dd HH:mm:ss" throws ParseException,
					// which is printed, and the bar stays visible.
					long temp = simpleDateFormat1.parse(endtime).getTime() - curDate.getTime();
					if (temp > 0) {
						int day = (int) (temp / 1000 / 3600 / 24);
						int hour = (int) ((temp / 1000 / 3600) % 24);
						int minut = (int) ((temp / 1000 / 60) % 60);
						int scond = (int) ((temp / 1000) % 60);
						int sscond = (int) (temp % 1000);
						timerView.setTime(day, hour, minut, scond, sscond);
						timerView.start();
					} else {
						// An end time now or already past shows zeros and stops the timer.
						timerView.setTime(0, 0, 0, 0, 0);
						timerView.stop();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
    		
		}
    }

    private void initViews(View view) {
    	ll_DownTimer = (LinearLayout) view.findViewById(R.id.ll_DownTimer);
    	timerView =(RushBuyCountDownTimerView)view.findViewById(R.id.timerView);
        webview = (HtmlWebView) view.findViewById(R.id.web_content);
        titleNameTextV = (TextView) view.findViewById(R.id.tvTopTitle);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        titleNameTextV.setText("手机商城");
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        // Cached pages are used even when expired, and the network is used only when there is no
        // copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Any download the page starts is handed to another app; startActivity throws
        // ActivityNotFoundException when no app can view the address.
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        webview.loadUrl(htmlUrl);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true means this method handled the link. Only the close page returns false,
                // after popping, so the WebView loads it itself.
                boolean flags = true;
                if (url.endsWith("closepage.html")) {
                    getFragmentManager().popBackStack();
                    flags = false;
                } else if (url.contains("window.location=")) {
                	// A marked link equal to the start address just loads. Any other marked link
                	// opens a product detail with the code after the marker, e.g.
                	// "x/window.location=987" gives "987". That fragment is added over this one
                	// without hiding it and is put on the back stack.
                	if(!url.equals(htmlUrl)){
                    	String[] aStrings = url.split("window.location=");
                    	ProductDetailFragement productDetailFragement = new ProductDetailFragement();
                    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    	Bundle bundle = new Bundle();
                    	bundle.putString("code", aStrings[1]);
                    	bundle.putInt("stateFlag", 1);
                    	productDetailFragement.setArguments(bundle);
                    	transaction.add(R.id.center_layout_1, productDetailFragement, ProductDetailFragement.class.getName());
                    	transaction.addToBackStack(ProductDetailFragement.class.getName());
                    	transaction.commitAllowingStateLoss();
                    }else{
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                return flags;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 如若启动该方法，则WebView在该方法执行之前会阻止网络图片的加载。
                webview.getSettings().setBlockNetworkImage(false);
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            jumpToFirstPage();
        }
    }

    @Override
    public String getFragmentName() {
        return FirstPageWebFragment.class.getSimpleName();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        homeActivity.notifyTabWidgetUpdate();
        homeActivity.onTabSelected(HomeActivity.HOME_FRAGMENT_INDEX);
    }

    /**
     * Selects the home tab before popping. If popping destroys this view, onDestroyView repeats
     * the same two calls.
     */
    public void jumpToFirstPage() {
        homeActivity.notifyTabWidgetUpdate();
        homeActivity.onTabSelected(HomeActivity.HOME_FRAGMENT_INDEX);
        getFragmentManager().popBackStack();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }
}
