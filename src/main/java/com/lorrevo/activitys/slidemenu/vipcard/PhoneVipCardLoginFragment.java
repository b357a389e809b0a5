/*
 * Runs the phone member-card login screen: it draws a local image code, checks the typed code
 * against it, posts the username and password, and then walks through a chain of server calls. A
 * successful login reply is saved into the "LORREVO" preferences, and the push registration ID is
 * set as the push alias. loginTask then registers that device token under request tag 22, and
 * onSuccess picks the next step from the tag of each reply. After tag 22, arguments with TAG
 * "member" trigger a tag-11 request whose result opens the member web page. Any other arguments
 * open PhoneVipCardInfoFragment instead. Either way, tab 4 is reset to LoginFragment.
 */
package com.lorrevo.activitys.slidemenu.vipcard;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.LoginFragment;
import com.lorrevo.activitys.webview.fragement.LoginAreaWebFragment;
import com.lorrevo.activitys.webview.fragement.MemberAreaWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.RandomCode;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.TimeStamp;
import com.lorrevo.utils.ToastUtil;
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
 * 手机端虚拟登陆界面
 * @package com.lorrevo.activitys.slidemenu.vipcard
 */
@Instrumented
public class PhoneVipCardLoginFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "PhoneVipCardFragment";
	/* 返回按钮 */
	private ImageButton ibtnLeft;
	/* 登陆按钮 */
	private TextView loginTextView;
	/* 找回密码按钮 */
	private TextView tv_forget;
	/* 注册按钮 */
	private TextView tv_register;
	/* 会员卡号找回按钮 */
	private TextView account_forgetnumber_textView;
	
	/* 用户名、密码、验证码 */
	private EditText et_username,et_psw,et_randomcode;
	private SharedPreferences preferences ;
	/* 记录用户首次登录成功后的用户信息 */
	private String uid = "" ;
	private String psw = "" ;
	private HomeActivity homeActivity;
	/* loading界面 */
	private LoadingDialog loadingDialog = null;
	/* 生成验证码 */
	private RandomCode randomCode;
	/* 显示验证码 */
	private ImageView randomCodeImage;
	/* 版本号 */
	private String verName;
	/* 传值 */
	private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be HomeActivity, or this cast throws ClassCastException; onClick,
		// resetMyCount and the toasts all depend on homeActivity.
		homeActivity = (HomeActivity) getActivity();
		randomCode = new RandomCode(homeActivity);
		preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		loadingDialog = new LoadingDialog(getActivity());
		// The stored uid only pre-fills the username box in onViewCreated; the login flow reads
		// credentials from the text fields.
		uid = preferences.getString("uid", "");
		psw = preferences.getString("password", "");
		verName = preferences.getString("verName", "");
		// The fallback version is only used in memory for the "v" request parameter and is not
		// written back to preferences here.
		if(StringUtil.isEmpty(verName)){ 
			/* 获得版本号 */
			verName = getVerName(homeActivity);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		
		randomCodeImage = (ImageView) view.findViewById(R.id.randomcode_imagev);
		// A code image is drawn as soon as the view exists, so login always has a code from
		// randomCode to compare against.
		randomCodeImage.setImageBitmap(getRandomCodeBitmap());

		loginTextView = (TextView) view.findViewById(R.id.tv_login); // 登录
		tv_forget = (TextView) view.findViewById(R.id.tv_forget); // 找回密码
		tv_register = (TextView) view.findViewById(R.id.tv_register); // 注册
		account_forgetnumber_textView = (TextView) view.findViewById(R.id.account_forgetnumber_textView);
		account_forgetnumber_textView.setOnClickListener(this);
		
		loginTextView.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_register.setOnClickListener(this);

		et_username = (EditText) view.findViewById(R.id.et_username);
		et_psw = (EditText) view.findViewById(R.id.et_psw);
		et_randomcode = (EditText) view.findViewById(R.id.et_randomcode);//验证码
		// Pre-fills the username with the uid from onCreate; on a first launch it is "" and the
		// field stays empty.
		et_username.setText(uid);
		initEvents();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout_* attributes on the layout's root are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.phone_vip_card_login, null);
		// Kept for onSuccess tag 22, where its "TAG" value chooses between the member web page and
		// the card info screen.
		bundle = getArguments(); // 后续会使用
		return view;
	}

	/*
	 * 初始化事件
	 */
	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		randomCodeImage.setOnClickListener(this);//验证码点击事件
	}
	
	/*
	 * 获得验证码图片
	 */
	private Bitmap getRandomCodeBitmap(){
		// Converts the 70 x 30 dp image size to pixels for this screen, so the code image has the
		// same physical size on every density.
		int width = ScreenUtils.dip2px(homeActivity, 70);  
        int height = ScreenUtils.dip2px(homeActivity, 30);  
		float mTextSize = homeActivity.getResources().getDisplayMetrics().scaledDensity;  
		
		return randomCode.createSecurityCodeBitmap(width, height, 16, mTextSize);
	}
	
	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			// If the fragment registered under "phoneVipCardLogin" is on screen, back switches to
			// the home tab; otherwise it pops the back stack to the previous screen.
			PhoneVipCardLoginFragment phoneVipCardLogin = (PhoneVipCardLoginFragment) getFragmentManager().findFragmentByTag("phoneVipCardLogin");
			if (phoneVipCardLogin!=null && phoneVipCardLogin.isVisible()) {
				homeActivity.onTabSelected(HomeActivity.HOME_FRAGMENT_INDEX);
			}else {
				getFragmentManager().popBackStack();
			}
		}else if (v == randomCodeImage) {
			// Tapping the image makes a fresh code, so the user can request a readable one before
			// typing.
			Bitmap bitmap = getRandomCodeBitmap();
			randomCodeImage.setImageBitmap(bitmap);
		} else if (v == loginTextView) {
			login();
		} else if (v == tv_forget) {// 找回密码按钮
			String url = "http://vip.example/VIPMember/resetpasswordMgr.aspx?from=app" ;
			LoginAreaWebFragment baseFragment = new LoginAreaWebFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Bundle b = new Bundle();
			b.putString("url", url);
			baseFragment.setArguments(b);
			// The web page replaces center_layout_1 and is added to the back stack, so back
			// returns to this login form; commitAllowingStateLoss avoids an exception if the state
			// was already saved.
			transaction.replace(R.id.center_layout_1, baseFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		} else if (v == tv_register) {// 普通注册按钮
			String url = "http://vip.example/VIPMember/card_activate1.aspx?from=app";
			LoginAreaWebFragment fragment = new LoginAreaWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.center_layout_1, fragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		} else if(v== account_forgetnumber_textView){ // 忘记卡号 
			String url = "http://vip.example/VIPMember/forget_CardNumber.aspx?from=app";
			LoginAreaWebFragment webFragment = new LoginAreaWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.center_layout_1, webFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}
	
	/*
	 * 登陆验证方法
	 */
	private void login() {
		String name = et_username.getText().toString().trim();
		String psw = et_psw.getText().toString().trim();
		String randomcode = et_randomcode.getText().toString().trim();
		String rCode = randomCode.getRandomStr();
		// An empty code only shows a toast; no request is sent and the image is kept.
		if(CommonUtils.isNull(randomcode)){
			ToastUtil.show(getActivity(), "请输入验证码!");
		}else if(randomcode.equalsIgnoreCase(rCode)){// 完全匹配验证码
			// The dialog cannot be dismissed by the user; parseNetworkResponse or onError closes
			// it.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			Map<String, String> headerMap = new HashMap<String,String>();
			headerMap.put("User-Agent", "Android");
			String url = "https://shop.example/infinitycommercewebservices/j_spring_security_check";
			// The credentials go as form fields j_username and j_password, with the User-Agent
			// header set to "Android".
			OkHttpUtils.post().addParams("j_username", name).addParams("j_password", psw).headers(headerMap)
			.url(url).build().execute(new Callback<String>(){

				@Override
				public String parseNetworkResponse(Response response) throws Exception {
					loadingDialog.dismiss();
					String resonpos = response.body().string();
					return resonpos;
				}

				@Override
				public void onError(Call arg0, Exception e) {
					loadingDialog.dismiss();
					// A non-empty error message is read as JSON with errorCode and message; if
					// either key is missing, getString throws and the generic failure toast is
					// shown.
					if(e.getMessage()!=null && !e.getMessage().equals("")){
						try {
							JSONObject object = JSONObjectInstrumentation.init(e.getMessage());
							String errorCode = object.getString("errorCode");
							String message = object.getString("message");
							// Only the code "E110004" gets the wrong-credentials text; any other
							// code shows the server's message.
							if(!StringUtil.isEmpty(errorCode) && errorCode.equals("E110004")){
								ToastUtil.show(homeActivity, "账号密码错误");
							}else{
								ToastUtil.show(homeActivity, message==null? "登录失败!" : message);
							}
						} catch (JSONException e1) {
							ToastUtil.show(homeActivity, "登录失败!");
						}
					}else{
						ToastUtil.show(homeActivity, "登录失败!");
					}
				}

				@Override
				public void onResponse(String result) {
					try {
						SharedPreferences.Editor edit = preferences.edit();
						JSONObject obj = JSONObjectInstrumentation.init(result);
						// optString stores "" for any missing profile key, so absent fields clear
						// older values rather than keeping them.
						edit.putString("uid", obj.optString("uid"));
						edit.putString("firstName", obj.optString("firstName"));
						edit.putString("lastName", obj.optString("lastName"));
						edit.putString("email",  obj.optString("email"));
						edit.putString("dateOfBirth", obj.optString("dateOfBirth"));
						edit.putString("mobile", obj.optString("mobile"));
						edit.putString("province", obj.optString("province"));
						edit.putString("town", obj.optString("town"));
						edit.putString("district", obj.optString("district"));
						edit.putString("line1", obj.optString("line1"));
						edit.remove("noVip");
						// Unlike the profile fields, mobiToken is required: if it is missing,
						// getString throws before commit, nothing is saved and the failure toast
						// is shown.
						String mobiToken = obj.getString("mobiToken");
						// The saved password is dropped once a mobiToken is stored; later calls
						// identify the user by the token.
						edit.remove("password");
						edit.putString("mobiToken", mobiToken);
						edit.commit();

						// 生成Jpush_Tag，并设为极光推送别名
						String tags = getJpushTag();
						JPushInterface.setAlias(homeActivity, tags,new TagAliasCallback() {

							// The alias result is ignored, so the device-token request is sent
							// whether or not the alias was set.
							@Override
							public void gotResult(int arg0, String arg1,
									Set<String> arg2) {
							}
						});
						// Uses the uid from this reply, and an empty number argument, to register
						// the device token.
						loginTask(tags, obj.optString("uid"), "", mobiToken);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(homeActivity, "登录失败!");
					}
				}
			});
			
		}else{// 验证码错误
			randomCodeImage.setImageBitmap(getRandomCodeBitmap());
			ToastUtil.show(getActivity(), "验证码错误!");
		}
	}
	
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Only tag 2 with HTTP 401 is handled here; every other failure is left to the base class.
		NetworkResponse response = error.networkResponse;
		switch (tag) {
		case 2:
			if (response != null) {
				switch (response.statusCode) {
				case 401: {
					byte[] data = response.data;
					// The body is decoded with the platform default charset before the JSON
					// "message" is read.
					String errorStr = new String(data);
					try {
						String message = JSONObjectInstrumentation.init(errorStr).getString("message");
						// Only the exact text "Username/Password invalid" counts as wrong
						// credentials; any other 401 message is shown as an expired session or a
						// login on another device.
						if (message != null
								&& message.equals("Username/Password invalid")) {
							ToastUtil.show(homeActivity, "账号或密码错误");
						} else {
							ToastUtil.show(homeActivity, "登录失效，或已登录其他设备");
						}
					} catch (JSONException e) {
						LogUtil.i("ERROR", e.getMessage());
					}
				}
					break;
				}
			}

			break;
		}
	}
	
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// Each case handles the reply of the request sent with the same tag: 22 comes from
		// loginTask and 11 comes from case 22.
		switch (tag) {
		case 2:// 登录成功
			try {
				SharedPreferences.Editor edit = preferences.edit();
				JSONObject obj = JSONObjectInstrumentation.init(response);
				edit.putString("uid", obj.optString("uid"));
				edit.putString("firstName", obj.optString("firstName"));
				edit.putString("lastName", obj.optString("lastName"));
				edit.putString("email",  obj.optString("email"));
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

				// 生成Jpush_Tag，并设为极光推送别名
				String tags = getJpushTag();
				JPushInterface.setAlias(homeActivity, tags,new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1,
							Set<String> arg2) {
					}
				});
				// Same saving steps as onResponse in login, but this path sends the uid field read
				// in onCreate rather than the uid in this response.
				loginTask(tags, uid, "", mobiToken);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			break;
		case 11:// 获得手机端虚拟卡信息成功
			JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
			// "object" must be a JSON string; a missing key or a non-primitive value makes this
			// call throw.
			String object = obj.get("object").getAsString();
			/* 字符串编码 之后再解码 */
			String encodeStr = "";
			try {
				// URL-encoding keeps reserved characters in the value intact inside the query, for
				// example "a+b=" becomes "a%2Bb%3D"; if encoding fails, param is sent empty.
				encodeStr = URLEncoder.encode(object, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			/* 调取个人信息接口，加载网页显示手机端虚拟卡。 */
			String url = "http://vip.example/VIPMember/Member.aspx?param=" +encodeStr+"&from=app";
			MemberAreaWebFragment webFragment = new MemberAreaWebFragment();
			Bundle bundles = new Bundle();
			bundles.putString("url", url);
			webFragment.setArguments(bundles);
			// 替换 Fragment
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.center_layout_1, webFragment);
			// No back stack entry is added, so back does not return to this login form.
			transaction.commitAllowingStateLoss();
			break;
		case 22:
			/* 极光推送。向服务器发送设备号后的返回结果 */
			try {
				if(!StringUtil.isEmpty(response)){
					JSONObject objs = JSONObjectInstrumentation.init(response);
					String Tag = "";
					SharedPreferences.Editor edit = preferences.edit();
					if(objs != null){
						// A "code" in the reply is saved; a reply without it leaves the stored
						// value unchanged.
						if(objs.has("code")){
							edit.putString("code", objs.optString("code"));
							edit.commit();
						}
					}
					if (bundle != null) {// 判断是否是启动页跳转过来的
						Tag = bundle.getString("TAG");
					}
					// A missing bundle or TAG leaves Tag as "" or null, and "member".equals
					// handles both by taking the card info branch.
					if("member".equals(Tag)){// 在没有退出界面的时候
						String uid = preferences.getString("uid", "");
						// The content sent for encryption is "uid|timestamp"; the uid is read
						// again from preferences, where the login reply just stored it.
						String urls = "http://app.example:20000/rest/aes/encrypt?content=" + uid +"|"+TimeStamp.DateToYMdHmsToString(new Date())+"&v="+verName;
						stringRequest(urls, false, 11, null);
					}else{
						PhoneVipCardInfoFragment loginFragment = new PhoneVipCardInfoFragment();
						FragmentTransaction trans = getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						// The "login" flag set to "true" tells PhoneVipCardInfoFragment that it
						// was opened right after a login.
						bundle.putString("login", "true");
						loginFragment.setArguments(bundle);
						trans.replace(R.id.center_layout_1, loginFragment);
						trans.commitAllowingStateLoss();						
					}
					// Runs after either branch, so tab 4 is rebuilt after every non-empty tag-22
					// reply.
					resetMyCount();					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public String getFragmentName() {
		return "PhoneVipCardFragment";
	}
	
	private void resetMyCount() {
		// Clears homeActivity.list4 before putting a new LoginFragment into center_layout_4.
		homeActivity.list4.clear();
		LoginFragment webFragment = new LoginFragment();
		FragmentTransaction transaction = getFragmentManager() .beginTransaction();
		transaction.replace(R.id.center_layout_4, webFragment);
		transaction.commitAllowingStateLoss();
	}
	
	/*
	 * 生成Jpush_Tag
	 */
	@SuppressWarnings("static-access")
	private String getJpushTag() {
		Random ran = new Random();
		// Gives a number from 100000 to 999999; for example, nextInt() = -1234567 gives 1234567 %
		// 900000 = 334567, plus 100000 = 434567.
		int number = Math.abs(ran.nextInt()) % 900000 + 100000;
		long now = System.currentTimeMillis();
		String tognum = number + String.valueOf(now);

		/* 获得极光推送注册号（设备号在新系统上取不到，为空时设备号保存请求发不出去） */
		String tag = JPushInterface.getRegistrationID(homeActivity);
		// Only the registration ID is returned; the random number and the time do not reach the
		// result.
		return tag;
	}
	
	private void loginTask(String tags,String string,String number,String mobileToken) {
		/* 向服务器发送设备号 */
		String url = "http://app.example:20000/rest/deviceToken/save";
		Map<String, String> paramMap = new HashMap<String, String>();
		// The user ID, device token and user token identify this device for the user; "type" and
		// "v" add the platform and the app version.
		paramMap.put("userId", string);// 用户ID
		paramMap.put("token", tags);// 设备号
		paramMap.put("mobileToken", mobileToken);// 用户令牌
		paramMap.put("type", "android");// 平台
		// 再加上一个版本号
		paramMap.put("v", verName);
		// Sent with tag 22, so the reply continues the login in onSuccess case 22.
		stringRequest(url, paramMap, true, 22, null);
	}

}
