/*
 * Shows the signed-in member's account page: the VIP number and point value come from stored
 * preferences, and four rows each open a child screen in the center_layout_4 container. If no
 * "noVip" key is stored, it requests the member's coupons and vouchers (tag 10) and shows and
 * stores the whole-number point value. The quit button sends a logout request (tag 100).
 * BaseFragment hands replies back through onSuccess and onResponseError, which branch on the tag.
 * onCreateView must set homeActivity, preferences, sp and edit before onViewCreated calls
 * initViews, which reads them.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class MyAccountVipMessageFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView tv_pointsToMoney;// 积分换现金
	private RelativeLayout tv_money_roll, tv_indent, tv_site_manage,
			tv_attention;// 优惠劵,我的订单,地址 管理,关注
	private TextView tv_quit, tv_number;// 退出,vip号
	private ImageView btnLeft;// 返回
	private Bundle bun;
	private MyAccountCouponFragment moneyRollFragment;
	private MyAccountMyIndentFragment myIndentFragment;
	private MyAccountMyAttentionFragment attentionFragment;
	private AddressManageFragment siteManageFragment;
	private FragmentManager fragmentManager;
	private SharedPreferences preferences, sp;
	private CustomApplication application;
	private SharedPreferences.Editor edit;
	private LinearLayout ll_message;
	private String novip;
	private HomeActivity homeActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bun = this.getArguments();
		// A "tointent" argument opens the order list at once; the back-stack entry lets Back
		// return to this page.
		if (bun != null && bun.containsKey("tointent")) {
			MyAccountMyIndentFragment myIndentFragment = new MyAccountMyIndentFragment();
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			trans.replace(R.id.center_layout_4, myIndentFragment);
			trans.addToBackStack(null);
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state, so it cannot throw then, but the change may be lost on restore.
			trans.commitAllowingStateLoss();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeActivity = (HomeActivity) getActivity();

		// Mode 0 is MODE_PRIVATE; this file holds the session keys such as uid, mobiToken and
		// noVip.
		preferences = homeActivity.getSharedPreferences("LORREVO", 0);

		// This separate file holds pointValue, the last point value shown.
		sp = homeActivity.getSharedPreferences("location",
				Context.MODE_PRIVATE);

		application = (CustomApplication) homeActivity.getApplication();
		// One editor is kept for the whole fragment and reused by loginOut.
		edit = preferences.edit();

		View view = inflater.inflate(R.layout.fragment_vip_message_layout,
				null);
		fragmentManager = getFragmentManager();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);

	}

	private void hidFragment() {
		FragmentTransaction bt = fragmentManager.beginTransaction();
		// Checks each child screen field that onClick has set and hides the ones that are still
		// visible.
		if (myIndentFragment != null && !myIndentFragment.isHidden()) {
			bt.hide(myIndentFragment).commit();
		}
		if (moneyRollFragment != null && !moneyRollFragment.isHidden()) {
			bt.hide(moneyRollFragment).commit();
		}
		if (siteManageFragment != null && !siteManageFragment.isHidden()) {
			bt.hide(siteManageFragment).commit();
		}
		if (attentionFragment != null && !attentionFragment.isHidden()) {
			bt.hide(attentionFragment).commit();
		}

	}

	private void initViews(View view) {
		btnLeft = (ImageView) view.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps in a fresh LoginFragment with empty arguments and no back-stack entry, so
				// Back does not return to this page.
				LoginFragment fragment = new LoginFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				fragment.setArguments(bundle);
				transaction.replace(R.id.center_layout_4, fragment);
				transaction.commitAllowingStateLoss();

			}
		});
		tv_quit = (TextView) view.findViewById(R.id.tv_quit);
		tv_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOutQuest();

			}
		});
		tv_indent = (RelativeLayout) view.findViewById(R.id.tv_indent);
		tv_indent.setOnClickListener(this);
		tv_money_roll = (RelativeLayout) view.findViewById(R.id.tv_money_roll);
		tv_money_roll.setOnClickListener(this);
		tv_attention = (RelativeLayout) view.findViewById(R.id.tv_attention);
		tv_attention.setOnClickListener(this);
		tv_site_manage = (RelativeLayout) view
				.findViewById(R.id.tv_site_manage);
		tv_site_manage.setOnClickListener(this);

		ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		// Any stored "noVip" value, even an empty one, hides the message block and skips the
		// coupon request; only a missing key starts it.
		novip = preferences.getString("noVip", null);
		if (novip != null) {
			ll_message.setVisibility(View.GONE);
		} else {
			coupon();
		}
		tv_pointsToMoney = (TextView) view.findViewById(R.id.tv_pointsToMoney);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		// Must come after tv_number and tv_pointsToMoney are bound, because it writes into both.
		readUserInfo();
	}

	public void readUserInfo() {

		// 读取保存的VIP账号
		tv_number.setText(preferences.getString("uid", null));
		tv_pointsToMoney.setText(sp.getString("pointValue", null));

	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the bound rows; each click builds a new
		// child fragment.
		if (v == tv_indent) {
			myIndentFragment = new MyAccountMyIndentFragment();
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();

			trans.replace(R.id.center_layout_4, myIndentFragment);
			trans.addToBackStack(null);

			trans.commitAllowingStateLoss();
		} else if (v == tv_money_roll) {
			moneyRollFragment = new MyAccountCouponFragment();

			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			trans.replace(R.id.center_layout_4, moneyRollFragment);

			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();

		} else if (v == tv_site_manage) {
			siteManageFragment = new AddressManageFragment();
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			trans.replace(R.id.center_layout_4, siteManageFragment);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();
		} else if (v == tv_attention) {
			attentionFragment = new MyAccountMyAttentionFragment();
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			trans.replace(R.id.center_layout_4, attentionFragment);
			// Hiding this fragment in the same transaction ties the hide to the back-stack entry,
			// so popping it shows this page again.
			trans.hide(this);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();
		}

	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);

		NetworkResponse response = error.networkResponse;
		// Errors with no HTTP response, such as timeouts, only get the base handling.
		if (response != null) {
			switch (response.statusCode) {
			case 401:
				// A 401 switches the home tab with 101 and then drops the stored token through
				// clearToken.
				homeActivity.onTabSelected(101);
				clearToken();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// Tag 100 marks the logout reply and tag 10 the coupon reply, matching the tags given in
		// loginOutQuest and coupon.
		if (tag == 100) {
			loginOut();
		} else if (tag == 10) {

			SharedPreferences.Editor edit = sp.edit();
			try {
				JSONObject jsonObject2 = JSONObjectInstrumentation.init(
						response).optJSONObject("loyaltyPoint");
				// A reply without "loyaltyPoint", or one with an empty "pointsToMoney", leaves the
				// shown points untouched.
				if (jsonObject2 != null) {
					String pointsToMoney = jsonObject2
							.optString("pointsToMoney");
					if (!StringUtil.isEmpty(pointsToMoney)) {

						// The server value may have a fraction, and the cast cuts it toward zero,
						// e.g. "125.9" shows and is stored as 125. A non-numeric string throws
						// NumberFormatException, which is caught below and leaves the points as shown.
						int count = (int) Double.parseDouble(pointsToMoney);
						tv_pointsToMoney.setText(new StringBuilder(String
								.valueOf(count)).toString());
						// Saved to the "location" file so readUserInfo shows the same value the
						// next time the view is built.
						edit.putString("pointValue",
								new StringBuilder(String.valueOf(count))
										.toString());
						edit.commit();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String getFragmentName() {
		return null;
	}

	private void coupon() {

		// With no token stored, an empty X-Token header is still sent.
		String token = preferences.getString("mobiToken", "");
		String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		// Tag 10 routes the reply to the point-value branch of onSuccess.
		stringRequest(url, false, 10, headMap);
	}

	public void loginOutQuest() {

		String url = "https://www.shop.example/infinitycommercewebservices/v1/customers/current/logout";
		// Tag 100 routes a successful reply to loginOut; no extra headers are sent.
		stringRequest(url, true, 100, null);

	}

	public void loginOut() {
		// Resets the home screen's cart badge and empties its list4 before the session data is
		// dropped.
		homeActivity.setCartCount("0");
		homeActivity.list4.clear();
		application.clearSessionId();
		edit.remove("pointsToMoney");
		edit.remove("mobiToken");
		edit.remove("cookie");
		edit.remove("uid");
		edit.remove("vipcount");
		edit.remove("number");
		edit.remove("noVip");
		edit.remove("code");
		edit.remove("password");
		edit.commit();

		// Wipes the whole "location" file, including pointValue.
		SharedPreferences.Editor edit2 = sp.edit();
		edit2.clear();
		edit2.commit();
		if (edit != null) {
			// wipe all preferences but keep the stored version code
			String localVersionCode = preferences.getString("localVersionCode",
					"");
			// Clears the whole file, then puts back only the saved version code; for example, a
			// stored "localVersionCode" of "12" survives and every other key is gone, and a
			// missing one comes back as "".
			edit.clear();
			edit.commit();
			edit.putString("localVersionCode", localVersionCode);
			edit.commit();
		}

		// getFragmentManager is null once the fragment is detached; otherwise the pop returns to
		// the previous screen.
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}

	}

}
