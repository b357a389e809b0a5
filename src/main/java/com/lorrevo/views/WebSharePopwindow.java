/*
 * Shows a share panel for WeChat, WeChat Moments, QQ and QZone over a dimmed activity, and may run
 * a chain of POST requests before sharing. A platform click keeps the clicked view and calls
 * sharecoupon. With no stored uid or number it shares at once; otherwise request type 1 checks for
 * a prize, a prize leads to type 2 assigning the voucher code, and success there leads to type 3
 * reporting it. Most outcomes end in shareType. ShareSDK callbacks reach handleMessage, which
 * toasts the result and may show a ShareSuccessPopwindow.
 */
package com.lorrevo.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.IsintallUtil;
import com.lorrevo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WebSharePopwindow extends PopupWindow implements View.OnClickListener,PlatformActionListener, Handler.Callback{
	
	private static final String TAG = "WebSharePopwindow";
	private Activity mActivity;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageView imagview;
	CustomApplication application;
	private String shareContext; //分享内容
	private String url;//分享链接
	private String verName;
	private String actId;
	LoadingDialog loadingDialog;
	private SharedPreferences preferences = null;
	String activeId;
	/**
	 * price, code and time are filled from a prize response and reused by the type 2 and type 3
	 * steps.
	 */
	String uid,number,price,code,time;
	/**
	 * Last clicked platform button; shareType switches on its id once the request chain has
	 * finished.
	 */
	private View view;

	public WebSharePopwindow(Context mContext, String url,String shareContext,ImageView imagview,String actId) {
		this.mContext=mContext;
		// The context must be an Activity, because its window is dimmed and its preferences are
		// read.
		mActivity = (Activity) mContext;
		inflater=LayoutInflater.from(mContext);
		this.shareContext=shareContext;
		this.url=url;
		this.imagview=imagview;
		this.actId=actId;
		application = CustomApplication.getInstance();
		preferences = mActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		number = preferences.getString("number", "");
		verName =  preferences.getString("verName", "");
		initWindow();
	}

	private void initWindow() {
		View view=inflater.inflate(R.layout.share_popupwindow_layout, null);
		setContentView(view);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		// Sets the activity window alpha to 0.4 while the panel is open; the dismiss listener
		// restores 1.0, so every way of closing the panel undoes the dimming.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		mActivity.getWindow().setAttributes(lp);
		// With the transparent background set, a tap outside or the back key closes the panel.
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				onPopWindowMiss();
			}
		});
		initEvents(view);
	}

	private void onPopWindowMiss() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 1f;
		mActivity.getWindow().setAttributes(lp);

	}

	private void initEvents(View view) {
		TextView cancleTextV=(TextView) view.findViewById(R.id.share_popwindow_cancle_textv);
		ImageView weixinImagev=(ImageView) view.findViewById(R.id.share_weixin_imagev);
		ImageView circleImagev=(ImageView) view.findViewById(R.id.share_friendcircle_imagev);
		ImageView qqImagev=(ImageView) view.findViewById(R.id.share_qq_imagev);
		ImageView qqZoneImagev=(ImageView) view.findViewById(R.id.share_qqzone_imagev);
		cancleTextV.setOnClickListener(this);
		weixinImagev.setOnClickListener(this);
		circleImagev.setOnClickListener(this);
		qqImagev.setOnClickListener(this);
		qqZoneImagev.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.share_popwindow_cancle_textv) {
			dismiss();
		}else {
			// Kept in a field because the share runs asynchronously, after the network chain
			// answers.
			view = v;
			sharecoupon();
		}
		
	}

	/**
	 * 根据点击的分享按钮分享到对应平台
	 * @param v
	 */
	private void shareType(View v) {
		switch (v.getId()) {
		case R.id.share_weixin_imagev:
			if (IsintallUtil.isWeixinAvilible(mContext)) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setText(shareContext);
				sp.setTitle("示例商城");
				sp.setUrl(url);
				Bitmap bitmap=BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.shareicon);
				sp.setImageData(bitmap);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
				wechat.setPlatformActionListener(this); // 设置分享事件回调
				// 执行图文分享
				wechat.share(sp);
			} else {
				ToastUtil.show(mContext, "您没有安装微信,请安装");
			}
			break;
		case R.id.share_friendcircle_imagev:
			if (IsintallUtil.isWeixinAvilible(mContext)) {
				Platform.ShareParams weifr = new Platform.ShareParams();
				weifr.setTitle(shareContext);
				weifr.setUrl(url);
				weifr.setImageData(BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.shareicon));
				weifr.setShareType(Platform.SHARE_WEBPAGE);

				Platform wechatMoments = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
				wechatMoments.setPlatformActionListener(this); // 设置分享事件回调
				// 执行图文分享
				wechatMoments.share(weifr);

			} else {
				ToastUtil.show(mContext, "您没有安装微信,请安装");
			}
			break;
		case R.id.share_qq_imagev:
			if (IsintallUtil.isQQClientAvailable(mContext)) {
				// Only the QQ branch dismisses the panel before sharing.
				dismiss();
				Platform.ShareParams qqfir = new Platform.ShareParams();
				qqfir.setTitle("示例商城");
				qqfir.setImageData(BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.shareicon));
				qqfir.setTitleUrl(url);
				qqfir.setText(shareContext);
				qqfir.setSite("");
				Platform plqq = ShareSDK.getPlatform (mContext, QQ.NAME);
				plqq.setPlatformActionListener(this);
				plqq.share(qqfir);
			} else {
				ToastUtil.show(mContext, "您没有安装QQ客户端,请安装");
			}
			break;
		// QZone is shared without an install check, unlike the other three targets.
		case R.id.share_qqzone_imagev:
			 Platform.ShareParams sp = new Platform.ShareParams();
			 sp.setTitle("示例商城");
		     sp.setTitleUrl(url);
		     sp.setText(shareContext);
		     sp.setImageData(BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.shareicon)); 
		     sp.setSite("");
		     Platform qzone =  ShareSDK.getPlatform (mContext,QZone.NAME);
		     qzone.setPlatformActionListener(this);
		     qzone.share(sp);
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 encodes the outcome for handleMessage (1 complete, 2 error, 3 cancel), and arg2
		// carries the platform action.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);		

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// Passes the message to this class's handleMessage through UIHandler rather than touching
		// the UI directly from the callback.
		UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		switch (msg.arg1) {
			case 1:{
				text = "分享成功";
			}
			break;

			case 2:{
				text = "分享失败....";
			}
			break;
			
			case 3:{
				text = "分享取消....";
			}
			break;
			
		}
		Log.e("TAG", "isShare:" + application.isShare());
		// Within this class the flag is set only by an accepted type 3 report, and it is cleared
		// after every callback, whatever the outcome.
		if(application.isShare()==true){
			ShareSuccessPopwindow popwindow = new ShareSuccessPopwindow(mContext, price);
			popwindow.showAtLocation(imagview, Gravity.CENTER, 0, 0);
			dismiss();
		}
		application.setShare(false);
		ToastUtil.show(mContext, text);
		
		
		return false;
		
	}
	
	private void sharecoupon(){
		// Without any stored identity no reward is requested and the share runs at once. If only
		// number is stored, it takes the place of uid in the query.
		if (uid.equals("") && number.equals("")){
			shareType(view);
		}else {
			if (uid.equals("")) {
				uid = number;
			}
			// A null actId falls back to the application's current one; if that is null too, actId
			// is left out of the query.
			if (null == actId) {
				actId = application.getActId(); 
			}
			String urls = null;
			if (null != actId) {
				urls = "http://app.store.example:20000/rest/shake/s?a=" + uid + "&actId=" + actId + "&v=" + verName;
			}else {
				urls = "http://app.store.example:20000/rest/shake/s?a=" + uid + "&v=" + verName;
			}
			Log.e("TAG", "uid:" + uid + "number:" + number + " actId:" + actId + " v" + verName);
			Log.e("TAG", "sharecoupon:" + urls);
			Stringquest(urls, 1, false, null);
		}
	}
	
	/**
	 * type selects the step that onsuccess and onerror run (1 prize check, 2 voucher assignment, 3
	 * report). NeedDialog shows a non-cancelable loading dialog. headMap, when given, receives the
	 * default headers and is sent as the header map.
	 */
	public void Stringquest(String url, final int type, boolean NeedDialog, final Map<String,String> headMap) {
		if(NeedDialog){
			showProgressDialog();
		}
		if(mActivity != null){
			// When offline the user gets a toast and neither a request nor a share happens, so the
			// panel stays open.
			if(!CommonUtils.isNetworkAvailable(mActivity)){
				ToastUtil.show(mActivity, "(>_<)网络不给力呀!");
				dismissProgressDialog();
			}else{
				StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, 
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								onsuccess(response, type);
							}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onerror(error, type);
					}
				}){
					// Adds the session id as Cookie when one exists, plus fixed User-Agent and
					// Content-Encoding headers.
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> map = null;
						String sessionId = application.getSessionId();
						if(headMap==null){
							map = new HashMap<String, String>();							
							if (sessionId!=null&&!sessionId.equals("")) {
								map.put("Cookie", sessionId);
							}
							map.put("User-Agent", "Android");
							map.put("Content-Encoding", "gzip");
						}else{
							if (sessionId!=null&&!sessionId.equals("")) {
								headMap.put("Cookie", sessionId);
							}
							headMap.put("User-Agent", "Android");
							headMap.put("Content-Encoding", "gzip");
							map = headMap;
						}
						
						return map;
					};
				};
				// 20 s timeout, one retry, backoff multiplier 1.0.
				mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
				application.addToRequestQueue(mStringRequest);
			}
		}
	}
	
	public void onsuccess(String response, int type) {
		dismissProgressDialog();
		if (type == 1) {
			try {
				JSONObject json = JSONObjectInstrumentation.init(response); 
				Log.e("TAG", "json:" + response);
				// Only this err_msg value counts as a prize. Any other value, or a missing key
				// that throws JSONException, leads to sharing without a reward.
				if ((json.getJSONObject("error").getString("err_msg")).equals("中奖")) {
					price = json.getJSONObject("price").getString("price");
					code = json.getJSONObject("price").getString("code");
					time = json.getString("time");
					activeId = json.getString("activeId");
					String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/voucher/assign?code=" + code;
					String token = preferences.getString("mobiToken", "");
					Map<String, String> headMap = new HashMap<String, String>();
					// Voucher assignment authenticates with the stored mobiToken in X-Token and
					// shows the loading dialog.
					headMap.put("X-Token", token);
					Stringquest(url, 2, true, headMap);
				}else {
					shareType(view);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
				shareType(view);
			}
			
		}else if (type == 2) {
			// The type 2 response body is ignored; any success moves on to report the prize with
			// the values saved from type 1.
			String url = "http://app.store.example:20000/rest/shake/d?code=" + code + "&price=" + price + "&memberId=" + uid + "&activeId="
					+ activeId + "&type=" + 2 + "&time=" + time + "&v=" + verName;
			Stringquest(url, 3, false, null);
		}else if (type == 3) {
			try {
				JSONObject json = JSONObjectInstrumentation.init(response);
				// err_code "0" marks the report as accepted and arms the success popup with the
				// prize price; the share runs in either case.
				if((json.getJSONObject("error").getString("err_code")).equals("0")){
					application.setShare(true);
					application.setPrice(price);
				}
				shareType(view);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
				shareType(view);
			}
			
		}
	}
	
	public void onerror(VolleyError error, int type) {
		dismissProgressDialog();
		
		// Whatever the status, every failed request ends by running the share.
		if (type == 2 && null != error.networkResponse) {
			NetworkResponse response = error.networkResponse;
			switch (response.statusCode) {
			case 401:
				byte[] htmlBodyBytes = error.networkResponse.data;
				String errorstring =  new String(htmlBodyBytes);
				try {
					JSONObjectInstrumentation.init(errorstring);
					
				} catch (JSONException e) {
					
					LogUtil.i("ERROR", e.getMessage());
				}
				break;
				
			default:
				
				break;
			}
		}
		shareType(view);
	}
	
	/**
	 * 初始化ProgressDialog
	 */
	private void showProgressDialog(){
		if(mActivity != null){
			// Reuses a dialog that is still referenced. dismissProgressDialog drops the reference,
			// so the next call builds a new dialog.
			if(loadingDialog == null){
				loadingDialog = new LoadingDialog(mActivity);
			}
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}
	
	private void dismissProgressDialog(){
		// Does nothing when no dialog exists, so it can follow any request.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}	

}
