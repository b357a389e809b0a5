/*
 * Lists the current user's orders whose status code is CHECKED_VALID. onCreate caches the host
 * activity, preferences and arguments, and onViewCreated binds the views before requesting the
 * order list with tag 10. onSuccess keeps only the matching orders. It then either hands them to
 * initSeekDate, which builds a fresh UndoneListAdapte, or shows the empty-state layout and hides
 * the list. A 401 error shows a re-login toast and switches the host to tab 101.
 */
package com.lorrevo.activitys.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.adapter.UndoneListAdapte;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.myaccount.model.OrderListModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UndonActivity extends BaseFragment implements OnClickListener {

	private ImageView leftBtn, iv_noundon;
	private RefreshListView listView;
	private UndoneListAdapte adapter;
	private Bundle bundle;
	private SharedPreferences sp = null;
	private OrderListModel model;
	/**
	 * pageIndex is sent as the page parameter and only changes in initSeekDate; pageSize is used
	 * only in initSeekDate, as the count it compares the filtered list against.
	 */
	private int pageIndex = 0, pageSize = 10;
	private List<OrderListItemModel> mm;
	private HomeFragmentActivity homeActivity;
	private CustomApplication application;
	private TextView tv_noundon, tvTopTitle;
	private RelativeLayout rl_noundon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.homeActivity = (HomeFragmentActivity) getActivity();
		this.application = (CustomApplication) homeActivity.getApplication();
		sp = getActivity().getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);

		// Kept only so it can be handed to UndoneListAdapte in initSeekDate.
		bundle = getArguments();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		loadorderlist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_inform_item, null);
		return view;
	}

	private void loadorderlist() {
		String token = sp.getString("mobiToken", "");
		// The query asks for page pageIndex with a page size of 1000 and Day=200; it does not use
		// the pageSize field.
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders?"+
        "Day=200&pagesize="+1000+"&page="+pageIndex;

		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(url, true, 10, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {

		case 10:
			// A new list is made for each response, so the adapter is given only the orders from
			// this response.
			mm = new ArrayList<OrderListItemModel>();
			OrderListItemModel itemmodel;
			Gson gson = new Gson();
			model = gson.fromJson(response, OrderListModel.class);
			for (int i = 0; i < model.getResults().size(); i++) {
				itemmodel = model.getResults().get(i);
				// Orders with no status are skipped rather than dereferenced; only those whose
				// status code equals "CHECKED_VALID" are kept.
				if ((itemmodel.getStatus() != null)
						&& (itemmodel.getStatus().getCode())
								.equals("CHECKED_VALID")) {
					mm.add(itemmodel);
				}
			}
			// With zero matching orders, the empty-state layout and message replace the list, and
			// no adapter is set.
			if(mm.size()>0){
				initSeekDate(mm);
			}else{
				rl_noundon.setVisibility(View.VISIBLE);
				tv_noundon.setText("你还没有相关的订单");
				iv_noundon.setBackgroundDrawable(homeActivity.getResources().getDrawable(
						R.drawable.address));
				listView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		NetworkResponse response = error.networkResponse;
		// Only failures that carry an HTTP response are handled here, and of those only status 401
		// does anything beyond super.
		if (response != null) {
			JSONObject obj = null;
			switch (response.statusCode) {
			case 401:
				// The 401 body is decoded with the platform default charset and parsed; a parse
				// failure is only logged, and the toast and tab switch still happen.
				String errorStr = new String(response.data);
				try {
					obj = new JSONObject(errorStr);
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

	private void initViews(View view) {
		// Starting with an empty list keeps mm non-null until the first response replaces it.
		mm = new ArrayList<OrderListItemModel>();
		listView = (RefreshListView) view
				.findViewById(R.id.shoppoingcart_listview);
		tvTopTitle = (TextView) view.findViewById(R.id.tvTopTitle);
		leftBtn = (ImageView) view.findViewById(R.id.btnLeft);
		iv_noundon = (ImageView) view.findViewById(R.id.iv_noundon);
		rl_noundon = (RelativeLayout) view.findViewById(R.id.rl_noundon);
		tv_noundon = (TextView) view.findViewById(R.id.tv_noundon);

		tvTopTitle.setText("更多");

		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (leftBtn == v) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	private void initSeekDate(List<OrderListItemModel> list) {
		int length = list.size();
		LogUtil.e("12345", length + "");
		// A new adapter is created and set on every call, so rows from an earlier adapter are not
		// kept.
		adapter = new UndoneListAdapte(homeActivity, this, sp, homeActivity,
				bundle);
		listView.setAdapter(adapter);
		// pageIndex starts at 0, so the first call appends with addDatas; changeDatas, which
		// replaces the data, runs only when pageIndex is 1.
		if (pageIndex == 1) {
			adapter.changeDatas(list);
		} else {
			adapter.addDatas(list);
		}
		// The filtered count is compared with pageSize; for example, 10 matching orders move
		// pageIndex from 0 to 1 and pass true to setOver, while 7 pass false and leave pageIndex
		// as it is.
		if (length == pageSize) {
			pageIndex++;
			listView.setOver(true);
		} else {
			listView.setOver(false);
		}
	}
}
