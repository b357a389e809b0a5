/*
 * Shows a user's orders in two paged lists, one with all orders and one with orders whose status
 * is RETURNING, switched by two tab labels. Each list builds a URL from its own page index, sends
 * it through BaseFragment.stringRequest with the stored token as the X-Token header, and gets its
 * reply in onSuccess or onResponseError under a numeric tag. The page indices are read twice: when
 * the URL is built and again when the reply decides whether to replace or append adapter rows. So
 * each index must be set before its request is sent. Other tags handle a cancel result, open
 * MyAccountReturnFragment with return and exchange flags, or report a submitted application.
 */
package com.lorrevo.activitys.myaccount;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.adapter.MyReturnListAdapter;
import com.lorrevo.activitys.myaccount.adapter.OrderListAdpter;
import com.lorrevo.activitys.myaccount.model.MyIndentModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.myaccount.model.OrderListModel;
import com.lorrevo.activitys.myaccount.model.ReturnModel;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户--我的订单
 */
public class MyAccountMyIndentFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * show_allindent holds all orders and show_return holds RETURNING orders; each tab click makes
     * one visible and the other gone.
     */
    private RefreshListView show_allindent, show_return;
    /**
     * Each tab comes as a pair of labels: onClick shows one of the pair and hides the other, and
     * only tv_all and tv_notpayment have click listeners.
     */
    private TextView tv_all, tv_notpayment, tv_all1, tv_notpayment1;
    private HomeFragmentActivity homeActivity;
    private List<MyIndentModel> mm;

    /**
     * Opened in onViewCreated; it supplies the "mobiToken" string that every request sends as
     * X-Token.
     */
    private SharedPreferences preference;

    /**
     * Shared by both lists, so whichever reply or tab click came last decides whether it shows.
     */
    private RelativeLayout rl_noorder;
    private ImageButton ibtnLeft;
    private MyReturnListAdapter returnAdapter;

    /**
     * Zero-based page number for all orders, read both by allList and by initIndentDate.
     */
    private int pageSize = 10;
    private int pageIndex = 0;

    /**
     * Zero-based page number for the return list, read both by selectReturn and by the tag 11
     * reply.
     */
    private int returnPageIndex = 0;
    private int returnPageSize = 10;

    private OrderListAdpter orderListAdpter;
    /**
     * The last parsed all-orders reply, kept so the all-orders tab can rebuild its rows without a
     * new request.
     */
    private OrderListModel orderListModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indent_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a HomeFragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        homeActivity = (HomeFragmentActivity) getActivity();
        // Mode 0 is Context.MODE_PRIVATE. This must run before initViews, because initViews calls
        // allList, which reads the token from here.
        preference = homeActivity
                .getSharedPreferences("LORREVO", 0);
        initViews(view);
    }

    private void initViews(View view) {
        mm = new ArrayList<MyIndentModel>();
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_all1 = (TextView) view.findViewById(R.id.tv_all1);
        tv_all.setOnClickListener(this);
        rl_noorder = (RelativeLayout) view.findViewById(R.id.rl_noorder);
        tv_notpayment = (TextView) view.findViewById(R.id.tv_notpayment);
        tv_notpayment1 = (TextView) view.findViewById(R.id.tv_notpaymen1);
        tv_notpayment.setOnClickListener(this);
        show_allindent = (RefreshListView) view
                .findViewById(R.id.show_allindent);
        show_return = (RefreshListView) view.findViewById(R.id.show_return);
        returnAdapter = new MyReturnListAdapter(getActivity(), this);
        show_return.setAdapter(returnAdapter);
        // The footer state is set to false before the first page arrives; initIndentDate changes
        // it once rows come back.
        show_allindent.setOver(false);

        orderListAdpter = new OrderListAdpter(homeActivity, this, homeActivity);
        show_allindent.setAdapter(orderListAdpter);
        // Both indices start at 0 so the first reply replaces adapter rows instead of appending to
        // them.
        pageIndex = 0;
        returnPageIndex = 0;
        // Only the all-orders list is fetched when the view is created; the return list waits for
        // a tab click or a pull-to-refresh.
        allList();
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        show_allindent.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page 0, so initIndentDate swaps in fresh rows
                // through changeDatas.
                pageIndex = 0;
                allList();
            }
        });

        show_allindent.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
            @Override
            public void onLoadMore() {
                // Loading more moves on one page, for example from 2 to 3, and the reply is
                // appended through addDatas.
                pageIndex = pageIndex + 1;
                allList();
            }
        });

        show_return.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                returnPageIndex = 0;
                selectReturn();
            }
        });

        show_return.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
            @Override
            public void onLoadMore() {
                returnPageIndex = returnPageIndex + 1;
                selectReturn();
            }
        });
    }

    private void allList() {
        // The token is read on every call, so a token saved after this fragment opened is still
        // used.
        String token = preference.getString("mobiToken", "");
        // For example, pageIndex 3 with pageSize 10 gives the query Day=200&pagesize=10&page=3.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders" + "?Day=" + 200
                + "&pagesize=" + pageSize + "&page=" + pageIndex;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        // Tag 10 sends the reply to the all-orders branch of onSuccess and onResponseError.
        stringRequest(url, true, 10, headMap);

    }

    /**
     * 查询退换货列表
     */
    private void selectReturn() {
        String token = preference.getString("mobiToken", "");
        // Same endpoint, but filtered to orders with status RETURNING and paged by
        // returnPageIndex.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders" + "?page=" + returnPageIndex
                + "&pagesize=" + returnPageSize + "&orderStatus=RETURNING";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        // Tag 11 sends the reply to the return-list branch.
        stringRequest(url, true, 11, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);

        if (tag == 10) {
            // The refresh indicator is stopped before the body is parsed.
            show_allindent.onRefreshComplete();
            Gson gson = new Gson();
            // Stored in the field so that onClick can show these rows again later.
            orderListModel = gson.fromJson(response, OrderListModel.class);
            // A missing or empty first page shows the no-order view. Any other result goes to the
            // adapter.
            if (orderListModel.getResults() == null
                    || orderListModel.getResults().size() == 0) {
                if (pageIndex == 0) {
                    rl_noorder.setVisibility(View.VISIBLE);
                } else {
                    // An empty page after page 0 leaves the loaded rows in place and only sets the
                    // footer state to false.
                    show_allindent.setOver(false);
                }
            } else {
                rl_noorder.setVisibility(View.GONE);
                initIndentDate(orderListModel.getResults());
            }
        } else if (tag == 8) {
            try {
                JSONObject obj = new JSONObject(response);
                String resultFlag = obj.optString("resultFlag");
                // Any resultFlag other than SUCCESS, including a missing one, shows the failure
                // toast.
                if (resultFlag.equals("SUCCESS")) {
                    Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
                    // After a successful cancel, the order list is requested again from page 0.
                    mm.clear();
                    pageIndex = 0;
                    allList();
                } else {
                    Toast.makeText(getActivity(), "取消失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed: no toast is shown and the list is not reloaded.
                e.printStackTrace();
            }
        } else if (tag == 11) {
            show_return.onRefreshComplete();
            Gson gson = new Gson();
            ReturnModel returnModel = new ReturnModel();
            returnModel = gson.fromJson(response, ReturnModel.class);
            if (returnModel.getResults() == null
                    || returnModel.getResults().size() == 0) {
                // Unlike tag 10, an empty return reply shows the no-order view whatever the page
                // index is.
                rl_noorder.setVisibility(View.VISIBLE);
            } else {
                rl_noorder.setVisibility(View.GONE);
                // Works like initIndentDate: 10 rows with returnPageSize 10 set setOver(true),
                // while 6 rows set it to false.
                int curListSize = returnModel.getResults().size();
                if (returnPageIndex == 0) {
                    returnAdapter.changeDatas(returnModel.getResults());
                } else {
                    returnAdapter.addDatas(returnModel.getResults());
                }
                if (curListSize == returnPageSize) {
                    show_return.setOver(true);
                } else {
                    show_return.setOver(false);
                }

            }
        } else if (tag == 100) {
            // Both flags start false, so malformed JSON ends in the "not supported" toast.
            boolean canReturnFlag = false;
            boolean canExchangeFlag = false;
            try {

                JSONObject obj = new JSONObject(response);
                // getBoolean throws if a key is missing; if canReturnFlag is absent,
                // canExchangeFlag is never read and stays false.
                canReturnFlag = obj.getBoolean("canReturnFlag");
                canExchangeFlag = obj.getBoolean("canExchangeFlag");

            } catch (JSONException e) {
                LogUtil.e("100", e.getMessage());
            }
            if (canExchangeFlag || canReturnFlag) {

                // The return screen replaces the center_layout_4 container and gets the full raw
                // reply plus both flags in its arguments.
                MyAccountReturnFragment returnFragment = new MyAccountReturnFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.center_layout_4, returnFragment);

                Bundle bd = new Bundle();
                bd.putString("response", response);
                bd.putBoolean("canReturnFlag", canReturnFlag);
                bd.putBoolean("canExchangeFlag", canExchangeFlag);
                returnFragment.setArguments(bd);
                // Putting the swap on the back stack lets a back press, or ibtnLeft on that
                // screen, return to this fragment.
                ft.addToBackStack(null);
                ft.commit();

            } else {
                Toast.makeText(getActivity(), "该订单不支持退换货", Toast.LENGTH_SHORT).show();
            }

        } else if (tag == 1001) {
            Toast.makeText(getActivity(), "提交申请成功!", Toast.LENGTH_SHORT).show();
            // Simulates a tap on the return tab, which shows the return list and fetches it again
            // from page 0.
            tv_notpayment.performClick();
            // The keyboard is hidden after a submission, since the input it belonged to is no
            // longer in use.
            InputMethodManager imm = (InputMethodManager) tv_notpayment
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        tv_notpayment.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        // A failure with no network response, such as a timeout, counts as code 0, so it never
        // takes the 401 path.
        int responseCode = error.networkResponse == null ? 0
                : error.networkResponse.statusCode;
        if (responseCode == 401) {
            // Any request that gets 401 hands control to the host activity's tab 100, whatever its
            // tag.
            homeActivity.onTabSelected(100);
        } else {
            if (tag == 1001) {
                Toast.makeText(getActivity(), "提交申请失败!", Toast.LENGTH_SHORT).show();
                InputMethodManager imm = (InputMethodManager) tv_notpayment
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(tv_notpayment
                            .getApplicationWindowToken(), 0);
                }
            } else if (tag == 10
                    || tag == 11) {
                Toast.makeText(getActivity(), "获取订单数据失败!", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Page 0 replaces the adapter rows and later pages append. A full page (for example 10 of 10)
     * sets setOver(true), and a short page (for example 4) sets it to false.
     */
    private void initIndentDate(List<OrderListItemModel> list) {

        int curListSize = list.size();
        if (pageIndex == 0) {
            orderListAdpter.changeDatas(list);
        } else {
            orderListAdpter.addDatas(list);
        }
        if (curListSize == pageSize) {
            show_allindent.setOver(true);
        } else {
            show_allindent.setOver(false);
        }
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Switching to all orders makes no request. It rebuilds the list from the last loaded
        // orderListModel, or keeps the rows once more pages were loaded.
        if (v == tv_all) {
            show_allindent.setVisibility(View.VISIBLE);
            show_return.setVisibility(View.GONE);
            tv_all1.setVisibility(View.VISIBLE);
            tv_all.setVisibility(View.GONE);
            tv_notpayment1.setVisibility(View.GONE);
            tv_notpayment.setVisibility(View.VISIBLE);

            // Once extra pages have been loaded, the adapter already holds every row, so nothing
            // is rebuilt.
            if (pageIndex > 0) {
                rl_noorder.setVisibility(View.GONE);
            } else if (orderListModel != null && orderListModel.getResults() != null
                    && (orderListModel.getResults() == null || orderListModel
                            .getResults().size() != 0)) {
                rl_noorder.setVisibility(View.GONE);
                // This resends the saved page-0 results through changeDatas, because pageIndex is
                // still 0 here.
                initIndentDate(orderListModel.getResults());
            } else {
                rl_noorder.setVisibility(View.VISIBLE);
            }
        } else if (v == tv_notpayment) {
            // The return list is requested on every switch to this tab, from page 0.
            show_allindent.setVisibility(View.GONE);
            show_return.setVisibility(View.VISIBLE);
            // The index is reset before the request, so the tag 11 reply replaces the return rows
            // instead of appending to them.
            returnPageIndex = 0;
            selectReturn();
            tv_all1.setVisibility(View.GONE);
            tv_all.setVisibility(View.VISIBLE);
            tv_notpayment1.setVisibility(View.VISIBLE);
            tv_notpayment.setVisibility(View.GONE);

        } else if (v == ibtnLeft) {
            // Leaves this screen by popping the fragment manager's back stack.
            getFragmentManager().popBackStack();
        }
    }
}
