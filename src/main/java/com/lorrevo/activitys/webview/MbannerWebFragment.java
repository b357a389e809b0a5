/*
 * Shows a web page passed in the fragment arguments and lets the user share it through a popup
 * after a server check. onCreateView reads the url, title and share flag and the stored version
 * name; initViews sets up the header, loads the page and sends product links to the detail screen.
 * Tapping share sends a tag 1 request for the activity state. onSuccess and onResponseError then
 * show the share popup directly, check the stored token with a tag 2 request, or open showDialog
 * to ask for login. The tag given to stringRequest is what ties each reply to its step.
 */
package com.lorrevo.activitys.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

public class MbannerWebFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout ll_top;
	private RelativeLayout rl_top;
	private WebView contentView;
	private String urls,titleName;
	private TextView titleNameTextV,tv_title;
	private ImageView leftBtn,btn_share,ivLeft;
	private SharedPreferences preferences;
	/**
	 * shareable starts as "" so the equals check in initViews still works when the fragment has no
	 * arguments; verName is sent as the v parameter of the state request.
	 */
	private String verName, shareable = "";
	private HomeFragmentActivity homeActivity;
	private CustomApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.banner_webview, null);
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		// The cast requires the host to be HomeFragmentActivity; showDialog later uses it to
		// switch tabs.
		homeActivity = (HomeFragmentActivity) getActivity();
		application = (CustomApplication) getActivity().getApplication();
		if (getArguments() != null) {
			urls = getArguments().getString("url");
			titleName = getArguments().getString("title");
			shareable = getArguments().getString("share", "");
		}
		verName = preferences.getString("verName", "");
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
		if("优惠活动".equals(titleName)){
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
		}
		if("最新促销".equals(titleName)){
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
		}
		// Any non-null title argument shows rl_top with the title instead of ll_top, so the two
		// fixed-title checks above give the same result as this one.
		if(getArguments().getString("title") !=null){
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
		// The query string is appended to the raw url: page P becomes P?type=app&random=37. The
		// random value is Math.random()*100 truncated, so it is 0 to 99, which varies the address
		// between loads.
		String url = urls + "?type=app" + "&random="+(int)(Math.random()*100);
		contentView.loadUrl(url);
		contentView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing window.location= carry a product code after the marker: for
				// ...window.location=A88 the split gives A88 at index 1, which becomes the code
				// extra for ProductDetailActivity. A URL equal to urls is not opened as a product.
				if (url.contains("window.location=") && !url.equals(urls)) {
					String[] aStrings = url.split("window.location=");
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					intent.putExtra("code", aStrings[1]);
					getActivity().startActivity(intent);
				}
				// Returning true for every marked link keeps the WebView from navigating to it;
				// other URLs return false and load in place.
				return url.contains("window.location=");
			}
		});
		
		// With share set to "true" the popup opens as soon as the view is built, without the state
		// request.
		if (shareable.equals("true")) {
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), urls, titleName, btn_share);
			popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void onClick(View v) {
		if (v == leftBtn) { 
			getFragmentManager().popBackStack();
		}else if(v == ivLeft){
			getFragmentManager().popBackStack(); 
		}else if (v == btn_share) {
			// Disabled so repeated taps don't send parallel state requests. It is re-enabled when
			// the tag 1 response or error arrives.
			btn_share.setClickable(false);
			String url = "http://app.mall.example:20000/rest/shake/getActivityState?type=Share&v="+verName;
			stringRequest(url, false, 1, null);
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// When ongoing is true, a stored mobiToken is checked with the tag 2 coupon request, and
		// an empty one leads to the login dialog; when it is false the popup opens at once. A
		// parse error shows nothing, but the button is already clickable again.
		if (tag == 1) {
			try {
				btn_share.setClickable(true);
				JSONObject jsonObject = new JSONObject(response);
				boolean ongoing = jsonObject.getBoolean("ongoing");
				if (ongoing) {
					String token = preferences.getString("mobiToken", "");
					if(!token.equals("")){
						String url = "https://www.shopsite.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token", token);
						// The token goes in the X-Token header; a tag 2 success only opens the
						// popup and does not read the body.
						stringRequest(url, true, 2, headMap);
					}else{
						showDialog();
					}
				} else {
					WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), urls, titleName, btn_share);
					popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(tag == 2){
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), urls, titleName, btn_share);
			popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		}
		
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// networkResponse is null when no HTTP reply came back, so the 401 check tests it first.
		NetworkResponse response = error.networkResponse;
		// A failed activity-state request gives the share button back. A 401 on the coupon
		// request means the stored token was rejected, so the user is asked to log in.
		if(tag == 1){
			btn_share.setClickable(true);
		}
		if(tag == 2 && response != null && response.statusCode == 401){
			showDialog();
		}
		
	}

	/**
	 * Offers a login route or sharing anyway. The negative button stores urls and titleName on the
	 * application and selects tab 106 of homeActivity; the positive button opens the share popup
	 * without a coupon check.
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setTitle("温馨提示");  
		builder.setMessage("请先登录后再分享以便获取优惠券！");  
		builder.setNegativeButton("确定",  
		        new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {  
		                dialog.dismiss(); 
		                application.setUrl(urls);
		                application.setTitile(titleName);
		                homeActivity.onTabSelected(106);
		            }
		        });  
		
		builder.setPositiveButton("取消",  
				 new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int whichButton) {  
		                dialog.dismiss(); 
		                WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), urls, titleName, btn_share);
						popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		            }
		        });
		AlertDialog alertDialog = builder.create();  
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
