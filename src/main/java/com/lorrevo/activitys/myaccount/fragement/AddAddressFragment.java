/*
 * Provides a form for creating or editing a shipping address. When arguments are present the
 * fields are filled from them; submit runs the validation chain and sends a JSON body wrapped
 * under "addressForm", with the stored "mobiToken" in an X-Token header. An empty ID sends a
 * create request with tag 2; otherwise an update goes to the address path plus ID with tag 3, and
 * success on either pops the back stack. Tapping the region text fetches the region list (tag 11),
 * builds name maps from it and opens a bottom dialog of three linked wheels. The wheels keep the
 * three current-name fields in step, and confirming writes them as "province,city,district".
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * 添加地址Fragment
 *
 */
public class AddAddressFragment extends BaseFragment implements OnClickListener, OnWheelChangedListener {
    private HomeActivity homeActivity;
    private ImageButton ibtnLeft;
    private TextView tv_site_put, tv_select_site;
    private EditText et_name, et_phones, et_postcode, et_detail;
    private LayoutInflater inflater;
    /**
     * Private "LORREVO" preferences; each request reads "mobiToken" from here, so it must be set
     * in onViewCreated before any click can fire.
     */
    private SharedPreferences preference;

    /**
     * 地址选择
     */
    private WheelView currentProviceName;
    private WheelView currentCityName;
    private WheelView currentDistrictName;
    /**
     * Province names in response order; a province wheel index is used directly as an index into
     * this array by updateCities.
     */
    private String[] mProvinceDatas;
    /**
     * Maps a province name to its city names; filled by the tag 11 handler and never cleared, so a
     * later load overwrites the same keys.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * Maps a city name to its district names, keyed by city name alone, so two cities with the
     * same name share one entry and the one parsed last wins.
     */
    private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * The province, city and district the wheels currently point at; seeded from arguments in edit
     * mode and overwritten as the wheels move, even if the dialog is then cancelled.
     */
    private String mCurrentProviceName;
    private String mCurrentCityName;
    private String mCurrentDistrictName = "";

    /**
     * Empty means add mode; it only becomes non-empty through the "id" argument.
     */
    private String ID = "";
    /**
     * The region dialog; replaced on every region load and set to null once cancelled or
     * confirmed.
     */
    Dialog dialog = null;

