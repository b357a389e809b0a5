/*
 * Shows the signed-in customer's saved delivery addresses and lets them add one or go back to
 * order confirmation. On view creation it reads the fragment arguments, builds the list, then
 * requests the address list with the stored token. Responses come back through onSuccess, keyed by
 * action id: 1 fills the list or shows the empty view, 10 drops the entry whose id was set through
 * setAddressId, and 11 empties the local list. The back button hands the first listed address to
 * the confirmation fragment, which is the last entry of the activity's list3.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.activitys.shoppingcart.adapter.AddressListAdapter;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择收货地址
 */
@Instrumented
public class ShoppingCartAddressFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_site_insert;
    private RefreshListView addressListView;
    private AddressListAdapter listAdapter;
    private List<SiteModel> addressList;
    private ImageButton btnLeft;
    private HomeActivity homeActivity;
    /**
     * Id of the address to drop when an action-10 response arrives, so setAddressId must be called
     * before that response.
     */
    private String addressId;
    private SharedPreferences preference;
    private RelativeLayout rl_noaddress;
    /**
     * Picks the container the insert fragment is added to: 0 and 1 both use center_layout_1 and 2
     * to 5 use the matching layout. It is also passed to the list adapter.
     */
    int stateFlag = 0;
    int isFromCC = 0;
    boolean isFromCollect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_address_list, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initViews because the adapter is built with stateFlag,
        // isFromCC and isFromCollect. loadData runs last because its response uses the list view
        // and addressList created in initViews.
        homeActivity = (HomeActivity) this.getActivity();
        if (homeActivity != null) {
            homeActivity.notifyTabWidgetUpdate();
        }
        preference = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        getIntentBaseInfo();
        initViews(view);
        loadData();
    }

    /**
     * 得到父页面传过来的数据
     */
    public void getIntentBaseInfo() {
        // Without arguments the three fields keep their defaults of 0, 0 and false.
        if (this.getArguments() != null) {
            stateFlag = this.getArguments().getInt("stateFlag");
            isFromCC = this.getArguments().getInt("fromCC");
            isFromCollect = this.getArguments().getBoolean("isFromCollect");
        }
    }

    private void initViews(View view) {
        btnLeft = (ImageButton) view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        addressListView = (RefreshListView) view.findViewById(R.id.shopping_address_listview);
        addressListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared before reloading; a successful load clears it again before
                // refilling.
                addressList.clear();
                loadData();
            }
        });
        // addressList is only created here, so onRefresh and onSuccess depend on initViews having
        // run first.
        listAdapter = new AddressListAdapter(getActivity(), this, stateFlag, isFromCC, isFromCollect);
        addressList = new ArrayList<>();
        addressListView.setAdapter(listAdapter);
        tv_site_insert = (TextView) view.findViewById(R.id.tv_site_insert);
        tv_site_insert.setOnClickListener(this);

        rl_noaddress = (RelativeLayout) view.findViewById(R.id.rl_noaddress);
    }

    public void loadData() {
        // The token is read on every load rather than cached, and sent as the X-Token header.
        String token = preference.getString("mobiToken", "");
        String site_list_url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses";
        Map<String, String> headMap = new HashMap<>();
        headMap.put("X-Token", token);
        // Action id 1 routes the reply to the actionID == 1 branches of onSuccess and
        // onResponseError.
        stringRequest(site_list_url, true, 1, headMap);
    }

    @Override
    protected <T> void onSuccess(String result, int actionID) {
        super.onSuccess(result, actionID);
        if (actionID == 1) {
            try {
                // The refresh indicator is stopped before parsing, so it also stops when parsing
                // throws.
                addressListView.onRefreshComplete();
                // optJSONArray gives null when "addresses" is missing or is not an array, which
                // leads to the empty-view branch.
                JSONArray addressArray = JSONObjectInstrumentation.init(result).optJSONArray("addresses");
                addressList.clear();
                if (addressArray != null && addressArray.length() > 0) {
                    for (int i = 0; i < addressArray.length(); i++) {
                        // Each element is read as a string and parsed again into its own object.
                        JSONObject site = JSONObjectInstrumentation.init(addressArray.getString(i));
                        SiteModel siteModel = new SiteModel();
                        siteModel.setLastName(site.optString("lastName"));
                        siteModel.setId(site.optString("id"));
                        siteModel.setPhone(site.optString("phone"));
                        siteModel.setProvince(site.optString("province"));
                        siteModel.setPostalCode(site.optString("postalCode"));
                        siteModel.setDistrict(site.optString("district"));
                        siteModel.setTown(site.optString("town"));
                        // Unlike the other fields, line1 uses getString, so a missing line1
                        // throws. The catch then passes the entries parsed so far to the adapter
                        // without changing which view is visible.
                        siteModel.setLine1(site.getString("line1"));
                        // Every loaded address is marked as checked.
                        siteModel.setCheck(true);
                        addressList.add(siteModel);
                    }
                    listAdapter.changeDatas(addressList);
                    addressListView.setVisibility(View.VISIBLE);
                    rl_noaddress.setVisibility(View.GONE);
                } else {
                    // With no addresses, the list is hidden and the no-address layout is shown in
                    // its place.
                    addressListView.setVisibility(View.GONE);
                    rl_noaddress.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                listAdapter.changeDatas(addressList);
            }
        } else if (actionID == 10) {
            // Action 10 does nothing unless an addressId was set and is non-empty.
            if (addressId != null && !"".equals(addressId)) {
                for (int i = 0; i < addressList.size(); i++) {
                    SiteModel sm = addressList.get(i);
                    if (addressId.equals(sm.getId())) {
                        addressList.remove(sm);
                    }
                }
                // When the last address is gone, the empty view is shown and the confirmation
                // fragment's address is set to null. That fragment is cast from the last element
                // of list3.
                if (addressList.size() == 0) {
                    addressListView.setVisibility(View.GONE);
                    rl_noaddress.setVisibility(View.VISIBLE);
                    //清空数据
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    ShoppingCartSubmitConfirmFragment fragment = (ShoppingCartSubmitConfirmFragment) homeActivity.list3.get(homeActivity.list3.size() - 1);
                    fragment.setAddress(null);
                } else {
                    // Otherwise the adapter gets the shortened list.
                    listAdapter.changeDatas(addressList);
                }
            }
        } else if (actionID == 11) {
            // Only the local list is emptied here; the adapter is not told.
            addressList.clear();
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int actionId) {
        super.onResponseError(error, actionId);
        // Only the address-list request stops the pull-to-refresh indicator.
        if (actionId == 1) {
            addressListView.onRefreshComplete();
        }
    }

    @Override
    public String getFragmentName() {
        return "ShoppingCartAddressFragment";
    }

    @Override
    public void onClick(View view) {
        if (view == tv_site_insert) {
            // The insert fragment is added on top of this one, which is hidden rather than
            // removed.
            ShoppingCartAddressInsertFragment instance = new ShoppingCartAddressInsertFragment();
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            // For a stateFlag outside 0 to 5, no fragment is added, but this one is still hidden
            // and the transaction is committed.
            if (stateFlag == 0 || stateFlag == 1) {
                trans.add(R.id.center_layout_1, instance, "ShoppingCartAddressInsert");
            } else if (stateFlag == 2) {
                trans.add(R.id.center_layout_2, instance, "ShoppingCartAddressInsert");
            } else if (stateFlag == 3) {
                trans.add(R.id.center_layout_3, instance, "ShoppingCartAddressInsert");
            } else if (stateFlag == 4) {
                trans.add(R.id.center_layout_4, instance, "ShoppingCartAddressInsert");
            } else if (stateFlag == 5) {
                trans.add(R.id.center_layout_5, instance, "ShoppingCartAddressInsert");
            }
            trans.hide(this);
            // Putting the transaction on the back stack means pressing back removes the insert
            // fragment and shows this list again.
            trans.addToBackStack(null);
            // This lets the commit go through even after the activity state has been saved,
            // accepting that the change may be lost on restore.
            trans.commitAllowingStateLoss();
        } else if (view == btnLeft) {
            SiteModel siteModel = null;
            HomeActivity homeActivity = (HomeActivity) getActivity();
            ShoppingCartSubmitConfirmFragment fragment = (ShoppingCartSubmitConfirmFragment) homeActivity.list3.get(homeActivity.list3.size() - 1);
            // The first address goes to the confirmation fragment, or null when there are none.
            // For example, with [A, B] the fragment receives A.
            fragment.setAddress(addressList != null && addressList.size() > 0 ? addressList.get(0) : siteModel);
            // Popping the back stack returns to the screen that opened this list.
            getFragmentManager().popBackStack();

        }
    }

    /**
     * Usually set just before a delete request whose response uses action id 10.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
