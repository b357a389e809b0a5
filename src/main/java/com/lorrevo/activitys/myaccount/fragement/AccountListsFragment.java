/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and applies one to the cart, either
 * a checked list item or a code typed into the text box. On view creation, when a token is stored,
 * the voucher list is requested (tag 40); handlerData rebuilds the list from it and then requests
 * public coupons (tag 11), which handlerAccountData merges in before the adapter is refreshed.
 * Applying a code first releases any already-bound code (tag 340) and binds the new one once that
 * succeeds (tag 34); a successful bind stores the code, notifies the registered callback and pops
 * the fragment. The fields code, loadCode and the three boolean flags carry state between a click
 * and these later responses.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.adapter.AccountAdapter;
import com.lorrevo.activitys.myaccount.model.AccountBean;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class AccountListsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Coupons shown in the list: rebuilt by handlerData, appended to by handlerAccountData and
     * cleared before each reload.
     */
    private List<AccountBean> lists;

    private ImageButton ibtnLeft;

    private Button act_commit;

    private EditText act_code;

    private RefreshListView act_account_lists;

    /**
     * True only on the typed-code path; it makes error E150003 show the "re-enter code" message
     * rather than the "does not meet conditions" one, and is reset after each bind error.
     */
    private boolean inputTag = false;

    /**
     * Set true by pull-to-refresh and not set back anywhere here; while true, loading the list
     * neither shows the loading dialog nor cancels it on tag 11.
     */
    private boolean datainputTag = false;

    private AccountAdapter accountAdapter;

    private LinearLayout act_account_commit;

    /**
     * Code waiting to be bound, taken from the checked list item or the text box; it is the value
     * stored under the token key after a successful bind.
     */
    private String code;

    /**
     * Integer part before its first "." is used as the order-total threshold in
     * handlerAccountData, and when it is null handlerData adds no voucherData entries.
     */
    private String substr;

    /**
     * Code already bound when the fragment opened; when non-empty it is released before a new code
     * is bound, and it is passed to the adapter.
     */
    private String loadCode;

    private SharedPreferences preferences;

    private String verName;

    /**
     * True when the commit came from a list selection, false when it came from a typed code;
     * decides what a release success or failure (tag 340) does next.
     */
    private boolean isFromCollectionVorch = false;

    //绑定优惠券成功后的回调
    public OnResponseData rd;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_account, null);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The token and version name are read once here; verName is appended to the public-coupon
        // URL.
        preferences = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        verName = preferences.getString("verName","");
        // Arguments must be supplied; both values are read from them without a null check.
        substr = getArguments().getString("substr");

        loadCode = getArguments().getString("code");

        loadingDialog = new LoadingDialog(getActivity());

        // Views must be bound before loading starts, because the response handlers use the list
        // view and the dialog.
        initView(view);
        obtainData();
    }

    private void obtainData() {
        getLoginStatus();
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            // Voucher list arrived; handlerData rebuilds the list and then chains the
            // public-coupon request.
            case 40:
                handlerData(response);
                break;
            // The code is stored under a key equal to the token's value, and only when a callback
            // is registered; the fragment is popped in either case.
            case 34:            // 绑定优惠券成功
                if (rd != null) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString(preferences.getString("mobiToken", ""), code);
                    edit.commit();
                    rd.onChanageResponseData(response);
                }
                getFragmentManager().popBackStack();
                break;
            // Release succeeded: the typed-code path binds whatever the text box now holds (if
            // non-empty), the list path binds the field code.
            case 340:
                if (!isFromCollectionVorch) {
                    if (!StringUtil.isEmpty(act_code.getText().toString())) {
                        bindVoucher(act_code.getText().toString());
                    }

                } else {
                    setVoucherCode();
                }
                break;
            // Public coupons arrived; the dialog is left alone during a pull-to-refresh because it
            // was never shown.
            case 11:
                act_account_lists.onRefreshComplete();
                if (!datainputTag) {
                    loadingDialog.cancel();
                }
                handlerAccountData(response);
                break;
        }

    }

    //设置返回码的回调接口
    public void setOnResponseData(AccountListsFragment.OnResponseData ons) {
        rd = ons;
    }

    public interface OnResponseData {
        public void onChanageResponseData(String response);
    }


    /**
     * Merges the "list" entries into lists, keeping only those with status S or F, a non-empty
     * orderTotal not above the threshold, and a code not already present. Example: substr "120.50"
     * gives 120, so orderTotal "100" is kept and "150" is skipped. If substr is empty nothing is
     * merged but the adapter is still refreshed with what handlerData built.
     */
    private void handlerAccountData(String response) {
        JSONObject objt = null;

        try {
            objt = JSONObjectInstrumentation.init(response);
            JSONArray optJSONArray;
            if (objt.has("list")) {
                optJSONArray = objt.optJSONArray("list");
                if (!TextUtils.isEmpty(substr)) {
                    int substr2 = Integer.parseInt(substr.substring(0, substr.indexOf(".")));
                    if (optJSONArray!=null){
                        for (int i = 0; i < optJSONArray.length(); i++) {
                            // 已在列表中的券不重复添加
                            int ate = 0;

                            JSONObject obj = optJSONArray.getJSONObject(i);

                            // optString returns an empty string for a missing key, so this check
                            // admits only entries with a real orderTotal.
                            if(obj.optString("orderTotal")!=null&&obj.optString("orderTotal").length()>0){

                                if (substr2 >= Float.parseFloat(obj.optString("orderTotal"))) {
                                    if(obj.optString("status").equals("S")||obj.optString("status").equals("F")){
                                        if (lists!=null){
                                            for (int k = 0; k < lists.size(); k++) {
                                                AccountBean ab = lists.get(k);
                                                if(obj.optString("code").equals(ab.code)){
                                                    ate++;
                                                    break;
                                                }
                                            }
                                        if (ate==0){
                                            AccountBean ab = new AccountBean();
                                            ab.startTime = obj.optString("startTime");
                                            ab.orderTotal = obj.optString("orderTotal");
                                            ab.discountValue = obj.optString("discountValue");
                                            ab.code = obj.optString("code");
                                            ab.endTime = obj.optString("endTime");
                                            ab.status = obj.optString("status");
                                            ab.description = obj.optString("description");
                                            lists.add(ab);
                                        }
                                        }
                                    }
                                }

                            }
                    }
                    }

                }
            }
            // The adapter is created once, given the bound code so it can mark it, and refilled on
            // every load; an empty list leaves the previous contents on screen.
            if(lists!=null&&lists.size()>0){
                if (accountAdapter == null) {
                    accountAdapter = new AccountAdapter(getActivity(), loadCode);
                }
                accountAdapter.changeDatas(lists);
                act_account_lists.setAdapter(accountAdapter);
            }

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Builds a fresh list from "voucherData". Entries with an orderTotal key need a non-empty
     * value and status S or F; entries without one need status S or F and get "" for each absent
     * field. After parsing it always requests public coupons; on a JSON error it stops the refresh
     * and dialog and makes no second request.
     */
    private void handlerData(String response) {
        try {
            JSONObject obj = JSONObjectInstrumentation.init(response);
            lists = new ArrayList<AccountBean>();
            AccountBean ab;
            if (obj.has("voucherData")) {
                JSONArray array = obj.getJSONArray("voucherData");
                if (substr != null) {
                    Integer.parseInt(substr.substring(0, substr.indexOf(".")));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j = array.getJSONObject(i);
                        if (j.has("orderTotal")) {

                            if (j.optString("orderTotal") != null && j.optString("orderTotal").length() > 0) {

                                if (j.optString("status").equals("S") || j.optString("status").equals("F")) {
                                    ab = new AccountBean();
                                    ab.startTime = j.optString("startTime");
                                    ab.orderTotal = j.optString("orderTotal");
                                    ab.discountValue = j.optString("discountValue");
                                    ab.code = j.optString("code");
                                    ab.endTime = j.optString("endTime");
                                    ab.status = j.optString("status");
                                    ab.description = j.optString("description");
                                    lists.add(ab);
                                }


                            }


                        } else {
                            if (j.optString("status").equals("S") || j.optString("status").equals("F")) {

                            ab = new AccountBean();
                            if (j.has("startTime")) {
                                ab.startTime = j.optString("startTime");
                            } else {
                                ab.startTime = "";
                            }
                            if (j.has("orderTotal")) {
                                ab.orderTotal = j.optString("orderTotal");
                            } else {
                                ab.orderTotal = "";
                            }
                            if (j.has("discountValue")) {
                                ab.discountValue = j.optString("discountValue");
                            } else {
                                ab.discountValue = "";
                            }
                            if (j.has("code")) {
                                ab.code = j.optString("code");
                            } else {
                                ab.code = "";
                            }
                            if (j.has("endTime")) {
                                ab.endTime = j.optString("endTime");
                            } else {
                                ab.endTime = "";
                            }
                            if (j.has("status")) {
                                ab.status = j.optString("status");
                            } else {
                                ab.status = "";
                            }
                            if (j.has("description")) {
                                ab.description = j.optString("description");
                            } else {
                                ab.description = "";
                            }
                            lists.add(ab);
                        }
                        }
                    }
                }
            }
            // Runs even when substr is null and no entries were added, so public coupons can still
            // fill the list.
            publicCoupon();
        } catch (JSONException e) {
            // The refresh spinner and dialog must be stopped here because the tag 11 handler that
            // normally stops them will not run.
            LogUtil.e("ShoppingCartPay", e.getMessage());
            act_account_lists.onRefreshComplete();
            loadingDialog.cancel();
        }
    }


    /**
     * Requests public coupons with the token header; the reply comes back under tag 11.
     */
    private void publicCoupon() {

        String token = preferences.getString("mobiToken", "");
        String url = "http://app.shop.example:20000/rest/coupon/getCoupons?v=" + verName;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);

        stringRequest(url, false, 11, headMap);
    }


    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        Log.e("TAG", "message:" + error.getMessage());
        loadingDialog.cancel();
        switch (tag) {
            case 40:
                act_account_lists.onRefreshComplete();

                ToastUtil.show(getActivity(), "系统异常");

                break;
            case 34:
                // Bind failed: the error body is read as UTF-8 JSON and its errorCode ("nodata" if
                // absent) picks the message; an unknown code shows nothing.
                if (error.networkResponse != null) {
                    try {
                        byte[] htmlBodyBytes = error.networkResponse.data;
                        String str = new String(htmlBodyBytes, "utf-8");
                        if (str!=null&&!str.equals("")){
                            try {
                                JSONObject obj = JSONObjectInstrumentation.init(str);
                                String errors = obj.optString("errorCode","nodata");

                                // The inputTag check must stay ahead of the plain E150003 branch
                                // below, otherwise typed codes would get the conditions message.
                                if (errors.equals("E150003") && inputTag == true) {
                                    ToastUtil.show(getActivity(), "优惠码错误，请重新输入");
                                } else if (errors.equals("E150005")) {
                                    ToastUtil.show(getActivity(), "使用优惠券已超过订单总额");
                                } else if (errors.equals("E150013")) {
                                    ToastUtil.show(getActivity(), "使用优惠券已超过订单总额");
                                } else if (errors.equals("E150015")) {
                                    ToastUtil.show(getActivity(), "订单使用积分已超出每日限额");
                                } else if (errors.equals("E150016")) {
                                    ToastUtil.show(getActivity(), "订单使用积分已超出每日限额");
                                } else if (errors.equals("E200000")) {
                                    ToastUtil.show(getActivity(), "系统错误");
                                }else if (errors.equals("E150003")){
                                    ToastUtil.show(getActivity(), "优惠券不满足条件");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared so a later list-based bind error is not treated as a typed-code error.
                inputTag = false;
                break;

            // Release failed, so no bind is attempted; only the message differs by path.
            case 340:
                if (isFromCollectionVorch) {
                    ToastUtil.show(getActivity(), "(>_<)网络不给力呀!");

                } else {
                    ToastUtil.show(getActivity(), "请重新输入兑换码兑换");
                }
                break;
            // Covers tag 11, so a public-coupon failure also stops the refresh spinner.
            default:
                act_account_lists.onRefreshComplete();
                ToastUtil.show(getActivity(), "系统异常");
                break;
        }
    }


    /**
     * Clears the current list before the reload so handlerAccountData does not keep stale entries,
     * then requests the voucher list as tag 40.
     */
    private void initCouponList() {
        if (lists != null) {
            lists.clear();
        }
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Token", preferences.getString("mobiToken", ""));

        Log.e("TAG", "url:" + url);

        // During a pull-to-refresh the list's own spinner is shown instead of the dialog.
        if (!datainputTag) {
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        stringRequest(url, false, 40, headerMap);

    }


    /**
     * With no stored token no request is made and the list stays empty.
     */
    private void getLoginStatus() {
        String token = preferences.getString("mobiToken", "");
        if (!StringUtil.isEmpty(token)) {
            initCouponList();
        }
    }

    private void initView(View view) {
        act_account_lists = (RefreshListView) view.findViewById(R.id.act_account_lists);
        act_code = (EditText) view.findViewById(R.id.act_code);
        act_commit = (Button) view.findViewById(R.id.act_commit);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        act_account_commit = (LinearLayout) view.findViewById(R.id.act_account_commit);
        act_commit.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);
        act_account_commit.setOnClickListener(this);
        // Pull-to-refresh reloads through the same path as the first load, but with the dialog
        // suppressed.
        act_account_lists.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                datainputTag = true;
                initCouponList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first checked item supplies the code. If nothing is bound yet it is bound
            // directly; otherwise the bound code is released and tag 340 binds the new one.
            // Example: loadCode "A", checked "B" releases A then binds B; checked "A" releases A
            // then binds A again.
            case R.id.act_commit:
                // Cleared so an E150003 error on this path shows the conditions message.
                inputTag = false;
                isFromCollectionVorch = true;
                code = null;
                if (lists != null) {
                    for (AccountBean ab : lists) {
                        if (ab.isCheck) {
                            code = ab.code;
                            break;
                        }
                    }
                }

                if (!StringUtil.isEmpty(code)) {
                    if (!code.equals(loadCode)) {
                        if (StringUtil.isEmpty(loadCode)) {
                            setVoucherCode();
                        } else {
                            cancelBindVoucher(loadCode);
                        }
                    } else {
                        cancelBindVoucher(loadCode);
                    }


                } else {
                    ToastUtil.show(getActivity(), "请选择优惠券");
                }

                break;
            case R.id.ibtnLeft:

                // The keyboard is hidden before popping so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(act_code.getWindowToken(), 0); //强制隐藏键盘
                getFragmentManager().popBackStack();
                break;
            case R.id.act_account_commit:
                isFromCollectionVorch = false;
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(act_code.getWindowToken(), 0); //强制隐藏键盘
                // A typed code replaces any selected one; with a bound code the release runs first
                // and the tag 340 handler binds the text box value read again at that time.
                String codeEt = act_code.getText().toString();
                inputTag = true;
                if (TextUtils.isEmpty(codeEt)) {
                    ToastUtil.show(getActivity(), "兑换码不能为空");
                } else {
                    code = codeEt;
                    if (!StringUtil.isEmpty(loadCode)) {
                        cancelBindVoucher(loadCode);
                    } else {
                        bindVoucher(code);
                    }

                }

                break;
        }

    }

    /**
     * Binds the given code to the cart with the code URL-encoded; the result arrives as tag 34 in
     * onSuccess or onResponseError.
     */
    public void bindVoucher(String code) {

        try {
            String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/setVoucher?voucherCode="
                    + URLEncoder.encode(code, "UTF-8");
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("X-Token", preferences.getString("mobiToken", ""));

            stringRequest(url, null, true, 34, headMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the given code from the cart; success or failure comes back as tag 340, whose
     * handler decides whether to bind the new code.
     */
    public void cancelBindVoucher(String code) {
        try {
            String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/releaseCoupon?voucherCode="
                    + URLEncoder.encode(code, "UTF-8");
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("X-Token", preferences.getString("mobiToken", ""));

            stringRequest(url, null, false, 340, headMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends the same bind request as bindVoucher for the field code, and sends nothing when that
     * field is empty, so callers must set code first.
     */
    public void setVoucherCode() {

        if (!TextUtils.isEmpty(code)) {
            try {
                //优惠码绑定值
                String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/setVoucher?voucherCode="
                        + URLEncoder.encode(code, "UTF-8");
                Map<String, String> headMap = new HashMap<String, String>();
                headMap.put("X-Token", preferences.getString("mobiToken", ""));

                stringRequest(url, null, true, 34, headMap);


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }
}
