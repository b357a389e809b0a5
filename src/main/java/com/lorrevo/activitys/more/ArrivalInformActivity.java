/*
 * Shows the current user's arrival-notification products in a pull-to-refresh list, with a delete
 * mode for removing selected entries. Loading takes two requests: the request tagged 1 fetches the
 * user's list of codes, and the codes are collected into a query buffer. The request tagged 2 then
 * fetches product details for those codes and fills a new adapter. A delete, tagged 3, sends the
 * selected ids and then restarts the load from the first request. The user id and version name are
 * read once from shared preferences and added to the service requests, and every response comes
 * back through the base class callbacks keyed by that tag.
 */
package com.lorrevo.activitys.more;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.adapter.ArrivalListAdapte;
import com.lorrevo.components.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalInformActivity extends BaseFragment implements
        View.OnClickListener {

    private TextView tvTopTitle;
    private ImageView leftBtn;
    private ImageView iv_Right;
    private ImageView iv_noundon;
    private RelativeLayout rl_noundon;
    private TextView tv_noundon;
    private RefreshListView listView;
    private ArrivalListAdapte adapter;
    private TextView tv_deletes, tv_dismiss;
    private HomeFragmentActivity homeActivity;

    /**
     * Holds the codes from the latest tag-1 response, each one prefixed with ":code:", and
     * loadProtect splices it into the product query; it is rebuilt on every tag-1 response.
     */
    private StringBuffer s;

    private SharedPreferences sp = null;

    private String userid = null;

    private String verName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity=(HomeFragmentActivity)getActivity();
        sp = getActivity().getSharedPreferences("LORREVO",
                Context.MODE_PRIVATE);
        // The id is read once here, so later requests keep using this cached value even if the
        // preference changes.
        userid = sp.getString("uid", null);
        verName = sp.getString("verName", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadIdlist runs, because its response handlers use listView
        // and the empty-state views.
        initViews(view);
        loadIdlist();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_inform_item, null);

        return view;
    }

    private void initViews(View parent) {

        RelativeLayout ll_pay = (RelativeLayout) parent.findViewById(R.id.ll_pay);
        tvTopTitle = (TextView) parent.findViewById(R.id.tvTopTitle);
        leftBtn = (ImageView) parent.findViewById(R.id.btnLeft);
        iv_Right = (ImageView) parent.findViewById(R.id.iv_Right);
        iv_Right.setVisibility(View.VISIBLE);
        tv_deletes = (TextView) parent.findViewById(R.id.tv_deletes);
        tv_dismiss = (TextView) parent.findViewById(R.id.tv_dismiss);
        iv_noundon = (ImageView) parent.findViewById(R.id.iv_noundon);
        rl_noundon = (RelativeLayout) parent.findViewById(R.id.rl_noundon);
        tv_noundon = (TextView) parent.findViewById(R.id.tv_noundon);
        listView = (RefreshListView) parent.findViewById(R.id.shoppoingcart_listview);
        tvTopTitle.setText("更多");
        leftBtn.setOnClickListener(this);
        tv_deletes.setOnClickListener(this);
        tv_dismiss.setOnClickListener(this);
        iv_Right.setOnClickListener(this);

        // Pull-to-refresh hides the delete-mode buttons and restarts the two-step load from the
        // code list.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tv_deletes.setVisibility(View.GONE);
                tv_dismiss.setVisibility(View.GONE);
                loadIdlist();
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (leftBtn == v) {
            getFragmentManager().popBackStack();
        } else if (v == tv_deletes) {
            // The ids come from the adapter's current selection; null or empty is treated as
            // nothing selected, and then only a toast asking for a selection is shown.
            final String ids = adapter.appendId();
            LayoutInflater mInflater = LayoutInflater.from(homeActivity);
            @SuppressWarnings("null")
            final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_delete, null);
            // The dialog is built on every tap but shown only when ids is non-empty; its button
            // listeners are attached either way.
            final Dialog dialog = new Dialog(homeActivity, R.style.MyDialogStyle);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(DeviceUtil.dip2px(homeActivity, 300.0F), DeviceUtil.dip2px(homeActivity, 200.0F));
            dialog.setContentView(layout, param);
            Button btnOK = (Button) layout.findViewById(R.id.dialog_button_ok);
            Button btnCancel = (Button) layout.findViewById(R.id.dialog_button_cancel);
            if (ids == null || "".equals(ids)) {
                Toast.makeText(homeActivity, "请选择需要删除的产品", 0).show();
            } else {
                dialog.show();
            }

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ids was captured as final when the dialog opened, so confirming deletes
                    // exactly that selection; the response comes back as tag 3.
                    String url = "http://app.shopfront.example:20000/rest/wishList/delete/" + userid + "?ids="+ids + "&v=" + verName;
                    stringRequest(url, false, 3, null);
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (v == iv_Right && adapter != null) {
            adapter.setCheck(true);
            tv_deletes.setVisibility(View.VISIBLE);
            tv_dismiss.setVisibility(View.VISIBLE);
        } else if (v == tv_dismiss) {
            adapter.setCheck(false);
            tv_deletes.setVisibility(View.GONE);
            tv_dismiss.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFragmentName() {
        return null;
    }


    private void loadIdlist() {
        String url = "http://app.shopfront.example:20000/rest/wishList/" + userid + "?v=" + verName;
        stringRequest(url, false, 1, null);

    }

    @Override
    protected void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 1:
                try {
                    // Stops the refresh header before parsing, so it also stops when the body is
                    // malformed.
                    listView.onRefreshComplete();
                    JSONObject jsonObject = new JSONObject(response);
                    // "list" is read as text and parsed again as an array, so a missing key throws
                    // and skips the rest of this case.
                    String j = jsonObject.getString("list");
                    JSONArray jsonArray = new JSONArray(j);
                    s = new StringBuffer();
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // For example, the codes ["A","B"] produce ":code:A:code:B".
                            s.append(":code:" + jsonArray.get(i));
                        }

                        loadProtect();

                    } else {
                        // Empty state: the placeholder is shown, and both the list and the edit
                        // icon are hidden because there is nothing to select.
                        rl_noundon.setVisibility(View.VISIBLE);
                        tv_noundon.setText("您还没有到货通知数据");
                        iv_noundon.setBackgroundDrawable(homeActivity.getResources().getDrawable(R.drawable.product));
                        iv_Right.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject object = new JSONObject(response);
                    LogUtil.e("JSONObject", response);
                    if (object.has("products")) {
                        JSONArray jsonArray3 = object.getJSONArray("products");
                        // Each successful detail load replaces the adapter with a new one, which
                        // drops any checked state held by the old adapter.
                        adapter = new ArrivalListAdapte(homeActivity, null);
                        listView.setAdapter(adapter);
                        adapter.addDatas(jsonArray3);
                    }else{
                        // Without "products" the placeholder is shown, but unlike case 1 the list
                        // is left visible.
                        rl_noundon.setVisibility(View.VISIBLE);
                        tv_noundon.setText("您还没有到货通知数据");
                        iv_noundon.setBackgroundDrawable(homeActivity.getResources().getDrawable(R.drawable.product));
                        iv_Right.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            // After a delete, the code leaves delete mode and reloads from the code list so both
            // requests run again.
            case 3:
                Toast.makeText(homeActivity, "删除成功", 0).show();
                adapter.setCheck(false);
                tv_deletes.setVisibility(View.GONE);
                tv_dismiss.setVisibility(View.GONE);
                loadIdlist();
                break;
        }
    }

    private void loadProtect() {
        // The query is ":code" followed by the buffer, so the buffer ":code:A:code:B" gives
        // "query=:code:code:A:code:B".
        String url = "https://www.shopfront-web.example/infinitycommercewebservices/v1/infinity/products/special?query=:code" + s + "&type=CAT";
        stringRequest(url, true, 2, null);

    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        // Only the tag-1 request has a pull-to-refresh waiting, so only that failure ends the
        // refresh.
        if (tag == 1) {
            listView.onRefreshComplete();
        }
        NetworkResponse netWorkResponse = error.networkResponse;
        if (netWorkResponse != null) {
            switch (netWorkResponse.statusCode) {
                // On HTTP 401 the user is told the login has expired or is in use elsewhere, and
                // the home activity switches to tab 101.
                case 401:
                    String dataString = new String(netWorkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(dataString);
                    } catch (JSONException e) {
                        LogUtil
                                .i("ERROR", e.getMessage());
                    }
                    Toast.makeText(homeActivity, "登录已过期或者已在其他地方登录,请重新登录",
                            0).show();
                    homeActivity.onTabSelected(101);
                    break;
                default:
                    break;
            }
        }
    }

}
