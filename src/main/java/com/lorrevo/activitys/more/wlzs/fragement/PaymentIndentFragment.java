/*
 * Fetches the signed-in user's orders, keeps only those whose status code is "SHIPPING", and shows
 * them in a pull-to-refresh list or, when none match, an empty-state panel. onCreate loads the
 * preferences that hold the token, and onViewCreated then calls initViews, which wires the list
 * and adapter and sends the first request. Pull-to-refresh resets pageIndex to 0 and requests
 * again. Replies with tag 10 come back through onSuccess, which filters them and passes them to
 * initSeekDate. Failed requests end the refresh, and a 401 also clears the token.
 */
package com.lorrevo.activitys.more.wlzs.fragement;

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
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.wlzs.adapter.LogicAdapter;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.myaccount.model.OrderListModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentIndentFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView tvTopTitle;
	private ImageView leftBtn;
	private SharedPreferences sp = null;
	private RefreshListView listView;
	private LogicAdapter adapter;
	private Bundle bundle;
	private HomeActivity homeActivity;
	private HomeActivity homeFragment;
	private OrderListModel model;
	private ImageView iv_noundon;
	private RelativeLayout rl_noundon;
	private TextView tv_noundon;
	private int pageIndex = 0;
	private int pageSize = 10;
	private List<OrderListItemModel> orderList;
	private LinearLayout ll_pay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// allList reads "mobiToken" from these preferences, so sp must be set here before
		// onViewCreated reaches the first request; the cast below throws ClassCastException if the
		// host is not a HomeActivity.
		sp = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
		homeActivity = (HomeActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		homeFragment = (HomeActivity) getActivity();
		initViews(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_payment_item, null);
		return v;
	}

	private void initViews(View v) {
		ll_pay = (LinearLayout) v.findViewById(R.id.ll_pay);
		bundle = getArguments();
		// Only the presence of a non-null "type" argument matters; its value is never read, and it
		// only adds 10dp of side padding.
		if (bundle != null) {
			if (bundle.getString("type")!= null) {
				ll_pay.setPadding(
						DeviceUtil.dip2px(homeActivity, 10), 
						0,
						DeviceUtil.dip2px(homeActivity, 10), 
						0);
			}
		}
		tvTopTitle = (TextView) v.findViewById(R.id.tvTopTitle);
		leftBtn = (ImageView) v.findViewById(R.id.btnLeft);
		leftBtn.setOnClickListener(this);
		tvTopTitle.setText("更多");
		iv_noundon = (ImageView) v.findViewById(R.id.iv_noundon);
		rl_noundon = (RelativeLayout) v.findViewById(R.id.rl_noundon);
		tv_noundon = (TextView) v.findViewById(R.id.tv_noundon);

		listView = (RefreshListView) v
				.findViewById(R.id.shoppoinglogistics_listview);
		// The adapter receives this fragment and the host activity; the same adapter instance is
		// reused for every page.
		adapter = new LogicAdapter(getActivity(), homeFragment, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to 0 makes initSeekDate replace the adapter's rows instead of
				// appending to them.
				pageIndex = 0;
				allList();
			}
		});
		allList();
	};

	@Override
	public void onClick(View v) {
		if (leftBtn == v) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * 获取订单列表
	 */
	private void allList() {
		String token = sp.getString("mobiToken", "");
		// The page parameter follows pageIndex, while the other query values are fixed.
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders"
				+ "?Day=200&pagesize=1000&page="+pageIndex;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		// Tag 10 is what onSuccess checks to recognise this reply.
		stringRequest(url, true, 10, headMap);

	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 10) {
			listView.onRefreshComplete();
			// A new list is built for each reply; items whose status is null are skipped rather
			// than failing the comparison.
			orderList = new ArrayList<OrderListItemModel>();
			Gson gson = new Gson();
			model = gson.fromJson(response, OrderListModel.class);
			for (int i = 0; i < model.getResults().size(); i++) {
				OrderListItemModel itemmodel = model.getResults().get(i);
				if(itemmodel.getStatus()!=null)
				{
					if (itemmodel.getStatus().getCode().equals("SHIPPING")) {
						orderList.add(itemmodel);				
					}				
				}

			}
			if (orderList.size() > 0) {
				initSeekDate(orderList);
				listView.setAdapter(adapter);
			} else {
				// Nothing in this class makes the list visible again after it is hidden here.
				ToastUtil.show(getActivity(), "你还没有相关的订单");
				rl_noundon.setVisibility(View.VISIBLE);
				tv_noundon.setText("你还没有相关的订单");
				iv_noundon.setBackgroundDrawable(homeFragment.getResources()
						.getDrawable(R.drawable.address));
				listView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * Page 0 replaces the adapter data and later pages append to it. When exactly pageSize (10)
	 * items arrive, pageIndex advances and setOver(true) is called. For example, 10 shipping
	 * orders move pageIndex from 0 to 1, but 7 orders leave it at 0 and call setOver(false).
	 */
	private void initSeekDate(List<OrderListItemModel> list) {
		int replyCount = list.size();
		if (pageIndex == 0) {
			adapter.changeDatas(list);
		} else {
			adapter.addDatas(list);
		}
		if (replyCount == pageSize) {
			pageIndex++;
			listView.setOver(true);
		} else {
			listView.setOver(false);
		}
	}

	@Override
	protected void onResponseError(VolleyError error,
			int tag) {
		super.onResponseError(error, tag);
		// The spinner is stopped for every error; when Volley supplies no networkResponse, nothing
		// else happens.
		listView.onRefreshComplete();
		NetworkResponse response = error.networkResponse;
		if (response != null) {
			int statusCode = response.statusCode;
			switch (statusCode) {
			// 401 means the session is gone: the user is told, sent to tab 101, and the token is
			// cleared. Other status codes only end the refresh above.
			case 401:
				String msg = new String(response.data);
				ToastUtil.show(homeActivity, "登录已过期或者已在其他地方登录,请重新登录");
				homeActivity.onTabSelected(101);
				clearToken();
				break;

			default:
				break;
			}
		}
	}

}