    public AddAddressFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity, since the cast throws otherwise; onViewCreated relies
        // on this field being set first.
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_insert, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preference = homeActivity.getSharedPreferences("LORREVO", homeActivity.MODE_PRIVATE);
        initViews(view);
    }

    /**
     * init the view
     */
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

        /**
         * 判断是否是从更新地址中跳转过来的
         */
        Bundle b = getArguments();
        // Edit mode: the region text is built in the same comma-joined shape that the confirm
        // button writes and update() splits, so province "A", townCity "B" and district "C" give
        // "A,B,C"; a missing key becomes the text "null".
        if (b != null) {
            // The "" default keeps add mode when the arguments carry no "id".
            ID = b.getString("id", "");
            et_name.setText(b.getString("name"));
            et_phones.setText(b.getString("phone"));
            et_postcode.setText(b.getString("postalcode"));
            tv_select_site.setText(b.getString("province") + "," + b.getString("townCity") + "," + b.getString("district"));
            et_detail.setText(b.getString("line1"));
            // Seeding these lets the wheels open on the saved region once the region list arrives.
            mCurrentProviceName = b.getString("province");
            mCurrentCityName = b.getString("townCity");
            mCurrentDistrictName = b.getString("district");
        }

    }


    /**
     * 增加地址
     */
    private void addsite() {
        // With no stored token the header is still sent, with an empty value.
        String mobiToken = preference.getString("mobiToken", "");
        String newUrl = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", mobiToken);
        JSONObject j = new JSONObject();
        JSONObject j2 = new JSONObject();
        try {
            j.put("lastName", et_name.getText().toString().trim());
            j.put("phone", et_phones.getText().toString().trim());
            j.put("postcode", et_postcode.getText().toString().trim());
            // addsite() takes the region from the displayed text, like update(), and falls back
            // to the current-name fields when the text does not split into three parts.
            String[] split = tv_select_site.getText().toString().split(",", -1);
            j.put("province", split.length == 3 ? split[0] : mCurrentProviceName);
            j.put("townCity", split.length == 3 ? split[1] : mCurrentCityName);
            j.put("district", split.length == 3 ? split[2] : mCurrentDistrictName);
            j.put("line1", et_detail.getText().toString().trim());
            // The server receives {"addressForm": {lastName, phone, postcode, province, townCity,
            // district, line1}}.
            j2.put("addressForm", j);
        } catch (JSONException e) {
            // After a JSONException the request below is still sent, with whatever keys were put
            // before the failure.
            LogUtil.e("MyAccountSite", e.getMessage());
        }
        // Tag 2 routes the JSON response to onSuccess(JSONObject), which pops back to the list.
        addJsonObjectRequest(newUrl, j2, true, 2, headMap);

    }


    /**
     * 更新地址
     */
    private void update() {
        String mobiToken = preference.getString("mobiToken", "");
        // This method is reached only with a non-empty ID, chosen by invalidate.
        String newUrl = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/" + ID;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", mobiToken);
        JSONObject j = new JSONObject();
        JSONObject j2 = new JSONObject();
        try {
            j.put("lastName", et_name.getText().toString().trim());
            j.put("phone", et_phones.getText().toString().trim());
            j.put("postcode", et_postcode.getText().toString().trim());
            String site = tv_select_site.getText().toString().trim();
            // Without a limit, trailing empty parts are dropped, so "A,B," yields two parts and no
            // request is sent; the text is trimmed before splitting.
            String[] split = site.split(",");
            if (split != null && split.length == 3) {
                j.put("province", split[0]);
                j.put("townCity", split[1]);
                j.put("district", split[2]);
                j.put("line1", et_detail.getText().toString().trim());
                j2.put("addressForm", j);
                // The request is sent only inside the three-part branch; any other region text
                // makes update() return silently.
                addJsonObjectRequest(newUrl, j2, true, 3, headMap);
            }
        } catch (JSONException e) {
            LogUtil.e("MyAccountSite", e.getMessage());
        }

    }


    @Override
    protected void onSuccess(JSONObject response, int tag) {
        super.onSuccess(response, tag);

        // Creates (tag 2) and updates (tag 3) both return to the previous screen; other tags are
        // ignored here.
        if (tag == 2) {
            getFragmentManager().popBackStack();
        } else if (tag == 3) {
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public void onClick(View v) {

        if (v == tv_site_put) {
            invalidate(ID);
        } else if (v == tv_select_site) {
            // Only starts a fetch; the dialog appears when the tag 11 response arrives.
            loadAddresss();
        } else if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and stops: name 1 to 5 characters
     * after trimming, phone exactly 11 characters that also pass RegUtil.Mobile, postcode passing
     * RegUtil.Zipcode, non-empty region text, and details of 1 to 50 characters. Lengths count
     * UTF-16 chars. Only when every check passes does the id choose between add and update.
     */
    private void invalidate(String id) {
        if (StringUtil.isEmpty(et_name.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "收货人必填");
        } else if (et_name.getText().toString().trim().length() > 5) {
            ToastUtil.show(getActivity(), "收货人最多输入5个字符");
        } else if (StringUtil.isEmpty(et_phones.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请输入手机号码");
        } else if (et_phones.getText().toString().trim().length() != 11) {
            ToastUtil.show(getActivity(), "手机号码长度不合法,长度为11位");
        } else if (!RegUtil.Mobile(et_phones.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "手机号码格式错误");
        } else if (!RegUtil.Zipcode(et_postcode.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "邮政编码格式错误");
        } else if (StringUtil.isEmpty(tv_select_site.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请选择地区");
        } else if (StringUtil.isEmpty(et_detail.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "请输入详细地址");
        } else if (et_detail.getText().toString().trim().length() > 50) {
            ToastUtil.show(getActivity(), "详细地址最多输入50字");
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
     * The fragment's own listener is never registered; the wheels use the anonymous listeners
     * added in showPopDialog.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

    }

    /**
     * 失败回调
     */
    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
    }

    /**
     * 加载省市区回调 切换
     */
    @Override
    protected <T> void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        if (tag == 11) {
            // The dialog is built before parsing because showPopDialog assigns the three wheel
            // fields that the code below writes to.
            dialog = showPopDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            Gson gson = new Gson();
            List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
            // A body starting with "<" is not parsed; provinceList stays empty, the province wheel
            // gets an empty array and the cascading updates are skipped.
            if (!result.startsWith("<")) { //解析json数据
                provinceList = gson.fromJson(result, new TypeToken<List<ProvinceModel>>() {
                }.getType());
            }

            // Example: one province P with cities X (districts d1, d2) and Y (none) gives
            // mProvinceDatas ["P"], P to [X, Y], X to [d1, d2] and Y to an empty array.
            mProvinceDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                mProvinceDatas[i] = provinceList.get(i).getName();
                List<CityModel> cityList = provinceList.get(i).getCities();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    cityNames[j] = cityList.get(j).getName();
                    List<DistrictModel> districtList = cityList.get(j).getDistricts();
                    String[] distrinctNameArray = new String[districtList.size()];
                    DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        DistrictModel districtModel = new DistrictModel(districtList.get(k).getName());
                        distrinctArray[k] = districtModel;
                        distrinctNameArray[k] = districtModel.getName();
                    }
                    mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
                }
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
            }

            //加载所有省市区
            currentProviceName.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), mProvinceDatas));

            if (provinceList != null && !provinceList.isEmpty()) {
                // In edit mode, or after an earlier selection, the province wheel moves to the
                // index whose name matches; with no match it stays where it is.
                if (mCurrentProviceName != null) {
                    for (int i = 0; i < provinceList.size(); i++) {
                        if (provinceList.get(i).getName().equals(mCurrentProviceName)) {
                            currentProviceName.setCurrentItem(i);
                        }
                    }
                } else {
                    // On a first open in add mode, the first province, its first city and that
                    // city's first district are chosen; a first city without districts gives an
                    // empty district.
                    mCurrentProviceName = provinceList.get(0).getName();
                    List<CityModel> cityList = provinceList.get(0).getCities();
                    if (cityList != null && !cityList.isEmpty()) {
                        mCurrentCityName = cityList.get(0).getName();
                        List<DistrictModel> districts = cityList.get(0).getDistricts();
                        mCurrentDistrictName = districts.isEmpty() ? "" : districts.get(0).getName();
                    }
                }
            }
            currentProviceName.setVisibleItems(5);
            currentCityName.setVisibleItems(5);
            currentDistrictName.setVisibleItems(5);
            // updateCities reads the province wheel, fills the city wheel and calls updateAreas
            // itself, so the district step runs twice here.
            if (provinceList != null && !provinceList.isEmpty()) {
                updateCities();
                updateAreas();
            }
            return;
        }
    }


    /**
     * 加载城市详细信息
     */
    public void loadAddresss() {
        String regionsdistricts = "https://shop.example/infinitycommercewebservices/v1/infinity/regionsdistrictslist";
        // Tag 11 sends the string response to the parsing handler above; no headers are passed.
        stringRequest(regionsdistricts, true, 11, null);
    }


    //地址选择
    @SuppressWarnings("deprecation")
    public Dialog showPopDialog() {
        // Each call inflates a fresh layout and reassigns the wheel fields, so the listeners below
        // always act on the newest wheels through those fields.
        View myView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow, null);
        dialog = new Dialog(getActivity(), R.style.user_define_dialog);
        LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialog.setContentView(myView, pa);
        dialog.setCanceledOnTouchOutside(true);

        TextView btnCancel = (TextView) myView.findViewById(R.id.btnCancel);
        TextView btnSubmit = (TextView) myView.findViewById(R.id.btnSubmit);
        LinearLayout ll = (LinearLayout) myView.findViewById(R.id.ll);
        currentProviceName = (WheelView) myView.findViewById(R.id.currentprovicename);
        currentCityName = (WheelView) myView.findViewById(R.id.currentcityname);
        currentDistrictName = (WheelView) myView.findViewById(R.id.currentdistrictname);
        // A province change cascades: cities are refilled, then districts through updateAreas.
        currentProviceName.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                updateCities();
            }
        });
        currentCityName.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                updateAreas();
            }
        });
        currentDistrictName.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // The district is looked up by the new index in the array of the current city.
                mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling leaves the region text unchanged, although scrolling has already
                // changed the current-name fields that addsite falls back on.
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A name that contains a comma makes the text split into more than three parts, so
                // addsite falls back to the fields and update sends nothing.
                tv_select_site.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
            }
        });

        // The dialog spans the screen width, when the fragment is attached, and sits at the
        // bottom.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (getActivity() != null) {
            lp.width = ScreenUtils.getScreenWidth(getActivity());
        }
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        return dialog;
    }


    /**
     * 根据当前省，更新市WheelView信息
     */
    private void updateCities() {
        int pCurrent = currentProviceName.getCurrentItem();
        LogUtil.e("pCurrent", pCurrent + "");
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province without cities gets one blank row, so the wheel is never empty.
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        currentCityName.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities));
        // The previous city stays selected if the new province also has it; otherwise the first
        // row is chosen.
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
     * 根据当前市，更新区WheelView信息
     */
    private void updateAreas() {
        int pCurrent = currentCityName.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // The city name is re-derived from the wheel index; it is "" when the province has no
        // cities.
        mCurrentCityName = (cities == null || cities.length == 0) ? "" : cities[pCurrent];
        // For the blank placeholder city "", no map entry exists, so the district wheel also gets
        // a single blank row.
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        if (areas == null || areas.length == 0) {
            areas = new String[]{""};
        }
        currentDistrictName.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areas));
        // The previous district is kept if present; otherwise the first row is taken, which may be
        // the blank placeholder.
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
}
