/*
 * Lists the user's orders whose status code is "SHIPPING", in a pull-to-refresh list. allList asks
 * for one page of orders, sending the stored token as X-Token under tag 10. onSuccess keeps only
 * shipping items and hands them to the adapter through initSeekDate, or shows the empty-state
 * panel when none match. A pull to refresh resets pageIndex to 0, so the adapter's data is
 * replaced rather than appended. A 401 reply shows a re-login toast and switches the host to tab
 * 101.
 */
package com.lorrevo.activitys.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.adapter.LogicAdapter;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.myaccount.model.OrderListModel;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送中的订单列表
 */
public class PaymentIndentActivity extends BaseFragment implements View.OnClickListener {
	private ImageView leftBtn;
	private TextView tvTopTitle;

	/**
	 * Both this field and homeActivity hold the host activity; this one is set in onViewCreated
	 * and homeActivity in onCreate.
	 */
	private HomeFragmentActivity homeFragment;
	private HomeFragmentActivity homeActivity;
	private RefreshListView listView;
	private LogicAdapter adapter;
	private SharedPreferences sp = null;
	private ImageView iv_noundon;
	private RelativeLayout rl_noundon;
	private TextView tv_noundon;
	/**
	 * The shipping orders from the latest reply.
	 */
	private List<OrderListItemModel> mm;
	/**
	 * The last parsed reply; initSeekDate reads its unfiltered result count.
	 */
	private OrderListModel model;
	private LinearLayout ll_pay;
	private Bundle bundle;

	/** 页码 */
	private int pageIndex = 0;
	/**
	 * Matches the fixed pagesize=1000 in the request URL; a full page is taken to mean another
	 * page may follow.
	 */
	private int pageSize = 1000;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getActivity().getSharedPreferences("LORREVO", getActivity().MODE_PRIVATE);
		homeActivity= (HomeFragmentActivity) getActivity();

	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		homeFragment = (HomeFragmentActivity)getActivity();
		initViews(view);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_payment_item, null);
		return view;
	}

	private void initViews(View view) {

		ll_pay=(LinearLayout)view.findViewById(R.id.ll_pay);
		bundle=getArguments();
		// Any non-null type adds 10dp of side padding, even an empty string, unlike the check in
		// PayforActivity.
		if(bundle!=null){
			if(bundle.getString("type")!=null){
				ll_pay.setPadding(DeviceUtil.dip2px(homeActivity, 10), 0, DeviceUtil.dip2px(homeActivity, 10), 0);
			}
		}

		tvTopTitle = (TextView)view.findViewById(R.id.tvTopTitle);
		leftBtn = (ImageView)view.findViewById(R.id.btnLeft);
		leftBtn.setOnClickListener(this);

		tvTopTitle.setText("更多");

		iv_noundon = (ImageView)view.findViewById(R.id.iv_noundon);
		rl_noundon = (RelativeLayout)view.findViewById(R.id.rl_noundon);
		tv_noundon = (TextView)view.findViewById(R.id.tv_noundon);

		listView=(RefreshListView)view.findViewById(R.id.shoppoinglogistics_listview);

		// The adapter gets this fragment as well as the activity.
		adapter = new LogicAdapter(getActivity(),homeFragment,this);

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Back to page 0 so initSeekDate replaces the list instead of appending to it.
				pageIndex = 0;
				allList();
			}
		});
		// The first load runs as soon as the views are set up.
		allList();
	}

	@Override
	public void onClick(View v) {
		if(leftBtn == v){
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * 加载所有的订单
	 */
	private void allList() {
		String token = sp.getString("mobiToken", "");
		// Day=200 and pagesize=1000 are fixed; only page changes, taken from pageIndex.
		String requestUrl = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders?Day=200&pagesize=1000&page="+pageIndex;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);
		stringRequest(requestUrl, true, 10, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {

		super.onSuccess(response, tag);

		if(tag==10){
			// Stops the refresh indicator before parsing, whatever the reply holds.
			listView.onRefreshComplete();
			mm=new ArrayList<OrderListItemModel>();
			Gson gson=new Gson();
			model=gson.fromJson(response, OrderListModel.class);
			for(int i=0;i<model.getResults().size();i++){
				OrderListItemModel itemmodel=(OrderListItemModel)model.getResults().get(i);
				// Orders without a status are skipped.
				if(itemmodel.getStatus()!=null){
					if(itemmodel.getStatus().getCode().equals("SHIPPING")){
						mm.add(itemmodel);
					}
				}
			}
			// Returning here keeps the empty-state panel hidden.
			if(mm.size()>0){
				initSeekDate(mm);
				listView.setAdapter(adapter);
				return;
			}

			// Reached when no order in the reply is shipping.
			Toast.makeText(getActivity(), "你还没有相关的订单", Toast.LENGTH_SHORT).show();
			rl_noundon.setVisibility(View.VISIBLE);
			tv_noundon.setText("你还没有相关的订单");
			iv_noundon.setBackgroundDrawable(homeFragment.getResources().getDrawable(R.drawable.address));
			listView.setVisibility(View.GONE);

		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}


	private void initSeekDate(List<OrderListItemModel> mm) {
		// Counts all results, not only the shipping ones; e.g. 1000 results of which 3 are
		// shipping still count as a full page and move pageIndex to 1.
		int aLength = model.getResults().size();
		// Page 0 replaces the adapter's data; later pages are appended.
		if (pageIndex == 0) {
			adapter.changeDatas(mm);
		} else {
			adapter.addDatas(mm);
		}
		// setOver gets true only when the page came back full.
		if (aLength == pageSize) {// 判断下一页
			pageIndex++;
			listView.setOver(true);
		} else {
			listView.setOver(false);
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// Volley leaves networkResponse null when no HTTP response arrived, and then nothing more
		// is done here.
		NetworkResponse response = error.networkResponse;

		if (response != null) {
			switch (response.statusCode) {
			case 401:
				// If the body cannot be parsed, the error is only logged and the toast is still
				// shown.
				String errorStr = new String(response.data);
				try {
					JSONObject obj = new JSONObject(errorStr);
				} catch (JSONException e) {
					LogUtil.i("ERROR", e.getMessage());
				}
				// Any 401 shows this toast and selects tab 101 on the host; other status codes get
				// no handling here.
				Toast.makeText(homeActivity, "登录已过期或者已在其他地方登录,请重新登录", Toast.LENGTH_SHORT).show();
				homeActivity.onTabSelected(101);
				break;
			}
		}
	}

}
