/*
 * Shows a shake-for-coupon web page in a WebView and turns two custom links that the page
 * navigates to into app actions. A "toseeaward:" link stacks the coupon list over this fragment. A
 * "shakecomplete:" link is split into fields stored on the fragment, and these drive a chain of
 * requests: the voucher assign request (tag 1), then the shake record request (tag 2), then a
 * result page loaded back into the same WebView. invalate and onSuccess read those stored fields,
 * so they only make sense after a "shakecomplete:" link has been parsed.
 */
package com.lorrevo.activitys.home.fragement;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.MyAccountCouponFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最上层展示摇一摇得的优惠券的页面(这里用了webview)
 */
public class ShakeFragment extends BaseFragment implements View.OnClickListener {

	private ImageButton ibtnLeft;
	private TextView titleNameTextV;
	private ImageButton ib_share;

	private WebView contentView;

	/**
	 * Read from the "url" argument and loaded once in initViews; it stays null when no arguments
	 * were passed.
	 */
	private String htmlUrl;// 要展示的网址.
	private String titleName;

	private String code;
	/**
	 * Holds the text after the first colon, e.g. segment "shakecomplete:price=5" gives price2
	 * "price=5" and price "5".
	 */
	private String price2;// "price=..." 参数
	private String price;// 金额
	private String jsessionId;// 用户身份jsessionId
	private String time;
	private String activeId;// 活动id
	private String activeId2;// 活动id
	private String countId;// 描述是不是第一次摇
	/**
	 * Stays "0" when the link carries no segment containing "count".
	 */
	private String count = "0";// 是不是第一次摇

