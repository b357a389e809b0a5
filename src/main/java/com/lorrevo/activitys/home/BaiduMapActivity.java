/*
 * Shows a map that follows the device's location, loads stores for a province, city and district
 * from a web service, and draws each store as a tappable marker. The location listener sends the
 * first query once a fix carries all three address parts, and after that the confirm button sends
 * a query for the region chosen in the popup city picker. onSuccess turns each response into
 * markers, and every response after the first non-empty one also pans the map to the first store.
 * The lifecycle methods pass pause, resume and destroy on to the map view and stop the location
 * client.
 */
package com.lorrevo.activitys.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorrevo.R;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.views.CityPicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapActivity extends BaseFragment implements View.OnClickListener {

	private HomeFragmentActivity activity;

	private MapView mMapView;

	BaiduMap mBaiduMap;

	/**
	 * Cleared only by a fix whose province, city and district are all non-null, so every fix
	 * before that retries the first store query.
	 */
	private boolean isFirstLoc = true;// 是否首次定位

	LocationClient mLocClient;

	private LinearLayout myLocation;

	private BDLocation mlocation;

	private LinearLayout containter;// 容器

	private LayoutInflater inflater;

	private PopupWindow popupWindow = null;

	private ImageView btnLeft;// 左边按钮

	private TextView provinceTextv;// 省份

	private TextView townTextv;// 城市

	private TextView areaTextV;// 行政区

	private TextView confirmTextV;// 确定

	private RelativeLayout addressRalayout;// 地址父布局

	private CityPicker cityPicker;// 城市选择器

	private BitmapDescriptor bd = null;

	private TextView selectTextV;

	/**
	 * The first non-empty store response leaves the map where the location listener centred it,
	 * and later responses pan to their first store.
	 */
	private boolean isFirstOver = true;// 首次查询店铺时不移动地图

	private String province;

	private String city;

	private String district;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_baidumap_main, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (HomeFragmentActivity) getActivity();
		inflater = LayoutInflater.from(activity);
		initView();
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		myLocation = (LinearLayout) view.findViewById(R.id.mylocation_layout);
		myLocation.setOnClickListener(this);
		btnLeft = (ImageView) view.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		provinceTextv = (TextView) view.findViewById(R.id.province_textView);
		townTextv = (TextView) view.findViewById(R.id.town_textView);
		areaTextV = (TextView) view.findViewById(R.id.area_textView);
		confirmTextV = (TextView) view.findViewById(R.id.confirm_textView);
		selectTextV = (TextView) view.findViewById(R.id.select_textView);
		provinceTextv.setOnClickListener(this);
		townTextv.setOnClickListener(this);
		areaTextV.setOnClickListener(this);
		confirmTextV.setOnClickListener(this);
		selectTextV.setOnClickListener(this);
		addressRalayout = (RelativeLayout) view
				.findViewById(R.id.select_city_relayout);
		containter = (LinearLayout) view.findViewById(R.id.capture_containter);
		containter.setOnClickListener(this);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Sets a start zoom of 15 before any location arrives, and the later pans to a location or
		// store keep it.
		MapStatus ms = new MapStatus.Builder().zoom(15).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		// 点击标记，将商店名称和地址显示在弹出框上
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle bundle = marker.getExtraInfo();
				View view = inflater
						.inflate(R.layout.map_overmark_layout, null);
				TextView nameTextV = (TextView) view
						.findViewById(R.id.mark_name);
				TextView addressTextV = (TextView) view
						.findViewById(R.id.mark_address);
				// Stays null when the marker has no extra bundle, so the window still opens with
				// empty text but does nothing when tapped.
				InfoWindow.OnInfoWindowClickListener listener = null;
				if (bundle != null) {
					String  name= bundle.getString("name");
					String address = bundle.getString("address");
					nameTextV.setText(name);
					addressTextV.setText(address);
					listener = new InfoWindow.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
				}
				LatLng ll = marker.getPosition();

				InfoWindow infWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(view), ll, -47,
						listener);
				/*
				 * 在地图中添加 InfoWindow, 如果当前已经显示了一个 InfoWindow, 则原 InfoWindow 会被移去。
				 */
				mBaiduMap.showInfoWindow(infWindow);
				return true;
			}
		});

		// 定位初始化
		mLocClient = new LocationClient(activity);
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms, so the listener runs again and again and updates the
		// location dot each time. Address details are requested too, because the first store query
		// needs the province, city and district of a fix.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Every marker made in initOverLay shares this one icon, and onDestroy recycles it after
		// the map view is destroyed.
		bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
	}

	private void initView() {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * Each element needs "latitude" and "longitude" as numeric strings plus "name" and
	 * "addressData". The catch sits outside the loop, so one bad element stops the rest, while
	 * markers already added stay. Nothing here removes earlier markers, so each query adds its
	 * stores on top of the ones already shown.
	 */
	private void initOverLay(JSONArray array) {
		try {
			for(int i=0;i<array.length();i++){
				JSONObject location = array.getJSONObject(i);
				double la = Double.parseDouble(location.getString("latitude"));
				double lo = Double.parseDouble(location.getString("longitude"));
				LatLng ll = new LatLng((double)la,
						(double)lo);
				OverlayOptions ooA = new MarkerOptions().icon(bd).position(ll).zIndex(9);
				Bundle bundle = new Bundle();
				bundle.putString("name", location.getString("name"));
				bundle.putString("address", location.getString("addressData"));
				mBaiduMap.addOverlay(ooA).setExtraInfo(bundle);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each part is UTF-8 URL-encoded so Chinese names fit in the query string, and the request
	 * goes out with flag 1, the case onSuccess handles.
	 */
	private void getLocation(String province,String city,String district){
		try {
			String provinceEncode = URLEncoder.encode(province, "UTF-8");
			String cityEncode = URLEncoder.encode(city, "UTF-8");
			String districtEncode = URLEncoder.encode(district, "UTF-8");
			String store = "https://shop.example/infinitycommercewebservices/v1/infinity/stores?province="+provinceEncode+"&city="+cityEncode+"&district="+districtEncode;
			stringRequest(store, true, 1, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	@SuppressWarnings("static-access")
	@Override
	protected <T> void onSuccess(String result, int flag) {
		super.onSuccess(result, flag);
		switch (flag) {
		case 1:
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
               JSONArray locationList = 	jsonObject.getJSONArray("stores");
               // This return comes before isFirstOver changes, so an empty first result does not
               // use up the skipped pan.
               if(locationList.length()==0){
            	   Toast.makeText(activity, "区域搜索不到店铺位置",0).show();
            	   return;
               }
               if(isFirstOver==false){
            	   // Pans to the first store only. The markers are added afterwards for the whole
            	   // list.
            	   JSONObject location = locationList.getJSONObject(0);
                   double la = Double.parseDouble(location.getString("latitude"));
                   double lo = Double.parseDouble(location.getString("longitude"));
                   LatLng ll = new LatLng((double)la,
                           (double)lo);
                   MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                   mBaiduMap.animateMapStatus(u);
            	   
               }else{
            	   isFirstOver = false;
               }
               initOverLay(locationList);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int flag) {
		super.onResponseError(error, flag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退出时停止定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		bd.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the picker popup so it is not left anchored to the view while the fragment is
		// paused.
		hidePopup();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view by identity with a stored field, and any click
		// dismisses an open picker first.
		if (v == myLocation) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Stays null until the first fix arrives, so until then tapping does nothing.
			if(mlocation!=null){
				LatLng ll = new LatLng(mlocation.getLatitude(),
						mlocation.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		} else if (v == provinceTextv || v == townTextv || v == areaTextV||v==selectTextV) {// 进行城市选择
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				// A second tap on any address field while the picker is open only closes it.
				return;
			} else if (popupWindow == null) {
				// The popup and picker are built once and then reused, so the picker keeps its
				// last selection. The width is read from the address bar the first time this runs.
				View view = inflater.inflate(R.layout.city_picker_layout, null);
				cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
				popupWindow = new PopupWindow(activity);
				popupWindow
						.setWidth(addressRalayout.getWidth());
				popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setContentView(view);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(null);
				popupWindow.showAsDropDown(addressRalayout);
			} else {
				popupWindow
						.showAsDropDown(addressRalayout);
			}

		}else if(v==confirmTextV){
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if(cityPicker!=null){
				String address = cityPicker.getCity_string();
				// With nothing chosen the picker string is "//", and splitting that gives an empty
				// array, so the three index reads below would throw. Otherwise the string is
				// "province/city/district".
				if(address.equals("//")){
					return;
				}
				String province = address.split("/")[0];
				String city = address.split("/")[1];
				String district= address.split("/")[2];
				// Replaces the placeholder label with the three chosen names before the query is
				// sent.
				selectTextV.setVisibility(View.GONE);
				provinceTextv.setVisibility(View.VISIBLE);
				townTextv.setVisibility(View.VISIBLE);
				areaTextV.setVisibility(View.VISIBLE);
				provinceTextv.setText(province);
				townTextv.setText(city);
				areaTextV.setText(district);
				getLocation(province, city, district);
				
				
			}
		}else if(v==containter){
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			
		}else if(v==btnLeft){
			// The back button pops this fragment off the fragment back stack.
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * 
	 * 隐藏选择框
	 */
	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
    class MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes can still arrive before the map view is bound, and this guard skips them.
            if (location == null || mMapView == null) {
                return;
            }
            mlocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Moves the location dot on every fix. The one-time query and pan below run only once.
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
				if (location.getProvince() == null || location.getCity() == null
						|| location.getDistrict() == null) {
					// Returns before clearing isFirstLoc, so a fix without a full address is
					// skipped and the next fix tries again.
					return;
				}
				isFirstLoc = false;
				province = location.getProvince();
				city = location.getCity();
				district =  location.getDistrict();
				// Stores the first fix's region in the fields, then sends the store query and pans
				// the map to the device. The onSuccess for this query skips its own pan.
				getLocation(province, city, district);
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
        }
        
    }
    


}
