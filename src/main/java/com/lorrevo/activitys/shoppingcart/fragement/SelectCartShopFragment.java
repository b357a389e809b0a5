/*
 * Lets the user enter a pickup contact name and mobile number, pick a province, city and district
 * in a popup, load the stores of that area and save a store to the cart. A confirmed pick stores
 * the three parts and calls loadStore, whose reply comes back to onSuccess under request code 1
 * and fills the list; pull-to-refresh repeats the last load. Saving checks the inputs and the
 * static storeId, sends request code 100, and on success passes the values to the rd callback and
 * pops the back stack. The map text opens a StoreMapLocationFragment whose result is passed on to
 * rd the same way.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.StoreModel;
import com.lorrevo.activitys.shoppingcart.adapter.StoreAdapter;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;
import com.lorrevo.views.CityStorePicker;
import com.lorrevo.views.LimitEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 选择门店
 */
@Instrumented
public class SelectCartShopFragment extends BaseFragment implements
		View.OnClickListener {
	private ImageButton btnLeft;
	private TextView mapTv;
	private LimitEditText usernameEdt;
	private EditText userPhoneEdt;
	private TextView editUserAddresssTv;
	private TextView saveUserAddresssTv;
	private HomeActivity homeActivity;
	private SharedPreferences preference;
	private LoadingDialog loadingDialog;
	private RefreshListView storListView;
	private StoreAdapter listAdapter;
	private List<StoreModel> storeList;
	/**
	 * Read from the "stateFlag" argument; it picks the container the map fragment is added to and
	 * is handed to StoreAdapter.
	 */
	int stateFlag = 0;
	/**
	 * Static, so the value is shared by every instance of this fragment. saveAddress refuses to
	 * send while it is empty, and onSuccess passes both values to rd.
	 */
	public static String storeId = "";
	public static String storeName = "";

	private CityStorePicker cityPicker;
	private ImageView select_address_iv;
	private TextView select_address_tv;
	LinearLayout select_address_lv;
	private PopupWindow popupWindow = null;
	CustomApplication application;
	/**
	 * These three are set only by handlerCityPicker after a valid pick and are reused by
	 * pull-to-refresh; until then they stay null.
	 */
	String provinceId;
	String cityId;
	String districtId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeActivity = (HomeActivity) getActivity();
		if (homeActivity != null) {
			homeActivity.notifyTabWidgetUpdate();
		}
		// Same preferences file that loadStore and setStoreAddress read "mobiToken" from.
		preference = homeActivity.getSharedPreferences("LORREVO",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.shopping_shop_list, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must run before initViews, because initViews passes stateFlag to the StoreAdapter
		// constructor.
		getIntentBaseInfo();
		initViews(view);
	}

	public void getIntentBaseInfo() {
		application = (CustomApplication) homeActivity.getApplication();
		if (getArguments() != null) {
			stateFlag = getArguments().getInt("stateFlag");
		}
	}

	private void initViews(View view) {
		select_address_iv = (ImageView) view
				.findViewById(R.id.select_address_iv);
		select_address_iv.setVisibility(View.GONE);
		select_address_lv = (LinearLayout) view
				.findViewById(R.id.select_address_lv);

		saveUserAddresssTv = (TextView) view.findViewById(R.id.tv_save);
		saveUserAddresssTv.setOnClickListener(this);
		select_address_lv.setOnClickListener(this);

		select_address_tv = (TextView) view.findViewById(R.id.select_address_tv);

		usernameEdt = (LimitEditText) view.findViewById(R.id.username_edt);
		userPhoneEdt = (EditText) view.findViewById(R.id.phone_edt);
		editUserAddresssTv = (TextView) view.findViewById(R.id.edit_tv);

		btnLeft = (ImageButton) view.findViewById(R.id.btnLeft);
		mapTv = (TextView) view.findViewById(R.id.title_map_tv);
		btnLeft.setOnClickListener(this);
		mapTv.setOnClickListener(this);
		editUserAddresssTv.setOnClickListener(this);

		storListView = (RefreshListView) view
				.findViewById(R.id.shopping_shop_listview);
		storListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads with the last picked province, city and district. Until the picker has
				// been confirmed these are null, so the refresh just ends and the list is kept.
				if (StringUtil.isEmpty(provinceId) || StringUtil.isEmpty(cityId)
						|| StringUtil.isEmpty(districtId)) {
					storListView.onRefreshComplete();
					return;
				}
				// Empties the visible list before the new request, so old stores are not shown
				// while the reload is pending.
				storeList.clear();
				listAdapter.changeDatas(storeList);
				loadStore(provinceId, cityId, districtId);
			}
		});
		// The adapter and list are created after the listener is set; the listener only runs on a
		// later refresh, so both exist by then.
		listAdapter = new StoreAdapter(getActivity(), this, stateFlag);
		storeList = new ArrayList<StoreModel>();
		storListView.setAdapter(listAdapter);

	}

	public void loadStore(String provinceId, String cityId, String districtId) {
		// Nothing is sent unless the token and all three area values are non-empty. For example, a
		// pick split from "/c/d" yields an empty province, and no request is made.
		String token = preference.getString("mobiToken", "");
		if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(provinceId)
				&& !StringUtil.isEmpty(cityId) && !StringUtil.isEmpty(districtId)) {
			try {
				// Each part is URL-encoded as UTF-8. Every Java platform supports UTF-8, so the
				// catch below is not reached in practice.
				String pcode = URLEncoder.encode(provinceId, "UTF-8");
				String ccode = URLEncoder.encode(cityId, "UTF-8");
				String dcode = URLEncoder.encode(districtId, "UTF-8");
				String url = "https://api.example/infinitycommercewebservices/v1/infinity/stores?type=PayCollect&province="
						+ pcode + "&city=" + ccode + "&district=" + dcode;
				Map<String, String> headMap = new HashMap<String, String>();
				headMap.put("X-Token", token);
				// Request code 1 routes the reply to the store-list branch of onSuccess.
				stringRequest(url, true, 1, headMap);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected <T> void onSuccess(String url, int requestCode) {
		super.onSuccess(url, requestCode);
		// The string passed as url is handled as the JSON reply body. Its "stores" array is read
		// as a list of StoreModel.
		if (requestCode == 1) {
			try {
				// Cleared first, so a missing or empty "stores" value leaves no stores and takes
				// the hidden-list branch below.
				storeList.clear();
				// Called before parsing, so the refresh indicator stops even if the JSON turns out
				// to be malformed and the catch is taken.
				storListView.onRefreshComplete();
				if (!StringUtil.isEmpty(url)) {
					JSONObject jObject = JSONObjectInstrumentation.init(url);
					String storsString = jObject.optString("stores");
					if (!StringUtil.isEmpty(storsString)) {
						Gson gson = new Gson();
						// Swaps in a new list object from Gson rather than filling the cleared
						// one.
						storeList = gson.fromJson(storsString,
								new TypeToken<ArrayList<StoreModel>>() {
								}.getType());
					}
				}
				if (storeList != null && storeList.size() > 0) {
					listAdapter.changeDatas(storeList);
					storListView.setVisibility(View.VISIBLE);
					select_address_iv.setVisibility(View.VISIBLE);
				} else {
					storListView.setVisibility(View.GONE);
					select_address_iv.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 100) {
			hidePopup();
			if (rd != null) {
				rd.onChanageResponseData(url, usernameEdt.getText().toString()
						.trim(), userPhoneEdt.getText().toString().trim(),
						storeName, storeId);
			}
			// The manager can be null once the fragment is detached, so the pop is skipped in that
			// case.
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null) {
				fragmentManager.popBackStack();
			}
		}

	}

	@Override
	protected void onResponseError(VolleyError error, int requestCode) {
		super.onResponseError(error, requestCode);
		switch (requestCode) {
		// Only save failures are decoded here; every other request code gets nothing beyond the
		// base handling.
		case 100:
			if (error.networkResponse != null) {
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;
					// The error body is decoded as UTF-8 text and parsed for "errorCode". If the
					// code is missing it defaults to "nodata", which matches no branch and shows
					// no toast.
					String str = new String(htmlBodyBytes, "utf-8");
					if (str != null && !str.equals("")) {
						try {
							JSONObject object = JSONObjectInstrumentation.init(str);
							String errors = object.optString("errorCode",
									"nodata");
							if (errors.equals("E130002")) {
								ToastUtil
										.show(homeActivity, "购物车中有缺货的商品，请重新选择商品提交");
							} else if (errors.equals("E130003")) {
								ToastUtil
										.show(homeActivity, "购物车中有下架的商品，请重新选择商品提交");
							} else if (errors.equals("E130025")) {
								ToastUtil.show(homeActivity, "物品已超出购买限制");
							} else if (errors.equals("E190005")) {
								ToastUtil.show(homeActivity, "物品已超出购买限制");
							} else if (errors.equals("E130026")) {
								ToastUtil
										.show(homeActivity,
												"购物车中有商品不支持xxx（当前选择的送货方式）送货方式，请重新选择商品提交");
							} else if (errors.equals("E130027")) {
								ToastUtil
										.show(homeActivity, "提货人姓名有误，请重新输入");
							} else if (errors.equals("E130028")) {
								ToastUtil.show(homeActivity,
										"提货人电话号码有误，请重新输入");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public String getFragmentName() {
		return "SelectCartShopFragment";
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed here so the popup does not stay on screen after the fragment leaves the
		// foreground.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mapTv) {
			// The same name and phone checks as saveAddress. The phone must be exactly 11
			// characters after trimming and must then pass Utility.isMobile.
			if (StringUtil.isEmpty(usernameEdt.getText().toString())) {
				ToastUtil.show(homeActivity, "请输入提货人姓名");
			} else if (StringUtil.isEmpty(userPhoneEdt.getText().toString())) {
				ToastUtil.show(homeActivity, "请输入提货人电话号码");
			} else if (userPhoneEdt.getText().toString().trim().length() != 11) {
				ToastUtil.show(homeActivity, "提货人电话号码长度不合法");
			} else if (!Utility.isMobile(userPhoneEdt.getText().toString()
					.trim())) {
				ToastUtil.show(homeActivity, "提货人电话号码格式不合法");
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameEdt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(userPhoneEdt.getWindowToken(), 0);
				hidePopup();
				StoreMapLocationFragment storeMapLocationFragment = new StoreMapLocationFragment();
				// Whatever the map fragment reports is passed on unchanged to rd, and then this
				// fragment's back stack entry is popped.
				storeMapLocationFragment
						.setOnResponseData(new StoreMapLocationFragment.OnResponseData() {
							@Override
							public void onChanageResponseData(String searchStr,
									String userName, String phoneNo,
									String storeName, String storeId) {
								if (rd != null) {
									rd.onChanageResponseData(searchStr,
											userName, phoneNo, storeName,
											storeId);
								}
								// 返回
								getFragmentManager().popBackStack();
							}
						});
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("contactName", usernameEdt.getText().toString()
						.trim());
				bundle.putString("contactNumber", userPhoneEdt.getText()
						.toString().trim());
				storeMapLocationFragment.setArguments(bundle);
				// Both 0 and 1 use center_layout_1, and 2 through 5 use the matching container.
				// For any other value nothing is added, but this fragment is still hidden and the
				// transaction is still pushed.
				if (stateFlag == 0 || stateFlag == 1) {
					transaction.add(R.id.center_layout_1,
							storeMapLocationFragment, "StoreMapLocationFragment");
				} else if (stateFlag == 2) {
					transaction.add(R.id.center_layout_2,
							storeMapLocationFragment, "StoreMapLocationFragment");
				} else if (stateFlag == 3) {
					transaction.add(R.id.center_layout_3,
							storeMapLocationFragment, "StoreMapLocationFragment");
				} else if (stateFlag == 4) {
					transaction.add(R.id.center_layout_4,
							storeMapLocationFragment, "StoreMapLocationFragment");
				} else if (stateFlag == 5) {
					transaction.add(R.id.center_layout_5,
							storeMapLocationFragment, "StoreMapLocationFragment");
				}
				transaction.hide(this);
				transaction.addToBackStack(null);
				// The transaction is allowed to commit after state has been saved, in which case
				// the change can be lost if the activity is later restored.
				transaction.commitAllowingStateLoss();
			}
		} else if (v == btnLeft) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(getActivity().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(usernameEdt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(userPhoneEdt.getWindowToken(), 0);
			getFragmentManager().popBackStack();
		} else if (v == select_address_lv) {
			// A second tap while the popup is showing just closes it. Otherwise the popup is built
			// on first use, or reshown if it already exists.
			collsKeyword();
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				if (popupWindow == null) {
					View view = LayoutInflater.from(homeActivity).inflate(
							R.layout.city_store_picker_layout, null);
					cityPicker = (CityStorePicker) view
							.findViewById(R.id.citypicker);
					// The popupWindow field is set here, before initCityInfo starts loading, so
					// onComplete can show it.
					createPopupWindow(view);
					cityPicker
							.setOnLoadCompleteListener(new CityStorePicker.OnLoadCompleteListener() {
								@Override
								public void onStart() {
									showProgressDialog();
								}

								@Override
								public void onScrollCityData(String city) {
									// 滚动切换

								}

								@Override
								public void onErr() {
									// 初始化数据失败
									dismissProgressDialog();
									Toast.makeText(getActivity(),
											"数据加载失败", Toast.LENGTH_SHORT).show();
									// Resetting to null makes the next tap build the popup and
									// load the picker data again.
									popupWindow = null;// 设置为空，防止最初未加载进来为空
								}

								@Override
								public void onComplete(String citycode) {
									// 加载完成后
									dismissProgressDialog();
									popupWindow
											.showAsDropDown(select_address_tv);
									select_address_iv
											.setVisibility(View.VISIBLE);
								}
							});
					// The popup appears only from onComplete, after the picker data has loaded,
					// never directly after this call.
					cityPicker.initCityInfo(getActivity(), true);
				} else {
					popupWindow.showAsDropDown(select_address_tv);
					select_address_iv.setVisibility(View.VISIBLE);
				}
			}
		} else if (v == saveUserAddresssTv) {
			saveAddress();
		}
	}

	private void createPopupWindow(View view) {
		TextView confirm_textView = (TextView) view
				.findViewById(R.id.confirm_textView);
		// Confirming closes the popup and then applies the current picker selection.
		confirm_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (cityPicker != null) {
					handlerCityPicker(cityPicker);
				}
			}
		});
		popupWindow = new PopupWindow(homeActivity);
		popupWindow.setWidth(ScreenUtils.getScreenWidth(homeActivity));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
	}

	/**
	 * Reads the cityPicker field; the only caller passes that same object. The text is expected as
	 * "province/city/district". A value of "//" means nothing was picked, so it is rejected. For
	 * example, "p/c/d" splits into three parts and loads stores, while "p/c/" splits into
	 * ["p","c"] because Java drops trailing empty strings, so it fails the length check.
	 */
	protected void handlerCityPicker(CityStorePicker cityPickers) {
		String address = cityPicker.getCity_string();
		if (!address.equals("//")) {
			String[] strArray = address.split("/");
			if (strArray != null && strArray.length == 3) {
				// The three parts are joined without separators for display.
				select_address_tv.setText(strArray[0] + strArray[1] + strArray[2]);
				select_address_iv.setVisibility(View.GONE);
				provinceId = strArray[0];
				cityId= strArray[1];
				districtId = strArray[2];
				loadStore(strArray[0], strArray[1], strArray[2]);
			} else {
				ToastUtil.show(homeActivity, "地址错误");
			}
		} else {
			ToastUtil.show(homeActivity, "地址错误");
		}
	}

	public void hidePopup() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// The arrow icon is hidden only when a showing popup was actually closed.
			select_address_iv.setVisibility(View.GONE);
		}
	}

	public void saveAddress() {
		if (StringUtil.isEmpty(usernameEdt.getText().toString())) {
			ToastUtil.show(homeActivity, "请输入提货人姓名");
		} else if (StringUtil.isEmpty(userPhoneEdt.getText().toString())) {
			ToastUtil.show(homeActivity, "请输入提货人电话号码");
		} else if (userPhoneEdt.getText().toString().trim().length() != 11) {
			ToastUtil.show(homeActivity, "提货人电话号码长度不合法");
		} else if (!Utility
				.isMobile(userPhoneEdt.getText().toString().trim())) {
			ToastUtil.show(homeActivity, "提货人电话号码格式不合法");
		} else if (StringUtil.isEmpty(storeId)) {
			ToastUtil.show(homeActivity, "请选择门店");
		} else {
			setStoreAddress(storeId, usernameEdt.getText().toString().trim(),
					userPhoneEdt.getText().toString().trim());
		}
	}

	/**
	 * 设置 门店地址
	 * 
	 * @param storeId
	 */
	private void setStoreAddress(String storeId, String contactName,
			String contactNumber) {
		try {
			SharedPreferences preference = homeActivity.getSharedPreferences(
					"LORREVO", Context.MODE_PRIVATE);
			String token = preference.getString("mobiToken", "");
			// Only the contact name is URL-encoded; the contact number is appended as it was
			// entered.
			String contactNameString = URLEncoder.encode(contactName, "UTF-8");
			String url = "https://test-api.example/infinitycommercewebservices/v1/hybris/cart/address/storeid/" + storeId
					+ "?contactName=" + contactNameString + "&contactNumber="
					+ contactNumber;
			Map<String, String> headMap = new HashMap<String, String>();
			headMap.put("X-Token", token);
			// Request code 100 routes the reply to the save branch of onSuccess and errors to the
			// errorCode toasts in onResponseError.
			stringRequest(url, null,
					true, 100, headMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void collsKeyword() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameEdt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userPhoneEdt.getWindowToken(), 0);
	}

	/**
	 * Receives the reply text, the contact name and phone, and a store name and id. It is called
	 * after a save succeeds or when the map fragment reports a result.
	 */
	public interface OnResponseData {
		public abstract void onChanageResponseData(String searchStr,
				String name, String phone, String disName, String disId);
	}

	/**
	 * May be null, and every caller checks for that before using it.
	 */
	public OnResponseData rd;

	public void setOnResponseData(OnResponseData ons) {
		this.rd = ons;
	}

	/**
	 * Reuses an existing dialog if one is set. It is shown only while the activity is attached.
	 */
	private void showProgressDialog() {
		if (getActivity() != null) {
			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulled after dismissing, so the next showProgressDialog builds a fresh dialog.
			loadingDialog = null;
		}
	}
}
