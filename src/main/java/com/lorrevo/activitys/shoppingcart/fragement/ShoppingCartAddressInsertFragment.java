/*
 * Lets the user enter a new shipping address or edit an existing one, and sends it to the shop's
 * customer-address web service. When arguments are given, they prefill the form and supply the
 * address id: an empty id makes the save create an address, and a non-empty one updates it.
 * Tapping the region label requests the full province, city and district list. The string reply
 * fills lookup maps that drive three linked wheels in a bottom dialog, and the wheels write the
 * chosen names into the mCurrent* fields. Saving checks the form fields in order, and a successful
 * reply refreshes the fragment tagged "ShoppingCartAddress" and pops this one.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.CityModel;
import com.lorrevo.activitys.myaccount.model.DistrictModel;
import com.lorrevo.activitys.myaccount.model.ProvinceModel;
import com.lorrevo.activitys.myaccount.wheelview.OnWheelChangedListener;
import com.lorrevo.activitys.myaccount.wheelview.WheelView;
import com.lorrevo.activitys.myaccount.wheelview.adapter.ArrayWheelAdapter;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.RegUtil;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartAddressInsertFragment extends BaseFragment implements View.OnClickListener, OnWheelChangedListener {
    private HomeActivity homeActivity;
    private EditText et_name;
    private EditText et_phones;
    private EditText et_postcode;
    private EditText et_detail;
    private TextView tv_select_site;
    private ImageButton btnLeft;
    /**
     * Opened in onViewCreated under the "LORREVO" name; addsite and update read the "mobiToken"
     * value from it for the X-Token header.
     */
    private SharedPreferences preference;
    RelativeLayout tv_select_site_rv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeActivity = (HomeActivity) getActivity();
        // 显示底部标签栏
        if (homeActivity != null) {
            homeActivity.notifyTabWidgetUpdate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_site_insert, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before any save, because addsite and update read the token from it.
        preference = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        initViews(view);
    }

    private RelativeLayout tv_site_put_rv;
    Dialog dialog = null;
    private WheelView currentProviceName, currentCityName, currentDistrictName;
    /**
     * Province names in server order; updateCities indexes into it by the province wheel's
     * position.
     */
    private String[] mProvinceDatas;
    /**
     * Province name to its city names, filled when the region list arrives.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * City name to its district names. It is keyed by city name alone, so if two provinces hold a
     * city of the same name, the later province's districts replace the earlier ones.
     */
    private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * A null province name means no region was prefilled or chosen; the region-list handler then
     * defaults to the first province, city and district.
     */
    private String mCurrentProviceName;
    private String mCurrentCityName;
    private String mCurrentDistrictName = "";

    private void initViews(View view) {
        tv_select_site_rv = (RelativeLayout) view.findViewById(R.id.tv_select_site_rv);// 选择地区
       
        btnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        btnLeft.setOnClickListener(this);

        view.setPadding(0, 0, 0,0);

        tv_site_put_rv = (RelativeLayout) view.findViewById(R.id.tv_site_put_rv);
        tv_site_put_rv.setOnClickListener(this);

        tv_select_site = (TextView) view.findViewById(R.id.tv_select_site);
        tv_select_site.setOnClickListener(this);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_phones = (EditText) view.findViewById(R.id.et_phones);
        et_postcode = (EditText) view.findViewById(R.id.et_postcode);
        et_detail = (EditText) view.findViewById(R.id.et_detail);

        // When arguments are given, they carry the stored address, including the id that sends the
        // save to update instead of addsite.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An absent id defaults to the empty string, which keeps invalidate on the create
            // path.
            ID = bundle.getString("id", "");
            et_name.setText(bundle.getString("name"));
            et_phones.setText(bundle.getString("phone"));
            et_postcode.setText(bundle.getString("postalcode"));
            // The label shows the three names run together with no separator, while the mCurrent*
            // fields keep them apart for the save body; a missing key concatenates as the text
            // "null".
            tv_select_site.setText(bundle.getString("province") + bundle.getString("townCity") + bundle.getString("district"));
            mCurrentProviceName = bundle.getString("province");
            mCurrentCityName = bundle.getString("townCity");
            mCurrentDistrictName = bundle.getString("district");
            et_detail.setText(bundle.getString("line1"));
        }

    }

    /**
     * Builds the new-address request. The body is an "addressForm" object holding the trimmed form
     * text plus the region names from the mCurrent* fields, not from the label, and the stored
     * token goes in the X-Token header. Tag 2 routes the reply to onSuccess.
     */
    private void addsite() {
        // A missing token falls back to an empty header value.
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
            obj.put("line1", et_detail.getText().toString().trim());
            // A null region name drops that key from the body, because JSONObject.put with a null
            // value removes the mapping.
            obj.put("province", mCurrentProviceName);
            obj.put("townCity", mCurrentCityName);
            obj.put("district", mCurrentDistrictName);
            params.put("addressForm", obj);
        } catch (JSONException e) {
            // After a JSON error the request is still sent with whatever fields were put before
            // the failure.
            LogUtil.e("MyAccountSite", e.getMessage());
        }
        addJsonObjectRequest(url, params, true, 2, headMap);
    }

    /**
     * Same body and header as addsite, but the address id is appended to the URL and tag 3 marks
     * the reply as an update.
     */
    private void update() {
        String token = preference.getString("mobiToken", "");
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/" + ID;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        JSONObject obj = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            obj.put("lastName", et_name.getText().toString().trim());
            obj.put("phone", et_phones.getText().toString().trim());
            obj.put("postcode", et_postcode.getText().toString().trim());
            obj.put("line1", et_detail.getText().toString().trim());
            obj.put("province", mCurrentProviceName);
            obj.put("townCity", mCurrentCityName);
            obj.put("district", mCurrentDistrictName);
            params.put("addressForm", obj);
        } catch (JSONException e) {
            LogUtil.e("MyAccountSite", e.getMessage());
        }
        addJsonObjectRequest(url, params, true, 3, headMap);
    }

    @Override
    protected void onSuccess(JSONObject response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 2:
            	ShoppingCartAddressFragment fragmentAdd=(ShoppingCartAddressFragment)getFragmentManager().findFragmentByTag("ShoppingCartAddress");
            	if (fragmentAdd != null) {
            		fragmentAdd .loadData();
    			}
            	getFragmentManager().popBackStack();
                break;
            case 3:
            	ShoppingCartAddressFragment fragment=(ShoppingCartAddressFragment)getFragmentManager().findFragmentByTag("ShoppingCartAddress");
            	if (fragment != null) {
    				fragment .loadData();
    			}
            		
            	getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Id of the address being edited; the empty default means a new address.
     */
    private String ID = "";

    @Override
    public void onClick(View v) {
        // The save row validates first, and the id then picks update or create.
        if (v == tv_site_put_rv) {
            invalidate(ID);
        } else if (v == tv_select_site) {
            // The region picker opens only once the region list has loaded, in the tag-11 branch
            // of onSuccess.
            loadAddresss();
        } else if (v == btnLeft) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Checks run in order and only the first failure is shown as a toast; nothing is sent unless
     * all pass. Lengths count chars after trimming, so a 5-character name passes and a 6-character
     * one fails; the detail limit is 50. The region check reads the label text, so a prefilled
     * label counts as chosen.
     */
    private void invalidate(String id) {
        if (StringUtil.isEmpty(et_name.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "收货人必填");
        } else if (et_name.getText().toString().trim().length() > 5) {
            ToastUtil.show(getActivity(), "收货人最多输入5个字");
        } else if (!RegUtil.Mobile(et_phones.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "手机号码错误");
        } else if (!RegUtil.Zipcode(et_postcode.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "邮政编码错误");
        } else if (StringUtil.isEmpty(tv_select_site.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请选择地区");
        } else if (StringUtil.isEmpty(et_detail.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请输入详细地址");
        } else if (et_detail.getText().toString().trim().length() > 50) {
            ToastUtil.show(getActivity(), "详细地址最多输入50字");
        } else {
            if (!StringUtil.isEmpty(id)) {
                update();
            } else {
                addsite();
            }
        }
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    /**
     * Runs when the province wheel moves and after the region list loads. It reads the province at
     * the wheel's position and loads that province's cities into the city wheel. The current city
     * stays selected if it is in the new list, otherwise the first is selected, and then districts
     * are refreshed.
     */
    private void updateCities() {
        int pCurrent = currentProviceName.getCurrentItem();
        LogUtil.e("pCurrent", pCurrent + "");
        // With no provinces loaded, the name becomes an empty string instead of indexing an empty
        // array.
        mCurrentProviceName = mProvinceDatas.length > 0 ? mProvinceDatas[pCurrent] : "";
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province with no cities gets a single blank entry, so the wheel still has one item.
        if (cities == null || cities.length == 0) {
            cities = new String[] { "" };
        }
        currentCityName.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
        // Example: with cities A, B, C and mCurrentCityName B, the loop selects index 1; with
        // mCurrentCityName D, index 0 is selected.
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
        // The city name is derived again from the city wheel's position rather than taken from
        // mCurrentCityName, so after a province change it matches what the wheel now shows.
        int pCurrent = currentCityName.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province missing from the map, or the blank placeholder province, yields an empty city
        // name.
        mCurrentCityName = (cities != null && cities.length > 0) ? cities[pCurrent] : "";
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        if (areas == null || areas.length == 0) {
            // Same blank placeholder as for cities; the else branch below then sets the district
            // to an empty string.
            areas = new String[] { "" };
        }
        currentDistrictName.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));

        // A current district found in the new list stays selected; otherwise the first district
        // becomes current, so switching city resets the district to that city's first entry.
        if (Arrays.asList(areas).contains(mCurrentDistrictName)) {
            if (mCurrentDistrictName != null) {
                for (int i = 0; i < areas.length; i++) {
                    if (mCurrentDistrictName.equals(areas[i])) {
                        currentDistrictName.setCurrentItem(i);
                    }
                }
            } else {
                mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
                currentDistrictName.setCurrentItem(0);
            }
        } else {

            mCurrentDistrictName = areas[0];
            currentDistrictName.setCurrentItem(0);
        }

    }

    /**
     * Left empty; wheel changes are handled by the anonymous listeners attached in showPopDialog.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
    }

    /**
     * Handles the region-list reply (tag 11). Order matters here: showPopDialog runs first because
     * it binds the three wheel fields that the code below fills. It also captures the mCurrent*
     * names before this method changes them, and those captured names are what Cancel restores.
     */
    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        // 11: 全部地区数据
        if (tag == 11) {
            dialog = showPopDialog();
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            Gson gson = new Gson();
            java.util.List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
            // A response starting with '<' is not parsed as JSON; the province list stays empty
            // and the wheels get blank entries.
            if (!response.startsWith("<")) {
                provinceList = gson.fromJson(response, new TypeToken<List<ProvinceModel>>() {
                }.getType());
            }
            // The province array is rebuilt on each load, but the two maps are not cleared, so
            // entries are overwritten by name and names absent from the new data remain.
            mProvinceDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i] = provinceList.get(i).getName();
                java.util.List<CityModel> cityList = provinceList.get(i).getCities();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                    java.util.List<DistrictModel> districtList = cityList.get(j).getDistricts();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getName());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到mDistrictDatasMap
                    mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
                }
                // 省-市的数据，保存到mCitisDatasMap
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
            }

            currentProviceName.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), mProvinceDatas));

            if (provinceList != null && (!provinceList.isEmpty())) {
                // When a province name is already set, the wheel moves to the matching province;
                // if no name matches, setCurrentItem is not called.
                if (mCurrentProviceName != null) {
                    for (int i = 0; i < provinceList.size(); i++) {
                        if (provinceList.get(i).getName().equals(mCurrentProviceName)) {
                            currentProviceName.setCurrentItem(i);
                        }
                    }
                } else {
                    // With no prior choice, the first province, its first city and that city's
                    // first district become current.
                    mCurrentProviceName = provinceList.get(0).getName();
                    java.util.List<CityModel> cityList = provinceList.get(0).getCities();
                    if (cityList != null && (!cityList.isEmpty())) {
                        mCurrentCityName = cityList.get(0).getName();
                        java.util.List<DistrictModel> districtList = cityList.get(0).getDistricts();
                        mCurrentDistrictName = districtList.isEmpty() ? "" : districtList.get(0).getName();
                    }
                }

            }
            // Five rows show at once in each wheel.
            currentProviceName.setVisibleItems(5);
            currentCityName.setVisibleItems(5);
            currentDistrictName.setVisibleItems(5);
            // updateCities already ends by calling updateAreas, so districts are computed twice
            // here, the second time from the same wheel positions.
            updateCities();
            updateAreas();
        }
    }

    /**
     * Fetches the full region tree as a string with no extra headers; tag 11 routes the reply to
     * the string onSuccess.
     */
    public void loadAddresss() {
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/regionsdistrictslist";

        stringRequest(url, true, 11, null);

    }

    /**
     * Builds the bottom region picker without showing it, and binds the three wheel fields to its
     * views, so it must run before those fields are used. The region names are captured at build
     * time for Cancel to restore.
     */
    public Dialog showPopDialog() {

        final String savedProvinceName = mCurrentProviceName;
        final String savedCityName = mCurrentCityName;
        final String savedDistrictName = mCurrentDistrictName;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow, null);
        dialog = new Dialog(getActivity(), R.style.user_define_dialog);
        android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
        TextView btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll);
        currentProviceName = (WheelView) view.findViewById(R.id.currentprovicename);
        currentCityName = (WheelView) view.findViewById(R.id.currentcityname);
        currentDistrictName = (WheelView) view.findViewById(R.id.currentdistrictname);
        // 添加change事件
        currentProviceName.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        // 添加change事件
        currentCityName.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateAreas();
            }
        });
        // 添加change事件
        currentDistrictName.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Indexes the current city's district names by the new wheel position;
                // mCurrentCityName must already match the city wheel, which updateAreas sets.
                mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            }
        });

        // Cancel closes the dialog and restores the mCurrent* names held before the picker
        // opened, so addsite or update send the region shown in the label.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCurrentProviceName = savedProvinceName;
                mCurrentCityName = savedCityName;
                mCurrentDistrictName = savedDistrictName;
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });
        // Submit only rewrites the label, comma-separated; the mCurrent* names were already set by
        // the wheel listeners, and those names are what the save sends.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tv_select_site.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);

                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        // The dialog spans the full screen width and sits at the bottom; the width is left
        // unchanged if the fragment has no activity.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        if (getActivity() != null) {
            p.width = ScreenUtils.getScreenWidth(getActivity());
        }
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
        return dialog;
    }

}
