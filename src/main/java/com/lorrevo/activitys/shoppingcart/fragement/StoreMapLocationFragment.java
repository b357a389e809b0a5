/*
 * Shows a Baidu map of pickup stores for a region, lets the user pick a store from a marker's info
 * window, and submits that store with the contact from the fragment arguments as the cart's pickup
 * address. onViewCreated reads the arguments, binds the views, wires a marker click listener and
 * requests the stores of the default Shanghai city. A tag-1 reply centers the map on the first
 * store, and initOverLay adds a marker for each store, carrying its details in an extra-info
 * Bundle. A marker click copies the store id and name into fields that the info window click and
 * the pay button later pass to setStoreAddress. That request's tag-100 reply goes to the rd
 * listener before the fragment pops itself, and tag-100 errors become toasts, while a lazily built
 * popup picker chooses the region for a new store query.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;
import com.lorrevo.views.CityStorePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class StoreMapLocationFragment extends BaseFragment implements View.OnClickListener
{
    private TextureMapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * Lets updateLocation move the camera only on its first call; it is cleared there and never
     * set back.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    private HomeActivity activity;
    /**
     * Full-area container; a click on it only closes the picker popup.
     */
    private RelativeLayout containter;// popupwindow容器
    private TextView provinceTextv, townTextv, areaTextV, confirmTextV, selectTextV, shr_nameTv, shr_phoneNoTv,
                    addressEtext;
    private RelativeLayout addressRalayout;// 选择三级地址下拉按钮
    private CityStorePicker cityStorePicker;
    /**
     * Built lazily on the first region tap and reset to null when the picker fails to load, so the
     * next tap rebuilds it.
     */
    private PopupWindow popupWindow = null;
    private String province, city, district;
    private LayoutInflater inflater;
    private ImageView btnLeft;
    private BDLocation mlocation;
    private LinearLayout myLocation;
    Button shoppingcart_gotopay_textv;
    private RelativeLayout shr_info_rv;
    RelativeLayout shr_info_rv_root;
    /**
     * Marker icon shared by every store marker; recycled and nulled in onDestroy.
     */
    private BitmapDescriptor bd = null;
    /**
     * storeName and storeId hold the store of the last clicked marker and are read by the info
     * window click, the pay button and the tag-100 success callback.
     */
    private String storeName = "";
    private String storeId = "";
    /**
     * Filled from the fragment arguments by getIntentBaseInfo; the contact name and number must
     * both be non-empty before a store address is submitted.
     */
    private String contactName, contactNumber, contactAddress, provinceString, cityString, zoomString;
    String isSelectShop;
    /**
     * Created on demand by showProgressDialog and dropped after each dismiss, so each load after a
     * dismiss gets a new dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Address of the last clicked marker that had one; the pay button copies it into the contact
     * block.
     */
    String tempAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so this call does not apply the root's layout params from the
        // XML.
        View view = inflater.inflate(R.layout.activity_storemap, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setAddressBaseInfo below, which writes the contact fields read here into
        // the text views.
        getIntentBaseInfo();
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (HomeActivity) getActivity();
        // Kept in a field because the marker click listener inflates its info window layout from
        // it.
        inflater = LayoutInflater.from(activity);
        initView();
        mMapView = (TextureMapView) view.findViewById(R.id.bmapView);
        myLocation = (LinearLayout) view.findViewById(R.id.mylocation_layout);
        shoppingcart_gotopay_textv = (Button) view.findViewById(R.id.shoppingcart_gotopay_textv);
        shr_info_rv_root = (RelativeLayout) view.findViewById(R.id.shrinfo_lv);
        myLocation.setOnClickListener(this);
        shoppingcart_gotopay_textv.setOnClickListener(this);
        btnLeft = (ImageView) view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        provinceTextv = (TextView) view.findViewById(R.id.province_textView);
        townTextv = (TextView) view.findViewById(R.id.town_textView);
        areaTextV = (TextView) view.findViewById(R.id.area_textView);
        confirmTextV = (TextView) view.findViewById(R.id.confirm_textView);
        selectTextV = (TextView) view.findViewById(R.id.select_textView);
        // Default label matching the Shanghai region requested at the end of this method.
        selectTextV.setText("上海 上海市");
        shr_nameTv = (TextView) view.findViewById(R.id.shr_name);
        shr_phoneNoTv = (TextView) view.findViewById(R.id.shr_phoneNo);
        addressEtext = (TextView) view.findViewById(R.id.order_address);
        shr_info_rv = (RelativeLayout) view.findViewById(R.id.shr_info_rv);
        // Needs the contact views found above; shows the contact block only when an address was
        // passed in.
        setAddressBaseInfo();
        provinceTextv.setOnClickListener(this);
        townTextv.setOnClickListener(this);
        areaTextV.setOnClickListener(this);
        confirmTextV.setOnClickListener(this);
        selectTextV.setOnClickListener(this);
        addressRalayout = (RelativeLayout) view.findViewById(R.id.select_city_relayout);
        containter = (RelativeLayout) view.findViewById(R.id.capture_containter);
        containter.setOnClickListener(this);
        // 获取地图控制者
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 动态设置放大级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
        // Builds and shows an info window for the clicked marker from the Bundle that initOverLay
        // attached to it.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                Bundle bundle = marker.getExtraInfo();
                View view = inflater.inflate(R.layout.map_overmark_layout, null);
                TextView nameTextV = (TextView) view.findViewById(R.id.mark_name);
                TextView addressTextV = (TextView) view.findViewById(R.id.mark_address);
                TextView phoneTextV = (TextView) view.findViewById(R.id.mark_phone);
                TextView yyTimeTextV = (TextView) view.findViewById(R.id.mark_yyTime);
                phoneTextV.setVisibility(View.VISIBLE);
                yyTimeTextV.setVisibility(View.VISIBLE);
                // Stays null when the marker has no Bundle, so that window reacts to no click.
                InfoWindow.OnInfoWindowClickListener listener = null;
                if (bundle != null)
                {
                    // Written to the fragment fields, not locals, so a later pay button tap or
                    // window click submits the store shown last.
                    storeId = bundle.getString("storeId");
                    storeName = bundle.getString("name");
                    String address = bundle.getString("address");
                    String phone = bundle.getString("phone");
                    String desc = bundle.getString("yyTime");
                    if (!StringUtil.isEmpty(storeName))
                    {
                        nameTextV.setText(storeName);
                        nameTextV.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        nameTextV.setVisibility(View.GONE);
                    }
                    if (!StringUtil.isEmpty(address))
                    {
                        addressTextV.setText("地址:" + address);
                        addressTextV.setVisibility(View.VISIBLE);
                        // Only a marker with an address updates tempAddress and the contact
                        // block's visibility; other markers leave both as they were.
                        tempAddress = address;
                        if (!StringUtil.isEmpty(contactAddress))
                        {
                            shr_info_rv_root.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            shr_info_rv_root.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        addressTextV.setVisibility(View.GONE);
                    }
                    if (!StringUtil.isEmpty(phone))
                    {
                        phoneTextV.setText("电话:" + phone);
                        phoneTextV.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        phoneTextV.setVisibility(View.GONE);
                    }
                    if (StringUtil.isEmpty(desc))
                    {
                        yyTimeTextV.setVisibility(View.GONE);
                    }
                    else
                    {
                        yyTimeTextV.setText("营业时间:" + desc);
                        yyTimeTextV.setVisibility(View.VISIBLE);
                    }
                    // 设置infowindow的事件
                    listener = new InfoWindow.OnInfoWindowClickListener()
                    {
                        @Override
                        public void onInfoWindowClick()
                        {
                            mBaiduMap.hideInfoWindow();
                            // Same guard as the pay button: with no store id, contact name or
                            // number the window just closes and nothing is sent.
                            if (!StringUtil.isEmpty(storeId) && !StringUtil.isEmpty(contactName) && !StringUtil.isEmpty(contactNumber))
                            {
                                setStoreAddress(storeId, contactName, contactNumber);
                            }
                        }
                    };
                }
                LatLng ll = marker.getPosition();
                // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, listener);
                // 显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning true marks the click as handled.
                return true;
            }
        });
        // Requests every store of Shanghai city; the reply is handled in onSuccess under tag 1.
        getLocation("上海", "上海市", "全部");// 获取门店定位
        // Icon that initOverLay gives each marker.
        bd = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
    }

    /**
     * 设置中心点
     */
    public void updateLocation(double lat, double lng)
    {
        // Only the first call animates to the point; later calls do nothing since isFirstLoc is
        // never set back to true.
        if (isFirstLoc)
        {
            isFirstLoc = false;
            LatLng ll = new LatLng(lat, lng);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    private void initView()
    {
    }

    /**
     * 多点标记覆盖物
     * 
     * @param array
     */
    private void initOverLay(JSONArray array)
    {
        // For each store object with non-empty latitude and longitude strings, adds a marker and
        // attaches a Bundle with id, name, address, phone and opening hours; stores missing either
        // coordinate are skipped. A JSONException on any store, such as a missing id, name or
        // addressDetails key, ends the loop and keeps the markers added so far.
        if (array != null && array.length() > 0)
        {
            try
            {
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject location = array.getJSONObject(i);
                    if (StringUtil.isEmpty(location.optString("latitude")) || StringUtil.isEmpty(location.optString("longitude")))
                    {
                        continue;
                    }
                    double la = Double.parseDouble(location.getString("latitude"));
                    double log = Double.parseDouble(location.getString("longitude"));
                    LatLng llA = new LatLng(la, log);
                    OverlayOptions ovop = new MarkerOptions().icon(bd).position(llA).zIndex(9);
                    Bundle bundle = new Bundle();
                    bundle.putString("storeId", location.getString("id"));
                    bundle.putString("name", location.getString("name"));
                    String addressDetails = location.getString("addressDetails");
                    // addressDetails is itself a JSON string; its line1 and phone give the
                    // marker's address and phone.
                    JSONObject jsonObject = JSONObjectInstrumentation.init(addressDetails);
                    String openingScheduleData = location.optString("openingScheduleData");
                    // Both branches store the same address and phone; only this branch can produce
                    // a non-empty yyTime.
                    if (!StringUtil.isEmpty(openingScheduleData))
                    {
                        JSONObject openingScheduleDataObject = JSONObjectInstrumentation.init(openingScheduleData);
                        bundle.putString("address", jsonObject.optString("line1"));
                        bundle.putString("phone", jsonObject.optString("phone"));
                        String yyTimeInfo = openingScheduleDataObject.optString("name");
                        String yyTime = "";
                        // The first four characters are dropped and the rest is split at the first
                        // caret into two lines, e.g. "^zh^9:00-12:00^13:00-21:00" becomes
                        // "9:00-12:00\n13:00-21:00"; with no caret left, or no "^zh^" at all,
                        // yyTime stays empty.
                        if (yyTimeInfo.contains("^zh^"))
                        {
                            yyTimeInfo = yyTimeInfo.subSequence(4, yyTimeInfo.length()).toString();
                            if (yyTimeInfo.contains("^"))
                            {
                                int position = yyTimeInfo.indexOf("^");
                                String str1 = yyTimeInfo.substring(0, position);
                                String str2 = yyTimeInfo.substring(position + 1, yyTimeInfo.length());
                                yyTime = str1 + "\n" + str2;
                            }
                        }
                        bundle.putString("yyTime", yyTime);
                        // The Bundle goes on the Marker returned by addOverlay, which the marker
                        // click listener reads back with getExtraInfo.
                        mBaiduMap.addOverlay(ovop).setExtraInfo(bundle);
                    }
                    else
                    {
                        bundle.putString("address", jsonObject.optString("line1"));
                        bundle.putString("phone", jsonObject.optString("phone"));
                        bundle.putString("yyTime", "");
                        mBaiduMap.addOverlay(ovop).setExtraInfo(bundle);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 百度地图聚焦的位置
     * 
     * @param baiDuAMap
     *            :百度地图对象
     * @param longitude
     *            :维度坐标
     * @param ldatitude
     *            :经度坐标
     * @param rotateAngle
     *            :未使用
     * @param zoom
     *            :缩放级别
     */
    public void updateLocationPosition(BaiduMap baiDuAMap, double longitude, double ldatitude, float rotateAngle,
                    float zoom)
    {
        // Starts from the current map status so that fields other than target and zoom keep their
        // values; the first double becomes the target's latitude and the second its longitude, and
        // rotateAngle is not read.
        MapStatus.Builder builder = new MapStatus.Builder(baiDuAMap.getMapStatus());
        builder.target(new LatLng(longitude, ldatitude));
        builder.zoom(zoom);
        MapStatus ms = builder.build();
        MapStatusUpdate mapStateUpdate = MapStatusUpdateFactory.newMapStatus(ms);
        baiDuAMap.animateMapStatus(mapStateUpdate);
    }

    /**
     * 获取地图地点位置
     * 
     * @param province
     * @param city
     * @param district
     */
    private void getLocation(String province, String city, String district)
    {
        // Any empty part ends the call without a request.
        if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city) || StringUtil.isEmpty(district))
        {
            return;
        }
        try
        {
            // Province and city are URL-encoded as UTF-8 so the Chinese names survive in the query
            // string.
            String pcode = URLEncoder.encode(province, "UTF-8");
            String ccode = URLEncoder.encode(city, "UTF-8");
            String url = null;
            // The value "全部" (all) leaves out the district parameter and asks for every store of
            // the city; any other value narrows the query to that district.
            if ("全部".contentEquals(district))
            {
                url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/stores?province=" + pcode
                                + "&city=" + ccode + "&type=PayCollect";
            }
            else
            {
                String dcode = URLEncoder.encode(district, "UTF-8");
                url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/stores?province=" + pcode
                                + "&city=" + ccode + "&district=" + dcode + "&type=PayCollect";
            }
            // 覆盖物
            stringRequest(url, true, 1, null);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected <T> void onSuccess(String response, int tag)
    {
        super.onSuccess(response, tag);
        // Tag 1 is the store query from getLocation; tag 100 is the pickup address update from
        // setStoreAddress.
        switch (tag)
        {
            case 1:
                if (!StringUtil.isEmpty(response))
                {
                    try
                    {
                        // getJSONArray throws if "stores" is missing or not an array; the catch
                        // below then leaves the map unchanged.
                        JSONArray locationList = JSONObjectInstrumentation.init(response).getJSONArray("stores");
                        if (locationList != null)
                        {
                            if (locationList.length() == 0)
                            {
                                ToastUtil.show(activity, "区域搜索不到店铺位置");
                                // This break leaves the switch, so no markers are added and the
                                // map keeps its position.
                                break;
                            }
                            // The camera centers on the first store only, and only if that store
                            // has both coordinates; every store then goes to initOverLay.
                            JSONObject location = locationList.getJSONObject(0);
                            if (location.has("latitude") && location.has("longitude")
                                            && !StringUtil.isEmpty(location.getString("latitude"))
                                            && !StringUtil.isEmpty(location.getString("longitude")))
                            {
                                double la = Double.parseDouble(location.getString("latitude"));
                                double log = Double.parseDouble(location.getString("longitude"));
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(la, log));
                                mBaiduMap.animateMapStatus(u);
                            }
                            initOverLay(locationList);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            case 100:
            {
                // The listener is optional; when set, it gets the raw response with the contact
                // and the store chosen last.
                if (null != rd)
                    rd.onChanageResponseData(response, contactName, contactNumber, storeName, storeId);
                // Leaves the map screen after a successful update; with no fragment manager the
                // fragment stays.
                FragmentManager fm = getFragmentManager();
                if (fm != null)
                    fm.popBackStack();
                break;
            }
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag)
    {
        super.onResponseError(error, tag);
        switch (tag)
        {
            case 100:
                // Only errors carrying an HTTP response body are handled; others show nothing
                // here.
                if (error.networkResponse != null)
                {
                    try
                    {
                        byte[] data = error.networkResponse.data;
                        String string = new String(data, "utf-8");
                        if (string != null && !string.equals(""))
                        {
                            try
                            {
                                // Reads errorCode from the JSON body, with "nodata" as fallback;
                                // each listed code shows its own toast, two codes share the
                                // purchase-limit message, and any other code shows nothing.
                                String errors = JSONObjectInstrumentation.init(string).optString("errorCode", "nodata");
                                if (errors.equals("E130002"))
                                {
                                    ToastUtil.show(activity, "购物车中有缺货的商品，请重新选择商品提交");
                                }
                                else if (errors.equals("E130003"))
                                {
                                    ToastUtil.show(activity, "购物车中有下架的商品，请重新选择商品提交");
                                }
                                else if (errors.equals("E130025"))
                                {
                                    ToastUtil.show(activity, "物品已超出购买限制");
                                }
                                else if (errors.equals("E190005"))
                                {
                                    ToastUtil.show(activity, "物品已超出购买限制");
                                }
                                else if (errors.equals("E130026"))
                                {
                                    ToastUtil
                                                    .show(activity, "购物车中有商品不支持xxx（当前选择的送货方式）送货方式，请重新选择商品提交");
                                }
                                else if (errors.equals("E130027"))
                                {
                                    ToastUtil.show(activity, "提货人姓名有误，请重新输入");
                                }
                                else if (errors.equals("E130028"))
                                {
                                    ToastUtil.show(activity, "提货人电话号码有误，请重新输入");
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Recycles the marker icon before the map view is destroyed; nulling it makes this check
        // skip any later call.
        if (bd != null)
        {
            bd.recycle();
            bd = null;
        }
        if (mMapView != null)
        {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onResume()
    {
        // Forwards the resume to the map view, as the Baidu map view needs its host's lifecycle
        // calls.
        super.onResume();
        if (mMapView != null)
        {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The picker popup is closed whenever the fragment pauses.
        hidePopup();
        if (mMapView != null)
        {
            mMapView.onPause();
        }
    }

    public void hidePopup()
    {
        // Does nothing when no popup exists or it is already hidden.
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    public void showPopup()
    {
        if (popupWindow != null && !popupWindow.isShowing())
        {
            // Opens below the region selector row; does nothing before the popup is built or while
            // it is showing.
            popupWindow.showAsDropDown(addressRalayout);
        }
    }

    private void createPopupWindow(View view)
    {
        // The confirm button inside the picker layout is hidden; confirmation uses the fragment's
        // own confirmTextV instead.
        TextView confirmTextv = (TextView) view.findViewById(R.id.confirm_textView);
        confirmTextv.setVisibility(View.GONE);
        popupWindow = new PopupWindow(getActivity());
        // Matches the width of the selector row the popup drops below.
        popupWindow.setWidth(addressRalayout.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);
    }

    private void showProgressDialog()
    {
        if (getActivity() != null)
        {
            // Reuses a dialog that is still held rather than creating a second one.
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    private void dismissProgressDialog()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            // Nulling makes showProgressDialog build a new dialog next time.
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        // The location button recenters only when mlocation holds a fix; otherwise it just closes
        // the popup.
        if (v == myLocation)
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
            if (mlocation != null)
            {
                LatLng ll = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
        else if (v == shoppingcart_gotopay_textv)
        {
            // The contact block is shown only when an address was passed in and a marker with an
            // address has been clicked; its address text then shows that store's address.
            if (StringUtil.isEmpty(contactAddress))
            {
                shr_info_rv_root.setVisibility(View.GONE);
            }
            else if (!StringUtil.isEmpty(tempAddress))
            {
                addressEtext.setText(tempAddress);
                shr_info_rv_root.setVisibility(View.VISIBLE);
            }
            else
            {
                shr_info_rv_root.setVisibility(View.GONE);
            }
            // Submits the store of the last clicked marker; without a store id, contact name or
            // number nothing is sent.
            mBaiduMap.hideInfoWindow();
            if (!StringUtil.isEmpty(storeId) && !StringUtil.isEmpty(contactName) && !StringUtil.isEmpty(contactNumber))
            {
                setStoreAddress(storeId, contactName, contactNumber);
            }
        }
        else if (v == provinceTextv || v == townTextv || v == areaTextV || v == selectTextV)
        {
            // A tap on any region label toggles the picker: it closes when open, otherwise it is
            // built if needed and shown.
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
            else
            {
                if (popupWindow == null)
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    View view =
                                    LayoutInflater.from(getActivity()).inflate(R.layout.city_store_picker_layout, null);
                    cityStorePicker = (CityStorePicker) view.findViewById(R.id.citypicker);
                    createPopupWindow(view);
                }
                // The listener is set again on each opening, so the latest one drives the loading
                // dialog and the popup.
                cityStorePicker.setOnLoadCompleteListener(new CityStorePicker.OnLoadCompleteListener()
                {
                    @Override
                    public void onErr()
                    {
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                        hidePopup();
                        // Dropping the popup makes the next tap inflate a fresh picker and retry
                        // loading.
                        popupWindow = null;
                    }

                    @Override
                    public void onComplete(String result)
                    {
                        dismissProgressDialog();
                        showPopup();
                    }

                    @Override
                    public void onScrollCityData(String data)
                    {
                        LogUtil.d("TAG", "data" + data);
                    }

                    @Override
                    public void onStart()
                    {
                        showProgressDialog();
                    }
                });
                // An empty province list means the region data is not loaded yet; initCityInfo
                // loads it and onComplete opens the popup, otherwise the popup opens at once.
                if (cityStorePicker.getProvinceList().size() == 0)
                {
                    cityStorePicker.initCityInfo(getActivity(), true);
                }
                else
                {
                    showPopup();
                }
            }
        }
        else if (v == confirmTextV)
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
            if (cityStorePicker != null)
            {
                String address = cityStorePicker.getCity_string();
                // "//" means no region part was chosen, so nothing changes.
                if (!address.equals("//"))
                {
                    // For example "上海/上海市/浦东新区" gives three parts and a district-level query.
                    String[] strArray = address.split("/");
                    // String.split drops trailing empty parts, so "上海/上海市/" gives 2 parts and
                    // loads the whole chosen city below.
                    if (strArray != null && strArray.length == 3)
                    {
                        selectTextV.setVisibility(View.GONE);
                        provinceTextv.setVisibility(View.VISIBLE);
                        townTextv.setVisibility(View.VISIBLE);
                        areaTextV.setVisibility(View.VISIBLE);
                        provinceTextv.setText(strArray[0]);
                        townTextv.setText(strArray[1]);
                        areaTextV.setText(strArray[2]);
                        getLocation(strArray[0], strArray[1], strArray[2]);
                    }
                    else
                    {
                        // With two parts, the chosen province and city are used; with any other
                        // count, the labels and query fall back to Shanghai. The district label is
                        // cleared, and "全部" asks for the whole city.
                        selectTextV.setVisibility(View.GONE);
                        provinceTextv.setVisibility(View.VISIBLE);
                        townTextv.setVisibility(View.VISIBLE);
                        areaTextV.setVisibility(View.VISIBLE);
                        provinceTextv.setText(strArray.length == 2 ? strArray[0] : "上海");
                        townTextv.setText(strArray.length == 2 ? strArray[1] : "上海市");
                        areaTextV.setText("");
                        getLocation(strArray.length == 2 ? strArray[0] : "上海", strArray.length == 2 ? strArray[1] : "上海市", "全部");
                    }
                }
            }
        }
        else if (v == containter)
        {
            if (popupWindow != null && popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
        }
        else if (v == btnLeft)
        {
            // The back button pops this fragment without submitting anything.
            getFragmentManager().popBackStack();
        }
    }

    /**
     * 发送提货地址信息 修改购车车
     */
    private void setStoreAddress(String storeId, String contactName, String contactNumber)
    {
        try
        {
            // The trimmed number must be 11 characters long and pass Utility.isMobile before any
            // request is sent; each failure shows its own toast.
            if (contactNumber.trim().length() != 11)
            {
                ToastUtil.show(getActivity(), "提货人电话号码长度不合法");
            }
            else if (!Utility.isMobile(contactNumber.trim()))
            {
                ToastUtil.show(getActivity(), "提货人电话号码格式不合法");
            }
            else
            {
                // The session token is read from the mobiToken shared preference, with an empty
                // string as default, and is sent in the X-Token header.
                String token = activity.getSharedPreferences("LORREVO", 0).getString("mobiToken", "");
                // The contact name is URL-encoded as UTF-8; the store id and number are appended
                // as they are.
                String contactNameString = URLEncoder.encode(contactName, "UTF-8");
                String url =
                                "https://www.shop.example/infinitycommercewebservices/v1/hybris/cart/address/storeid/"
                                                + storeId + "?" + "contactName=" + contactNameString
                                                + "&contactNumber=" + contactNumber;
                Map<String, String> headMap = new HashMap<String, String>();
                headMap.put("X-Token", token);
                // Tag 100 matches case 100 in onSuccess and onResponseError.
                stringRequest(url, null, true, 100, headMap);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取上一个页面传递的数据
     */
    public void getIntentBaseInfo()
    {
        // Without arguments, every field read here stays null.
        if (getArguments() != null)
        {
            contactName = getArguments().getString("contactName");
            contactNumber = getArguments().getString("contactNumber");
            contactAddress = getArguments().getString("contactAddress");
            provinceString = getArguments().getString("provinceString");
            cityString = getArguments().getString("cityString");
            zoomString = getArguments().getString("zoomString");
            isSelectShop = getArguments().getString("isSelectShop");
        }
    }

    /**
     * Receives the server reply of a successful pickup address update, together with the contact
     * and the chosen store.
     */
    public interface OnResponseData
    {
        void onChanageResponseData(String response, String contactName, String contactNumber, String storeName,
                        String storeId);
    }

    /**
     * Optional; set through setOnResponseData and checked for null before use.
     */
    public OnResponseData rd;

    public void setOnResponseData(OnResponseData ons)
    {
        this.rd = ons;
    }

    /**
     * 设置地址显示信息
     */
    public void setAddressBaseInfo()
    {
        // Reads the fields set by getIntentBaseInfo, so it must run after that call and after the
        // contact views are found.
        shr_nameTv.setText(contactName);
        shr_phoneNoTv.setText(contactNumber);
        addressEtext.setText(contactAddress);
        if (!StringUtil.isEmpty(contactAddress))
        {
            shr_info_rv_root.setVisibility(View.VISIBLE);
        }
        else
        {
            shr_info_rv_root.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFragmentName()
    {
        return null;
    }
}