	private String uid;// 用户身份id
	private SharedPreferences preferences;
	private HomeActivity activity;
	private String verName;
	private CustomApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window flag, so it applies to the whole host activity and stays set after this
		// fragment is gone.
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化头部标题
		View view = inflater.inflate(R.layout.zsms_webview, null);
		// The cast requires a HomeActivity host; the reference is used later for onTabSelected and
		// cancelShakeTask.
		activity = (HomeActivity) getActivity();
		// 获取preferences进行相应的数据加载.
		preferences = activity.getSharedPreferences("LORREVO",
				Activity.MODE_PRIVATE);
		verName = preferences.getString("verName", "");
		if (StringUtil.isEmpty(verName)) {
			verName = getVerName(activity);
		}
		application = (CustomApplication) activity.getApplication();
		// Set on the application object, so the mark outlives this fragment.
		application.setIsfromShakePage(true);
		// 获取传递过来的页面link路径.
		if (getArguments() != null) {
			htmlUrl = getArguments().getString("url");
			titleName = getArguments().getString("titleName");
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		titleNameTextV = (TextView) view
				.findViewById(R.id.title_name_textview);
		ib_share = (ImageButton) view.findViewById(R.id.ib_share);
		ib_share.setVisibility(View.GONE);
		titleNameTextV.setText(titleName);

		contentView = (WebView) view.findViewById(R.id.web_content);
		WebSettings webSettings = contentView.getSettings();
		// 设置webview支持双击屏幕放大缩小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		initSound(webSettings);
		contentView.loadUrl(htmlUrl);
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// hide plus add keeps this WebView and its page alive under the coupon list, and
				// the back stack entry lets Back show it again.
				if (url.contains("toseeaward:")) {
					FragmentTransaction ft = ShakeFragment.this
							.getFragmentManager().beginTransaction();
					MyAccountCouponFragment mca = new MyAccountCouponFragment();
					ft.hide(ShakeFragment.this).add(R.id.center_layout_1, mca,
							"mcouponFragment");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} else if (url.contains("shakecomplete:")) {
					// 摇一摇
					String[] separated = url.split(",");
					List<String> list = new ArrayList<String>();
					list = Arrays.asList(separated);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).contains("code")) {
							code = list.get(i);
						}
						if (list.get(i).contains("price")) {
							price2 = list.get(i).split(":")[1];
							String[] separated2 = price2.split("=");
							price = separated2[1];
						}
						if (list.get(i).contains("jsessionId")) {
							// Index 2 needs two '=' signs, e.g. "jsessionId=JSESSIONID=ab12" gives
							// "JSESSIONID=ab12"; a segment with fewer throws.
							jsessionId = "JSESSIONID="
									+ list.get(i).split("=")[2];
						}
						if (list.get(i).contains("time")) {
							time = list.get(i);
						}
						if (list.get(i).contains("activeId")) {
							activeId = list.get(i);
							activeId2 = activeId.split("=")[1];
						}
						if (list.get(i).contains("count")) {
							countId = list.get(i);
							count = countId.split("=")[1];
						}
					}

					// jsessionId must have been set by a segment in this or an earlier link, or it
					// is null here; a mismatch signs the user out instead of assigning the
					// voucher.
					if (jsessionId.equals(application.getSessionId())) {
						// 获取获得的优惠券类型
						invalate();
					} else {
						ToastUtil.show(getActivity(), "登录已过期或者已在其他地方登录,请重新登录");
						activity.onTabSelected(103);
						clearToken();
					}
				}
				// Returning true keeps the WebView from loading either custom link; any other URL
				// loads normally.
				return url.contains("toseeaward:")
						|| url.contains("shakecomplete:");
			}
		});
	}

	/**
	 * 获取优惠券类型
	 */
	public void invalate() {
		// The whole "code=..." segment is appended as the query; tag 1 makes onSuccess continue
		// the chain.
		String urls = "https://api.example/infinitycommercewebservices/v1/infinity"
				+ "/voucher/assign?" + code;
		// Missing token is sent as an empty X-Token header.
		String token = preferences.getString("mobiToken", "");
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(urls, null, false, 1, headMap);
	}

	@Override
	protected <T> void onSuccess(String t, int tag) {
		super.onSuccess(t, tag);

		if (tag == 1) {
			// Falls back to the "number" preference when "uid" is empty, and the result is reused
			// by the tag 2 page URL.
			uid = preferences.getString("uid", "");
			if (uid.equals("")) {
				uid = preferences.getString("number", "");
			}
			// code, price2, activeId and time are appended as whole "key=value" segments from the
			// link.
			String urls = "http://app.example:20000"
					+ "/rest/shake/d?" + code + "&" + price2 + "&memberId="
					+ uid + "&" + activeId + "&type=1&" + time + "&" + "v="
					+ verName;
			stringRequest(urls, false, 2, null);
		}

		/**
		 * shake.html 参数: b=文章id c=sessionid a=用户id(uid)
		 */
		if (tag == 2) {
			// d carries the bare price and e the shake count, which defaults to "0".
			String htmlurl = "http://app.example:20000"
					+ "/shop/active/shake.html?" + "b=" + activeId2 + "&"
					+ "c=" + jsessionId + "&" + "a=" + uid + "&" + "d=" + price
					+ "&v=" + verName + "&e=" + count;
			contentView.loadUrl(htmlurl);
		}
	}

	@Override
	protected void onResponseError(VolleyError result, int tag) {
		super.onResponseError(result, tag);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnLeft) {
			// Leaving also tells the host activity to cancel its shake task.
			getFragmentManager().popBackStack();
			((HomeActivity) getActivity()).cancelShakeTask();
		}

	}

	@Override
	public String getFragmentName() {
		return "ContentWebFragment";
	}

	/*
	 * 退出该fragment,并释放webview占用的音频资源.
	 */
	public void finishSoundPlay() {
		// The WebView is destroyed only when a transaction was obtained; the field keeps the
		// destroyed instance afterward.
		if (contentView != null) {
			if (getFragmentManager() != null) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				if (ft != null) {
					ft.remove(ShakeFragment.this);
					ft.commitAllowingStateLoss();
					contentView.destroy();
				}
			}
		}
	}

	public void initSound(WebSettings webSettings) {
		/*
		 * 4.3android音频设置
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Lets page audio start without a tap; the method only exists on newer SDKs, hence the
			// version check.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
	}

	public void onPauseTest() {
		if(contentView != null) {
			// Once nulled, later calls here and in finishSoundPlay do nothing.
			contentView.reload();
			contentView = null;
		}
	}

}
