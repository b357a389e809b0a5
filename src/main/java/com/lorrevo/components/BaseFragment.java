/*
 * Base Fragment that wraps HttpManager requests with a loading dialog and a network check, and
 * reports request timing and errors to a remote log endpoint. onCreate must run first, because it
 * fetches HttpManager, the member id and token from shared preferences, and the device id. Each
 * request method routes Volley callbacks, with the caller's tag, to an overloaded onSuccess or to
 * onResponseError. Those hooks close the dialog, and subclasses override them to handle data.
 * countTime turns a start time into a duration and calls setErrorAndLog, which also reads state
 * left by earlier calls, such as par and the session id.
 */
package com.lorrevo.components;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that its own root view consumes touches; see onTouch.
 */
@Instrumented
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Created on first show and set back to null on dismiss, so each fragment tracks at most one
     * dialog. A second show before a dismiss reuses the same dialog.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set in onCreate; any request method called before that dereferences null.
     */
    private HttpManager httpManager = null;
    private SharedPreferences preferences;
    /**
     * Last measured duration in milliseconds, written by countTime.
     */
    long responseTime;// 请求时间
    private String memberId;// 会员卡号
    private String token;// token
    /**
     * Holds only the part after '=' of the application's session id, filled by setErrorAndLog; it
     * stays "nodata" until then.
     */
    private String sessionId = "nodata";
    private CustomApplication application = null;
    /**
     * Params of the most recent POST-style call, joined as k=v pairs separated by commas. Every
     * later log sends this as its param field, whichever request that log is for.
     */
    private String par = "nodata";
    /**
     * setErrorAndLog resets these error fields to "nodata" at its start, so one failure's details
     * never carry into the next log.
     */
    private String errorClass = "nodata";
    private String errorCode = "nodata";
    private String errormessage = "nodata";
    /**
     * Copy of errormessage with all spaces removed; this copy is the one sent.
     */
    private String errorMessage = "nodata";
    private String deviceId = "nodata";// 用户唯一标识
    public Timer timer = new Timer();
    /**
     * countTime overwrites this with 1 on success or with isFail's 2 on failure.
     */
    private int issuccess = 1;//接口调用成功为1，失败为2
    private int isFail = 2;//接口调用成功为1，失败为2
    private String logType;//日志类型
    /**
     * Set through setOnItemClickListener; when present, it takes over the JsonResult success path.
     */
    private DateparseSuccessListener dateparseSuccessListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpManager = HttpManager.getInstance();
        // The member id and token are read only once, here, so later changes to preferences are
        // not seen until the fragment is created again. Missing values become "nodata", which then
        // appears in the log URL.
        preferences = getActivity().getSharedPreferences("LORREVO",
                Context.MODE_PRIVATE);
        memberId = preferences.getString("uid", "nodata");
        token = preferences.getString("mobiToken", "nodata");
        application = CustomApplication.getInstance();
        deviceId = application.getDeviceId_2();
    }

    public <T> void getRequest(String url,
                               Class<T> jsonObjectClass, boolean isNeedShowDialog, final int tag) {
        System.currentTimeMillis();
        // With no attached activity the call does nothing at all, not even show the dialog.
        if (this.getActivity() != null) {
            if (isNeedShowDialog) {
                showProgressDialog();
            }
            // When offline, a toast takes the place of the request and the dialog just shown is
            // closed, so no callback ever runs.
            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                // The tag goes to HttpManager and comes back through both listeners, so a subclass
                // can tell which request answered.
                httpManager.addGetRequest(url, jsonObjectClass, tag,
                        new Response.Listener<JsonResult<T>>() {
                            @Override
                            public void onResponse(JsonResult<T> response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        });
            }
        }

    }

    public <T> void postRequest(String url,
                                Map<String, String> params, Class<T> jsonObjectClass,
                                boolean isNeedShowDialog, final int tag) {
        if (this.getActivity() != null) {
            if (isNeedShowDialog) {
                showProgressDialog();
            }

            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                System.currentTimeMillis();
                // par is reset first so that a call without params does not log the previous
                // call's params.
                par = "nodata";
                if (params != null && !params.isEmpty()) {
                    Map<String, String> param = params;
                    StringBuffer s = new StringBuffer();
                    for (String key : param.keySet()) {
                        String keys = key;
                        String value = param.get(key);
                        s = s.append(keys).append("=").append(value)
                                .append(",");
                    }
                    // Example: {a=1, b=2} builds "a=1,b=2," and the substring drops the final
                    // comma to give "a=1,b=2"; the pair order follows the map's iteration.
                    par = s.toString().substring(0, s.length() - 1);
                }
                // The original params map is what gets sent; par is used only for logging.
                httpManager.addPostRequest(url, params, jsonObjectClass, tag,
                        new Response.Listener<JsonResult<T>>() {
                            @Override
                            public void onResponse(JsonResult<T> response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        });
            }
        }
    }

    // get接口 string请求
    public void stringRequest(String url , boolean isNeedShowDialog,
                              final int tag, final Map<String, String> headMap) {
        if (this.getActivity() != null) {
            if (isNeedShowDialog) {
                showProgressDialog();
            }

            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                System.currentTimeMillis();
                httpManager.addStringRequest(url, tag,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        }, headMap);
            }
        }
    }

    // post请求 string请求
    public void stringRequest(String url,
                              Map<String, String> params, boolean isNeedShowDialog,
                              final int tag, final Map<String, String> headMap) {
        System.currentTimeMillis();
        // The dialog is requested before the activity check here, but showProgressDialog itself
        // does nothing without an activity.
        if (isNeedShowDialog) {
            showProgressDialog();
        }
        if (this.getActivity() != null) {
            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                // Same k=v joining as postRequest, so the next log reports these params.
                par = "nodata";
                if (params != null && !params.isEmpty()) {
                    Map<String, String> param = params;
                    StringBuffer s = new StringBuffer();
                    for (String key : param.keySet()) {
                        String keys = key;
                        String value = param.get(key);
                        s = s.append(keys).append("=").append(value)
                                .append(",");
                    }
                    par = s.toString().substring(0, s.length() - 1);
                }
                httpManager.addStringRequest(url, params, tag,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        }, headMap);
            }
        }
    }

    // 删除接口
    public void stringRequestDelete(String url,
                                    boolean isNeedShowDialog,
                                    final int tag, final Map<String, String> headMap) {
        System.currentTimeMillis();
        if (isNeedShowDialog) {
            showProgressDialog();
        }
        if (this.getActivity() != null) {
            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                // A delete takes only url, tag and headers, with no params.
                httpManager.addStringRequestDelete(url, tag,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        }, headMap);
            }
        }
    }

    // json对象请求
    public void addJsonObjectRequest(String url,
                                     boolean isNeedShowDialog, final int tag,
                                     final Map<String, String> headMap) {
        System.currentTimeMillis();
        if (isNeedShowDialog) {
            showProgressDialog();
        }
        if (this.getActivity() != null) {
            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                httpManager.addJsonObjectRequest(url, tag,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        }, headMap);
            }
        }
    }

    /**
     * Same flow as the overload above, except that params is also passed on to HttpManager.
     */
    public void addJsonObjectRequest(String url,
                                     JSONObject params, boolean isNeedShowDialog, final int tag,
                                     final Map<String, String> headMap) {
        if (isNeedShowDialog) {
            showProgressDialog();
        }
        if (this.getActivity() != null) {
            System.currentTimeMillis();
            if (!CommonUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtil.show(this.getActivity(), "(>_<)网络不给力呀!");
                dismissProgressDialog();
            } else {
                httpManager.addJsonObjectRequest(url, params, tag,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                onSuccess(response, tag);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onResponseError(error, tag);
                            }
                        }, headMap);
            }
        }
    }

    // 图片请求
    public void imageRequest(String url, int maxWidth,
                             int maxHeight, boolean isNeedShowDialog, ImageView.ScaleType scaleType,
                             android.graphics.Bitmap.Config decodeConfig, final int tag) {
        // Unlike the other request methods, this one checks neither the activity nor the network,
        // so the request is always queued. The tag is passed to the listeners and also as
        // HttpManager's last argument.
        System.currentTimeMillis();
        if (isNeedShowDialog) {
            showProgressDialog();
        }
        httpManager.addImageRequest(url, maxWidth, maxHeight,
                scaleType, decodeConfig, new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        onSuccess(response, tag);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onResponseError(error, tag);
                    }
                }, tag);
    }

    protected <T> void onSuccess(JsonResult<T> response, int tag) {
        // When a DateparseSuccessListener is set, it alone handles the result and no error toast
        // appears.
        if (dateparseSuccessListener != null) {
            dismissProgressDialog();
            dateparseSuccessListener.parseData();
        } else {
            dismissProgressDialog();
            // Without a listener, only err_code 2 or 3 shows err_msg as a toast, and only while an
            // activity is attached.
            if (getActivity() != null && response != null && response.getError() != null && (response.getError().err_code == 2 || response.getError().err_code == 3)) {
                ToastUtil.show(getActivity().getApplicationContext(), response.getError().err_msg);
            }
        }

    }

    /**
     * This overload and the ones below only close the dialog. Subclasses that override them should
     * call super so the dialog still closes.
     */
    protected <T> void onSuccess(String response, int tag) {
        dismissProgressDialog();
    }

    protected void onSuccess(JSONObject response, int tag) {
        dismissProgressDialog();
    }

    protected <T> void onSuccess(Bitmap response, int tag) {
        dismissProgressDialog();
    }

    /**
     * Every failure closes the dialog; subclasses add their own handling by overriding.
     */
    protected void onResponseError(VolleyError error, int tag) {
        dismissProgressDialog();
    }

    /**
     * 日志上传
     */
    public void setErrorAndLog(String requestUrl, VolleyError error, long responseTime, String logType, int isSuccess, String deviceId) throws UnsupportedEncodingException, JSONException {
        // body stays null when there is no error, or when the error carries no network response.
        String body = null;
        // Example: "JSESSIONID=abc" gives "abc", and "a=b=c" keeps only "b". Without any "=", the
        // previous sessionId is kept.
        if (application.getSessionId() != null && application.getSessionId().contains("=")) {
            sessionId = application.getSessionId().split("=")[1];
        }
        errorClass = "nodata";
        errorCode = "nodata";
        errormessage = "nodata";
        errorMessage = "nodata";
        // countTime passes null on success, which leaves all error fields at "nodata".
        if (error != null) {
            if (error.networkResponse != null) {
                byte[] data = error.networkResponse.data;
                // The body is decoded as UTF-8 whatever the response headers say.
                body = new String(data, "utf-8");
            } else {
                errormessage = error + "";
            }
            // An empty body leaves errormessage at "nodata".
            if (body != null && !body.equals("")) {
                if (body.startsWith("{")) {
                    // Each field falls back to "nodata" when missing. A body that starts with "{"
                    // but is not valid JSON throws JSONException out of this method.
                    JSONObject object = JSONObjectInstrumentation.init(body);
                    errorClass = object.optString("class", "nodata");
                    errorCode = object.optString("errorCode", "nodata");
                    errormessage = object.optString("message", "nodata");
                } else {
                    // A body that does not look like JSON falls back to the error's toString.
                    errormessage = error + "";
                }

            }
            // Example: "Timeout error" becomes "Timeouterror".
            errorMessage = errormessage.replace(" ", "");
        }
        // Every value except responseTime and isSuccess goes through enc, and responsebody is
        // always "nodata". The logType and deviceId used here are the parameters, which shadow the
        // fields of the same names.
        String url = "http://203.0.113.10/rest/log/save?logFrom=Lorrevo_MS_ANDROID&url=" + enc(requestUrl) + "&param=" + enc(par) + "&memberId=" + enc(memberId) + "&xToken=" + enc(token) + "&jSession=" + enc(sessionId) + "&errorClass=" + enc(errorClass) + "&errorCode=" + enc(errorCode) + "&errorMessage=" + enc(errorMessage) + "&responsebody=" + "nodata" + "&responseTime=" + responseTime + "&isSuccess=" + isSuccess + "&logType=" + enc(logType) + "&deviceId=" + enc(deviceId);

        Response.Listener<String> successListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The log response is only printed and parsed, and the parsed result is not
                    // kept.
                    LogUtil.e("aaa", String.valueOf(response));
                    JSONObjectInstrumentation.init(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        // 发送日志请求
        StringRequest request = new StringRequest(url, successListener, errorListener);
        // 设置超时时间为20s,最大重试次数为1次
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Queued on the application's own request queue instead of through HttpManager, so no tag,
        // dialog or callback hook is involved.
        application.addToRequestQueue(request);
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        // String.valueOf turns null into "null", so unset values are sent as that text instead of
        // throwing.
        return URLEncoder.encode(String.valueOf(s), "utf-8");
    }

    private void showProgressDialog() {
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }

            // The back key can close the dialog but an outside touch cannot. A reused dialog gets
            // the same settings again.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    private void dismissProgressDialog() {

        // Nulling the field makes the next show build a fresh dialog for whatever activity is
        // attached then. Dismissing when nothing is shown does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as the touch listener of its root view.
        view.setOnTouchListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fragment名称
     *
     * @return
     */
    public abstract String getFragmentName();

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 计算请求所用时间
    public void countTime(Object obj, String url, long requestStartTime, boolean isSuccess) {
        // Example: a start of 1000 and a current time of 1350 give a responseTime of 350.
        long requestEndTime = System.currentTimeMillis();
        if (isSuccess) {
            responseTime = requestEndTime - requestStartTime;
            // getLogTypeValue can be overridden, so a subclass controls the logType that is sent.
            logType = getLogTypeValue();
            issuccess = 1;
            try {
                // On success obj is ignored and null is passed as the error.
                setErrorAndLog(url, null, responseTime, logType, issuccess, deviceId);
            } catch (UnsupportedEncodingException e) {
                // Encoding and parse failures are printed and dropped, so logging never throws to
                // the caller.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            responseTime = requestEndTime - requestStartTime;
            logType = getLogTypeValue();
            issuccess = isFail;
            try {
                // On failure, obj must be a VolleyError or null, because it is cast.
                setErrorAndLog(url, (VolleyError) obj, responseTime, logType, issuccess, deviceId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 默认日志类型
    public String getLogTypeValue() {
        // Default value used by countTime when a subclass does not override this.
        return "APIMonitor";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the root view, so touches do not pass through to
        // views underneath it.
        return true;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @param context
     * @return 当前应用的版本名称
     */
    public String getVerName(Context context) {
        String verName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            verName = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stays "" when the package cannot be found.
        return verName;
    }

    public void clearToken() {
        // commit writes synchronously. The token field read in onCreate keeps its old value.
        preferences.edit().remove("mobiToken").commit();
        application.clearSessionId();
    }

    /**
     * Empty by default; subclasses override it to react to a lost token.
     */
    public void tokenLoseJumpToLogin() {

    }

    public void setOnItemClickListener(DateparseSuccessListener dateparseSuccessListener) {
        // Only onSuccess(JsonResult, int) consults this listener. Passing null restores the toast
        // behaviour.
        this.dateparseSuccessListener = dateparseSuccessListener;
    }

    // 数据解析成功时的回调
    public interface DateparseSuccessListener {
        /**
         * Called with no arguments after the dialog is closed; the response is not passed to it.
         */
        public void parseData();
    }
}
