/*
 * Lists the user's orders whose status code is "CHECKED_VALID" in a RefreshListView. onCreate
 * takes the hosting HomeActivity, preferences and arguments, onViewCreated binds views and then
 * requests the order list with tag 10. onSuccess filters the results, then either fills the
 * adapter through initSeekDate or shows the empty-state panel. A 401 error tells the user to log
 * in again, switches the home tab and clears the stored token.
 */
package com.lorrevo.activitys.more.ddtx.fragement;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.ddtx.adapter.UndoneListAdapte;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.myaccount.model.OrderListModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UndonFragment extends BaseFragment implements View.OnClickListener{
	
	private SharedPreferences sp = null;
	private HomeActivity homeActivity;
	private ImageView leftBtn,iv_noundon;
	private RelativeLayout rl_noundon;
	private TextView tvTopTitle,tv_noundon;
	private UndoneListAdapte adapter;
	private Bundle bundle;
	private List<OrderListItemModel> orderList ;
	private OrderListModel model;
	/**
	 * pageIndex is sent as the page query value; initSeekDate advances it when a full page of
	 * pageSize orders arrives.
	 */
	private int pageIndex=0, pageSize =10 ;
    private RefreshListView listView;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeActivity) getActivity();
		sp = getActivity().getSharedPreferences("LORREVO", Activity.MODE_PRIVATE);
		bundle = getArguments();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// initViews must come first so that listView and the empty-state views exist before the
		// response handler uses them.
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
		// Carries the current pageIndex, so the first call asks for page 0.
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/orders?Day=200&pagesize=1000&page="+pageIndex;
	      Map<String, String> headMap = new HashMap<String, String>();
	      headMap.put("X-Token", token);
	      stringRequest(url,true,10,headMap);
	}
	
	@Override
	protected <T>  void onSuccess(String response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 10:
			// A fresh list per response, so only orders from this page reach initSeekDate.
			orderList = new ArrayList<OrderListItemModel>();
			Gson gson = new Gson();
			model = gson.fromJson(response, OrderListModel.class);
			for(int i =0;i<model.getResults().size();i++){
				OrderListItemModel itemmodel = model.getResults().get(i);
				// Orders without a status are skipped, and only the code "CHECKED_VALID" is kept.
				if(itemmodel.getStatus()!=null){
					if(itemmodel.getStatus().getCode().equals("CHECKED_VALID")){
						orderList.add(itemmodel);
					}
					
				}
			}
			// When no order passes the filter, the empty-state panel replaces the list.
			if(orderList.size() >0){
				initSeekDate(orderList); //设置listView
		}else{
			rl_noundon.setVisibility(View.VISIBLE);
			tv_noundon.setText("你还没有相关的订单");
			iv_noundon.setBackgroundDrawable(homeActivity.getResources().getDrawable(R.drawable.address));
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
		if (response != null) {
			switch (response.statusCode) {
			case 401:
				// Logs the error body, decoded with the platform default charset.
				String errorStr = new String(response.data);
				LogUtil.i("ERROR", errorStr);
				ToastUtil.show(homeActivity, "登录已过期或者已在其他地方登录,请重新登录");
				// Switches HomeActivity to tab 101 before the stored token is cleared.
				homeActivity.onTabSelected(101);
				clearToken();
				break;

			default:
				break;
			}
		}
	}
	private void initViews(View view) {
		orderList = new ArrayList<OrderListItemModel>();
		listView = (RefreshListView)view.findViewById(R.id.shoppoingcart_listview);
		tvTopTitle = (TextView)view.findViewById(R.id.tvTopTitle);
		leftBtn = (ImageView)view.findViewById(R.id.btnLeft);
		iv_noundon = (ImageView)view.findViewById(R.id.iv_noundon);
		rl_noundon = (RelativeLayout)view.findViewById(R.id.rl_noundon);
		tv_noundon = (TextView)view.findViewById(R.id.tv_noundon);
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
		LogUtil.e("12345",length+"");
		// A new adapter is set on each call, receiving this fragment, the preferences and the
		// original arguments.
		adapter = new UndoneListAdapte(homeActivity,this,sp,homeActivity,bundle);
		listView.setAdapter(adapter);
		// When pageIndex is 1 the list replaces the adapter's data, otherwise it is appended.
		if(pageIndex ==1)
			adapter.changeDatas(list);
		else
			adapter.addDatas(list);


		// With pageSize 10, exactly 10 kept orders move pageIndex to the next page and call
		// setOver(true); 7 orders call setOver(false) and leave pageIndex unchanged.
		if (length == pageSize) {
			pageIndex++;
			listView.setOver(true);
		} else {
			listView.setOver(false);
		}
		
	}
	
	
}
