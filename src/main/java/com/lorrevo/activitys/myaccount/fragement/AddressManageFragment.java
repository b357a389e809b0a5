/*
 * Lists the signed-in customer's saved addresses, and when opened with an "id" argument deletes
 * that address first. Every request sends the stored "mobiToken" as X-Token. A tag 1 response
 * parses the "addresses" array into SiteModel rows for the adapter, or shows the no-address
 * layout. A tag 10 or tag 11 response clears the list and reloads it, and a 401 error asks the
 * user to log in again and calls clearToken.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.adapter.AdderessManageAdapter;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理
 */
@Instrumented
public class AddressManageFragment extends BaseFragment implements OnClickListener {
    private HomeActivity homeActivity;
    private ImageButton ibtnLeft;
    private TextView tv_site_insert;
    private RefreshListView show_site;
    /**
     * Rows are appended by the tag 1 handler, so it must be cleared before any reload.
     */
    private List<SiteModel> siteList;
    private AdderessManageAdapter siteAdapter;
    private RelativeLayout rl_noaddress;
    private SharedPreferences preference;
    private String ID;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
        // Preferences are fetched here, so they are ready before initViews and any request.
        preference = homeActivity.getSharedPreferences("LORREVO", homeActivity.MODE_PRIVATE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_manage, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    /**
     * init the view
     */
    private void initViews(View view) {

        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);

        Bundle argument = getArguments();
        siteAdapter = new AdderessManageAdapter(getActivity(), this);
        siteList = new ArrayList<SiteModel>();

        tv_site_insert = (TextView) view.findViewById(R.id.tv_site_insert);
        tv_site_insert.setOnClickListener(this);

        rl_noaddress = (RelativeLayout) view.findViewById(R.id.rl_noaddress);
        show_site = (RefreshListView) view.findViewById(R.id.show_site);


        // Without arguments the list simply loads.
        if (argument == null) {
            loadData();
        } else {
            String update = argument.getString("update");
            ID = argument.getString("id");
            // The "update" flag marks arguments whose delete was already sent, so a recreated
            // view, such as on returning from the back stack, reloads instead of deleting again.
            if (update != null && update.equals("update")) {
                loadData();
            } else if (ID != null) {
                String mobiToken = preference.getString("mobiToken", "");
                String site = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses/" + ID;
                Map<String, String> headMap = new HashMap<String, String>();
                headMap.put("X-Token", mobiToken);
                // Tag 10: the list is reloaded only after the delete response succeeds.
                stringRequestDelete(site, true, 10, headMap);
                // The flag is written into the fragment's own arguments bundle, which is what the
                // check above reads next time.
                argument.putString("update", "update");
            }
        }

    }

    /**
     * 加载地址数据
     */
    public void loadData() {
        String mobiToken = preference.getString("mobiToken", "");
        String site = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/current/addresses";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", mobiToken);
        stringRequest(site, false, 1, headMap);

    }


    @Override
    protected <T> void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        if (tag == 10) {
            // Cleared first because the tag 1 handler appends to the existing rows.
            siteList.clear();
            loadData();
        } else if (tag == 1) {
            try {
                JSONObject ja = JSONObjectInstrumentation.init(result);
                JSONArray jar = ja.optJSONArray("addresses");
                // optJSONArray gives null when the body has no "addresses" key, so a missing array
                // is treated like an empty one.
                if (jar != null && jar.length() > 0) {
                    for (int i = 0; i < jar.length(); i++) {
                        // Each element is re-parsed from its string form into a JSONObject, and
                        // missing keys become "" through optString.
                        JSONObject j = JSONObjectInstrumentation.init(jar.getString(i));
                        SiteModel sm = new SiteModel();
                        sm.setId(j.optString("id"));
                        sm.setLastName(j.optString("lastName"));
                        sm.setPhone(j.optString("phone"));
                        sm.setPostalCode(j.optString("postalCode"));
                        sm.setProvince(j.optString("province"));
                        sm.setTown(j.optString("town"));
                        sm.setDistrict(j.optString("district"));
                        sm.setLine1(j.optString("line1"));
                        // Every row is marked checked.
                        sm.setCheck(true);
                        siteList.add(sm);
                    }
                    // The adapter is reattached on each successful load, then given the full row
                    // list.
                    show_site.setAdapter(siteAdapter);
                    siteAdapter.changeDatas(siteList);
                    show_site.setVisibility(View.VISIBLE);
                    rl_noaddress.setVisibility(View.GONE);
                } else {
                    show_site.setVisibility(View.GONE);
                    rl_noaddress.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // With malformed JSON the stack trace is printed and the views are left as they
                // were.
                e.printStackTrace();
            }
        } else if (tag == 11) {
            siteList.clear();
            loadData();
        }
    }


    /**
     * 失败回调
     */
    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        NetworkResponse response = error.networkResponse;
        // Without a network response, as when no connection is made, nothing happens, and status
        // codes other than 401 are ignored.
        if (response != null) {
            switch (response.statusCode) {
                case 401:
                    ToastUtil.show(homeActivity, "登录已过期或者已在其他地方登录,请重新登录");
                    clearToken();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == tv_site_insert) {
            AddAddressFragment addfragment = new AddAddressFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replacing and adding to the back stack means popBackStack in the add form returns
            // here, recreating this view so initViews reloads the list; commitAllowingStateLoss
            // lets the commit happen even after state is saved.
            transaction.replace(R.id.center_layout_4, addfragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } else if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public String getFragmentName() {
        return "MyAccountSiteManageFragment";
    }
}
