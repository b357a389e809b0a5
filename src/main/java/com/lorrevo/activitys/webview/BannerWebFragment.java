/*
 * Shows a banner page in a WebView under a title bar, opens product details for links carrying a
 * product code, and lets the page be shared. The url, title and share flag come from the arguments
 * in onCreateView, and initViews relies on them. Sharing first asks the server whether a share
 * activity is running (tag 1). If none is, the share popup opens at once. If one is running and a
 * token is saved, a coupon request (tag 2) goes out and the popup opens on success. With no token,
 * or on a 401 reply, a dialog offers login or sharing anyway.
 */
package com.lorrevo.activitys.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.views.WebSharePopwindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录页banner的webview,包括标题
 */
public class BannerWebFragment extends BaseFragment implements OnClickListener{

	private TextView titleNameTextV;
	private WebView contentView;
	private ImageView leftBtn;
	/**
	 * Page address from the arguments; loaded with extra query parameters and compared against
	 * link URLs in shouldOverrideUrlLoading.
	 */
	private String urls;
	private String verName;
	private SharedPreferences preferences;
	private ImageView btn_share;
	/**
	 * Defaults to "" so the equals check in initViews works when the argument is absent; only
	 * "true" opens the popup on creation.
	 */
	private String shareable = "";
	private String titleName;
	private HomeFragmentActivity homeActivity;
	private LinearLayout ll_top;
	private ImageView ivLeft;
	private RelativeLayout rl_top;
	private TextView tv_title;
	/**
	 * The address given to the share popup, with the saved version name as a v parameter; stays
	 * null without arguments.
	 */
	private String htmlUrls;
	private CustomApplication application;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.banner_webview, null);
		application = (CustomApplication) getActivity().getApplication();
		preferences = getActivity().getSharedPreferences("LORREVO",
				Activity.MODE_PRIVATE);
		verName = preferences.getString("verName", "");

		// The cast throws if the fragment is hosted by any other activity; showDialog needs this
		// activity to switch tabs.
		homeActivity = (HomeFragmentActivity) getActivity();
		
		if(getArguments() != null){
			urls = getArguments().getString("url");
			titleName = getArguments().getString("title");
			shareable = getArguments().getString("share", "");
			// E.g. url "page.html" with verName "2.1" gives "page.html?v=2.1".
			htmlUrls = urls + "?v=" + verName;
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		
 		btn_share = (ImageView) view.findViewById(R.id.btn_share);
 		leftBtn = (ImageView) view.findViewById(R.id.btnLeft);
 		ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
 		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
 		ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
 		
 		ivLeft.setOnClickListener(this);
 		btn_share.setOnClickListener(this);
 		tv_title = (TextView) view.findViewById(R.id.tv_title);
		
 		if("优惠活动".equals(titleName)) {
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
 			}
 		
 		if("最新促销".equals(titleName)) {
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
 		}
 		
 		// Any non-null title switches to the rl_top bar and shows the title there.
 		if(titleName != null) {
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
 		}
 		
		leftBtn.setOnClickListener(this);

		titleNameTextV = (TextView) view.findViewById(R.id.tvTopTitle);
		titleNameTextV.setText(titleName);

		contentView = (WebView) view.findViewById(R.id.web_content);

		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.setHorizontalScrollBarEnabled(false);
		contentView.setVerticalScrollBarEnabled(false);
		contentView.addJavascriptInterface(CloseObject(), "closeBtn()");
		// The random parameter is a whole number from 0 to 99, so the loaded URL varies between
		// loads.
		String url = urls + "?type=app&random=" + (int)(Math.random()*100);
		contentView.loadUrl(url);
		
		// A URL containing "window.location=" is kept from the WebView: the text after the marker
		// is opened as a product code. Any other link loads as usual.
		contentView.setWebViewClient(new WebViewClient() {
	           @Override
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	   // 链接中带商品编码时跳转到商品详情
	        	   if(url.contains("window.location=") && !url.equals(urls)){
	        		   // The product code is the text after the first marker, e.g.
	        		   // "x?window.location=ABC" gives "ABC"; a second marker would cut it short.
	        		   String[] aStrings = url.split("window.location=");
	        		   Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
	    			   intent.putExtra("code", aStrings[1]);
	    			   getActivity().startActivity(intent);
	        	   }
	        	   
	              // Returning true whenever the marker is present keeps the WebView from loading
	              // that link itself.
	              return url.contains("window.location=");
	           }
	        });
		
		// When opened with share set to "true", the popup appears right away, without the activity
		// check.
		if(shareable.equals("true")){
				WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share);
				popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
			}
		
	}

	@Override
	public void onClick(View v) {

		if (v == leftBtn) {
			getFragmentManager().popBackStack();
		} else if (v==ivLeft){
			getFragmentManager().popBackStack();
		} else if(v == btn_share){
			// Disabled until the activity-state response arrives; the tag 1 success or error
			// handler turns it back on.
			btn_share.setClickable(false);
			String url = "http://app.example:20000/rest/shake/getActivityState?type=Share"+"&v="+verName;
			stringRequest(url, false, 1, null);
		}
	}
	 
	@Override
	protected <T> void onSuccess(String response, int tag) {
		
		// Each tag's result drives the next step of the share flow set up in onClick.
		super.onSuccess(response, tag);
		
		switch(tag){
		case 1:
			try {
				// Re-enabled before parsing, so a malformed reply still gives the button back.
				btn_share.setClickable(true);
				if(new JSONObject(response).getBoolean("ongoing")){
					String token = preferences.getString("mobiToken", "");
					// An empty token means no saved login, so the user is asked to log in instead
					// of requesting coupons.
					if(!token.equals("")){
						String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token",token);
						stringRequest(url, true, 2, headMap);
					}else{
						showDialog();
					}
					
				}else{
					WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share);
					popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			break;
		}
		
		// The coupon reply body is not read; its success alone leads to the popup.
		if(tag == 2){
			
			WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share);
			popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	protected void onResponseError(VolleyError error,int tag) {

		super.onResponseError(error,tag);
		// Volley leaves networkResponse null when no HTTP reply arrived, hence the null check
		// before reading the status.
		NetworkResponse error2 = error.networkResponse;
		// A failed activity-state request gives the share button back. Only a 401 on the coupon
		// request brings up the login prompt.
		if(tag == 1) {
			btn_share.setClickable(true);
		}
		if(tag == 2 && error2 != null && error2.statusCode == 401) {
			showDialog();
		} 
	}
	
	/**
	 * The "确定" button stores this page's url and title in the application and selects tab 105 on
	 * the home activity; "取消" opens the share popup without logging in.
	 */
	private void showDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("请先登录后再分享以便获取优惠券！");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
    	    	@Override  
    	        public void onClick(DialogInterface dialog, int which) {  
    	    		dialog.dismiss();  
    	    		application.setUrl(urls);
    	    		application.setTitile(titleName);
    	    		homeActivity.onTabSelected(105);
    	    	} 
    	 });  
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				WebSharePopwindow  popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share);
				popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
			}
		});
	     
	    AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}

	@Override
	public String getFragmentName() {
		
		return "ContentWebFragment";
	}

	private Object CloseObject() {
		return null;
	}
}
