/*
 * Shows a web page named in the fragment arguments inside a WebView, with an optional countdown
 * bar and a share button. onCreateView reads the app version name from shared preferences, falling
 * back to getVerName. initViews combines it with the "url", "title", "share", "endtime",
 * "showtime" and "actId" arguments to set up the title bar, the timer and the page. Page links
 * that carry "window.location=" open a product detail fragment over this one. Tapping share sends
 * a request with tag 1, and onSuccess and onResponseError then either show the share popup, send a
 * login check with tag 2, or ask the user to log in.
 */
package com.lorrevo.activitys.webview.fragement;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 功能描述：动态banner webview
 * 
 */
@Instrumented
public class BannerWebFragment extends BaseFragment implements OnClickListener {
	private ImageView leftBtn;
	private WebView contentView;
	/**
	 * Raw page address from the "url" argument. It is compared with intercepted links and handed
	 * to the application object when the user chooses to log in.
	 */
	private String urls;
	/**
	 * The page address with "?v=" and the version name appended; this is the link passed to every
	 * WebSharePopwindow.
	 */
	private String htmlUrls;
	private String verName;
	private String titleName;
	private TextView titleNameTextV;
	/**
	 * Starts as "" so the equals check in initViews works even when there are no arguments;
	 * getString with a default also gives "" when the key is missing or null.
	 */
	private String shareable = "";
	private ImageView btn_share;
	private SharedPreferences preferences;
	private HomeActivity homeActivity;
	private CustomApplication application;

	private LinearLayout ll_DownTimer;
	private RushBuyCountDownTimerView timerView;
	private String endtime;
	/**
	 * Only the value 1 turns the countdown bar on.
	 */
	private int showtime;
	private RelativeLayout rl_top;
	private LinearLayout ll_top;
	/**
	 * Appended to an empty string to give the activity id text for the share popup; getInt without
	 * a default yields 0 when the key is absent.
	 */
	private Integer actId;
	private ImageView ivLeft;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("tag", "BannerWebFragment   create");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tag", "BannerWebFragment   onDestory");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.banner_webview, null);
		Log.e("TAG", "onCreateView--><------" );
		application = (CustomApplication) getActivity().getApplication();
		// Kept in a field because initViews reads "verName" again and onSuccess reads "mobiToken"
		// from it.
		preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		// The cast requires the host to be HomeActivity, otherwise it throws ClassCastException;
		// showDialog uses this reference to switch tabs.
		homeActivity = (HomeActivity) getActivity();
		if (StringUtil.isEmpty(verName)) {
			verName = getVerName(homeActivity);
		}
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
			urls = getArguments().getString("url");
			titleName = getArguments().getString("title");
			shareable = getArguments().getString("share", "");
			// Uses the version name resolved in onCreateView, so url "a/b.html" with version "2.1"
			// gives "a/b.html?v=2.1".
			htmlUrls = urls + "?v=" + verName;
			// The version name is read again; the share status request in onClick appends this
			// value.
			verName = preferences.getString("verName", "");
			if (StringUtil.isEmpty(verName)) {
				verName = getVerName(getActivity());
			}
			shareable = getArguments().getString("share", "");
			endtime = getArguments().getString("endtime", "");
			showtime = getArguments().getInt("showtime", 0);
			actId = getArguments().getInt("actId");

