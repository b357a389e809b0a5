/*
 * Shows a map centred on the device's position, lets the user pick a province/city/district from a
 * drop-down picker, and marks stores on the map with tappable info windows. init finds the views,
 * sets the map to zoom 15, registers the marker-click handler and starts a location client. That
 * client's listener moves the position dot on every fix. On the first fix only, it also recentres
 * the map and takes the region for the store search. onClick handles taps from the location
 * button, region labels, confirm button, background and back button. The picker popup is built on
 * the first region tap and reused after that.
 */
package com.lorrevo.activitys.home.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.views.CityPicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds this activity so it can serve as the Context for the inflater, the location client and
	 * the popup.
	 */
	private BaiduMapActivity activity;

	private TextureMapView mMapView;

	private LinearLayout myLocation;
	private LinearLayout containter;

	private ImageView btnLeft;

	private TextView provinceTextv;
	private TextView townTextv;
	private TextView areaTextV;
	private TextView confirmTextV;
	private TextView selectTextV;
	private RelativeLayout addressRalayout;

	LocationClient mLocClient;

	BaiduMap mBaiduMap;

	/**
	 * Cleared by the first callback, so only that fix recentres the map and starts a region
	 * search; later fixes just move the position dot.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	/**
	 * Latest fix from the location client; it stays null until the first callback, and the
	 * my-location tap does nothing while it is null.
	 */
	private BDLocation mlocation;

	/**
	 * Region of the first fix, passed to getLocation.
	 */
	private String province;
	private String city;
	private String district;

	/**
	 * Set only when the popup is first built, so a confirm tap before any region tap changes
	 * nothing.
	 */
	private CityPicker cityPicker;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap_main);
		init();
	}

	/**
	 * Order matters: the views must be found before listeners are set, and mBaiduMap must exist
	 * before the location client starts, because the listener writes to it.
	 */
	public void init() {
		activity = this;
		inflater = LayoutInflater.from(activity);
		initView();
		mMapView = (TextureMapView) findViewById(R.id.bmapView);
		myLocation = (LinearLayout) findViewById(R.id.mylocation_layout);
		myLocation.setOnClickListener(this);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);

		provinceTextv = (TextView) findViewById(R.id.province_textView);
		townTextv = (TextView) findViewById(R.id.town_textView);
		areaTextV = (TextView) findViewById(R.id.area_textView);
		confirmTextV = (TextView) findViewById(R.id.confirm_textView);
		selectTextV = (TextView) findViewById(R.id.select_textView);
		provinceTextv.setOnClickListener(this);
		townTextv.setOnClickListener(this);
		areaTextV.setOnClickListener(this);
		confirmTextV.setOnClickListener(this);
		selectTextV.setOnClickListener(this);
		addressRalayout = (RelativeLayout) findViewById(R.id.select_city_relayout);
		containter = (LinearLayout) findViewById(R.id.capture_containter);
		containter.setOnClickListener(this);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom 15 is set once here; later recentring calls change only the centre, so this zoom
		// level is kept.
		MapStatus mMapStatus = new MapStatus.Builder().zoom(15).build();
		MapStatusUpdate mMapstatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapstatusUpdate);
		// Builds the info window from the extras that initOverLay stores on each marker.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle bundle = marker.getExtraInfo();
				View infoLayout = inflater.inflate(R.layout.map_overmark_layout, null);
				TextView nameTextV = (TextView) infoLayout.findViewById(R.id.mark_name);
				TextView addressTextV = (TextView) infoLayout.findViewById(R.id.mark_address);
				InfoWindow.OnInfoWindowClickListener infoWindowClickListener = null;
				// A marker without extras gets an empty window with no click listener, so tapping
				// that window does not hide it.
				if (bundle != null) {
					String name = bundle.getString("name");
					String address = bundle.getString("address");
					nameTextV.setText(name);
					addressTextV.setText(address);
					infoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
				}
				// 创建InfoWindow展示的view
				LatLng ll = marker.getPosition();
				// 创建InfoWindow，传入view， 地理坐标，y轴偏移量
				InfoWindow infWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoLayout), ll, -47,
						infoWindowClickListener);
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(infWindow);
				// Returning true consumes the click, so the map does not also apply its own marker
				// handling.
				return true;
			}
		});

		mLocClient = new LocationClient(activity);
		mLocClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for coordinates in the map SDK's own latitude/longitude system, matching the
		// map, and setIsNeedAddress(true) makes province, city and district available on each fix.
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms requests a new fix about once a second while the client runs.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Marker icon used by initOverLay; it is released in onDestroy.
		bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
	}

	private void initView() {

	}

	/**
	 * Adds one marker per array element, reading latitude and longitude as numeric strings and
	 * keeping name and addressData in the marker extras for the click handler. A JSONException on
	 * any element ends the loop, leaving markers already added on the map.
	 */
	private void initOverLay(JSONArray array) {
		if (array != null && array.length() > 0) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject location = array.getJSONObject(i);
					double la = Double.parseDouble(location.getString("latitude"));
					double log = Double.parseDouble(location.getString("longitude"));
					LatLng llA = new LatLng(la, log);
					OverlayOptions ovop = new MarkerOptions().icon(bd).position(llA).zIndex(9);
					Bundle bundle = new Bundle();
					bundle.putString("name", location.getString("name"));
					bundle.putString("address", location.getString("addressData"));
					mBaiduMap.addOverlay(ovop).setExtraInfo(bundle);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 判断搜索的区域范围内的所有的店铺
	private void getLocation(String province, String city, String district) {
		// Runs only when all three parts are non-empty; each part is URL-encoded as UTF-8 before
		// being put into the store query string.
		if (!StringUtil.isEmpty(province) && !StringUtil.isEmpty(city) && !StringUtil.isEmpty(district)) {
			try {
				String pcode = URLEncoder.encode(province, "UTF-8");
				String ccode = URLEncoder.encode(city, "UTF-8");
				String dcode = URLEncoder.encode(district, "UTF-8");
				String url = "https://shop.example/infinitycommercewebservices/v1/infinity/stores?province=" + pcode
						+ "&city=" + ccode + "&district=" + dcode;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops location updates and releases the marker icon; bd is set to null so the icon is not
	 * released twice.
	 */
	@Override
	public void onDestroy() {
		// 退出时停止定位
		mLocClient.stop();
		if (bd != null) {
			bd.recycle();
			bd = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing the popup on pause keeps it from staying open while the activity is not in
		// front.
		hidePopup();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		// The location, confirm and background branches each dismiss an open popup first; the
		// region labels toggle it instead.
		if (view == myLocation) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (mlocation != null) {
				LatLng ll = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		} else if (view == provinceTextv || view == townTextv || view == areaTextV || view == selectTextV) {
			// Region labels and the select prompt toggle the picker: a showing popup is dismissed;
			// otherwise the popup is built on first use and shown below the address bar.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				if (popupWindow == null) {
					View layout = inflater.inflate(R.layout.city_picker_layout, null);
					cityPicker = (CityPicker) layout.findViewById(R.id.citypicker);
					popupWindow = new PopupWindow(activity);
					// Width is taken from the address bar when the popup is first built and is not
					// updated afterwards.
					popupWindow.setWidth(addressRalayout.getWidth());
					popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setContentView(layout);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setBackgroundDrawable(null);
					popupWindow.showAsDropDown(addressRalayout);
				} else {
					popupWindow.showAsDropDown(addressRalayout);
				}
			}
		} else if (view == confirmTextV) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (cityPicker != null) {
				String address = cityPicker.getCity_string();
				// A value of "//" is ignored. Otherwise the value must split on "/" into exactly
				// three parts; for example, "A/B/C" gives A, B and C, which replace the select
				// prompt and start a store search. Because split drops trailing empty strings,
				// "A/B/" gives two parts and is ignored.
				if (!address.equals("//")) {
					String[] strArray = address.split("/");
					if (strArray != null && strArray.length == 3) {
						selectTextV.setVisibility(View.GONE);
						provinceTextv.setVisibility(View.VISIBLE);
						townTextv.setVisibility(View.VISIBLE);
						areaTextV.setVisibility(View.VISIBLE);
						provinceTextv.setText(strArray[0]);
						townTextv.setText(strArray[1]);
						areaTextV.setText(strArray[2]);
						getLocation(strArray[0], strArray[1], strArray[2]);
					}
				}
			}
		} else if (view == containter) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Background taps only close the popup.
			return;
		} else if (view == btnLeft) {
			getFragmentManager().popBackStack();
		}
	}

	private BitmapDescriptor bd = null;

	private boolean isFirstOver = true;

	/**
	 * Receives each fix that mLocClient delivers during its scans.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// Kept for the my-location button.
			mlocation = location;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix recentres the map and starts a store search for its region; the
			// user can change the region later through the picker.
			if (isFirstLoc) {
				isFirstLoc = false;
				province = location.getProvince();
				city = location.getCity();
				district = location.getDistrict();
				getLocation(province, city, district);
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}

	}

	private PopupWindow popupWindow = null;

}
