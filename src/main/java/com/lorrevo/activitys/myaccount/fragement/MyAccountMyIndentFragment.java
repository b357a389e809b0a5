/*
 * Shows the user's orders in two paged tabs, all orders and orders with status RETURNING, each
 * backed by its own RefreshListView, adapter and zero-based page counter. Requests go through the
 * inherited stringRequest with an integer tag, and onSuccess and onResponseError route each reply
 * by that tag: 10 and 11 load the two lists, 8 reports an order cancel, 100 opens
 * MyAccountReturnFragment with the reply, and 1001 reports a submitted application. A pull refresh
 * resets a tab's counter to 0 and replaces its adapter data, while a footer load-more increments
 * it and appends. onViewCreated must run first, since it loads the preferences that supply the
 * X-Token header and the views that the reply handlers update.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.adapter.MyReturnListAdapter;
import com.lorrevo.activitys.myaccount.adapter.OrderListAdpter;
import com.lorrevo.activitys.myaccount.model.MyIndentModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;
import com.lorrevo.activitys.myaccount.model.OrderListModel;
import com.lorrevo.activitys.myaccount.model.ReturnModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>我的帐号-订单</p>
 */
@Instrumented
public class MyAccountMyIndentFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup navRadioGroup;
    private ImageButton ibtnLeft;
    private RadioButton tv_all;
    private RadioButton tv_notpayment;

    private List<MyIndentModel> myIndentList;
    private RefreshListView show_allindent;
    private OrderListAdpter orderListAdpter;

    private RefreshListView show_return;
    private MyReturnListAdapter returnAdapter;
    private SharedPreferences preference;
    private RelativeLayout rl_noorder;
    private HomeActivity homeActivity;
    /**
     * Zero-based page sent as the page query parameter for all orders; 0 means the adapter data is
     * replaced and any higher value means the new rows are appended.
     */
    public int pageIndex = 0;
    /**
     * Requested page size, also compared with the returned count to decide setOver; the returning
     * tab has its own pair of counters below.
     */
    private int pageSize = 10;
    private int returnPageIndex = 0;
    private int returnPageSize = 10;

    /**
     * Last parsed all-orders reply, kept so that switching back to the all tab can redraw without
     * a new request.
     */
    private OrderListModel orderListModel;
    /**
     * Only the most recent timer task is held, so a tag 10 reply or error cancels just the one
     * scheduled by the latest getAllOrderList.
     */
    private MyTimerTask mytask;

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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeActivity = (HomeActivity) getActivity();
        // Preferences must be loaded before initViews, because initViews already calls
        // getAllOrderList, which reads the token from them.
        preference = (SharedPreferences) homeActivity.getSharedPreferences("LORREVO",
                android.content.Context.MODE_PRIVATE);

        initViews(view);
        // Listeners are attached after initViews because ibtnLeft and both lists are only looked
        // up there.
        setOnclickListener();
    }

    private void initViews(View view) {
        // Cleared after a successful cancel (tag 8); the rows on screen are held by the two
        // adapters.
        myIndentList = new ArrayList<MyIndentModel>();
        show_allindent = (RefreshListView) view.findViewById(R.id.show_allindent);
        show_return = (RefreshListView) view.findViewById(R.id.show_return);
        navRadioGroup = (RadioGroup) view.findViewById(R.id.nav_radiogroup);
        // The listener reads tv_all, tv_notpayment and rl_noorder, which are assigned just below;
        // this works because it only runs on later check changes.
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tv_all) {
                    show_allindent.setVisibility(View.VISIBLE);
                    show_return.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tv_notpayment.setVisibility(View.VISIBLE);
                    // The all-orders tab redraws from the last parsed response without a new
                    // request, but only while on page 0 since later pages are already appended;
                    // before the first response arrives nothing is changed.
                    if (orderListModel != null) {
                        if (pageIndex == 0 && (orderListModel.getResults() == null
                                || (orderListModel.getResults() != null && orderListModel
                                        .getResults().size() == 0))) {
                            rl_noorder.setVisibility(View.VISIBLE);
                        } else {
                            rl_noorder.setVisibility(View.GONE);
                            if (pageIndex == 0) {
                                modifyAdapterData(orderListModel.getResults());
                            }
                        }
                    }
                } else if (checkedId == R.id.tv_notpayment) {
                    show_allindent.setVisibility(View.GONE);
                    show_return.setVisibility(View.VISIBLE);
                    // Switching to the returning tab always reloads from page 0, so that tab does
                    // not keep appended pages across tab switches.
                    returnPageIndex = 0;
                    getSwitchProductList();
                    tv_all.setVisibility(View.VISIBLE);
                    tv_notpayment.setVisibility(View.VISIBLE);

                }

            }
        });
        tv_all = (RadioButton) view.findViewById(R.id.tv_all);
        rl_noorder = (RelativeLayout) view.findViewById(R.id.rl_noorder);
        tv_notpayment = (RadioButton) view.findViewById(R.id.tv_notpayment);
        show_allindent = (RefreshListView) view.findViewById(R.id.show_allindent);
        show_return = (RefreshListView) view.findViewById(R.id.show_return);
        returnAdapter = new MyReturnListAdapter(getActivity(), this);
        show_return.setAdapter(returnAdapter);
        show_allindent.setOver(false);
        orderListAdpter = new OrderListAdpter(homeActivity, this, homeActivity);
        show_allindent.setAdapter(orderListAdpter);
        pageIndex = 0;
        returnPageIndex = 0;
        // Loads the first page of all orders when the view is created; the returning list is only
        // requested when its tab is picked or refreshed.
        getAllOrderList();
        // top栏返回按钮
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
    }

    /**
     * <p>设置view的监听事件</p>
     */
    public void setOnclickListener() {
        // 返回按钮
        ibtnLeft.setOnClickListener(this);
        show_allindent.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                getAllOrderList();
            }
        });
        show_allindent.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
            @Override
            public void onLoadMore() {
                // 加载更多
                pageIndex++;
                getAllOrderList();
            }
        });
        show_return.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                returnPageIndex = 0;
                getSwitchProductList();
            }
        });
        show_return.setOnFooterClickListener(new RefreshListView.OnFooterCliclListener() {
            @Override
            public void onLoadMore() {
                // 加载更多
                returnPageIndex++;
                getSwitchProductList();
            }
        });

    }

    /**
     * <p>获取所有订单列表</p>
     */
    public void getAllOrderList() {
        String token = preference.getString("mobiToken", "");
        // For example, pageIndex 2 gives ...?Day=200&pagesize=10&page=2. The reply comes back with
        // tag 10.
        String Url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders?Day=200"
                + "&pagesize=" + pageSize + "&page=" + pageIndex;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(Url, true, 10, headMap);
        // A new task is scheduled 10*1000 ms after each request and cancelled when tag 10 succeeds
        // or fails.
        mytask = new MyTimerTask(getActivity());
        timer.schedule(mytask, 10*1000);
    }

    /**
     * 获取正在退货中的商品列表
     */
    private void getSwitchProductList() {
        String token = preference.getString("mobiToken", "");
        // Unlike getAllOrderList, no timer task is scheduled here; replies come back with tag 11.
        String Url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders?page=" + returnPageIndex
                + "&pagesize=" + returnPageSize + "&orderStatus=RETURNING"; 
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(Url, true, 11, headMap);
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public String getFragmentName() {
        // Returns null, so no name is given for this fragment.
        return null;
    }

    @SuppressWarnings("static-access")
    @Override
    protected <T> void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        if (tag == 10) {
            if(mytask!=null) {
                mytask.cancel();
            }
            show_allindent.onRefreshComplete();
            parseAllProductOrderList(result);
            
        } else if (tag == 8) {
            try {
                // optString gives an empty string when resultFlag is absent, so any reply without
                // exactly SUCCESS shows the failure toast; a body that is not JSON is only
                // printed.
                String loginFlag = JSONObjectInstrumentation.init(result).optString("resultFlag");
                if ("SUCCESS".equals(loginFlag)) {

                    if (null != getActivity()) {
                        ToastUtil.show(getActivity(), "取消成功");
                    }
                    // After a successful cancel the order list is fetched again from page 0.
                    myIndentList.clear();
                    pageIndex = 0;
                    getAllOrderList();
                } else {

                    if (null != getActivity()) {
                        ToastUtil.show(getActivity(), "取消失败");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (tag == 11) {
            if (show_return != null) {
                show_return.onRefreshComplete();
            }
            parseProductList(result);
        } else if (tag == 100) {
            // Tag 100 opens the return fragment over this one: it is added to center_layout_4,
            // this fragment is hidden instead of removed, and the transaction goes on the back
            // stack so going back shows this list again.
            MyAccountReturnFragment myAccountReturnFragment = new MyAccountReturnFragment();
            myAccountReturnFragment.setMf(this);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.center_layout_4, myAccountReturnFragment);
            transaction.hide(this);
            // Both flags are passed as false and fromOrderDetail as 1, with the raw reply string
            // under the key response.
            boolean canReturnFlag = false;
            boolean canExchangeFlag = false;
            Bundle data = new Bundle();
            data.putString("response", result);
            data.putBoolean("canReturnFlag", canReturnFlag);
            data.putBoolean("canExchangeFlag", canExchangeFlag);
            data.putInt("fromOrderDetail", 1);
            myAccountReturnFragment.setArguments(data);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the commit proceed even after the activity state has
            // been saved, at the cost of the transaction being lost on restore.
            transaction.commitAllowingStateLoss();

        } else if (tag == 1001) {
            if (null != getActivity()) {
                ToastUtil.show(getActivity(), "提交申请成功!");
                // The toast and the returning-list reload both need an attached activity; the tab
                // switch and keyboard hiding below run either way.
                notifyReturnRefresh();
            }
            tv_notpayment.performClick();
            hiddenInputKeyword();

        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        // Code stays 0 when Volley has no network response, such as on a timeout or lost
        // connection, so only an HTTP 401 reaches the first branch.
        int code = 0;
        if (error.networkResponse == null) {
            code = 0;
        } else {
            code = error.networkResponse.statusCode;
        }
        // A 401 on any tag goes to homeActivity.onTabSelected(100) and skips the tag branches
        // below, so for tags 10 and 11 neither the task cancel nor the error toast runs.
        if (code == 401) {
            homeActivity.onTabSelected(100);
        }else if(tag == 1001) {
            if (null != getActivity()) {
                ToastUtil.show(getActivity(), "提交申请失败!");
            }
            hiddenInputKeyword();
        }else if(tag == 10||tag==11){
            if(mytask!=null) {
                mytask.cancel();
            }
            if(null !=getActivity()){
                ToastUtil.show(getActivity(), "获取订单数据失败!");
            }
        }
    }

    /**
     * Expects a non-null list; page 0 replaces the adapter contents and any later page appends to
     * them.
     */
    private void modifyAdapterData(List<OrderListItemModel> data) {
        int list_size = data.size();
        if (pageIndex == 0) {
            orderListAdpter.changeDatas(data);
        } else {
            orderListAdpter.addDatas(data);

        }
        // A full page, such as 10 items for pageSize 10, sets setOver(true); a short page such as
        // 7 items sets false. An empty later page never gets here, because the caller only calls
        // setOver(false) for it.
        if (list_size == pageSize) {
            show_allindent.setOver(true);
        } else {
            show_allindent.setOver(false);
        }
    }

    public void hiddenInputKeyword() {
        InputMethodManager imm = (InputMethodManager) tv_notpayment.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when the input method is active, using the window token of
        // tv_notpayment.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(tv_notpayment.getApplicationWindowToken(), 0);
        }
    }

    /******
     * 获取退货流程列表Json数据
     * 
     * @param json
     */
    public void parseProductList(String json) {
        Gson gson = new Gson();
        ReturnModel model = new ReturnModel();
        // The fresh ReturnModel is replaced at once by the Gson result; the reply must parse to an
        // object for getResults to be read.
        model = gson.fromJson(json, ReturnModel.class);
        // An empty or missing first page shows the empty view; an empty later page only ends
        // the paging. The adapter keeps its previous state.
        if (model.getResults() == null || model.getResults().size() == 0) {
            if (returnPageIndex == 0) {
                rl_noorder.setVisibility(View.VISIBLE);
            } else {
                show_return.setOver(false);
            }
        } else {
            rl_noorder.setVisibility(View.GONE);
            int list_size = model.getResults().size();
            if (returnPageIndex == 0) {
                returnAdapter.changeDatas(model.getResults());
            } else {
                returnAdapter.addDatas(model.getResults());

            }
            // Same full-page rule as modifyAdapterData but with returnPageSize: 10 results set
            // setOver(true), fewer set false.
            if (list_size == returnPageSize) {
                show_return.setOver(true);
            } else {
                show_return.setOver(false);
            }
        }
    }

    /******
     * 获取所有订单列表Json数据
     * 
     * @param json
     */
    public void parseAllProductOrderList(String json) {
        Gson gson = new Gson();
        // The model is stored before the checks so the tab listener can reuse it; only tag 10
        // replies update it.
        orderListModel = gson.fromJson(json, OrderListModel.class);
        if (orderListModel.getResults() == null || orderListModel.getResults().size() == 0) {
            if (pageIndex == 0) {
                rl_noorder.setVisibility(View.VISIBLE);
            } else {
                // An empty page after page 0 leaves pageIndex advanced and the adapter unchanged,
                // only calling setOver(false).
                show_allindent.setOver(false);
            }
        } else {
            rl_noorder.setVisibility(View.GONE);
            modifyAdapterData(orderListModel.getResults());
        }
    }

    /**
     * Reloads the returning list from page 0; called after a submitted application and public, so
     * it can also be called from outside this class.
     */
    public void notifyReturnRefresh() {
        returnPageIndex = 0;
        getSwitchProductList();
    }

}