			// The countdown shows only when endtime is non-empty and showtime is exactly 1.
			if (endtime != null && !endtime.equals("") && showtime == 1) {
				ll_DownTimer.setVisibility(View.VISIBLE);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// Milliseconds left until endtime, which must match "yyyy-MM-dd HH:mm:ss". A
					// mismatch throws ParseException, which is printed, and the bar stays visible
					// with the timer unset.
					long temp = simpleDateFormat1.parse(endtime).getTime() - curDate.getTime();
					if (temp > 0) {
						// Example: 90,061,500 ms left gives 1 day, 1 hour, 1 minute, 1 second and
						// 500 ms, because each unit is taken modulo the next larger one.
						int day = (int) (temp / 1000 / 3600 / 24);
						int hour = (int) ((temp / 1000 / 3600) % 24);
						int minut = (int) ((temp / 1000 / 60) % 60);
						int scond = (int) ((temp / 1000) % 60);
						int sscond = (int) (temp % 1000);
						timerView.setTime(day, hour, minut, scond, sscond);
						timerView.start();
					} else {
						// An end time now or in the past shows all zeros and stops the timer.
						timerView.setTime(0, 0, 0, 0, 0);
						timerView.stop();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}
		// A non-null title argument swaps the ll_top bar for the rl_top bar and shows the title
		// there.
		if (getArguments().getString("title") != null) {
			ll_top.setVisibility(View.GONE);
			rl_top.setVisibility(View.VISIBLE);
			tv_title.setText(titleName);
		}

		leftBtn.setOnClickListener(this);
		titleNameTextV = (TextView) view.findViewById(R.id.tvTopTitle);
		titleNameTextV.setText(titleName);

		contentView = (WebView) view.findViewById(R.id.web_content);
		// Together with overview mode this lays the page out at its full width and zooms out to
		// fit the screen.
		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setLoadWithOverviewMode(true);
		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.setHorizontalScrollBarEnabled(false);
		contentView.setVerticalScrollBarEnabled(false);
		contentView.addJavascriptInterface(CloseObject(), "closeBtn()");
		// The loaded address gets "type=app" and a random number from 0 to 99, so the query string
		// can differ between loads.
		String url = urls + "?type=app&random=" + ((int) (Math.random() * 100));
		contentView.loadUrl(url);
		// The client is set after loadUrl, so this override handles links that the page navigates
		// to.
		contentView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Everything after the marker becomes the product code, e.g.
				// "x/window.location=12345" gives "12345". The method returns true for any marked
				// link, so the WebView never loads it; all other links return false and load
				// normally.
				if (url.contains("window.location=")) {
					if (!url.equals(urls)) {
						String[] aStrings = url.split("window.location=");
						ProductDetailFragement productDetailFragement = new ProductDetailFragement();
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("code", aStrings[1]);
						bundle.putInt("stateFlag", 1);
						productDetailFragement.setArguments(bundle);
						// The product detail is added to center_layout_1 while this fragment is
						// hidden. The back stack entry brings this page back on Back, and
						// commitAllowingStateLoss lets the commit go through even after state has
						// been saved.
						transaction.add(R.id.center_layout_1, productDetailFragement,
								ProductDetailFragement.class.getName());
						transaction.hide(BannerWebFragment.this);
						transaction.addToBackStack(ProductDetailFragement.class.getName());
						transaction.commitAllowingStateLoss();
					}
					return true;
				}
				return false;
			}
		});
		// When "share" is "true", the share popup opens at the bottom of the screen as soon as the
		// view is built.
		if (shareable.equals("true")) {
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share, ""
					+ actId);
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
			// The share button stays disabled until tag 1 succeeds or fails, which blocks repeat
			// requests.
			btn_share.setClickable(false);
			String url = "http://app.mall.example:20000/rest/shake/getActivityState?type=Share&v=" + verName;
			Log.e("TAG", "----><------" );
			stringRequest(url, false, 1, null);

		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 1) {
			try {
				// Re-enabled before parsing, so a JSONException cannot leave the button disabled.
				btn_share.setClickable(true);
				JSONObject obj = JSONObjectInstrumentation.init(response);
				String token = preferences.getString("mobiToken", "");
				Log.e("TAG", "Token:" + (token.equals("") ? "empty" : "set"));

				if (obj.getBoolean("ongoing")) {
					if (!token.equals("")) {
						String url = "https://www.mall.example/infinitycommercewebservices/v1/infinity/customers/isLogin";
						Map<String, String> headMap = new HashMap<String, String>();
						headMap.put("X-Token", token);
						stringRequest(url, true, 2, headMap);
					} else {
						showDialog();
					}
				} else {
					WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share,
							"" + actId);
					popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (tag == 2) {
			WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share, ""
					+ actId);
			popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
		}

	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		NetworkResponse response = error.networkResponse;
		if (tag == 1) {
			btn_share.setClickable(true);
		}
		if (tag == 2) {
			if (response != null && response.statusCode == 401) {
				showDialog();
			}
		}
	}

	/**
	 * The negative button stores the page address and title in the application and selects tab 105
	 * on the host. The positive button shows the share popup anyway.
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
				homeActivity.onTabSelected(105);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				WebSharePopwindow popwindow = new WebSharePopwindow(getActivity(), htmlUrls, titleName, btn_share, ""
						+ "" + actId);
				popwindow.showAtLocation(btn_share, Gravity.BOTTOM, 0, 0);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public String getFragmentName() {
		return ContentWebFragment.class.getSimpleName();
	}

	private Object CloseObject() {
		return null;
	}
}
