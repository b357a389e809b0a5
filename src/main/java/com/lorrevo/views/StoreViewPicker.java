/*
 * Fills a single ScrollerNumberPicker with store names from a StoreModel list and reports the
 * selection as a "name,id" string. onFinishInflate must have found the picker before initCityInfo
 * runs. When a scroll ends, a REFRESH_VIEW message goes through the Handler, which tells the
 * OnSelectingListener and passes the string to onScrollCityData. About one second after
 * initCityInfo, onComplete receives the initial selection.
 */
package com.lorrevo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.StoreModel;

import java.util.ArrayList;
import java.util.List;

public class StoreViewPicker extends LinearLayout {

	private Context context;
	private ScrollerNumberPicker provincePicker;
	private LoadCompleteListener listener;
	private String city_string;
	private String city_code_string;
	private static final int DEFAULT_VIEW = 0;
	private static final int REFRESH_VIEW = 1;
	/**
	 * Last index reported by endSelect; it starts at -1 so the first reported index counts as a
	 * change.
	 */
	private int tempProvinceIndex = -1;
	private OnSelectingListener onSelectingListener;

	public StoreViewPicker(Context context) {
		super(context);
		this.context = context;
	}

	public StoreViewPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DEFAULT_VIEW:
				listener.onScrollCityData(getCity_string());
				break;
			case REFRESH_VIEW:
				if(onSelectingListener!=null){
					onSelectingListener.selected(true);
				}
				listener.onScrollCityData(getCity_string());
				break;
			default:
				break;
			}
		};
	};


	List<StoreModel> provinceList = null;

	/**
	 * 初始化门店数据
	 * @param list
	 */
	public void initCityInfo(List<StoreModel> list) {
		
		provinceList = list;
		
		ArrayList<String> province = new ArrayList<String>();
		for (StoreModel storeModel : provinceList) {
			province.add(storeModel.getName());
		}

		provincePicker.setData(province);
		// With two or more stores the picker starts on index 1, otherwise on index 0.
		if(province!=null&&province.size()>1){
			provincePicker.setDefault(1);
		}else{
			provincePicker.setDefault(0);
		}
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
				
			}

			@Override
			public void endSelect(int id, String text) {
				if (text.equals("") || text == null)
					return;

				// On a changed index greater than the list size, the picker is moved to the last
				// entry.
				if(tempProvinceIndex!=id){
					System.out.println("endselect");
					Integer day = Integer.valueOf(provincePicker.getListSize());
					if(id>day){
						provincePicker.setDefault(day - 1);
					}
					
				}
				// A message is sent after every non-empty end of scroll, even when the index is
				// unchanged.
				tempProvinceIndex = id;
				Message msg = new Message();
				msg.what = REFRESH_VIEW;
				handler.sendMessage(msg);
			}

		});

		// The initial selection is delivered after a fixed 1000 ms delay and is skipped if no load
		// listener has been set by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(getCity_string());
				}
			}
		}, 1000);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.store_picker, this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
	}
	
	public void setOnSelectingListener(OnSelectingListener onSelectingListener){
		this.onSelectingListener = onSelectingListener;
	}
	
	public interface OnSelectingListener{
		public void selected(boolean selected);
	}
	
	public String getCity_code_string() {
		return city_code_string;
	}

	//获取当前所选中的门店名称和门店id，以逗号分隔
	public String getCity_string() {
		// Also caches the selected name in city_string. A selected store "North" whose model has
		// id "12" gives "North,12"; with no matching model the result is "North,".
		city_string = provincePicker.getSelectedText();
		return new StringBuilder(String.valueOf(city_string)).append(",").append(getIdStoreId(city_string)).toString();
	}

	public void setOnLoadCompleteListener(LoadCompleteListener listener) {
		this.listener = listener;
	}

	// 城市选择回调
	public interface LoadCompleteListener {
		public void onComplete(String timeStr);

		public void onScrollCityData(String cityId);
	}

	/**
	 * 根据门店名称得到所对应的storeId
	 * 
	 * @param storeName
	 * @return
	 */
	private String getIdStoreId(String storeName) {
		// Linear search that returns the id of the first model whose name equals the trimmed
		// input; a null or empty list, or no match, returns the empty string.
		if (provinceList != null && provinceList.size() > 0) {
			for (StoreModel storeModel : provinceList) {
				if (!storeName.trim().equals(storeModel.getName())) {
					continue;
				} else {
					return storeModel.getId();
				}
			}
		}
		return "";
	}
	
}
