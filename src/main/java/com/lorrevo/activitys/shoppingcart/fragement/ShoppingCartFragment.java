/*
 * Runs the shopping-cart tab: it loads the cart from the server, fills the swipe list adapter, the
 * total price, the promotion notes and the empty-state views, and shows a grid of recommended
 * products in the list footer. Each request goes out through stringRequest with an integer tag,
 * and the replies come back to onSuccess or onResponseError, which switch on that tag. The tags
 * are 3 for the cart, 5 for add, 8 for a quantity change, 21 for recommendations, 30 for
 * cancelling buy-now and 221 for delete. The "indit" preference is shared state: opening a product
 * detail sets it, anew then cancels a pending buy-now, and handleCartCancel clears it. onCreate
 * must run before onViewCreated, which builds the views; onResume then loads the cart, and each
 * cart reply triggers the recommendation load.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.swipelistview.BaseSwipeListViewListener;
import com.view.swipelistview.SwipeListView;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.fragement.ChannelProductCategoryFragment;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.shoppingcart.adapter.ShoppingCartAdapter;
import com.lorrevo.activitys.shoppingcart.model.CartModel;
import com.lorrevo.activitys.shoppingcart.model.CartPromotionsModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;
import com.lorrevo.views.VerticalSwipeRefreshLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
@Instrumented
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Returned by getFragmentName and used as the tag for the swipe-list debug logs.
     */
    private static final String TAG = "ShoppingCartFragment";

    /**
     * Two alternative divider lines above the checkout bar; isShowContentBottomDistance makes at
     * most one of them visible.
     */
    View content_bottom_line1, content_bottom_line2;

    /**
     * Created in initView; updateCart hands it the cart entries and the product promotions.
     */
    private ShoppingCartAdapter adapter = null;

    /**
     * Built from homeActivity in onViewCreated; the footer, promotion rows and recommendation rows
     * are all inflated with it, so it must be set before any of them.
     */
    private LayoutInflater inflater;

    private String judge;
    /**
     * Shared with ToProductDetail, handleCartCancel and the tag-15 handler, which write "indit"
     * here, and with updateCart, which consumes "shopCount".
     */
    private SharedPreferences sp;
    /**
     * Cached copy of "indit" that anew tests; it is re-read in initView and on every
     * pull-to-refresh, because product-detail navigation may have changed it since.
     */
    private String codes;

    /**
     * The token under "mobiToken" is read fresh before each request and at checkout, so a login or
     * logout takes effect without recreating the fragment.
     */
    private SharedPreferences preferences;
    private LinearLayout llHasDiacount = null;// 优惠券布局
    private LinearLayout llPromotions = null;// 折扣类型优惠券 容器
    /**
     * Layout params shared by every recommendation image, so all product pictures get the same
     * height computed in onCreate.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Cast from getActivity() in onCreate; it is used for the cart badge, the toasts, the tab
     * switch and the screen metrics.
     */
    private HomeActivity homeActivity;
    private View cart_is_empty_line, cart_yh_is_empty_line; // 购物车为空状态的线

    /**
     * 购物车总价
     */
    private TextView countPrice;

    /**
     * Always renders two decimals; for example 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat df;

    private String cond;

    /**
     * 购物车
     */
    private LinearLayout emptyLayout, contentLayout;
    /**
     * Pull-to-refresh wrapper; refreshSuccess stops its spinner once a cart or cancel reply
     * arrives.
     */
    private VerticalSwipeRefreshLayout verticalSwipeRefreshLayout;
    private RelativeLayout desc_rv;
    /**
     * Divider drawn with the "more products" row; updateCart shows it in both the empty and
     * non-empty states.
     */
    private View desc_rv_line;
    /**
     * 底部结算布局
     */
    private RelativeLayout shoppingcart_submit_relayout;

    /**
     * 去支付
     */
    private TextView gotoPayforTextView;

    /**
     * 保存成功后的购物车model
     */
    private CartModel model;
    /**
     * 购物车接口返回的原始数据
     */
    private String updateStr;

    /**
     * Ten-second timer armed for each add-to-cart request; it is cancelled when a tag-5 reply
     * (success or error) or a tag-8 error arrives.
     */
    private MyTimerTask mytask;

    /**
     * Holds both the cart rows (through the adapter) and the footer with the empty state, the
     * promotions and the recommendations.
     */
    private SwipeListView swipeListView;

    /**
     * Runs before the views exist, so it only prepares preferences, the price format and the image
     * size used later by createProListView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        homeActivity = (HomeActivity) getActivity();
        df = new DecimalFormat("0.00");

        // The image height is half the width left after a margin on each side; for example, with a
        // 1080 px wide screen and dpwidth 60, the height is (1080 - 120) / 2 = 480.
        int width = ScreenUtils.getScreenWidth(homeActivity);

        int dpwidth = ScreenUtils.dip2px(homeActivity, 20);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (width - dpwidth * 2) / 2);
        // "IDENT" holds "indit" and "shopCount"; "LORREVO" holds "mobiToken", sent as the X-Token
        // header.
        sp = getActivity().getSharedPreferences("IDENT",
                Context.MODE_PRIVATE);
        // Mode 0 is the value of Context.MODE_PRIVATE, so both stores are private to the app.
        preferences = getActivity().getSharedPreferences("LORREVO", 0);
        cond = preferences.getString("sole", "");

    }

    /**
     * initView must precede initEvents, because the listeners are attached to views that initView
     * looks up.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView because initView inflates the footer with this
        // inflater right after.
        inflater = LayoutInflater.from(homeActivity);
        initView(view);
        initEvents();

    }


    private void initView(View view) {
        // Inflated without a parent and added as a list footer, so the empty state, the promotions
        // and the recommendations scroll below the cart rows.
        View footView = inflater.inflate(R.layout.shoppingcart_main_footview, null);
        cart_is_empty_line = footView.findViewById(R.id.cart_is_empty_line);
        /*****************购物车是一个空状态******************************/
        emptyLayout = (LinearLayout) footView.findViewById(R.id.shopping_empty_layout);
        contentLayout = (LinearLayout) footView.findViewById(R.id.content_layout);


        /*******************下拉刷新的View********************************/
        verticalSwipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.refresh_root);

        /********* 去支付*******************************************/
        shoppingcart_submit_relayout = (RelativeLayout) view.findViewById(R.id.shoppingcart_submit_relayout);
        gotoPayforTextView = (TextView) view.findViewById(R.id.shoppingcart_gotopay_textv);

        countPrice = (TextView) view.findViewById(R.id.countPrice_shoppoingCart);

        desc_rv = (RelativeLayout) footView.findViewById(R.id.desc_rv);
        desc_rv_line = footView.findViewById(R.id.desc_rv_line);
        /**
         * 购物车优惠券
         *
         * **/
        cart_yh_is_empty_line = footView.findViewById(R.id.cart_yh_is_empty_line);
        llHasDiacount = (LinearLayout) footView.findViewById(R.id.ll_shopping_cart_discount);

        llPromotions = (LinearLayout) footView.findViewById(R.id.ll_promotions); // 折扣类型优惠券 容器
        /**
         * 去结算布局上面那条线去处理
         */
        content_bottom_line1 = footView.findViewById(R.id.content_bottom_line1);
        content_bottom_line2 = footView.findViewById(R.id.content_bottom_line2);

        /***数据列表********/
        swipeListView = (SwipeListView) view.findViewById(R.id.shoppoingcart_listview);

        // The swipe listener and its settings are applied before the adapter is attached.
        initSwipeListView();
        // The adapter gets this fragment and the list so that its rows can reach back into both.
        adapter = new ShoppingCartAdapter(getActivity(), ShoppingCartFragment.this, swipeListView);
        swipeListView.setAdapter(adapter);
        // Added after setAdapter; every footer view looked up above is only visible once this
        // runs.
        swipeListView.addFooterView(footView);
        /** 这个时候初始化刷新加载所需的值 **/
        verticalSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off later by refreshSuccess, when the cart or cancel
                // reply is handled.
                verticalSwipeRefreshLayout.setRefreshing(true); // 设置刷新状态
                codes = sp.getString("indit", "");
                anew(false);
            }
        });
        // Initial value for anew; onResume itself calls initData directly and does not consult it.
        codes = sp.getString("indit", "");
        // Read once from the "anew" preference in the "LORREVO" store; only initView touches it.
        judge = preferences.getString("anew", "");

    }

    /**
     * Wires the checkout button to onClick and the "more products" row to the recommendation
     * category page.
     */
    private void initEvents() {
        gotoPayforTextView.setOnClickListener(this);
        /***暂无商品去选购更多的功能**/
        desc_rv.setOnClickListener(new MoreOnclickListener());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a root; the fragment host attaches the returned view.
        View view = inflater.inflate(R.layout.shoppingcart_main, null);
        return view;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Decides between a cancel-then-reload path and a plain cart load, using the cached "indit"
     * value in codes.
     */
    public void anew(boolean flag) {
        // A non-empty code means a product detail was opened from this tab, so the buy-now cart is
        // cancelled first; the tag-30 reply then carries the cart through handleCartCancel. In
        // this branch flag is not used.
        if (!StringUtil.isEmpty(codes)) {
            cartCancel();
            loadHotProduct();
            Log.e("TAG", "取消立即购买.....");
        } else {
            // No pending product detail, so the cart is requested directly with the caller's flag.
            initData(flag);
        }
    }

    /**
     * 加载购物车列表
     */
    public void initData(boolean flag) {
        Log.e("TAG", "购物车列表......");
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart";
        Map<String, String> headMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        headMap.put("X-Token", token);
        stringRequest(url, flag, 3, headMap);
    }

    /**
     * 加载热力推荐商品
     */
    private void loadHotProduct() {
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/products/homepage_new_in?type=CAT";
        stringRequest(url, false, 21, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 3:// 购物车数据
                // The spinner stops before rendering, and the recommendations are reloaded after
                // every cart load, so the footer follows each refresh.
                refreshSuccess();
                updateCart(response);
                loadHotProduct();
                break;
            case 5:// 加入购物车
                // A reply within the ten seconds cancels the pending timer so that it doesn't fire
                // afterwards.
                if (mytask != null) {
                    mytask.cancel();
                }
                ToastUtil.show(homeActivity, "加入购物车成功");
                // The add reply is rendered with the same parser as a full cart load, so the reply
                // body is treated as cart JSON.
                updateCart(response);
                break;
            case 8:// 改变购物车数量
                updateCart(response);
                break;
            case 21:// 热力推荐
                // Parsed with Gson rather than org.json; a reply without a "products" array leaves
                // the existing footer rows untouched.
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(response).getAsJsonObject();
                if (obj.get("products") != null) {
                    JsonArray array = obj.get("products").getAsJsonArray();
                    createProListView(array, contentLayout);
                }
                break;
            case 30:// 取消立即购买商品
                // Clears "indit", stops the spinner and renders the cart contained in the cancel
                // reply.
                handleCartCancel(response);
                break;
            case 221://删除商品
                ToastUtil.show(getActivity(), "删除商品成功!");
                updateCart(response);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSuccess(JSONObject response, int tag) {
        super.onSuccess(response, tag);
        if (tag == 15) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("indit");
            // commit writes synchronously, so "indit" is already gone before initData starts the
            // next request.
            editor.commit();
            initData(true);// 购物车
        }
    }

    /**
     * Rebuilds all cart views from one cart reply: the model, the badge count, the total, the
     * promotion rows, the adapter rows, the empty state and the checkout bar visibility.
     */
    private void updateCart(String response) {

        // A fresh model replaces the old one before parsing, so after a JSONException onClick sees
        // a model filled only as far as setDatas got.
        model = new CartModel();

        // Kept raw for checkout, where ingoreProductsQuantity passes it on as "response".
        updateStr = response;
        try {
            JSONObject jso = JSONObjectInstrumentation.init(response);
            model.setDatas(jso);
            // This loop only writes each entry number and product name to the log; it changes no
            // state.
            JSONArray entriesArray = jso.optJSONArray("entries");
            if (entriesArray != null) {
                for (int i = 0; i < entriesArray.length(); i++) {
                    JSONObject js = entriesArray.optJSONObject(i);

                    String number = js.optString("entryNumber");
                    String name = js.optJSONObject("product").optString("name");
                    Log.e("TAG", "entryNumber:" + number + "   name" + name);
                }
            }

            // A stored "shopCount" overrides the badge only once and only when the cart reports a
            // single unit; for example, stored "3" with a total of "1" shows "3" and deletes the
            // key, so the next reply shows "1".
            String shop = sp.getString("shopCount", "");
            if (model.getTotalUnitCount().equals("1") && shop.length() > 0) {
                homeActivity.setCartCount(shop);

                SharedPreferences.Editor edit = sp.edit();
                edit.remove("shopCount");
                edit.commit();
            } else {
                homeActivity.setCartCount(model.getTotalUnitCount());
            }

            // An empty total falls back to "0.00"; for example, "45.5" is shown as "¥45.50" in the
            // sizes given to setPriceTextSize.
            String orderTotal = model.getOrderTotal();
            if (StringUtil.isEmpty(orderTotal)) {
                orderTotal = "0.00";
            }
            countPrice.setText(Utility.setPriceTextSize(getActivity(), "\u00A5" + df.format(StringUtil.toDouble(orderTotal)), 13, 19, 13));

            // Product-level promotions come first, then order-level ones, and both feed the single
            // notes container.
            List<CartPromotionsModel> promotionsModel = new ArrayList<CartPromotionsModel>();
            if (model.getProductPromotionsModels() != null && model.getProductPromotionsModels().size() > 0) {
                for (int i = 0; i < model.getProductPromotionsModels().size(); i++) {
                    promotionsModel.add(model.getProductPromotionsModels().get(i));
                }
            }

            if (model.getOrderPromotionsModels() != null && model.getOrderPromotionsModels().size() > 0) {
                for (int i = 0; i < model.getOrderPromotionsModels().size(); i++) {
                    promotionsModel.add(model.getOrderPromotionsModels().get(i));
                }
            }
            // 处理 购物车优惠券

            if (promotionsModel != null && promotionsModel.size() > 0) {
                llHasDiacount.setVisibility(View.VISIBLE); // 显示优惠卷
                isHasCategoryYhq(true);
                llPromotions.removeAllViews();
                for (int i = 0; i < promotionsModel.size(); i++) {
                    // Each row is built by createView; the boolean marks the first and last rows,
                    // but createView does not read it.
                    llPromotions.addView(
                            createView(promotionsModel.get(i), i == 0 || i == promotionsModel.size() - 1));
                }
            } else {
                // The outer discount block stays visible either way; isHasCategoryYhq(false) hides
                // only its inner container and divider.
                llHasDiacount.setVisibility(View.VISIBLE); // 显示优惠卷
                isHasCategoryYhq(false);
            }


            // Promotions are handed to the adapter only when present, so a later reply without any
            // leaves the adapter's earlier list in place.
            if (model.getProductPromotionsModels() != null && model.getProductPromotionsModels().size() > 0) {
                adapter.setAppliedProductPromotions(model.getProductPromotionsModels());
            }
            // Non-empty entries hide the empty state and use divider style 2; otherwise the
            // adapter is cleared with null and style 1 is used.
            if (model.getEntriesModels() != null && model.getEntriesModels().size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                isShowContentBottomDistance(2);
                cart_is_empty_line.setVisibility(View.VISIBLE);
                adapter.changeDatas(model.getEntriesModels());
            }
            else {
                adapter.changeDatas(null);
                emptyLayout.setVisibility(View.VISIBLE);
                isShowContentBottomDistance(1);
                cart_is_empty_line.setVisibility(View.GONE);
            }

            // Reads back the visibility just set above, so the checkout bar is shown exactly when
            // the cart has entries.
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                shoppingcart_submit_relayout.setVisibility(View.GONE);
                desc_rv.setVisibility(View.VISIBLE);
                desc_rv_line.setVisibility(View.VISIBLE);
                isShowContentBottomDistance(1);
            } else {
                shoppingcart_submit_relayout.setVisibility(View.VISIBLE);
                desc_rv.setVisibility(View.VISIBLE);
                desc_rv_line.setVisibility(View.VISIBLE);
                isShowContentBottomDistance(2);
            }

        } catch (JSONException e) {
            LogUtil.e("ShoppongCart", e.getMessage());
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        if (error != null && error.networkResponse != null) {
            Log.e("TAG", "errorState:" + error.networkResponse.statusCode);
        }
        Log.e("TAG", "mess:" + error.getMessage());
        switch (tag) {
            case 3:// 购物车数据
                // A failed cart load stops the spinner, shows the empty layout and resets the
                // badge to "0", but does not clear the adapter rows.
                refreshSuccess();
                emptyLayout.setVisibility(View.VISIBLE);
                isShowContentBottomDistance(1);
                cart_is_empty_line.setVisibility(View.GONE);


                homeActivity.setCartCount("0");
                break;
            case 5:// 加入购物车
                // Add and quantity-change failures both cancel the timer and turn the server error
                // code into a toast through getErrorInfo.
                if (mytask != null) {
                    mytask.cancel();
                }
                getErrorInfo(error);
                break;
            case 8:// 改变购物车数量
                if (mytask != null) {
                    mytask.cancel();
                }
                getErrorInfo(error);
                break;
            case 30:// 取消立即购买商品
                // A failed cancel still loads the cart, whose reply ends the refresh.
                initData(false);
                break;
            /** 删除商品 */
            case 221:
                // A failed delete shows only a toast; the list is not reloaded.
                ToastUtil.show(getActivity(), "删除商品失败，请稍后再试!");

                break;
            case 33:

                // Tag 33 reads the error body as UTF-8 JSON; only "E130025" (purchase limit
                // exceeded) gives feedback, and every other code, including "E200000", is silent.
                if (error.networkResponse != null) {
                    byte[] htmlBodyBytes = error.networkResponse.data;
                    String htmlBodyString = null;
                    try {
                        htmlBodyString = new String(htmlBodyBytes, "utf-8");
                        if (htmlBodyString != null && !htmlBodyString.equals("")) {
                            try {
                                JSONObject html = JSONObjectInstrumentation.init(htmlBodyString);
                                // "nodata" is the fallback when the body has no errorCode, so such
                                // bodies produce no toast.
                                String errorCode = html.optString("errorCode", "nodata");
                                if (errorCode.equals("E130025")) {
                                    ToastUtil.show(getActivity(), "物品已超出购买限制");
                                } else if (errorCode.equals("E200000")) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }
    }


    /**
     * Builds one promotion note row; the start flag is passed in but not read.
     */
    private View createView(CartPromotionsModel model, boolean start) {

        View item = inflater.inflate(R.layout.category_item_favourable, null);
        TextView tv = (TextView) item.findViewById(R.id.tv_fav);
        // Every "<br/>" marker is removed rather than turned into a line break; for example,
        // "A<br/>B" is shown as "AB".
        if (model.getDescription().contains("<br/>")) {
            String temp = model.getDescription().replace("<br/>", "");
            tv.setText(temp);
        } else {
            tv.setText(model.getDescription());
        }
        return item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //下单
            case R.id.shoppingcart_gotopay_textv:
                String token = preferences.getString("mobiToken", "");

                // Without a token the user is told to log in and homeActivity switches to tab 102.
                if (StringUtil.isEmpty(token)) {
                    ToastUtil.show(homeActivity, "请先登录再购买");
                    homeActivity.onTabSelected(102);
                } else {
                    // Checkout needs a cart model with a non-empty order total; a null model and
                    // an empty total both show the same "add products" toast.
                    if (model != null) {
                        if (!StringUtil.isEmpty(model.getOrderTotal())) {
                            ingoreProductsQuantity();
                        } else {
                            ToastUtil.show(homeActivity, "请添加商品");
                        }
                    } else {
                        ToastUtil.show(homeActivity, "请添加商品");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Click handler for a recommendation's buy button: it plays a drop animation of the product
     * image and posts an add-to-cart request with quantity 1 under tag 5.
     */
    class AddShoppingCart implements View.OnClickListener {
        private ImageView dropImageView;
        private String code = "";
        private ImageView imageView;
        private ImageView startAniImageView;

        public AddShoppingCart(String code, ImageView imageView,
                               ImageView startAniImageView) {
            this.code = code;
            this.imageView = imageView;
            this.startAniImageView = startAniImageView;
        }

        @Override
        public void onClick(View v) {
            // Window coordinates of the button, used as the animation's starting point.
            int[] position = new int[2];
            startAniImageView.getLocationInWindow(position);
            // The first click adds one 40dp drop image to the activity content; later clicks
            // reuse it.
            if (dropImageView == null) {
                dropImageView = new ImageView(getActivity());
                getActivity().addContentView(dropImageView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(getActivity(), 40), DeviceUtil.dip2px(getActivity(), 40)));
            }
            dropImageView.setVisibility(View.VISIBLE);
            // The drop view is laid out at the top-left of the content area, so the deltas move it
            // from about the button's spot to the horizontal centre, 120 dp above the bottom of
            // the screen.
            TranslateAnimation ani = new TranslateAnimation(position[0], DeviceUtil.getScreenWidth(homeActivity) / 2, position[1], DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
            ani.setDuration(500);// 数字越大，動畫越慢
            // Without fill-after the image snaps back when the animation ends, and onAnimationEnd
            // hides it at that moment.
            ani.setFillAfter(false);// 如果不想在运动结束的地方停止（即回到起始位置）那么需要设置为false
            ani.setInterpolator(new AccelerateInterpolator());
            ani.setStartOffset(0);
            dropImageView.startAnimation(ani);
            dropImageView.setImageDrawable(imageView.getDrawable());
            ani.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    dropImageView.setVisibility(View.GONE);
                }
            });

            // An empty or null product code skips the request and only reports failure.
            if (code != null && !"".equals(code)) {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("X-Token", preferences.getString("mobiToken",
                        ""));

                // The product code and quantity 1 go in the query string; the token goes in the
                // X-Token header.
                String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/entry"
                        + "?" + "code=" + code
                        + "&qty=" + "1" + "&isMini=false";

                // Each click arms a new 10000 ms timer and stores it in mytask, replacing the
                // reference to any earlier one; a tag-5 reply cancels only the latest.
                mytask = new MyTimerTask(getActivity());
                timer.schedule(mytask, 10000);
                stringRequest(url, null, true, 5,
                        headerMap);
            } else {
                ToastUtil.show(getActivity(), "加入购物车失败");
            }
        }

    }

    /**
     * Fills the footer with recommendation rows of two products each. Only lists longer than four
     * are used: the first four products are dropped and at most two rows are built, so at most
     * four products are shown. A list of four or fewer leaves the layout unchanged. The passed
     * array is consumed by the removes.
     */
    private void createProListView(JsonArray list, LinearLayout layout) {
        if (list.size() > 4) {
            for (int k = 0; k < 4; k++) {
                list.remove(0);
            }

            layout.removeAllViews();
            List<JsonArray> entry = new ArrayList<JsonArray>();
            // Worked example: 9 products leave 5 after the drop, so size is 2; two pairs are taken
            // and the last product is discarded because i reached 2. With 7 products, 3 remain,
            // one pair is taken and the leftover single becomes a second row.
            int size = list.size() / 2;
            int i;
            for (i = 0; i < size && i < 2; i++) {
                JsonArray data = new JsonArray();
                data.add(list.remove(0));
                data.add(list.remove(0));
                entry.add(data);
            }

            // A leftover odd product forms a one-item row, but only if fewer than two rows exist
            // already.
            if (list.size() > 0 && i < 2) {
                entry.add(list);
            }

            // Each row inflates a two-column item; the left half always uses jList.get(0), and the
            // right half is used only when the row holds two products.
            for (int j = 0; j < entry.size(); j++) {
                JsonArray jList = entry.get(j);
                View item = inflater.inflate(
                        R.layout.channel_category_list_item, null);
                ImageView productLeftImageV = (ImageView) item
                        .findViewById(R.id.product_left_imagev);
                TextView priceOldLeftTextV = (TextView) item
                        .findViewById(R.id.price_old_left_textv);
                TextView priceNewLeftTextV = (TextView) item
                        .findViewById(R.id.price_new_left_textv);
                TextView productNameLeftTextV = (TextView) item
                        .findViewById(R.id.product_name_left_textv);
                ImageView buyProLeftImageV = (ImageView) item
                        .findViewById(R.id.buy_product_imagev);

                TextView noProLeftTextV = (TextView) item
                        .findViewById(R.id.nopro_left_textview);

                ImageView productRightImageV = (ImageView) item
                        .findViewById(R.id.product_right_imagev);
                TextView priceOldRightTextV = (TextView) item
                        .findViewById(R.id.price_old_right_textv);
                TextView priceNewRightTextV = (TextView) item
                        .findViewById(R.id.price_new_right_textv);
                TextView productNameRightTextV = (TextView) item
                        .findViewById(R.id.product_name_right_textv);
                ImageView buyProRightImageV = (ImageView) item
                        .findViewById(R.id.buy_product_imagev_right);

                TextView noProRightTextV = (TextView) item
                        .findViewById(R.id.nopro_right_textview);
                LinearLayout rightLayout = (LinearLayout) item
                        .findViewById(R.id.pro_right_layout);
                View lineView = item.findViewById(R.id.line_bottom_view);
                if (jList != null && jList.size() > 0) {
                    if (jList.get(0) != null) {
                        JsonObject proModel = (JsonObject) jList.get(0);
                        // Shares the height from onCreate so that all product images line up.
                        productLeftImageV.setLayoutParams(params);
                        // Only the first image is shown; its url gets an "http:" prefix, so it is
                        // expected to start with "//".
                        if (proModel.has("images")) {
                            JsonObject images = proModel.get("images")
                                    .getAsJsonArray().get(0).getAsJsonObject();

                            ImageLoader.getInstance().displayImage(
                                    "http:" + images.get("url").getAsString(),
                                    productLeftImageV);
                        }
                        productLeftImageV.setOnClickListener(new ToProductDetail(
                                proModel.get("code").getAsString()));
                        // Default state: only the list price is visible; a member or fixed-price
                        // promotion reveals the second price below.
                        priceNewLeftTextV.setVisibility(View.GONE);
                        priceOldLeftTextV.setVisibility(View.VISIBLE);
                        String price = "0";
                        if (proModel.has("price")) {
                            price = proModel.get("price").getAsJsonObject()
                                    .get("value").getAsString();
                            priceOldLeftTextV.setText(Utility.setPriceTextSize(
                                    getActivity(),
                                    "\u00a5" + df.format(Float.valueOf(price)),
                                    12, 14, 12));
                            priceOldLeftTextV.setTextColor(Color
                                    .parseColor("#969696"));
                        }

                        // Read before the member-price check, so every product must carry a
                        // "potentialPromotions" array.
                        JsonArray promotions = proModel.get(
                                "potentialPromotions").getAsJsonArray();

                        // A member price takes precedence over promotions; both prices are shown,
                        // and changeValue later swaps them so the member price sits in the first
                        // slot.
                        if (proModel.has("memberPrice")) {
                            JsonObject memObj = proModel.get("memberPrice")
                                    .getAsJsonObject();

                            if (memObj != null && memObj.has("value")) {
                                String value = memObj.get("value")
                                        .getAsString();

                                priceNewLeftTextV.setVisibility(View.VISIBLE);
                                priceOldLeftTextV.setVisibility(View.VISIBLE);
                                priceNewLeftTextV.setText(Utility
                                        .setPriceTextSize(
                                                getActivity(),
                                                "\u00a5"
                                                        + df.format(Float
                                                        .valueOf(value)), 12, 14, 12));
                                priceOldLeftTextV.getPaint()
                                        .setFlags(
                                                Paint.STRIKE_THRU_TEXT_FLAG
                                                        | Paint.ANTI_ALIAS_FLAG);
                                priceOldLeftTextV.setTextColor(Color
                                        .parseColor("#ff0084"));
                            }
                        } else {
                            // Without a member price, each promotion typed "固定价格" (fixed price)
                            // sets the new price from its first specificAttrs entry, and a later
                            // match overwrites an earlier one.
                            if (promotions.size() > 0) {
                                for (int k = 0; k < promotions.size(); k++) {
                                    JsonObject promot = promotions.get(k)
                                            .getAsJsonObject();
                                    if (promot.get("promotionType")
                                            .getAsString().equals("固定价格")) {
                                        if (promot.has("specificAttrs")
                                                && promot.get("specificAttrs") != null) {
                                            String specificAttrs = promot
                                                    .get("specificAttrs")
                                                    .getAsJsonArray().get(0)
                                                    .getAsString();
                                            priceNewLeftTextV
                                                    .setVisibility(View.VISIBLE);
                                            priceNewLeftTextV
                                                    .setText(Utility
                                                            .setPriceTextSize(
                                                                    getActivity(),
                                                                    "\u00a5"
                                                                            + df.format(Float
                                                                            .valueOf(specificAttrs)),
                                                                    12, 14, 12));
                                            priceOldLeftTextV.getPaint()
                                                    .setFlags(
                                                            Paint.STRIKE_THRU_TEXT_FLAG
                                                                    | Paint.ANTI_ALIAS_FLAG);
                                            priceOldLeftTextV
                                                    .setTextColor(Color
                                                            .parseColor("#969696"));
                                        }
                                    }
                                }
                            }
                        }

                        // Out-of-stock products get the "buyx" image and no click handler; every
                        // other status gets the buy image and an add-to-cart handler.
                        if (proModel.has("stockLevelStatus")) {
                            JsonObject obj = proModel.get("stockLevelStatus")
                                    .getAsJsonObject();
                            String code = obj.get("code").getAsString();
                            if (code != null && "outOfStock".equals(code)) {
                                noProLeftTextV.setVisibility(View.VISIBLE);
                                buyProLeftImageV.setImageResource(R.drawable.buyx);
                                buyProLeftImageV.setOnClickListener(null);
                            } else {
                                noProLeftTextV.setVisibility(View.GONE);
                                buyProLeftImageV.setImageResource(R.drawable.buy);
                                buyProLeftImageV
                                        .setOnClickListener(new AddShoppingCart(
                                                proModel.get("code")
                                                        .getAsString(),
                                                productLeftImageV,
                                                buyProLeftImageV));
                            }
                        }

                        productNameLeftTextV.setText(proModel.get("name")
                                .getAsString());
                        // 缺货时不再重新绑定加入购物车
                        if (!proModel.has("stockLevelStatus")) {
                            buyProLeftImageV
                                    .setOnClickListener(new AddShoppingCart(
                                            proModel.get("code").getAsString(),
                                            productLeftImageV, buyProLeftImageV));
                        }
                    }
                    // A one-product row hides the right half with INVISIBLE rather than GONE, so
                    // the left product keeps half the width.
                    if (jList.size() == 2) {
                        if (jList.get(1) != null) {
                            JsonObject proModel = (JsonObject) jList.get(1);
                            productRightImageV.setLayoutParams(params);
                            if (proModel.has("images")) {
                                JsonObject images = proModel.get("images")
                                        .getAsJsonArray().get(0)
                                        .getAsJsonObject();
                                ImageLoader
                                        .getInstance()
                                        .displayImage(
                                                "http:"
                                                        + images.get("url")
                                                        .getAsString(),
                                                productRightImageV);
                            }
                            productRightImageV.setOnClickListener(new ToProductDetail(proModel.get("code").getAsString()));
                            // Unlike the left half, the old right price's visibility is not set
                            // here and stays as the layout defines it.
                            priceNewRightTextV.setVisibility(View.GONE);
                            String price = "0";
                            if (proModel.has("price")) {
                                price = proModel.get("price").getAsJsonObject()
                                        .get("value").getAsString();
                                priceOldRightTextV.setText(Utility
                                        .setPriceTextSize(
                                                getActivity(),
                                                "\u00a5"
                                                        + df.format(Float
                                                        .valueOf(price)),
                                                12, 14, 12));
                                priceOldRightTextV.setTextColor(Color
                                        .parseColor("#969696"));
                            }

                            JsonArray promotions = proModel.get(
                                    "potentialPromotions").getAsJsonArray();

                            // Same member-price and fixed-price rules as the left half;
                            // changeValue swaps the prices afterwards whenever both end up
                            // visible.
                            if (proModel.has("memberPrice")) {
                                JsonObject memObj = proModel.get("memberPrice")
                                        .getAsJsonObject();

                                if (memObj != null && memObj.has("value")) {
                                    String value = memObj.get("value").getAsString();
                                    priceNewRightTextV.setVisibility(View.VISIBLE);
                                    priceNewRightTextV.setText(Utility.setPriceTextSize(getActivity(), "\u00a5" + df.format(Float.valueOf(value)), 12, 14, 12));
                                    priceOldRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                    priceOldRightTextV.setTextColor(Color.parseColor("#ff0084"));
                                }
                            } else {
                                if (promotions.size() > 0) {
                                    for (int k = 0; k < promotions.size(); k++) {
                                        JsonObject promot = promotions.get(k)
                                                .getAsJsonObject();
                                        if (promot.get("promotionType")
                                                .getAsString().equals("固定价格")) {
                                            if (promot.has("specificAttrs")
                                                    && promot.get("specificAttrs") != null) {
                                                String specificAttrs = promot
                                                        .get("specificAttrs")
                                                        .getAsJsonArray().get(0)
                                                        .getAsString();
                                                priceNewRightTextV
                                                        .setVisibility(View.VISIBLE);
                                                priceNewRightTextV
                                                        .setText(Utility
                                                                .setPriceTextSize(
                                                                        getActivity(),
                                                                        "\u00a5"
                                                                                + df.format(Float
                                                                                .valueOf(specificAttrs)),
                                                                        12, 14,
                                                                        12));
                                                priceOldRightTextV
                                                        .getPaint()
                                                        .setFlags(
                                                                Paint.STRIKE_THRU_TEXT_FLAG
                                                                        | Paint.ANTI_ALIAS_FLAG);
                                                priceOldRightTextV
                                                        .setTextColor(Color
                                                                .parseColor("#969696"));
                                            }
                                        }
                                    }
                                }
                            }

                            if (proModel.has("stockLevelStatus")) {
                                JsonObject obj = proModel.get("stockLevelStatus")
                                        .getAsJsonObject();
                                String code = obj.get("code").getAsString();
                                if (code != null && "outOfStock".equals(code)) {
                                    noProRightTextV.setVisibility(View.VISIBLE);
                                    buyProRightImageV
                                            .setImageResource(R.drawable.buyx);
                                    buyProRightImageV.setOnClickListener(null);
                                } else {
                                    noProRightTextV.setVisibility(View.GONE);
                                    buyProRightImageV
                                            .setImageResource(R.drawable.buy);
                                    buyProRightImageV
                                            .setOnClickListener(new AddShoppingCart(
                                                    proModel.get("code")
                                                            .getAsString(),
                                                    productRightImageV,
                                                    buyProRightImageV));
                                }
                            }

                            productNameRightTextV.setText(proModel.get("name")
                                    .getAsString());
                            rightLayout.setVisibility(View.VISIBLE);
                        } else {
                            rightLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        rightLayout.setVisibility(View.INVISIBLE);
                    }

                    // The last row hides its bottom divider.
                    if (j == entry.size() - 1) {
                        lineView.setVisibility(View.INVISIBLE);
                    }
                }
                // Runs for both halves of every row, after all prices are filled in.
                changeValue(priceOldLeftTextV, priceNewLeftTextV);

                changeValue(priceOldRightTextV, priceNewRightTextV);
                layout.addView(item);
            }
        }
    }

    /**
     * When both price views are visible, swaps their texts so the discounted price sits in the
     * first view, plain and pink, and the original sits in the second, grey and struck through.
     * For example, "¥99.00" and "¥79.00" become "¥79.00" and a struck "¥99.00". setFlags replaces
     * all paint flags, which is what removes the strike from the first view.
     */
    public void changeValue(TextView priceOldLeftTextV,
                            TextView priceNewLeftTextV) {
        if (priceOldLeftTextV.getVisibility() == View.VISIBLE
                && priceNewLeftTextV.getVisibility() == View.VISIBLE) {
            String temp = priceOldLeftTextV.getText().toString();

            priceOldLeftTextV.setText(priceNewLeftTextV.getText().toString());
            priceNewLeftTextV.setText(temp);
            priceOldLeftTextV.setTextColor(Color.parseColor("#ff0084"));
            priceNewLeftTextV.setTextColor(Color.parseColor("#969696"));

            priceOldLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            priceNewLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * Opens the product detail for one code on top of the cart, and marks "indit" so that the next
     * anew cancels the buy-now cart.
     */
    class ToProductDetail implements View.OnClickListener {
        private String code = "";

        public ToProductDetail(String code) {
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            // Written before navigating, so the flag is already stored when the user comes back
            // and refreshes.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("indit", "true");
            edit.commit();

            ProductDetailFragement newFragment = new ProductDetailFragement();
            // The detail is added to the shared center container, and the cart is hidden rather
            // than removed so that back navigation returns to it.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putString("code", code);
            args.putInt("stateFlag", 3);
            newFragment.setArguments(args);
            ft.add(R.id.center_layout_3, newFragment,
                    "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");

            ft.hide(ShoppingCartFragment.this);
            ft.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            // commitAllowingStateLoss does not throw if the click arrives after the activity has
            // saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Posts the buy-now cancel with the user's token; the result comes back under tag 30.
     */
    public void cartCancel() {
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/cancelBuynow";
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-Token", preferences.getString("mobiToken", ""));
        stringRequest(url, null, false, 30,
                headerMap);
    }

    /**
     * Clears "indit" and stops the spinner, then renders the cancel reply as the current cart.
     */
    public void handleCartCancel(String response) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("indit", "");
        edit.commit();
        refreshSuccess();
        updateCart(response);
    }

    /**
     * Turns an add or quantity-change error body into a toast: "E130002" means insufficient stock
     * and "E200000" means a system error. Any other code, a missing body or unparseable JSON shows
     * nothing.
     */
    public void getErrorInfo(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        try {
            if (response != null) {
                byte[] errors = error.networkResponse.data;
                // Decoded as UTF-8 inside the outer try, so a decoding failure is only printed.
                String errorsString = new String(errors, "utf-8");
                if (errorsString != null && !errorsString.equals("")) {
                    try {
                        JSONObject json = JSONObjectInstrumentation.init(errorsString);
                        String errorCode = json.optString("errorCode", "nodata");
                        if (errorCode.equals("E130002")) {
                            ToastUtil.show(getActivity(), "库存不足");
                        } else if (errorCode.equals("E200000")) {
                            ToastUtil.show(getActivity(), "系统错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData(true);// 购物车
    }

    /****
     * 初始化删除的列表
     */
    private void initSwipeListView() {
        // Only a tap on the back view has an effect, closing that row; a list change closes all
        // open rows, and a dismiss toasts the first dismissed position. The other callbacks only
        // log.
        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
            }

            @Override
            public void onClickBackView(int position) {
                swipeListView.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                ToastUtil.show(getActivity(), "" + reverseSortedPositions[0]);
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
                Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
            }

            @Override
            public void onChoiceEnded() {
                Log.d(TAG, "onChoiceEnded");
            }

            @Override
            public void onChoiceStarted() {
                Log.d(TAG, "onChoiceStarted");
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                Log.d(TAG, "onClosed:" + position + "," + fromRight);
            }

            @Override
            public void onFirstListItem() {
                Log.d(TAG, "onFirstListItem");
            }

            @Override
            public void onLastListItem() {
                Log.d(TAG, "onLastListItem");
            }

            @Override
            public void onListChanged() {
                Log.d(TAG, "onListChanged");
                if (swipeListView != null)
                    swipeListView.closeOpenedItems();
            }

            @Override
            public void onMove(int position, float x) {
                Log.d(TAG, "onMove:" + position + "," + x);
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                Log.d(TAG, "onOpened:" + position + "," + toRight);
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d(TAG, "onStartClose:" + position + "," + right);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d(TAG, "onStartOpen:" + position + "," + action + "," + right);
            }


        });


        // These are the swipe listview settings. you can change these
        // setting as your requirement
        swipeListView.setSwipeMode(3);
        swipeListView.setSwipeActionLeft(0);
        // The left offset is 41/50 of the screen width in integer math; for example, 1080 px gives
        // 1080 * 41 / 50 = 885 px.
        swipeListView.setOffsetLeft(ScreenUtils.getScreenWidth(getActivity()) * 41 / 50); // left side offset
        swipeListView.setAnimationTime(200); // Animation time
        swipeListView.setSwipeOpenOnLongPress(true); // enable or disable SwipeOpenOnLongPress

    }

    /****
     * 是否显示有优惠劵颜色
     */
    public void isHasCategoryYhq(boolean flag) {
        if (!flag) {
            cart_yh_is_empty_line.setVisibility(View.GONE);
            llPromotions.setVisibility(View.GONE);
        } else {
            llPromotions.setVisibility(View.VISIBLE);
            cart_yh_is_empty_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否显示去结算布局上面的线
     */
    public void isShowContentBottomDistance(int currentValue) {
        if (currentValue == 1) {
            content_bottom_line1.setVisibility(View.VISIBLE);
            content_bottom_line2.setVisibility(View.GONE);
        } else if (currentValue == 2) {
            content_bottom_line1.setVisibility(View.GONE);
            content_bottom_line2.setVisibility(View.VISIBLE);
        } else if (currentValue == 3) {
            content_bottom_line1.setVisibility(View.GONE);
            content_bottom_line2.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新成功
     */
    public void refreshSuccess() {
        verticalSwipeRefreshLayout.setRefreshing(false);
    }


    /***
     * 去提交订单
     */
    public void ingoreProductsQuantity() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("cartDatas", (Serializable) model.getEntriesModels());
        bundle.putInt("stateFlag", 3);
        bundle.putString("memberId", "");
        bundle.putString("responses",
                "");
        bundle.putString("response",
                updateStr);
        ShoppingCartSubmitConfirmFragment shopPayFragment = new ShoppingCartSubmitConfirmFragment();
        shopPayFragment.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps out the current content of the shared container, and the cart is also
        // hidden explicitly.
        transaction.replace(R.id.center_layout_3, shopPayFragment);
        transaction.hide(this);
        transaction.addToBackStack("com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartPayFragment");
        transaction.commitAllowingStateLoss();

    }

    /**
     * 选择更多好商品
     */
    class MoreOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            ChannelProductCategoryFragment channelFragment = new ChannelProductCategoryFragment();
            Bundle bundle = new Bundle();

            String hotProductUrl = "https://shop.example/infinitycommercewebservices/v1/infinity/products/homepage_new_in"
                    + "?type=" + "CAT";
            bundle.putString("url", hotProductUrl);
            bundle.putString("mTag", "shoppingCart");
            bundle.putString("title", "热力推荐");
            bundle.putInt("stateFlag", 3);
            channelFragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Added to the back stack without a name, so back returns to the cart.
            transaction.replace(R.id.center_layout_3, channelFragment);
            transaction.addToBackStack(null);
            transaction.commit();


        }
    }
}
