/*
 * Lists the store promotions of one type code in a pull-to-refresh list, fetched 50 at a time
 * through BaseFragment.getRequest with tag 1. setTypeCode has to be called before the view is
 * created, because initViews applies the title, background and icon, and initData builds the URL
 * from the type code. A pull-down refresh resets pageIndex so the adapter's data is replaced,
 * while load-more advances it so that new rows are appended.
 */
package com.lorrevo.activitys.home;

import android.content.Context;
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

public class PromotionFragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "PromotionFragment";
	private RelativeLayout  titleLayout;
	private ImageView       iconImageV;
	private TextView        itemNameTextV;
	private ImageButton 	ibtnLeft;
	private RefreshListView listView;
	private PromotionAdapter adapter;
	private String typeCode;
	private String titleName;
	private int backResourceId;
	private  int imageResourceId;
	/**
	 * Page number sent as page_no; 0 means the first page and also tells initPromotionDate to
	 * replace the data rather than append it.
	 */
	private int pageIndex = 0;
	/**
	 * Page size sent to the server and also the count that initPromotionDate compares a reply
	 * against.
	 */
	private int pageSize = 50;
	private SharedPreferences preference ;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View promotionListView = inflater.inflate(R.layout.promotion_list,null);
    	preference = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
    	verName = preference.getString("verName", "");
    	return promotionListView;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    initViews(view);
	    initData();
	}
	
	private void initViews(View view){
		titleLayout    = (RelativeLayout) view.findViewById(R.id.pro_item_relayout);
		iconImageV     = (ImageView) view.findViewById(R.id.pro_left_icon_imageV);
    	itemNameTextV  = (TextView) view.findViewById(R.id.pro_item_name_textv);
    	ibtnLeft       = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);

		listView = (RefreshListView) view.findViewById(R.id.pro_listview);
		adapter  = new PromotionAdapter(getActivity());
		listView.setAdapter(adapter);
		// Starts as false; initPromotionDate sets it again after each page.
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
			public void onLoadMore() {
				pageIndex += 1;
				initData();
			}
		});
		
		// The title views are optional in the layout; without all three, the values from
		// setTypeCode are not shown.
		if(titleLayout!=null&&itemNameTextV!=null&&iconImageV!=null){
			titleLayout.setBackgroundResource(backResourceId);
			itemNameTextV.setText(titleName);
			iconImageV.setImageResource(imageResourceId);
		}
	}

	private void initData(){
		String url = "http://app.shopservice.example:20000/rest/storePromotion/promotions/"+typeCode+"?page_no="+pageIndex+"&page_size="+pageSize+"&v="+verName;
		getRequest(url, PromotionModel.class, true, 1);
	}
	
	@Override
	protected <T> void onSuccess(JsonResult<T> response, int tag) {
	    super.onSuccess(response, tag);
	    switch (tag) {
        case 1:
        	listView.onRefreshComplete();
        	// The cast holds because the request was made with PromotionModel.class.
        	List<PromotionModel> dataList = (List<PromotionModel>) response.getList();
        	initPromotionDate(dataList);
            break;
        }
	}
	
	// Groups the items into rows of two; an odd last item gets a row of its own.
	private void initPromotionDate(List<PromotionModel> list){
		// The size is taken before the loop empties the list; e.g. 5 items give rows [1,2], [3,4],
		// and the leftover list itself as [5].
		int length = list.size();
		List<List<PromotionModel>> entry = new ArrayList<List<PromotionModel>> ();
		int size = list.size()/2;
		for (int i = 0 ; i < size; i ++) {
			List<PromotionModel> data = new ArrayList<PromotionModel>();
			data.add(list.remove(0));
			data.add(list.remove(0));
			entry.add(data);
		}
		if(list.size()>0)
			entry.add(list);
		
		if(pageIndex == 0){
			adapter.changeDatas(entry);
		}else{
			adapter.addDatas(entry);
		}
		// Only a full page, exactly 50 items, passes true to setOver; e.g. 37 items pass false.
		if(length == pageSize)
			listView.setOver(true);
		else
			listView.setOver(false);
	}
	
    /**
     * Only stores the values; initViews and initData read them when the view is created.
     */
    protected void setTypeCode(String typeCode,String titleName,int backResId,int imageResId){
		this.typeCode = typeCode;
		this.titleName = titleName;
	    this.backResourceId = backResId;
		this.imageResourceId = imageResId;
	}
	
    @Override
    public String getFragmentName() {
        return TAG;
    }

	@Override
	public void onClick(View v) {
		// Back pops this fragment off the back stack.
		if(v == ibtnLeft){
			getFragmentManager().popBackStack();
		}
	}
}
