/*
 * Shows a member-card login form with an image captcha, checks the typed captcha on the device,
 * then posts the username and password to a login endpoint through OkHttp. A successful reply
 * stores the member profile and mobiToken in the shared "LORREVO" preferences, sets the JPush
 * alias and calls loginTask, which registers the device through BaseFragment's stringRequest with
 * tag 22. The tag-22 reply stores a code and then either opens the card info screen or, when the
 * arguments carry TAG "member", requests an encrypted uid (tag 11) and opens a member web page
 * with it. onSuccess and onResponseError both dispatch on the integer tag given when each request
 * was made.
 */
package com.lorrevo.activitys.home;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.MyAccountLoginFragment;
import com.lorrevo.activitys.webview.LoginAreaWebFragment;
import com.lorrevo.activitys.webview.MemberAreaWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.RandomCode;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.TimeStamp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by HomeFragmentActivity, because onCreate casts getActivity() to it and later
 * calls onTabSelected and list4 on it.
 */
public class PhoneVipCardLoginFragment extends BaseFragment implements View.OnClickListener {
    private HomeFragmentActivity homeActivity;
    private static final String TAG = "PhoneVipCardFragment";
    private EditText et_username;
    private EditText et_psw;
    private EditText et_randomcode;
    private ImageButton ibtnLeft;
    private ImageView randomCodeImage;
    private RandomCode randomCode;
    private TextView loginTextView;
    private TextView tv_forget;
    private TextView tv_register;
    private TextView account_forgetnumber_textView;
    private CustomApplication application;
    private SharedPreferences preferences;
    /**
     * Saved uid and password read in onCreate; they only pre-fill the form, and login reads the
     * fields again.
     */
    private String uid = "";
    private String psw = "";
    private String verName;
    /**
     * Shown while the OkHttp login runs; the request callbacks dismiss it.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Arguments captured in onCreateView; the tag-22 reply reads "TAG" from them to choose the
     * next screen.
     */
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeFragmentActivity) getActivity();
        randomCode = new RandomCode(this.homeActivity);
        application = (CustomApplication) homeActivity.getApplication();
        // The same "LORREVO" preferences file that PromotionFragment reads "verName" from; login
        // results are written back into it.
        preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);

        loadingDialog = new LoadingDialog(this.getActivity());
        uid = preferences.getString("uid", "");
        psw = preferences.getString("password", "");
        // Sent as the "v" parameter on the device-token and encrypt requests.
        verName =  preferences.getString("verName", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        randomCodeImage = (ImageView) view.findViewById(R.id.randomcode_imagev);
        
        // A captcha is drawn as soon as the view exists, so randomCode has a string to compare
        // against before the first login tap.
        randomCodeImage.setImageBitmap(getRandomCodeBitmap());
        
        loginTextView = (TextView) view.findViewById(R.id.tv_login);
        tv_forget = (TextView) view.findViewById(R.id.tv_forget);
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        account_forgetnumber_textView = (TextView) view.findViewById(R.id.account_forgetnumber_textView);
        account_forgetnumber_textView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        
        et_username = (EditText) view.findViewById(R.id.et_username);
        et_psw = (EditText) view.findViewById(R.id.et_psw);
        et_randomcode = (EditText) view.findViewById(R.id.et_randomcode);

        // Pre-fills the saved credentials; after a successful login the "password" key is removed,
        // so only the uid is restored next time.
        et_username.setText(uid);
        if(psw!=null||!"".equals(psw)){
            et_psw.setText(psw);
        }
        
        initEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout params do not come from the
        // container.
        View view = inflater.inflate(R.layout.phone_vip_card_login, null);
        this.bundle = getArguments();
        return view;
    }

    private void initEvents() {
        ibtnLeft.setOnClickListener(this);
        randomCodeImage.setOnClickListener(this);
    }
    
    private Bitmap getRandomCodeBitmap() {
        // The 70 by 30 dp size is converted to pixels by ScreenUtils, and the text size is passed
        // together with the screen's scaledDensity, so the captcha keeps its proportions across
        // screen densities.
        int width = ScreenUtils.dip2px(homeActivity, 70.0F);
        int height = ScreenUtils.dip2px(homeActivity, 30.0F);
        float fSize = homeActivity.getResources().getDisplayMetrics().scaledDensity;
        Bitmap bitmap = randomCode.createSecurityCodeBitmap(width, height, 16, fSize);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // When the fragment registered under the tag "phoneVipCardLogin" is visible, back switches
        // the host to tab 0 instead of popping, because in that case this screen is the tab's own
        // content rather than a pushed page.
        if (v == ibtnLeft) {
            PhoneVipCardLoginFragment phoneVipCardLogin=(PhoneVipCardLoginFragment) getFragmentManager().findFragmentByTag("phoneVipCardLogin");
            if (phoneVipCardLogin!=null&&phoneVipCardLogin.isVisible()) {
                homeActivity.onTabSelected(0);
            } else {
                getFragmentManager().popBackStack();
            }

        } else if (v == randomCodeImage) {
            // Tapping the image draws a new captcha, which also replaces the string that login
            // compares against.
            randomCodeImage.setImageBitmap(getRandomCodeBitmap());
        } else if (v == loginTextView) {
            login();
        } else if (v == tv_forget) {
            // Each of these three links replaces center_layout_1 with a LoginAreaWebFragment and
            // adds the transaction to the back stack, so back returns to this form.
            String url = "http://vip.retailer.example/VIPMember/resetpasswordMgr.aspx?from=app";
            LoginAreaWebFragment baseFragment = new LoginAreaWebFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            baseFragment.setArguments(bundle);
            transaction.replace(R.id.center_layout_1, baseFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (v == tv_register) {
            String url = "http://vip.retailer.example/VIPMember/card_activate1.aspx?from=app";
            LoginAreaWebFragment fragment = new LoginAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.center_layout_1, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (v == account_forgetnumber_textView) {
            String url = "http://vip.retailer.example/VIPMember/forget_CardNumber.aspx?from=app";
            LoginAreaWebFragment webFragment = new LoginAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            webFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.center_layout_1, webFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    
    private void login() {
        // The local psw shadows the field of the same name; what is sent is the trimmed text in
        // the box.
        final String name = et_username.getText().toString().trim();
        final String psw = et_psw.getText().toString().trim();
        String randomcode = et_randomcode.getText().toString().trim();
        String randomStr = randomCode.getRandomStr();
        // An empty captcha stops here with a toast, and no request is sent.
        if(CommonUtils.isNull(randomcode)){
            Toast.makeText(getActivity(), "请输入验证码!", Toast.LENGTH_SHORT).show();
        }else if (randomcode.equalsIgnoreCase(randomStr)) {
            // Not cancelable, so the dialog stays until one of the callbacks dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "Android");
            String url = "https://www.retailer.example/infinitycommercewebservices/j_spring_security_check";
            // Form-encoded POST with j_username and j_password plus a User-Agent of "Android";
            // OkHttpUtils hands the value returned by parseNetworkResponse to onResponse.
            OkHttpUtils.post().addParams("j_username", name).addParams("j_password", psw).headers(headers).url(url).build().execute(new Callback<String>() {
                @Override
                public String parseNetworkResponse(Response response)
                        throws Exception {
                    // The dialog is dismissed before the body is read, so a failure while reading
                    // still leaves it closed.
                    loadingDialog.dismiss();
                    String resonpos = response.body().string();
                    return resonpos;
                }

                @Override
                public void onError(Call call, Exception e) {
                    loadingDialog.dismiss();
                    String errorMsg = e.getMessage();
                    // The error message is expected to be a JSON body with both "errorCode" and
                    // "message"; getString throws if either is missing, which falls through to the
                    // generic failure toast, as does an empty or null message.
                    if(e.getMessage()!=null&&!e.getMessage().equals("")){
                        JSONObject jsonobject;
                        try {
                            jsonobject = new JSONObject(errorMsg);
                            String errorCode = jsonobject.getString("errorCode");
                            String message = jsonobject.getString("message");
                            // Error code E110004 gets its own wrong-credentials toast; any other
                            // code shows the server's message.
                            if(!StringUtil.isEmpty(errorCode)&&errorCode.equals("E110004")){
                                Toast.makeText(homeActivity, "账号密码错误", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(homeActivity, message==null?"登录失败!":message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(String response) {
                    SharedPreferences.Editor edit;
                    try {
                        edit = preferences.edit();
                        // optString returns "" for absent profile fields, but
                        // getString("mobiToken") throws when the token is missing, so commit is
                        // never reached and none of these edits are saved.
                        JSONObject obj = new JSONObject(response);
                        edit.putString("uid", obj.optString("uid"));
                        edit.putString("firstName", obj.optString("firstName"));
                        edit.putString("lastName", obj.optString("lastName"));
                        edit.putString("email", obj.optString("email"));
                        edit.putString("dateOfBirth", obj.optString("dateOfBirth"));
                        edit.putString("mobile", obj.optString("mobile"));
                        edit.putString("province", obj.optString("province"));
                        edit.putString("town", obj.optString("town"));
                        edit.putString("district", obj.optString("district"));
                        edit.putString("line1", obj.optString("line1"));
                        // Clearing "noVip" and "password" means the next visit pre-fills only the
                        // uid.
                        edit.remove("noVip");
                        String mobiToken = obj.getString("mobiToken");
                        edit.remove("password");
                        edit.putString("mobiToken", mobiToken);
                        edit.commit();
                        final String tags = getJpushTag();
                        // The alias callback ignores its result, so a failed alias registration
                        // goes unnoticed and login continues.
                        JPushInterface.setAlias(homeActivity, tags, new TagAliasCallback(){
                            @Override
                            public void gotResult(int arg0, String arg1,
                                    Set<String> arg2) {
                            }});
                        // Uses the uid from this response, then continues with the device-token
                        // registration under tag 22.
                        loginTask(tags,obj.optString("uid"),"",mobiToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            randomCodeImage.setImageBitmap(getRandomCodeBitmap());
            Toast.makeText(this.getActivity(), "验证码错误!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        NetworkResponse response = error.networkResponse;
        // Only tag 2 is handled here; errors without a networkResponse, such as a timeout, get
        // nothing beyond the base class handling.
        switch (tag) {
        case 2:
            if (response != null) {
                switch (response.statusCode) {
                case 401:
                    // A 401 body is read as JSON; the exact message "Username/Password invalid"
                    // means bad credentials, and any other message is shown as an expired session
                    // or a login on another device. A body that is not JSON is only logged.
                    String errorStr = new String(response.data);
                    try {
                        JSONObject obj = new JSONObject(errorStr);
                        String msg = obj.getString("message");
                        if(msg!=null&&msg.equals("Username/Password invalid")){
                            Toast.makeText(homeActivity, "账号或密码错误", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(homeActivity, "登录失效，或已登录其他设备", Toast.LENGTH_SHORT).show();
                        }
                        
                    } catch (JSONException e) {
                        LogUtil.i("ERROR", e.getMessage());
                    }
                    break;
                case 403:

                    break;
                }
            }
            break;
        }
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        // Case 2 stores the same fields as the OkHttp onResponse, but passes the uid field loaded
        // in onCreate to loginTask, and a JSON error is only printed.
        super.onSuccess(response, tag);
        switch (tag) {
        case 2:
            SharedPreferences.Editor edit;
            try {
                edit = preferences.edit();
                JSONObject obj = new JSONObject(response);
                edit.putString("uid", obj.optString("uid"));
                edit.putString("firstName", obj.optString("firstName"));
                edit.putString("lastName", obj.optString("lastName"));
                edit.putString("email", obj.optString("email"));
                edit.putString("dateOfBirth", obj.optString("dateOfBirth"));
                edit.putString("mobile", obj.optString("mobile"));
                edit.putString("province", obj.optString("province"));
                edit.putString("town", obj.optString("town"));
                edit.putString("district", obj.optString("district"));
                edit.putString("line1", obj.optString("line1"));
                edit.remove("noVip");
                String mobiToken = obj.getString("mobiToken");
                edit.remove("password");
                edit.putString("mobiToken", mobiToken);
                edit.commit(); 
                final String tags = getJpushTag();
                JPushInterface.setAlias(homeActivity, tags, new TagAliasCallback(){
                    @Override
                    public void gotResult(int arg0, String arg1,
                            Set<String> arg2) {
                    }});
                loginTask(tags,uid,"",mobiToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }            
            break;
        case 22:
            try {
                JSONObject objs = new JSONObject(response);
                String Tag = "";
                SharedPreferences.Editor edit1;
                edit1 = preferences.edit();
                // Stores the "code" from the device-token reply; optString stores "" if it is
                // absent.
                String codes = objs.optString("code");
                edit1.putString("code", codes);
                edit1.commit();
                if(bundle!=null){
                    Tag = bundle.getString("TAG");
                }
                // The "member" path encrypts "uid|timestamp" with the app version through a
                // request tagged 11; the result is handled in case 11 below.
                if("member".equals(Tag)){
                    String uid= preferences.getString("uid", "");
                    String url = "http://app.shopservice.example:20000/rest/aes/encrypt?content="+uid+"|"+ TimeStamp.DateToYMdHmsToString(new Date())+"&v="+verName;
                    stringRequest(url, false, 11, null);
                }else{
                    PhoneVipCardInfoFragment loginFragment = new PhoneVipCardInfoFragment();
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("login", "true");
                    loginFragment.setArguments(bundle);
                    trans.replace(R.id.center_layout_1, loginFragment);
                    // commitAllowingStateLoss is used because this runs from a network callback
                    // that can arrive after the activity saved its state, where commit() would
                    // throw.
                    trans.commitAllowingStateLoss();
                }
                // Runs on both paths, so the account container is rebuilt whichever screen is
                // opened.
                resetMyCount();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            
            break;
        case 11:
            // The reply must be a JSON object with a string "object"; it is URL-encoded before
            // being put in the query, and if encoding fails, name stays "".
            JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
            String code = obj.get("object").getAsString();
            String name = "";
            try {
                name = URLEncoder.encode(code, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            String url2 = "http://vip.retailer.example/VIPMember/Member.aspx?param=" + name + "&from=app";
            MemberAreaWebFragment webFragment = new MemberAreaWebFragment();
            FragmentTransaction transaction;
            Bundle bundles = new Bundle();
            bundles.putString("url", url2);
            webFragment.setArguments(bundles);
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.center_layout_1, webFragment);
            // No back stack entry is added, so back does not return to this login form.
            transaction.commitAllowingStateLoss();
            break;
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
    
    private void resetMyCount(){
        // Clears the host's list4 and puts a fresh MyAccountLoginFragment into center_layout_4, so
        // that container is rebuilt after the login.
        homeActivity.list4.clear();
        MyAccountLoginFragment webFragment = new MyAccountLoginFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.center_layout_4, webFragment);
        transaction.commitAllowingStateLoss();
    }

    // The push alias is the device id; the random/time string built here is not used.
    private String getJpushTag() {
        String tag = "";
        final StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        // The value falls in 100000 to 999999 and is followed by the current millis.
        int rands = Math.abs(rand.nextInt()) % 900000 + 100000;
        long currentTimeMillis = System.currentTimeMillis();
        sb.append(String.valueOf(rands)).append(String.valueOf(currentTimeMillis));
        TelephonyManager telephonyManager = (TelephonyManager) homeActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
        tag = telephonyManager.getDeviceId();
        return tag;
    }

    /**
     * The number parameter is accepted but not added to the request.
     */
    private void loginTask(final String tags,final String string, final String number,final String mobileToken) {
        String url = "http://app.shopservice.example:20000/rest/deviceToken/save?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", string);
        params.put("token", tags);
        params.put("mobileToken",mobileToken);
        params.put("type", "android");
        params.put("v", verName);
        // Posted with tag 22, so the reply reaches onSuccess case 22, which stores the code and
        // chooses the next screen.
        stringRequest(url,params, true,  22,null);
    }
}
