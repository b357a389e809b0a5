/*
 * Runs the account login screen inside HomeActivity. Each time it resumes it reads the saved login
 * state from the "LORREVO" preferences and either swaps in MyAccountVipMessageFragment or builds
 * the login form. The form switches between a member panel (account, password and a locally drawn
 * picture code) and a phone panel (SMS code). Member login posts the credentials with OkHttpUtils,
 * stores the returned profile, fetches the courier list once, then sets the JPush alias and saves
 * the device token. Each stringRequest carries an integer tag, and onSuccess and onResponseError
 * dispatch on that tag, so each step's result picks the next call.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.webview.fragement.LoginAreaWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.RandomCode;
import com.lorrevo.utils.RegUtil;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
@Instrumented 
public class LoginFragment extends  BaseFragment implements  View.OnClickListener {
	/**
	 * Host activity cast in onCreate; used for preferences, toasts and tab switching after a token
	 * save.
	 */
	private HomeActivity homeActivity;
	private  String verName;
	private SharedPreferences preferences;
	private EditText et_phones;
	private EditText et_verify;
	private Button tv_gain;
	/**
	 * Phone number captured when the send-code button is pressed; later sent to checkAuthCode and
	 * userToken/save and stored under "number".
	 */
	private  String number;
	/**
	 * Member uid from the login response; registerPushAndLogin passes it to loginTask as the
	 * userId for deviceToken/save.
	 */
	private  String uid;
	private TextView tv_submit;
	private EditText et_psw;
	private EditText et_username;
	private EditText et_randomcode;
	/**
	 * Session id read from the application in onCreateView and stored under "cookie" after a
	 * member login succeeds.
	 */
	private String cookie;
	private CustomApplication application;
	//VIP用户登陆
	private TextView tv_viplogin;
	private TextView tv_buyVIP;
	private TextView tv_noviplogin1;
	private TextView tv_noviplogin2;
	private TextView tv_viplogin1;
	private TextView tv_viplogin2;
	private TextView account_forget_textView;
	private TextView account_activate_textview;
	private TextView account_forgetnumber_textView;
	
	/**
	 * Customer uid from the register response (tag 11); loginTask sends it as userId on the phone
	 * path.
	 */
	private  String novipuid;
	/**
	 * Token shared by both paths: set from the member login "mobiToken", the register "token" or
	 * the checkAuthCode "token", then sent as the X-Token header and the mobileToken parameter.
	 */
	private String mobiToken;
	/**
	 * Phone panel, inflated once in onCreateView; its child views are looked up again each time
	 * the panel is shown.
	 */
	private  View NoVipLogin;
	/**
	 * Member panel, inflated once and re-added to show_login whenever the member tab is chosen.
	 */
	private  View child;
	/**
	 * Arguments captured in initFragemtn; the tag 22 and 23 handlers read their keys to decide
	 * where to go after login.
	 */
	private Bundle bun;
	private LinearLayout show_login;
	/**
	 * Draws the picture code; vipLogin compares the typed code with its getRandomStr().
	 */
	private RandomCode randomCode;
	private ImageView random_code;
	/**
	 * Editor created in onCreateView; every response handler writes through it and commits
	 * synchronously, so onCreateView must run before any response arrives.
	 */
	private SharedPreferences.Editor edit;
	private  CheckBox userRulesBox;
	
	private	View contentView;
	private LoadingDialog loadingDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All later preference, dialog and tab calls go through this HomeActivity reference.
		homeActivity =(HomeActivity) getActivity();
		if (homeActivity != null)
			homeActivity.notifyTabWidgetUpdate();
		application =(CustomApplication) homeActivity.getApplication();
		// Reads the version name from preferences and falls back to getVerName when none is
		// stored; it is appended as "v" to every app server URL.
		preferences= homeActivity.getSharedPreferences("LORREVO", 0);
		verName=preferences.getString("verName","");
		if (StringUtil.isEmpty(verName))
			verName = getVerName(homeActivity);
		loadingDialog = new LoadingDialog(getActivity());
		randomCode = new RandomCode(homeActivity);
		// A "shake" argument of "true" shows the login prompt dialog as soon as the fragment is
		// created.
		if(getArguments()!=null&&"true".equals(getArguments().getString("shake"))){
			fromShakeDialog();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the page with no parent; the form views inside it are bound later by initViews.
		contentView = inflater.inflate(R.layout.activity_myaccount_login, null);
		// show_login is still null here, so both panels are inflated without parent layout params;
		// onResume gives them MATCH_PARENT params afterwards.
		child = inflater.inflate(R.layout.activity_myaccount_viplogin,show_login,false);
		NoVipLogin = inflater.inflate(R.layout.activity_myaccount_noviplogin,show_login,false);
		userRulesBox = (CheckBox) NoVipLogin.findViewById(R.id.userRuls_checkbox);
		// The terms box starts checked, and submit refuses to continue while it is unchecked.
		userRulesBox.setChecked(true);//默认勾选同意下述条款
		edit=preferences.edit();
		cookie = application.getSessionId();
		return contentView;
	}
	/**
	 * Runs on every resume. A stored "uid" (member) or "noVip" (phone user) replaces this page
	 * with the message fragment. With neither stored, the login form is built instead.
	 */
	private void initFragemtn(){
		
		//判断是否登陆成功
		bun =this.getArguments();
		String uid=preferences.getString("uid", "");
		String isvip=preferences.getString("noVip", "");
		String token=preferences.getString("mobiToken", "");
		Log.e("TAG", "uid:"+uid);
		Log.e("TAG", "noVip:"+isvip);
		Log.e("TAG", "token set:"+(token.length()>0));
		if(uid.length()>0){
			  
			MyAccountVipMessageFragment loginFragment=	new MyAccountVipMessageFragment();
			FragmentTransaction trans =getFragmentManager().beginTransaction();
			if(bun!=null){			
			// The member case forwards the original arguments unchanged.
			loginFragment.setArguments(bun);
			}
			// A just-created fragment is never added, so the replace always runs.
			if (!loginFragment.isAdded()) {
				trans.replace(R.id.center_layout_4, loginFragment, "vipMessageFragment")
						.show(loginFragment);
				}
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();

		}else if(isvip.length()>0){
			MyAccountVipMessageFragment noFragment=	new MyAccountVipMessageFragment();
			FragmentTransaction tranes=getFragmentManager().beginTransaction();
			// The phone-user case sends a fresh bundle that carries the "noVip" marker and only
			// copies "tointent" from the original arguments.
			Bundle bundle=new Bundle();
			bundle.putString("noVip", "noVip");
			if(bun!=null && bun.containsKey("tointent")){
			  bundle.putBoolean("tointent", bun.getBoolean("tointent"));
			}
			noFragment.setArguments(bundle);
			if(!noFragment.isAdded()){
			  tranes.replace(R.id.center_layout_4, noFragment,"vipMessageFragment").show(noFragment);
			}
				tranes.addToBackStack(null);
				tranes.commitAllowingStateLoss();
		}else{
			initViews(contentView);
		}
	}

	/**
	 * Converts 70×30 dp to pixels; for example, a density of 2 gives a 140×60 px bitmap. Each call
	 * draws a new code, replacing the string vipLogin checks against.
	 */
	private Bitmap getRandomCodeBitmap(){
		int width = ScreenUtils.dip2px(getActivity(), 70);
		int height =  ScreenUtils.dip2px(getActivity(), 30);
		float textSize = homeActivity.getResources().getDisplayMetrics().scaledDensity;
		Bitmap bitmap = randomCode.createSecurityCodeBitmap(width , height, 16, textSize);
		return bitmap;
	}
	private void initViews(View view) {
		tv_viplogin1 = (TextView) view.findViewById(R.id.tv_viplogin1);
		tv_viplogin2 = (TextView) view.findViewById(R.id.tv_viplogin2);
		tv_noviplogin1 = (TextView) view.findViewById(R.id.tv_noviplogin1);
		tv_noviplogin2 = (TextView) view.findViewById(R.id.tv_noviplogin2);
		tv_viplogin1.setOnClickListener(this);
		tv_noviplogin1.setOnClickListener(this);
		show_login = (LinearLayout) view.findViewById(R.id.show_login);
		// initViews can run again on a later resume while child is still attached, and addView
		// throws for a view that already has a parent, so the old parent is emptied first.
		if(child.getParent()!=null){
			ViewGroup ll=(ViewGroup) child.getParent();
			 ll.removeAllViews();
		}
		show_login.addView(child);
		
		random_code=(ImageView) view.findViewById(R.id.random_code);
		// Draws a new picture code each time the form is built.
		random_code.setImageBitmap(getRandomCodeBitmap());
		
		tv_viplogin=(TextView) view.findViewById(R.id.tv_viplogin);
		tv_viplogin.setOnClickListener(this);
		account_forget_textView=(TextView) view.findViewById(R.id.account_forget_textView);
		account_forget_textView.setOnClickListener(this);
		account_activate_textview=(TextView)view.findViewById(R.id.account_activate_textview);
		account_activate_textview.setOnClickListener(this);
		account_forgetnumber_textView=(TextView) view.findViewById(R.id.account_forgetnumber_textView);
		account_forgetnumber_textView.setOnClickListener(this);
		et_username = (EditText)view.findViewById(R.id.et_username);
		et_psw = (EditText)view.findViewById(R.id.et_psw);
		et_randomcode = (EditText) view.findViewById(R.id.et_randomcode);
		random_code.setOnClickListener(this);

	}

	/**
	 * Sends the SMS code request with tag 10. Success needs no handling because onSuccess falls to
	 * its default; failure shows a toast in onResponseError.
	 */
	private void infoVerify(){
		String url = "http://app.store.example:20000/rest/sendMessage/getAuthCode"+"?phone="+number+"&v="+verName;
		stringRequest(url, false, 10, null);
	}

	/**
	 * Only one endpoint is called, chosen by which identifier is non-empty. The phone path
	 * (googleid empty, number set) saves with tag 23, and the member path (googleid set, number
	 * empty) saves with tag 22. If both identifiers are empty, or both are set, nothing is sent
	 * and no routing happens.
	 */
	private void loginTask(String tags,String googleid,String number, String mobileToken) {
		String url;
		if(googleid.equals("")&&!number.equals("")){//无会员登录
			url = "http://app.store.example:20000/rest/userToken/save"+"?phone="+number+"&token="+tags+"&mobileToken="+mobileToken+"&type=android&userId="+novipuid+"&v="+verName;
			stringRequest(url, false, 23, null);
			Log.e("TAG", "-------->11111<-------");
		}else if(!googleid.equals("")&&number.equals("")){
			
			url = "http://app.store.example:20000/rest/deviceToken/save"+"?userId="+googleid+"&token="+tags+"&mobileToken="+mobileToken+"&type=android&v="+verName;
			stringRequest(url, false, 22, null);
			Log.e("TAG", "-------->2222<-------");
		}
	}

	/**
	 * Registration request with tag 11, sent only when checkAuthCode returned no token; case 11 in
	 * onSuccess reads the token and customer uid from its reply.
	 */
	private void infoSubmit(){
		String url ="https://www.store.example/infinitycommercewebservices/v1/infinity/customers/register";
		stringRequest(url, null, true, 11, null);
	}
	
	@Override
	public void onClick(View v) {
		// The two tab labels each have a selected and an unselected TextView; clicking swaps which
		// pair is visible and which panel fills show_login.
		if(v==tv_viplogin1){
			tv_viplogin1.setVisibility(View.GONE);
			tv_viplogin2.setVisibility(View.VISIBLE);
			tv_noviplogin1.setVisibility(View.VISIBLE);
			tv_noviplogin2.setVisibility(View.GONE);
			show_login.removeAllViews();
			show_login.addView(child);
		}else if(v==tv_noviplogin1){
			tv_viplogin1.setVisibility(View.VISIBLE);
			tv_viplogin2.setVisibility(View.GONE);
			tv_noviplogin1.setVisibility(View.GONE);
			tv_noviplogin2.setVisibility(View.VISIBLE);
			show_login.removeAllViews();
			show_login.addView(NoVipLogin);
			// The phone panel's views and listeners are bound again each time this tab is chosen.
			et_phones = (EditText)  NoVipLogin.findViewById(R.id.et_phones);
			et_verify = (EditText) NoVipLogin.findViewById(R.id.et_verify);
			tv_gain = (Button) NoVipLogin.findViewById(R.id.tv_gain);
			tv_submit = (TextView) NoVipLogin.findViewById(R.id.tv_submit);
			tv_buyVIP =(TextView) NoVipLogin.findViewById(R.id.tv_buyVIP);
			tv_buyVIP.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Adds the product page over the hidden login fragment instead of replacing
					// it, so Back returns to this form with its input kept.
					ProductDetailFragement productDetailFragement = new ProductDetailFragement();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("code", "100403607");
					bundle.putInt("stateFlag", 4);
					productDetailFragement.setArguments(bundle);
					transaction.add(R.id.center_layout_4, productDetailFragement, "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
					transaction.hide(LoginFragment.this);
					transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
					transaction.commitAllowingStateLoss();
				}
			});
			tv_gain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					number = et_phones.getText().toString().trim();
					// The 60-second button timer starts only after a number passes RegUtil.Mobile
					// and the request has been sent; an empty number and a bad format get
					// different toasts.
					boolean fl = RegUtil.Mobile(number);
					if (fl){ infoVerify();
							countDownTimer.start();  
						}else{
						if (number.length() == 0){
							ToastUtil.show(getActivity(), "请输入号码");
						}else{
						ToastUtil.show(getActivity(), "号码格式错误");
						}
					}
				}
			});
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The phone field is checked only for being non-empty; the URL uses number as
					// captured at the last send-code press. The SMS code is Uri-encoded and
					// checked with tag 12.
					if("".equals(et_phones.getText().toString())){
						ToastUtil.show(getActivity(),"请输入手机号"); 
						return;
					}
					if(!userRulesBox.isChecked()){
						ToastUtil.show(getActivity(), "请同意下述条款");
						return;
					}
					if (et_verify.getText().toString().trim().length()>0){
						String url = "http://app.store.example:20000/rest/sendMessage/checkAuthCode"+"?phone="+number+"&authCode="+Uri.encode(et_verify.getText().toString())+"&v="+verName;
						stringRequest(url, false, 12, null);
					} else {
						ToastUtil.show(getActivity(), "请输入短信验证码");
					}
				}
			});
	}else if(v==tv_viplogin){
		vipLogin();
	}else if (v==random_code){
		random_code.setImageBitmap(getRandomCodeBitmap());
	}else if(v==account_activate_textview){
		   // The three account help links each replace this page with a web fragment that loads a
		   // fixed URL and can be popped with Back.
		   String url="http://vip.store.example/vipcenter/card_activate1.aspx?from=app";
			LoginAreaWebFragment webFragment=new LoginAreaWebFragment();
			Bundle bundle=new Bundle();
			bundle.putString("url", url);
			webFragment.setArguments(bundle);
		FragmentTransaction transaction=getFragmentManager().beginTransaction();
		transaction.replace(R.id.center_layout_4, webFragment, "LoginAreaWebFragment");
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}else if(v==account_forget_textView){
		String url="http://vip.store.example/vipcenter/resetpasswordMgr.aspx?from=app";
		LoginAreaWebFragment webFragment=new LoginAreaWebFragment();
		Bundle bundle=new Bundle();
		bundle.putString("url", url);
		webFragment.setArguments(bundle);
		FragmentTransaction transaction=getFragmentManager().beginTransaction();
		transaction.replace(R.id.center_layout_4, webFragment, "LoginAreaWebFragment");
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}else if(v==account_forgetnumber_textView){
		String url="http://vip.store.example/vipcenter/forget_CardNumber.aspx?from=app";
		LoginAreaWebFragment webFragment=new LoginAreaWebFragment();
		Bundle bundle=new Bundle();
		bundle.putString("url", url);
		webFragment.setArguments(bundle);
		FragmentTransaction transaction=getFragmentManager().beginTransaction();
		transaction.replace(R.id.center_layout_4, webFragment, "LoginAreaWebFragment");
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	}


	/**
	 * VIP 登录
	 */
	private void vipLogin() {
		// The checks run in order: account, password, empty code, then a case-insensitive code
		// match. A mismatch draws a new image, so the user must type the new code.
		String name = et_username.getText().toString().trim();
		String psw = et_psw.getText().toString().trim();
		String randomcode = et_randomcode.getText().toString().trim();
		String randomStr=randomCode.getRandomStr();
		if (name.length()==0)ToastUtil.show(getActivity(), "请输入账号!");
		else if (psw.length()==0)ToastUtil.show(getActivity(), "请输入密码!");
		else if(CommonUtils.isNull(randomcode)){
			ToastUtil.show(getActivity(), "请输入验证码!");
		}else if(!randomcode.equalsIgnoreCase(randomStr)){
			random_code.setImageBitmap(getRandomCodeBitmap());
			ToastUtil.show(getActivity(), "验证码错误!");
		}else{
			// Made non-cancelable so the user can't resubmit mid-request; it is dismissed in
			// parseNetworkResponse or onError.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", "Android");
			String url="https://www.store.example/infinitycommercewebservices/j_spring_security_check";
			com.zhy.http.okhttp.OkHttpUtils
					.post()
					.addParams("j_username",name)
					.addParams("j_password", psw)
					.headers(headers)
					.url(url)
					.build()
					.execute(new com.zhy.http.okhttp.callback.Callback<String>() {
						@Override
						public String parseNetworkResponse(okhttp3.Response response) throws Exception {
							loadingDialog.dismiss();
							String resonpos = response.body().string();
								return resonpos;
						}

						@Override
						public void onError(Call call, Exception e) {
							loadingDialog.dismiss();
							String errorCode;
							String message;
							try {
								// An empty error message returns with no toast. Otherwise the
								// message is read as JSON: "E110004" gives the account/password
								// toast, and a missing key throws JSONException, which gives the
								// generic failure toast.
								if (e.getMessage()==null||e.getMessage().equals("")) {
									return;
								}
								JSONObject o=JSONObjectInstrumentation.init(e.getMessage());
								errorCode=o.getString("errorCode");
								message=o.getString("message");
								if (StringUtil.isEmpty(errorCode)==false && errorCode.equals("E110004")){
									ToastUtil.show(homeActivity, "账号密码错误");
								}
								else {
									ToastUtil.show(homeActivity, message==null?"登录失败!":message);
								}
							} catch (JSONException e1) {
								ToastUtil.show(homeActivity, "登录失败!");
							}
						}

						@Override
						public void onResponse(String response) {
							try {
								if (response==null||StringUtil.isEmpty(response)){
									return;
								}
								JSONObject o=JSONObjectInstrumentation.init(response);
								// A successful HTTP reply can still carry an errorCode; any
								// non-empty code stops here with a toast, so no login data is
								// stored.
								if(o.has("errorCode")) {
									String errorCode = o.getString("errorCode");
									if (StringUtil.isEmpty(errorCode) == false && errorCode.equals("E110004")) {
										ToastUtil.show(homeActivity, "账号密码错误");
										return;
									}
									if (StringUtil.isEmpty(errorCode) == false) {
										String message = o.optString("message");
										ToastUtil.show(homeActivity, StringUtil.isEmpty(message) ? "登录失败!" : message);
										return;
									}
								}
								JSONObject obj=JSONObjectInstrumentation.init(response);
								// optString stores "" for any missing profile field, so later uid
								// checks see an empty value instead of null.
								uid = obj.optString("uid");
								Log.e("TAG", "uid:---->"+uid);
								edit.putString("uid", uid);
								edit.putString("firstName", obj.optString("firstName"));
								edit.putString("lastName", obj.optString("lastName"));
								edit.putString("email", obj.optString("email"));
								edit.putString("dateOfBirth", obj.optString("dateOfBirth"));
								edit.putString("mobile", obj.optString("mobile"));
								edit.putString("province", obj.optString("province"));
								edit.putString("town", obj.optString("town"));
								edit.putString("district", obj.optString("district"));
								edit.putString("line1", obj.optString("line1"));
								if(obj.has("pointValue")){
									String pointValue = obj.getString("pointValue");
									edit.putString("pointValue", pointValue);
								}
								mobiToken = obj.optString("mobiToken");
								Log.e("TAG", "mobiToken set:"+(mobiToken.length()>0));
								edit.putString("mobiToken", mobiToken);
								edit.putString("cookie", cookie);
								edit.putString("name",et_username.getText().toString().trim());
								// Only the account name is kept for the next visit; any stored
								// password entry is removed.
								edit.remove("psw");
								edit.commit();
								// The courier list is fetched only while "express" is empty. Its
								// success (tag 100) and its failure both continue to
								// registerPushAndLogin, so login completes either way.
								if(StringUtil.isEmpty(preferences.getString("express",""))){
									getExpressList();
								}else {
									registerPushAndLogin();
								}
						   } catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show(homeActivity, "登录失败!");
							}
						}
					});
		}
	}

	/**
	 * Authenticated with the fresh mobiToken as X-Token; the response is tagged 100.
	 */
	private void getExpressList(){
		String url="https://www.store.example/infinitycommercewebservices/v1/infinity/courierData";
		Map<String, String> headMap = new HashMap<>();
		headMap.put("X-Token", mobiToken);
		stringRequest(url,false,100,headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag){
			case 11:
				try {
					JSONObject obj=JSONObjectInstrumentation.init(response);
					// Registration reply: keeps the token and customer uid, marks the user as a
					// phone user, then saves the push token through loginTask's phone branch.
					mobiToken = obj.optString("token");
					novipuid = obj.optJSONObject("customer").optString("uid");
					edit.putString("mobiToken", mobiToken);
					edit.putString("noVip", "true");
					edit.putString("novipuid", novipuid);
					edit.commit();
					String tags = getJpushTag();
					JPushInterface.setAlias(homeActivity, tags,new TagAliasCallback() {

						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
						}
					});
					// JPush向服务端注册JPushID
					loginTask(tags, "", number, mobiToken);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(homeActivity, "登录失败!");
				}
				return;
			case 12:
				try {
					JSONObject obj=JSONObjectInstrumentation.init(response);
					JSONObject obje=obj.optJSONObject("error");
					String err_code = obje.optString("err_code");
					mobiToken = obj.optString("token");
					// An err_code of "0" counts as a passed check. A reply without a token goes to
					// registration (tag 11) before the push token is saved; a reply with a token
					// saves it directly.
					if(err_code.equals("0")){
						if(mobiToken == null || mobiToken.equals("")){
							infoSubmit();
						}else{
							String tags = getJpushTag();
							JPushInterface.setAlias(homeActivity, tags,new TagAliasCallback() {

								@Override
								public void gotResult(int arg0, String arg1,Set<String> arg2) {
								}
							});
							// JPush向服务端注册JPushID
							loginTask(tags, "", number, mobiToken);
						}
					}else{
						// A failed check shows err_msg only when the server sent one; otherwise it
						// fails silently.
						if(obj!=null && obj.optJSONObject("error")!=null && !StringUtil.isEmpty(obj.optJSONObject("error").optString("err_msg")))
						ToastUtil.show(getActivity(), obj.optJSONObject("error").optString("err_msg"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			case  22:
				try {
					JSONObject obj = JSONObjectInstrumentation.init(response);
					// Stores the returned code, then routes by the first argument key present, in
					// the order shopping, shake, product, banner, mbanner, zsms, feed. With no
					// match, or no arguments, it selects tab 3000.
					String code =obj.optString("code");
					edit.putString("code", code);
					edit.commit();
					if(bun!=null){
						if(bun.getString("shopping")!=null){
							homeActivity.onTabSelected(HomeActivity.HOME_FRAGMENT_INDEX);
						} else if(bun.getString("shake")!=null) {
							if ("true".equals(bun.getString("shake"))) {
								//摇一摇登陆成功去抽奖
								homeActivity.onTabSelected(10013);
							} else
								homeActivity.onTabSelected(100170);
						} else if(bun.getString("product")!=null ){
							// A "product" caller gets result 1314 and the activity closes.
							homeActivity.setResult(1314);
							homeActivity.finish();
						} else if(bun.getString("banner")!=null){
							homeActivity.onTabSelected(10015);
						} else if (bun.getString("mbanner") != null){
							homeActivity.onTabSelected(10016);
						} else if (bun.getString("zsms") != null) {
							homeActivity.onTabSelected(10017);
						} else if (bun.getString("feed") != null) {
							homeActivity.onTabSelected(10018);
						} else {
							homeActivity.onTabSelected(3000);
						}
					}else {
						homeActivity.onTabSelected(3000);
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			case  23:
				   // Hides the keyboard for both phone fields before leaving the page.
				   Activity activity=getActivity();
				    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				     imm.hideSoftInputFromWindow(et_phones.getWindowToken(), 0); //强制隐藏键盘  
				     imm.hideSoftInputFromWindow(et_verify.getWindowToken(), 0); //强制隐藏键盘 
	
					// Phone login state is written only after the token save succeeds. Routing
					// follows the same key order as case 22, but "shopping" selects 10011 and
					// "product" finishes without setting a result.
					edit.putString("mobiToken", mobiToken);
					edit.putString("noVip", "true");
					edit.putString("number", number);
					edit.commit();
					if(bun!=null){
							if(bun.getString("shopping")!=null){
								homeActivity.onTabSelected(10011);
							} else if(bun.getString("shake")!=null){
								if("true".equals(bun.getString("shake"))){
							       //摇一摇登陆成功去抽奖
							        homeActivity.onTabSelected(10013);
								}else
									homeActivity.onTabSelected(100170);
							}else if(bun.getString("product")!=null ){
								homeActivity.finish();
							} else if(bun.getString("banner")!=null){
								homeActivity.onTabSelected(10015);
							} else if (bun.getString("mbanner")!=null) {
								homeActivity.onTabSelected(10016);
							} else if (bun.getString("zsms")!=null) {
								homeActivity.onTabSelected(10017);
							}else if (bun.getString("feed")!=null) {
								homeActivity.onTabSelected(10018);
							} else{
							homeActivity.onTabSelected(3000);
							}
						}else {
							homeActivity.onTabSelected(3000);
						}
				return;
			case  100:
				// Caches the raw courier response so later logins skip the fetch.
				edit.putString("express", response);
				edit.commit();
				registerPushAndLogin();
				break;
			default:
				return;
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Login-chain tags read the error body as UTF-8 JSON. No network response, or an empty
		// body, gives the generic toast; "E110004" gives the account/password toast.
		if (tag == 11 || tag == 12 || tag == 22 || tag == 23) {
			String errorCode;
			String message;
			try {
				String string = error.networkResponse == null ? "" : new String(error.networkResponse.data, "utf-8");
				if (string==null||string.equals("")) {
					Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject o=JSONObjectInstrumentation.init(string);
				errorCode=o.getString("errorCode");
				message=o.getString("message");
				if (StringUtil.isEmpty(errorCode)==false && errorCode.equals("E110004")){
					Toast.makeText(homeActivity, "账号密码错误", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(homeActivity, message==null?"登录失败!":message, Toast.LENGTH_SHORT).show();
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.e("MyAccountLoginFragment",e.getMessage());
				Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				LogUtil.e("MyAccountLoginFragment",e.getMessage());
				Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
			}

		}else if (tag == 10){
			Toast.makeText(homeActivity, "获取失败", Toast.LENGTH_SHORT).show();
		}else if (tag == 100){
			// A failed courier fetch still completes the member login.
			registerPushAndLogin();
		}
	}

	/** 会员登录后（快递列表已有、获取成功或失败）更换极光推送别名，并向服务端注册JPushID */
	private void registerPushAndLogin() {
		// The alias is set only when a registration ID exists, but loginTask runs regardless; with
		// an empty uid, loginTask sends nothing.
		String tags = getJpushTag();
		if (homeActivity != null) {
			if (!StringUtil.isEmpty(tags)) {
				// JPush更换极光推送别名
				JPushInterface.setAlias(homeActivity, tags,new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
					}
				});
			}
		}
		// JPush向服务端注册JPushID
		loginTask(tags, uid, "", mobiToken);
	}


	/** 发送短信验证码按钮计时 */
	CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tv_gain.setText("已发送"+"(" + millisUntilFinished / 1000 + ")");
			tv_gain.setEnabled(false);
			tv_gain.setBackgroundResource(R.drawable.account_login_backdraw);
		}

		@Override
		public void onFinish() {
			tv_gain.setText("点击获取");
			tv_gain.setEnabled(true);
			tv_gain.setBackgroundResource(R.drawable.account_confirm_backdraw);
		}
	};

	@Override
	public void onDestroy() {
		// Cancelled here so no tick touches tv_gain after the fragment is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public String getFragmentName() {
		return "MyAccountLoginFragment";
	}
	
	/** 获取JPush Tag */
	String getJpushTag(){
		// The JPush registration ID is used both as the alias and as the token parameter;
		// registerPushAndLogin checks it for emptiness.
		String tag = JPushInterface.getRegistrationID(homeActivity);
		return tag;
	}

	@Override  
	public void onViewCreated(View view, Bundle savedInstanceState)  
	{
		super.onViewCreated(view, savedInstanceState);  
	}  
  
	@Override  
	public void onResume()
	{
		super.onResume();
		// initFragemtn runs before the layout fixes below, so when it swaps fragments the panels
		// still get their params.
		initFragemtn();
		if (child != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			child.setLayoutParams(params);
		}
		if (NoVipLogin != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			NoVipLogin.setLayoutParams(params);
		}
		// Password, picture code and SMS code are cleared on each resume, while the account and
		// phone fields keep their text.
		if (et_psw != null) et_psw.setText("");
		if (et_randomcode != null) et_randomcode.setText("");
		if (et_verify != null) et_verify.setText("");
	}

	public  Dialog dialog=null;
	/**
	 * Nulls the field after cancelling, so the next fromShakeDialog builds a new dialog.
	 */
	public View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
		}
	};

	/**
	 * Builds the dialog only when none exists; otherwise the existing one is shown again.
	 */
	public void fromShakeDialog() {
		if (dialog == null) {
			dialog = newDialogInstance("是否退出登录?",
					cancelClickListener);
		}
		showDialog();
	}

	public void showDialog() {
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	public Dialog newDialogInstance(String message,
	                                View.OnClickListener cancelClickListener) {

		return showCustomDialog(getActivity(), R.layout.public_confirm_dialog,
				"温馨提示", "需要登录后才能参与摇一摇抽奖!",
				"确定", cancelClickListener);
	}

	/**
	 * Builds a one-button dialog that can be dismissed by an outside touch, sized to 80% of screen
	 * width; for example, 1080 px gives 864.
	 */
	public static Dialog showCustomDialog(
			Activity activity, int resourceId, String title, String messsage,
			String leftButtonTitleName, View.OnClickListener pCancelClickListener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View layout = inflater.inflate(resourceId, null);
		Dialog dialog = new Dialog(activity, R.style.user_define_dialog);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout, layoutParams);
		dialog.setCanceledOnTouchOutside(true);

		TextView prompt_tv = (TextView) dialog.findViewById(R.id.prompt_tv);
		prompt_tv.setText(title);
		prompt_tv.setVisibility(View.VISIBLE);

		TextView message_tv = (TextView) dialog.findViewById(R.id.message_tv);
		message_tv.setText(messsage);

		TextView cancel_tv = (TextView) dialog.findViewById(R.id.cancel_tv);
		cancel_tv.setText(leftButtonTitleName);
		cancel_tv.setVisibility(View.VISIBLE);
		cancel_tv.setOnClickListener(pCancelClickListener);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		p.width = (int) (LoginFragment.getScreenHeight(activity)[0] * 0.8);
		dialogWindow.setAttributes(p);
		return dialog;
	}
	/**
	 * Returns {widthPixels, heightPixels}; showCustomDialog reads index 0, the width.
	 */
	public static int[] getScreenHeight(Context context) {
		int[] screenSize = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenSize[0] = dm.widthPixels;
		screenSize[1] = dm.heightPixels;
		return screenSize;
	}

}
