/*
 * Drives three linked scroll wheels for province, city and district from an area list fetched over
 * HTTP. initCityInfo checks the network, reports onStart, requests the list, parses its
 * "provinces" array into ProvinceModel objects and fills the wheels through initDefaultProvince
 * before attaching the selection listeners. A change on the province wheel rebuilds the city and
 * district wheels, and a change on the city wheel rebuilds the district wheel. Each finished
 * selection posts REFRESH_VIEW to the handler, which reports the joined "province/city/district"
 * text. The wheels are only bound in onFinishInflate, so the view must be inflated from a layout
 * before a response arrives.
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
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.StringUtil;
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

import org.json.JSONException;

public class CityStorePicker extends LinearLayout {

	private ScrollerNumberPicker provincePicker;
	private ScrollerNumberPicker cityPicker;
	private ScrollerNumberPicker counyPicker;
	private Context context;
	private OnLoadCompleteListener listener;

	/**
	 * Last handled index per wheel; -1 means none yet, so the first endSelect on each wheel always
	 * counts as a change and rebuilds the wheels below it.
	 */
	private int tempProvinceIndex = -1;
	private int temCityIndex = -1;
	private int tempCounyIndex = -1;

	/**
	 * Replaced wholesale by a successful response or by setCityInfo; wheel positions are used
	 * directly as indexes into it and into its nested city and district lists.
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	private static final int DEFAULT_VIEW = 0;
	private static final int REFRESH_VIEW = 1;

	private String city_string;
	private String city_code_string;

	/**
	 * 是否显示全部行政区域
	 **/
	public static boolean isShowAllAreaData = false;

	public CityStorePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public CityStorePicker(Context context) {
		super(context);
		this.context = context;

	}

	public List<ProvinceModel> getProvinceList() {
		return provinceList;
	}

	/**
	 * Only swaps the backing list; the wheels keep their old entries until initDefaultProvince or
	 * a new response fills them again.
	 */
	public void setCityInfo(List<ProvinceModel> cityList) {
		this.provinceList = cityList;
	}

	/**
	 * REFRESH_VIEW tells the selecting listener true and then gives the load listener the current
	 * text; DEFAULT_VIEW only gives the load listener the text.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:

				if (onSelectingListener != null) {
					onSelectingListener.selected(true);
				}

				if (listener != null) {
					listener.onScrollCityData(getCity_string());
				}

				break;
			case DEFAULT_VIEW:

				if (listener != null) {
					listener.onScrollCityData(getCity_string());
				}

				break;

			default:
				break;
			}
		}
	};

	/***
	 * 
	 * @param context
	 * @param isShowAllAreaData
	 *            是否显示全部行政区域
	 */
	public void initCityInfo(Context context, boolean isShowAllAreaData) {
		// The flag is static, so it is shared by every instance, and the latest call decides how
		// initDefaultProvince fills the wheels.
		CityStorePicker.isShowAllAreaData = isShowAllAreaData;

		HttpManager httpManager = HttpManager.getInstance();

		String url = "https://www.shop-api.example/infinitycommercewebservices/v1/infinity/storelocatorarealist?type=PayCollect";
		// Without a network a toast is the only feedback; no request is made and no listener
		// method is called, not even onStart.
		if (!CommonUtils.isNetworkAvailable(context)) {

			ToastUtil.show(context, "(>_<)网络不给力呀!");
			return;
		}

		if (listener != null) {
			listener.onStart();
		}

		httpManager.addStringRequest(url, 110, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				// A body starting with "<" is taken as markup rather than JSON and reported
				// through onErr.
				if (response.startsWith("<")) {
					if (listener != null) {
						listener.onErr();
					}
				} else {

					if (!StringUtil.isEmpty(response)) {

						String provinces = "";
						try {
							// On a JSONException provinces stays empty. That or a missing
							// "provinces" key leaves the wheels untouched and reports onErr; an
							// empty body fires no listener callback.
							provinces = JSONObjectInstrumentation.init(response).optString("provinces");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (!StringUtil.isEmpty(provinces)) {

							provinceList = gson.fromJson(provinces, new TypeToken<List<ProvinceModel>>() {
							}.getType());

							// Fills the wheels from the new list before the selection listeners
							// below are attached.
							initDefaultProvince();
							provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

								@Override
								public void selecting(int id, String text) {

								}

								@Override
								public void endSelect(int id, String text) {

									// Empty selections are ignored without updating
									// tempProvinceIndex or posting a refresh.
									if (text.equals("") || text == null) {
										return;
									}

									if (tempProvinceIndex != id) {
										System.out.println("endselect");

										// Rebuilds the city wheel for province id. Example: a
										// province with three cities gets default 1, the second
										// city, and that city's districts; with one city the
										// default is 0. Resetting temCityIndex makes the next city
										// endSelect rebuild the districts even at the same index.
										ArrayList<String> townList = new ArrayList<String>();

										for (CityModel cityModel : provinceList.get(id).getCities()) {
											townList.add(cityModel.getName());

										}

										cityPicker.setData(townList);
										temCityIndex = -1;

										List<DistrictModel> districtList;
										if (townList.size() > 1) {
											cityPicker.setDefault(1);
											districtList = provinceList.get(id).getCities().get(1).getDistricts();
										} else {
											cityPicker.setDefault(0);

											districtList = provinceList.get(id).getCities().get(0).getDistricts();
										}

										// The district list always starts with a blank entry, so
										// index 1 is the first real district; four districts give
										// five entries and default 1.
										ArrayList<String> areaList = new ArrayList<String>();
										areaList.add("");
										for (DistrictModel districtModel : districtList) {
											areaList.add(districtModel.getName());
										}
										counyPicker.setData(areaList);
										if (areaList.size() > 1) {
											counyPicker.setDefault(1);
										} else {
											counyPicker.setDefault(0);
										}
										int lastDay = Integer.valueOf(provincePicker.getListSize());

										if (id > lastDay) {
											provincePicker.setDefault(lastDay - 1);
										}
									}
									// The index is stored and a refresh posted on every non-empty
									// selection, even one matching the previous index, so
									// listeners also hear repeated selections.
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

									if (text.equals("") || text == null) {
										return;
									}

									if (temCityIndex != id) {

										ArrayList<String> areaList = new ArrayList<String>();
										areaList.add("");
										// The province comes from the province wheel's current
										// position, not from tempProvinceIndex, so both must index
										// the same provinceList.
										for (DistrictModel districtModel : provinceList.get(provincePicker.getSelected()).getCities().get(id).getDistricts()) {
											areaList.add(districtModel.getName());
										}
										counyPicker.setData(areaList);
										if (areaList.size() > 1) {
											counyPicker.setDefault(1);
										} else {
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
									// Selecting the blank first district entry stops here, so no
									// refresh is posted for it.
									if (text.equals("") || text == null) {
										return;
									}

									if (tempCounyIndex != id) {

										provincePicker.getSelectedText();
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

							// One second after the wheels are filled, onComplete reports whatever
							// the wheels show at that moment, through the same handler as the
							// refresh messages.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onComplete(getCity_string());
									}
								}
							}, 1000);

						} else if (listener != null) {
							listener.onErr();
						}
					}

				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onErr();
				}
			}

		}, null);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates the three-wheel layout into this view; initCityInfo and initDefaultProvince
		// both use the wheels bound here.
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);

		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		counyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

	}

	private OnSelectingListener onSelectingListener;

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public String getCity_code_string() {
		return city_code_string;
	}

	public String getCity_string() {
		// Rebuilt on each call from the wheels' shown text and cached in city_string; e.g.
		// province "A", city "B" and district "C" give "A/B/C".
		city_string = provincePicker.getSelectedText() + "/" + cityPicker.getSelectedText() + "/" + counyPicker.getSelectedText();
		return city_string;
	}

	public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * onStart comes before the request, onComplete or onErr after it, and onScrollCityData on each
	 * handler message.
	 */
	public interface OnLoadCompleteListener {

		void onComplete(String defauleCityText);

		void onErr();

		void onStart();

		void onScrollCityData(String currentSelectCityText);
	}

	public interface OnSelectingListener {

		public void selected(boolean selected);
	}

	/**
	 * 返回"上海"在集合中的索引
	 * 
	 * @param list
	 * @return
	 */
	public int getCityIndex(ArrayList<String> list) {
		// Returns the first position holding the fixed name, or 1 when none matches; e.g. a list
		// without it gives 1, a list with it at position 0 gives 0.
		int index = 1;
		for (int i = 0; i < list.size(); i++) {

			if ("上海".equals(list.get(i))) {
				index = i;
				break;
			}

		}
		return index;
	}

	public void initDefaultProvince() {

		// All-area mode starts on the province found by getCityIndex and leaves the district wheel
		// on its blank first entry.
		if (isShowAllAreaData) {

			ArrayList<String> provinceData = new ArrayList<String>();

			for (ProvinceModel provinceModel : provinceList) {
				provinceData.add(provinceModel.getName());
			}
			provincePicker.setData(provinceData);

			int index = getCityIndex(provinceData);

			provincePicker.setDefault(index);

			ArrayList<String> townList = new ArrayList<String>();

			for (CityModel cityModel : provinceList.get(index).getCities()) {
				townList.add(cityModel.getName());

			}

			cityPicker.setData(townList);
			List<DistrictModel> districtList;
			if (townList.size() > 1) {
				cityPicker.setDefault(1);
				districtList = provinceList.get(index).getCities().get(1).getDistricts();
			} else {
				cityPicker.setDefault(0);
				districtList = provinceList.get(index).getCities().get(0).getDistricts();
			}

			ArrayList<String> areaList = new ArrayList<String>();
			areaList.add("");
			for (DistrictModel districtModel : districtList) {
				areaList.add(districtModel.getName());
			}
			counyPicker.setData(areaList);
			// areaList always holds at least the blank entry, so this branch always runs and
			// selects it.
			if (areaList.size() >= 1) {
				counyPicker.setDefault(0);
			}

		} else {
			// Otherwise the province at index 1 is preselected, so provinceList needs at least two
			// entries and that province at least one city; this district list has no blank first
			// entry, unlike the other paths.
			ArrayList<String> provinceData = new ArrayList<String>();

			for (ProvinceModel provinceModel : provinceList) {
				provinceData.add(provinceModel.getName());
			}
			provincePicker.setData(provinceData);
			provincePicker.setDefault(1);

			ArrayList<String> townList = new ArrayList<String>();

			for (CityModel cityModel : provinceList.get(1).getCities()) {
				townList.add(cityModel.getName());

			}

			cityPicker.setData(townList);
			List<DistrictModel> districtList;
			if (townList.size() > 1) {
				cityPicker.setDefault(1);
				districtList = provinceList.get(1).getCities().get(1).getDistricts();
			} else {
				cityPicker.setDefault(0);
				districtList = provinceList.get(1).getCities().get(0).getDistricts();
			}

			ArrayList<String> areaList = new ArrayList<String>();
			for (DistrictModel districtModel : districtList) {
				areaList.add(districtModel.getName());
			}
			counyPicker.setData(areaList);
			if (areaList.size() > 1) {
				counyPicker.setDefault(1);
			} else {
				counyPicker.setDefault(0);
			}
		}
	}

}
