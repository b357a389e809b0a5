/*
 * Edits an existing delivery address or creates a new one, using a form plus three linked wheel
 * pickers for province, city and district. The region data behind the pickers is fetched only when
 * the region field is tapped, and is parsed into a province array and two name-keyed maps. The
 * province and city wheel listeners cascade through updateCities and updateAreas. Both keep
 * mCurrentProviceName, mCurrentCityName and mCurrentDistrictName in step with the wheels. Saving
 * validates the form, then sends a request with tag 2 (new address, ID empty) or tag 3 (existing
 * ID). Either success pops the back stack.
 */
package com.lorrevo.activitys.myaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.model.CityModel;
import com.lorrevo.activitys.myaccount.model.DistrictModel;
import com.lorrevo.activitys.myaccount.model.ProvinceModel;
import com.lorrevo.activitys.myaccount.wheelview.OnWheelChangedListener;
import com.lorrevo.activitys.myaccount.wheelview.WheelView;
import com.lorrevo.activitys.myaccount.wheelview.adapter.ArrayWheelAdapter;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.RegUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户—我的地址
 * */
public class MyAccountSiteInsertFragment extends BaseFragment implements
		OnClickListener, OnWheelChangedListener {

	/** 回退 */
	private ImageButton ibtnLeft;
	private EditText et_name;
	private EditText et_phones;
	private EditText et_postcode;
	private EditText et_detail;
	private TextView tv_site_put;
	private TextView tv_select_site;

	/**
	 * Opened in onViewCreated, so addsite and update can read the stored token only after the view
	 * exists.
	 */
	private SharedPreferences preference;

	private HomeFragmentActivity homeActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if this fragment is hosted by any other activity
		// type.
		homeActivity = (HomeFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_site_insert, null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be set before any click handler runs, because addsite and update read the token
		// from it.
		preference = homeActivity.getSharedPreferences(
				"LORREVO", Context.MODE_PRIVATE);
		initViews(view);

	}

	private void initViews(View view) {

		ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
		ibtnLeft.setOnClickListener(this);

		tv_site_put = (TextView) view.findViewById(R.id.tv_site_put);
		tv_site_put.setOnClickListener(this);
		tv_select_site = (TextView) view.findViewById(R.id.tv_select_site);
		tv_select_site.setOnClickListener(this);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_phones = (EditText) view.findViewById(R.id.et_phones);
		et_postcode = (EditText) view.findViewById(R.id.et_postcode);
		et_detail = (EditText) view.findViewById(R.id.et_detail);
		ll = (LinearLayout) view.findViewById(R.id.ll);

		// The picker layout is inflated separately and appended to ll. The three wheels are
		// therefore looked up in v, while tv_affirm is looked up in the fragment's own view.
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.wheel_date_picker, null);
		ll.addView(v);
		tv_affirm = (TextView) view.findViewById(R.id.tv_affirm);
		// Confirm hides the picker and writes the names as "province,city,district", e.g. A,B,C.
		// update() later splits this text on commas, so the order and separator here must match.
		tv_affirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll.setVisibility(View.GONE);
				tv_affirm.setVisibility(View.GONE);
				tv_select_site.setText(mCurrentProviceName + "," + mCurrentCityName
						+ "," + mCurrentDistrictName);
			}
		});

		currentProviceName = (WheelView) v.findViewById(R.id.currentprovicename);
		currentCityName = (WheelView) v.findViewById(R.id.currentcityname);
		currentDistrictName = (WheelView) v.findViewById(R.id.currentdistrictname);

		// A province change rebuilds the city wheel, and updateCities ends by rebuilding the
		// district wheel too.
		currentProviceName.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});

		currentCityName.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateAreas();
			}
		});

		currentDistrictName.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Indexes the district array of the current city, so mCurrentCityName must already
				// match the city wheel, which updateAreas guarantees.
				mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			}
		});

		// Arguments mean edit mode. A missing or null id leaves ID empty, so invalidate would
		// create a new address instead of updating.
		Bundle bundle = getArguments();
		if (bundle != null) {
			ID = bundle.getString("id", "");
			et_name.setText(bundle.getString("name"));
			et_phones.setText(bundle.getString("phone"));
			et_postcode.setText(bundle.getString("postalcode"));
			tv_select_site.setText(bundle.getString("province") + ","
					+ bundle.getString("townCity") + ","
					+ bundle.getString("district"));
			et_detail.setText(bundle.getString("line1"));
			// Seeds the current names so that, once region data arrives, the wheels preselect
			// these entries instead of the first ones.
			mCurrentProviceName = bundle.getString("province");
			mCurrentCityName = bundle.getString("townCity");
			mCurrentDistrictName = bundle.getString("district");
		}

	}

	/**
	 * An empty ID selects addsite in invalidate; any other value selects update.
	 */
	private String ID = "";

	private WheelView currentProviceName;
	private WheelView currentCityName;
	private WheelView currentDistrictName;
	private TextView tv_affirm;
	LinearLayout ll;
	LayoutInflater inflater;

	/**
	 * Builds the addressForm body from the text fields plus the current picker names, not from
	 * tv_select_site. It sends the body with the token header and tag 2, so onSuccess(JSONObject)
	 * handles the reply.
	 */
	private void addsite() {
		String token = preference.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses";
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);

		JSONObject obj = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			obj.put("lastName", et_name.getText().toString().trim());
			obj.put("phone", et_phones.getText().toString().trim());
			obj.put("postcode", et_postcode.getText().toString().trim());
			obj.put("province", mCurrentProviceName);
			obj.put("townCity", mCurrentCityName);
			obj.put("district", mCurrentDistrictName);
			obj.put("line1", et_detail.getText().toString().trim());
			params.put("addressForm", obj);

		} catch (JSONException e) {
			LogUtil.e("MyAccountSite", e.getMessage());
		}

		addJsonObjectRequest(url, params, true, 2, headMap);
	}

	/**
	 * Sends the form to the address URL with ID appended, using tag 3. Province, city and district
	 * come from tv_select_site, split on commas. That text needs at least three parts; fewer make
	 * split[2] throw, which the JSONException catch does not handle.
	 */
	private void update() {
		String token = preference.getString("mobiToken", "");
		String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/"
				+ ID;
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("X-Token", token);

		JSONObject obj = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			obj.put("lastName", et_name.getText().toString().trim());
			obj.put("phone", et_phones.getText().toString().trim());
			obj.put("postcode", et_postcode.getText().toString().trim());
			String string = tv_select_site.getText().toString().trim();
			String[] split = string.split(",");
			obj.put("province", split[0]);
			obj.put("townCity", split[1]);
			obj.put("district", split[2]);
			obj.put("line1", et_detail.getText().toString().trim());
			params.put("addressForm", obj);

		} catch (JSONException e) {
			LogUtil.e("MyAccountSite", e.getMessage());
		}

		addJsonObjectRequest(url, params, true, 3, headMap);
	}

	@Override
	protected void onSuccess(JSONObject response, int tag) {
		super.onSuccess(response, tag);
		if (tag == 2) {
			this.getFragmentManager().popBackStack();
		} else if (tag == 3) {
			this.getFragmentManager().popBackStack();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == tv_site_put) {
			// Saving goes through validation first; invalidate decides between create and update.
			invalidate(ID);
		} else if (v == tv_select_site) {
			tv_affirm.setVisibility(View.VISIBLE);
			String url = "https://shop.example/infinitycommercewebservices/v1/infinity/regionsdistrictslist";
			// Sent with no headers; the reply arrives in onSuccess(String) as tag 11, and failures
			// arrive in onResponseError.
			stringRequest(url, true, 11, null);
		} else if (v == ibtnLeft) {
			this.getFragmentManager().popBackStack();
		}

	}

	/**
	 * The checks run in order, and only the first failing one shows a toast. The name must be 1 to
	 * 5 characters, the phone and postcode must pass RegUtil, the region text must be non-empty,
	 * and the detail must be 1 to 50 characters. For example, a six-character name stops at the
	 * second check and sends nothing.
	 */
	private void invalidate(String id) {
		if (StringUtil.isEmpty(et_name.getText().toString().trim())) {
			Toast.makeText(this.getActivity(), "收货人必填", Toast.LENGTH_SHORT)
					.show();
		} else if (et_name.getText().toString().trim().length() > 5) {
			Toast.makeText(this.getActivity(), "收货人最多输入5个字",
					Toast.LENGTH_SHORT).show();
		} else if (!RegUtil.Mobile(et_phones.getText().toString().trim())) {
			Toast.makeText(this.getActivity(), "手机号码错误", Toast.LENGTH_SHORT)
					.show();
		} else if (!RegUtil.Zipcode(et_postcode.getText().toString().trim())) {
			Toast.makeText(this.getActivity(), "邮政编码错误", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtil.isEmpty(tv_select_site.getText().toString().trim())) {
			Toast.makeText(this.getActivity(), "请选择地区", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtil.isEmpty(et_detail.getText().toString().trim())) {
			Toast.makeText(this.getActivity(), "请输入详细地址", Toast.LENGTH_SHORT)
					.show();
		} else if (et_detail.getText().toString().trim().length() > 50) {
			Toast.makeText(this.getActivity(), "详细地址最多输入50字",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(id)) {
			addsite();

		} else {

			update();
		}
	}

	@Override
	public String getFragmentName() {
		return null;
	}

	/**
	 * The wheels use their own anonymous listeners, so this implementation receives no events from
	 * them.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	// 滚轮加载数据
	/**
	 * 当前省的名称
	 */
	private String mCurrentProviceName;
	/**
	 * 所有省的名称
	 */
	private String[] mProvinceDatas;
	/**
	 * key - 省 value - 市
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 市 values - 区
	 */
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	/**
	 * 当前市的名称
	 */
	private String mCurrentCityName;
	/**
	 * 当前区的名称
	 */
	private String mCurrentDistrictName = "";

	/**
	 * 解析省市区的JSON数据
	 */
	@Override
	protected <T> void onSuccess(String response, int tag) {
		// Tag 11 carries the region tree. A response starting with "<" is not parsed and leaves an
		// empty province list.
		super.onSuccess(response, tag);
		if (tag == 11) {

			Gson gson = new Gson();
			List<ProvinceModel> list = new ArrayList<ProvinceModel>();
			if (!response.startsWith("<")) {
				list = gson.fromJson(response,
						new TypeToken<List<ProvinceModel>>() {
						}.getType());
			}
			// Each province name goes into mProvinceDatas by index. Its city names go into
			// mCitisDatasMap under the province name, and each city's district names go into
			// mDistrictDatasMap under the city name. Because the maps are keyed by name, a city
			// name repeated in two provinces keeps the district list of the later one.
			mProvinceDatas = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = list.get(i).getName();
				List<CityModel> cities = list.get(i).getCities();
				String[] cityNames = new String[cities.size()];
				for (int j = 0; j < cities.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cities.get(j).getName();
					List<DistrictModel> districta = cities.get(j).getDistricts();
					String[] distrinctNameArray = new String[districta.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districta
							.size()];
					for (int k = 0; k < districta.size(); k++) {
						// 遍历市下面所有区/县的数据
						DistrictModel districtModel = new DistrictModel(districta.get(k).getName());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 市-区/县的数据，保存到mDistrictDatasMap
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				// 省-市的数据，保存到mCitisDatasMap
				mCitisDatasMap.put(list.get(i).getName(), cityNames);
			}

			// The picker becomes visible and gets the province adapter before any current item is
			// set.
			ll.setVisibility(View.VISIBLE);
			currentProviceName
					.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
							mProvinceDatas));
			if (list != null && !list.isEmpty()) {
				// A preset province (from arguments or an earlier pick) selects its index on the
				// wheel. With no preset, the first province, its first city and that city's first
				// district become current.
				if (mCurrentProviceName != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getName().equals(mCurrentProviceName)) {
							currentProviceName.setCurrentItem(i);
						}

					}
				} else {
					mCurrentProviceName = list.get(0).getName();
					List<CityModel> cityContent = list.get(0).getCities();
					if (cityContent != null && !cityContent.isEmpty()) {
						mCurrentCityName = cityContent.get(0).getName();
						// A first city without districts gives an empty district.
						List<DistrictModel> districts = cityContent.get(0).getDistricts();
						mCurrentDistrictName = districts.isEmpty() ? "" : districts.get(0).getName();
					}
				}
			}

			// Each wheel shows five rows at a time.
			currentProviceName.setVisibleItems(5);
			currentCityName.setVisibleItems(5);
			currentDistrictName.setVisibleItems(5);
			// updateCities already ends in updateAreas, so the district wheel is rebuilt twice
			// here with the same result.
			updateCities();
			updateAreas();
		}
	}

	/**
	 * 根据当前的省,更新市WheelView的信息
	 */
	private void updateCities() {
		// Takes the province under the wheel and loads its cities. A missing or empty list is
		// replaced by a single empty name and stored back, so updateAreas can always index it. The
		// current city is kept if it is in the list, else the first city is selected; for example,
		// city B in [A, B] selects index 1.
		int pCurrent = currentProviceName.getCurrentItem();
		LogUtil.e("pCurrent", pCurrent + "");
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null || cities.length == 0) {
			cities = new String[] { "" };
			mCitisDatasMap.put(mCurrentProviceName, cities);
		}
		currentCityName
				.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
		if (Arrays.asList(cities).contains(mCurrentCityName)) {
			if (mCurrentCityName != null) {
				for (int i = 0; i < cities.length; i++) {
					if (mCurrentCityName.equals(cities[i])) {
						currentCityName.setCurrentItem(i);
					}
				}
			} else {
				currentCityName.setCurrentItem(0);
			}
		} else {
			currentCityName.setCurrentItem(0);
		}

		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = currentCityName.getCurrentItem();
		// Relies on updateCities having stored a non-empty city array for the current province.
		// The city wheel index picks the city name.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// The empty-name fallback for districts is only used for display and is not stored in the
		// map.
		if (areas == null || areas.length == 0)
			areas = new String[] { "" };
		currentDistrictName
				.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));

		if (Arrays.asList(areas).contains(mCurrentDistrictName)) {
			if (mCurrentDistrictName != null) {
				for (int i = 0; i < areas.length; i++) {
					if (mCurrentDistrictName.equals(areas[i])) {
						currentDistrictName.setCurrentItem(i);
					}
				}
			} else {
				mCurrentDistrictName = areas[0];
				currentDistrictName.setCurrentItem(0);
			}

		} else {
			// A district that is absent from the new city's list is reset to the first entry, so
			// mCurrentDistrictName always names a row on the wheel.
			mCurrentDistrictName = areas[0];
			currentDistrictName.setCurrentItem(0);
		}
	}

	@Override
	protected void onResponseError(VolleyError error, int tag) {
		super.onResponseError(error, tag);
		// A failed region request hides the confirm button; the picker keeps whatever visibility
		// it had.
		if (tag == 11) {
			String message = error.getMessage();
			tv_affirm.setVisibility(View.GONE);
		}

	}

}
