/*
 * Shows one product's details and runs its cart, wishlist, sharing and customer-chat actions from
 * a single screen. onCreate reads the login token and the product id, then initViews binds the
 * views and fires three requests: product detail, cart and wishlist. Each request goes through the
 * base class's stringRequest with an integer tag, and each answer comes back to onSuccess or
 * onResponseError, which branch on that tag and often start the next request. Multi-step flows are
 * therefore chains of tags: buy-now reads the cart, clears it, then adds this product; sharing
 * checks the activity state, then coupons, then the share template. Two preference files carry
 * state to other screens: "LORREVO" holds the token and version name and receives "sole" and
 * "anew", and "IDENT" receives the saved cart lines in "indit" and the cart total in "shopCount".
 */
package com.lorrevo.activitys.productdetail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.appkefu.lib.utils.KFLog;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.classify.MyAccountAttentionActivity;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.components.CustomBaseActivity;
import com.lorrevo.views.SharePopwindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request tags used here: 11 product detail, 15 wishlist lookup, 4 cart count, 3 cart read for
 * buy-now, 8 cart cleared, 13 item added, 10 wishlist before opening the attention screen, 1001
 * wishlist removal, 16 share activity state, 17 coupons, 14 share template. A new request needs an
 * unused tag and a matching branch in onSuccess, otherwise this class does nothing with its
 * response.
 */
public class DetailActivity extends CustomBaseActivity implements View.OnClickListener {
    
