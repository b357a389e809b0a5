/*
 * Shows a campaign web page inside HomeActivity with a title bar, an optional countdown banner and
 * a share button. onCreateView inflates the layout and caches the preferences, the application and
 * the host activity. onViewCreated then runs initViews, which reads the fragment arguments, starts
 * the countdown when asked, loads the page, and opens the share popup at once when sharing is on.
 * A share tap runs a two-step request chain through the inherited stringRequest: source 1 asks
 * whether the activity is ongoing and source 2 checks the stored login token, with onSuccess and
 * onResponseError branching on that source number. When a login is needed, showDialog either sends
 * the page to another HomeActivity tab or shares anyway.
 */
package com.lorrevo.activitys.webview.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.views.RushBuyCountDownTimerView;
import com.lorrevo.views.WebSharePopwindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ZsmsWebFragment extends BaseFragment implements OnClickListener {
    private HomeActivity homeActivity;
    private CustomApplication application;
    private TextView titleNameTextV;
    private WebView contentView;
    private String htmlUrl;
    private String htmlUrls;
    private ImageButton ibtnLeft;
    private String titleName;
    private ImageButton ib_share;
    private RushBuyCountDownTimerView timerView;
    /**
     * Stays "" unless the "share" argument sets it; only "true" opens the share popup on creation.
     */
    private String shareable="";
    private String actId;
    private LinearLayout ll_DownTimer;
    /**
     * Kept as a string: only the text "1" shows the countdown, and a missing argument reads as
     * "0".
     */
    private String showtime;
    private String endtime;
    private SharedPreferences preferences;
    /**
     * App version tag appended to the shared URL and to the activity-state request.
     */
    private String verName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zsms_webview, container, false);
        preferences = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
        application = (CustomApplication) getActivity().getApplication();
        // The cast requires the host to be HomeActivity; showDialog later switches its tab through
        // this reference.
        homeActivity = (HomeActivity) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view) {
        Log.e("TAG", "initViews");
        ll_DownTimer = (LinearLayout) view.findViewById(R.id.ll_DownTimer);
        timerView = (RushBuyCountDownTimerView) view.findViewById(R.id.timerView);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        titleNameTextV = (TextView) view.findViewById(R.id.title_name_textview);
        ib_share = (ImageButton) view.findViewById(R.id.ib_share);
        ib_share.setOnClickListener(this);
        if(getArguments() != null){
        	  actId = getArguments().getString("actId");
        	    htmlUrl = getArguments().getString("url");
        	    // The version comes from the "verName" preference, falling back to getVerName when
        	    // that is empty.
        	    verName = preferences.getString("verName", "");
        	    if(StringUtil.isEmpty(verName)){
        	    	verName = getVerName(getActivity());
        	    }
        	    // htmlUrls is the address given to the share popup, so a page url with verName 2.1
        	    // becomes url?v=2.1. The loaded address uses other query parameters.
        	    htmlUrls = htmlUrl+"?v="+verName;
        	    titleName = getArguments().getString("titleName");
        	    shareable = getArguments().getString("share","");
        	    endtime = getArguments().getString("endtime","");
        	    showtime = getArguments().getString("showtime", "0");
        	    if( endtime!=null && !endtime.equals("") && "1".equals(showtime)){ 
        	        ll_DownTimer.setVisibility(View.VISIBLE);
        	          Date curDate = new Date(System.currentTimeMillis());// 获取当前时间  
        	          SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        	          try {  
        	              // Milliseconds left until endtime, parsed in the device's default time
        	              // zone. Example: 3723000 ms gives 0 days, 1 hour, 2 minutes, 3 seconds
        	              // and 0 ms.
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
        	                  // A past end time shows zeros with the timer stopped. An unparsable
        	                  // one leaves the banner visible without setting the timer.
        	                  timerView.setTime(0,0,0,0,0);  
        	                  timerView.stop();  
        	                  
        	              }  
        	              
        	          } catch (ParseException e) {
        	              
        	              e.printStackTrace();  
        	          }  
        	    }
        }    
        titleNameTextV.setText(titleName);

        contentView = (WebView) view.findViewById(R.id.web_content);

        
        
        contentView.getSettings().setUseWideViewPort(true);
        contentView.getSettings().setLoadWithOverviewMode(true);
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.setHorizontalScrollBarEnabled(false);
        contentView.setVerticalScrollBarEnabled(false);
        contentView.addJavascriptInterface(CloseObject(), "closeBtn()");
        // A random value from 0 to 99 goes into the query, as in url?type=app&random=42, so
        // repeated loads of the same page usually get a different address.
        String url = htmlUrl+"?type=app&random="+(int)(Math.random()*100);
        contentView.loadUrl(url);
        contentView.setWebViewClient(new WebViewClient() {          
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               
                // Only URLs carrying window.location= that are not the start page are intercepted;
                // ss[1] is the product code after the first marker.
                if (url.contains("window.location=")&&!url.equals(htmlUrl)) {
                	String [] ss=url.split("window.location=");
                	ProductDetailFragement fragment = new ProductDetailFragement();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", ss[1]);
                    bundle.putInt("stateFlag", 1);
                    fragment.setArguments(bundle);
                    ft.add(R.id.center_layout_1,fragment,ProductDetailFragement.class.getName());
                    // This fragment is hidden rather than removed, so popping the back stack shows
                    // it again; the countdown is stopped while the page is out of view.
                    ft.hide(ZsmsWebFragment.this);
                    ft.addToBackStack(ProductDetailFragement.class.getName());
                    ft.commitAllowingStateLoss();
                    timerView.stop();
                }
                // Returns true only for marker URLs, so every other URL is loaded by the WebView
                // itself.
                return url.contains("window.location=");
            }
        });
        // With sharing on, the share popup appears right away, anchored at the bottom of the share
        // button's window.
        if(shareable.equals("true")){
            WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName,ib_share,actId);
            popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
        }
    }

    private Object CloseObject() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            Log.e("TAG", "----onClick----");
            // Back pops the fragment back stack and stops the countdown.
            getFragmentManager().popBackStack();
            timerView.stop();
        }else if(v == ib_share){
        	 // The share button stays disabled until the source-1 reply or error arrives, so
        	 // repeated taps don't send duplicate requests.
        	 ib_share.setClickable(false);
             String url = "http://app.shop.example:20000/rest/shake/getActivityState?type=Share&v="+verName;
             // Source id 1 routes the reply to the activity-state branches of onSuccess and
             // onResponseError.
             stringRequest(url,false,1,null);
        }
    }
    @Override
    protected <T> void onSuccess(String response, int source) {
    	super.onSuccess(response, source);
    	 if(source==1){
           
    		 try {
   				 String token=preferences.getString("mobiToken", "");
   				// The button is re-enabled before parsing, so a reply without a boolean "ongoing"
   				// still frees it even though the JSONException skips the rest.
   				ib_share.setClickable(true);
   				   JSONObject obj = JSONObjectInstrumentation.init(response);
   				   Log.e("TAG","ongoing:"+obj.getBoolean("ongoing"));
   				   Log.e("TAG", response);
   				   if(obj.getBoolean("ongoing")){
   					  // while the activity runs, sharing needs a logged-in user
   					  if(!token.equals("")) {
   						String url="https://www.store.example/infinitycommercewebservices/v1/infinity/customers/isLogin";
   						Map<String, String> headMap = new HashMap<String, String>();
                          headMap.put("X-Token", token);
                          // Source id 2 checks the token through the X-Token header; success leads
                          // to the share popup and a 401 leads to the login dialog.
                          stringRequest(url,true,2,headMap);
   					  }else{
   						showDialog();
   					  }  
   					   
   				   }else{
   					// When the activity is not ongoing, sharing needs no login and the popup opens
   					// directly.
   					WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName,ib_share,actId);
   					popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
   				   }
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
        	}else if(source==2){
        		WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName,ib_share,actId);
        		popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
        	}
    }
    @Override
    protected void onResponseError(VolleyError error, int source) {
    	super.onResponseError(error,source);
    	NetworkResponse response = error.networkResponse;
    	  if(source==1){
    		  ib_share.setClickable(true);
    	  }
    	  // Source-2 errors with no network response, or with a status other than 401, show
    	  // nothing.
    	  if(source==2 && null!=response){
   				if (response.statusCode == 401) {
   					showDialog();
 				} 
        	}
    }
    private void showDialog() {
    	  AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
  	    	dialog.setTitle("温馨提示");
  	    	dialog.setMessage("请先登录后再分享以便获取优惠券！");
  	    	dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
      		@Override
      		public void onClick(DialogInterface dialog, int which) {
      			dialog.dismiss();
      			// The negative button stores this page's URL and title in the application before
      			// switching HomeActivity to tab 107.
      			application.setUrl(htmlUrl);
    			application.setTitile(titleName);
		    	homeActivity.onTabSelected(107);
      		}
      		});
	    	dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
            	  dialog.dismiss();
            	  // The positive button dismisses the prompt and opens the share popup without a
            	  // login.
            	  WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName,ib_share,actId);
            	  popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
              }
	    	});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
	    
	}
    @Override
    public String getFragmentName() {
        return "ContentWebFragment";
    }

}
