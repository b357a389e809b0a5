/*
 * Shows a banner web page described by the fragment arguments (url, title, share, endtime,
 * showtime, actId). It can add a countdown to the end time, and it turns certain in-page links
 * into a product-detail screen. The share button runs a chain of requests. Tag 1 asks whether the
 * activity is ongoing. If it is and a token is stored, tag 2 checks the login. A missing token, or
 * a 401 on tag 2, brings up a login dialog; every other outcome opens the share popup. The host
 * activity must be HomeActivity, because it is cast and used to switch tabs.
 */
package com.lorrevo.activitys.webview.fragement;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.views.RushBuyCountDownTimerView;
import com.lorrevo.views.WebSharePopwindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页mBanner Fragment
 */
@Instrumented
public class MbannerWebFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Opened on the "LORREVO" preferences file; read for "verName" and for "mobiToken", the token
	 * sent with the login check.
	 */
	private SharedPreferences preferences;

	private RelativeLayout rl_top;
	private WebView contentView;
	/**
	 * appVersion
	 */
	private String verName;

	private LinearLayout ll_DownTimer;
	private LinearLayout ll_top;
	private ImageView ivLeft;
	private RushBuyCountDownTimerView timerView;

	private TextView titleNameTextV;
	private ImageView leftBtn;
	private TextView tv_title;

	private String urls;
	private String titleName;

	private ImageView btn_share;

	/**
	 * Starts as "", so the equals check in initViews works even when no arguments were given.
	 */
	private String shareable = "";
	/**
	 * 活动Id
	 */
	private Integer actId;
	/**
	 * Used by both login dialogs to select tab 106.
	 */
	private HomeActivity homeActivity;
	/**
	 * Both login dialogs store the page url and title here before switching tabs.
	 */
	private CustomApplication application;
	/**
	 * 标示是否设置活动剩余时间
	 */
	private int showtime;

	/*
	 * 活动结束时间
	 */
	private String endtime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int resId = R.layout.banner_webview;
		View view = inflater.inflate(resId, null);
		// These casts throw ClassCastException if the hosting activity or application is of
		// another type.
		preferences = getActivity().getSharedPreferences("LORREVO", 0);
		homeActivity = (HomeActivity) getActivity();
		application = (CustomApplication) getActivity().getApplication();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		ll_DownTimer = (LinearLayout) view.findViewById(R.id.ll_DownTimer);
		timerView = (RushBuyCountDownTimerView) view.findViewById(R.id.timerView);
		btn_share = (ImageView) view.findViewById(R.id.btn_share);
		leftBtn = (ImageView) view.findViewById(R.id.btnLeft);
		ll_top = (LinearLayout) view.findViewById(R.id.ll_top);
		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		ivLeft = (ImageView) view.findViewById(R.id.ivLeft);
		ivLeft.setOnClickListener(this);

		btn_share.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		if (getArguments() != null) {
			// The stored version name is tried first, with getVerName as the fallback when it is
			// empty; it becomes the v= parameter of the share-state request.
			verName = preferences.getString("verName", "");
			if (StringUtil.isEmpty(verName)) {
				verName = getVerName(getActivity());
			}
			urls = getArguments().getString("url");
			titleName = getArguments().getString("title");
			shareable = getArguments().getString("share", "");
			titleName = getArguments().getString("title");
			shareable = getArguments().getString("share", "");
			endtime = getArguments().getString("endtime", "");
			showtime = getArguments().getInt("showtime", 0);

			actId = getArguments().getInt("actId");
			// The countdown appears only when endtime is non-empty and showtime equals 1.
			if (endtime != null && !endtime.equals("")) {
				if (showtime == 1) {
					ll_DownTimer.setVisibility(View.VISIBLE);
					Date curDate = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date endDate = null;
					try {
						endDate = sdf.parse(endtime);

						// Milliseconds left until the end time. Example: 90061001 ms splits into 1
						// day, 1 hour, 1 minute, 1 second and 1 ms through the divisions below.
						long temp = endDate.getTime() - curDate.getTime();
						if (temp > 0) {
							int day = (int) ((temp / 1000 / 3600) / 24);
							int hours = (int) ((temp / 1000 / 3600) % 24);
							int minutes = (int) ((temp / 1000 / 60) % 60);
							int second = (int) ((temp / 1000) % 60);
							int millisecond = (int) (temp % 1000);
							timerView.setTime(day, hours, minutes, second,
									millisecond);
							timerView.start();
						} else {
							// An end time that has already passed shows all zeros and stops the
							// timer.
							timerView.setTime(0, 0, 0, 0, 0);
							timerView.stop();
						}
					} catch (ParseException e) {
						// If endtime does not match yyyy-MM-dd HH:mm:ss, the trace is printed and
						// the timer is never given a time.
						e.printStackTrace();
					}

				}
			}
		}
		// When a title is given, the plain top bar ll_top is swapped for rl_top, which shows the
		// title.
		if (getArguments().getString("title") != null) {
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
		}

		leftBtn.setOnClickListener(this);
		titleNameTextV = (TextView) view.findViewById(R.id.tvTopTitle);
		titleNameTextV.setText(titleName);
		contentView = (WebView) view.findViewById(R.id.web_content);
		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.setHorizontalScrollBarEnabled(false);
		contentView.setVerticalScrollBarEnabled(false);
		contentView.addJavascriptInterface(CloseObject(), "closeBtn()");

		// Math.random() lies in [0,1), so the random parameter is between 0 and 99.
		String url = urls + "?type=app&random=" + (int) (Math.random() * 100);

		contentView.loadUrl(url);
		contentView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any navigation whose URL contains the marker, other than the base url, opens
				// product detail. The code passed on is the text after the first marker. For
				// example, "...?window.location=ABC" gives "ABC".
				if (url.contains("window.location=") && !url.equals(urls)) {
					String[] aStrings = url.split("window.location=");
					ProductDetailFragement productDetailFragement = new ProductDetailFragement();
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putString("code", aStrings[1]);
					bundle.putInt("stateFlag", 1);
					productDetailFragement.setArguments(bundle);
					// The detail fragment is added over this one, this fragment is hidden, and the
					// change goes on the back stack, so Back returns to this page.
					// commitAllowingStateLoss lets the commit happen even after the state is
					// saved.
					transaction
							.add(R.id.center_layout_5, productDetailFragement,
									"com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
					transaction.hide(MbannerWebFragment.this);
					transaction
							.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
					transaction.commitAllowingStateLoss();
					// Returning true stops the WebView from loading the intercepted URL itself.
					return true;
				}
				return false;
			}
		});
		// When share is "true", the popup opens as soon as the view is built, without the server
		// checks.
		if (shareable.equals("true")) {

			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(),
					urls, titleName, btn_share, actId + "");

			// 显示窗口
			popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			getFragmentManager().popBackStack();

		} else if (v == ivLeft) {
			getFragmentManager().popBackStack();
		} else if (v == btn_share) {
			// Disabled so repeated taps cannot send several tag-1 requests; it is enabled again on
			// tag-1 success or error.
			btn_share.setClickable(false);
			String requestUrl = "http://api.shop.example:20000/rest/shake/getActivityState?type=Share&v="
					+ verName;
			Log.e("TAG", "-----><----:");
			// Tag 1 sends the response to the method == 1 branch of onSuccess or onResponseError.
			stringRequest(requestUrl, false, 1, null);

		}
	}

	@Override
	protected <T> void onSuccess(String result, int method) {
		super.onSuccess(result, method);
		if (method == 1) {
			try {
				// Enabled again before parsing, so a JSON failure cannot leave the button
				// disabled.
				btn_share.setClickable(true);
				JSONObject juJsonObject = JSONObjectInstrumentation.init(result);
				// A missing "ongoing" key throws JSONException, which is caught below, and no
				// popup is shown.
				boolean shareFlag = juJsonObject.getBoolean("ongoing");
				if (shareFlag) {
					String token = preferences.getString("mobiToken", "");
					// An empty token leads straight to the login dialog. Otherwise, tag 2 checks
					// the token, which is sent in an X-Token header.
					if (!token.equals("")) {
						String requestUrl = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/isLogin";
						Map<String, String> head = new HashMap<String, String>();
						head.put("X-Token", token);
						stringRequest(requestUrl, true, 2, head);

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						// "确定" stores the page url and title and selects tab 106; "取消" opens the
						// share popup anyway. showDialog builds the same dialog for the 401 case.
						builder.setTitle("温馨提示");
						builder.setMessage("请先登录后再分享以便获取优惠券！");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										application.setUrl(urls);
										application.setTitile(titleName);
										homeActivity.onTabSelected(106);
									}
								});
						builder.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										WebSharePopwindow popwindow = new WebSharePopwindow(
												getActivity(), urls, titleName,
												btn_share, actId + "");
										// 显示窗口
										popwindow.showAtLocation(btn_share,
												Gravity.BOTTOM, 0, 0);
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				} else {
					// When the activity is not ongoing, sharing goes ahead without any login
					// check.
					WebSharePopwindow popwindow = new WebSharePopwindow(
							getActivity(), urls, titleName, btn_share, actId
									+ "");
					// 显示窗口
					popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A successful tag-2 response means the token was accepted, so the popup opens.
		if (method == 2) {
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(),
					urls, titleName, btn_share, actId + "");
			// 显示窗口
			popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Volley leaves networkResponse null when no HTTP response arrived.
		NetworkResponse networkResponse = error.networkResponse;
		if (tag == 1) {
			btn_share.setClickable(true);
		}
		if (tag == 2) {
			// On tag 2, only a 401 shows the login dialog; other failures show nothing.
			if (networkResponse != null && networkResponse.statusCode == 401) {

				showDialog();
			}
		}
	}

	/**
	 * Built when the login check answers 401; its buttons behave like those of the no-token dialog
	 * in onSuccess.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("请先登录后再分享以便获取优惠券！");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				application.setUrl(urls);
				application.setTitile(titleName);
				homeActivity.onTabSelected(106);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				WebSharePopwindow popwindow = new WebSharePopwindow(
						getActivity(), urls, titleName, btn_share, actId + "");
				// 显示窗口
				popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public String getFragmentName() {
		return "ContentWebFragment";
	}

	private Object CloseObject() {
		return null;
	}
}