    private TextView tv_name, tv_brand, tv_norms, tv_expiration, tv_originPlace, tv_feature, tv_effect,
            tv_method, tv_explain, tv_part, tv_element, tv_addShopping, tv_atonce, tv_appliCrowd, tv_texture,
            tv_memberPrivil, tv_incridient, tv_standardImpl, tv_rangeName;
    private ImageView btnLeft, rightImageView, img_icon;
    private LinearLayout ll_attention, ll_shopping, ll_rangeName;
    /**
     * Product code from the intent; it is appended to the detail, cart-entry and wishlist-removal
     * URLs and compared against wishlist entries, so it must be set before initViews fires the
     * requests.
     */
    private String productId;
    /**
     * 0 until the add-to-cart button is pressed, then 1; the tag 13 handler uses it to choose
     * between refreshing the cart badge (add-to-cart) and jumping to the cart tab (buy-now).
     */
    private int skip = 0;
    private TextView tv_count;
    private TextView tv_code;
    /**
     * Running total of all cart quantities, rebuilt from zero on each tag 4 response.
     */
    private int changs;
    /**
     * Image URLs from the intent; startECChat uses the first entry as the goods picture, so it
     * must hold at least one element before the chat is opened.
     */
    private ArrayList<String> list;
    /**
     * Whether this product is in a wishlist; the attention button removes it when true and adds it
     * otherwise. Set by the tag 15 lookup, cleared by a successful removal.
     */
    private boolean inWishList = false;
    /**
     * Wishlist code sent as the pk parameter when removing; starts from the intent extra and is
     * overwritten with the owning list's code when the tag 15 lookup finds this product.
     */
    private String wishListID = "";
    private String imageurls;
    private Context context;
    private String shareContext;
    private CustomApplication application;
    private String identCode;
    /**
     * "LORREVO" file: token, version name, and the "sole"/"anew" values written on buy-now.
     */
    private SharedPreferences preferences;
    /**
     * "IDENT" file, written through the shared editor below: "indit" cart lines and "shopCount".
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private LinearLayout kefuLayout;
    private JSONObject productDetail;// 在线客服使用该对象获取商品信息
    private String verName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        preferences = getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        sp = getSharedPreferences("IDENT", Context.MODE_PRIVATE);
        // Read before initViews because the requests it starts put this value in the X-Token
        // header.
        token = preferences.getString("mobiToken", "");
        edit = sp.edit();
        application = (CustomApplication) getApplication();
        // Appended as v= to every share-service request.
        verName = preferences.getString("verName", "");
        // Initialized here so the share popup built in the tag 14 handler can use the SDK.
        ShareSDK.initSDK(this);
        KFAPIs.visitorLogin(DetailActivity.this);
        cutFlag();
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        imageurls = intent.getStringExtra("imageurls");
        wishListID = intent.getStringExtra("wishListID");
        list = intent.getStringArrayListExtra("list");
        // initViews starts network requests, so productId and the token above must already be set.
        initViews();
        // The tag 10 and tag 14 handlers use this field for the attention screen and the share
        // popup.
        context = this;
    }
    
    private void initViews() {
        tv_code = (TextView)findViewById(R.id.tv_code);
        tv_brand = (TextView)findViewById(R.id.tv_brand);
        tv_originPlace = (TextView)findViewById(R.id.tv_originPlace);
        tv_appliCrowd = (TextView)findViewById(R.id.tv_appliCrowd);
        tv_effect = (TextView)findViewById(R.id.tv_effect);
        tv_element = (TextView)findViewById(R.id.tv_element);
        tv_expiration = (TextView)findViewById(R.id.tv_expiration);
        tv_feature = (TextView)findViewById(R.id.tv_feature);
        tv_method = (TextView)findViewById(R.id.tv_method);
        tv_explain = (TextView)findViewById(R.id.tv_explain);
        tv_part = (TextView)findViewById(R.id.tv_part);
        tv_norms = (TextView)findViewById(R.id.tv_norms);
        tv_texture = (TextView)findViewById(R.id.tv_texture);
        tv_memberPrivil = (TextView)findViewById(R.id.tv_memberPrivil);
        tv_standardImpl = (TextView)findViewById(R.id.tv_standardImpl);
        tv_incridient = (TextView)findViewById(R.id.tv_incridient);
        tv_rangeName = (TextView)findViewById(R.id.tv_rangeName);
        ll_rangeName = (LinearLayout)findViewById(R.id.ll_rangeName);
        
        btnLeft = (ImageView)findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        rightImageView = (ImageView)findViewById(R.id.title_right_imageV);
        rightImageView.setOnClickListener(this);
        //底部购物车
        ll_shopping = (LinearLayout)findViewById(R.id.ll_shopping);
        ll_shopping.setOnClickListener(this);
        //底部收藏
        ll_attention = (LinearLayout)findViewById(R.id.ll_attention);
        ll_attention.setOnClickListener(this);
        img_icon = (ImageView)findViewById(R.id.img_icon);
        // 在线客服
        kefuLayout = (LinearLayout)findViewById(R.id.weikefu_layout);
        kefuLayout.setOnClickListener(this);
        tv_count = (TextView)findViewById(R.id.tv_count);
        tv_addShopping = (TextView)findViewById(R.id.tv_addShopping);
        //加入购物车
        tv_addShopping.setOnClickListener(this);
        tv_atonce = (TextView)findViewById(R.id.tv_atonce);
        //立即购买
        tv_atonce.setOnClickListener(this);
        
        // Requests start only after every view is bound, because the handlers write straight into
        // these views. The detail call needs no token; the cart and wishlist calls send it.
        details();
        
        initList();
        productLists();
        
    }
    
    /**
     * Fetches the user's wishlists with tag 15; the handler marks the attention icon if this
     * product is among them. Also rerun from onActivityResult after the attention screen returns
     * result 100.
     */
    private void productLists() {
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, true, 15, headMap);
    }
    
    /**
     * No X-Token header is sent, so the detail loads even when logged out.
     */
    private void details() {
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/dlProduct/" + productId;
        stringRequest(url, true, 11, null);
    }
    /**
     * Labelled texts built from the detail response. Only name is read again later, as the product
     * title in the share text; the rest are just set on their views.
     */
    SpannableString incridInstru = null, code = null, name = null, brandName = null, netContent = null,
            shelfLife = null, originPlace = null, sellPoint = null, efficacy = null, usage = null,
            instruForUse = null, useOfParts = null, appliCrowd = null, texture = null, memberPrivil = null,
            standardImpl = null, incridient = null, rangeName = null;
    /**
     * Empty when logged out; overwritten in onCreate from "mobiToken".
     */
    private String token = "";
    
    /**
     * Adds one unit (qty=1) of productId to the cart with tag 13; a null or empty id shows a
     * failure toast and sends nothing. Called by the add-to-cart button and as the last step of
     * buy-now.
     */
    private void addShopping() {
        if (productId == null || "".equals(productId)) {
            Toast.makeText(this, "加入购物车失败", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/entry?code="
                    + productId + "&qty=1";
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("X-Token", token);
            stringRequest(url, null, true, 13, headerMap);
        }
    }
    
    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        
        // Tag 11, product detail. Each optional field follows one pattern: a label ending in a
        // full-width colon is prefixed, "<br/>" markers are removed, the label part is made bold
        // and black, and an empty field hides its view. The span end equals the label length, e.g.
        // "产品编号：" is 5 characters so the spans cover 0 to 5, and "品牌：" is 3.
        if (tag == 11) {
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject stock = obj.optJSONObject("stockLevelStatus");
                String stockLevelStatus = stock.optString("code");
                // Out of stock relabels the buy button and disables add-to-cart; onClick then sees
                // a label other than 立即购买 and adds to the wishlist instead of buying.
                if (stockLevelStatus.equals("outOfStock")) {
                    tv_atonce.setText("到货通知");
                    tv_addShopping.setBackgroundResource(R.color.text_color);
                    tv_addShopping.setClickable(false);
                }
                // Kept for startECChat, which reads the name and price from it.
                productDetail = obj;
                code = new SpannableString("产品编号：" + obj.optString("code").replace("<br/>", ""));
                code.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                code.setSpan(new ForegroundColorSpan(0xff000000), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_code.setText(code);
                
                // Not shown on screen; the tag 14 handler puts it into the share text, label
                // included.
                name = new SpannableString("产品标题：" + obj.optString("name").replace("<br/>", ""));

                brandName = new SpannableString("品牌：" + obj.optString("brandName").replace("<br/>", ""));
                brandName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                brandName.setSpan(new ForegroundColorSpan(0xff000000), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_brand.setText(brandName);
                // 判断当前商品是否为系列商品
                if (obj.has("rangeName")) {
                    if (obj.optString("rangeName").length() > 0) {
                        ll_rangeName.setVisibility(View.VISIBLE);
                        rangeName = new SpannableString("产品系列名称："
                                + obj.optString("rangeName").replace("<br/>", ""));
                        // "产品系列名称：" is 7 characters, hence the 0 to 7 span.
                        rangeName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        rangeName.setSpan(new ForegroundColorSpan(0xff000000), 0, 7,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_rangeName.setText(rangeName);
                    } else {
                        tv_rangeName.setVisibility(View.GONE);
                    }
                }
                
                if (obj.optString("netContent").length() > 0) {
                    netContent = new SpannableString("规格：" + obj.optString("netContent").replace("<br/>", ""));
                    netContent.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    netContent.setSpan(new ForegroundColorSpan(0xff000000), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_norms.setText(netContent);
                } else {
                    tv_norms.setVisibility(View.GONE);
                }
                
                // Unlike the other fields, shelfLife keeps any "<br/>" markers; its label "保质期："
                // is 4 characters.
                String time = obj.optString("shelfLife");
                if (time.length() > 0) {
                    shelfLife = new SpannableString("保质期：" + time);
                    shelfLife.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shelfLife.setSpan(new ForegroundColorSpan(0xff000000), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_expiration.setText(shelfLife);
                } else {
                    tv_expiration.setVisibility(View.GONE);
                }
                
                if (obj.optString("originPlace").length() > 0) {
                    originPlace = new SpannableString("产地：" + obj.optString("originPlace").replace("<br/>", ""));
                    originPlace.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    originPlace.setSpan(new ForegroundColorSpan(0xff000000), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_originPlace.setText(originPlace);
                } else {
                    tv_originPlace.setVisibility(View.GONE);
                }
                
                if (obj.optString("sellPoint").length() > 0) {
                    sellPoint = new SpannableString("产品特色：" + obj.optString("sellPoint").replace("<br/>", ""));
                    sellPoint.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sellPoint.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_feature.setText(sellPoint);
                } else {
                    tv_feature.setVisibility(View.GONE);
                }
                
                if (obj.optString("memberPrivil").length() > 0) {
                    memberPrivil = new SpannableString("会员尊享：" + obj.optString("memberPrivil").replace("<br/>", ""));
                    memberPrivil.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    memberPrivil.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_memberPrivil.setText(memberPrivil);
                } else {
                    tv_memberPrivil.setVisibility(View.GONE);
                }
                
                if (obj.optString("efficacy").length() > 0) {
                    efficacy = new SpannableString("产品功效：" + obj.optString("efficacy").replace("<br/>", ""));
                    efficacy.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    efficacy.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_effect.setText(efficacy);
                    
                } else {
                    tv_effect.setVisibility(View.GONE);
                }
                
                if (obj.optString("usage").length() > 0) {
                    usage = new SpannableString("使用方法：" + obj.optString("usage").replace("<br/>", ""));
                    usage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    usage.setSpan(new ForegroundColorSpan(0xff000000), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_method.setText(usage);
                } else {
                    tv_method.setVisibility(View.GONE);
                }
                
                String declare = obj.optString("instruForUse");
                if (declare.length() > 0) {
                    instruForUse = new SpannableString("使用说明：" + declare.replace("<br/>", ""));
                    instruForUse.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    instruForUse.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_explain.setText(instruForUse);
                } else {
                    tv_explain.setVisibility(View.GONE);
                }
                
                if (obj.optString("useOfParts").length() > 0) {
                    useOfParts = new SpannableString("使用部位：" + obj.optString("useOfParts").replace("<br/>", ""));
                    useOfParts.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    useOfParts.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_part.setText(useOfParts);
                    
                } else {
                    tv_part.setVisibility(View.GONE);
                }
                
                if (obj.optString("appliCrowd").length() > 0) {
                    appliCrowd = new SpannableString("适用人群：" + obj.optString("appliCrowd").replace("<br/>", ""));
                    appliCrowd.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    appliCrowd.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_appliCrowd.setText(appliCrowd);
                } else {
                    tv_appliCrowd.setVisibility(View.GONE);
                }
                if (obj.optString("standardImpl").length() > 0) {
                    standardImpl = new SpannableString("执行标准：" + obj.optString("standardImpl").replace("<br/>", ""));
                    standardImpl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    standardImpl.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_standardImpl.setText(standardImpl);
                } else {
                    tv_standardImpl.setVisibility(View.GONE);
                }
                if (obj.optString("texture").length() > 0) {
                    texture = new SpannableString("质地：" + obj.optString("texture").replace("<br/>", ""));
                    texture.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    texture.setSpan(new ForegroundColorSpan(0xff000000), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_texture.setText(texture);
                } else {
                    tv_texture.setVisibility(View.GONE);
                }
                
                if (obj.optString("incridInstru").length() > 0) {
                    incridInstru = new SpannableString("产品成分："
                            + obj.optString("incridInstru").replace("<br/>", ""));
                    incridInstru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    incridInstru.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_element.setText(incridInstru);
                } else {
                    tv_element.setVisibility(View.GONE);
                }
                
                // Same present-key rule as rangeName: without the key the main-ingredient view
                // keeps its layout visibility.
                if (obj.has("incridient")) {
                    if (obj.optString("incridient").length() > 0) {
                        incridient = new SpannableString("主要成分："
                                + obj.optString("incridient").replace("<br/>", ""));
                        incridient.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        incridient.setSpan(new ForegroundColorSpan(0xff000000), 0, 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_incridient.setText(incridient);
                    }else {
                        tv_incridient.setVisibility(View.GONE);
                    }
                }
                
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (tag == 13) {
            Toast.makeText(this, "加入购物车成功!", Toast.LENGTH_SHORT).show();
            if (skip > 0) {
                initList();// 刷新购物车数量
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                Intent intent = new Intent(this, HomeFragmentActivity.class);
                intent.putExtra("taberBar", 2);
                editor.putString("sole", productId);
                editor.putString("anew", "true");
                // commit writes synchronously, so the values are stored before the home screen
                // starts.
                editor.commit();
                startActivity(intent);
                finish();
            }
            
        } else if (tag == 3) { // 判断购物车是否有数据,有数据就删除,否则添加
            // Buy-now step one. Each existing entry is saved as "code,quantity" and appended,
            // space-separated, to "indit", then the cart is emptied (tag 8) so this product is
            // added alone; an empty or missing entries list goes straight to addShopping. Example:
            // entries A×2 and B×1 with no earlier value give "A,2", then "A,2 B,1".
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("entries")) {
                    JSONArray array = obj.getJSONArray("entries");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = new JSONObject(array.getString(i));
                            JSONObject obj2 = obj1.optJSONObject("product");
                            // Read again on each pass because the previous pass just committed a
                            // longer value.
                            identCode = sp.getString("indit", null);
                            if (identCode != null) {
                                edit.putString("indit", identCode + " " + obj2.optString("code") + ","
                                        + obj1.optString("quantity"));
                                edit.commit();
                            } else {
                                edit.putString("indit",
                                        obj2.optString("code") + "," + obj1.optString("quantity"));
                                edit.commit();
                            }
                        }
                        initDelete(); // 清空购物车
                    } else {
                        addShopping();// 添加到购物车
                    }
                } else {
                    addShopping();// 添加到购物车
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == 16) { // 判断分享活动是否在进行中
            // If the share activity is running, logged-in users first fetch coupons (tag 17) and
            // logged-out users get the login dialog; otherwise the share template (tag 14) is
            // requested directly.
            try {
                JSONObject obj = new JSONObject(response);
                boolean isTrue = obj.getBoolean("ongoing");
                if (isTrue) {
                    // This local shadows the field and is reread from preferences, so a login made
                    // after onCreate counts.
                    String token = preferences.getString("mobiToken", "");
                    if (!token.equals("")) {
                        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
                        Map<String, String> headMap = new HashMap<String, String>();
                        headMap.put("X-Token", token);
                        stringRequest(url, true, 17, headMap);// 请求优惠券数据
                    } else {
                        showDialog();
                    }
                } else {
                    stringRequest("http://app.store.example:20000/rest/share/template/ANDROID?" + "v="
                            + verName, true, 14, null);// 请求分享数据
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == 17) { // 分享领取优惠券
            // The coupon response is not read; success only moves on to the share template. A 401
            // is handled in onResponseError.
            stringRequest("http://app.store.example:20000/rest/share/template/ANDROID?" + "v="
                    + verName, true, 14, null);// 请求分享数据
        } else if (tag == 14) { // 分享详情
            // Tag 14: "####" in the template's shareContext is replaced by the product title, e.g.
            // "快来看####" becomes "快来看产品标题：" followed by the name; before the detail has loaded it
            // becomes empty. A missing url is passed as "".
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject js = obj.getJSONObject("object");
                shareContext = js.getString("shareContext");
                String shareText = shareContext.replace("####", name == null ? "" : name);
                String shareUrl = js.optString("url");
                SharePopwindow popWindow = new SharePopwindow(context, shareText, StringUtil.isEmpty(shareUrl) ? "" : shareUrl,
                        imageurls, rightImageView);
                popWindow.showAtLocation(rightImageView, Gravity.BOTTOM, 0, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == 4) {
            // Tag 4, cart badge. Quantities are summed, e.g. entries with 2 and 3 give 5, shown in
            // tv_count and saved as "shopCount". A zero total leaves the badge and the saved count
            // as they were.
            changs = 0;
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("entries")) {
                    JSONArray array = obj.getJSONArray("entries");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj1 = new JSONObject(array.getString(i));
                        int changss = Integer.parseInt(obj1.optString("quantity"));
                        changs = changs + changss; // 购物车全部数量
                    }
                } else {
                    changs = 0;
                }
                if (changs != 0) {
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(changs + "");
                    edit.putString("shopCount", changs + "");
                    edit.commit();
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }// 增加关注
        else if (tag == 10) {
            // The wishlist response itself is not read; with a token the attention screen opens
            // for this product with request code 100, otherwise the home screen opens on tab 3.
            if (!StringUtil.isEmpty(token)) {
                Intent intent = new Intent(context, MyAccountAttentionActivity.class);
                intent.putExtra("code", productId);
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(this, HomeFragmentActivity.class);
                intent.putExtra("taberBar", 3);
                startActivity(intent);
            }
        }
        // 判断当前商品是否已关注
        else if (tag == 15) {
            // Tag 15: the response is an array of wishlists; an entry whose product code equals
            // productId marks this product as followed and records that list's code for removal.
            // If several lists hold it, the last one found wins.
            try {
                JSONArray arry = new JSONArray(response);
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject obj = new JSONObject(arry.getString(i));
                    JSONArray arrys = obj.optJSONArray("entries");
                    for (int j = 0; j < arrys.length(); j++) {
                        JSONObject objs = new JSONObject(arrys.getString(j));
                        JSONObject obj2 = objs.optJSONObject("product");
                        if (obj2.optString("code").equals(productId)) {
                            img_icon.setImageResource(R.drawable.pro_buy_icon_cur);
                            inWishList = true;
                            wishListID = obj.optString("code");
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("DetailActivity", e.getMessage());
            }
        } else if (tag == 8) { // 添加到购物车
            // Tag 8: the cart was cleared during buy-now, so the product is now added alone.
            addShopping();
        } else if (tag == 1001) {
            // Tag 1001: removal succeeded; state and icon are reset so the next tap adds again.
            wishListID = "";
            inWishList = false;
            Toast.makeText(this, "取消关注成功!", Toast.LENGTH_SHORT).show();
            img_icon.setImageResource(R.drawable.pro_buy_icon_02);
        }
        
    }
    
    // 失败调用
    @Override
    protected void onResponseError(VolleyError error, int tag) {
        // A failed wishlist fetch (tag 10) sends the user to tab 3, like the logged-out path; a
        // coupon fetch rejected with HTTP 401 shows the login dialog, and other coupon errors do
        // nothing here.
        super.onResponseError(error, tag);
        if (tag == 10) {
            Intent intent = new Intent(this, HomeFragmentActivity.class);
            intent.putExtra("taberBar", 3);
            startActivity(intent);
        } else if (tag == 1001) {
            Toast.makeText(this, "取消关注失败!", Toast.LENGTH_SHORT).show();
        }
        if (tag == 17) {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.statusCode == 401) {
                showDialog();
            }
        }
        
    }
    
    private void showDialog() {
        // Asks the user to log in before sharing. The button labelled 确定 opens the home screen
        // with request code 520, and onActivityResult resumes sharing when it returns result 1314;
        // the button labelled 取消 skips the coupon step and requests the share template at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("请先登录后再分享以便获取优惠券！");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intents = new Intent(DetailActivity.this, HomeFragmentActivity.class);
                startActivityForResult(intents, 520);
            }
        });
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                stringRequest(
                        "http://app.store.example:20000/rest/share/template/ANDROID?" + "v="
                                + verName, true, 14, null);// 请求分享数据
                
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void initDelete() {
        // Empties the whole cart with tag 8; reached only from the tag 3 handler after the
        // existing lines were saved to "indit".
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/removeall";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, null, true, 8, headMap);
    }
    
    private void initData() {// 立即购买 跳到购物车 循环加入购物车
        // Same cart URL as initList but tag 3, so the response takes the buy-now branch instead of
        // the badge branch.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, true, 3, headMap);
    }
    private void initList() { // 获得购物车列表
        // Tag 4 routes the cart response to the badge update.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, true, 4, headMap);
    }
    
    private void attention() { // 添加关注
        // Requests the wishlist with tag 10; the tag 10 success and error handlers then decide
        // which screen to open.
        if (token != null) {
            final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("X-Token", token);
            stringRequest(url, true, 10, headMap);
        } else {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelAttention() {
        // Removes productId from the wishlist identified by wishListID (tag 1001); inWishList and
        // the icon are reset only on success.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/shoppingListRemoveProduct?pk="
                + wishListID + "&codeVariant=" + productId;
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, null, true, 1001, headMap);
    }
    
    @Override
    public void onClick(View v) {
        
        // Dispatches by comparing the clicked view with the stored fields; sharing starts with the
        // activity-state query (tag 16).
        if (v == rightImageView) { // 分享
            final String url = "http://app.store.example:20000/rest/shake/getActivityState?type=Share&"
                    + "v=" + verName;
            stringRequest(url, false, 16, null);
        } 
        else if (v == ll_attention) { // 关注按钮
            if (inWishList) {
                cancelAttention();
            } else {
                attention();
            }
        } else if (v == kefuLayout) { // 启动在线客服
            startECChat();
        }
        // 购物车
        else if (v == ll_shopping) {
            Intent intent = new Intent(this, HomeFragmentActivity.class);
            intent.putExtra("taberBar", 2);
            startActivity(intent);
        } else if (v == tv_addShopping) { // 添加到购物车
            // Marks the add-to-cart path so the tag 13 handler stays on this screen.
            skip = 1;
            addShopping();
        } else if (v == tv_atonce) { // 立即购买
            // Default null, so a missing key means logged out on this path.
            String token = preferences.getString("mobiToken", null);
            // The label doubles as a mode flag: the tag 11 handler changes it to 到货通知 for
            // out-of-stock items, which routes taps to attention().
            if (tv_atonce.getText().equals("立即购买")) {
                if (token != null) { // 立即购买
                    initData();
                } else {
                    Intent intent = new Intent(this, HomeFragmentActivity.class);
                    intent.putExtra("taberBar", 3);
                    startActivity(intent);
                }
            } else {

                attention();
            }
        } else if (v == btnLeft) {
            DetailActivity.this.finish();
        }
        
    }

    /**
     * 启动在线客服，并附带当前商品信息
     */
    private void startECChat() {
        String name = "";
        String value = "";
        // The price is formatted with two decimals, e.g. "12.5" becomes "12.50", and shown after
        // "¥"; the raw value string goes into the first message text, followed by 元.
        DecimalFormat df = new DecimalFormat("0.00");
        String v = null;
        if (productDetail != null) {
            name = productDetail.optString("name");
            JSONObject obj2 = productDetail.optJSONObject("price");
            value = obj2.optString("value");
            v = df.format(Float.valueOf(value));
        }
        // Opens the chat carrying the product name, price, first image and product page URL. The
        // callbacks log taps on the goods card and toast on the top-right button;
        // useTopRightBtnDefaultAction returns true and userSelfFaqAction returns false.
        KFAPIs.startECChat(this, "YOUR_KEFU_ACCOUNT", "在线客服", name + value + "元" + "<img src=\"" + list.get(0) + "\">", true, 5, null, null,
                false, true, list.get(0), name, "¥" + v, "http://www.shop.example/p/" + productId,
                "goodsCallbackId", false, new KFCallBack() {
                    
                    @Override
                    public void OnFaqButtonClicked() {
                        
                    }
                    
                    @Override
                    public Boolean useTopRightBtnDefaultAction() {
                        return true;
                    }
                    
                    @Override
                    public void OnChatActivityTopRightButtonClicked() {
                        Log.d("KFMainActivity", "右上角回调接口调用");
                        Toast.makeText(DetailActivity.this, "右上角回调接口调用", Toast.LENGTH_SHORT).show();
                    }
                    
                    @Override
                    public void OnECGoodsImageViewClicked(String imageViewURL) {
                        Log.d("KFMainActivity", "OnECGoodsImageViewClicked" + imageViewURL);
                    }
                    
                    @Override
                    public void OnECGoodsTitleDetailClicked(String titleDetailString) {
                        Log.d("KFMainActivity", "OnECGoodsIntroductionClicked" + titleDetailString);
                    }
                    
                    @Override
                    public void OnECGoodsPriceClicked(String priceString) {
                        Log.d("KFMainActivity", "OnECGoodsPriceClicked" + priceString);
                    }
                    
                    @Override
                    public void OnEcGoodsInfoClicked(String callbackId) {
                        Log.d("KFMainActivity", "OnEcGoodsInfoClicked" + callbackId);
                    }
                    
                    @Override
                    public Boolean userSelfFaqAction() {
                        return false;
                    }
                }
                
        );
    }
    
    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop so the pair stays balanced; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        super.onStart();
        
        /**
         * 添加微客服xmpp连接监听和消息接收
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED");
        intentFilter.addAction("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
        registerReceiver(mXmppreceiver, intentFilter);
    }
    
    @Override
    protected void onResume() {
        // Logs in as a visitor on every return to the foreground, in addition to onCreate.
        super.onResume();
        // 微客服访客登录
        KFAPIs.visitorLogin(DetailActivity.this);
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        /**
         * 注销广播监听
         */
        unregisterReceiver(mXmppreceiver);
        
        // 取消标记为12的网络请求
        application.cancelPendingRequests(12);
    }
    
    /**
     * Connection changes go to updateStatus with the "new_state" extra, which is 0 when absent.
     */
    private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED")) {
                updateStatus(intent.getIntExtra("new_state", 0));
            } else if (action.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
                String fromWorkgroupName = intent.getStringExtra("from");
                String onlineStatus = intent.getStringExtra("onlinestatus");
                KFLog.d("客服工作组:" + fromWorkgroupName + " 在线状态:" + onlineStatus);
                if (fromWorkgroupName.equalsIgnoreCase("wgdemo")) {
                    
                }
            }
        }
        
    };
    
    /**
     * 根据微客服连接状态检查客服是否在线
     * 
     * @param status
     */
    private void updateStatus(int status) {
        // Only state 3 starts an asynchronous online check; 1, 2, 4, 5 and 6 are ignored, and any
        // other value, including the default 0, throws IllegalStateException.
        switch (status) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                break;
            case 3:
                // 监听客服在线状态
                KFAPIs.checkKeFuIsOnlineAsync("YOUR_KEFU_ACCOUNT", this);
                break;
            default:
                throw new IllegalStateException();
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100 reloads the wishlist lookup whatever the request code, so the follow icon
        // reflects changes made on the attention screen. Result 1314 for request 520, the screen
        // opened from showDialog, resumes sharing with the template request.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            productLists();
        }
        if(resultCode == 1314 && requestCode == 520){
            stringRequest("http://app.store.example:20000/rest/share/template/ANDROID?" + "v="
                    + verName, true, 14, null);// 请求分享数据
        }
    }
}
