/*
 * Drives the account login screen, which offers a member login (account, password and an image
 * captcha) and a phone login (SMS code) in one fragment. On entry it reads the stored uid and
 * noVip markers from shared preferences, and if either is set it replaces itself with
 * MyAccountVipMessageFragment instead of wiring its own views. Member login posts credentials with
 * OkHttp, stores the returned profile, fetches the courier list when none is cached, then sets the
 * push alias and saves the device token. Phone login chains an SMS request, a code check, an
 * optional registration and a token save. These steps go through stringRequest and come back in
 * onSuccess or onResponseError, keyed by an integer tag.
 */
package com.lorrevo.activitys.myaccount;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.activitys.webview.LoginAreaWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.RandomCode;
import com.lorrevo.utils.RegUtil;
import com.lorrevo.utils.ScreenUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets one onClick handle the tab switches, the captcha refresh,
 * the login button and the three web links registered in initViews.
 */
public class MyAccountLoginFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout show_login;
	/**
	 * child holds the member-login form and NoVipLogin the phone-login form. Both are inflated
	 * once in onCreateView, and onClick swaps the same view instances into show_login each time
	 * the mode changes.
	 */
	private View child, NoVipLogin;
	private LoadingDialog loadingDialog = null;
	/**
	 * vipLogin compares the user's input against this object's getRandomStr() without regard to
	 * case.
	 */
	private RandomCode randomCode;// 随机生成验证码

	private EditText et_username;
	private EditText et_psw;
	private EditText et_randomcode;
	private EditText et_phones;
	private EditText et_verify;

	private TextView tv_viplogin;
	private CheckBox userRulesBox;
	private Button tv_gain;
	private TextView tv_submit;
	private TextView tv_noviplogin1;
	private TextView tv_noviplogin2;
	private TextView account_activate_textview;
	private TextView account_forget_textView;
	private TextView account_forgetnumber_textView;
	private TextView tv_viplogin1;
	private TextView tv_viplogin2;

	private ImageView random_code;
	// 开启更新界面的标志
	private static final int UPDATE_TEXTVIEW = 99;
	// 客户Id
	private String uid;
	/**
	 * Session id taken from the application in onCreateView and written to preferences under
	 * cookie after a member login succeeds.
	 */
	private String cookie;
	/**
	 * Version string read from preferences in onCreate and appended as the v parameter to each
	 * app-server URL; it is empty if never stored.
	 */
	private String verName;
	private CustomApplication application;
	private HomeFragmentActivity homeActivity;
	private SharedPreferences preferences;
	private SharedPreferences.Editor edit;
	private Bundle bun;
	private TextView tv_buyVIP;
	/**
	 * Phone number trimmed from et_phones when the get-code button is pressed. The code check and
	 * the phone token save reuse this value rather than re-reading the field.
	 */
	private String number;
	/**
	 * Token from the latest login response, code check or registration. It is sent as the X-Token
	 * header for the courier list and as mobileToken when saving the push id.
	 */
	private String mobiToken;

	// 获取验证码倒计时60s
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 47,700 ms left shows as 47.
			tv_gain.setText("已发送(" + millisUntilFinished / 1000 + ")");
			tv_gain.setEnabled(false);
			tv_gain.setBackgroundResource(R.drawable.account_login_backdraw);
		}

		public void onFinish() {
			tv_gain.setText("点击获取");
			tv_gain.setEnabled(true);
			tv_gain.setBackgroundResource(R.drawable.account_confirm_backdraw);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host is HomeFragmentActivity and throws ClassCastException
		// otherwise.
		homeActivity = (HomeFragmentActivity) this.getActivity();
		application = (CustomApplication) homeActivity.getApplication();
		// The login markers (uid, noVip), verName and the cached express list are read from this
		// private file, and every success callback writes to it through edit.
		preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		loadingDialog = new LoadingDialog(getActivity());
		// 随机生成验证码
		randomCode = new RandomCode(homeActivity);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the inflater does not apply the root's layout parameters
		// from XML.
		View view = inflater.inflate(R.layout.activity_myaccount_login, null);

		// show_login is still null here, so with attachToRoot false both forms are inflated
		// detached. initViews adds child later, and onClick swaps the two.
		child = inflater.inflate(R.layout.activity_myaccount_viplogin, show_login, false);
		NoVipLogin = inflater.inflate(R.layout.activity_myaccount_noviplogin, show_login, false);

		// The terms box lives in the phone form and starts ticked, so submit is blocked only if
		// the user unticks it.
		userRulesBox = (CheckBox)NoVipLogin.findViewById(R.id.userRuls_checkbox);
		userRulesBox.setChecked(true);

		// edit is created here rather than in onCreate. Every success callback writes through it
		// and then calls commit.
		edit = preferences.edit();
		 cookie = application.getSessionId();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// onSuccess cases 22 and 23 read keys from these arguments to decide where to go once
		// login finishes.
		bun = getArguments();// 这个Bundle是从上个界面传值回来的
		// This local uid shadows the field; the field is set only by a member login response.
		String uid = preferences.getString("uid", "");// 获取客户Id
		// A stored uid is tested first, so it takes precedence over the noVip marker, and in that
		// case the message fragment gets no arguments.
		String isvip = preferences.getString("noVip", "");// 获取非会员登录标记
		// 刚进入时如果用户已经登录过则自动添加VIP信息界面
		if (uid.length() > 0) {
			MyAccountVipMessageFragment loginFragment = new MyAccountVipMessageFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.center_layout_4, loginFragment, "vipMessageFragment");
			trans.addToBackStack(null);
			trans.commit();
		} else {
			// Any non-empty noVip value marks a phone login (the code writes "true"), and it is
			// passed on as the noVip argument.
			if(isvip.length() >0 ){
				MyAccountVipMessageFragment noFragment = new MyAccountVipMessageFragment();
				FragmentTransaction tranes = getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("noVip", "noVip");
				noFragment.setArguments(bundle);
				tranes.replace(R.id.center_layout_4, noFragment, "vipMessageFragment");
				tranes.addToBackStack(null);
				tranes.commit();
			}else {
				// Views are wired only when neither marker exists; otherwise the view fields stay
				// null and onClick is never reached.
				initViews(view);
			}
		}

	}

	/**
	 * Sizes the captcha to 70 x 30 dp converted to pixels and passes 16 and the screen's scaled
	 * density on to RandomCode.
	 */
	private Bitmap getRandomCodeBitmap() {
		int width = (int) ScreenUtils.dip2px(getActivity(), 70);
		int height = (int) ScreenUtils.dip2px(getActivity(), 30);
		DisplayMetrics dm = homeActivity.getResources().getDisplayMetrics();
		float scaledDensity = dm.scaledDensity;
		Bitmap bitmap = randomCode.createSecurityCodeBitmap(width, height, 16, scaledDensity);

		return bitmap;
	}

	/**
	 * Sets up the member tab as the default: child is added to show_login and a captcha is drawn
	 * at once. The field lookups run after addView(child), so fields inside the member form are
	 * found through the root view.
	 */
	private void initViews(View view) {
		tv_viplogin1 = (TextView) view.findViewById(R.id.tv_viplogin1);
		tv_viplogin2 = (TextView) view.findViewById(R.id.tv_viplogin2);
		tv_noviplogin1 = (TextView) view.findViewById(R.id.tv_noviplogin1);
		tv_noviplogin2 = (TextView) view.findViewById(R.id.tv_noviplogin2);
		tv_viplogin1.setOnClickListener(this);
		tv_noviplogin1.setOnClickListener(this);
		show_login = (LinearLayout) view.findViewById(R.id.show_login);
		show_login.addView(child);
		// 随机码
		random_code = (ImageView) view.findViewById(R.id.random_code);
		 random_code.setImageBitmap(getRandomCodeBitmap());

		tv_viplogin = (TextView) view.findViewById(R.id.tv_viplogin);
		tv_viplogin.setOnClickListener(this);
		account_forget_textView = (TextView) view.findViewById(R.id.account_forget_textView);
		account_forget_textView.setOnClickListener(this);
		account_activate_textview = (TextView) view.findViewById(R.id.account_activate_textview);
		account_activate_textview.setOnClickListener(this);
		account_forgetnumber_textView = (TextView) view.findViewById(R.id.account_forgetnumber_textView);
		account_forgetnumber_textView.setOnClickListener(this);

		et_username = (EditText) view.findViewById(R.id.et_username);
		et_psw = (EditText) view.findViewById(R.id.et_psw);
		et_randomcode = (EditText) view.findViewById(R.id.et_randomcode);
		random_code.setOnClickListener(this);
	}

	/**
	 * Asks the app server to send an SMS code to number. The reply comes back as tag 10, and a
	 * failure shows a toast in onResponseError.
	 */
	private void infoVerify(){
		String url = "http://app.shop.example:20000/rest/sendMessage/getAuthCode?phone=" + number + "&v=" + verName;
		stringRequest(url, false, 10, null);
	}
	
	// 保存推送注册ID：手机号登录时按手机号保存，会员登录时按客户Id保存
	private void loginTask(String json, String muid, String number2, String mobiToken2)
	{
		// Exactly one of muid and number2 must be non-empty. A phone login saves the push id by
		// phone under tag 23, and a member login saves it by user id under tag 22. If both or
		// neither are set, nothing is sent and no navigation follows; for example, a login reply
		// without uid reaches here with two empty strings. json holds the push registration id.
		if(muid.equals("") && !number2.equals("")){
			String url = "http://app.shop.example:20000/rest/userToken/save?phone=" + number2 + "&token=" + json
					+ "&mobileToken=" + mobiToken2 + "&type=android&v=" + verName;
			stringRequest(url, false, 23, null);
		}else if(!muid.equals("") && number2.equals("")){
			String url = "http://app.shop.example:20000/rest/deviceToken/save?userId=" + muid + "&token=" + json
					+ "&mobileToken=" + mobiToken2 + "&type=android&v=" + verName;
			stringRequest(url, false, 22, null);
		}
	}
	
	/**
	 * Registers a new customer after a code check returned no token; the reply returns as tag 11.
	 */
	private void infoSubmit(){
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/register";
		stringRequest(url, null, true, 11, null);
	}
	
	
	/**
	 * Dispatches on which view was clicked, compared by identity.
	 */
	public void onClick(View v) {
		if (v == tv_viplogin1) {
			tv_viplogin1.setVisibility(View.GONE);
			tv_viplogin2.setVisibility(View.VISIBLE);

			tv_noviplogin1.setVisibility(View.VISIBLE);
			tv_noviplogin2.setVisibility(View.GONE);

			show_login.removeAllViews();
			show_login.addView(child);

		} else if (v == tv_noviplogin1) {
			// Each tab swaps a visibility pair so the selected tab shows its alternate label, and
			// it replaces show_login's content with the matching form.
			tv_viplogin1.setVisibility(View.VISIBLE);
			tv_viplogin2.setVisibility(View.GONE);

			tv_noviplogin1.setVisibility(View.GONE);
			tv_noviplogin2.setVisibility(View.VISIBLE);

			show_login.removeAllViews();
			show_login.addView(NoVipLogin);

			// The phone-form views and listeners are looked up and set each time this tab is
			// chosen. Setting a listener replaces the previous one, so repeated switching does not
			// stack handlers.
			et_phones = (EditText) NoVipLogin.findViewById(R.id.et_phones);
			et_verify = (EditText) NoVipLogin.findViewById(R.id.et_verify);

			tv_gain = (Button) NoVipLogin.findViewById(R.id.tv_gain);
			tv_submit = (TextView) NoVipLogin.findViewById(R.id.tv_submit);
			// 购买VIP
			tv_buyVIP = (TextView) NoVipLogin.findViewById(R.id.tv_buyVIP);
			
			// Opens the product detail screen with a fixed value in the code extra.
			tv_buyVIP.setOnClickListener(new View.OnClickListener() {
				/**
				 * 购买VIP
				 */
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					intent.putExtra("code", "100403607");
					startActivity(intent);

				}
			});

			// 获取验证码按钮，倒计时60s
			tv_gain.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// number is captured before validation, so even a rejected entry replaces the
					// previous value.
					number = et_phones.getText().toString().trim();
					boolean isPhoneNO = RegUtil.Mobile(number);// 判断手机号格式
					// 是手机号
					if (isPhoneNO) {
						// 发送短信验证码
						infoVerify();
						 // The timer starts right after the request is issued, without waiting for
						 // the reply, so the button stays disabled for 60 s either way.
						 countDownTimer.start();
						
					}else if(number.length() == 0){
						Toast.makeText(getActivity(),"请输入号码", Toast.LENGTH_SHORT).show();
					}
					else {
						// 号码是错误的
						Toast.makeText(getActivity(), "号码格式错误", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 提交信息按钮
			tv_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Checks run in order (phone entered, terms ticked, code non-empty), and only
					// then is the code sent for checking under tag 12. This test reads the
					// untrimmed field, while the URL uses number saved by the get-code button.
					if (et_phones.getText().toString().equals("")) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(getActivity(), "请输入手机号", 0).show();
					} else if (userRulesBox.isChecked() == false) {
						Toast.makeText(getActivity(), "请同意下述条款", 0).show();
					} else if (et_verify.getText().toString().trim().length() > 0) {

						String url = "http://app.shop.example:20000/rest/sendMessage/checkAuthCode?phone=" + number
								+ "&authCode=" + et_verify.getText().toString() + "&v=" + verName;
						stringRequest(url, false, 12, null);

					} else {
						Toast.makeText(getActivity(), "请输入短信验证码", 0).show();
					}

				}
			});



		} else if (v == tv_viplogin) {
			vipLogin();

		} else if (v == random_code) {
			// Redraws the captcha on tap; vipLogin compares against whatever RandomCode holds at
			// the moment of login.
			random_code.setImageBitmap(getRandomCodeBitmap());

		} else if (v == account_activate_textview) {
			// Each of the three links opens its page in LoginAreaWebFragment in the same container
			// and adds it to the back stack, so Back returns to the login form.
			String url = "http://vip.shop.example/VIPMember/card_activate1.aspx?from=app";
			LoginAreaWebFragment webFragment = new LoginAreaWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.center_layout_4, webFragment, "LoginAreaWebFragment");
			transaction.addToBackStack(null);
			transaction.commit();

		} else if (v == account_forget_textView) {
			String url = "http://vip.shop.example/VIPMember/resetpasswordMgr.aspx?from=app";
			LoginAreaWebFragment webFragment = new LoginAreaWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.center_layout_4, webFragment, "LoginAreaWebFragment");
			transaction.addToBackStack(null);
			transaction.commit();

		} else if (v == account_forgetnumber_textView) {
			String url = "http://vip.shop.example/VIPMember/forget_CardNumber.aspx?from=app";
			LoginAreaWebFragment webFragment = new LoginAreaWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			webFragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.center_layout_4, webFragment, "LoginAreaWebFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			
		}

	}

	/**
	 * Validates account, password and captcha in that order and stops at the first empty one with
	 * a toast. The captcha is checked locally without regard to case. On a mismatch the image is
	 * redrawn and no request is sent. On a match it posts j_username and j_password as form
	 * parameters with an Android User-Agent, behind a non-cancelable dialog.
	 */
	private void vipLogin() {
		String name = et_username.getText().toString().trim();
		String psw = et_psw.getText().toString().trim();
		String randomcode = et_randomcode.getText().toString().trim();
		final String randomStr = randomCode.getRandomStr();
		if (name.length() == 0) {
			Toast.makeText(getActivity(), "请输入账号!", Toast.LENGTH_SHORT).show();
		} else if (psw.length() == 0) {
			Toast.makeText(getActivity(), "请输入密码!", Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.isNull(randomcode)) {
			Toast.makeText(getActivity(), "请输入验证码!", Toast.LENGTH_SHORT).show();
		} else {
			if (randomcode.equalsIgnoreCase(randomStr)) {
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", "Android");
				String url = "https://www.shop.example/infinitycommercewebservices/j_spring_security_check";
				OkHttpUtils.post().addParams("j_username", name).addParams("j_password", psw).headers(headers)
						.url(url).build().execute(new Callback<String>() {

							@Override
							public void onError(Call call, Exception e) {
								// The exception message is parsed as JSON with errorCode and
								// message. E110004 maps to the wrong-credentials toast, other
								// codes show the server message, and non-JSON text or a missing
								// key falls into the generic failure. A null or empty message only
								// dismisses the dialog.
								loadingDialog.dismiss();
								if (e.getMessage() != null && !e.getMessage().equals("")) {
									try {
										JSONObject obj = new JSONObject(e.getMessage());
										String errorCode = obj.getString("errorCode");
										String message = obj.getString("message");
										if (!StringUtil.isEmpty(errorCode) && errorCode.equals("E110004")) {
											Toast.makeText(homeActivity, "账号密码错误", Toast.LENGTH_SHORT).show();
										} else {
											Toast
													.makeText(homeActivity,
															message == null ? "登录失败!" : message,
															Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e2) {
										Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
									}
								}

							}

							@Override
							public String parseNetworkResponse(Response response) throws Exception {
								// Runs before onResponse, so the dialog closes as soon as the body
								// is read; the body string is passed on unchanged.
								loadingDialog.dismiss();
								String resonpos = response.body().string();
								return resonpos;
							}

							/**
							 * 登录成功，关键字段 uid
							 */
							@Override
							public void onResponse(String response) {

								// optString yields empty strings for absent keys, so every profile
								// key is overwritten, even with blanks. Only pointValue is skipped
								// when it is absent.
								if (response != null) {
									try {
										JSONObject obj = new JSONObject(response);
										uid = obj.optString("uid");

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
										if (obj.has("pointValue")) {
											String pointValue = obj.getString("pointValue");
											edit.putString("pointValue", pointValue);
										}

										// Kept in the field as well, because getExpressList and
										// registerPushAndLogin send it.
										mobiToken = obj.optString("mobiToken");
										edit.putString("mobiToken", mobiToken);
										edit.putString("cookie", cookie);
										edit.putString("name", et_username.getText().toString().trim());
										// Any stored psw entry is removed, and the name is re-read
										// from the field at response time.
										edit.remove("psw");
										edit.commit();
										// The courier list is fetched only when no express value
										// is cached. Both paths end in registerPushAndLogin, the
										// fetch doing so from tag 100 in onSuccess or in
										// onResponseError.
										String express = preferences.getString("express", "");
										if(StringUtil.isEmpty(express)){
											getExpressList();
										}else {
											registerPushAndLogin();
										}
									

									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						});

			} else {
				random_code.setImageBitmap(getRandomCodeBitmap());
				Toast.makeText(getActivity(), "验证码错误!", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	
	/**
	 * Requests the courier data with the login token in the X-Token header, under tag 100.
	 */
	private void getExpressList(){
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/courierData";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", mobiToken);
		stringRequest(url, false, 100, headMap);

	}

	/**
	 * Routes replies by the tag given to stringRequest. The phone flow runs 10, 12, then 11 only
	 * for a new account, then 23. The member flow runs 100 only when nothing is cached, then 22.
	 * Only 22 and 23 navigate away.
	 */
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		//验证码
		case 10:
			try {
				JSONObject json = new JSONObject(response);
				JSONObject er = json.optJSONObject("error");
				String code = er.optString("err_msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		//短信验证码校验结果
		case 12:
			// err_code "0" means the code is valid. An empty token means the phone has no account
			// yet, so infoSubmit registers it; otherwise the alias is set and the push id is saved
			// by phone. Example: err_code 0 with token abc calls loginTask(tags, "", number,
			// "abc") and ends at tag 23.
			try {
				JSONObject json = new JSONObject(response);
				JSONObject jobj = json.optJSONObject("error");
				String code = jobj.optString("err_code");
				mobiToken = json.optString("token");
				if (code.equals("0")) {
					if (mobiToken == null || mobiToken.equals("")) {
						//第一次注册
						infoSubmit();
					}else {
						//已经注册
						String tags = getJpushTag();
						// The callback ignores its result, so loginTask runs without waiting for
						// JPush to confirm the alias.
						JPushInterface.setAlias(homeActivity, tags,
								new TagAliasCallback() {
							
							@Override
							public void gotResult(int responseCode, String alias, Set<String> tagSet) {
							}
						});
						loginTask(tags, "", number, mobiToken);
					}
				} else {
					Toast.makeText(homeActivity, "验证码错误!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

			
		//提交注册信息
		case 11:
			// Stores the new token and the noVip marker right away, then follows the same
			// alias-and-save path as an existing phone account.
			try {
				JSONObject json = new JSONObject(response);
				mobiToken = json.optString("token");
				
				edit.putString("mobiToken", mobiToken);
				edit.putString("noVip", "true");
				edit.commit();
					String tags = getJpushTag();
					JPushInterface.setAlias(homeActivity, tags,
							new TagAliasCallback() {
						
						@Override
						public void gotResult(int responseCode, String alias, Set<String> tagSet) {
						}
					});
					loginTask(tags, "", number, mobiToken);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

			
		//获取物流方式
		case 100:
			// The raw reply is cached under express, so later member logins skip the fetch.
			edit.putString("express", response);
			edit.commit();
			registerPushAndLogin();
			break;
		
		// 手机号登录：推送注册ID保存成功
		case 23:
			// Stores the token, the noVip marker and number. Navigation follows the first key
			// present in bun, in the order shopping, shake, product, banner, mbanner, zsms. With
			// no arguments the noVip message fragment opens, while arguments holding none of these
			// keys cause no navigation.
			try {
				JSONObject json = new JSONObject(response);
				JSONObject jobj = json.optJSONObject("error");
				String code = jobj.optString("err_code");
			
				//注册成功并且登录成功以后，进行保存token到本地
				edit.putString("mobiToken", mobiToken);
				
				edit.putString("noVip", "true");
				edit.putString("number", number);
				edit.commit();
				
				 Bundle bundle=bun;
		    	   
		    	   if(bun != null){
		    		   if(bundle.getString("shopping") != null){
			      			//商城
			      			homeActivity.onTabSelected(10011);
			      		}else if(bundle.getString("shake") != null){
			      			//摇一摇
			      			homeActivity.onTabSelected(10013);
			      		}else if(bundle.getString("product") != null){
			      			//从商品详情进入，关闭当前页面
			      		homeActivity.finish();
			      		}else if(bundle.getString("banner") != null){
			      			//banner
			      			homeActivity.onTabSelected(10015);
			      		}else if(bundle.getString("mbanner") != null){
			      			//middle_banner  更多
			      			homeActivity.onTabSelected(10016);
			      		}else if(bundle.getString("zsms") != null){
			      			//展示目录
			      			homeActivity.onTabSelected(10017);
			      		}
		    	   }else {
					MyAccountVipMessageFragment noFragment = new MyAccountVipMessageFragment();
					FragmentTransaction tranes = getFragmentManager().beginTransaction();
					Bundle noVipbundle = new Bundle();
					noVipbundle.putString("noVip", "noVip");
					noFragment.setArguments(noVipbundle);
					
					tranes.replace(R.id.center_layout_4, noFragment, "vipMessageFragment");
					tranes.addToBackStack(null);
					tranes.commit();
					
		      }
  		  
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// Member counterpart of tag 23: it stores the reply's code value and navigates by the same
		// keys. Here product also sets result 1314 on the activity before finishing it, and with
		// no arguments the message fragment opens without the noVip argument.
		case 22:
			//vip login逻辑
			try {
				JSONObject json = new JSONObject(response);
				String code = json.optString("code");
				edit.putString("code", code);
				edit.commit();
			
					Bundle bundle=bun;
					if (bundle != null) {
						if (bundle.getString("shopping") != null) {
							// 商城
							homeActivity.onTabSelected(10011);
						} else if (bundle.getString("shake") != null) {
							// 摇一摇
							homeActivity.onTabSelected(10013);
						} else if (bundle.getString("product") != null) {
							// 从商品详情进入，返回结果并关闭当前页面
							homeActivity.setResult(1314);
							homeActivity.finish();
						} else if (bundle.getString("banner") != null) {
							// banner
							homeActivity.onTabSelected(10015);
						} else if (bundle.getString("mbanner") != null) {
							// middle_banner 更多
							homeActivity.onTabSelected(10016);
						} else if (bundle.getString("zsms") != null) {
							// 展示目录
							homeActivity.onTabSelected(10017);
						}
					} else {

						MyAccountVipMessageFragment loginFragment = new MyAccountVipMessageFragment();
						FragmentTransaction trans = getFragmentManager().beginTransaction();
						trans.replace(R.id.center_layout_4, loginFragment, "vipMessageFragment");
						trans.addToBackStack(null);
						trans.commit();
						LogUtil.e("5121", "" + json);
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Tags 11, 12, 22 and 23 share the error handling of vipLogin's onError, but they read the
	 * HTTP error body as UTF-8 JSON, and a missing network response shows the generic failure. Tag
	 * 10 shows a fetch-failure toast.
	 */
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		if (tag == 11 || tag == 12 || tag == 22 || tag == 23) {
			try {
				String data = error.networkResponse == null ? "" : new String(error.networkResponse.data, "utf-8");
				if (data != null && !data.equals("")) {
					JSONObject obj = new JSONObject(data);
					String errorCode = obj.getString("errorCode");
					String message = obj.getString("message");
					if (!StringUtil.isEmpty(errorCode) && errorCode.equals("E110004")) {
						Toast.makeText(homeActivity, "账号密码错误", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(homeActivity, message == null ? "登录失败!" : message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil.e("MyAccountLoginFragment", e.getMessage());
				Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				LogUtil.e("MyAccountLoginFragment", e.getMessage());
				Toast.makeText(homeActivity, "登录失败!", Toast.LENGTH_SHORT).show();
			}
		} else if (tag == 10) {
			Toast.makeText(homeActivity, "获取失败", Toast.LENGTH_SHORT).show();
		} else if (tag == 100) {
			// A failed courier fetch still continues the login, so the member token save does not
			// depend on the courier list.
			registerPushAndLogin();
		}

	}

	/** 会员登录后（快递列表已有、获取成功或失败）更换极光推送别名，并向服务端注册JPushID */
	private void registerPushAndLogin() {
		// Passing uid with an empty phone sends loginTask down the member branch, ending at tag
		// 22.
		String tags = getJpushTag();
		JPushInterface.setAlias(homeActivity, tags,
				new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> tagSet) {
			}
		});
		loginTask(tags, uid, "", mobiToken);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops pending ticks from touching tv_gain after the fragment is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public String getFragmentName() {
		return "MyAccountLoginFragment";
	}
	
	// 获取极光推送注册ID，用作推送别名
		String getJpushTag()
		{
			Random rand = new Random();
			int rands=Math.abs(rand.nextInt())%900000+100000;
			long currentTime= System.currentTimeMillis();
			TelephonyManager phoneManager=(TelephonyManager) homeActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Callers use this registration id both as the JPush alias and as the token value in
			// loginTask.
			String tag =JPushInterface.getRegistrationID(homeActivity);
			
			return tag;
		}

}
