/*
 * Bottom share sheet that may try to win and claim a voucher for the user before sharing to
 * WeChat, WeChat Moments, QQ or QZone. A platform click stores the clicked icon and calls
 * sharecoupon, which either shares at once or starts a chain of POST requests. Type 1 asks the
 * shake service whether the user won, type 2 assigns the voucher code, and type 3 reports the
 * result; every branch ends in shareType. ShareSDK results are posted to handleMessage, which
 * shows a toast and, when the application share flag is set, shows ShareSuccessPopwindow with the
 * won price.
 */
package com.lorrevo.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.IsintallUtil;
import com.lorrevo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Callback so that ShareSDK results sent through UIHandler arrive in handleMessage.
 */
public class SharePopwindow extends PopupWindow implements OnClickListener,
		PlatformActionListener, Callback {
	private final String TAG = "TAG";
	/**
	 * Holds the clicked platform icon set in onClick, not the inflated layout, because initWindow
	 * uses a local of the same name. shareType switches on its id after any network round trip.
	 */
	private View view;
	private SharedPreferences preferences = null;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private String shareContext, shareUrl;
	private String imageurl;
	private ImageView imagview;
	CustomApplication application;
	/**
	 * uid and number come from SharedPreferences; sharecoupon may overwrite uid with number.
	 */
	String uid, number;
	private String verName;
	/**
	 * price, code, time and activeId are filled from the type 1 response and reused to build the
	 * type 2 and type 3 requests, so those requests depend on type 1 having filled them.
	 */
	String price;
	String code;
	String time;
	String activeId;
	LoadingDialog loadingDialog;

	public SharePopwindow(Context context, String shareContext,
			String shareUrl, String imageurl, ImageView imagview) {
		mContext = context;
		// The context must be an Activity; its window is dimmed while the sheet is open.
		mActivity = (Activity) context;
		inflater = LayoutInflater.from(mContext);
		this.shareContext = shareContext;
		this.shareUrl = shareUrl;
		this.imageurl = imageurl;
		this.imagview = imagview;
		application = CustomApplication.getInstance();
		preferences = mActivity.getSharedPreferences("LORREVO",
				Activity.MODE_PRIVATE);
		uid = preferences.getString("uid", "");
		number = preferences.getString("number", "");
		verName = preferences.getString("verName", "");
		Log.e(TAG, "SharePopwindow");
		initWindow();
	}

	/**
	 * 初始化弹出框
	 */
	private void initWindow() {
		View view = inflater.inflate(R.layout.share_popupwindow_layout, null);
		setContentView(view);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.FILL_PARENT);
		ColorDrawable cd = new ColorDrawable(0x00000000);
		setBackgroundDrawable(cd);
		// 外部窗口透明度
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		// Dims the host window to 40% while the sheet shows; onPopWindowMiss sets it back to 1.0
		// on dismiss.
		lp.alpha = 0.4f;
		mActivity.getWindow().setAttributes(lp);
		setOutsideTouchable(true);
		// 点击外部关闭弹出窗口
		setFocusable(true);
		// 添加窗口关闭事件
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				onPopWindowMiss();
			}
		});
		initEvents(view);
	}

	/**
	 * 取消弹出的窗口,恢复窗口背景
	 */
	private void onPopWindowMiss() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 1.0f;
		mActivity.getWindow().setAttributes(lp);
	}

	private void initEvents(View view) {
		TextView cancleTextV = (TextView) view
				.findViewById(R.id.share_popwindow_cancle_textv);
		ImageView weixinImagev = (ImageView) view
				.findViewById(R.id.share_weixin_imagev);
		ImageView circleImagev = (ImageView) view
				.findViewById(R.id.share_friendcircle_imagev);
		ImageView qqImagev = (ImageView) view.findViewById(R.id.share_qq_imagev);
		ImageView qqZoneImagev = (ImageView) view
				.findViewById(R.id.share_qqzone_imagev);
		cancleTextV.setOnClickListener(this);
		weixinImagev.setOnClickListener(this);
		circleImagev.setOnClickListener(this);
		qqImagev.setOnClickListener(this);
		qqZoneImagev.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the sheet; every other registered view is one of the four platform icons.
		if (v.getId() == R.id.share_popwindow_cancle_textv) {
			this.dismiss();
		} else {
			view = v;
			sharecoupon();
		}

	}

	/**
	 * Picks the platform by the saved icon's id. WeChat and Moments first check that the client is
	 * installed and show a toast if it is not. QQ also checks, and dismisses the sheet before
	 * sharing. QZone shares without a check. Each sets this as the action listener, so the result
	 * reaches onComplete, onError or onCancel.
	 */
	private void shareType(View v) {
		switch (v.getId()) {
		case R.id.share_weixin_imagev:
			if (IsintallUtil.isWeixinAvilible(mContext)) { // 此处检测微信是否存在
				Platform.ShareParams weixin = new Platform.ShareParams();
				weixin.setText(shareContext);
				weixin.setTitle("示例商城");
				weixin.setUrl(shareUrl);
				if (!StringUtil.isEmpty(imageurl)) {
					weixin.setImageUrl(imageurl);
				}
				weixin.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
				wechat.setPlatformActionListener(this); // 设置分享事件回调
				// 执行分享
				wechat.share(weixin);
			} else {
				ToastUtil.show(mContext, "您没有安装微信,请安装");
			}
			break;

		case R.id.share_friendcircle_imagev:
			if (IsintallUtil.isWeixinAvilible(mContext)) { // 此处检测微信是否存在
				Platform.ShareParams weifr = new Platform.ShareParams();
				// Moments gets the share text as its title and no separate text.
				weifr.setTitle(shareContext);
				weifr.setUrl(shareUrl);
				if (!StringUtil.isEmpty(imageurl)) {
					weifr.setImageUrl(imageurl);
				}
				weifr.setShareType(Platform.SHARE_WEBPAGE);
				Platform wechatMoments = ShareSDK.getPlatform(mContext,
						WechatMoments.NAME);
				wechatMoments.setPlatformActionListener(this);
				wechatMoments.share(weifr);
			} else {
				ToastUtil.show(mContext, "您没有安装微信,请安装");
			}
			break;

		case R.id.share_qq_imagev:
			if (IsintallUtil.isQQClientAvailable(mContext)) {
				this.dismiss();
				Platform.ShareParams qqfir = new Platform.ShareParams();
				qqfir.setTitle("示例商城");
				if (!StringUtil.isEmpty(imageurl)) {
					qqfir.setImageUrl(imageurl);
				}
				qqfir.setTitleUrl(shareUrl); // 标题的超链接
				qqfir.setText(shareContext);
				qqfir.setSite("");
				Platform plqq = ShareSDK.getPlatform(mContext, QQ.NAME);
				plqq.setPlatformActionListener(this); // 设置分享事件回调
				plqq.share(qqfir);
			} else {
				ToastUtil.show(mContext, "您没有安装QQ客户端,请安装");
			}
			break;
		case R.id.share_qqzone_imagev:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle("示例商城");
			sp.setTitleUrl(shareUrl); // 标题的超链接
			sp.setText(shareContext);
			if (!StringUtil.isEmpty(imageurl)) {
				sp.setImageUrl(imageurl);
			}
			sp.setSite("");
			Platform qzone = ShareSDK.getPlatform(mContext, QZone.NAME);
			// 设置分享事件回调
			qzone.setPlatformActionListener(this);
			// 执行图文分享
			qzone.share(sp);
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 tells handleMessage the outcome (1 complete, 2 error, 3 cancel); arg2 carries the
		// action.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Here obj is the Throwable rather than the platform; handleMessage does not read obj.
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		switch (msg.arg1) {
		case 1: {
			text = "分享成功";
		}
			break;
		case 2: {
			text = "分享失败....";
		}
			break;
		case 3: {
			text = "分享取消....";
		}
			break;
		}
		// The flag is set only by a successful type 3 report and is checked whatever arg1 is. It
		// is cleared afterwards, so the success popup appears at most once per claim.
		if (application.isShare()) {
			ShareSuccessPopwindow popwindow = new ShareSuccessPopwindow(
					mContext, price);
			popwindow.showAtLocation(imagview, Gravity.CENTER, 0, 0);
			this.dismiss();
		}
		application.setShare(false);
		ToastUtil.show(mContext, text);
		return false;
	}

	private void sharecoupon() {
		// With neither id stored, sharing goes ahead without the voucher check.
		if (uid.equals("") && number.equals("")) {
			shareType(view);
		} else {
			if (uid.equals("")) {
				// Falls back to the stored number as the member id, and the field keeps it for the
				// type 3 memberId.
				uid = number;
			}
			String url = "http://app.shop.example:20000/rest/shake/s?" + "a=" + uid + "&v="
					+ verName;
			this.Stringquest(url, 1, false, null);
		}

	}

	//  type 1.sharecoupon    2.领取优惠券    3.上报领取结果
	public void Stringquest(String url, final int type, boolean NeedDialog,
			final Map<String, String> headMap) {
		// Only the type 2 voucher assignment passes true.
		if (NeedDialog) {
			showProgressDialog();
		}
		if (mActivity != null) {
			// With no network the request is dropped and shareType is not called, so nothing is
			// shared for this click.
			if (!CommonUtils.isNetworkAvailable(mActivity)) {
				dismissProgressDialog();
				ToastUtil.show(mActivity, "(>_<)网络不给力呀!");
			} else {
				StringRequest request = new StringRequest(Request.Method.POST, url,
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
						}) {
					// Volley calls getHeaders when it sends the request. Without a given map, a
					// new one gets the session Cookie (only if non-empty), User-Agent and
					// Content-Encoding; a given map is filled with the same entries in place and
					// returned.
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						String sessionId = application.getSessionId();
						if (headMap == null) {
							Map<String, String> map = new HashMap<>();
							// 防止sessionId为null
							if (sessionId != null && !sessionId.equals("")) {
								map.put("Cookie", sessionId);
							}
							map.put("User-Agent", "Android");
							map.put("Content-Encoding", "gzip");
							return map;
						} else {
							// 防止sessionId为null
							if (sessionId != null && !sessionId.equals("")) {
								headMap.put("Cookie", sessionId);
							}
							headMap.put("User-Agent", "Android");
							headMap.put("Content-Encoding", "gzip");
							return headMap;
						}

					}
				};
				// Uses a 20000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry
				// keeps the same timeout.
				request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f)); // 设置时间，重试次数
				application.addToRequestQueue(request);
			}
		}
	}

	public void onsuccess(String response, int type) {
		dismissProgressDialog();
		// Type 1: only an err_msg of "中奖" leads to claiming. Any other value, or a body missing
		// the error, price, time or activeId keys, goes straight to sharing.
		if (type == 1) {
			JSONObject errorObj;
			try {
				errorObj = new JSONObject(response);
				String errstr = errorObj.getJSONObject("error").getString(
						"err_msg");
				if (!errstr.equals("中奖")) {
					shareType(view);
				} else {
					price = errorObj.getJSONObject("price").getString("price");
					code = errorObj.getJSONObject("price").getString("code");
					time = errorObj.getString("time");
					activeId = errorObj.getString("activeId");
					// The voucher code is appended to the assign URL and the stored mobiToken is
					// sent as X-Token; the loading dialog is shown for this step.
					String url = "https://www.store.example/infinitycommercewebservices/v1/infinity/voucher/assign?code="
							+ code;
					String mobiToken = preferences
							.getString("mobiToken", "");
					Map<String, String> headMap = new HashMap<String, String>();
					headMap.put("X-Token", mobiToken);
					Stringquest(url, 2, true, headMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shareType(view);
			}
		} else if (type == 2) {
			// The type 2 response body is ignored; the report is built from the fields saved in
			// type 1 plus type=2.
			String url = "http://app.shop.example:20000/rest/shake/d?" + "code=" + code + "&price="
					+ price + "&memberId=" + uid + "&activeId=" + activeId
					+ "&type=2" + "&time=" + time + "&v=" + verName;
			this.Stringquest(url, 3, false, null);
		} else if (type == 3) {
			try {
				JSONObject errorObj = new JSONObject(response);
				String errstr = errorObj.getJSONObject("error").getString(
						"err_code");
				// Only err_code "0" marks the claim for handleMessage; sharing follows either way.
				if (errstr.equals("0")) {
					application.setShare(true);
					application.setPrice(price);
				}
				shareType(view);
			} catch (JSONException e) {
				e.printStackTrace();
				shareType(view);
			}

		}

	}

	/**
	 * Every failure, whatever its type or status, ends in shareType, so the share still happens;
	 * the 401 branch only parses the body.
	 */
	public void onerror(VolleyError error, int type) {
		dismissProgressDialog();
		if (type == 2) {
			NetworkResponse response = error.networkResponse;
			if (response != null) {
				switch (response.statusCode) {
				case 401:
					byte[] data = response.data;
					String errorStr = new String(data);
					try {
						JSONObject errorObj = new JSONObject(errorStr);
					} catch (JSONException e) {
						LogUtil.i("ERROR", e.getMessage());
					}
					break;

				default:
					break;
				}
			}
		}
		shareType(view);
	}
	
	/**
	 * 显示加载进度框
	 */
	private void showProgressDialog() {
		if (mActivity == null) {
			return;
		}
		// Reuses an existing dialog; dismissProgressDialog nulls it, so the next show builds a
		// fresh one.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mActivity);
		}
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	/**
	 * 隐藏加载进度框
	 */
	private void dismissProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
