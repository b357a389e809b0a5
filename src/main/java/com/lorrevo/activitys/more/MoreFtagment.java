/*
 * Shows the app's "More" screen, where the rows open payment, promotion-message, arrival-notice
 * and pending screens, and one row opens a customer-service chat through KFAPIs. When a login
 * token is stored, two count requests fill badges on the page: request id 1 gives the unpaid-order
 * count and id 2 the wishlist count. Both come back through onSuccess, which stores the count and
 * calls updateUI. Each new screen replaces the content of R.id.center_layout_5 and is added to the
 * back stack. A broadcast receiver for chat connection and message events is registered in onStart
 * and removed in onStop.
 */
package com.lorrevo.activitys.more;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.utils.KFLog;
import com.appkefu.smack.util.StringUtils;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFtagment extends BaseFragment implements
		View.OnClickListener {
	private final static String TAG = "MoreFtagment";
	private HomeFragmentActivity homeActivity;
	private TextView tvTopTitle;
	private RelativeLayout tv_helper, tv_message, tv_inform, tv_remind, tv_service;
	private Button btn_uncount, btn_wcount, btn_newcount;
	private SharedPreferences preference;
	/**
	 * Unpaid-order count from request 1, shown on btn_uncount. It starts empty, so updateUI skips
	 * it until a response arrives.
	 */
	private String count2 = "";
	/**
	 * Wishlist count from request 2, shown on btn_wcount. It is null until a response arrives.
	 */
	private String count1;
	private String userid;
	/**
	 * An empty token is treated as "not logged in" everywhere in this class.
	 */
	private String mobiToken = "";
	private String verName;
	private CustomApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeFragmentActivity) getActivity();
		preference = homeActivity.getSharedPreferences("LORREVO",
				getActivity().MODE_PRIVATE);
		application = (CustomApplication) homeActivity
				.getApplication();
		// Read only once here, so onViewCreated uses the login state from when the fragment was
		// created. onClick reads it again.
		mobiToken = preference.getString("mobiToken", "");
		verName = preference.getString("verName", "");
		
		Bundle bundle = getArguments();
		// The arguments can ask to go straight to a subscreen. A bundle that has "url" must also
		// have "type". Type "4" opens UndonActivity, type "5" opens ArrivalInformActivity, and the
		// type is passed on to it. Any other type stays on this screen.
		if(bundle!=null){
			if(bundle.getString("url")!=null){
					if (bundle.getString("type").equals("4")) {
						UndonActivity loginFragment = new UndonActivity();
						Bundle bundle1 = new Bundle();
						bundle1.putString("type", bundle.getString("type"));
						loginFragment.setArguments(bundle1);
						FragmentTransaction trans = getFragmentManager()
								.beginTransaction();
						trans.replace(R.id.center_layout_5, loginFragment);
						trans.addToBackStack(null);
						trans.commit();
					} else if (bundle.getString("type").equals("5")) {
						ArrivalInformActivity loginFragment = new ArrivalInformActivity();
						Bundle bundle1 = new Bundle();
						bundle1.putString("type", bundle.getString("type"));
						loginFragment.setArguments(bundle1);
						FragmentTransaction trans = getFragmentManager()
								.beginTransaction();
						trans.replace(R.id.center_layout_5, loginFragment);
						trans.addToBackStack(null);
						trans.commit();
					} 
			}
		}
		// Visitor login to the chat library runs here and again on every onResume.
		KFAPIs.visitorLogin(homeActivity);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.e("TAG", "4");
		// initViews reads the view field, which onCreateView sets, so it can only run after the
		// view has been inflated.
		initViews();
		// Badge counts are fetched only when a token is stored.
		if (mobiToken != null && !mobiToken.equals("")) {
			lodecount();
			lodecount2();
		}

	}

	public void lodecount2() {
		// Requests are keyed by the stored "uid". The result comes back to onSuccess under id 1.
		userid = preference.getString("uid", "");
		stringRequest("http://app.retail.example:20000/rest/unpaidOrders/count/"
				+ userid + "?v=" + verName, true, 1, null);

	}

	public void lodecount() {
		// Same URL pattern as lodecount2, but the result comes back under id 2.
		userid = preference.getString("uid", "");
		stringRequest("http://app.retail.example:20000/rest/wishList/count/"
				+ userid + "?v=" + verName, true, 2, null);
	}

	/**
	 * Set by onCreateView and read by initViews when it looks up views.
	 */
	private View view = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more_layout, null);
		return view;
	}

	private void initViews() {
		tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
		// Title text "More".
		tvTopTitle.setText("更多");
		btn_uncount = (Button) view.findViewById(R.id.btn_uncount);
		btn_wcount = (Button) view.findViewById(R.id.btn_wcount);
		btn_newcount = (Button) view.findViewById(R.id.btn_newcount);
		tv_helper = (RelativeLayout) view.findViewById(R.id.tv_helper);
		tv_message = (RelativeLayout) view.findViewById(R.id.tv_message);
		tv_inform = (RelativeLayout) view.findViewById(R.id.tv_inform);
		tv_remind = (RelativeLayout) view.findViewById(R.id.tv_remind);
		tv_service = (RelativeLayout) view.findViewById(R.id.tv_service);
		// The flag "1" in the application shows the new-message dot. NewestMessageActivity sets it
		// back to "0" when it opens.
		if(application.getHasRed() != null && application.getHasRed().equals("1")){
			btn_newcount.setVisibility(View.VISIBLE);
		}

		tv_helper.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		tv_inform.setOnClickListener(this);
		tv_remind.setOnClickListener(this);
		tv_service.setOnClickListener(this);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		// Preferences are read again on every click, so a login or logout made after onCreate is
		// seen here.
		preference = homeActivity.getSharedPreferences("LORREVO",
				getActivity().MODE_PRIVATE);
		userid = preference.getString("uid", "");
		mobiToken = preference.getString("mobiToken", "");
		if (v == tv_helper) {
			// PaymentIndentActivity opens only for a logged-in user.
			if(!mobiToken.equals("")){
				PaymentIndentActivity loginFragment = new PaymentIndentActivity();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_5, loginFragment);
				trans.addToBackStack(null);
				trans.commit();
			}else{
				// The toast means "You are not logged in, please log in first." The host activity
				// then switches to tab 101.
				Toast.makeText(homeActivity, "您未登录，请先登录", Toast.LENGTH_SHORT).show();
				homeActivity.onTabSelected(101);
			}
		} else if (v == tv_message) {

			// The message list opens without a login check.
			NewestMessageActivity newFragment = new NewestMessageActivity();
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			trans.replace(R.id.center_layout_5, newFragment);
			trans.addToBackStack(null);
			trans.commit();
			
		} else if (v == tv_inform) {

			if(!mobiToken.equals("")){
				ArrivalInformActivity loginFragment = new ArrivalInformActivity();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_5, loginFragment);
				trans.addToBackStack(null);
				trans.commit();
			}else{
				Toast.makeText(homeActivity, "您未登录，请先登录", Toast.LENGTH_SHORT).show();
				homeActivity.onTabSelected(101);
			}
		} else if (v == tv_remind) {
			if(!mobiToken.equals("")){
				UndonActivity loginFragment = new UndonActivity();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_5, loginFragment);
				trans.addToBackStack(null);
				trans.commit();
				}else{
					Toast.makeText(homeActivity, "您未登录，请先登录", Toast.LENGTH_SHORT).show();
					homeActivity.onTabSelected(101);
				}
		} else if (v == tv_service) {
			// 开始聊天
			startChat();
		}
	}

	/**
	 * requestId tells the two count requests apart, as set in lodecount2 (1) and lodecount (2).
	 */
	protected <T> void onSuccess(String result, int requestId) {
		super.onSuccess(result, requestId);
		switch (requestId) {

		case 1:

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Expects {"object":{"count":"..."}}. A JSONException is printed and leaves the
				// badge as it was.
				JSONObject object = jsonObject.getJSONObject("object");
				count2 = object.getString("count");
				updateUI();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 2:
			try {
				jsonObject = new JSONObject(result);
				JSONObject object1 = jsonObject.getJSONObject("object");
				count1 = object1.getString("count");
				updateUI();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		default:
			break;
		}
	}

	@Override
	protected void onResponseError(VolleyError volleyError, int requestId) {
		super.onResponseError(volleyError, requestId);
		// Only responses with status 401 get handling here. Any other status, or an error with no
		// network response, is left to the superclass.
		NetworkResponse networkResponse = volleyError.networkResponse;
		if (networkResponse != null) {
			switch (networkResponse.statusCode) {
			case 401:
				final String str = new String(networkResponse.data);
				try {
					new JSONObject(str);
				} catch (JSONException e) {
					LogUtil.i("ERROR", e.getMessage());
				}
				// The toast means "Login has expired or you signed in elsewhere, please log in
				// again." The activity then switches to tab 101 as in onClick.
				Toast.makeText(homeActivity, "登录已过期或者已在其他地方登录,请重新登录",
						Toast.LENGTH_SHORT).show();
				homeActivity.onTabSelected(101);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows a badge only for a positive integer count. For example, count1 = "3" makes btn_wcount
	 * visible with the text "3". A count of "0" or an empty string leaves the button's visibility
	 * unchanged. Counts must be decimal integer strings for Integer.valueOf.
	 */
	private void updateUI() {
		if (count1 != null && !count1.equals("")) {
			if (Integer.valueOf(count1) > 0) {
				btn_wcount.setVisibility(View.VISIBLE);
				btn_wcount.setText(count1);
			}
		}
		if (count2 != null && !count2.equals("")) {
			if (Integer.valueOf(count2) > 0) {
				btn_uncount.setVisibility(View.VISIBLE);
				btn_uncount.setText(count2);
			}
		}
	}


	/**
	 * Handles the three chat actions that onStart registers. A connection change goes to
	 * updateStatus, and a message or a workgroup status change is only logged.
	 */
	private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
				// The state defaults to 0 when the extra is absent, and updateStatus does not
				// accept 0.
				updateStatus(intent.getIntExtra("new_state", 0));
			} else if (action.equals("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED"))
			{
				String msg = intent.getStringExtra("body");
				// parseName keeps only the user part of the sender's XMPP address for the log
				// line.
				String from = StringUtils.parseName(intent
						.getStringExtra("from"));

				// 消息来自于from:msg
				KFLog.d("消息来自于:" + from + " 消息内容:" + msg);
			} else if (action
					.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
				String fromWorkgroupName = intent.getStringExtra("from");
				String onlinestatus = intent
						.getStringExtra("onlinestatus");

				KFLog.d("客服工作组:" + fromWorkgroupName + " 在线状态:" + onlinestatus);

				if (fromWorkgroupName
						.equalsIgnoreCase("wgdemo"))
				{

				}
			}
		}

	};

	@Override
	public void onStart() {
		LogUtil.e("TAG", "3");
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED"); // 当前连接状态变化，如登录成功、断开等。
		intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED"); // 消息已接收（所有消息）
		intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS"); // 客服工作组在线状态
		// Registered on the host activity, so it must be unregistered in onStop to keep the pair
		// balanced. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		homeActivity.registerReceiver(mXmppreceiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 取消注册XMPP连接状态广播
		homeActivity.unregisterReceiver(mXmppreceiver); // 取消广播
		LogUtil.e("TAG", "2");
	}

	@Override
	public void onResume() {
		super.onResume();
		KFAPIs.visitorLogin(homeActivity);
		LogUtil.e("TAG", "1");
	}

	private void startChat() {
		// Opens the chat with the fixed service account, titled "Online customer service".
		KFAPIs.startChat(homeActivity, "watsoncustomerservice",
				"在线客服", null, true, 5, null, null,
				false, true, null);
	}

	private void updateStatus(int status) {
		// States 1, 2, 4, 5 and 6 are ignored. State 3 starts an asynchronous online check of the
		// same service account used by startChat. Any other value throws IllegalStateException.
		switch (status) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:

			break;
		case 3:
			KFAPIs.checkKeFuIsOnlineAsync(
					"watsoncustomerservice", homeActivity);
			break;
		default:
			throw new IllegalStateException();
		}

	}
}
