/*
 * Shows a two-column product list for a channel, a category or a pushed link, with sort tabs,
 * paging, product detail navigation and add-to-cart. The arguments decide the header, the data
 * source and which adapter the RefreshListView gets. initData then requests a page whose reply
 * arrives in onSuccess with tag 1, where initPromotionDate merges it and regroups products into
 * rows of two. The recently browsed channel instead deserializes local history for ListAdapterAll.
 * The active sort lives only in which paired tab view is visible, and the refresh and load-more
 * listeners read it back to rebuild the URL.
 */
package com.lorrevo.activitys.channelcategory.fragement;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.components.RefreshListView.OnFooterCliclListener;
import com.renrelin.frame.components.RefreshListView.OnRefreshListener;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.home.model.ChannelProduct;
import com.lorrevo.activitys.more.fragement.VipAreaWebFragment;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BackHandledFragment;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.RegUtil;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.views.RushBuyCountDownTimerView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;

/**
 * 渠道商品界面
 */
@Instrumented
public class ChannelProductCategoryFragment extends BackHandledFragment implements OnClickListener {
    /**
     * Returned by getFragmentName and used as the log tag when the cart count reply cannot be
     * parsed.
     */
    private static final String TAG = "PromotionFragment";
    /**
     * Adapter for server results; it reads its rows from entry.
     */
    private ListAdapter adapter;
    /**
     * Adapter for the recently browsed history; it reads its rows from entryAll.
     */
    private ListAdapterAll adapterAll;
    /**
     * Arguments cached in onCreateView. initViews and every sort method read it without a null
     * check, so the fragment must be created with arguments.
     */
    private Bundle bundle;

    /**
     * Zero-based page index appended to every list URL. Each sort tap and each pull-to-refresh
     * reset it to 0, and load-more increments it before requesting.
     */
    private int currentPage = 0;
    /**
     * Products per page. initPromotionDate compares a reply's size with it to decide whether more
     * pages may follow.
     */
    private int pageSize = 10;

    private List<TextView> tabViewList1 = new ArrayList<TextView>();

    /**
     * Two-decimal price format shared by both adapters, e.g. a price of 12.5 is shown as ¥12.50.
     */
    private DecimalFormat df;
    /**
     * Private preferences opened in onCreate; getHistory reads the serialized browsing history
     * from them.
     */
    private SharedPreferences preferences;
    /**
     * Rows for ListAdapter: each element is a JsonArray of one or two products, rebuilt from
     * dataList after every page.
     */
    private List<JsonArray> entry = new ArrayList<JsonArray>();
    private ImageView fee_icon_imageV1;
    /**
     * Sort tabs come in pairs. The plain view is the tappable tab, and its twin with the suffix 1
     * marks the active sort. The refresh and load-more listeners work out the sort from which twin
     * is shown.
     */
    private TextView tv_hotSale, tv_hotSale1, tv_price_desc1, tv_newPro, tv_newPro1;
    private TextView tv_price_desc;
    /**
     * Three price tab states. After any sort method runs, at most one of them is visible, and that
     * visibility also records the price direction used for paging.
     */
    TextView tv_topRated_desc, tv_topRated_desc2, tv_topRated_asc;
    /**
     * Back buttons: imvLeft belongs to the channel and push header, and ivLeft to the top bar of
     * typeValue pages. onClick compares the clicked view against both.
     */
    private ImageView imvLeft, ivLeft;
    /**
     * Every product loaded so far for the current sort. Page 0 replaces it, and later pages append
     * to it.
     */
    private JsonArray dataList = new JsonArray();
    /**
     * Rows for ListAdapterAll, built from the history list in pairs.
     */
    private List<List<ChannelProduct>> entryAll = new ArrayList<List<ChannelProduct>>();
    /**
     * History list returned by getHistory. initChannel removes items from it two at a time, and
     * when one item is left over this same list object becomes the last row.
     */
    private List<ChannelProduct> tempList = new ArrayList<ChannelProduct>();
    private RefreshListView listView;

    private RelativeLayout hottitleRealyout, rl_top;
    private LinearLayout ll_channel, ll_more;
    private LinearLayout ll_DownTimer;
    /**
     * Countdown shown on a typeValue page that has an end time. Each click handler that leaves
     * this screen stops it.
     */
    private RushBuyCountDownTimerView timerView;
    /**
     * Timer task from the latest cart tap. The tag 5 success branch cancels it, and each tap
     * overwrites this field, so only the most recent task is reachable.
     */
    private MyTimerTask mytask;

