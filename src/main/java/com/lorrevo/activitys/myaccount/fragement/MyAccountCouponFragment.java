/*
 * Shows the signed-in user's coupons on three ViewPager pages, one for each coupon state, and
 * fills the current page from two chained network requests. Picking a tab or a page clears the
 * shared lists and calls getCoupon. Its response (tag 10) is filtered through handlerData and then
 * triggers getPublicCoupon, whose response (tag 11) is filtered the same way before the merged
 * list goes to the current page's adapter. The lists curList and colds, the current page
 * curListView and the filter cutAccount are shared by all three pages, so only the current page
 * gets fresh data.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.components.RefreshListView.OnRefreshListener;
import com.google.gson.Gson;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.adapter.CouponAdapter;
import com.lorrevo.activitys.myaccount.adapter.CouponAdapter.OnClickLinster;
import com.lorrevo.activitys.myaccount.model.CouponListModel;
import com.lorrevo.activitys.myaccount.model.CouponModel;
import com.lorrevo.activitys.myaccount.model.PublicCouponModel;
import com.lorrevo.components.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券列表
 *
 */
public class MyAccountCouponFragment extends BaseFragment implements OnClickListener {

    /**
     * The three coupon states: the current page filters server data into one of them, and the
     * value is also stored on each accepted coupon and passed to the adapter.
     */
    public enum Account {
        AlreadyUsed, NotUsed, InOrderToExpire
    }

    private ImageButton ibtnLeft;
    private RadioGroup act_myserver_rgTitle;

    private ViewPager act_show_coupon_vp;
    /**
     * The page that receives the next response and whose refresh indicator gets stopped; onSuccess
     * and onResponseError both read it, so it must be set before getCoupon runs.
     */
    private ViewPagerLoadView curListView;
    /**
     * Built once, in loadViewPagerView; its order (0 NotUsed, 1 InOrderToExpire, 2 AlreadyUsed)
     * must match the radio button mapping in onCheckedChanged.
     */
    private List<ViewPagerLoadView> viewLists;

