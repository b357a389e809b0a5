/*
 * Builds Volley requests for string, JSON, image and file-upload calls and hands each one to the
 * application object's queue under the caller's integer tag. The single instance comes from
 * getInstance and keeps the application object it fetched when it was built. Session state runs in
 * a loop. The GET, POST and DELETE string requests read the first Set-Cookie response header into
 * the application's session id, as JsonRequest does. The string and JSON-object header builders
 * then send that id back as Cookie on later requests.
 */
package com.lorrevo.components;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.utils.UploadFileRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HttpManager {

    /**
     * Fetches the application object once, and every request built later is queued through it.
     */
    public HttpManager() {
	application = CustomApplication.getInstance();
    }

    private CustomApplication application = null;

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile HttpManager mInstance = null;

    /**
     * 单例模式,获取HttpManager对象实例
     * 
     * @return mInstance HttpManager对象实例
     */
    public static HttpManager getInstance() {
	// The outer check skips the lock once the instance exists. The inner check stops two threads
	// that both passed the outer check from each building an instance.
	if (mInstance == null) {
	    synchronized (HttpManager.class) {
		if (mInstance == null) {
		    mInstance = new HttpManager();
		}
	    }
	}
	return mInstance;
    }

    /**
     * 发起Get请求返回javabean
     * 
     * @param url 请求地址
     * @param clazz 目标实体类
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     */
    public <T> void addGetRequest(String url, final Class<T> clazz, int tag, Listener<JsonResult<T>> listener, ErrorListener errorListener) {
	// The header map is empty, so this request carries no Cookie or User-Agent. JsonRequest still
	// records any Set-Cookie header in the response.
	JsonRequest<T> jsonObjRequest = new JsonRequest<T>(Method.GET, url, null, clazz, listener, errorListener) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headMap = new HashMap<String, String>();
		return headMap;
	    }
	};
	// The tag is queued as its decimal string, for example 7 becomes "7".
	application.addToRequestQueue(jsonObjRequest, "" + tag);
    }

    /**
     * 发起String字符串get请求
     * 
     * @param url 请求地址
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     * @param headMap 请求头
     */
    public void addStringRequest(String url, int tag, Listener<String> listener, ErrorListener errorListener, final Map<String, String> headMap) {

	StringRequest stringReq = new StringRequest(Method.GET, url, listener, errorListener) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> map;
		String sessionId = application.getSessionId();
		// With no caller map, a fresh map is built. Otherwise the fixed headers are written into
		// the caller's own map: they replace any entries of the same name and stay in that map
		// after the call. Cookie is added only when the session id is non-null and non-empty.
		if (headMap == null) {
		    map = new HashMap<String, String>();
		    if (sessionId != null && !sessionId.equals(""))
			map.put("Cookie", sessionId);
		    map.put("User-Agent", "Android");
		    map.put("Content-Encoding", CONTENT_ENCODING);
		    map.put("Content-Type", "application/json");
		    // Only the header names are logged, so the cookie value does not appear in the log.
		    LogUtil.e("headMapS", map.keySet() + "");
		} else {
		    if (sessionId != null && !sessionId.equals(""))
			headMap.put("Cookie", sessionId);
		    headMap.put("User-Agent", "Android");
		    headMap.put("Content-Encoding", CONTENT_ENCODING);
		    headMap.put("Content-Type", "application/json");
		    LogUtil.e("headMap", String.valueOf(headMap.keySet()));
		    map = headMap;
		}
		return map;
	    }

	    @Override
	    protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The whole value of the first header whose name contains "Set-Cookie" becomes the session
		// id. It is later sent back unchanged as Cookie. The name match ignores case.
		for (final String key : response.headers.keySet()) {
		    if (key.toLowerCase(Locale.ROOT).contains("set-cookie")) {
			CustomApplication.getInstance().setSessionId(response.headers.get(key));
			break;
		    }
		}
		String parsed;
		try {
		    // The body is always decoded as UTF-8 rather than by a charset named in the response.
		    // Only if UTF-8 is unsupported does it fall back to the platform default.
		    parsed = new String(response.data, PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
		    parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	    }
	};
	// DefaultRetryPolicy with 15000 ms, 1 retry and multiplier 1.0 allows two attempts. The first
	// gets 15000 ms, and the retry gets 15000 + 15000 × 1.0 = 30000 ms.
	stringReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
	application.addToRequestQueue(stringReq, "" + tag);
    }

    /**
     * 发起String字符串post请求
     * 
     * @param url 请求地址
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     * @param headMap 请求头
     */
    public void addStringRequest(String url, final Map<String, String> params, int tag, Listener<String> listener, ErrorListener errorListener, final Map<String, String> headMap) {

	StringRequest stringReq = new StringRequest(Method.POST, url, listener, errorListener) {
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes these entries as form fields in the POST body. A null map sends no body.
		return params;
	    }

	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> map;
		String sessionId = application.getSessionId();
		// Same header rules as the GET string request, including writing into the caller's map
		// when one is given.
		if (headMap == null) {
		    map = new HashMap<String, String>();
		    if (sessionId != null && !sessionId.equals(""))
			map.put("Cookie", sessionId);
		    map.put("User-Agent", "Android");
		    map.put("Content-Encoding", CONTENT_ENCODING);
		    map.put("Content-Type", "application/json");
		    LogUtil.e("headMapS", map.keySet() + "");
		} else {
		    if (sessionId != null && !sessionId.equals(""))
			headMap.put("Cookie", sessionId);
		    headMap.put("User-Agent", "Android");
		    headMap.put("Content-Encoding", CONTENT_ENCODING);
		    headMap.put("Content-Type", "application/json");
		    LogUtil.e("headMap", String.valueOf(headMap.keySet()));
		    map = headMap;
		}
		return map;
	    }

	    @Override
	    protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Same cookie capture as the GET string request, so a POST such as a login also updates
		// the session id.
		for (final String key : response.headers.keySet()) {
		    if (key.toLowerCase(Locale.ROOT).contains("set-cookie")) {
			CustomApplication.getInstance().setSessionId(response.headers.get(key));
			break;
		    }
		}
		String parsed;
		try {
		    parsed = new String(response.data, PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
		    parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	    }
	};
	stringReq.setShouldCache(true);
	stringReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
	application.addToRequestQueue(stringReq, "" + tag);
    }

    /**
     * 发起jsonObject请求--post
     * 
     * @param url 请求地址
     * @param jsonParams Json请求数据
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     * @param headMap 请求头
     */
    public void addJsonObjectRequest(String url, final JSONObject jsonParams, int tag, Listener<JSONObject> listener, ErrorListener errorListener, final Map<String, String> headMap) {
	// A null body is passed here because the overridden getBody serializes jsonParams when Volley
	// sends the request.
	JsonObjectRequest jobjRequest = new JsonObjectRequest(Method.POST, url, (JSONObject) null, listener, errorListener) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		// Unlike the string requests, no Content-Type is put here, so the content type comes from
		// the JsonObjectRequest parent.
		Map<String, String> map;
		String sessionId = application.getSessionId();
		if (headMap == null) {
		    map = new HashMap<String, String>();
		    if (sessionId != null && !sessionId.equals(""))
			map.put("Cookie", sessionId);
		    map.put("User-Agent", "Android");
		    map.put("Content-Encoding", CONTENT_ENCODING);
		} else {
		    if (sessionId != null && !sessionId.equals(""))
			headMap.put("Cookie", sessionId);
		    headMap.put("User-Agent", "Android");
		    headMap.put("Content-Encoding", CONTENT_ENCODING);
		    map = headMap;
		}
		return map;
	    }

	    @Override
	    public byte[] getBody() {
		byte[] data = null;
		try {
		    // The JSON is turned into text and then into UTF-8 bytes. If the charset were
		    // unsupported, the error is logged and null is returned, so the request goes out with
		    // no body.
		    data = JSONObjectInstrumentation.toString(jsonParams).getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
		    LogUtil.e("UnsupportedEncodingException", e.getMessage());
		}
		return data;
	    }
	};
	jobjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
	application.addToRequestQueue(jobjRequest, "" + tag);
    }

    /**
     * 发起jsonObject请求--get
     * 
     * @param url 请求地址
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     * @param headMap 请求头
     */
    public void addJsonObjectRequest(String url, int tag, Listener<JSONObject> listener, ErrorListener errorListener, final Map<String, String> headMap) {
	// This GET sends no body. Its response is parsed by the JsonObjectRequest parent, which does
	// not look at Set-Cookie, so these replies never change the session id.
	JsonObjectRequest jobjRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null, listener, errorListener) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> map;
		String sessionId = application.getSessionId();
		if (headMap == null) {
		    map = new HashMap<String, String>();
		    if (sessionId != null && !sessionId.equals(""))
			map.put("Cookie", sessionId);
		    map.put("User-Agent", "Android");
		    map.put("Content-Encoding", CONTENT_ENCODING);
		} else {
		    if (sessionId != null && !sessionId.equals(""))
			headMap.put("Cookie", sessionId);
		    headMap.put("User-Agent", "Android");
		    headMap.put("Content-Encoding", CONTENT_ENCODING);
		    map = headMap;
		}
		return map;
	    }
	};
	// Same two-attempt policy as the string requests: 15000 ms, then 30000 ms.
	jobjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
	application.addToRequestQueue(jobjRequest, "" + tag);
    }

    /**
     * 发起图片请求
     * 
     * @param url 请求地址
     * @param maxWidth 允许的最大宽度
     * @param maxHeight 允许的最大高度
     * @param scaleType 图片显示方式
     * @param decodeConfig 图片解码配置
     * @param listener 成功回调
     * @param errorListener 异常回调
     * @param tag 请求标签
     */
    public void addImageRequest(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Listener<Bitmap> listener, ErrorListener errorListener, int tag) {
	// In Volley's ImageRequest, a maxWidth or maxHeight of 0 leaves that side unbounded. The
	// request keeps Volley's default headers and retry policy.
	ImageRequest iReq = new ImageRequest(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
	application.addToRequestQueue(iReq, "" + tag);
    }

    /**
     * post请求数据返回javabean
     * 
     * @param url 请求地址
     * @param params 请求参数
     * @param target 目标实体类
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     */
    public <T> void addPostRequest(String url, final Map<String, String> params, final Class<T> target, int tag, Listener<JsonResult<T>> listener, ErrorListener errorListener) {
	// The params go both to the constructor and to getParams. Only getParams feeds the form body.
	JsonRequest<T> jsonObjRequest = new JsonRequest<T>(Method.POST, url, params, target, listener, errorListener) {

	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	    }

	    // The header map is empty, so this POST carries no session cookie, but JsonRequest still
	    // stores a new Set-Cookie value from the reply.
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> headers = new HashMap<String, String>();
		return headers;
	    }
	};
	application.addToRequestQueue(jsonObjRequest, "" + tag);
    }

    /**
     * 发起上传文件请求
     * 
     * @param url 请求地址
     * @param params 请求参数
     * @param fileKey 文件关键字
     * @param file 待上传文件
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     */
    public void addUploadRequest(String url, final Map<String, String> params, String fileKey, File file, int tag, Listener<String> listener, ErrorListener errorListener) {
	// The upload sends an empty header map, so no session cookie goes with the file.
	UploadFileRequest uploadFileRequest = new UploadFileRequest(url, errorListener, listener, fileKey, file, params) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<>();
		return headers;
	    }
	};
	application.addToRequestQueue(uploadFileRequest, "" + tag);
    }

    /**
     * 发起多个文件上传请求
     * 
     * @param url 请求地址
     * @param params 请求参数
     * @param fileKeys 文件关键字
     * @param files 待上传文件集合
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     */
    public void addUploadsRequest(String url, final Map<String, String> params, List<String> fileKeys, List<File> files, int tag, Listener<String> listener, ErrorListener errorListener) {
	// The key and file lists are passed to UploadFileRequest exactly as given. Headers are again
	// empty.
	UploadFileRequest uploadFileRequest = new UploadFileRequest(url, errorListener, listener, fileKeys, files, params) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<>();
		return headers;
	    }
	};
	application.addToRequestQueue(uploadFileRequest, "" + tag);
    }

    /**
     * 发起String字符串delete请求
     * 
     * @param url 请求地址
     * @param tag 请求标签
     * @param listener 成功回调
     * @param errorListener 异常回调
     * @param headMap 请求头
     */
    public void addStringRequestDelete(String url, int tag, Listener<String> listener, ErrorListener errorListener, final Map<String, String> headMap) {

	StringRequest stringReq = new StringRequest(Method.DELETE, url, listener, errorListener) {
	    @Override
	    public Map<String, String> getHeaders() throws AuthFailureError {
		// Headers here differ from the other string requests. A map is returned only when a
		// session id exists, and then it holds just Cookie, plus the caller's entries if a map was
		// given. With no session id, Volley's default headers are used and any caller map is
		// ignored.
		String sessionId = application.getSessionId();
		if (headMap == null) {
		    Map<String, String> map = new HashMap<String, String>();
		    if (sessionId != null && !sessionId.equals("")) {
			map.put("Cookie", sessionId);
			return map;
		    }
		} else {
		    if (sessionId != null && !sessionId.equals("")) {
			headMap.put("Cookie", sessionId);
			return headMap;
		    }
		}
		return super.getHeaders();
	    }

	    @Override
	    protected Response<String> parseNetworkResponse(NetworkResponse response) {
		for (final String key : response.headers.keySet()) {
		    if (key.toLowerCase(Locale.ROOT).contains("set-cookie")) {
			CustomApplication.getInstance().setSessionId(response.headers.get(key));
			break;
		    }
		}
		// The parent StringRequest decodes with the charset named in the response headers, not a
		// fixed UTF-8. This request keeps Volley's default retry policy.
		return super.parseNetworkResponse(response);
	    }
	};
	application.addToRequestQueue(stringReq, "" + tag);
    }

    /**
     * Used to decode string responses and to encode the JSON-object request body.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Sent as the Content-Encoding header value by the string and JSON-object requests. The DELETE
     * request does not send it.
     */
    protected static final String CONTENT_ENCODING = "gzip";

}
