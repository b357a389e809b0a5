/*
 * Builds the "More" tab of HomeActivity: a list of rows that each open a child screen in
 * center_layout_5, plus badges showing the signed-in user's unpaid-order and wish-list counts.
 * onCreate reads the token and version name from the "LORREVO" preferences and may jump straight
 * to a child screen from its arguments. onViewCreated binds the rows and, when logged in, fires
 * requests tagged 1 and 2. Their replies reach onSuccess, which stores the counts and calls
 * updateUI. Tag 10 is a login check before feedback opens. onResponseError handles a 401 on any
 * tag by clearing the token and switching tabs.
 */
package com.lorrevo.activitys.more.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.cxxx.fragement.NewestMessageFragment;
import com.lorrevo.activitys.more.ddtx.fragement.UndonFragment;
import com.lorrevo.activitys.more.dhtz.fragement.ArrivalInformFragment;
import com.lorrevo.activitys.more.wlzs.fragement.PaymentIndentFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class MoreFtagment extends BaseFragment implements View.OnClickListener {
	private TextView tvTopTitle;
	private String verName;
	/**
	 * btn_uncount and btn_wcount show the unpaid and wish-list counts; btn_newcount is shown only
	 * when the application's hasRed value is "1".
	 */
	private Button btn_uncount, btn_newcount, btn_wcount;
	private RelativeLayout tv_helper, tv_message, tv_inform, tv_remind,
			tv_service, tv_question, tv_email;// 最新消息 到货通知 待订提醒 在线客服
												// 问题反馈 意见反馈
	private String unpaidCount = "";
	private SharedPreferences preference;
	private String userid;
	/**
	 * An empty token means "not logged in"; onCreate reads it and onClick reads it again from
	 * preferences on every click.
	 */
	private String mobiToken = "";
	private CustomApplication application;
	private static final String TAG = "MoreFtagment";
	private String wishListCount;
	private View view = null;
	private HomeActivity homeActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host activity to be a HomeActivity; its preferences, tab switching
		// and toasts are used throughout.
		homeActivity = (HomeActivity) getActivity();
		preference = homeActivity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		application = (CustomApplication) homeActivity.getApplication();
		mobiToken = preference.getString("mobiToken", "");
		verName = preference.getString("verName", "");

		// Arguments with a non-null "url" and a "type" of "4" or "5" open the pending-reminder or
		// arrival-notice screen at once, passing the type on. Any other type stays on this screen,
		// and the "url" value is only tested for null.
		Bundle bundle = this.getArguments();
		if (bundle != null && bundle.getString("url") != null) {
			if (bundle.getString("type").equals("4")) {			
				UndonFragment loginFragment = new UndonFragment();
				Bundle extras = new Bundle();
				extras .putString("type", bundle.getString("type"));
				loginFragment.setArguments(extras );
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.center_layout_5, loginFragment);
				// Adding to the back stack lets Back return here; commitAllowingStateLoss lets the
				// commit go ahead even after the activity's state is saved.
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				
			} else if (bundle.getString("type").equals("5")) {
				ArrivalInformFragment loginFragment = new ArrivalInformFragment();
				Bundle extras = new Bundle();
				extras .putString("type", bundle.getString("type"));
				loginFragment.setArguments(extras );
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.center_layout_5, loginFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initViews looks up its widgets through it.
		view = inflater.inflate(R.layout.fragment_more_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.e("TAG", "4");
		initViews();
		// Without a token no count request is made, so both badges stay as the layout left them.
		if (mobiToken != null && !mobiToken.equals("")) {
			loadWishListCount();
			loadUnpaidCount();
		}
	}

	public void loadUnpaidCount() {
		// uid is read on each call so the request uses whoever is logged in now; tag 1 routes the
		// reply to the unpaid-count branch of onSuccess.
		userid = preference.getString("uid", "");
		stringRequest("http://app.shop.example:20000/rest/unpaidOrders/" + userid + "?v="
				+ verName, false, 1, null);
	}

	public void loadWishListCount() {
		// Same pattern as loadUnpaidCount, with tag 2 for the wish-list branch.
		userid = preference.getString("uid", "");
		stringRequest("http://app.shop.example:20000/rest/wishList/count/" + userid + "?v="
				+ verName, false, 2, null);
	}

	private void initViews() {
		tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
		tvTopTitle.setText("更多");
		btn_uncount = (Button) view.findViewById(R.id.btn_uncount);
		btn_wcount = (Button) view.findViewById(R.id.btn_wcount);
		btn_newcount = (Button) view.findViewById(R.id.btn_newcount);
		tv_helper = (RelativeLayout) view.findViewById(R.id.tv_helper);
		tv_message = (RelativeLayout) view.findViewById(R.id.tv_message);
		tv_inform = (RelativeLayout) view.findViewById(R.id.tv_inform);
		tv_remind = (RelativeLayout) view.findViewById(R.id.tv_remind);
		tv_service = (RelativeLayout) view.findViewById(R.id.tv_service);
		tv_question = (RelativeLayout) view.findViewById(R.id.tv_question);
		tv_email = (RelativeLayout) view.findViewById(R.id.tv_email);
		if (application.getHasRed() != null
				&& application.getHasRed().equals("1")) {
			btn_newcount.setVisibility(View.VISIBLE);
		}

		tv_helper.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		tv_inform.setOnClickListener(this);
		tv_remind.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		tv_question.setOnClickListener(this);
		tv_email.setOnClickListener(this);

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(final View v) {
		// Preferences are re-read so a login or logout made since onCreate decides the checks
		// below.
		preference = homeActivity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
		userid = preference.getString("uid", "");
		mobiToken = preference.getString("mobiToken", "");
		// Payment, arrival-notice and reminder rows need a token and otherwise send the user to
		// tab 101. Messages, service and questions open without one. Feedback first checks the
		// login with the server.
		if (v == tv_helper) {
			if (!mobiToken.equals("")) {
				PaymentIndentFragment loginFragment = new PaymentIndentFragment();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_5, loginFragment);
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();
			} else {
				ToastUtil.show(homeActivity, "您未登录，请先登录");
				homeActivity.onTabSelected(101);
			}

		} else if (v == tv_message) {// 最新消息
			NewestMessageFragment newFragment = new NewestMessageFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.center_layout_5, newFragment);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();

		} else if (v == tv_inform) {// 到货通知
			if (!mobiToken.equals("")) {
				ArrivalInformFragment loginFragment = new ArrivalInformFragment();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_5, loginFragment);
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();
			} else {
				ToastUtil.show(homeActivity, "您未登录，请先登录");
				homeActivity.onTabSelected(101);
			}

		} else if (v == tv_remind) {// 待定提醒
			if (!mobiToken.equals("")) {
				UndonFragment loginFragment = new UndonFragment();
				FragmentTransaction trans = getFragmentManager()
						.beginTransaction();
				trans.replace(R.id.center_layout_5, loginFragment);
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();
			} else {
				ToastUtil.show(homeActivity, "您未登录，请先登录");
				homeActivity.onTabSelected(101);
			}

		} else if (v == tv_service) {// 在线客服
			CustomFragement customFragement = new CustomFragement();
			Bundle mPBudle = new Bundle();
			// CustomFragement receives stateFlag 5 in its arguments.
			mPBudle.putInt("stateFlag", 5);
			customFragement.setArguments(mPBudle);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.center_layout_5, customFragement);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();

		} else if (v == tv_question) {// 问题反馈
			QuestionListFragment questionFragment = new QuestionListFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.center_layout_5, questionFragment);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();

		} else if (v == tv_email) {// 意见反馈
			// Feedback is not opened here: a request with the token in the X-Token header is sent
			// with tag 10, and FeedbackFragment opens only when that request succeeds.
			if (mobiToken.equals("")) {
				ToastUtil.show(homeActivity, "您未登录，请先登录");
				homeActivity.onTabSelected(108);
			} else {
				Map<String, String> headMap = new HashMap<String, String>();
				headMap.put("X-Token", mobiToken);// 请求需要携带的参数值
				stringRequest("https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/isLogin", true, 10, headMap);
			}

		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {

		// Tag 1: the unpaid count is the length of the "list" array, e.g. three entries give "3".
		// A parse error is printed and the badge is left unchanged.
		case 1:
			try {
				JSONObject js;
				js = JSONObjectInstrumentation.init(response);
				JSONArray list = js.getJSONArray("list");
				int count = list.length();
				unpaidCount = String.valueOf(count);
				updateUI();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// Tag 2: the count is read as a string from object.count and converted to a number only in
		// updateUI.
		case 2:
			try {
				JSONObject root = JSONObjectInstrumentation.init(response);
				JSONObject js = root.getJSONObject("object");
				wishListCount = js.getString("count");
				updateUI();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// Reaching tag 10 here means the server accepted the token, so the feedback screen is
		// pushed.
		case 10:
			FeedbackFragment feedbackFragment = new FeedbackFragment();
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.center_layout_5, feedbackFragment);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();

			break;
		}
	}

	@Override
	protected void onResponseError(VolleyError volleyError, int tag) {
		super.onResponseError(volleyError, tag);
		NetworkResponse networkResponse = volleyError.networkResponse;
		// When the error carries no HTTP response, nothing is shown for any tag.
		if (networkResponse != null) {
			switch (networkResponse.statusCode) {
			// A 401 on any request logs the body, tells the user the login expired, switches to
			// tab 108 and clears the stored token.
			case 401:
				String errorStr = new String(networkResponse.data);
				LogUtil.i("ERROR", errorStr);
				ToastUtil.show(homeActivity, "登录已过期或者已在其他地方登录,请重新登录");
				homeActivity.onTabSelected(108);
				clearToken();
				break;

			}
			// Only the feedback login check shows a generic retry message for other statuses;
			// count requests fail silently.
			if (tag == 10 && networkResponse.statusCode != 401) {
				ToastUtil.show(homeActivity, "请求失败，请稍后重试");

			}
		}
	}

	/**
	 * Each badge is shown with its text only when its count is above zero, e.g. wishListCount "0"
	 * leaves it as it was. The code here never hides a badge that is already visible.
	 */
	private void updateUI() {
		if (wishListCount != null && !wishListCount.equals("")) {
			int wishCount = Integer.valueOf(wishListCount);
			if (wishCount > 0) {
				btn_wcount.setVisibility(View.VISIBLE);
				btn_wcount.setText(wishListCount);
			}

		}
		if (unpaidCount != null && !unpaidCount.equals("")) {
			int unpaidNum = Integer.valueOf(unpaidCount);
			if (unpaidNum > 0) {
				btn_uncount.setVisibility(View.VISIBLE);
				btn_uncount.setText(unpaidCount);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Logs "2" under the literal tag "TAG", as onResume logs "1" and onViewCreated logs "4".
		LogUtil.e("TAG", "2");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("TAG", "1");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
