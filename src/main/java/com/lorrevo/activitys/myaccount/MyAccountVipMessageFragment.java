/*
 * Shows the signed-in account page: a back button, a logout button, menu rows that each swap a
 * sub-page into center_layout_4 and, for accounts without the noVip key, a points balance.
 * onCreateView opens the "LORREVO" and "location" preferences before onViewCreated calls
 * initViews, which reads them. Requests go through the base class's stringRequest. Replies come
 * back to onSuccess or onResponseError with the tag given at the request: 100 for logout and 10
 * for the points query. A successful logout wipes stored account data and the whole "location"
 * file, then pops the back stack.
 */
package com.lorrevo.activitys.myaccount;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountVipMessageFragment extends BaseFragment implements OnClickListener {
	
	private TextView tv_quit;
	private ImageView btnLeft;
	private SharedPreferences sp;
	private Editor edit;
	private RelativeLayout tv_site_manage;
	private RelativeLayout tv_attention;
	private RelativeLayout tv_money_roll;
	private RelativeLayout tv_indent;
	private LinearLayout ll_message;
	private String novip;
	private SharedPreferences preferences;
	private TextView tv_pointsToMoney;
	private TextView tv_number;
	private RelativeLayout tv_message;
	private String name;
	private HomeFragmentActivity homeActivity;
	private CustomApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this fragment to HomeFragmentActivity; if any other activity hosts it,
		// this line throws ClassCastException.
		homeActivity = (HomeFragmentActivity) getActivity();
		// Two files are used: "LORREVO" holds the account (token, uid, noVip), and "location"
		// holds the chosen address and the point value.
		preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		sp = homeActivity.getSharedPreferences("location", Context.MODE_PRIVATE);
		application = (CustomApplication) homeActivity.getApplication();
		// One editor is kept for the whole fragment and reused by the logout branch of onSuccess.
		edit = preferences.edit();
		
		// Inflating with a null parent means the root's layout params from the XML are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.fragment_vip_message_layout, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views are bound here, after onCreateView, because initViews reads the preferences
		// set there.
		initViews(view);
	}
	private void initViews(View view) {
		btnLeft = (ImageView) view.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The login page replaces this one without a back-stack entry, so Back does not
				// return here; commitAllowingStateLoss lets the swap run even after state was
				// saved, and the change is lost if that state is restored.
				MyAccountLoginFragment search = new MyAccountLoginFragment();
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                search.setArguments(bundle);
                trans.replace(R.id.center_layout_4, search);
                trans.commitAllowingStateLoss();
			}
		});
		
		tv_quit = (TextView) view.findViewById(R.id.tv_quit);
		tv_quit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 String url = "https://shop.example/infinitycommercewebservices/v1/customers/current/logout";
				 // Tag 100 routes the reply to the logout branch of onSuccess; no header map is
				 // passed.
				 stringRequest(url, true, 100, null);
			}
		});
		
		tv_indent = (RelativeLayout) view.findViewById(R.id.tv_indent);
		tv_indent.setOnClickListener(this);
		tv_money_roll = (RelativeLayout) view.findViewById(R.id.tv_money_roll);
		tv_money_roll.setOnClickListener(this);
		tv_attention = (RelativeLayout) view.findViewById(R.id.tv_attention);
		tv_attention.setOnClickListener(this);
		tv_site_manage = (RelativeLayout) view.findViewById(R.id.tv_site_manage);
		tv_site_manage.setOnClickListener(this);
		ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		// Any stored noVip value, even an empty one, hides the message block and skips the points
		// request; only a missing key calls coupon().
		novip = preferences.getString("noVip", null);
		if(novip != null){
			ll_message.setVisibility(View.GONE);
		}else{
			coupon();
		}
		tv_pointsToMoney = (TextView) view.findViewById(R.id.tv_pointsToMoney);
		tv_number = (TextView) view.findViewById(R.id.tv_number);
		name = preferences.getString("name", "");
	}

	@Override
	public void onClick(View v) {
		// Each row replaces this page in the same container and adds a back-stack entry, so Back
		// returns here; clicks from any other view are ignored.
		if(v == tv_indent){
			MyAccountMyIndentFragment indent = new MyAccountMyIndentFragment();
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.center_layout_4, indent);
            trans.addToBackStack(null);
            trans.commit();
		}else if(v == tv_money_roll){
			MyAccountCouponFragment mon = new MyAccountCouponFragment();
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.center_layout_4, mon);
            trans.addToBackStack(null);
            trans.commit();
		}else if(v == tv_site_manage){
			MyAccountSiteManageFragment sit = new MyAccountSiteManageFragment();
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.center_layout_4, sit);
            trans.addToBackStack(null);
            trans.commit();
		}else if(v == tv_attention){
			MyAccountMyAttentionFragment tte = new MyAccountMyAttentionFragment();
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            trans.replace(R.id.center_layout_4, tte);
            trans.addToBackStack(null);
            trans.commit();
		}
	}

	
	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// networkResponse is null when no HTTP reply arrived, for example on a timeout, and then
		// nothing beyond the base handling happens.
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			switch (response.statusCode) {
			// On 401 a toast asks the user to log in again because the login expired or is in use
			// elsewhere, and the activity's tab switch is called with 101.
			case 401:
				String errorStr = new String(response.data);
				try {
					JSONObject jsOr = new JSONObject(errorStr);
				} catch (JSONException e) {
					LogUtil.i("ERROR", e.getMessage());
				}
                Toast.makeText(homeActivity, "登录已过期或者已在其他地方登录,请重新登录",
                        Toast.LENGTH_SHORT).show();
                homeActivity.onTabSelected(101);
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		// 100: logout, 10: loyalty points
		if (tag == 100) {
			// The cart count, cart list and session are reset in memory first, then the stored
			// account keys are removed in one commit.
			homeActivity.setCartCount("0");
            homeActivity.list4.clear();
            application.clearSessionId();
            edit.remove("pointsToMoney");
			edit.remove("mobiToken");
			edit.remove("cookie");
			edit.remove("uid");
			edit.remove("vipcount");
			edit.remove("noVip");
			edit.remove("code");
			edit.remove("password");
			edit.commit();
			// Clearing the whole "location" file also drops the chosen address id and the stored
			// point value.
			SharedPreferences.Editor edit2 = sp.edit();
			edit2.clear();
 			edit2.commit();
 			// Popping shows the page below this one on the back stack; with an empty stack nothing
 			// changes.
 			getFragmentManager().popBackStack();
		} else if (tag == 10) {
			// This local editor shadows the field and writes to "location", not "LORREVO".
			Editor edit = sp.edit();
			try {
				JSONObject loyaltyPoint = new JSONObject(response);
				JSONObject jsonObject = loyaltyPoint.optJSONObject("loyaltyPoint");
				if(jsonObject != null){
					 // optString returns "" for a missing key, so parseDouble throws; the catch
					 // below swallows that NumberFormatException and the views stay unchanged.
					 String pointsToMoney = jsonObject.optString("pointsToMoney");
					 double number = Double.parseDouble(pointsToMoney);
					 // The cast drops the fraction: "12.9" is shown and stored as 12, and "-0.5"
					 // as 0.
					 int point = (int)number;
					 tv_pointsToMoney.setText(point+"");
					 // The uid comes from "LORREVO"; if it is missing, setText gets null and the
					 // field shows empty text.
					 String uid = preferences.getString("uid", null);
					 tv_number.setText(uid);
					 // Kept as a string in "location", so a later logout clears it along with the
					 // rest of that file.
					 edit.putString("pointValue", point+"");
					 edit.commit();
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
		// A missing token sends an empty X-Token header; the reply arrives in onSuccess under tag
		// 10.
		String token = preferences.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
		Map<String, String> headMap = new HashMap<String,String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);
	}
}
