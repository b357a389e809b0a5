/*
 * Shows the shopping cart inside the home activity. It loads the cart from the shop web service,
 * fills a refreshable list through ShoppingCartAdapter, and updates the cart badge, total price
 * and promotion lines; at checkout it opens the payment fragment. On view creation and on each
 * pull-to-refresh, anew first sends any cart codes stored in the "IDENT" preferences as one
 * replace-all request, and only then loads the cart, so stored items reach the server before the
 * list is drawn. Every request goes through a BaseFragment helper with an integer tag, and the two
 * onSuccess overrides and onResponseError switch on that tag to route each reply. A successful
 * cart load also fetches a product feed, drawn as two-per-row cards in the list footer; each card
 * can add its product to the cart with a drop animation.
 */
package com.lorrevo.activitys.shoppingcart;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.ChannelProductFragment;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.activitys.shoppingcart.adapter.ShoppingCartAdapter;
import com.lorrevo.activitys.shoppingcart.model.CartModel;
import com.lorrevo.activitys.shoppingcart.model.CartPromotionsModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ScreenUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment implements OnClickListener {

    /**
     * Host activity, cast in onCreate, so any other host type makes that cast throw
     * ClassCastException. Used for the cart badge, tab switching, and as the Context for toasts
     * and views.
     */
    private HomeFragmentActivity homeActivity;
    private RefreshListView listView;
    /**
     * Built in initView with this fragment passed in; updateCart feeds it the cart entries and the
     * applied product promotions.
     */
    private ShoppingCartAdapter adapter = null;
    // 显示没有购物车内容布局
    private LinearLayout emptyLayout;
    private TextView gotoPayforTextView;
    /**
     * Cart parsed from the latest cart reply, replaced by every updateCart call and every tag 33
     * reply. The checkout click reads it, so checkout is refused while it is still null.
     */
    private CartModel model;
    private TextView countPrice;
    private LayoutInflater inflater;
    private int max = 0;
    /**
     * sp is the "IDENT" file and preferences is the "LORREVO" file; both are opened in onCreate
     * before any request reads them.
     */
    private SharedPreferences preferences, sp;
    /**
     * Value of "sole"; when it is non-empty, onCreate jumps straight to the payment fragment.
     */
    private String cond;
    /**
     * Discount bar, shown only while the cart reply has at least one promotion. llDiscount toggles
     * the scroll view that holds llPromotions, and imgArrow shows whether it is open.
     */
    private LinearLayout llHasDiacount = null;
    private LinearLayout llDiscount = null;
    private ScrollView scrollView = null;
    private LinearLayout llPromotions = null;
    private ImageView imgArrow = null;
    private ImageView iv_shartment;
    private static final String TAG = "ShoppingCartFragment";
    /**
     * Shared RelativeLayout.LayoutParams for every product card image: full width, with the height
     * worked out once in onCreate.
     */
    private LayoutParams params;
    /**
     * Two-decimal price format used for the cart total and for every card price.
     */
    private DecimalFormat df;
    /**
     * Footer container that receives the product card rows built by createProListView.
     */
    private LinearLayout contentLayout;
    /**
     * Pending cart items read from "indit", as space-separated "code,quantity" pairs that anew
     * parses.
     */
    private String codes;
    /**
     * Number of pairs sent in the last replace-all request.
     */
    private int geshu = 0;
    /**
     * Value of "anew", read once in initView. anew sends the stored codes only when it is exactly
     * "false", so a later refresh still uses the value seen at view creation.
     */
    private String judge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = (HomeFragmentActivity) getActivity();
        df = new DecimalFormat("0.00");
        int width = ScreenUtils.getScreenWidth(homeActivity);
        int dpwidth = ScreenUtils.dip2px(homeActivity, 20);
        // Card image height is half the screen width after a 20dp margin on each side. If dip2px
        // gives 60 on a 1080-pixel-wide screen, height = (1080 - 2*60) / 2 = 480.
        int height = (width - dpwidth * 2) / 2;
        params = new LayoutParams(LayoutParams.FILL_PARENT, height);
        // "IDENT" holds the pending cart codes and shopCount; "LORREVO" holds the token, "sole"
        // and "anew".
        sp = this.getActivity().getSharedPreferences("IDENT", Context.MODE_PRIVATE);
        preferences = this.getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        cond = preferences.getString("sole", "");
        // A non-empty "sole" skips the cart and puts the payment fragment into center_layout_3
        // with no arguments. It goes on the back stack, so Back returns to this cart.
        if (cond != null && cond.length() > 0) {
            ShoppingCartPayFragment shopPayFragment = new ShoppingCartPayFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.center_layout_3, shopPayFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shoppingcart_main, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflater is used by initView for the footer and by createProListView for the card
        // rows, so it must be set before initView runs.
        inflater = LayoutInflater.from(homeActivity);
        initView(view);
        initEvents();
    }

    private void initView(View view) {
        gotoPayforTextView = (TextView) view.findViewById(R.id.shoppingcart_gotopay_textv);
        countPrice = (TextView) view.findViewById(R.id.countPrice_shoppoingCart);
        llHasDiacount = (LinearLayout) view.findViewById(R.id.ll_shopping_cart_discount);
        llDiscount = (LinearLayout) view.findViewById(R.id.ll_discount);
        scrollView = (ScrollView) view.findViewById(R.id.sl_promotions);
        llPromotions = (LinearLayout) view.findViewById(R.id.ll_promotions);
        imgArrow = (ImageView) view.findViewById(R.id.iv_shopping_arrow);
        // The footer holds both the empty-cart layout and the product card area, so both stay
        // below the cart rows whether or not the cart has items.
        View footView = inflater.inflate(R.layout.shoppingcart_main_footview, null);
        emptyLayout = (LinearLayout) footView.findViewById(R.id.shopping_empty_layout);
        contentLayout = (LinearLayout) footView.findViewById(R.id.content_layout);
        TextView moreTextV = (TextView) footView.findViewById(R.id.more_list_textview);
        moreTextV.setOnClickListener(new MoreOnclickListener());
        listView = (RefreshListView) view.findViewById(R.id.shoppoingcart_listview);
        adapter = new ShoppingCartAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        listView.addFooterView(footView);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Each pull re-reads "indit", because a successful replace-all removes it; judge is
               // not re-read here.
               codes = sp.getString("indit", "");
               anew();
            }
        });
         // First load: read the pending codes and the flag, then either sync and fetch the cart or
         // just fetch it.
         codes = sp.getString("indit", "");
         judge = preferences.getString("anew", "");
        anew();
    }

    private void initEvents() {
        gotoPayforTextView.setOnClickListener(this);
        llDiscount.setOnClickListener(this);
    }

    public void anew(){
        // Replace-all runs only when there are pending codes and judge equals "false"; otherwise
        // the cart is fetched directly with tag 3. judge is read with a "" default, which keeps
        // this equals call from meeting a missing key.
        if (!StringUtil.isEmpty(codes) && judge.equals("false")){
            String[] split = codes.split(" ");
            // For codes "A1,2 B7,1", split gives two items and geshu becomes 2. The body is
            // {"cartEntriesData":[{"quantity":"2","productCode":"A1"},{"quantity":"1","productCode":"B7"}]},
            // with the quantities kept as strings.
            geshu = split.length;
            JSONObject param = new JSONObject();     //用来传数据
            JSONArray array = new JSONArray();       //用来存放一组子参数
            JSONObject obj;
            for (int i = 0;i < split.length;i++){//获取字符串里面的信息
                String[] item = split[i].split(",");
                String code = item[0];
                String quan = item[1];
                //通过第一个数据把productCode和quantity拼在一起形成一个子条目存放到JSONArray里面去
                obj = new JSONObject();
                // A failed put only prints the stack trace, so that item can be missing from the
                // array while the loop goes on.
                try {
                    obj.put("quantity",quan);
                    obj.put("productCode",code);
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //通过数组拼接成数据
            try {
                param.put("cartEntriesData",array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is sent with tag 15. Success clears "indit" and then loads the cart;
            // failure loads the cart anyway.
            String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/replaceAll";
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("X-Token", preferences.getString("mobiToken", ""));
            addJsonObjectRequest(url, param, true, 15, headMap);
        } else {
            initData();
        }
    }
    public void initData() {
        // Its tag 3 reply ends the pull-to-refresh, redraws the cart and fetches the product feed.
        // The token header is sent even when the stored token is empty.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart";
        Map<String, String> headMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        headMap.put("X-Token", token);
        stringRequest(url, true, 3, headMap);
    }

    // 获取购物车后跳转到支付页
    private void initDatas() {
        // Same cart request as initData, but tag 33 makes the reply open the payment fragment
        // instead of redrawing the list.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart";
        Map<String, String> headMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        headMap.put("X-Token", token);
        stringRequest(url, true, 33, headMap);
    }

    private void loadHotProduct() {
        // Product feed request with tag 21 and no header map; its reply builds the footer cards.
        // MoreOnclickListener opens the same URL.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/homepage_new_in?type=CAT";
        stringRequest(url, false, 21, null);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        // String replies are routed by tag: 3 is the cart load, 5 an add from a footer card, 221 a
        // delete, 8 a cart reply redrawn without a message, 33 the cart load for checkout, and 21
        // the product feed.
        switch (tag) {
            case 3:
                // The refresh is ended first, so the spinner stops even if updateCart meets a JSON
                // error.
                listView.onRefreshComplete();
                updateCart(response);
                // The feed is fetched after every cart load, so each refresh rebuilds the footer
                // cards.
                loadHotProduct();
                break;
            case 5:
                Toast.makeText(homeActivity, "加入购物车成功", Toast.LENGTH_SHORT).show();
                updateCart(response);
                break;
            case 221:
                Toast.makeText(getActivity(), "删除商品成功!", Toast.LENGTH_SHORT).show();
                updateCart(response);
                break;
            case 8:
                updateCart(response);
                break;
            case 33:
                // The entries of the fresh cart go to the payment fragment under "cartDatas". This
                // reply replaces model but does not touch the list or the badge.
                model = new CartModel();
                try {
                    JSONObject json = new JSONObject(response);
                    model.setDatas(json);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cartDatas", (Serializable) model.getEntriesModels());
                    ShoppingCartPayFragment shopPayFragment = new ShoppingCartPayFragment();
                    shopPayFragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.center_layout_3, shopPayFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                // Parsed with Gson rather than org.json because createProListView works on a Gson
                // JsonArray. A reply without "products" leaves the footer as it was.
                JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                if (obj.get("products") != null) {
                    JsonArray array = obj.get("products").getAsJsonArray();
                    createProListView(array, contentLayout);
                }
                break;
        }
    }

    @Override
    protected void onSuccess(JSONObject response, int tag) {
        super.onSuccess(response, tag);
        // Only the replace-all reply (tag 15) is handled here. "indit" is removed first so a later
        // refresh does not send the same items again, and commit writes synchronously before the
        // cart is loaded.
        if (tag == 15){
            Editor edit = sp.edit();
            edit.remove("indit");
            edit.commit();
            initData();
        }
    }

    private void updateCart(String response) {
        CartPromotionsModel model1 = null;
        model = new CartModel();
        try {
            JSONObject obj = new JSONObject(response);
            model.setDatas(obj);
            // Badge rule: if the server counts exactly "1" unit and a "shopCount" value is stored,
            // the stored value is shown once and then removed. Any other reply shows the server's
            // count.
            String shop = sp.getString("shopCount", "");
            if (model.getTotalUnitCount().equals("1") && shop.length() > 0){
                homeActivity.setCartCount(shop);
                Editor editor = sp.edit();
                editor.remove("shopCount");
                editor.commit();
            } else {
                homeActivity.setCartCount(model.getTotalUnitCount());
            }
            String orderTotal = model.getOrderTotal();
            if (StringUtil.isEmpty(orderTotal)) {
                orderTotal = "0.00";
            }
            countPrice.setText("¥" + df.format(StringUtil.toDouble(orderTotal)));
            // Product-level promotions come first, then order-level ones; each list is read only
            // when it is non-null and non-empty.
            List<CartPromotionsModel> promotionsModel = new ArrayList<>();
            if (model.getProductPromotionsModels() != null && model.getProductPromotionsModels().size() > 0){
                for (int i = 0; i < model.getProductPromotionsModels().size(); i++){
                    model1 = (CartPromotionsModel) model.getProductPromotionsModels().get(i);
                    promotionsModel.add(model1);
                }
            }
            if (model.getOrderPromotionsModels() != null && model.getOrderPromotionsModels().size() > 0){
                for (int i = 0; i < model.getOrderPromotionsModels().size(); i++){
                    model1 = (CartPromotionsModel) model.getOrderPromotionsModels().get(i);
                    promotionsModel.add(model1);
                }
            }
            // Old rows are removed before new ones are added, so the promotion lines match this
            // reply. With no promotions the whole bar is hidden, but its old rows stay in
            // llPromotions until the next non-empty reply.
            if (promotionsModel != null && promotionsModel.size() > 0){
                llHasDiacount.setVisibility(View.VISIBLE);
                llPromotions.removeAllViews();
                for (int i = 0; i < promotionsModel.size(); i++){
                    model1 = promotionsModel.get(i);
                    View proView = createView(model1);
                    llPromotions.addView(proView);
                }
            } else {
                llHasDiacount.setVisibility(View.GONE);
            }
            // The adapter is called with product promotions only when there are some; with none,
            // it is not called at all.
            if (model.getProductPromotionsModels() != null
                    && model.getProductPromotionsModels().size() > 0) {
                adapter.setAppliedProductPromotions(model
                        .getProductPromotionsModels());
            }
            // A non-empty cart hides the empty layout and scrolls to the top. An empty or missing
            // entry list clears the adapter with null and shows the empty layout in the footer.
            if (model.getEntriesModels() != null
                    && model.getEntriesModels().size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                adapter.changeDatas(model.getEntriesModels());
                listView.setSelection(0);
            } else {
                adapter.changeDatas(null);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            LogUtil.e("ShoppongCart", e.getMessage());
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        // Tags not listed here, such as 21, 33 and 8, get nothing beyond the superclass handling.
        switch (tag) {
            case 3:
                // On a failed cart load the refresh stops, the empty layout shows and the badge
                // reads "0", while the list keeps its previous rows.
                listView.onRefreshComplete();
                emptyLayout.setVisibility(View.VISIBLE);
                homeActivity.setCartCount("0");
                break;
            case 15:
                // A failed replace-all still loads the cart, whose reply ends the refresh.
                initData();
                break;
            case 5:
                // 加入购物车失败
                Toast.makeText(getActivity(), "加入购物车失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                break;
            case 221:
                Toast.makeText(getActivity(), "删除商品失败，请稍后再试!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /** 展示优惠信息 */
    private View createView(CartPromotionsModel model) {
        // Builds one promotion line: red 13sp text with 10dp left, 5dp top, 5dp right and 10dp
        // bottom padding. Every "<br/>" is removed, so "A<br/>B" is shown as "● - AB".
        String replace = null;
        TextView textView = new TextView(homeActivity);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setTextColor(Color.parseColor("#FF4355"));
        textView.setPadding(DeviceUtil.dip2px(getActivity(), 10),
                DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 5), DeviceUtil.dip2px(getActivity(), 10));
        textView.setTextSize(13);
        if (model.getDescription().contains("<br/>")){
            replace = model.getDescription().replace("<br/>", "");
            textView.setText("● - " + replace);
        }else {
            textView.setText("● - " + model.getDescription());
        }
        return textView;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Checkout needs a stored token and a loaded cart with a non-empty order total. The
        // entries of the last cart reply are passed on as "cartDatas".
        switch (v.getId()) {
            case R.id.shoppingcart_gotopay_textv: // 结算
                String token = preferences.getString("mobiToken", "");
                if (token != null && !"".equals(token)) {
                    if (model != null && !StringUtil.isEmpty(model.getOrderTotal())) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cartDatas", (Serializable) model.getEntriesModels());
                        ShoppingCartPayFragment shopPayFragment = new ShoppingCartPayFragment();
                        shopPayFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.center_layout_3,shopPayFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        Toast.makeText(homeActivity, "请添加商品", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a token, a toast asks the user to log in and the home activity
                    // switches to tab 102.
                    Toast.makeText(homeActivity, "请先登录再购买", Toast.LENGTH_SHORT).show();
                    homeActivity.onTabSelected(102);
                }
                break;
            case R.id.ll_discount:
                // Collapsing gives the scroll view zero height and sets it GONE; expanding gives
                // it a fixed 120dp height. FILL_PARENT is the same ViewGroup.LayoutParams constant
                // whichever LayoutParams class names it.
                if (scrollView.getVisibility() == View.VISIBLE) {
                    imgArrow.setImageResource(R.drawable.pro_listicon_left);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, 0);
                    scrollView.setLayoutParams(params);
                    scrollView.setVisibility(View.GONE);
                } else {
                    imgArrow.setImageResource(R.drawable.pro_arrow_down);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT,
                            DeviceUtil.dip2px(getActivity(), 120));
                    scrollView.setLayoutParams(params);
                    scrollView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    // 展示更多商品
    class MoreOnclickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the full product feed in the same container, with the URL that loadHotProduct
            // uses, "shoppingCart" under "mTag" and a title. It is added to the back stack.
            ChannelProductFragment channelFragment = new ChannelProductFragment();
            Bundle bundle = new Bundle();
            String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/homepage_new_in?type=CAT";
            bundle.putString("url", url);
            bundle.putString("mTag", "shoppingCart");
            bundle.putString("title", "热力推荐");
            channelFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.center_layout_3, channelFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /** 跳转到商品详情 */
    class ToProductDetail implements OnClickListener {
        /**
         * Product code passed to ProductDetailActivity under the "product_imagev" extra.
         */
        private String code = "";

        public ToProductDetail(String code) {
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(homeActivity,
                    ProductDetailActivity.class);
            intent.putExtra("product_imagev", code);
            homeActivity.startActivity(intent);
        }
    }

    /** 加入购物车 */
    class AddShoppingCart implements OnClickListener {
        /**
         * Product code for the add request. imageView supplies the picture to animate, and
         * startAniImageView is the button whose window position starts the drop.
         */
        private String code = "";
        private ImageView imageView;
        private ImageView startAniImageView;

        /**
         * Overlay for the drop animation, created on this listener's first click and reused
         * afterwards; each listener instance has its own.
         */
        private ImageView dropImageView;

        public AddShoppingCart(String code, ImageView imageView, ImageView startAniImageView) {
            this.code = code;
            this.imageView = imageView;
            this.startAniImageView = startAniImageView;
        }

        @Override
        public void onClick(View v) {
            // getLocationInWindow fills position with the button's x and y in window pixels, which
            // become the animation start.
            int[] position = new int[2];
            startAniImageView.getLocationInWindow(position);
            // The first click adds one 40x40dp overlay to the activity content; later clicks on
            // that button reuse it.
            if (dropImageView == null) {
                dropImageView = new ImageView(getActivity());
                getActivity().addContentView(dropImageView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(getActivity(), 40), DeviceUtil.dip2px(getActivity(), 40)));
            }
            // The float constructor uses absolute pixel offsets from the overlay's own position:
            // from the button's position to the horizontal centre, 120dp above the screen bottom.
            // On a 1080x1920 screen with the button at (800, 1500) and 120dp = 360px, it moves
            // from (800, 1500) to (540, 1560).
            TranslateAnimation animation = new TranslateAnimation(position[0], DeviceUtil.getScreenWidth(homeActivity) / 2, position[1], DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
            animation.setDuration(500);
            // Without fill-after, the overlay returns to its layout position when the animation
            // ends, and onAnimationEnd then hides it.
            animation.setFillAfter(false);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setStartOffset(0);
            dropImageView.startAnimation(animation);
            dropImageView.setImageDrawable(imageView.getDrawable());
            animation.setAnimationListener(new AnimationListener() {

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
            // A non-empty code sends a quantity-1 add request with tag 5, whose reply shows a
            // toast and redraws the cart. An empty code only shows a failure toast, after the
            // animation has already started.
            if (code != null && !"".equals(code)) {

                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("X-Token", preferences.getString("mobiToken", ""));
                String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/entry?code="
                        + code + "&qty=1&isMini=false";
                stringRequest(url, null, true, 5, headerMap);
            } else {
                Toast.makeText(getActivity(), "加入购物车失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /** 创建商品内容 */
    private void createProListView(JsonArray list, LinearLayout layout) {
        // Only feeds with more than four products draw anything. The first four are skipped and
        // the rest are laid out two per row, at most two rows. With four or fewer products the
        // footer keeps its previous cards.
        if (list.size() > 4) {
            for (int i = 0; i < 4; i++) {
                // Items are removed in place, so the caller's array is consumed.
                list.remove(0);
            }
            layout.removeAllViews();
            // With 7 products, 3 remain, so size is 1: one full row of the 5th and 6th is taken,
            // and the 7th becomes a second row of one. With 9 products, 5 remain: two full rows
            // are taken, i reaches 2, and the 9th is dropped.
            int size = list.size() / 2;
            List<JsonArray> entry = new ArrayList<JsonArray>();
            int i = 0;
            for (i = 0; i < size && i < 2; i++) {
                JsonArray data = new JsonArray();
                data.add(list.remove(0));
                data.add(list.remove(0));
                entry.add(data);
            }
            // Reached only when fewer than two full rows were taken, which leaves exactly one
            // item; the remaining array itself becomes a row of one.
            if (list.size() > 0 && i < 2) {
                entry.add(list);
            }
            for (int j = 0; j < entry.size(); j++) {
                JsonArray jList = entry.get(j);
                View view = inflater.inflate(R.layout.channel_list_item, null);
                ImageView productLeftImageV = (ImageView) view
                        .findViewById(R.id.product_left_imagev);
                TextView oldPriceLeftTextV = (TextView) view
                        .findViewById(R.id.price_old_left_textv);
                TextView newPriceLeftTextV = (TextView) view
                        .findViewById(R.id.price_new_left_textv);
                TextView productNameLeftTextV = (TextView) view
                        .findViewById(R.id.product_name_left_textv);
                ImageView buyProLeftImageV = (ImageView) view
                        .findViewById(R.id.buy_product_imagev);
                TextView noProLeftTextV = (TextView) view
                        .findViewById(R.id.nopro_left_textview);
                ImageView productRightImageV = (ImageView) view
                        .findViewById(R.id.product_right_imagev);
                TextView oldPriceRightTextV = (TextView) view
                        .findViewById(R.id.price_old_right_textv);
                TextView newPriceRightTextV = (TextView) view
                        .findViewById(R.id.price_new_right_textv);
                TextView productNameRightTextV = (TextView) view
                        .findViewById(R.id.product_name_right_textv);
                ImageView buyProRightImageV = (ImageView) view
                        .findViewById(R.id.buy_product_imagev_right);
                TextView noProRightTextV = (TextView) view
                        .findViewById(R.id.nopro_right_textview);
                LinearLayout rightLayout = (LinearLayout) view
                        .findViewById(R.id.pro_right_layout);
                View lineView = view.findViewById(R.id.line_bottom_view);

                // 设置控件
                JsonObject proModel;
                if (jList != null && jList.size() > 0) {
                    if (jList.get(0) != null) {
                        proModel = (JsonObject) jList.get(0);
                        // 设置图片param
                        productLeftImageV.setLayoutParams(params);
                        // Only the first image is shown. Its url is prefixed with "http:", which
                        // suits a scheme-relative url such as "//host/a.jpg".
                        if (proModel.has("images")) {
                            JsonObject images = proModel.get("images")
                                    .getAsJsonArray().get(0).getAsJsonObject();
                            ImageLoader.getInstance().displayImage(
                                    "http:" + images.get("url").getAsString(),
                                    productLeftImageV);
                        }
                        productLeftImageV.setOnClickListener(new ToProductDetail(
                                proModel.get("code").getAsString()));
                        // The new price starts hidden and is shown only for a member price or a
                        // fixed-price promotion; the old price is then struck through. A price
                        // value of "199.9" shows as "¥199.90".
                        newPriceLeftTextV.setVisibility(View.GONE);
                        if (proModel.has("price")) {
                            String price = proModel.get("price")
                                    .getAsJsonObject().get("value").getAsString();
                            oldPriceLeftTextV
                                    .setText("¥" + df.format(Float.valueOf(price)));
                        }
                        // potentialPromotions is read before memberPrice is checked, so each
                        // product in the feed is expected to carry that array.
                        JsonArray promotions = proModel.get("potentialPromotions").getAsJsonArray();
                        if (proModel.has("memberPrice")) {
                            JsonObject memObj = proModel.get("memberPrice").getAsJsonObject();
                            if (memObj != null && memObj.has("value")){
                                String value = memObj.get("value").getAsString();
                                newPriceLeftTextV.setVisibility(View.VISIBLE);
                                newPriceLeftTextV.setText("¥" + df.format(Float.valueOf(value)));
                                // setFlags replaces all paint flags with strike-through plus
                                // anti-alias.
                                oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                            }
                        } else {
                            // Without a member price, each promotion of type "固定价格" that has
                            // specificAttrs sets the new price from its first value; if several
                            // match, the last one wins.
                            if (promotions.size() > 0){
                                for (int k = 0; k < promotions.size(); k++){
                                    JsonObject promot = promotions.get(k).getAsJsonObject();
                                    if (promot.get("promotionType").getAsString().equals("固定价格")){
                                        if (promot.has("specificAttrs") && promot.get("specificAttrs") != null){
                                            JsonArray proArr = promot.get("specificAttrs").getAsJsonArray();
                                            String specificAttrs = proArr.get(0).getAsString();
                                            newPriceLeftTextV.setVisibility(View.VISIBLE);
                                            newPriceLeftTextV.setText("¥" + df.format(Float.valueOf(specificAttrs)));
                                            oldPriceLeftTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                                        }
                                    }
                                }
                            }
                        }
                        // An "outOfStock" code shows the no-stock label and the buyx icon and
                        // removes the click listener. Any other code binds an add-to-cart listener
                        // that animates this card's image.
                        if (proModel.has("stockLevelStatus")) {
                            JsonObject stock = proModel.get("stockLevelStatus")
                                    .getAsJsonObject();
                            String code = stock.get("code").getAsString();
                            if (code != null
                                    && "outOfStock".equals(code)) {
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
                            // Reached only for products with no stockLevelStatus, so their left
                            // buy button still gets an add-to-cart listener.
                            buyProLeftImageV.setOnClickListener(new AddShoppingCart(
                                    proModel.get("code").getAsString(), productLeftImageV, buyProLeftImageV));
                        }
                    }
                    // The right card is filled only for a two-item row. A one-item row leaves the
                    // right half INVISIBLE rather than GONE, so it keeps its space in the row.
                    if (jList.size() == 2 && jList.get(1) != null) {
                        proModel = (JsonObject) jList.get(1);
                        // 设置图片param
                        productRightImageV.setLayoutParams(params);
                        if (proModel.has("images")) {
                            JsonObject images = proModel.get("images")
                                    .getAsJsonArray().get(0)
                                    .getAsJsonObject();
                            ImageLoader.getInstance().displayImage(
                                    "http:"
                                            + images.get("url")
                                            .getAsString(),
                                    productRightImageV);
                        }
                        productRightImageV
                                .setOnClickListener(new ToProductDetail(
                                        proModel.get("code").getAsString()));
                        newPriceRightTextV.setVisibility(View.GONE);
                        if (proModel.has("price")) {
                            String price = proModel.get("price")
                                    .getAsJsonObject().get("value")
                                    .getAsString();
                            oldPriceRightTextV.setText("¥"
                                    + df.format(Float.valueOf(price)));
                        }
                        JsonArray promotions = proModel.get("potentialPromotions").getAsJsonArray();
                        if (proModel.has("memberPrice")) {
                            JsonObject memObj = proModel.get("memberPrice").getAsJsonObject();
                            if (memObj != null && memObj.has("value")){
                                String value = memObj.get("value").getAsString();
                                newPriceRightTextV.setVisibility(View.VISIBLE);
                                newPriceRightTextV.setText("¥" + df.format(Float.valueOf(value)));
                                oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                            }
                        } else {
                            if (promotions.size() > 0){
                                for (int k = 0; k < promotions.size(); k++){
                                    JsonObject promot = promotions.get(k).getAsJsonObject();
                                    if (promot.get("promotionType").getAsString().equals("固定价格")){
                                        if (promot.has("specificAttrs") && promot.get("specificAttrs") != null){
                                            JsonArray proArr = promot.get("specificAttrs").getAsJsonArray();
                                            String specificAttrs = proArr.get(0).getAsString();
                                            newPriceRightTextV.setVisibility(View.VISIBLE);
                                            newPriceRightTextV.setText("¥" + df.format(Float.valueOf(specificAttrs)));
                                            oldPriceRightTextV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                                        }
                                    }
                                }
                            }
                        }
                        if (proModel.has("stockLevelStatus")) {
                            JsonObject stock = proModel.get("stockLevelStatus")
                                    .getAsJsonObject();
                            String code = stock.get("code").getAsString();
                            if (code != null
                                    && "outOfStock".equals(code)) {
                                noProRightTextV.setVisibility(View.VISIBLE);
                                buyProRightImageV.setImageResource(R.drawable.buyx);
                                buyProRightImageV.setOnClickListener(null);
                            } else {
                                noProRightTextV.setVisibility(View.GONE);
                                buyProRightImageV.setImageResource(R.drawable.buy);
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
                    // The bottom divider is hidden on the final row only.
                    if (j == entry.size() - 1) {
                        lineView.setVisibility(View.INVISIBLE);
                    }
                }
                // Rows are appended in feed order after the earlier removeAllViews, so the footer
                // shows only this feed's cards.
                layout.addView(view);
            }
        }
    }
}
