/*
 * Shows a web page in a WebView, with a title bar, a back button and a share button; the page URL,
 * title and a "share" flag come from the fragment arguments. Links whose URL contains
 * "window.location=" are caught and open the product detail screen with the text after that marker
 * as the product code. Pressing share first asks the server whether an activity is running
 * (request tag 1). If one is running and a login token is stored, a coupon request follows (tag 2)
 * before the share popup opens; with no token, a dialog asks the user to log in. The arguments are
 * read in onCreateView, which runs before onViewCreated calls initViews, where they are used.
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
import android.widget.ImageButton;
import android.widget.TextView;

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

public class ZsmsWebFragment extends BaseFragment implements View.OnClickListener{
	private ImageButton ibtnLeft;
	private TextView titleNameTextV;  //标题
	private String titleName;  //app接口数据title名
	private WebView contentView;
	private String htmlUrl;  //网址
	private ImageButton ib_share;
	private String shareable = "";//是否可分享
	private SharedPreferences preferences;
	private String verName;
	private String htmlUrls ;
	private CustomApplication application;
	private HomeFragmentActivity homeActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zsms_webview, container, false);
		// The same preferences supply the version name here and the "mobiToken" login token later
		// in onSuccess.
		preferences = getActivity().getSharedPreferences("LORREVO",Context.MODE_PRIVATE);
		application = (CustomApplication) getActivity().getApplication();
		// The cast throws ClassCastException unless the host activity is a HomeFragmentActivity;
		// the login dialog needs it to switch tabs.
		homeActivity = (HomeFragmentActivity) getActivity();
		//获取传递参数
		if(getArguments()!=null){
			htmlUrl =  getArguments().getString("url");
			titleName = getArguments().getString("titleName");
			shareable = getArguments().getString("share","");
		}
		verName = preferences.getString("verName", "");
		htmlUrls = htmlUrl+"?v="+verName;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	private void initViews(View view){
		ibtnLeft = (ImageButton)view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		titleNameTextV = (TextView)view.findViewById(R.id.title_name_textview);
		ib_share = (ImageButton)view.findViewById(R.id.ib_share);
		ib_share.setOnClickListener(this);
		titleNameTextV.setText(titleName);
		contentView = (WebView)view.findViewById(R.id.web_content);
		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        contentView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        contentView.addJavascriptInterface(CloseObject(), "closeBtn()");
 
        // The loaded URL differs from htmlUrls: Math.random() of 0.537 gives random=53, so the
        // query string varies between loads within 0 to 99.
        String url = htmlUrl+"?type=app&random="+(int)(Math.random()*100);
        contentView.loadUrl(url);
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//前端给出商品详情页跳转路径：window.location= + ‘产品编码’
				
				if(url.contains("window.location=")){
					if(!url.equals(htmlUrl)){//排除点击第一次加载
						String str[] = url.split("window.location=");
						String code = str[1];
						Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
						intent.putExtra("code", code);
						startActivity(intent);
					}
				
				}
				
				// Returning true keeps the WebView from navigating to the marker URLs; any other
				// URL loads inside the WebView.
				return url.contains("window.location=");
			}
		});
		
		// Only the exact string "true" opens the popup as soon as the view is built.
		if(shareable.equals("true")){//为true时弹出分享窗口
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(),htmlUrls,titleName,ib_share);
			popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			// Back leaves this page by popping the fragment back stack.
			getFragmentManager().popBackStack();
		}else if(v==ib_share){
			// The button stays disabled until the tag 1 request succeeds or fails, so repeated
			// taps cannot send overlapping requests.
			ib_share.setClickable(false);
			String url = "http://app.shop.example:20000/rest/shake/getActivityState?type=Share&v=" + verName;
			stringRequest(url, false,1,null);
		}
		
	}
	
	@Override
	
	protected <T> void onSuccess(String response, int tag) {		
		super.onSuccess(response, tag);
		if(tag==1){
			JSONObject json;
			
			try {
				// The button is re-enabled before parsing, so a malformed response still frees it.
				ib_share.setClickable(true);
				json = new JSONObject(response);
				 //取得活动是否进行
                boolean isTrue = json.getBoolean("ongoing");
				if(!isTrue){//没有进行

					WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(),htmlUrls,titleName,ib_share);
					popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
				}else{
					String token = preferences.getString("mobiToken", "");
	    			 // An empty token is read as "not logged in" and leads to the login prompt.
	    			 if(!token.equals("")){
	         			String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
	         	        Map<String,String> headMap = new HashMap<String,String>();
	         	        headMap.put("X-Token",token);
	         	        stringRequest(url, true, 2,headMap);
	         		}else{
	         			showDialog();
	         		}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Any successful tag 2 response opens the popup without reading its body; a failed tag 2
		// request shows nothing, because onResponseError handles only tag 1.
		if(tag==2){
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(),htmlUrls,titleName,ib_share);
			popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
		}
		
	}
	
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// A failed activity-state request frees the share button again.
		if(tag==1){
			ib_share.setClickable(true);
		}
	}
	
	/**
	 * "确定" (OK) stores this page's URL and title on the application and passes 107 to
	 * onTabSelected; "取消" (Cancel) opens the share popup anyway.
	 */
	private void showDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());  
        b.setTitle("温馨提示");  
        b.setMessage("请先登录后再分享以便获取优惠券！");  
        b.setNegativeButton("确定", new DialogInterface.OnClickListener() {   
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
        		application.setUrl(htmlUrl);
        		application.setTitile(titleName);
        		homeActivity.onTabSelected(107);
            }  
        });
        b.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
        public void onClick(DialogInterface dialog, int whichButton) {  
        	dialog.dismiss();
    		
				WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(),htmlUrls,titleName,ib_share);
				popwindow.showAtLocation(ib_share, Gravity.BOTTOM, 0, 0);
            }  
        });  
        AlertDialog ad = b.create();  
        ad.show(); 
        
	}
	
	private Object CloseObject() {
		return null;
	}
	
	@Override
	public String getFragmentName() {
		return "ContentWebFragment";
	}
}