    /**
     * type and title start as empty strings, so a channel or default page that never sets type
     * still has a value. typeValue stays null unless a typeValue or Jspush argument supplies it,
     * and that null is what initData tests first.
     */
    private String type = "";
    private String title = "";
    private String typeValue;
    private String fragment;
    /**
     * endtime is parsed as yyyy-MM-dd HH:mm:ss in the device's time zone. showtime must be "1" for
     * the countdown to appear.
     */
    private String endtime, showtime, orderStates;
    /**
     * Host activity cast in onCreate, so the fragment must be attached to a HomeActivity.
     */
    private HomeActivity homeActivity;
    /**
     * Set when a page shorter than pageSize arrives. ListAdapter then hides the divider under the
     * last row.
     */
    boolean isOver = false;
    /**
     * Tab index from the arguments. ToProductDetail uses it to pick the container and also passes
     * it on to the detail page.
     */
    public int stateFlag = 0;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The price format and the preferences are built here, before any view exists, because the
        // adapters created in initViews and the call to getHistory depend on them.
        df = new DecimalFormat("0.00");
        homeActivity = (HomeActivity) getActivity();
        preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        Log.e("tag", "ChannelProductFragment   create");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not applied against a
        // container. The arguments are cached here for initViews.
        View view = inflater.inflate(R.layout.channel_product, null);
        bundle = getArguments();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. stateFlag is read first. initViews then sets type, typeValue and
        // title from the arguments. initData uses those values to choose the first request.
        getIntentBaseInfo();
        initViews(view);
        initData();
    }

    /**
     * Reads stateFlag, which stays 0 when there are no arguments or no such key.
     */
    public void getIntentBaseInfo() {
        if (getArguments() != null) {
            stateFlag = getArguments().getInt("stateFlag");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("tag", "ChannelProductFragment   destory");
    }


    /**
     * Binds the views and configures the header from the first argument key present, checked in
     * the order title, typeValue, Jspush, then none. It then attaches the adapter and listeners
     * that fit the data source.
     */
    private void initViews(View view) {
        ll_channel = (LinearLayout) view.findViewById(R.id.ll_channel);
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);

        tv_hotSale = (TextView) view.findViewById(R.id.tv_hotSale);
        tv_hotSale1 = (TextView) view.findViewById(R.id.tv_hotSale1);
        tv_price_desc = (TextView) view.findViewById(R.id.tv_price_desc);
        tv_price_desc1 = (TextView) view.findViewById(R.id.tv_price_desc1);
        tv_topRated_desc = (TextView) view.findViewById(R.id.tv_topRated_desc);
        tv_topRated_desc2 = (TextView) view.findViewById(R.id.tv_topRated_desc2);
        tv_topRated_asc = (TextView) view.findViewById(R.id.tv_topRated_asc);
        tv_newPro = (TextView) view.findViewById(R.id.tv_newPro);
        tv_newPro1 = (TextView) view.findViewById(R.id.tv_newPro1);
        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);

        ivLeft = (ImageView) view.findViewById(R.id.ivLeft);

        ll_DownTimer = (LinearLayout) view.findViewById(R.id.ll_DownTimer);
        timerView = (RushBuyCountDownTimerView) view.findViewById(R.id.timerView);

        // Each price tab calls a different sort method. Tapping the visible price tab swaps it for
        // the next one, so the tabs cycle between descending and ascending.
        tv_topRated_desc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getPriceDsc();

            }
        });

        tv_topRated_desc2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getPriceDsc2();

            }
        });

        tv_topRated_asc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getPriceAsc();

            }
        });
        // These tabs send topRated, newPro and hotSale through getRq, getXp and getXl. The method
        // names and sort values pair up as they are wired here, not by their view names.
        tv_hotSale.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getRq();

            }
        });
        tv_price_desc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getXp();

            }
        });
        tv_newPro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getXl();

            }
        });
        hottitleRealyout = (RelativeLayout) view.findViewById(R.id.hot_product_relayout);
        // Channel page: the title selects the header icon. An unknown title keeps the layout's
        // default icon but still shows the name.
        if (bundle.containsKey("title")) {
            TextView name = (TextView) view.findViewById(R.id.name_textview1);
            fee_icon_imageV1 = (ImageView) view.findViewById(R.id.fee_icon_imageV1);
            imvLeft = (ImageView) view.findViewById(R.id.imvLeft);
            imvLeft.setOnClickListener(this);
            ll_more.setVisibility(View.VISIBLE);
            title = bundle.getString("title");
            // 热力推荐
            if (title.equals("热力推荐")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_10_grey);
                // A non-empty mTag removes the channel padding, and it does so for this title
                // only.
                if (!StringUtil.isEmpty(bundle.getString("mTag"))) {
                    ll_channel.setPadding(0, 0, 0, 0);
                }
                // 畅销商品
            } else if (title.equals("畅销商品")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_09_grey);
                // 特惠商品
            } else if (title.equals("特惠商品")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_12_grey);
                // TOP10
            } else if (title.equals("TOP10")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_07_grey);
            } else if (title.equals("会员价")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_03_grey);
                // 自有品牌
            } else if (title.equals("自有品牌")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_08_grey);
                // 最近浏览
            } else if (title.equals("最近浏览")) {
                // The history channel has no more link, and it also gets the history adapter
                // further below.
                ll_more.setVisibility(View.GONE);
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_02_grey);
                // 组合价
            } else if (title.equals("组合价")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_04_grey);
            } else if (title.equals("买一送一")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_05_grey);
            } else if (title.equals("单品包邮")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_06_grey);
            } else if (title.equals("立减优惠")) {
                fee_icon_imageV1.setBackgroundResource(R.drawable.icon_13_grey);
            }
            name.setText(title);
        } else if (bundle.containsKey("typeValue")) {
            ivLeft.setOnClickListener(this);
            fragment = bundle.getString("fragment", "");
            if (!fragment.equals("")) {
                ll_channel.setPadding(0, 0, 0, 0);
            }
            typeValue = bundle.getString("typeValue");
            type = bundle.getString("type");
            title = bundle.getString("titles");
            endtime = bundle.getString("endtime", "");
            // showtime defaults to "0", so the countdown appears only when the caller passes "1"
            // together with a non-empty endtime.
            showtime = bundle.getString("showtime", "0");
            hottitleRealyout.setVisibility(View.GONE);
            ll_more.setVisibility(View.GONE);
            rl_top.setVisibility(View.VISIBLE);
            TextView name = (TextView) view.findViewById(R.id.tv_title);
            name.setText(title);
            if (endtime != null && !endtime.equals("") && "1".equals(showtime)) {
                ll_DownTimer.setVisibility(View.VISIBLE);
                // Splits the remaining milliseconds into timer fields. For example, 90061001 ms
                // left gives 1 day, 1 hour, 1 minute, 1 second and 1 ms. An end time that is now
                // or already past shows zeros and stops the timer.
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {

                    long temp = simpleDateFormat1.parse(endtime).getTime() - date.getTime();
                    if (temp > 0) {
                        int day = (int) (temp / 1000 / 3600 / 24);
                        int hour = (int) (temp / 1000 / 3600 % 24);
                        int minut = (int) (temp / 1000 / 60 % 60);
                        int scond = (int) (temp / 1000 % 60);
                        int sscond = (int) (temp % 1000);
                        timerView.setTime(day, hour, minut, scond, sscond);
                        timerView.start();
                    } else {
                        timerView.setTime(0, 0, 0, 0, 0);
                        timerView.stop();
                    }
                } catch (ParseException e) {
                    // An endtime that does not match the pattern is only logged. The countdown row
                    // stays visible, and setTime is not called.
                    e.printStackTrace();
                }
            }

        } else if (bundle.containsKey("Jspush")) {
            fee_icon_imageV1 = (ImageView) view.findViewById(R.id.fee_icon_imageV1);
            hottitleRealyout.setBackgroundResource(R.drawable.item_grey_backdraw);
            imvLeft = (ImageView) view.findViewById(R.id.imvLeft);
            fee_icon_imageV1.setVisibility(View.GONE);
            type = bundle.getString("types");
            typeValue = bundle.getString("typeValues");
            title = bundle.getString("titles");

            imvLeft.setOnClickListener(this);
            ll_more.setVisibility(View.GONE);
            TextView name = (TextView) view.findViewById(R.id.name_textview1);
            name.setText(title);
        } else {
            // No recognized key: only the hot title layout is shown, and title stays empty.
            hottitleRealyout.setVisibility(View.VISIBLE);

        }
        listView = (RefreshListView) view.findViewById(R.id.pro_listview);
        // Both adapters are created, but only one is attached, chosen by the title.
        adapterAll = new ListAdapterAll(homeActivity);
        adapter = new ListAdapter(getActivity());
        // The recently browsed channel supports only pull-to-refresh, which rereads local history.
        // It has no footer paging.
        if (title != null && title.equals("最近浏览")) {
            listView.setAdapter(adapterAll);
            listView.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    initData();

                }
            });
        } else {
            listView.setAdapter(adapter);
            listView.setOver(false);
            listView.setOnFooterClickListener(new OnFooterCliclListener() {
                // Advances the page and rebuilds the URL for the active sort. The checks run in
                // order and the first shown marker wins, so when several markers are visible the
                // earlier branch decides. If no marker is shown, initData reloads from its own
                // source with the advanced page.
                @Override
                public void onLoadMore() {
                    currentPage++;
                    // isShown is true only when the view and all its ancestors are visible, so the
                    // markers are compared as the user sees them.
                    if (tv_hotSale1.isShown()) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=topRated";
                        stringRequest(url, false, 1, null);
                    } else if (tv_price_desc1.isShown()) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=newPro";
                        stringRequest(url, false, 1, null);
                    } else if (tv_topRated_asc.isShown() && tv_topRated_asc.getVisibility() == View.VISIBLE) {
                        // tv_topRated_asc is shown after getPriceDsc or getPriceDsc2, which both
                        // sent price-desc. tv_topRated_desc2 is shown after getPriceAsc, which
                        // sent price-asc.
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=price-desc";
                        stringRequest(url, false, 1, null);
                    } else if (tv_topRated_desc.isShown() && tv_topRated_desc.getVisibility() == View.VISIBLE) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=price-asc";
                        stringRequest(url, false, 1, null);
                    } else if (tv_topRated_desc2.isShown() && tv_topRated_desc2.getVisibility() == View.VISIBLE) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=price-asc";
                        stringRequest(url, false, 1, null);
                    } else if (tv_newPro1.isShown()) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=hotSale";
                        stringRequest(url, false, 1, null);
                    } else {
                        initData();
                    }

                }
            });
            // Pull-to-refresh goes back to page 0 and repeats the request for the active sort, so
            // initPromotionDate replaces dataList instead of appending to it. The price checks run
            // in a different order from load-more but map each marker to the same sort value.
            listView.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    currentPage = 0;
                    if (tv_hotSale1.isShown()) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=topRated";
                        stringRequest(url, false, 1, null);
                    } else if (tv_price_desc1.isShown()) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=newPro";
                        stringRequest(url, false, 1, null);
                    } else if (tv_topRated_desc.isShown() && tv_topRated_desc.getVisibility() == View.VISIBLE) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=price-asc";
                        stringRequest(url, false, 1, null);
                    } else if (tv_topRated_desc2.isShown() && tv_topRated_desc2.getVisibility() == View.VISIBLE) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=price-asc";
                        stringRequest(url, false, 1, null);
                    } else if (tv_topRated_asc.isShown() && tv_topRated_asc.getVisibility() == View.VISIBLE) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=price-desc";
                        stringRequest(url, false, 1, null);
                    } else if (tv_newPro1.isShown()) {
                        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=hotSale";
                        stringRequest(url, false, 1, null);
                    } else {
                        initData();
                    }

                }
            });
        }
    }

    /**
     * There are three sources. With typeValue set, a non-null type means typeValue is already the
     * request URL, to which the page is added; otherwise typeValue is a category code that is escaped into the category
     * query. The recently browsed channel reads local history. Anything else uses the "url"
     * argument sorted by topRated.
     */
    private void initData() {
        if (typeValue != null) {
            String url;
            if (type != null) {
                url = typeValue + "&currentPage=" + currentPage + "&pageSize=" + pageSize;
            } else {

                String typevalue = RegUtil.escape(typeValue);

                url = "https://shop.example/infinitycommercewebservices/v1/infinity/" + "products/" + typevalue + "?type=CAT&" + "currentPage=" + currentPage + "&pageSize=" + pageSize;
            }

            // Tag 1 routes the reply to onSuccess, which fills the list through initPromotionDate.
            stringRequest(url, true, 1, null);
        } else if (title.equals("最近浏览")) {
            initChannel();
        } else {
            String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize + "&sort=topRated";
            stringRequest(url, true, 1, null);
        }
    }

    /**
     * Dispatches by request tag: 1 is a product page, 5 is a cart add and 8 is the cart summary.
     */
    @SuppressWarnings("unchecked")
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        // 有响应数据，访问成功
        switch (tag) {
            case 1:
                // The refresh indicator ends first, so it stops even when the reply is empty or
                // has no products. Such replies leave the current rows unchanged.
                listView.onRefreshComplete();
                if (!StringUtil.isEmpty(response)) {
                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                    if (obj != null && obj.has("products")) {
                        JsonArray array = obj.get("products").getAsJsonArray();
                        if (array != null && array.size() > 0) {
                            initPromotionDate(array);
                        }
                    }
                }
                break;
            case 5:

                // The cart add succeeded, so the pending timer task from the tap is cancelled
                // before the toast and the count refresh.
                if (mytask != null) {
                    mytask.cancel();
                }
                ToastUtil.show(homeActivity, "已加入购物车");
                initCartData();
                break;
            case 8:
                try {
                    // Reads itemCount from the cart summary as a string and hands it to
                    // HomeActivity. A reply without that key is only logged.
                    String count = JSONObjectInstrumentation.init(response).getString("itemCount");
                    homeActivity.setCartCount(count);

                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Requests the mini cart with tag 8, so its reply updates the cart count in onSuccess.
     */
    private void initCartData() {
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/" + "cart?isMini=true";
        stringRequest(url, false, 8, null);
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        switch (tag) {
            case 5:
                // A failure without a network response, such as a Volley timeout, shows no toast.
                if (error.networkResponse != null) {
                    String data = null;
                    try {
                        byte[] data1 = error.networkResponse.data;
                        data = new String(data1, "utf-8");
                        if (data != null && !data.equals("")) {
                            try {
                                // errorCode falls back to "nodata" when it is absent. Only the two
                                // codes below produce a toast; any other code, or a body that is
                                // not JSON, shows nothing from this method.
                                String errorCode = JSONObjectInstrumentation.init(data).optString("errorCode", "nodata");

                                if (errorCode.equals("E130002")) {
                                    ToastUtil.show(getActivity(), "库存不足");
                                    return;
                                }
                                if (errorCode.equals("E200000")) {
                                    ToastUtil.show(getActivity(), "系统错误");
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            case 8:
                // Any failure of the cart summary shows the generic system error toast.
                ToastUtil.show(getActivity(), "系统错误");
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("rawtypes")
    private void initChannel() {
        tempList = getHistory();
        // The refresh ends at once because the data comes from local preferences, not from a
        // request.
        listView.onRefreshComplete();
        entryAll.clear();
        if (tempList != null && tempList.size() > 0) {
            int size = tempList.size() / 2;
            for (int i = 0; i < size; i++) {
                List data = new ArrayList();
                data.add(tempList.remove(0));
                data.add(tempList.remove(0));
                entryAll.add(data);
            }
            if (tempList.size() > 0) {
                entryAll.add(tempList);
            }
            adapterAll.notifyDataSetChanged();

        }

    }

    /**
     * Decodes the Base64 historyList preference and deserializes it with Java serialization into a
     * list of ChannelProduct. It returns null when the preference is empty or when reading or
     * class lookup fails, and each such failure is only logged.
     */
    private List<ChannelProduct> getHistory() {

        List<ChannelProduct> modellist = null;
        String tempBase64 = preferences.getString("historyList", "");
        if (!StringUtil.isEmpty(tempBase64)) {
            // Base64 from Apache Commons Codec turns the stored text back into the serialized
            // bytes.
            byte[] base64 = Base64.decodeBase64(tempBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                modellist = (List<ChannelProduct>) ois.readObject();

            } catch (StreamCorruptedException e) {
                LogUtil.e("HomePageAdapter", e.getMessage());
            } catch (IOException e) {
                LogUtil.e("HomePageAdapter", e.getMessage());
            } catch (ClassNotFoundException e) {
                LogUtil.e("HomePageAdapter", e.getMessage());
            }

        }
        return modellist;

    }

    /**
     * Merges a page into dataList and regroups all of it into rows of two. A full page of 10 items
     * tells the list that more may follow, and a shorter page sets isOver. For example, pages of
     * 10 and then 3 items give 13 products: six full rows and a final row of one.
     */
    private void initPromotionDate(JsonArray list) {
        if (currentPage == 0) {
            // A new array on page 0 drops the rows of the previous sort or of the earlier refresh.
            dataList = new JsonArray();
            dataList.addAll(list);
        } else {
            dataList.addAll(list);
        }
        // The list's over flag is true only for a full page, and false together with isOver for
        // anything shorter.
        if (list.size() == pageSize) {
            listView.setOver(true);
        } else {
            listView.setOver(false);
            isOver = true;
        }
        JsonArray tempList = new JsonArray();
        // Rows are cut from a copy because remove(0) empties the array it works on, and dataList
        // must keep every product for the next page.
        tempList.addAll(dataList);
        entry.clear();
        int size = tempList.size() / 2;
        for (int i = 0; i < size; i++) {
            JsonArray data = new JsonArray();
            data.add(tempList.remove(0));
            data.add(tempList.remove(0));
            entry.add(data);
        }
        if (tempList.size() > 0) {
            entry.add(tempList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Renders each entry row as a left and a right product cell, parsed directly from the server
     * JSON. ListAdapterAll uses the same row layout.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private RelativeLayout.LayoutParams params;

        /**
         * The image height is half of the screen width minus twice 20dp. For example, if dip2px
         * returns 60 on a 1080 px screen, the height is (1080 - 120) / 2 = 480 px.
         */
        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            int width = ScreenUtils.getScreenWidth(context);
            int dpwidth = ScreenUtils.dip2px(context, 20);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (width - dpwidth * 2) / 2);
        }

        @Override
        public int getCount() {
            return entry.size();
        }

        @Override
        public Object getItem(int position) {
            return entry.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // View holder pattern: the Holder stored in the view's tag saves the findViewById
            // lookups when a row is reused.
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = inflater.inflate(R.layout.channel_list_item, null);
                holder.productLeftImageV = (ImageView) view.findViewById(R.id.product_left_imagev);
                holder.oldPriceLeftTextV = (TextView) view.findViewById(R.id.price_old_left_textv);
                holder.newPriceLeftTextV = (TextView) view.findViewById(R.id.price_new_left_textv);
                holder.productNameLeftTextV = (TextView) view.findViewById(R.id.product_name_left_textv);
                holder.buyProLeftImageV = (ImageView) view.findViewById(R.id.buy_product_imagev);

                holder.productRightImageV = (ImageView) view.findViewById(R.id.product_right_imagev);
                holder.oldPriceRightTextV = (TextView) view.findViewById(R.id.price_old_right_textv);
                holder.newPriceRightTextV = (TextView) view.findViewById(R.id.price_new_right_textv);
                holder.productNameRightTextV = (TextView) view.findViewById(R.id.product_name_right_textv);
                holder.buyProRightImageV = (ImageView) view.findViewById(R.id.buy_product_imagev_right);
                holder.lineView = view.findViewById(R.id.line_bottom_view);
                holder.rightLayout = (LinearLayout) view.findViewById(R.id.pro_right_layout);
                holder.nopro_left_textview = (TextView) view.findViewById(R.id.nopro_left_textview);
                holder.nopro_right_textview = (TextView) view.findViewById(R.id.nopro_right_textview);


                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // A row holds one or two products. code, price.value, potentialPromotions and name are
            // read without has() checks, so every product object must carry them.
            JsonArray jList = entry.get(position);
            JsonObject proModel;
            if (jList != null && jList.size() > 0) {
                if (jList.get(0) != null) {
                    proModel = (JsonObject) jList.get(0);
                    holder.productLeftImageV.setLayoutParams(params);
                    // The placeholder is shown until the image loader fills the view.
                    holder.productLeftImageV.setImageResource(R.drawable.defaultx);

                    // Stock status drives the buy button. Out of stock shows the disabled icon and
                    // makes the button unclickable; otherwise a listener adds this product code to
                    // the cart.
                    if (proModel.has("stockLevelStatus")) {
                        if (proModel.getAsJsonObject("stockLevelStatus").get("codeLowerCase").getAsString()
                                .equalsIgnoreCase("outOfStock")) {
                            holder.nopro_left_textview.setVisibility(View.VISIBLE);
                            holder.buyProLeftImageV.setImageResource(R.drawable.buyx);
                            holder.buyProLeftImageV.setClickable(false);
                        } else {
                            holder.nopro_left_textview.setVisibility(View.GONE);
                            holder.buyProLeftImageV.setImageResource(R.drawable.buy);
                            holder.buyProLeftImageV.setOnClickListener(
                                    new AddShoppingCart(proModel.get("code").getAsString(), holder.productLeftImageV, holder.buyProLeftImageV));
                        }
                    }
                    if (proModel.has("images")) {
                        // Only the first image is used, and its url gets an http: prefix before
                        // loading.
                        JsonObject images = proModel.get("images").getAsJsonArray().get(0).getAsJsonObject();
                        ImageLoader.getInstance().displayImage("http:" + images.get("url").getAsString(), holder.productLeftImageV);
                    }

                    holder.productLeftImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
                    holder.newPriceLeftTextV.setVisibility(View.GONE);
                    String price = proModel.get("price").getAsJsonObject().get("value").getAsString();
                    // The base price is shown plain at first. A member price or a fixed-price
                    // promotion below adds the new price and strikes this one through.
                    holder.oldPriceLeftTextV.setText("\u00A5" + df.format(Float.valueOf(price)));
                    holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    JsonArray promotions = proModel.get("potentialPromotions").getAsJsonArray();
                    // A memberPrice key takes precedence: promotions are not examined when it
                    // exists, even if it has no value.
                    if (proModel.has("memberPrice")) {
                        JsonObject memObj = proModel.get("memberPrice").getAsJsonObject();
                        if (memObj != null && memObj.has("value")) {
                            String value = memObj.get("value").getAsString();
                            holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
                            holder.newPriceLeftTextV.setText("\u00A5" + df.format(Float.valueOf(value)).toString());
                            holder.oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                    } else if (promotions.size() > 0) {
                        // Every promotion of type 固定价格 with a non-empty specificAttrs overwrites
                        // the new price, so the last match wins. Its first attribute is taken as
                        // the price.
                        for (int j = 0; j < promotions.size(); j++) {
                            JsonObject promot = promotions.get(j).getAsJsonObject();
                            if (promot.get("promotionType").getAsString().equals("固定价格")
                                    && promot.has("specificAttrs") && promot.get("specificAttrs") != null) {
                                if (promot.get("specificAttrs").getAsJsonArray().size() > 0) {
                                    String specificAttrs = promot.get("specificAttrs").getAsJsonArray().get(0).getAsString();
                                    holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
                                    holder.newPriceLeftTextV.setText("\u00A5" + df.format(Float.valueOf(specificAttrs)));
                                    holder.oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                }
                            }
                        }

                    } else {
                        holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

                    }

                    holder.productNameLeftTextV.setText(proModel.get("name").getAsString());
                }
                // The right cell mirrors the left one for the second product of a full pair.
                if (jList.size() == 2 && jList.get(1) != null) {
                    proModel = (JsonObject) jList.get(1);
                    holder.productRightImageV.setLayoutParams(params);
                    holder.productRightImageV.setImageResource(R.drawable.defaultx);


                    if (proModel.has("stockLevelStatus")) {
                        if (proModel.getAsJsonObject("stockLevelStatus").get("codeLowerCase").getAsString()
                                .equalsIgnoreCase("outOfStock")) {
                            holder.nopro_right_textview.setVisibility(View.VISIBLE);
                            holder.buyProRightImageV.setImageResource(R.drawable.buyx);
                            holder.buyProRightImageV.setClickable(false);
                        } else {
                            holder.nopro_right_textview.setVisibility(View.GONE);
                            holder.buyProRightImageV.setImageResource(R.drawable.buy);
                            holder.buyProRightImageV.setOnClickListener(
                                    new AddShoppingCart(proModel.get("code").getAsString(), holder.productRightImageV, holder.buyProRightImageV));
                        }
                    }

                    if (proModel.has("images")) {
                        JsonObject images = proModel.get("images").getAsJsonArray().get(0).getAsJsonObject();
                        ImageLoader.getInstance().displayImage("http:" + images.get("url").getAsString(), holder.productRightImageV);
                    }
                    holder.productRightImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
                    holder.newPriceRightTextV.setVisibility(View.GONE);
                    String price = proModel.get("price").getAsJsonObject().get("value").getAsString();
                    holder.oldPriceRightTextV.setText("\u00A5" + df.format(Float.valueOf(price)));
                    holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    JsonArray promotions = proModel.get("potentialPromotions").getAsJsonArray();
                    if (proModel.has("memberPrice")) {
                        JsonObject memObj = proModel.get("memberPrice").getAsJsonObject();
                        if (memObj != null && memObj.has("value")) {
                            String value = memObj.get("value").getAsString();
                            holder.newPriceRightTextV.setVisibility(View.VISIBLE);
                            holder.newPriceRightTextV.setText("\u00A5" + df.format(Float.valueOf(value)));
                            holder.oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                    } else if (promotions.size() > 0) {
                        for (int j = 0; j < promotions.size(); j++) {
                            JsonObject promot = promotions.get(j).getAsJsonObject();
                            if (promot.get("promotionType").getAsString().equals("固定价格")
                                    && promot.has("specificAttrs") && promot.get("specificAttrs") != null) {
                                if (promot.get("specificAttrs").getAsJsonArray().size() > 0) {
                                    String specificAttrs = promot.get("specificAttrs").getAsJsonArray().get(0).getAsString();
                                    holder.newPriceRightTextV.setVisibility(View.VISIBLE);
                                    holder.newPriceRightTextV.setText("\u00A5" + df.format(Float.valueOf(specificAttrs)));
                                    holder.oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                }

                            }
                        }

                    } else {
                        holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);

                    }
                    holder.productNameRightTextV.setText(proModel.get("name").getAsString());

                    holder.rightLayout.setVisibility(View.VISIBLE);

                } else {

                    // A one-product row hides the right layout with INVISIBLE rather than GONE, so
                    // the layout keeps its space.
                    holder.rightLayout.setVisibility(View.INVISIBLE);
                }

                // The divider under the last row is hidden only once a short page has set isOver.
                // Until then this method leaves the divider visibility as it is.
                if (isOver) {
                    if (position == entry.size() - 1) {
                        holder.lineView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.lineView.setVisibility(View.VISIBLE);

                    }
                }
            }
            return view;
        }

        class Holder {

            ImageView productLeftImageV;
            TextView oldPriceLeftTextV;
            TextView newPriceLeftTextV;
            TextView productNameLeftTextV;
            ImageView buyProLeftImageV;

            ImageView productRightImageV;
            TextView oldPriceRightTextV;
            TextView newPriceRightTextV;
            TextView productNameRightTextV;
            ImageView buyProRightImageV;
            TextView nopro_left_textview;
            TextView nopro_right_textview;
            View lineView;
            LinearLayout rightLayout;
        }
    }

    class ListAdapterAll extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private RelativeLayout.LayoutParams params;

        public ListAdapterAll(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            int width = ScreenUtils.getScreenWidth(context);
            int dpwidth = ScreenUtils.dip2px(context, 20);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (width - dpwidth * 2) / 2);
        }

        @Override
        public int getCount() {
            return entryAll.size();
        }

        @Override
        public Object getItem(int position) {
            return entryAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = inflater.inflate(R.layout.channel_list_item, null);
                holder.productLeftImageV = (ImageView) view.findViewById(R.id.product_left_imagev);
                holder.oldPriceLeftTextV = (TextView) view.findViewById(R.id.price_old_left_textv);
                holder.newPriceLeftTextV = (TextView) view.findViewById(R.id.price_new_left_textv);
                holder.productNameLeftTextV = (TextView) view.findViewById(R.id.product_name_left_textv);
                holder.buyProLeftImageV = (ImageView) view.findViewById(R.id.buy_product_imagev);
                holder.nopro_left_textview = (TextView) view.findViewById(R.id.nopro_left_textview);

                holder.productRightImageV = (ImageView) view.findViewById(R.id.product_right_imagev);
                holder.oldPriceRightTextV = (TextView) view.findViewById(R.id.price_old_right_textv);
                holder.newPriceRightTextV = (TextView) view.findViewById(R.id.price_new_right_textv);
                holder.productNameRightTextV = (TextView) view.findViewById(R.id.product_name_right_textv);
                holder.buyProRightImageV = (ImageView) view.findViewById(R.id.buy_product_imagev_right);
                holder.nopro_right_textview = (TextView) view.findViewById(R.id.nopro_right_textview);
                holder.rightLayout = (LinearLayout) view.findViewById(R.id.pro_right_layout);
                holder.lineView = view.findViewById(R.id.line_bottom_view);


                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            List<ChannelProduct> channelList = entryAll.get(position);
            ChannelProduct proModel;
            if (channelList != null && channelList.size() > 0) {
                if (channelList.get(0) != null) {
                    proModel = channelList.get(0);
                    holder.productLeftImageV.setLayoutParams(params);

                    // The stored image url is passed on as is, with no http: prefix and no
                    // placeholder set first.
                    ImageLoader.getInstance().displayImage(proModel.getImageUrl(), holder.productLeftImageV);
                    holder.productLeftImageV.setOnClickListener(new ToProductDetail(proModel.getId()));
                    holder.oldPriceLeftTextV.setText("\u00A5" + df.format(StringUtil.toDouble(proModel.getOriginalPrice())));
                    // For history items, a promotion price of "0" means there is none. A member
                    // price set afterwards overrides the new price shown and clears the
                    // strike-through. Rows are reused, so both are cleared first.
                    holder.newPriceLeftTextV.setVisibility(View.GONE);
                    holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    if (!StringUtil.isEmpty(proModel.getPromotionPrice())) {
                        if (!proModel.getPromotionPrice().equals("0")) {
                            holder.oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            holder.newPriceLeftTextV.setText("\u00A5" + df.format(StringUtil.toDouble(proModel.getPromotionPrice())));
                            holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!StringUtil.isEmpty(proModel.getMemberPrice())) {
                        holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                        double price = Double.parseDouble(proModel.getMemberPrice());
                        // This pattern gives the same output as df, e.g. 8 becomes 8.00.
                        DecimalFormat dft = new DecimalFormat("######0.00");
                        String later = dft.format(price);
                        holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
                        holder.newPriceLeftTextV.setText("\u00A5" + later);
                    }

                    holder.productNameLeftTextV.setText(proModel.getProductName());
                    // Only the exact string outOfStock disables buying here; the comparison is
                    // case-sensitive, unlike the equalsIgnoreCase check in ListAdapter. The
                    // listener is removed rather than the button being made unclickable.
                    if (!StringUtil.isEmpty(proModel.getStockLevelStatus()) && proModel.getStockLevelStatus().equals("outOfStock")) {
                        holder.nopro_left_textview.setVisibility(View.VISIBLE);
                        holder.buyProLeftImageV.setImageResource(R.drawable.buyx);
                        holder.buyProLeftImageV.setOnClickListener(null);
                    } else {
                        holder.nopro_left_textview.setVisibility(View.GONE);
                        holder.buyProLeftImageV.setImageResource(R.drawable.buy);
                        holder.buyProLeftImageV.setOnClickListener(
                                new AddShoppingCart(proModel.getId(), holder.productLeftImageV, holder.buyProLeftImageV));
                    }

                }
                if (channelList.size() == 2 && channelList.get(1) != null) {
                    proModel = channelList.get(1);
                    holder.productRightImageV.setLayoutParams(params);

                    ImageLoader.getInstance().displayImage(proModel.getImageUrl(), holder.productRightImageV);
                    holder.productRightImageV.setOnClickListener(new ToProductDetail(proModel.getId()));
                    holder.oldPriceRightTextV.setText("\u00A5" + df.format(StringUtil.toDouble(proModel.getOriginalPrice())));
                    holder.newPriceRightTextV.setVisibility(View.GONE);
                    holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    if (!StringUtil.isEmpty(proModel.getPromotionPrice())) {
                        if (!proModel.getPromotionPrice().equals("0")) {
                            holder.oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            holder.newPriceRightTextV.setText("\u00A5" + df.format(StringUtil.toDouble(proModel.getPromotionPrice())));
                            holder.newPriceRightTextV.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!StringUtil.isEmpty(proModel.getMemberPrice())) {
                        holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                        double price = Double.parseDouble(proModel.getMemberPrice());
                        DecimalFormat dft = new DecimalFormat("######0.00");
                        String later = dft.format(price);
                        holder.newPriceRightTextV.setVisibility(View.VISIBLE);
                        holder.newPriceRightTextV.setText("\u00A5" + later);
                    }
                    holder.productNameRightTextV.setText(proModel.getProductName());
                    holder.rightLayout.setVisibility(View.VISIBLE);
                    if (!StringUtil.isEmpty(proModel.getStockLevelStatus()) && proModel.getStockLevelStatus().equals("outOfStock")) {
                        holder.nopro_right_textview.setVisibility(View.VISIBLE);
                        holder.buyProRightImageV.setImageResource(R.drawable.buyx);
                        holder.buyProRightImageV.setOnClickListener(null);
                    } else {
                        holder.nopro_right_textview.setVisibility(View.GONE);
                        holder.buyProRightImageV.setImageResource(R.drawable.buy);
                        holder.buyProRightImageV.setOnClickListener(
                                new AddShoppingCart(proModel.getId(), holder.productRightImageV, holder.buyProRightImageV));
                    }
                } else {

                    holder.rightLayout.setVisibility(View.INVISIBLE);
                }
                // Unlike ListAdapter, the divider under the last history row is always hidden, and
                // it is shown again on every other row.
                if (position == entryAll.size() - 1) {
                    holder.lineView.setVisibility(View.INVISIBLE);
                } else {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        class Holder {

            ImageView productLeftImageV;
            TextView oldPriceLeftTextV;
            TextView newPriceLeftTextV;
            TextView productNameLeftTextV;
            ImageView buyProLeftImageV;

            ImageView productRightImageV;
            TextView oldPriceRightTextV;
            TextView newPriceRightTextV;
            TextView productNameRightTextV;
            ImageView buyProRightImageV;

            LinearLayout rightLayout;
            View lineView;
            TextView nopro_left_textview;
            TextView nopro_right_textview;
        }
    }

    /**
     * Opens the detail page for one product code in the container that matches stateFlag. It hides
     * this fragment instead of replacing it.
     */
    class ToProductDetail implements OnClickListener {
        private String code = "";

        public ToProductDetail(String code) {
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            // The countdown is stopped before leaving this screen.
            timerView.stop();
            ProductDetailFragement productDetailFragement = new ProductDetailFragement();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putInt("stateFlag", stateFlag);
            productDetailFragement.setArguments(bundle);
            // stateFlag values 0 and 1 share center_layout_1, and the values 2 to 5 each map to
            // their own container.
            if (stateFlag == 0 || stateFlag == 1) {
                transaction.add(R.id.center_layout_1, productDetailFragement,
                        "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            } else if (stateFlag == 2) {
                transaction.add(R.id.center_layout_2, productDetailFragement,
                        "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            } else if (stateFlag == 3) {
                transaction.add(R.id.center_layout_3, productDetailFragement,
                        "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            } else if (stateFlag == 4) {
                transaction.add(R.id.center_layout_4, productDetailFragement,
                        "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            } else if (stateFlag == 5) {
                transaction.add(R.id.center_layout_5, productDetailFragement,
                        "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            }
            // Hiding this fragment and adding the transaction to the back stack means that popping
            // the stack shows this fragment again with its views and list intact.
            transaction.hide(ChannelProductCategoryFragment.this);
            transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            // commitAllowingStateLoss commits even after the activity has saved its state. The
            // cost is that this transaction is lost if the activity is recreated from that state.
            transaction.commitAllowingStateLoss();

        }

    }

    /**
     * Replaces the content of center_layout_1 with a web page for the url and sets fragment to "1"
     * in its arguments. Unlike ToProductDetail, it replaces this fragment instead of hiding it.
     */
    @SuppressWarnings("unused")
    class ToWebViewDetail implements OnClickListener {
        private String url = "";

        public ToWebViewDetail(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            VipAreaWebFragment fragment = new VipAreaWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("fragment", "1");
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.center_layout_1, fragment, "VipAreaWebFragment1");
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            timerView.stop();

        }

    }

    /**
     * Both back buttons pop the back stack and stop the countdown. A click from any other view
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == imvLeft) {
            getFragmentManager().popBackStack();
            timerView.stop();
        } else if (v == ivLeft) {
            getFragmentManager().popBackStack();
            timerView.stop();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Each sort method restarts at page 0, requests the first page, marks its tab by showing the
     * twin view, scrolls to the top and sets the price tabs again. getRq sends topRated and marks
     * tv_hotSale1. The price tab returns to its first state, labelled with the up arrow.
     */
    public void getRq() {
        currentPage = 0;
        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize
                + "&sort=topRated";
        stringRequest(url, true, 1, null);
        // The twin views set here are the markers that onRefresh and onLoadMore check later.
        tv_hotSale1.setVisibility(View.VISIBLE);
        tv_hotSale.setVisibility(View.GONE);
        tv_price_desc.setVisibility(View.VISIBLE);
        tv_price_desc1.setVisibility(View.GONE);
        tv_newPro.setVisibility(View.VISIBLE);
        tv_newPro1.setVisibility(View.GONE);
        listView.setSelection(0);// 返回到顶部
        tv_topRated_desc.setVisibility(View.VISIBLE);
        tv_topRated_asc.setVisibility(View.GONE);
        tv_topRated_desc2.setVisibility(View.GONE);
        tv_topRated_desc.setText("价格↑");
    }

    /**
     * Sends newPro and marks tv_price_desc1 as the active tab. The price tab returns to its first
     * state.
     */
    public void getXp() {
        currentPage = 0;
        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize
                + "&sort=newPro";
        stringRequest(url, true, 1, null);
        tv_hotSale.setVisibility(View.VISIBLE);
        tv_hotSale1.setVisibility(View.GONE);
        tv_price_desc.setVisibility(View.GONE);
        tv_price_desc1.setVisibility(View.VISIBLE);
        tv_newPro.setVisibility(View.VISIBLE);
        tv_newPro1.setVisibility(View.GONE);
        listView.setSelection(0);// 返回到顶部
        tv_topRated_desc.setText("价格↑");
        tv_topRated_desc.setVisibility(View.VISIBLE);
        tv_topRated_asc.setVisibility(View.GONE);
        tv_topRated_desc2.setVisibility(View.GONE);

    }

    /**
     * Sends hotSale and marks tv_newPro1 as the active tab. The price tab returns to its first
     * state.
     */
    public void getXl() {
        currentPage = 0;
        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize
                + "&sort=hotSale";
        stringRequest(url, true, 1, null);
        tv_hotSale.setVisibility(View.VISIBLE);
        tv_hotSale1.setVisibility(View.GONE);
        tv_price_desc.setVisibility(View.VISIBLE);
        tv_price_desc1.setVisibility(View.GONE);
        tv_newPro.setVisibility(View.GONE);
        tv_newPro1.setVisibility(View.VISIBLE);
        listView.setSelection(0);// 返回到顶部
        tv_topRated_desc.setText("价格↑");
        tv_topRated_desc.setVisibility(View.VISIBLE);
        tv_topRated_asc.setVisibility(View.GONE);
        tv_topRated_desc2.setVisibility(View.GONE);

    }

    /**
     * First price tap: requests price-desc and swaps tv_topRated_desc for tv_topRated_asc with the
     * down arrow. No twin of a text tab stays shown, so paging takes the sort from
     * tv_topRated_asc.
     */
    public void getPriceDsc() {
        currentPage = 0;
        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize
                + "&sort=price-desc";
        stringRequest(url, true, 1, null);
        tv_hotSale.setVisibility(View.VISIBLE);
        tv_hotSale1.setVisibility(View.GONE);
        tv_price_desc.setVisibility(View.VISIBLE);
        tv_price_desc1.setVisibility(View.GONE);
        tv_newPro.setVisibility(View.VISIBLE);
        tv_newPro1.setVisibility(View.GONE);
        listView.setSelection(0);// 返回到顶部
        tv_topRated_desc.setVisibility(View.GONE);
        tv_topRated_desc.setText("价格↑");
        tv_topRated_desc2.setVisibility(View.GONE);
        tv_topRated_asc.setText("价格↓");
        tv_topRated_asc.setVisibility(View.VISIBLE);

    }

    /**
     * Tap on tv_topRated_asc: requests price-asc and shows tv_topRated_desc2 with the up arrow. A
     * tap on that view leads to getPriceDsc2.
     */
    public void getPriceAsc() {
        currentPage = 0;
        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize
                + "&sort=price-asc";
        stringRequest(url, true, 1, null);
        tv_hotSale.setVisibility(View.VISIBLE);
        tv_hotSale1.setVisibility(View.GONE);
        tv_price_desc.setVisibility(View.VISIBLE);
        tv_price_desc1.setVisibility(View.GONE);
        tv_newPro.setVisibility(View.VISIBLE);
        tv_newPro1.setVisibility(View.GONE);
        listView.setSelection(0);// 返回到顶部
        tv_topRated_desc.setVisibility(View.GONE);
        tv_topRated_desc.setText("价格↓");
        tv_topRated_asc.setVisibility(View.GONE);
        tv_topRated_desc2.setVisibility(View.VISIBLE);
        tv_topRated_desc2.setText("价格↑");

    }

    /**
     * Tap on tv_topRated_desc2: it produces the same request and tab state as getPriceDsc, so
     * further taps alternate between getPriceAsc and this method.
     */
    public void getPriceDsc2() {
        currentPage = 0;
        String url = bundle.getString("url") + "&currentPage=" + currentPage + "&pageSize=" + pageSize
                + "&sort=price-desc";
        stringRequest(url, true, 1, null);
        tv_hotSale.setVisibility(View.VISIBLE);
        tv_hotSale1.setVisibility(View.GONE);
        tv_price_desc.setVisibility(View.VISIBLE);
        tv_price_desc1.setVisibility(View.GONE);
        tv_newPro.setVisibility(View.VISIBLE);
        tv_newPro1.setVisibility(View.GONE);
        listView.setSelection(0);// 返回到顶部
        tv_topRated_desc.setVisibility(View.GONE);
        tv_topRated_desc.setText("价格↑");
        tv_topRated_asc.setVisibility(View.VISIBLE);
        tv_topRated_desc2.setVisibility(View.GONE);
        tv_topRated_asc.setText("价格↓");

    }

    /**
     * Click handler for a cell's buy icon. It animates a copy of the product image falling toward
     * the bottom of the screen, then requests adding one unit of the product code to the cart with
     * tag 5.
     */
    class AddShoppingCart implements OnClickListener {
        private String code = "";
        private ImageView imageView;
        private ImageView startAniImageView;

        /**
         * Created on the first tap and kept by this listener. getView creates a new listener each
         * time it binds a row, so each listener adds its own overlay view.
         */
        private ImageView dropImageView;//掉落小球

        public AddShoppingCart(String code, ImageView imageView, ImageView startAniImageView) {
            this.code = code;
            this.imageView = imageView;
            this.startAniImageView = startAniImageView;
        }

        @Override
        public void onClick(View v) {
            int[] location = new int[2];
            // The window coordinates of the buy icon are the start point of the animation.
            startAniImageView.getLocationInWindow(location);
            // The first tap adds one 40dp overlay view to the activity content. That view carries
            // the falling copy of the product image.
            if (dropImageView == null) {
                dropImageView = new ImageView(homeActivity);
                homeActivity.addContentView(dropImageView, new LayoutParams(DeviceUtil.dip2px(homeActivity, 40), DeviceUtil.dip2px(homeActivity, 40)));
            }
            dropImageView.setVisibility(View.VISIBLE);
            // Moves the overlay from the icon's position to half the screen width and 120dp above
            // the bottom in 500 ms, speeding up. With fillAfter false the view would return to its
            // start position, so the end listener hides it.
            TranslateAnimation anim = new TranslateAnimation(location[0],
                    DeviceUtil.getScreenWidth(homeActivity) / 2, location[1], DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
            anim.setDuration(500);
            anim.setFillAfter(false);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setStartOffset(0);
            dropImageView.startAnimation(anim);
            // The drawable is taken from the product image at the moment of the tap, so the
            // overlay shows what the cell currently displays.
            dropImageView.setImageDrawable(imageView.getDrawable());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dropImageView.setVisibility(View.GONE);
                }
            });
            // A null or empty code shows the failure toast and sends no request. Otherwise a
            // MyTimerTask is scheduled to run after 10 seconds and stored in mytask, where the tag
            // 5 success branch cancels it.
            if (code != null && !"".equals(code)) {
                String url = "https://shop.example/infinitycommercewebservices/v1/infinity/" + "cart/entry?code=" + code + "&qty=" + 1;
                mytask = new MyTimerTask(getActivity());
                timer.schedule(mytask, 10000);

                stringRequest(url, null, true, 5, null);
            } else {
                ToastUtil.show(homeActivity, "加入购物车失败");

            }

        }
    }

}
