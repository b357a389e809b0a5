/*
 * Lists the packages of an order. onViewCreated takes the host activity and its preferences, then
 * initViews reads the order code under "aidnumber" and uses the "model" argument when present,
 * otherwise requests the order with tag 1. Either path ends in updateUI, which puts the sub-order
 * list into a PackageListAdpter and resizes the ListView.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.adapter.PackageListAdpter;
import com.lorrevo.activitys.myaccount.model.OrderDetailModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 包裹物流列表
 */
public class PackageLogisticsListFragment extends	BaseFragment  implements View.OnClickListener{
	private HomeActivity homeActivity;
	private ImageButton ibtnLeft;
	private SharedPreferences preferences = null;
	private String orderId = "";
	ListView listview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host must be a HomeActivity; it supplies the preferences and is passed to the
		// adapter.
		homeActivity=(HomeActivity) getActivity();
		preferences = homeActivity.getSharedPreferences("LORREVO", homeActivity.MODE_PRIVATE);
		initViews(view);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.package_logistics_list, null);
		return view;
	}
	private void initViews(View view) {
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		listview = (ListView) view.findViewById(R.id.listview);
		orderId = getArguments().getString("aidnumber");
		// OrderDetailFragment passes its parsed model here, which avoids a second request.
		Serializable model= getArguments().getSerializable("model");
		if (model!=null){
			updateUI((OrderDetailModel)model);
		}else {
			getOrderDetail();
		}
	}
	@Override
	public void onClick(View v) {
		if(v==ibtnLeft){
			getFragmentManager().popBackStack();
		}
	}
	@Override
	public String getFragmentName() {
		return null;
	}


	private void getOrderDetail() {
		Map<String, String> headMap = new HashMap<String, String>();
		// Same token header and URL as the detail screen's request.
		headMap.put("X-Token", preferences.getString("mobiToken", ""));
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders/" + orderId;
		stringRequest(url, true, 1, headMap);
	}

	@Override
	protected <T> void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 1) {// 查询订单详情
			Gson gson = new Gson();
			OrderDetailModel model = gson.fromJson(response, OrderDetailModel.class);
			updateUI(model);
		}
		else if(tag==8){//取消订单
			ToastUtil.show(getActivity(), "订单取消成功!");
			// A tag 8 success pops this screen after the toast.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		if(tag==8){
			ToastUtil.show(getActivity(), "订单取消失败,请稍后再试!");
		}
	}

	  private void updateUI(OrderDetailModel model) {

		  	ArrayList<OrderDetailModel.OmsSubOrderList> omsSubOrderListArrayList= model.getOmsSubOrderList();

			// A null or empty sub-order list leaves the ListView without an adapter.
			if(omsSubOrderListArrayList!=null && omsSubOrderListArrayList.size()>0){
					PackageListAdpter bqFeeadapter=new PackageListAdpter(getActivity(),orderId,omsSubOrderListArrayList,this,homeActivity);
					listview.setAdapter(bqFeeadapter);
					// Called after setAdapter so the height is computed from the new rows.
					Utility.setListViewHeightBasedOnChildren(listview);
			}
	  }
}