    //Gson
    private Gson gson = null;
    //保存的SharedPreferences
    private SharedPreferences preference;
    private String verName;
    /**
     * Accepted coupons for the current page, gathered across both responses; created lazily in
     * handlerData and cleared, not replaced, before each reload.
     */
    private List<CouponModel> curList;
    /**
     * Codes already seen in this load, including ones the filter rejected, so a coupon returned by
     * both requests is considered only once.
     */
    private List<String> colds;
    DecimalFormat df = new DecimalFormat("0");
    /**
     * Filter used by handlerData; it starts at NotUsed because page 0 is shown first and no
     * checked-change event sets it for that page.
     */
    private Account cutAccount = Account.NotUsed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_roll, null);
        // Same preferences file the requests read the token from, so it must be assigned before
        // the first request in onViewCreated.
        preference = getActivity().getSharedPreferences("LORREVO", 0);
        gson = new Gson();
        // Read once and appended to the public-coupon request as its v parameter; it is an empty
        // string if it was never saved.
        verName = preference.getString("verName", "");
        Log.e("tag", "MyAccountCouponFragment   create");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("tag", "MyAccountCouponFragment   onDestory");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired only once the inflated layout exists; initViews also starts the first
        // request.
        initViews(view);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    /*
     * 初始化界面
     */
    private void initViews(View view) {
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        act_myserver_rgTitle = (RadioGroup) view.findViewById(R.id.act_myserver_rgTitle);
        ibtnLeft.setOnClickListener(this);

        act_show_coupon_vp = (ViewPager) view.findViewById(R.id.act_show_coupon_vp);
        // Order matters: the pages and curListView must exist before the adapter set in
        // handlerViewPagerView asks for getCount.
        loadViewPagerView();
        handlerViewPagerView();
    }

    /**
     * 设置ViewPager适配器及页面切换监听
     */
    private void handlerViewPagerView() {
        /** ViewPager开始各种初始化全部内容 **/
        act_show_coupon_vp.setAdapter(new MPagerAdapter());
        act_show_coupon_vp.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checking the matching radio button fires onCheckedChanged at once, which updates
            // cutAccount before getCoupon filters the new data; if that button was already
            // checked, no event fires and cutAccount already matches.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) act_myserver_rgTitle.getChildAt(position)).setChecked(true);
                curListView = viewLists.get(position);
                // Cleared so the new page does not inherit the previous page's coupons or its seen
                // codes.
                if (curList != null) {
                    curList.clear();
                }
                if (colds != null) {
                    colds.clear();
                }
                getCoupon();
            }
        });
        act_myserver_rgTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (act_show_coupon_vp != null) {
                    if (checkedId == R.id.act_myserver_rb01) {
                        act_show_coupon_vp.setCurrentItem(0);
                        cutAccount = Account.NotUsed;
                    } else if (checkedId == R.id.act_myserver_rb02) {
                        act_show_coupon_vp.setCurrentItem(1);
                        cutAccount = Account.InOrderToExpire;
                    } else {
                        act_show_coupon_vp.setCurrentItem(2);
                        cutAccount = Account.AlreadyUsed;
                    }
                }
            }
        });
    }

    /**
     * 加载VIewPagerView
     */
    private void loadViewPagerView() {
        // 初始化 viewPage 条目
        if (viewLists == null) {
            // All three pages inflate the same layout; they differ only by the filter that is
            // active while they are current.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView01 = inflater.inflate(R.layout.item_myaccount_coupon_vp, null);
            View contentView02 = inflater.inflate(R.layout.item_myaccount_coupon_vp, null);
            View contentView03 = inflater.inflate(R.layout.item_myaccount_coupon_vp, null);

            viewLists = new ArrayList<ViewPagerLoadView>();
            viewLists.add(createLoadView(contentView01));
            viewLists.add(createLoadView(contentView02));
            viewLists.add(createLoadView(contentView03));

            curListView = viewLists.get(0);

            // Initial load for page 0 with the default NotUsed filter; the null check means pages
            // are built and this request is sent once per fragment instance.
            getCoupon();
        }
    }

    /**
     * 创建ViewPagerView
     */
    private ViewPagerLoadView createLoadView(View view) {
        // Bundles one page's views with its own CouponAdapter so results can be routed to
        // whichever page is current.
        ViewPagerLoadView loadView01 = new ViewPagerLoadView();
        loadView01.view = view;
        loadView01.rl_nomoney = (RelativeLayout) view.findViewById(R.id.rl_nomoney);
        loadView01.rlv = (RefreshListView) view.findViewById(R.id.show_coupon);
        loadView01.tv_nomoney = (TextView) view.findViewById(R.id.tv_nomoney);
        CouponAdapter adapter = new CouponAdapter(getActivity());
        // A click on any coupon opens the account center in the same container and adds it to the
        // back stack, so back returns here.
        adapter.setOnClickLinster(new OnClickLinster() {

            @Override
            public void onClick(View v) {
                AccountCenterFragment moneyRollFragment = new AccountCenterFragment();
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.center_layout_4, moneyRollFragment);
                trans.addToBackStack(null);
                trans.commitAllowingStateLoss();
            }
        });
        loadView01.rlv.setAdapter(adapter);
        loadView01.ca = adapter;
        // Pull-to-refresh uses the shared state, so it reloads into curListView with the current
        // filter.
        loadView01.rlv.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (curList != null) {
                    curList.clear();
                }
                if (colds != null) {
                    colds.clear();
                }
                getCoupon();
            }
        });
        return loadView01;
    }


    /**
     * 获取可使用的优惠券 和 Evoucher
     */
    private void getCoupon() {
        // Starts the two-step load; tag 10 tells onSuccess this is the first response, which then
        // chains to getPublicCoupon. The stored token is sent in the X-Token header and is empty
        // if none was saved.
        String token = preference.getString("mobiToken", "");
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
        /** Head的参数 */
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, true, 10, headMap);
    }

    /** 获取公众号优惠券 */
    private void getPublicCoupon() {
        // Second step of the load, tagged 11; it is called only from onSuccess, after the first
        // response has been filtered.
        String token = preference.getString("mobiToken", "");
        String url = "http://app.coupons.example:20000/rest/coupon/getCoupons?v=" + verName;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, true, 11, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        if (tag == 10) {
            curListView.rlv.onRefreshComplete();
            // 字符串转换成Model类型
            CouponListModel model = gson.fromJson(response, CouponListModel.class);
            // 有返回值
            if (model.getVoucherData() != null && model.getVoucherData().size() > 0) {
                for (int i = 0; i < model.getVoucherData().size(); i++) {
                    // 过滤 是否需要改变
                    handlerData(model.getVoucherData().get(i));
                }
            }
            getPublicCoupon();
        } else if (tag == 11) {
            // 字符串转换成Model类型
            PublicCouponModel model = gson.fromJson(response, PublicCouponModel.class);
            // 有返回值
            if (model.getList() != null && model.getList().size() > 0) {
                for (int i = 0; i < model.getList().size(); i++) {
                    // 过滤 是否需要改变
                    handlerData(model.getList().get(i));
                }
            }
            // Example: the first response has codes A (status U) and B (other status) and the
            // second has B again and C (status D); on the NotUsed page only B is kept, once, and
            // the empty layout is hidden. If handlerData has never run, curList is null and the
            // page is left unchanged.
            CouponAdapter ca = curListView.ca;
            if (curList != null) {
                ca.setAccount(cutAccount);
                ca.changeDatas(curList);
                curListView.rl_nomoney.setVisibility(curList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Adds a coupon to curList only when its code is new for this load and its status fits
     * cutAccount: U for AlreadyUsed, D for InOrderToExpire, and anything else, including null, for
     * NotUsed.
     */
    private void handlerData(CouponModel couponModel) {
        if (curList == null) {
            curList = new ArrayList<CouponModel>();
        }
        if (colds == null) {
            colds = new ArrayList<String>();
        }
        String code = couponModel.getCode();
        if (!colds.contains(code)) {
            // Recorded before filtering, so a rejected code also blocks its later copies.
            colds.add(code);
            CouponModel cm = null;
            switch (cutAccount) {
            case AlreadyUsed:
                if ("U".equalsIgnoreCase(couponModel.getStatus())) {
                    cm = couponModel;
                    // Sets the state on the model object itself, which is the same object the
                    // adapter receives.
                    cm.account = Account.AlreadyUsed;
                }
                break;
            case NotUsed:
                if (!"U".equalsIgnoreCase(couponModel.getStatus()) && !"D".equalsIgnoreCase(couponModel.getStatus())) {
                    cm = couponModel;
                    cm.account = Account.NotUsed;
                }
                break;
            case InOrderToExpire:
                if ("D".equalsIgnoreCase(couponModel.getStatus())) {
                    cm = couponModel;
                    cm.account = Account.InOrderToExpire;
                }
                break;
            default:
                break;
            }
            if (cm != null) {
                curList.add(couponModel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * ViewPager适配器 用于绑定数据视图填充数据
     */
    @SuppressWarnings("hiding")
    public class MPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // Pages live in viewLists, so removing only detaches the view, and instantiateItem can
            // add the same instance back later.
            container.removeView(viewLists.get(position).view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewLists.get(position).view);
            // The page view itself serves as the key object, which is why isViewFromObject
            // compares by identity.
            return viewLists.get(position).view;
        }
    }

    // 请求失败时
    protected void onResponseError(VolleyError error, int tag) {
        // A failure of either request stops the current page's refresh indicator and leaves its
        // list as it was.
        super.onResponseError(error, tag);
        curListView.rlv.onRefreshComplete();
    }

    /**
     * ViewPager 的一个条目
     *
     */
    class ViewPagerLoadView {
        /**
         * Views and adapter of one page, filled in by createLoadView.
         */
        public RefreshListView rlv;
        public TextView tv_nomoney;
        public RelativeLayout rl_nomoney;

        public View view;
        public CouponAdapter ca;
    }
}
