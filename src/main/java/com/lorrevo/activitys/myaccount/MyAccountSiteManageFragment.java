/*
 * Lists the user's saved addresses, and performs a delete when opened with an id argument. With no
 * arguments, or with "update" set, it requests the list with tag 1. With an id it sends a delete
 * with tag 10, whose success clears the cached list and reloads it. The tag-1 reply fills
 * SiteModel objects for the adapter, or shows the empty-state layout when there are none. A 401
 * error shows a re-login toast, and the add button opens MyAccountSiteInsertFragment.
 */
package com.lorrevo.activitys.myaccount;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.adapter.SiteAdapter;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.components.BaseFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收获地址管理
 * 
 */
public class MyAccountSiteManageFragment extends BaseFragment implements
		OnClickListener {

	/** 回退 */
	private ImageButton ibtnLeft;
	/** 添加地址 */
	private TextView tv_site_insert;

	private RelativeLayout rl_noaddress;
	/** 地址列表 */
	private RefreshListView show_site;
	private SiteAdapter siteAdapter;

	private HomeFragmentActivity homeActivity;
	private SharedPreferences preference;
	/**
	 * Each tag-1 reply appends to this list, so every reload path clears it first, as tags 10 and
	 * 11 do.
	 */
	private List<SiteModel> st;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeFragmentActivity) getActivity();

		// Opened in onCreate so the token is available when initViews issues its first request.
		preference = homeActivity.getSharedPreferences(
				"LORREVO", Context.MODE_PRIVATE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_site_manage, null);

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
		Bundle bundle = getArguments();
		siteAdapter = new SiteAdapter(getActivity(), this);
		st = new ArrayList<SiteModel>();
		tv_site_insert = (TextView) view.findViewById(R.id.tv_site_insert);
		tv_site_insert.setOnClickListener(this);
		rl_noaddress = (RelativeLayout) view.findViewById(R.id.rl_noaddress);
		show_site = (RefreshListView) view.findViewById(R.id.show_site);

		// Only one request is issued per view creation: a reload, a delete, or nothing when
		// arguments hold neither "update" nor an id.
		if (bundle == null) {
			loadData();
		} else {
			String update = bundle.getString("update");
			ID = bundle.getString("id");
			if (update != null && update.equals("update")) {
				loadData();
			} else if (ID != null) {
				String token = preference.getString(
						"mobiToken", "");
				String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/"
						+ ID;
				Map<String, String> headMap = new HashMap<String, String>();
				headMap.put("X-Token", token);
				// The delete reply comes back as tag 10, which triggers a fresh list load.
				stringRequestDelete(url, true, 10, headMap);
			}
		}

	}

	public void loadData() {
		String token = preference.getString("mobiToken",
				"");
		// 查询地址
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		// The reply is handled as tag 1 in onSuccess.
		stringRequest(url, true, 1, headMap);
	}

	private String ID;

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 10) {
			st.clear();
			loadData();
		} else if (tag == 1) {
			JSONArray optJSONArray;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				optJSONArray = jsonObject.optJSONArray("addresses");

				// A missing or empty "addresses" array hides the list and shows the no-address
				// layout.
				if (optJSONArray != null && optJSONArray.length() > 0) {
					for (int i = 0; i < optJSONArray.length(); i++) {
						// Each element is re-parsed from its string form before its fields are
						// read; absent fields become empty strings via optString.
						JSONObject jObject = new JSONObject(
								optJSONArray.getString(i));
						SiteModel siteModel = new SiteModel();
						siteModel.setId(jObject.optString("id"));
						siteModel.setLastName(jObject.optString("lastName"));
						siteModel.setPhone(jObject.optString("phone"));
						siteModel.setPostalCode(jObject
								.optString("postalCode"));
						siteModel.setProvince(jObject.optString("province"));
						siteModel.setTown(jObject.optString("town"));
						siteModel.setDistrict(jObject.optString("district"));
						siteModel.setLine1(jObject.optString("line1"));
						// Every loaded address is marked as checked.
						siteModel.setCheck(true);

						st.add(siteModel);
					}
					show_site.setAdapter(siteAdapter);
					siteAdapter.changeDatas(st);

				} else {
					show_site.setVisibility(View.GONE);
					rl_noaddress.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (tag == 11) {
			st.clear();
			loadData();
		}

	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		NetworkResponse response = error.networkResponse;

		if (response != null) {
			// Only HTTP 401 is handled, and its body is parsed just to log a parse failure. Other
			// status codes and errors without a network response show nothing.
			switch (response.statusCode) {
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				String errorStr = new String(response.data);
				JSONObject errorjson;
				try {
					errorjson = new JSONObject(errorStr);
				} catch (JSONException e) {

					LogUtil.i("ERROR", e.getMessage());
				}
				Toast.makeText(homeActivity, "登录已过期或者已在其他地方登录,请重新登录",
						Toast.LENGTH_SHORT).show();
				break;

			}

		}

	}

	@Override
	public void onClick(View v) {
		if (v == tv_site_insert) {
			// Opened without arguments, so the insert fragment starts with an empty ID and will
			// create a new address.
			MyAccountSiteInsertFragment loginFragment = new MyAccountSiteInsertFragment();
			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();
			trans.replace(R.id.center_layout_4, loginFragment);
			trans.addToBackStack(null);
			trans.commit();
		} else if (v == ibtnLeft) {
			this.getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		// The fixed name returned for this fragment.
		return "MyAccountSiteManageFragment";
	}

}
