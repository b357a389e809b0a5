/*
 * Base activity that locks screens to portrait, registers each instance in ActivityHistory, and
 * reads the stored uid and token from the "LORREVO" preferences. Its request methods hand GET,
 * string, DELETE and image requests to the HttpManager singleton. A loading dialog can be shown
 * first, and each result is passed with its requestCode to an onSuccess overload or to
 * onResponseError. Subclasses override those callbacks, and the base versions dismiss the dialog.
 * countTime and setErrorAndLog turn a request's timing and error into a GET to a log endpoint.
 * That request goes through the application's Volley queue and carries the par value stored by the
 * last parameterised stringRequest.
 */
package com.lorrevo.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.activitys.ActivityHistory;
import com.renrelin.frame.activitys.BaseActivity;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.SystemBarTintManager;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义BaseActivity，集成管理Activity、Dialog，集成Volley请求，及请求结果回调方法<br/>
 */
@Instrumented
public class CustomBaseActivity extends BaseActivity {

	/**
	 * dialog
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Volley提交方式封装
	 */
	private HttpManager httpManager = null;

	// 取得sessionID
	private String sessionId = "nodata";
	/**
	 * Taken from CustomApplication.getInstance in onCreate; setErrorAndLog reads its session id
	 * and queues the log request through it.
	 */
	private CustomApplication application = null;
	private String memberId;
	private String token;
	/**
	 * Parameters of the last parameterised stringRequest as "k=v,k=v", or "nodata"; only that
	 * overload resets it.
	 */
	private String par = "nodata";
	private String logType;
	private String errorClass = "nodata";
	private String errorCode = "nodata";
	/**
	 * errormessage holds the raw text; errorMessage is the same text with spaces removed, and only
	 * it is sent.
	 */
	private String errormessage = "nodata";
	private String errorMessage = "nodata";
	long responseTime;
	private SharedPreferences preferences;
	private String deviceId = "nodata";
	/**
	 * Sent as the isSuccess value: 1 for success, 2 for failure.
	 */
	private int issuccess = 1;
	private int isFail = 2;
	boolean isActive = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpManager = HttpManager.getInstance();
		preferences = getSharedPreferences("LORREVO",Context.MODE_PRIVATE);
		// Missing keys default to "nodata", and that text is what the log request then sends.
		memberId  = preferences.getString("uid", "nodata");
		token = preferences.getString("mobiToken", "nodata");
		application = CustomApplication.getInstance();
		deviceId = application.getDeviceId_2();
		//禁止转屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registered so that finishAll can act on every open activity through ActivityHistory.
		ActivityHistory.add(this);
		
	}

	protected void cutFlag() {
		Window window = getWindow();
		// The translucent status bar and the #2c2c2c tint apply only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 激活导航栏设置
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#2c2c2c"));
		}
	}

	/**
	 * 提交请求 get <br/>
	 * 
	 * @param url
	 *            请求地址
	 * @param classJsonObject
	 *            响应JSON的数据结构,参照JsonObject
	 * @param isNeedShowDialog
	 *            是否需要显示进度对话框
	 * @param requestCode
	 *            请求代码，当响应成功回调onSuccess方法时，该代码会原样返回
	 */
	public <T> void getRequest(String url, final Class<T> classJsonObject, boolean isNeedShowDialog, final int requestCode) {
		// Unlike the string and DELETE methods, no connectivity check is made here, so an offline
		// failure reaches the caller only through onResponseError.
		System.currentTimeMillis();
		// 是否需要显示进度框
		if (isNeedShowDialog) {
			showProgressDialog();
		}
		// 添加请求到到请求队列
		httpManager.addGetRequest(url, classJsonObject, requestCode, new Response.Listener<JsonResult<T>>() {

			@Override
			public void onResponse(JsonResult<T> response) {
				onSuccess(response, requestCode);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onResponseError(error, requestCode);
			}
		});
	}

	/**
	 * 提交字符串请求 <br/>
	 * 
	 * @param url
	 *            请求地址
	 * @param isNeedShowDialog
	 *            是否需要显示进度对话框
	 * @param requestCode
	 *            请求代码，当响应成功回调onSuccess方法时，该代码会原样返回
	 * @param headMap
	 *            请求头
	 */
	public void stringRequest(String url, boolean isNeedShowDialog, final int requestCode, final Map<String, String> headMap) {
		// When offline only a toast appears; no dialog is shown and neither onSuccess nor
		// onResponseError is called for this requestCode.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.show(this, "(>_<)网络不给力呀!");
		} else {
			// 是否需要显示进度框
			if (isNeedShowDialog) {
				showProgressDialog();
			}
			System.currentTimeMillis();
			// 添加请求到到请求队列
			httpManager.addStringRequest(url, requestCode, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
				onSuccess(response, requestCode);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onResponseError(error, requestCode);
				}
			}, headMap);
		}
	}

	/**
	 * 提交带参数的字符串请求 <br/>
	 * 
	 * @param url
	 *            请求地址
	 * @param headParams
	 *            请求参数
	 * @param isNeedShowDialog
	 *            是否需要显示进度对话框
	 * @param requestCode
	 *            请求代码，当响应成功回调onSuccess方法时，该代码会原样返回
	 * @param headMap
	 *            请求头
	 */
	public void stringRequest(String url, final Map<String, String> headParams, boolean isNeedShowDialog, final int requestCode, final Map<String, String> headMap) {

		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.show(this, "(>_<)网络不给力呀!");
		} else {
			// 是否需要显示进度框
			if (isNeedShowDialog) {
				showProgressDialog();
			}
			System.currentTimeMillis();
			// Reset on every call so the log never carries parameters from an earlier request made
			// through this overload.
			par = "nodata";
			if(null!=headParams){
				// 拼接参数，供日志上报使用
				Map<String, String> param = headParams;
				StringBuffer s = new StringBuffer();
				Iterator<String> iter = param.keySet().iterator();
				while (iter.hasNext()) {
					String keys = iter.next();
					String value = param.get(keys);
					s= s.append(keys).append("=").append(value).append(",");
				}
				// The trailing comma is cut: {a=1, b=2} becomes "a=1,b=2" in the map's key order;
				// an empty map gives "".
				par = s.length() > 0 ? s.toString().substring(0, s.length()-1) : s.toString();
			}	
			// 添加请求到到请求队列
			httpManager.addStringRequest(url, headParams, requestCode, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					onSuccess(response, requestCode);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onResponseError(error, requestCode);
				}
			}, headMap);
		}
	}

	/**
	 * 提交请求 delete <br/>
	 * 
	 * @param url
	 *            请求地址
	 * @param isNeedShowDialog
	 *            是否需要显示进度对话框
	 * @param requestCode
	 *            请求代码，当响应成功回调onSuccess方法时，该代码会原样返回
	 * @param headMap
	 *            请求头
	 */
	public void stringRequestDelete(String url, boolean isNeedShowDialog, final int requestCode, final Map<String, String> headMap) {
		// Same offline handling as stringRequest; the response arrives at the String onSuccess
		// overload.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.show(this, "(>_<)网络不给力呀!");
		} else {
			// 是否需要显示进度框
			if (isNeedShowDialog) {
				showProgressDialog();
			}
			System.currentTimeMillis();
			// 添加请求到到请求队列
			httpManager.addStringRequestDelete(url, requestCode, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					onSuccess(response, requestCode);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onResponseError(error, requestCode);
				}
			}, headMap);
		}
	}

	/**
	 * 提交请求 imageRequest <br/>
	 * 
	 * @param url
	 *            请求地址
	 * @param maxWidth
	 *            图片最大宽度
	 * @param maxHeight
	 *            图片最大高度
	 * @param isNeedShowDialog
	 *            是否需要显示进度对话框
	 * @param cropType
	 *            图片剪切类型（参照ImageView.ScaleType）
	 * @param decodeConfig
	 *            图片解析格式（参照Bitmap.Config）
	 * @param requestCode
	 *            请求代码，当响应成功回调onSuccess方法时，该代码会原样返回
	 */
	public void imageRequest(String url, int maxWidth, int maxHeight, boolean isNeedShowDialog, ImageView.ScaleType cropType, Bitmap.Config decodeConfig, final int requestCode) {
		System.currentTimeMillis();
		// 是否需要显示进度框
		if (isNeedShowDialog) {
			// The requestCode is passed both to the listeners and to addImageRequest.
			showProgressDialog();
		}
		// 添加请求到到请求队列
		httpManager.addImageRequest(url, maxWidth, maxHeight, cropType, decodeConfig, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				onSuccess(response, requestCode);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onResponseError(error, requestCode);
			}
		}, requestCode);

	}

	/**
	 * 请求成功后回调方法
	 * 
	 * @param response
	 *            响应结果
	 * @param requestCode
	 *            请求代码
	 * @param <T>
	 *            数据结构
	 */
	protected <T> void onSuccess(JsonResult<T> response, int requestCode) {
		dismissProgressDialog();
		// Error codes 2 and 3 show err_msg as a toast; getError() must not return null here.
		if(response.getError().err_code == 2 || response.getError().err_code == 3){
			ToastUtil.show(getApplicationContext(), response.getError().err_msg);
		}
	}


	/**
	 * 请求成功后回调方法
	 * 
	 * @param response
	 *            响应结果
	 * @param requestCode
	 *            请求代码
	 * @param <T>
	 *            数据结构
	 */
	protected <T> void onSuccess(String response, int requestCode) {
		dismissProgressDialog();
		// The raw response body is logged under the "VOLLEY" tag.
		LogUtil.i("VOLLEY", response);
		
	}

	/**
	 * 请求成功后回调方法
	 * 
	 * @param response
	 *            响应结果
	 * @param requestCode
	 *            请求代码
	 * @param <T>
	 *            数据结构
	 */
	protected <T> void onSuccess(Bitmap response, int requestCode) {
		dismissProgressDialog();
	}

	/**
	 * 请求失败回调方法
	 * 
	 * @param error
	 *            错误信息
	 * @param requestCode
	 *            请求代码
	 */
	protected void onResponseError(VolleyError error, int requestCode) {
		// Overrides should call super, or the loading dialog stays on screen after a failure.
		dismissProgressDialog();
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Overlapping requests share one dialog; the first response to arrive dismisses it, and
		// later dismissals find null and do nothing.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void dismissProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so the next showProgressDialog builds a new dialog instead of reshowing the
			// dismissed one.
			loadingDialog = null;
		}
	}
	/**
	 * Cancelled in onDestroy; a cancelled Timer cannot schedule further tasks.
	 */
	public Timer timer=new Timer();
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	// 不保存实例状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Nothing is saved in onSaveInstanceState, so the bundle restored here has no view state
	 * written by this class.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * 结束所有Activity
	 */
	@Override
	public void finishAll() {
		ActivityHistory.removeAll();
	}
	
	public void setErrorAndLog(String requestUrl ,VolleyError error,long  respontTime,String logTypeValue,int successflag,String deviceId) throws UnsupportedEncodingException, JSONException{
		String responseBody = null;
		// Takes the part after the first "=": "JSESSIONID=abc" becomes "abc". If no session is
		// set, the previous value or "nodata" is sent.
		if(application.getSessionId() != null && application.getSessionId().contains("=")) {
			sessionId = application.getSessionId().split("=")[1];
		}
		// Reset on every call, so a success log (null error) sends "nodata" for all four fields.
		errorClass = "nodata";
		errorCode = "nodata";
		errormessage = "nodata";
		errorMessage = "nodata";
		if (null != error) {
			if (null != error.networkResponse) {
				byte[] mByte = error.networkResponse.data;
				// The error body is decoded as UTF-8; if the body is empty, errormessage stays
				// "nodata".
				responseBody = new String(mByte,"utf-8");  
			} else {
				errormessage = ""+error;
			}
			if (null!=responseBody && !responseBody.equals("")) {
				if(responseBody.startsWith("{")){
					// Only bodies starting with "{" are parsed; a body that starts that way but is
					// not valid JSON throws JSONException to the caller.
					JSONObject object= JSONObjectInstrumentation.init(responseBody);
					errorClass = object.optString("class", "nodata");
					errorCode = object.optString("errorCode", "nodata");
					errormessage = object.optString("message", "nodata");
				}else{
					errormessage = ""+error;
			}
			}
			// Spaces are removed, e.g. "Timeout Error" becomes "TimeoutError".
			errorMessage = errormessage.replace(" ", "");
		}
		// Every variable field goes through enc; responsebody is always sent as "nodata", and
		// responseTime and isSuccess are sent as numbers.
		String  urlLogFrom= "http://203.0.113.10/rest/log/save?logFrom=Lorrevo_MS_ANDROID&url="+enc(requestUrl)+"&param="+enc(par)+"&memberId="+enc(memberId)+"&xToken="+enc(token)+"&jSession="+enc(sessionId)+"&errorClass="+enc(errorClass)+"&errorCode="+enc(errorCode)+"&errorMessage="+enc(errorMessage)+"&responsebody=nodata"+"&responseTime="+respontTime+"&isSuccess="+successflag+"&logType="+enc(logTypeValue)+"&deviceId="+enc(deviceId);
	 
		
						Response.Listener<String> listener = new Response.Listener<String>() {
						@Override
							public void onResponse(String response) {
							LogUtil.e("aaa", response+""); 
							}
						};
						Response.ErrorListener errorListener = new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
				};
				StringRequest request = new StringRequest(urlLogFrom, listener, errorListener);
						// 20000 ms timeout, one retry, backoff multiplier 1.0.
						request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
						// Queued under CustomApplication.TAG, so cancelPendingRequests with that
						// tag also drops pending log requests.
						application.addToRequestQueue(request);
	}
	
	private static String enc(String value) throws UnsupportedEncodingException {
		// String.valueOf turns null into "null", so null fields are sent as that text; spaces
		// become "+".
		return URLEncoder.encode(String.valueOf(value), "utf-8");
	}

	public void  countTime(Object obj,String url ,long startTime,boolean isSuccess){
		long endTime = System.currentTimeMillis();
		if (isSuccess) {
			// Elapsed milliseconds: a start of 1000 and an end of 1450 give 450.
			responseTime =(endTime-startTime);
			logType = getLogTypeValue();
			try {
				setErrorAndLog(url, null, responseTime, logType, issuccess ,deviceId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			responseTime =(endTime-startTime);
			logType = getLogTypeValue();
			
			try {
				// On failure obj must be a VolleyError, or the cast throws ClassCastException; the
				// two checked exceptions are only printed.
				setErrorAndLog(url, (VolleyError) obj, responseTime, logType, isFail ,deviceId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	public String getLogTypeValue(){
		
		// Subclasses may override this to change the logType sent with every log.
		return "APIMonitor";
	}
	
	
	@Override
	public void onBackPressed() {
		// Any visible toast is cancelled before the default back handling runs.
		ToastUtil.cancelToast();
		super.onBackPressed();
	}
	
	public String getVerName(Context context) {
		String verName = "";
		try {
			// Returns "" when the package cannot be found.
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
}
