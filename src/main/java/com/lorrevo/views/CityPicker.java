/*
 * Compound view with three linked wheels for province, city and district. Once it is inflated from
 * XML, it looks up the wheels and requests the region list, which Gson parses into provinceList.
 * That list fills the wheels, and select listeners are attached. When a higher wheel settles on a
 * new index, its listener rebuilds the lower wheels from provinceList. Each settled selection
 * posts REFRESH_VIEW through the handler to tell the registered OnSelectingListener, and
 * getCity_string reads the three current texts back.
 */
package com.lorrevo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.CityModel;
import com.lorrevo.activitys.myaccount.model.DistrictModel;
import com.lorrevo.activitys.myaccount.model.ProvinceModel;
import com.lorrevo.components.HttpManager;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CityPicker extends LinearLayout {
	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;
	
	private Context context ; 
	private String city_string ; 
	private String city_code_string;
	
	private OnSelectingListener onSelectingListener;
	private static final int REFRESH_VIEW = 0x001;

	/**
	 * Starting at -1, which no wheel index equals, makes the first settled selection on each wheel
	 * count as a change.
	 */
	private int tempProvinceIndex = -1;
	private int temCityIndex = -1;
	private int tempCounyIndex = -1;
	
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>() ;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the view, so
	 * selected(true) runs in a later message after the wheel callback returns, not inside it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (null != onSelectingListener)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		}
	};
	

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		
	}
	
	public CityPicker(Context context) {
		super(context) ; 
		this.context = context ; 
	}
	
	/**
	 * Only stores the list and does not refill the wheels; a network response that arrives later
	 * overwrites it.
	 */
	public void setCityInfo(List<ProvinceModel> provinceModel){
		this.provinceList = provinceModel ; 
	}
	
	@SuppressWarnings("unchecked")
	private void initCityInfo(final Context context){
		HttpManager httpManager = HttpManager.getInstance() ;
		String url = "https://api.example/infinitycommercewebservices/v1/infinity/regionsdistrictslist"  ;
		// Without a network the toast is the only effect: no request is made and the wheels stay
		// empty.
		if(!CommonUtils.isNetworkAvailable(context)){
			ToastUtil.show(context, "(>_<)网络不给力呀!");
		}else{
			Response.Listener<String> listener = new Response.Listener<String>() {
	
				@Override
				public void onResponse(String response) {
					Gson gson = new Gson() ; 
					// A body that starts with < is treated as markup rather than JSON and ignored,
					// which leaves the wheels empty.
					if(!response.startsWith("<")){
						provinceList = gson.fromJson(response, new TypeToken<List<ProvinceModel>>() {}.getType());
						
						ArrayList<String> provinceArray = new ArrayList<String>() ; 
						for(ProvinceModel item : provinceList){
							provinceArray.add(item.getName());
						}
						provincePicker.setData(provinceArray);
						// The second province is preselected, so the parsed list needs at least
						// two entries, and that province needs at least one city.
						provincePicker.setDefault(1);
						
						List<DistrictModel> dists = null ; 
						ArrayList<String> cityArray = new ArrayList<String>() ; 
						for(CityModel item : provinceList.get(1).getCities()){
							cityArray.add(item.getName()) ; 
						}
						cityPicker.setData(cityArray);
						// With more than one city the second is preselected, otherwise the first;
						// the district wheel is filled from that city and follows the same
						// second-if-available rule.
						if(cityArray.size() > 1){
							cityPicker.setDefault(1);
							dists = provinceList.get(1).getCities().get(1).getDistricts() ; 
						}else{
							cityPicker.setDefault(0);
							dists = provinceList.get(1).getCities().get(0).getDistricts() ; 
						}
						ArrayList<String> countyArray = new ArrayList<String>() ; 
						for(DistrictModel item : dists){
							countyArray.add(item.getName());
						}
						counyPicker.setData(countyArray);
						if(countyArray.size() > 1){
							counyPicker.setDefault(1);
						}else{
							counyPicker.setDefault(0);
						}
						
						
						provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
							
							@Override
							public void selecting(int id, String text) {
								
							}
							
							// Ignores a settle with empty text and rebuilds only when the index
							// changed. It also returns early if either lower wheel has no text; in
							// that case tempProvinceIndex keeps its old value and no notification
							// is posted.
							@Override
							public void endSelect(int id, String text) {
								if (text == null || text.equals(""))
									return;
								if(tempProvinceIndex != id){
									System.out.println("endselect");
									String selectDay = cityPicker.getSelectedText();
									if (selectDay == null || selectDay.equals(""))
										return;
									String selectMonth = counyPicker.getSelectedText();
									if (selectMonth == null || selectMonth.equals(""))
										return;
									List<DistrictModel> dists = null ; 
									ArrayList<String> array = new ArrayList<String>() ; 
									// The city wheel is rebuilt from the newly chosen province,
									// and the district wheel from that province's preselected
									// city, by the same second-if-available rule as the first
									// fill.
									for(CityModel item : provinceList.get(id).getCities()){
										array.add(item.getName()) ; 
									}
									cityPicker.setData(array);
									if(array.size()>1){
										cityPicker.setDefault(1);
										dists = provinceList.get(id).getCities().get(1).getDistricts() ; 
									}else{
										cityPicker.setDefault(0);
										dists = provinceList.get(id).getCities().get(0).getDistricts() ; 
									}
									ArrayList<String> countyArray = new ArrayList<String>() ; 
									for(DistrictModel item : dists){
										countyArray.add(item.getName());
									}
									counyPicker.setData(countyArray);
									if(countyArray.size()>1){
										counyPicker.setDefault(1);
									}else{
										counyPicker.setDefault(0);
									}
									// When id exceeds the wheel's list size, the wheel is moved to
									// its last entry.
									int lastDay = Integer.valueOf(provincePicker.getListSize());
									if (id > lastDay) {
										provincePicker.setDefault(lastDay - 1);
									}
								}
								
								// These steps run for every non-empty settle that passes the
								// checks above, so the outer listener is notified even when the
								// index did not change.
								tempProvinceIndex = id;
								Message message = new Message();
								message.what = REFRESH_VIEW;
								handler.sendMessage(message);
								
							}
						});
						cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
							
							@Override
							public void selecting(int id, String text) {
								
							}
							
							@Override
							public void endSelect(int id, String text) {
								if (text == null || text.equals(""))
									return;
								if(temCityIndex != id){
									String selectDay = provincePicker.getSelectedText();
									if (selectDay == null || selectDay.equals(""))
										return;
									String selectMonth = counyPicker.getSelectedText();
									if (selectMonth == null || selectMonth.equals(""))
										return;
									ArrayList<String> array = new ArrayList<String>() ; 
									// Districts are looked up by the province wheel's current
									// index and this city index; the city wheel's entries come
									// from that same province, as the province listener set them.
									for(DistrictModel item : provinceList.get(provincePicker.getSelected()).getCities().get(id).getDistricts()){
										array.add(item.getName()) ; 
									}
									counyPicker.setData(array);
									if(array.size()>1){
										counyPicker.setDefault(1);
									}else{
										counyPicker.setDefault(0);
									}
									int lastDay = Integer.valueOf(cityPicker.getListSize());
									if (id > lastDay) {
										cityPicker.setDefault(lastDay - 1);
									}
								}
									
								temCityIndex = id;
								Message message = new Message();
								message.what = REFRESH_VIEW;
								handler.sendMessage(message);
								
							}
						});
						
						counyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
							
							@Override
							public void selecting(int id, String text) {
								
							}
							
							@Override
							public void endSelect(int id, String text) {
								if (text == null || text.equals(""))
									return;
								// The district wheel is last in the chain, so a change here only
								// clamps the index and notifies; nothing below it needs
								// rebuilding.
								if(tempCounyIndex != id){
									String selectDay = provincePicker.getSelectedText();
									if (selectDay == null || selectDay.equals(""))
										return;
									String selectMonth = cityPicker.getSelectedText();
									if (selectMonth == null || selectMonth.equals(""))
										return;
									int lastDay = Integer.valueOf(counyPicker.getListSize());
									if (id > lastDay) {
										counyPicker.setDefault(lastDay - 1);
									}
								}
								tempCounyIndex = id;
								Message message = new Message();
								message.what = REFRESH_VIEW;
								handler.sendMessage(message);
								
							}
						});
					}
					
					
				}
			};
			// On a request error, only a toast is shown. The wheels stay empty.
			Response.ErrorListener errorListener = new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.show(context, "(>_<)网络不给力呀!");
				}
				
			};
			httpManager.addStringRequest(url, 11, listener, errorListener, null) ;
			
		}
		
	}
	
	/**
	 * Runs when the view is inflated from XML. It inflates the wheel layout into this view and
	 * binds the three wheels before loading starts, because the response handler writes to those
	 * wheel fields. A CityPicker created in code gets no onFinishInflate call and so never loads.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker)findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker)findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker)findViewById(R.id.couny);
		initCityInfo(context); 
		
	}
	
	/**
	 * 选择地址回调函数
	 * @param onSelectingListener
	 */
	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}
	
	
	public String getCity_code_string() {
		return city_code_string;
	}

	/**
	 * 返回地址
	 */
	public String getCity_string() {
		// Joins the three wheels' current texts with slashes, as in A/B/C, and caches the result
		// in city_string; StringBuilder writes a null text as the word null.
		city_string = new StringBuilder().append(provincePicker.getSelectedText()).append("/")
					.append(cityPicker.getSelectedText()).append("/").append(counyPicker.getSelectedText()).toString();
		return city_string;
	}
	
	
	/**
	 * 回调接口
	 */
	public interface OnSelectingListener {
		void selected(boolean selected);
	}
	
}
