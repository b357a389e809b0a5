/*
 * Hosts a full-screen WebView page with a title bar and an optional countdown banner, all set up
 * once in onCreate. onCreate pads the title bar for the system bars using the real display height
 * from getDpi. It then calls initViews, which reads the intent extras, starts the countdown when
 * asked, configures and loads the WebView, and installs a client that routes special URLs. A
 * closepage.html URL finishes the activity, and a window.location= URL opens a product detail
 * fragment over the page. Downloads are handed to other apps, and the back button either finishes
 * or returns to HomeActivity.
 */
package com.lorrevo.activitys.webview.fragement;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BackHandledFragment;
import com.lorrevo.components.BackHandledInterface;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.views.RushBuyCountDownTimerView;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
@Instrumented
public class VipAreaWebActivity extends CustomBaseActivity implements OnClickListener, BackHandledInterface {

    private ImageButton ibtnLeft;
    private HtmlWebView webview;
    private String isFromStartPage = "";
    private String htmlUrl;
    private TextView titleNameTextV;
    private RushBuyCountDownTimerView timerView;
    private LinearLayout ll_DownTimer;
    private LinearLayout ll_title;

    @Override
    protected void onCreate(Bundle arg0) {
    	ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(arg0);
        setContentView(R.layout.phone_vip_webview);
        cutFlag();
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        int realHeight = getDpi();
        int top = ScreenUtils.getStatusHeight(this);
        // getHeight reports the app-usable height, which leaves out system decorations such as a
        // navigation bar, unlike the real height from getDpi.
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // pad the title bar by the status bar height and by any navigation bar space
        if (realHeight != 0 && (realHeight - screenHeight) != 0) {
            // Example: realHeight 1920 and screenHeight 1794 give a bottom padding of 126, and abs
            // keeps it non-negative. When getDpi fails it returns 0, and only the status-bar top
            // padding is applied.
            ll_title.setPadding(0, top, 0, Math.abs(realHeight - screenHeight));
        } else {
            ll_title.setPadding(0, top, 0, 0);
        }
        initViews();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }
    // Countdown end time from the "endtime" extra, parsed as yyyy-MM-dd HH:mm:ss in the device's
    // default time zone.
    private String endtime;
    // Countdown switch from the "showtime" extra; only 1 shows the timer, and a missing extra
    // reads as 0.
    private int showtime;

    private void initViews(){
    	ll_DownTimer = (LinearLayout) VipAreaWebActivity.this.findViewById(R.id.ll_DownTimer);
        timerView = (RushBuyCountDownTimerView) findViewById(R.id.timerView);
        webview = (HtmlWebView) findViewById(R.id.web_content);
        titleNameTextV = (TextView) findViewById(R.id.tvTopTitle);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        // All extras, including the page URL, are read only when "UrlStr" is present.
        if(getIntent().hasExtra("UrlStr")){
        	isFromStartPage = getIntent().getStringExtra("isFromStartPage");
            htmlUrl = getIntent().getStringExtra("UrlStr");
            endtime = getIntent().getStringExtra("endtime");
            showtime = getIntent().getIntExtra("showtime", 0);
            if( endtime!=null && !endtime.equals("") && showtime == 1){ 
            	ll_DownTimer.setVisibility(View.VISIBLE); 
            	  Date curDate = new Date(System.currentTimeMillis());// 获取当前时间  
                  SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                  try {  
                      // Milliseconds left until the end time. Example: 90061500 ms splits below
                      // into 1 day, 1 hour, 1 minute, 1 second and 500 ms.
                      long temp = simpleDateFormat1.parse(endtime).getTime() - curDate.getTime();  
                      if(temp >0){  
                          int day = (int) (temp / 1000 / 3600 / 24);  
                          int hour = (int) ((temp / 1000 / 3600) % 24);  
                          int minut = (int) (temp / 1000 / 60 % 60);  
                          int scond = (int) (temp / 1000 % 60);  
                          int sscond = (int) (temp % 1000);  
                          timerView.setTime(day,hour,minut,scond,sscond);  
                          timerView.start();  
                      }else{  
                          timerView.setTime(0,0,0,0,0);  
                          timerView.stop();  
                          
                      }  
                      
                  } catch (ParseException e) {
                      
                      // On an unparsable end time the banner is already visible, but the timer is
                      // never set or started.
                      e.printStackTrace();  
                  }  
            }
            
        }
        titleNameTextV.setText("手机商城");
        
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        webview.loadUrl(htmlUrl);
        webview.setWebViewClient(new WebViewClient() {          
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears any block on network images once a page has finished loading.
                webview.getSettings().setBlockNetworkImage(false);
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle this URL itself while the activity
                // finishes.
                if(url.endsWith("closepage.html")){
                    finish();
                    return false;
                }else if (url.contains("window.location=")&&!url.equals(htmlUrl)) {
                    String [] ss=url.split("window.location=");
                    ProductDetailFragement fragment = new ProductDetailFragement();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", ss[1]);
                    bundle.putInt("stateFlag", 1);
                    fragment.setArguments(bundle);
                    ft.add(R.id.center_layout_1,fragment,ProductDetailFragement.class.getName());
                    ft.addToBackStack(ProductDetailFragement.class.getName());
                    // commitAllowingStateLoss lets the transaction run even after the activity
                    // state has been saved, and the back stack entry lets back remove the detail
                    // fragment.
                    ft.commitAllowingStateLoss();
                } else {
                    // Any other URL is loaded into the same WebView and reported as handled.
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }
    /**
     * WebView 下载监听
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Hands the download URL to whichever app handles ACTION_VIEW for it, instead of
            // downloading inside the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
       
        if (v == ibtnLeft) {
            // With a "toactivity" extra, the back button opens HomeActivity before finishing;
            // otherwise it just finishes.
            if(getIntent().hasExtra("toactivity")){
                Intent intent = new Intent(this,HomeActivity.class);
                startActivity(intent);
                this.finish();
            }else{
                finish();
            }
        } 

    }
    // real display height including system decorations, read via reflection
    private int getDpi(){  
        int dpi = 0;  
        Display display = getWindowManager().getDefaultDisplay();  
        DisplayMetrics dm = new DisplayMetrics();  
        @SuppressWarnings("rawtypes")  
        Class c;  
        try {
            c = Class.forName("android.view.Display");
            // getRealMetrics is looked up by reflection. If it can't be found or called, the catch
            // leaves 0, which onCreate treats as no extra bottom padding.
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class); 
            method.invoke(display, dm);  
            dpi = dm.heightPixels;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return dpi;  
    }


    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        
    }
    @Override
    public void finish() {
    	super.finish();
    	// Reports the finish to ActivityInfo after the platform call, covering both the back
    	// button and closepage.html.
    	ActivityInfo.finishActivity(this.getClass().getName());
    }
    
    @Override
    public void onPause() {
    	ActivityInfo.pauseActivity(this.getClass().getName());
    	super.onPause();
    }
    @Override
    public void onResume() {
    	ActivityInfo.resumeActivity(this.getClass().getName(), this.getClass().getName());
    	super.onResume();
    	ActivityInfo.endResumeTrace(this.getClass().getName());
    }
    
    @Override
    public void onStart() {
    	ActivityInfo.onStartTrace(this.getClass().getSimpleName());
    	super.onStart();
    	ActivityInfo.endStartTrace(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
    	super.onStop();
    	ActivityInfo.stopActivity();
    }
}
