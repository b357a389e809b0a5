/*
 * Shows a paged list of promotions for one type code, with items grouped two per adapter row.
 * setTypeCode has to be called before the view is created, because initViews copies the title,
 * background and icon into the header and initData builds the request URL from the type code.
 * onViewCreated requests page 0; pull-to-refresh resets pageIndex to 0 and the footer increments
 * it, and both reissue the same request with tag 1. onSuccess passes tag-1 results to
 * initPromotionDate, which replaces the adapter data on page 0, appends on later pages, and
 * updates the list's over flag.
 */
package com.lorrevo.activitys.slidemenu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.adapter.PromotionAdapter;
import com.lorrevo.activitys.home.model.PromotionModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.JsonResult;

import java.util.ArrayList;
import java.util.List;

/** 
 * @description 优惠列表
 * 
 */
public class PromotionFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "PromotionFragment";
	
	private String typeCode;
	
	/**
	 * Sent as page_no; 0 also makes the next result replace the adapter data instead of appending
	 * to it.
	 */
	private int pageIndex = 0;
	
	/**
	 * Sent as page_size and reused in initPromotionDate: a response of exactly this many items
	 * passes true to setOver.
	 */
	private int pageSize = 50;
	
	private RefreshListView listView;
	
	private PromotionAdapter adapter;

	private ImageButton ibtnLeft;
	
	/** 标题栏 */
	private RelativeLayout titleLayout;
	
	/** 标题栏中的图标显示位置 */
	private ImageView iconImageV;
	
	/** 标题栏中的名称显示 */
	private TextView itemNameTextV; 
	
	/** 标题栏 显示的名称*/
	private String titleName; 
	
	private int backResourceId;
	
	private int imageResourceId;	
	
	private SharedPreferences preference;
	
	private String verName;
			
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.promotion_list,
				null);
		preference = getActivity().getSharedPreferences("LORREVO",getActivity().MODE_PRIVATE);
		// Appended to the request as the v parameter; an empty string when nothing was stored
		// under verName.
		verName = preference.getString("verName", "");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		initData();
	}

	/**
	 * 
	 * @description 初始化显示的组建
	 * 
	 */
	private void initViews(View view) {
		titleLayout = (RelativeLayout) view.findViewById(R.id.pro_item_relayout);
		iconImageV = (ImageView) view.findViewById(R.id.pro_left_icon_imageV);
		itemNameTextV = (TextView) view.findViewById(R.id.pro_item_name_textv);
		
		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);
		
		listView = (RefreshListView) view.findViewById(R.id.pro_listview);
        adapter = new PromotionAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOver(false);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageIndex = 0;
				initData();
			}
		});
		listView.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
			
			@Override
			public void onLoadMore(){
				pageIndex++;
				initData();
			}
		});
		// Values come from setTypeCode, so they must be set before onViewCreated runs for the
		// header to show them.
		if(null != titleLayout && null != itemNameTextV && null != iconImageV){
			titleLayout.setBackgroundResource(backResourceId);
			itemNameTextV.setText(titleName);
			iconImageV.setImageResource(imageResourceId);
		}
		
	}
	
	/**
	 * 
	 * @description 根据条件请求数据
	 *
	 */
	private void initData() {
		// For example, typeCode "A" on page 1 gives .../promotions/A?page_no=1&page_size=50&v=
		// followed by the stored version name.
		String url = "http://app.shop.example:20000/rest/storePromotion/promotions/" + typeCode + "?page_no="
				+ pageIndex + "&page_size=" + pageSize + "&v=" + verName;
		getRequest(url, PromotionModel.class, true, 1);
	}
	
	@Override
	protected <T> void onSuccess(JsonResult<T> response, int tag) {
		super.onSuccess(response, tag);
		switch (tag) {
		case 1:
			// Ends the refresh state before the rows are rebuilt.
			listView.onRefreshComplete();
			List<PromotionModel> dataList = (List<PromotionModel>) response.getList();
			initPromotionDate(dataList);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @description 对获取到的数据重新解析
	 *
	 */
	private void initPromotionDate(List<PromotionModel> list) {
		// The size is saved first because the loop below removes items from the list it was given.
		int length = list.size();
		List<List<PromotionModel>> entry = new ArrayList<List<PromotionModel>>();
		// Pairs are taken from the front; with 5 items count is 2, giving rows [a,b] and [c,d],
		// and the leftover list [e] is then added as its own one-item row.
		int count = list.size() / 2;
		for (int i = 0; i < count; i++) {
			List<PromotionModel> data = new ArrayList<PromotionModel>();
			data.add(list.remove(0));
			data.add(list.remove(0));
			entry.add(data);
		}
		if (list.size() > 0) {
			entry.add(list);
		}
		// Page 0, whether from the first load or a refresh, replaces the rows; other pages append
		// to them.
		if(pageIndex == 0){
			adapter.changeDatas(entry);
		}else{
			adapter.addDatas(entry);
		}
		// Uses the count before grouping: 50 items passes true, 49 passes false.
		if(length == pageSize){
			listView.setOver(true);
		}else{
			listView.setOver(false);
		}
		
	}

	/**
	 * @param tyCode
	 *            设置类型标志
	 */
	public void setTypeCode(String tyCode,String title,int backResId,int imageResId) {
		typeCode = tyCode;
		
		titleName = title;
		backResourceId = backResId;
		imageResourceId = imageResId;
	}
	
	@Override
	public String getFragmentName() {
		return TAG;
	}
	
	@Override
	public void onClick(View v) {
		if(v == ibtnLeft){
			getFragmentManager().popBackStack();
		}
		
	}
}
