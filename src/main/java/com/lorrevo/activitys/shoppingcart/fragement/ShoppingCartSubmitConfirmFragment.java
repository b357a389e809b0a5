/*
 * Runs the order confirmation step of the shopping cart. It renders the cart rows, delivery
 * address, courier or store pickup, invoice choice, coupon and points discounts and the payable
 * total, then places the order. Each server call goes through the base fragment's request helpers
 * with an integer tag. The two onSuccess overloads and onResponseError switch on that tag to
 * update views and shared fields such as code, canSubmit, ticket and the pickup store. Ordering
 * runs placeorder (tag 6), then an optional member link (tag 7), then checkout (tag 1001), and a
 * ten-second Timer/Handler watch covers the first step.
 */
package com.lorrevo.activitys.shoppingcart.fragement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.components.LoadingDialog;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.AccountListsFragment;
import com.lorrevo.activitys.myaccount.model.SiteModel;
import com.lorrevo.activitys.myaccount.model.StoreModel;
import com.lorrevo.activitys.shoppingcart.adapter.SubmitOrderStoreAdapter;
import com.lorrevo.activitys.shoppingcart.model.CartEntriesModel;
import com.lorrevo.activitys.shoppingcart.model.CartImageModel;
import com.lorrevo.activitys.shoppingcart.model.ShoppingCode;
import com.lorrevo.activitys.shoppingcart.model.StoreAddresssDetail;
import com.lorrevo.activitys.webview.fragement.ShoppingWebFragment;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.components.CustomApplication;
import com.lorrevo.utils.AndroidAdjustResizeBugFix;
import com.lorrevo.utils.CommonUtils;
import com.lorrevo.utils.DialogUtil;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;
import com.lorrevo.views.CityStorePicker;
import com.lorrevo.views.LimitEditText;
import com.lorrevo.views.StoreViewPicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every clickable view here. It compares the clicked view by identity
 * against the fields filled in initViews. It falls back to the view id only for the per-row delete
 * links that createProductView and createBuyAtOnceView create.
 */
@SuppressWarnings("unused")
@Instrumented
public class ShoppingCartSubmitConfirmFragment
        extends BaseFragment
        implements
        View.OnClickListener
{

    /**
     * Keyboard resize helper attached to the hosting activity in initViews. Its hide callback
     * clears focus from the points or referrer field, and onDestroy detaches it.
     */
    private AndroidAdjustResizeBugFix fix;

    private CustomApplication application;

    private HomeActivity activity;

    /**
     * Expand state of the order total breakdown. When false (the default), a tap on
     * select_order_totalmoney_rl collapses the breakdown and sets the flag; when true, the tap
     * expands it. So the very first tap takes the collapse branch.
     */
    private boolean flag01;

    private ToggleButton shoppingcart_submit_textV;

    private ToggleButton select_ticket_iv;

    private TextView feeTextV;

    private TextView addressEtext;

    private TextView shr_nameTv;

    private TextView shr_phoneNoTv;

    private TextView allDiscountTextV;

    private TextView usedJTextV;

    private TextView totalPrice;

    private TextView tv_memerycount;

    private ImageView coutubiao01;

    private ImageView tubiao;

    private RelativeLayout select_order_totalmoney_rl;

    private ImageView select_order_totalmoney_iv;

    private TextView order_rule;

    private LinearLayout ll_pice_score;

    private TextView member_code;

    private EditText codeEditText;

    private TextView order_total_price;

    private TextView order_total_textv;

    private EditText recommend_editText;

    /**
     * Delivery modes array from the tag 2 response. createDeliveryPost reads at most its first
     * four entries into rbt1 to rbt4.
     */
    private JSONArray delivery;

    private JSONObject addressJSON;

    private RelativeLayout rl_select_express;

    private RelativeLayout rl_select_PayCollect;

    LinearLayout thr_childlayout;

    private RelativeLayout rl_PayCollect;

    private Button payTextView;

    private RelativeLayout rl_express;

    private LinearLayout listLayout;

    private TextView tv_myexpress;

    private LinearLayout ll_score;

    /**
     * True while the courier list is collapsed; a tap on rl_select_express then fetches the
     * delivery modes (tag 2) and expands the list. Collapsing the pickup/courier switch panel also
     * sets it back to true.
     */
    private boolean judge = true;

    /**
     * True while the coupon and points section is collapsed; each tap on member_coupon_relayout
     * flips it.
     */
    private boolean judge2 = true;

    private LinearLayout lv_tv_score;

    private LinearLayout member_coupon_layout;

    /**
     * Points the user may redeem, taken from loyaltyPoint.pointsToMoney in the tag 31 response;
     * useproductCode refuses any amount above it. It stays 0 until that response arrives, so
     * before then only an amount of 0 passes the check.
     */
    private int points;

    private RelativeLayout member_coupon_relayout;

    private RelativeLayout act_shoopingcast_youhui;

    private TextView popwindow_tv;

    private ImageView shr_info_iv;

    private RelativeLayout shr_info_rv;

    private RelativeLayout shr_info_rv_root;

    /**
     * Cart entries passed in the arguments. When non-null, rows are built from these models with
     * createProductView and the support flags come from isSupportCollection and isSupportCC. When
     * null, rows and flags come from the response's entries array through createBuyAtOnceView.
     */
    private List<CartEntriesModel> cartDatas = null;

    private ImageView tubiaoper;

    private ImageView select_PayCollect_tubiaoper;

    private RelativeLayout shr_info_null;

    private LinearLayout shr_info_nullbutton;

    private RadioButton rbt1;

    private RadioButton rbt2;

    private RadioButton rbt3;

    private RadioButton rbt4;

    private RadioButton payCollect_radiobtn_1;

    private RadioButton payCollect_radiobtn_2;

    /**
     * Holds rbt1 to rbt4 in that order, filled in initViews. setDefaultDelivery and the radio
     * click branch walk it to keep one courier checked.
     */
    private List<RadioButton> radioList = new ArrayList<RadioButton>();

    /**
     * Whether a courier choice is in effect on the cart; confirmOrder places a courier order only
     * when it is true. It is set by an infinityShipId in the cart response, by a successful
     * courier selection (tag 3), or by setDefaultDelivery when code matches a listed mode.
     */
    private boolean canSubmit = false;

    private ImageView rightIconImageV;

    private TextView shoppingRule;

    /**
     * Current courier mode code; an EMS code from the server is stored as POSTB.
     * createDeliveryPost falls back to the first listed mode when it is empty, and
     * setDefaultDelivery checks the button whose code matches it.
     */
    private String code;

    private ImageButton leftBtn;

    private RelativeLayout selectAddressLayout;

    private SharedPreferences preferences;

    /**
     * Member id linked to the order. It comes from the arguments, or from the referrer field once
     * tag 36 confirms it. When non-empty, the saveMemberOrder call (tag 7) runs between placing
     * the order and checkout.
     */
    private String memberId;

    private TextView nearby_tv;

    private View rl_express_line;

    private View rl_select_PayCollect_line;

    /**
     * Order code from the placeorder response (tag 6). It is used for the member link and the
     * checkout URL.
     */
    private String codes;

    private LayoutInflater inflater;

    private String verName;

    private View subming;

    /**
     * Payable total as String.valueOf(float) from loadShoppingCart; for example, 98.0f gives
     * "98.0". It is passed to the coupon list page as substr.
     */
    private String substr;

    /**
     * Code of the first used voucher from the last coupon callback. It is passed back to the
     * coupon list page as code on the next visit.
     */
    private String loadcode;

    private TextView tv_select_PayCollect_tubiaoper;

    View line;

    private View showline;

    /**
     * 加载中对话框
     */
    private static LoadingDialog loadingDialog = null;
    /**
     * 门店地址弹框
     */
    private static Dialog popupWindowDialog = null;

    /**
     * Number of times the user chose to keep waiting after a placeorder timeout. Once it reaches
     * 3, the handler gives up on the next timeout instead of asking again.
     */
    private int count;

    /**
     * Entry number of the last row whose deletion was sent. The tag 221 success handler removes
     * matching cart entries by it.
     */
    private String entryNumber;

    View rl_select_PayCollect_line2;

    /**
     * Cart JSON passed in the arguments. When present, the page renders from it instead of
     * fetching the cart.
     */
    private String loadResponse;

    private LinearLayout member_pice_layout;

    TextView cancel_tv;

    TextView ok_tv;

    private LimitEditText usernameEdt;

    private EditText userPhoneEdt;

    StoreViewPicker storeViewPicker;

    private TextView select_shopname_tv;

    TextView select_shop_tv;

    /**
     * Stores returned by the tag 105 query for the chosen province, city and district;
     * parseShoppingCartData feeds them to storeViewPicker.
     */
    private List<StoreModel> storeList = new ArrayList<StoreModel>();

    /**
     * Province, city and district from the last parsed picker address. Pull-to-refresh of the
     * store list reuses them, and the store map page receives them.
     */
    String provinceId;

    String cityId;

    String districtId;

    String phoneNo;

    String userName;

    private AlertDialog alertDialog;

    /**
     * Store chosen in storeViewPicker, parsed from its "name,id" callback data. It is cleared when
     * the city is scrolled or the pickup form is reset, and its id is sent with the store address
     * request.
     */
    private String currentSelectStoreName;

    private String currentSelectStoreId;

    RefreshListView shopping_shop_listview;

    private SubmitOrderStoreAdapter listAdapter;

    /**
     * 城市数据加载完成后是否加载默认的门店信息
     */
    private boolean isLoadDefaultStore = false;

    /**
     * 城市选择器
     */
    private CityStorePicker cityPicker;

    /**
     * 城市选择器当前选中的地址
     */
    private String cityPickerAddressData;

    /**
     * Pickup store delivery address from the last store address response. The invoice toggle
     * resends it in pickup mode.
     */
    StoreAddresssDetail.DeliveryAddress deliveryAddress;

    private String addressId;

    /**
     * Code of the courier the user tapped. The tag 3 success handler shows its label.
     */
    private String express;

    private ShoppingCode shoppingCode;

    /**
     * Courier delivery address, rebuilt by handlerAdress from the cart response or set through
     * setAddress. When the invoice toggle is tapped in courier mode, it is resent with the new
     * invoice flag.
     */
    private SiteModel siteModel;

    /**
     * Two-decimal pattern used for prices; for example, 12.5 formats as 12.50 and 7 as 7.00.
     */
    private DecimalFormat df;

    /**
     * Whether the order needs an invoice (needsTicket). Server responses overwrite it. The invoice
     * toggle sets it to the requested state before resending the address.
     */
    private boolean ticket;

    /**
     * Delete confirmation dialog. It is created only when null, and the cancel and OK listeners
     * set it back to null, so one dialog exists at a time.
     */
    private Dialog dialog;

    private List<RadioButton> payCollectRadiobtnArratList = new ArrayList<RadioButton>();

    /**
     * True while the pickup/courier switch panel is collapsed; a tap on rl_select_PayCollect
     * expands the panel when it is true.
     */
    private boolean rl_select_PayCollect_judge = true;

    /**
     * True while pickup mode is in effect. Switching to courier while it is set reopens the
     * address page with fromCC 1 and resets the pickup contact and store.
     */
    private boolean isFromCollect = false;

    /**
     * Set when the user taps the courier option, so the next tap on the pickup option clears the
     * pickup form first.
     */
    private boolean isFromCCClick = false;

    /**
     * False when some cart item does not allow store pickup. It decides whether pickup warning
     * markers show and which toast follows a failed order.
     */
    public boolean isCollectFlag = true;

    /**
     * False when some cart item does not allow courier delivery; it is the courier counterpart of
     * isCollectFlag.
     */
    public boolean isCCFlag = true;

    /**
     * Points the server accepted for redemption, from the tag 33 response.
     */
    private int pointsToRedeem;

    /**
     * True when the cart's store data marks pickup as preselected (payCollect "Y"). In that case
     * the pay-type page receives payStyle fromCollect; otherwise it receives fromCC.
     */
    public boolean currentType = false;

    /**
     * Cancel listener shared by the delete confirmation dialog. Closing the dialog also clears the
     * field, so the next delete builds a fresh dialog.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        }

    };

    /**
     * Product rows whose item does not allow store pickup. When the pickup option is picked,
     * showMenDainTag toggles their warning icon.
     */
    private List<View> noMendian = new ArrayList<View>();

    /**
     * Product rows whose item does not allow courier delivery. showKuaiDiTag toggles their warning
     * icon.
     */
    private List<View> noKuaidi = new ArrayList<View>();

    // 本页总在 center_layout_3（购物车）；HomeActivity 10011/20000 不带参数打开时，子页面也要加到这里
    public int stateFlag = 3;

    /**
     * 接收TimerTask传来的超时消息：等待已延长三次后取消loadingDialog并跳首页，
     * 否则弹出对话框；对话框点击"返回"则跳首页.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // A what value of 1 is the only message MyTimerTask posts. The timer runs on its own
            // thread, so it hands off here to touch dialogs on the thread the handler was created
            // on.
            if (msg.what == 1) {

                // Trace: the first timeout finds count 0 and asks the user. Each "keep waiting"
                // that finds the network up adds one and rearms the ten-second timer. With count
                // at 3, the next timeout closes the loading dialog and switches the activity to
                // tab 10010 without asking.
                if (count == 3) {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }

                    ((HomeActivity) getActivity()).onTabSelected(10010);
                    alertDialog.dismiss();
                    cancletimer();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("(>_<)网络不给力呀...");
                    builder.setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Keep waiting rearms the timer only when the network is up. Otherwise
                            // it shows a toast and closes the loading dialog, and the order
                            // request is left to finish or fail on its own.
                            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                                ToastUtil.show(getActivity(), "(>_<)网络不给力呀!");
                                if (loadingDialog != null)
                                    loadingDialog.cancel();
                            } else {
                                alertDialog.dismiss();
                                count++;
                                timer.schedule(new MyTimerTask(), 10000);
                            }

                        }
                    });
                    // Going back abandons the wait: it switches to tab 10010, stops the timer and
                    // closes the loading dialog. The order request itself is not cancelled here.
                    builder.setPositiveButton(" 返回  ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((HomeActivity) getActivity()).onTabSelected(10010);
                            alertDialog.dismiss();
                            cancletimer();
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                            }
                        }
                    });

                    // Kept in a field so the tag 6 success handler and the next timeout can
                    // dismiss it.
                    alertDialog = builder.create();
                    alertDialog.show();
                }

            }

            super.handleMessage(msg);
        }

    };

    /**
     * Single timer for this page; only the placeorder wait schedules tasks on it.
     */
    MyTimer timer = new MyTimer();

    /**
     * 记录当前任务以便取消的超时计时器
     */
    private class MyTimer extends Timer {
        /**
         * Task from the most recent schedule call, kept so cancletimer can cancel just that task
         * and leave the timer usable for the next order.
         */
        public TimerTask mtask;

        /**
         * Only this overload records the task. Scheduling through any other Timer.schedule variant
         * would leave mtask unchanged.
         */
        public void schedule(TimerTask task, long delay) {

            mtask = task;
            super.schedule(task, delay);
        }
    }

    /**
     * Ten-second timeout task scheduled by setOrderInfo and by the keep-waiting button. Its only
     * action is to post message 1 to handler.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {

            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    private TextView tv_select_Paycollection_tubiaoper;

    public AccountListsFragment.OnResponseData rd;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shoppingcart_submit_confirm_fragement, null);
        // Order matters here. The activity and preferences must exist before initViews and
        // initEvents, and the views must exist before the arguments decide whether to render a
        // passed response or fetch the cart.
        activity = (HomeActivity) getActivity();
        application = (CustomApplication) activity.getApplication();
        if (activity != null) {
            activity.notifyTabWidgetUpdate();
        }
        df = new DecimalFormat("0.00");
        preferences = activity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        this.inflater = inflater;
        // Version name cached under verName in preferences, falling back to getVerName when
        // missing. It is appended as v to the member service URLs.
        verName = preferences.getString("verName", "");
        if (com.renrelin.frame.utils.StringUtil.isEmpty(verName)) {
            verName = getVerName(activity);
        }
        // Replaces the static dialog with one bound to this activity. The field is shared by every
        // instance of this class, so an older instance's dialog is dropped here.
        loadingDialog = new LoadingDialog(getActivity());
        // initViews must come before initEvents, because the listeners are attached to the views
        // it looks up.
        initViews(view);
        initEvents();
        Bundle bundle = getArguments();
        if (bundle != null) {
            cartDatas = (List<CartEntriesModel>) bundle.getSerializable("cartDatas");
            memberId = bundle.getString("memberId", "");
            // Bundle.getInt returns 0 when the key is absent. Arguments without stateFlag
            // therefore replace the default 3 with 0, and sub-pages go into center_layout_1.
            stateFlag = bundle.getInt("stateFlag");
            loadResponse = bundle.getString("response");
        }

        // A passed response skips the tag 32 fetch; either path ends in loadShoppingCart.
        if (!TextUtils.isEmpty(loadResponse)) {
            loadShoppingCart(loadResponse);
        } else {
            loadShoppingCartData();
        }

        // The pay button starts in step with the terms toggle, and the checked-change listener set
        // in initEvents keeps it in step afterwards.
        payTextView.setEnabled(shoppingcart_submit_textV.isChecked());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 第一次加载购物车
    private void loadShoppingCartData() {
        // Fetches the cart with the stored token as X-Token; the tag 32 handler passes the
        // response to loadShoppingCart.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart";
        final Map<String, String> headerMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        headerMap.put("X-Token", token);
        stringRequest(url, true, 32, headerMap);
    }

    /**
     * Routes taps to onClick and adds the listeners that have side effects. The terms toggle gates
     * the pay button, and leaving the points or referrer field sends a request.
     */
    private void initEvents() {
        nearby_tv.setOnClickListener(this);
        popwindow_tv.setOnClickListener(this);
        select_ticket_iv.setOnClickListener(this);
        select_order_totalmoney_rl.setOnClickListener(this);
        payTextView.setOnClickListener(this);
        act_shoopingcast_youhui.setOnClickListener(this);
        member_coupon_relayout.setOnClickListener(this);
        rightIconImageV.setOnClickListener(this);
        shoppingRule.setOnClickListener(this);
        tubiao.setOnClickListener(this);
        rbt1.setOnClickListener(this);
        rbt2.setOnClickListener(this);
        rbt3.setOnClickListener(this);
        rbt4.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        payCollect_radiobtn_1.setOnClickListener(this);
        payCollect_radiobtn_2.setOnClickListener(this);
        addressEtext.setOnClickListener(this);
        shr_info_rv.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
        rl_select_express.setOnClickListener(this);
        rl_select_PayCollect.setOnClickListener(this);

        // 去支付按钮是否可用监听
        shoppingcart_submit_textV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                payTextView.setEnabled(isChecked);
            }
        });

        // 积分输入监听

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus wipes the field so the user types a fresh amount; losing focus
                // submits it. Focus is also lost when the keyboard closes, because the resize
                // helper clears focus then.
                if (hasFocus) {
                    codeEditText.setText("");
                } else {
                    useproductCode();
                }

            }

        });

        // 推荐人id监听
        recommend_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss with text, the trimmed id is checked against the member service
                // (tag 36). memberId changes only if that check passes.
                if (hasFocus) {
                    recommend_editText.setText("");
                } else if (recommend_editText.getText().toString() != null && !recommend_editText.getText().toString().equals("")) {
                    String url = "http://app.member.example:20000/rest/memberId/checkMemberId" + "?memberId=" + recommend_editText.getText().toString().trim() + "&v=" + verName;
                    stringRequest(url, true, 36, null);
                }

            }

        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the application to cancel pending requests tagged 33, 34 and 35 when the page
        // pauses; tag 33 is the points redemption sent by useproductCode.
        application.cancelPendingRequests(33);
        application.cancelPendingRequests(34);
        application.cancelPendingRequests(35);
    }

    // 使用积分抵扣
    protected void useproductCode() {
        // Sends the typed amount as redeemMoney only if it is within both the available points and
        // the cap of 10000. With points 500, typing 300 sends redeemMoney=300 and typing 600 is
        // refused; with points 20000, typing 15000 fails the cap. A refusal shows a toast and
        // resets the field to 0 without a request, and an empty field sends nothing.
        // Integer.valueOf expects plain decimal digits within int range.
        String pointE = codeEditText.getText().toString();
        if (!TextUtils.isEmpty(pointE)) {

            int Ipoint = Integer.valueOf(pointE);
            if (points >= Ipoint && Ipoint <= 10000) {

                final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/addRedeemPoints" + "?redeemMoney=" + pointE;
                final Map<String, String> headerMap = new HashMap<String, String>();
                String token = preferences.getString("mobiToken", "");
                headerMap.put("X-Token", token);
                stringRequest(url, null, true, 33, headerMap);
            } else {
                ToastUtil.show(activity, "超出今日所使用的积分");
                codeEditText.setText("0");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Writes priceStr as a two-decimal amount with a ¥ prefix; for example, "12.5" becomes ¥12.50.
     * A null string leaves the view unchanged, and non-numeric text makes Float.valueOf throw
     * NumberFormatException.
     */
    public void handlerPrice(TextView tv, String priceStr) {
        if (priceStr != null) {
            tv.setText("¥" + df.format(Float.valueOf(priceStr)));
        }
    }

    /**
     * Discount variant of handlerPrice; for example, "3" becomes -¥3.00.
     */
    public void handlerPriceFu(TextView tv, String priceStr) {
        if (priceStr != null) {
            tv.setText("-" + "¥" + df.format(Float.valueOf(priceStr)));
        }
    }

    // 加载购物车数据初始化显示：
    private void loadShoppingCart(String responses) {
        // Renders the whole page from a cart JSON string: address, invoice flag, discounts, total,
        // delivery or pickup mode, courier label and product rows. A JSONException from any
        // required key (needsTicket, orderDiscount, totalDiscount or the address fields) stops the
        // rest of the rendering, but the focus move at the end still runs.
        try {
            if (!com.renrelin.frame.utils.StringUtil.isEmpty(responses)) {
                JSONObject obj = JSONObjectInstrumentation.init(responses);
                handlerAdress(obj);
                ticket = obj.getBoolean("needsTicket");
                select_ticket_iv.setChecked(ticket);
                String orderDiscount = obj.getString("orderDiscount");
                handlerPriceFu(order_total_price, orderDiscount);
                String totalDiscount = obj.getString("totalDiscount");
                handlerPriceFu(allDiscountTextV, totalDiscount);

                if (!com.renrelin.frame.utils.StringUtil.isEmpty(orderDiscount)) {
                    // tv_memerycount gets the order discount only when totalDiscount is not
                    // exactly the string "0.00"; a value of "0" or "0.0" still shows it.
                    if (!"0.00".equals(totalDiscount)) {
                        handlerPriceFu(tv_memerycount, orderDiscount);
                    }

                }
                String total = obj.optString("orderSubTotal");
                handlerPrice(order_total_textv, total);
                // Payable total = subtotal - total discount + shipping fee (when present). For
                // example, orderSubTotal "100.00", totalDiscount "10.00" and shippingFee "8.00"
                // give 98.0, shown as ¥98.00. A missing orderSubTotal yields "" from optString,
                // which Float.valueOf rejects with NumberFormatException.
                float allPrice = Float.valueOf(total) - Float.valueOf(totalDiscount);
                if (obj.has("shippingFee")) {
                    String shippingFee = obj.getString("shippingFee");
                    feeTextV.setText("¥" + df.format(Float.valueOf(shippingFee)));
                    allPrice = allPrice + Float.valueOf(shippingFee);
                }
                substr = String.valueOf(allPrice);
                totalPrice.setText("¥" + df.format(allPrice));

                // Picks pickup or courier mode from iwaStoreData before the rows are built. This
                // way createProductView sees the checked option when deciding whether to show
                // warning icons.
                isSupportPayCollection(obj);

                // A ship id already on the cart counts as a courier choice, so confirmOrder can
                // proceed without the courier list being opened.
                if (obj.has("infinityShipId")) {
                    code = obj.getString("infinityShipId");
                    String post = returnTitleName(code);
                    tv_myexpress.setText(post);
                    canSubmit = true;
                }

                // Rows are rebuilt from scratch. When cartDatas is null, the response must contain
                // an entries array, since optJSONArray returns null when the key is missing.
                listLayout.removeAllViews();
                if (cartDatas != null) {
                    for (int i = 0; i < cartDatas.size(); i++) {
                        listLayout.addView(createProductView(cartDatas.get(i), i));
                    }
                    isSupportCollection();
                    isSupportCC();

                } else {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(responses);
                    JSONArray entriesArray = jsonObject.optJSONArray("entries");
                    for (int i = 0; i < entriesArray.length(); i++) {
                        listLayout.addView(createBuyAtOnceView(entriesArray, i));
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Moving focus to the root container takes it off the text fields. If codeEditText held
        // focus, losing it here fires useproductCode through its listener.
        shr_info_rv_root.setFocusable(true);
        shr_info_rv_root.setFocusableInTouchMode(true);
        shr_info_rv_root.requestFocus();

    }

    // 得到送货方式
    private void getDelivery() {
        // Fetches the cart's delivery modes and shipping fees (tag 2); no token header is sent
        // with this request.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/getDeliveryMethodAndShippingFee";
        stringRequest(url, true, 2, null);
    }

    // 选择送货方式
    private void selectDelivery(String code, String warehouseCode) {
        // Sets the courier on the cart by mode code and warehouse code (tag 3). The success
        // handler then recomputes the total with the new shipping fee.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/deliverymodes" + "?code=" + code + "&warehouseCode=" + warehouseCode;
        stringRequest(url, null, true, 3, null);
    }

    // 提交订单：
    private void setOrderInfo() {
        // Places the order only when the network is up and the terms toggle is checked; otherwise
        // it shows a toast and sends nothing.
        String Token = preferences.getString("mobiToken", "");
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/placeorder";
        final Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", Token);
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), "(>_<)网络不给力呀!");
        } else if (!shoppingcart_submit_textV.isChecked()) {
            ToastUtil.show(getActivity(), "请阅读并选择同意条款");
        } else {
            // The request goes out first, followed by a non-cancelable loading dialog and a
            // ten-second watch. The tag 6 success handler and onResponseError cancel the watch; on
            // timeout, MyTimerTask asks the user through handler.
            stringRequest(url, null, false, 6, headMap);

            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            timer.schedule(new MyTimerTask(), 10000);
        }

    }

    // 设置送货地址：
    private void setAddressTOCart(SiteModel addressObj) {
        // Posts the courier address with the invoice flag as addressRequestForm { needTicket:
        // "true" or "false" as a string, addressForm { addressId: a single space, lastName, line1,
        // townCity, province, district, postcode, phone } } (tag 4). A null model shows a toast
        // and sends nothing.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/address/delivery";
        final Map<String, String> headMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        headMap.put("X-Token", token);
        JSONObject address = new JSONObject();
        JSONObject obj = new JSONObject();
        JSONObject requestForm = new JSONObject();
        try {
            if (addressObj == null) {
                ToastUtil.show(activity, "请求失败");
            } else {
                obj.put("addressId", " ");
                String name = addressObj.getLastName();
                obj.put("lastName", name);
                obj.put("line1", addressObj.getLine1());
                obj.put("townCity", addressObj.getTown());
                obj.put("province", addressObj.getProvince());
                obj.put("district", addressObj.getDistrict());
                obj.put("postcode", addressObj.getPostalCode());
                obj.put("phone", addressObj.getPhone());
                address.put("needTicket", "" + ticket);
                address.put("addressForm", obj);
                requestForm.put("addressRequestForm", address);
                addJsonObjectRequest(url, requestForm, true, 4, headMap);

            }

        } catch (JSONException e) {
            LogUtil.e("MyAccountSite", e.getMessage());
        }

    }

    // string
    @Override
    protected <T> void onSuccess(String response, int tag) {
        // Routes string responses by request tag. Tags 33 and 5 also appear in the JSONObject
        // overload; useproductCode and setCollectionAddressTOCart send those two tags through
        // stringRequest.
        super.onSuccess(response, tag);
        switch (tag) {
            case 32:
                loadShoppingCartData(response);
                break;
            // Checkout response. On status success, the pay-type page is added over this one with
            // the order code, the total_fee value and a payStyle of fromCollect or fromCC,
            // according to currentType.
            case 1001:
                try {
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    JSONObject object = JSONObjectInstrumentation.init(response);
                    String status = object.optString("status", "");
                    String orderNo = object.optString("orderNo", "");
                    if (status.equalsIgnoreCase("success")) {
                        ToastUtil.show(activity, "提交订单成功 ");
                        ShoppingCartPayTypeFragment cartConfirm = new ShoppingCartPayTypeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("orderCode", orderNo);
                        bundle.putString("totalPrice", object.optString("total_fee"));
                        bundle.putInt("stateFlag", stateFlag);
                        if (currentType) {
                            bundle.putString("payStyle", "fromCollect");
                        } else {
                            bundle.putString("payStyle", "fromCC");
                        }
                        cartConfirm.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The container follows stateFlag: 0 and 1 share center_layout_1, 2 to 5
                        // map to their own layouts, and any other value adds nothing to the
                        // transaction.
                        if (stateFlag == 0 || stateFlag == 1) {
                            transaction.add(R.id.center_layout_1, cartConfirm);
                        } else {
                            if (stateFlag == 2) {
                                transaction.add(R.id.center_layout_2, cartConfirm);
                            } else if (stateFlag == 3) {
                                transaction.add(R.id.center_layout_3, cartConfirm);
                            } else if (stateFlag == 4) {
                                transaction.add(R.id.center_layout_4, cartConfirm);
                            } else if (stateFlag == 5) {
                                transaction.add(R.id.center_layout_5, cartConfirm);
                            }
                        }
                        transaction.addToBackStack(null);
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity has saved its state; the change is then not restored if the
                        // activity is recreated.
                        transaction.commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 继续执行下面的积分显示
            case 31:
                // Coupon and points data: swaps the loading placeholder for the points form and
                // shows the redeemable points. Without a loyaltyPoint object, the previous points
                // value is kept.
                try {
                    lv_tv_score.setVisibility(View.GONE);
                    member_coupon_layout.setVisibility(View.VISIBLE);
                    JSONObject obj = JSONObjectInstrumentation.init(response);
                    if (obj.has("loyaltyPoint")) {
                        points = obj.getJSONObject("loyaltyPoint").getInt("pointsToMoney");
                    }

                    member_code.setText("（可用" + points + "分）");

                } catch (JSONException e) {
                    LogUtil.e("ShoppingCartPay", e.getMessage());
                }
                break;
            case 2:
                try {
                    JSONObject json = JSONObjectInstrumentation.init(response);
                    // All four courier buttons are hidden first, so modes from an earlier fetch do
                    // not stay visible. createDeliveryPost shows one per listed mode, and
                    // setDefaultDelivery then checks the one matching code.
                    delivery = json.getJSONArray("deliveryMode");
                    rbt1.setVisibility(View.GONE);
                    rbt2.setVisibility(View.GONE);
                    rbt3.setVisibility(View.GONE);
                    rbt4.setVisibility(View.GONE);
                    if (!(delivery == null) && delivery.length() > 0) {
                        createDeliveryPost();
                    } else {
                        ToastUtil.show(activity, "收货地址无法获取快递商信息");
                    }
                    setDefaultDelivery(code);
                } catch (JSONException e) {
                    LogUtil.e("ShoppingCartConfirmFragment", e.getMessage());
                }
                break;
            case 3:
                // express was set by the radio click that sent this selection, so its label is
                // what the courier row shows.
                canSubmit = true;
                ToastUtil.show(activity, "选择快递商成功");
                String post = returnTitleName(express);
                tv_myexpress.setText(post);
                try {
                    JSONObject obj = JSONObjectInstrumentation.init(response);
                    String totalDiscount = obj.optString("totalDiscount");
                    String total = obj.optString("orderSubTotal");
                    handlerPrice(order_total_textv, total);
                    float allPrice = Float.valueOf(total) - Float.valueOf(totalDiscount);
                    if (obj.has("shippingFee")) {
                        String shippingFee = obj.getString("shippingFee");
                        feeTextV.setText("¥" + df.format(Float.valueOf(shippingFee)));
                        allPrice = allPrice + Float.valueOf(shippingFee);
                    }
                    totalPrice.setText("¥" + df.format(allPrice));
                } catch (JSONException e) {
                    LogUtil.e("ShoppingCartConfirmFragment", e.getMessage());
                }
                break;
            case 5:

                selectTicketUpdateCollection(response);
                break;
            case 6:
                try {
                    // Order placed: the timeout watch and any timeout dialog are closed and the
                    // cart badge drops to 0. The order code then goes to the member link, or
                    // straight to checkout when no member is set.
                    cancletimer();
                    if (alertDialog != null)
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    JSONObject obj = JSONObjectInstrumentation.init(response);
                    codes = obj.getString("code");
                    activity.setCartCount("0");
                    if (memberId != null && !memberId.equals("")) {
                        String url = "http://app.member.example:20000/rest/order/saveMemberOrder?orderId=" + codes + "&memberId=" + memberId + "&v=" + verName;
                        stringRequest(url, false, 7, null);
                    } else {
                        getOrderAlipay(codes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7:

                try {
                    JSONObject obj = JSONObjectInstrumentation.init(response);
                    JSONObject json = obj.optJSONObject("error");
                    // An err_code of "0" from the member service means the link was saved and
                    // checkout follows. Any other value stops before checkout with a toast.
                    if (json.optString("err_code").equals("0")) {
                        getOrderAlipay(codes);
                    } else {
                        ToastUtil.show(activity, "会员保存失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 221:
                Toast.makeText(getActivity(), "删除商品成功", Toast.LENGTH_SHORT).show();
                // Entries matching the deleted entry number are removed from cartDatas, and an
                // empty list sends the activity to tab 10021 with the badge at 0. With cartDatas
                // null, the handler switches tab and stops without re-rendering.
                if (!TextUtils.isEmpty(entryNumber)) {
                    if (cartDatas == null) {
                        activity.onTabSelected(10021);
                        activity.setCartCount("0");
                        break;
                    } else {
                        for (int i = 0; i < cartDatas.size(); i++) {
                            CartEntriesModel cem = cartDatas.get(i);
                            if (entryNumber.equals(cem.getEntryNumber())) {
                                cartDatas.remove(cem);
                            }
                        }
                        if (cartDatas.size() == 0) {
                            activity.onTabSelected(10021);
                            activity.setCartCount("0");
                        }

                    }
                }
                // The delete response is rendered as a cart, which refreshes the rows and totals.
                loadShoppingCartData(response);
                break;
            case 340:

                ToastUtil.show(getActivity(), "解除优惠券和购物车关系");
                break;
            case 33:
                try {
                    JSONObject obj = JSONObjectInstrumentation.init(response);
                    // The server's accepted redemption replaces the typed number, so the field
                    // shows what was applied.
                    if (obj.has("pointsToRedeem")) {
                        codeEditText.setText("" + obj.getInt("pointsToRedeem"));
                        pointsToRedeem = obj.getInt("pointsToRedeem");
                    }
                    if (obj.has("pointsRedemptionMoney")) {
                        usedJTextV.setText("-" + "¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
                    }
                    String totalDiscount = obj.getString("totalDiscount");
                    handlerPriceFu(allDiscountTextV, totalDiscount);
                    String total = obj.optString("orderSubTotal");
                    // Same total as in loadShoppingCart, formatted with two decimals here.
                    float allPrice = Float.valueOf(total) - Float.valueOf(totalDiscount);
                    if (obj.has("shippingFee")) {
                        feeTextV.setText("¥" + df.format(Float.valueOf(obj.getString("shippingFee"))));
                        allPrice = allPrice + Float.valueOf(obj.getString("shippingFee"));
                    }
                    totalPrice.setText("¥" + String.valueOf(df.format(allPrice)));

                } catch (JSONException e) {
                    LogUtil.e("ShoppingCartPay", e.getMessage());
                }
                break;
            case 36:
                try {
                    JSONObject objs = JSONObjectInstrumentation.init(response);
                    JSONObject error = objs.optJSONObject("error");
                    String memberState = objs.optString("memberState");
                    // An err_code of "0" means the id exists. A memberState of "1" then rejects it
                    // with a toast; any other state accepts the untrimmed field text as memberId.
                    // A non-zero err_code clears the field and shows a toast.
                    if (error.optString("err_code").equals("0")) {
                        if (memberState.equals("1")) {
                            recommend_editText.setText("");
                            ToastUtil.show(activity, "会员已离职");
                        } else {
                            memberId = recommend_editText.getText().toString();
                        }
                    } else {
                        recommend_editText.setText("");
                        ToastUtil.show(activity, "员工卡员不存在");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 100:

                // Store address saved: the popup and progress dialog close. The pickup details are
                // then shown using the contact typed in the form and the store picked in
                // storeViewPicker.
                hidePopup();
                handlerSelectCartShopAddress(response, usernameEdt.getText().toString(), userPhoneEdt.getText().toString(), currentSelectStoreName, currentSelectStoreId);
                break;
            case 105:
                // Store list for the picker popup.
                parseShoppingCartData(response);
                break;
        }

    }

    private void loadShoppingCartData(String response) {
        loadShoppingCart(response);
    }

    // 创建快递商选项
    private void createDeliveryPost() {
        // Each mode becomes a Delivery tagged on rbt1 to rbt4 by position; a fifth or later mode
        // is parsed but gets no button. A missing code or warehouseCode key throws and ends the
        // loop, leaving the later buttons hidden.
        try {
            for (int i = 0; i < delivery.length(); i++) {
                JSONObject obj = delivery.getJSONObject(i);
                Delivery dl = new Delivery();
                dl.code = obj.getString("code");
                dl.warehouseCode = obj.getString("warehouseCode");
                dl.name = returnTitleName(obj.getString("code"));
                if (i == 0) {
                    // Only the first mode can fill an empty code. With no prior choice, the first
                    // listed courier becomes the default that setDefaultDelivery checks.
                    if (TextUtils.isEmpty(code)) {
                        code = dl.code;
                    }
                    rbt1.setVisibility(View.VISIBLE);
                    rbt1.setText(dl.name);
                    rbt1.setTag(dl);
                } else if (i == 1) {
                    rbt2.setVisibility(View.VISIBLE);
                    rbt2.setText(dl.name);
                    rbt2.setTag(dl);
                } else if (i == 2) {
                    rbt3.setVisibility(View.VISIBLE);
                    rbt3.setText(dl.name);
                    rbt3.setTag(dl);
                } else if (i == 3) {
                    rbt4.setVisibility(View.VISIBLE);
                    rbt4.setText(dl.name);
                    rbt4.setTag(dl);
                }
            }
        } catch (JSONException e) {
            LogUtil.e("ShoppongCartConfirm", e.getMessage());
        }

    }

    /**
     * Maps a courier code to its display label with trailing spaces; POSTB and EMS share a label.
     * Any other code, including null, gives an empty string, which confirmOrder treats as no
     * courier chosen.
     */
    private String returnTitleName(String code) {
        String post = "";
        if ("ZTO".equals(code)) {
            post = "中通快递   ";
        } else if ("STO".equals(code)) {
            post = "申通快递   ";
        } else if ("YTO".equals(code)) {
            post = "圆通快递   ";
        } else if ("POSTB".equals(code) || "EMS".equals(code)) {
            post = "邮政小包   ";
        }
        return post;
    }

    /**
     * Checks the button whose Delivery code equals code and unchecks the rest; canSubmit ends true
     * only if such a button exists. For example, code "STO" with modes ZTO and STO leaves rbt2
     * checked and canSubmit true. An empty code unchecks every tagged button and leaves canSubmit
     * false. Buttons with no Delivery tag are skipped.
     */
    private void setDefaultDelivery(String code) {
        canSubmit = false;
        for (RadioButton button : radioList) {
            Delivery dl = (Delivery) button.getTag();
            if (dl != null) {
                String tag = dl.code;
                if (com.renrelin.frame.utils.StringUtil.isEmpty(code)) {
                    button.setChecked(false);
                } else if (code.equals(tag)) {
                    button.setChecked(true);
                    button.setText(dl.name);
                    canSubmit = true;
                } else {
                    button.setChecked(false);
                }
            }
        }

    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        // Every error first cancels the placeorder watch, whatever its tag. A 401 status sends the
        // activity to tab 102 for any tag. Other errors are handled per tag, mostly by decoding
        // the body as UTF-8 JSON and mapping its errorCode to a toast; unlisted codes show no
        // message.
        super.onResponseError(error, tag);
        byte[] data;
        String text;
        String errorCode = "";
        cancletimer();

        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            activity.onTabSelected(102);

        } else {
            switch (tag) {
                // Failure of the store address request with the invoice flag only closes the
                // loading dialog.
                case 5:

                    try {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                data = error.networkResponse.data;
                                text = new String(data, "utf-8");
                            }

                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    break;
                // Placeorder errors that submitOrderIsHasErrorInfo recognises are shown there.
                // Otherwise a toast appears only when the checked method is one that some cart
                // item does not support, such as courier checked with isCCFlag false.
                case 6:

                    if (!submitOrderIsHasErrorInfo(error, errorCode)) {
                        if (payCollect_radiobtn_1.isChecked()) {
                            if (!isCCFlag) {
                                ToastUtil.show(activity, "您的购物车中有不支持快递配送的商品");
                            }
                        } else if (payCollect_radiobtn_2.isChecked()) {

                            if (!isCollectFlag) {
                                ToastUtil.show(activity, "您的购物车中有不支持上海门店速提的商品");
                            }

                        }

                    }

                    break;
                case 340:

                    ToastUtil.show(getActivity(), "解除优惠券和购物车关系失败" + error);
                    break;
                case 221:
                    ToastUtil.show(getActivity(), "删除商品失败，请稍后再试!");
                    break;
                case 31:
                    ToastUtil.show(getActivity(), "系统异常");
                    break;
                case 33:
                    if (error.networkResponse != null) {
                        try {
                            data = error.networkResponse.data;
                            text = new String(data, "utf-8");
                            if (text != null && !text.equals("")) {
                                JSONObject obj;
                                try {
                                    obj = JSONObjectInstrumentation.init(text);
                                    // optString gives "nodata" when the body has no errorCode.
                                    // That matches none of the listed codes, so nothing is shown.
                                    errorCode = obj.optString("errorCode", "nodata");
                                    if (errorCode.equals("E150005")) {
                                        ToastUtil.show(activity, "使用积分已超过订单总额");
                                    } else if (errorCode.equals("E200000")) {
                                        ToastUtil.show(activity, "系统错误");
                                    } else if (errorCode.equals("E150015")) {
                                        ToastUtil.show(activity, "订单使用积分已超出每日限额");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Same decoding as tag 33, with coupon codes added. E150013 maps to the same
                // message as E150005, and E150016 to the same message as E150015.
                case 34:
                    if (error.networkResponse != null) {
                        try {
                            data = error.networkResponse.data;
                            text = new String(data, "utf-8");
                            if (text != null && !text.equals("")) {
                                JSONObject obj;
                                try {
                                    obj = JSONObjectInstrumentation.init(text);
                                    errorCode = obj.optString("errorCode", "nodata");
                                    if (errorCode.equals("E150003")) {
                                        ToastUtil.show(activity, "优惠券不满足条件");
                                    } else if (errorCode.equals("E150005")) {
                                        ToastUtil.show(activity, "使用优惠券已超过订单总额");
                                    } else if (errorCode.equals("E150013")) {
                                        ToastUtil.show(activity, "使用优惠券已超过订单总额");
                                    } else if (errorCode.equals("E150015")) {
                                        ToastUtil.show(activity, "订单使用积分已超出每日限额");
                                    } else if (errorCode.equals("E150016")) {
                                        ToastUtil.show(activity, "订单使用积分已超出每日限额");
                                    } else if (errorCode.equals("E200000")) {
                                        ToastUtil.show(activity, "系统错误");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Store address save errors: codes for out-of-stock or delisted items, purchase
                // limits, unsupported delivery method, and invalid contact name or phone each map
                // to a toast.
                case 100:
                    if (error.networkResponse != null) {
                        try {
                            data = error.networkResponse.data;
                            text = new String(data, "utf-8");
                            if (text != null && !text.equals("")) {
                                JSONObject obj;
                                try {
                                    obj = JSONObjectInstrumentation.init(text);
                                    errorCode = obj.optString("errorCode", "nodata");
                                    if (errorCode.equals("E130002")) {
                                        Log.e("TAG", "data:" + error.networkResponse.data);
                                        ToastUtil.show(getActivity(), "购物车中有缺货的商品，请重新选择商品提交");
                                    } else if (errorCode.equals("E130003")) {
                                        ToastUtil.show(getActivity(), "购物车中有下架的商品，请重新选择商品提交");
                                    } else if (errorCode.equals("E130025")) {
                                        ToastUtil.show(getActivity(), "物品已超出购买限制");
                                    } else if (errorCode.equals("E190005")) {
                                        ToastUtil.show(getActivity(), "物品已超出购买限制");
                                    } else if (errorCode.equals("E130026")) {
                                        ToastUtil.show(getActivity(), "购物车中有商品不支持（当前选择的送货方式）送货方式，请重新选择商品提交");
                                    } else if (errorCode.equals("E130027")) {
                                        ToastUtil.show(getActivity(), "提货人姓名有误，请重新输入");
                                    } else if (errorCode.equals("E130028")) {
                                        ToastUtil.show(getActivity(), "提货人电话号码有误，请重新输入");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Courier list fetch failed: the list collapses and its arrow goes back to the
                // collapsed icon.
                case 2:
                    ToastUtil.show(getActivity(), "获取快递商失败");
                    tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                    rl_express.setVisibility(View.GONE);
                    rl_express_line.setVisibility(View.GONE);
                    break;
                case 3:
                    ToastUtil.show(activity, "选择快递商失败");
                    break;
                // Address save failed: the address line is cleared, and confirmOrder then reports
                // that no address is chosen.
                case 4:
                    addressEtext.setText("");
                    ToastUtil.show(activity, "操作失败");
                    break;
                // Checkout failed. With no response at all, a generic failure toast appears.
                // E130011 shows an order-generated toast, sends the activity to tab 10010 and sets
                // the badge to 0. A body without errorCode throws in getString and shows nothing,
                // and a response with no data shows nothing either.
                case 1001:
                    if (loadingDialog != null) {
                        loadingDialog.cancel();
                    }
                    if (error.networkResponse == null) {
                        ToastUtil.show(getActivity(), "提交失败");
                    } else if (error.networkResponse.data != null) {
                        try {
                            data = error.networkResponse.data;
                            text = new String(data, "utf-8");
                            try {
                                errorCode = JSONObjectInstrumentation.init(text).getString("errorCode");
                                if (errorCode.equals("E130011")) {
                                    ToastUtil.show(getActivity(), "订单生成");
                                    activity.onTabSelected(10010);
                                    activity.setCartCount("0");
                                } else if (errorCode.equals("E200000")) {
                                    ToastUtil.show(getActivity(), "系统错误");
                                } else {
                                    ToastUtil.show(getActivity(), "提交失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }

    // 是否是提交订单的错误信息
    public boolean submitOrderIsHasErrorInfo(VolleyError error, String errorCode) {
        // Decodes a placeorder error and shows a toast for E130001 (empty cart, which also
        // switches to tab 10021 and zeroes the badge), E130002, E200000 and E130025, returning
        // true for these four. Any other code, a missing body or a parse failure returns false.
        // errorCode is a local copy of the argument, so the caller's string is not changed. The
        // loading dialog is closed first.
        boolean flag = false;
        byte[] data;
        String text;
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    data = error.networkResponse.data;
                    text = new String(data, "utf-8");
                    try {
                        errorCode = JSONObjectInstrumentation.init(text).getString("errorCode");
                        if (errorCode.equals("E130001")) {
                            // 无商品
                            activity.onTabSelected(10021);
                            activity.setCartCount("0");
                            ToastUtil.show(activity, "购物车无商品，请先添加商品再提交");
                            flag = true;

                        } else if (errorCode.equals("E130002")) {
                            // 缺货提示
                            Log.e("TAG", "data:" + error.networkResponse.data);
                            ToastUtil.show(activity, "购物车有缺货的商品");
                            flag = true;
                        } else if (errorCode.equals("E200000")) {
                            Toast.makeText(activity, "系统错误", Toast.LENGTH_SHORT).show();
                            ToastUtil.show(activity, "系统错误");
                            flag = true;
                        } else if (errorCode.equals("E130025")) {
                            ToastUtil.show(activity, "物品已超出购买限制");
                            flag = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return flag;
    }

    // Json
    @Override
    protected void onSuccess(JSONObject response, int tag) {

        // Handles responses to JSON-based requests; tag 4 is the courier address post from
        // setAddressTOCart.
        super.onSuccess(response, tag);
        switch (tag) {
            case 33:
                try {
                    // The response object is serialised and parsed again into a separate copy
                    // before any fields are read.
                    JSONObject obj = JSONObjectInstrumentation.init(!(response instanceof JSONObject) ? (response.toString()) : JSONObjectInstrumentation.toString((JSONObject) response));
                    if (obj.has("pointsToRedeem")) {
                        codeEditText.setText("" + obj.getInt("pointsToRedeem"));
                        pointsToRedeem = obj.getInt("pointsToRedeem");
                    }
                    if (obj.has("pointsRedemptionMoney")) {
                        usedJTextV.setText("-" + "¥" + df.format(Float.valueOf(obj.getString("pointsRedemptionMoney"))));
                    }
                    String total = obj.optString("orderSubTotal");
                    String totalDiscount = obj.optString("totalDiscount");
                    float allPrice = Float.valueOf(total) - Float.valueOf(totalDiscount);
                    if (obj.has("shippingFee")) {
                        String shippingFee = obj.getString("shippingFee");
                        feeTextV.setText("¥" + df.format(Float.valueOf(shippingFee)));
                        allPrice = allPrice + Float.valueOf(shippingFee);
                    }
                    // Unlike the string overload, this total is not passed through df, so 98.5f
                    // shows as ¥98.5.
                    totalPrice.setText("¥" + String.valueOf(allPrice));
                    handlerPriceFu(allDiscountTextV, totalDiscount);
                } catch (JSONException e) {
                    LogUtil.e("ShoppingCartPay", e.getMessage());
                }

                break;
            case 4:

                try {
                    JSONObject obj = response;
                    // The chosen delivery mode comes back with the address. EMS is stored as POSTB
                    // so it can match a POSTB mode in setDefaultDelivery.
                    code = obj.getJSONObject("deliveryMode").getString("code");
                    if (!com.renrelin.frame.utils.StringUtil.isEmpty(code) && code.equals("EMS")) {
                        code = "POSTB";
                    }
                    if (obj.has("deliveryAddress")) {
                        shr_info_rv.setVisibility(View.VISIBLE);
                        shr_info_null.setVisibility(View.GONE);
                        addressJSON = obj.getJSONObject("deliveryAddress");
                        StringBuffer addressBuf = new StringBuffer();
                        addressBuf.append(addressJSON.getString("province")).append(addressJSON.getString("town")).append(addressJSON.getString("district")).append(addressJSON.getString("line1"));

                        addressEtext.setText(addressBuf.toString());
                        shr_nameTv.setText(addressJSON.optString("lastName"));
                        shr_phoneNoTv.setText(addressJSON.optString("phone"));
                        addressId = addressJSON.optString("id");
                    } else {
                        shr_info_null.setVisibility(View.VISIBLE);
                        shr_info_nullbutton.setOnClickListener(this);
                        shr_info_rv.setVisibility(View.GONE);
                    }

                    // needsTicket in the reply, not the local toggle, decides the toggle's final
                    // state.
                    ticket = obj.getBoolean("needsTicket");
                    select_ticket_iv.setChecked(ticket);
                    String totalDiscount = obj.getString("totalDiscount");
                    handlerPriceFu(allDiscountTextV, totalDiscount);
                    float allPrice = Float.valueOf(obj.optString("orderSubTotal")) - Float.valueOf(totalDiscount);
                    if (obj.has("shippingFee")) {
                        String shippingFee = obj.optString("shippingFee");
                        handlerPrice(feeTextV, shippingFee);
                        allPrice = allPrice + Float.valueOf(shippingFee);
                    }
                    totalPrice.setText("¥" + df.format(allPrice));

                    if (obj.has("infinityShipId")) {
                        String codes = obj.getString("infinityShipId");
                        String post = returnTitleName(codes);
                        tv_myexpress.setText(post);

                    }

                    listLayout.removeAllViews();
                    if (cartDatas != null) {
                        for (int i = 0; i < cartDatas.size(); i++) {
                            listLayout.addView(createProductView(cartDatas.get(i), i));

                        }
                        isSupportCollection();
                        isSupportCC();

                    } else {

                        JSONArray entriesArray = response.optJSONArray("entries");
                        for (int i = 0; i < entriesArray.length(); i++) {
                            listLayout.addView(createBuyAtOnceView(entriesArray, i));

                        }

                    }

                    if (rl_express.getVisibility() == View.VISIBLE) {
                        tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                        rl_express.setVisibility(View.GONE);
                        rl_express_line.setVisibility(View.GONE);
                        for (RadioButton rb : radioList) {
                            rb.setVisibility(View.GONE);
                        }
                    }

                    // showline separates the product list from what follows only when the list has
                    // rows.
                    if (listLayout.getChildCount() > 0) {
                        showline.setVisibility(View.VISIBLE);
                    } else {
                        showline.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    // Pickup address set with the invoice flag. Rendering is the same as tag 4,
                    // except shipping is shown and counted as zero even when the server sends a
                    // fee. For example, subtotal 100, discount 10 and shippingFee 8 give ¥90.00.
                    JSONObject obj = response;
                    code = obj.getJSONObject("deliveryMode").getString("code");
                    if (!com.renrelin.frame.utils.StringUtil.isEmpty(code) && code.equals("EMS")) {
                        code = "POSTB";
                    }
                    if (obj.has("deliveryAddress")) {
                        shr_info_rv.setVisibility(View.VISIBLE);
                        shr_info_null.setVisibility(View.GONE);
                        addressJSON = obj.getJSONObject("deliveryAddress");
                        StringBuffer addressBuf = new StringBuffer();
                        addressBuf.append(addressJSON.getString("province")).append(addressJSON.getString("town")).append(addressJSON.getString("district")).append(addressJSON.getString("line1"));

                        addressEtext.setText(addressBuf.toString());
                        shr_nameTv.setText(addressJSON.optString("lastName"));
                        shr_phoneNoTv.setText(addressJSON.optString("phone"));
                        addressId = addressJSON.optString("id");
                    } else {
                        shr_info_null.setVisibility(View.VISIBLE);
                        shr_info_nullbutton.setOnClickListener(this);
                        shr_info_rv.setVisibility(View.GONE);
                    }

                    ticket = obj.getBoolean("needsTicket");
                    select_ticket_iv.setChecked(ticket);
                    String totalDiscount = obj.getString("totalDiscount");
                    handlerPriceFu(allDiscountTextV, totalDiscount);
                    feeTextV.setText("¥0.00");
                    float allPrice = Float.valueOf(obj.optString("orderSubTotal")) - Float.valueOf(totalDiscount);
                    if (obj.has("shippingFee")) {
                        String shippingFee = "0.0";
                        handlerPrice(feeTextV, shippingFee);
                        allPrice = allPrice + Float.valueOf(shippingFee);
                    }
                    totalPrice.setText("¥" + df.format(allPrice));

                    if (obj.has("infinityShipId")) {
                        String codes = obj.getString("infinityShipId");

                        String post = returnTitleName(codes);
                        tv_myexpress.setText(post);
                    }

                    listLayout.removeAllViews();
                    if (cartDatas != null) {
                        for (int i = 0; i < cartDatas.size(); i++) {
                            listLayout.addView(createProductView(cartDatas.get(i), i));

                        }
                        isSupportCollection();
                        isSupportCC();

                    } else {

                        JSONArray entriesArray = response.optJSONArray("entries");
                        for (int i = 0; i < entriesArray.length(); i++) {
                            listLayout.addView(createBuyAtOnceView(entriesArray, i));

                        }

                    }

                    if (rl_express.getVisibility() == View.VISIBLE) {
                        tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                        rl_express.setVisibility(View.GONE);
                        rl_express_line.setVisibility(View.GONE);
                        for (RadioButton rb : radioList) {
                            rb.setVisibility(View.GONE);
                        }
                    }

                    if (listLayout.getChildCount() > 0) {
                        showline.setVisibility(View.VISIBLE);
                    } else {
                        showline.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 340:

                ToastUtil.show(getActivity(), "解除优惠券和购物车关系");

                break;
        }
    }

    // 去支付宝
    private void getOrderAlipay(String orderCode) {
        String token = preferences.getString("mobiToken", "");
        // Requests checkout for the order code with the ALIPAY path segment and mode=APP (tag
        // 1001); on success the pay-type page opens.
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/" + orderCode + "/ALIPAY?mode=APP";
        final Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        stringRequest(url, null, false, 1001, headMap);
    }

    @Override
    public void onClick(View v) {

        // Any part of the address block opens the address page in courier mode (fromCC 0).
        if (v == rightIconImageV || v == addressEtext || v == selectAddressLayout || v == shr_info_rv || v == shr_info_nullbutton) {
            jumpToShoppingCartAddressFragment(0);
        } else if (v == payTextView) {
            // 去支付
            if (payCollect_radiobtn_2.isChecked()) {

                // Pickup mode: a store label that still reads the placeholder 选择门店 means no store
                // is chosen yet. In that case a valid contact gets the choose-store toast, while
                // an invalid one gets checkBaseInfo's own message. Any other non-empty label
                // places the order, and an empty label does nothing.
                if (!com.renrelin.frame.utils.StringUtil.isEmpty(tv_select_Paycollection_tubiaoper.getText().toString())) {
                    if ("选择门店".equals(tv_select_Paycollection_tubiaoper.getText().toString())) {
                        if (checkBaseInfo()) {
                            ToastUtil.show(getActivity(), "请选择门店");
                        }

                    } else {
                        setOrderInfo();
                    }

                }

            } else if (payCollect_radiobtn_1.isChecked()) {
                // Courier mode goes through the address and courier checks in confirmOrder.
                confirmOrder();
            }

        } else if (v == shoppingRule) {
            // Opens the invoice notes page over this one and hides this fragment; the back stack
            // returns here.
            ShoppingWebFragment webFragment = new ShoppingWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "invoice");
            bundle.putString("title", "发票须知");
            bundle.putInt("stateFlag", stateFlag);
            webFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (stateFlag == 0 || stateFlag == 1) {
                transaction.add(R.id.center_layout_1, webFragment);

            } else {

                if (stateFlag == 2) {
                    transaction.add(R.id.center_layout_2, webFragment);

                } else if (stateFlag == 3) {
                    transaction.add(R.id.center_layout_3, webFragment);

                } else if (stateFlag == 4) {
                    transaction.add(R.id.center_layout_4, webFragment);

                } else if (stateFlag == 5) {
                    transaction.add(R.id.center_layout_5, webFragment);

                }
            }

            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commit();

        } else if (v == popwindow_tv) {
            // The store picker popup opens only when a valid pickup name and phone have been
            // entered.
            if (checkBaseInfo()) {
                selectCityAddress();
            }
        } else if (v == nearby_tv) {
            collsKeyword();
            if (checkBaseInfo()) {
                // The store map page receives the typed contact, the last picker province, city
                // and district, and the address line. Its callback delivers the chosen store
                // through handlerSelectCartShopAddress, the same method the popup's tag 100 path
                // uses.
                StoreMapLocationFragment storeMapLocationFragment = new StoreMapLocationFragment();
                storeMapLocationFragment.setOnResponseData(new StoreMapLocationFragment.OnResponseData() {

                    @Override
                    public void onChanageResponseData(String response, String userName, String phoneNo, String storeName, String storeId) {
                        handlerSelectCartShopAddress(response, userName, phoneNo, storeName, storeId);
                    }
                });
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("contactName", usernameEdt.getText().toString().trim());
                bundle.putString("contactNumber", userPhoneEdt.getText().toString().trim());

                bundle.putString("provinceString", provinceId);
                bundle.putString("cityString", cityId);
                bundle.putString("zoomString", districtId);
                bundle.putString("contactAddress", addressEtext.getText().toString().trim());
                bundle.putString("isSelectShop", "true");
                storeMapLocationFragment.setArguments(bundle);
                if (stateFlag == 0 || stateFlag == 1) {
                    trans.add(R.id.center_layout_1, storeMapLocationFragment, "StoreMapLocationFragment");
                } else {

                    if (stateFlag == 2) {
                        trans.add(R.id.center_layout_2, storeMapLocationFragment, "StoreMapLocationFragment");
                    } else if (stateFlag == 3) {
                        trans.add(R.id.center_layout_3, storeMapLocationFragment, "StoreMapLocationFragment");
                    } else if (stateFlag == 4) {
                        trans.add(R.id.center_layout_4, storeMapLocationFragment, "StoreMapLocationFragment");
                    } else if (stateFlag == 5) {
                        trans.add(R.id.center_layout_5, storeMapLocationFragment, "StoreMapLocationFragment");
                    }

                }

                trans.hide(this);
                trans.addToBackStack(null);
                trans.commitAllowingStateLoss();
            }

        } else if (v == rbt1 || v == rbt2 || v == rbt3 || v == rbt4) {
            // A RadioButton checks itself before its click listener runs, so the tapped button is
            // normally already checked and the else branch sends selectDelivery. Every other
            // visible button is unchecked. Hidden buttons are skipped; createDeliveryPost tags
            // each button it shows.
            for (RadioButton button : radioList) {

                if (button.getVisibility() == View.GONE) {
                    continue;
                }
                Delivery dl = (Delivery) v.getTag();
                Delivery dl1 = (Delivery) button.getTag();
                String DeliveryCode = dl.code;
                String dl1Code = dl1.code;
                if (DeliveryCode.equals(dl1Code)) {
                    if (!button.isChecked()) {
                        button.setChecked(true);
                    } else {
                        dl = (Delivery) button.getTag();
                        express = dl.code;
                        selectDelivery(dl.code, dl.warehouseCode);
                    }

                } else {
                    button.setChecked(false);
                }
            }
        } else if (v == payCollect_radiobtn_1) {
            // Courier option: pickup-only controls are hidden, the address block becomes editable
            // again, and the courier label is reset until a courier is chosen.
            isFromCCClick = true;
            hidePopWindow();
            payCollect_radiobtn_1.setChecked(true);
            payCollect_radiobtn_2.setChecked(false);
            thr_childlayout.setVisibility(View.GONE);
            rl_express_line.setVisibility(View.VISIBLE);
            tv_select_PayCollect_tubiaoper.setText("快递配送");
            tv_myexpress.setText("请选择快递商");
            rl_select_express.setVisibility(View.VISIBLE);
            shr_info_iv.setVisibility(View.VISIBLE);
            shr_info_rv.setEnabled(true);
            shr_info_rv.setClickable(true);
            addressEtext.setEnabled(true);
            selectAddressLayout.setEnabled(true);
            shr_info_nullbutton.setEnabled(true);
            shr_info_rv.setVisibility(View.VISIBLE);
            shr_info_null.setVisibility(View.GONE);
            rl_express.setVisibility(View.GONE);
            rl_express_line.setVisibility(View.GONE);
            // Coming from pickup, the address page opens with fromCC 1 and the pickup store and
            // contact are cleared. setCollectionAddressTOCart then treats this as no store chosen.
            if (isFromCollect) {
                jumpToShoppingCartAddressFragment(1);
                tv_select_Paycollection_tubiaoper.setText("选择门店");
                userName = "";
                phoneNo = "";
                currentSelectStoreId = "";

            }
            isFromCollect = false;

            // Invoice controls return in courier mode. Warning icons show only when isCCFlag is
            // false, and only on rows that do not allow courier delivery.
            hanldeKufp(true);
            if (!isCCFlag) {
                showMenDainTag(View.INVISIBLE);
                showKuaiDiTag(View.VISIBLE);
            } else {
                showKuaiDiTag(View.INVISIBLE);
                showMenDainTag(View.INVISIBLE);
            }

        } else if (v == payCollect_radiobtn_2) {

            // Pickup option after a courier tap: the pickup form is emptied first.
            if (isFromCCClick) {
                clearCollectInfo();
                isFromCCClick = false;
            }
            // Both branches switch the layout to pickup and hide the invoice controls. Only the
            // currentType false branch touches the warning icons: pickup icons show when
            // isCollectFlag is false, and all icons hide otherwise.
            if (currentType) {
                payCollect_radiobtn_1.setChecked(false);
                payCollect_radiobtn_2.setChecked(true);
                rl_express.setVisibility(View.GONE);
                thr_childlayout.setVisibility(View.VISIBLE);
                rl_express_line.setVisibility(View.GONE);
                tv_select_PayCollect_tubiaoper.setText("上海门店速提");
                rl_select_express.setVisibility(View.GONE);
                thr_childlayout.setVisibility(View.VISIBLE);

                isFromCollect = true;

                hanldeKufp(false);

            } else {
                payCollect_radiobtn_1.setChecked(false);
                payCollect_radiobtn_2.setChecked(true);
                rl_express.setVisibility(View.GONE);
                thr_childlayout.setVisibility(View.VISIBLE);
                rl_express_line.setVisibility(View.GONE);
                tv_select_PayCollect_tubiaoper.setText("上海门店速提");
                rl_select_express.setVisibility(View.GONE);
                thr_childlayout.setVisibility(View.VISIBLE);

                isFromCollect = true;

                hanldeKufp(false);

                if (!isCollectFlag) {

                    showKuaiDiTag(View.INVISIBLE);
                    showMenDainTag(View.VISIBLE);
                } else {
                    showMenDainTag(View.INVISIBLE);
                    showKuaiDiTag(View.INVISIBLE);
                }

            }
            readUserBaseInfo();
        } else if (v == leftBtn) {

            // Back: all four text fields drop the keyboard and the store popup closes before this
            // page is popped.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(recommend_editText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(usernameEdt.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(userPhoneEdt.getWindowToken(), 0);
            hidePopWindow();
            getFragmentManager().popBackStack();

        } else if (v == rl_select_express) {
            // Each expand fetches the modes again (tag 2).
            if (judge) {
                getDelivery();
                tubiaoper.setImageResource(R.drawable.pro_arrow_down);
                rl_express.setVisibility(View.VISIBLE);
                rl_express_line.setVisibility(View.VISIBLE);
                judge = false;
            } else {
                tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                rl_express.setVisibility(View.GONE);
                rl_express_line.setVisibility(View.GONE);
                judge = true;
            }
        } else if (v == rl_select_PayCollect) {
            // Expanding the switch panel shows either the pickup form or the courier row,
            // according to the current mode label. Collapsing it also sets judge back to true.
            if (rl_select_PayCollect_judge) {
                rl_select_PayCollect_line.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                rl_select_PayCollect_line2.setVisibility(View.VISIBLE);
                select_PayCollect_tubiaoper.setImageResource(R.drawable.pro_arrow_down);
                rl_PayCollect.setVisibility(View.VISIBLE);
                rl_select_PayCollect_judge = false;
                rl_express.setVisibility(View.GONE);
                if ("快递配送".equals(tv_select_PayCollect_tubiaoper.getText().toString())) {
                    thr_childlayout.setVisibility(View.GONE);
                    rl_select_express.setVisibility(View.VISIBLE);
                } else {
                    thr_childlayout.setVisibility(View.VISIBLE);
                    rl_select_express.setVisibility(View.GONE);
                }

            } else {
                select_PayCollect_tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                rl_PayCollect.setVisibility(View.GONE);
                rl_select_PayCollect_judge = true;
                rl_express.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                rl_select_PayCollect_line2.setVisibility(View.GONE);
                rl_select_PayCollect_line.setVisibility(View.GONE);
                judge = true;
            }
        } else if (v == member_coupon_relayout) {
            // While shoppingCode is null, expanding requests coupons and points (tag 31, sent only
            // when a token is stored). The placeholder shows until the response swaps in the
            // points form.
            if (judge2) {
                coutubiao01.setImageResource(R.drawable.pro_arrow_down);
                ll_score.setVisibility(View.VISIBLE);
                if (shoppingCode == null) {
                    getLoginStatus();
                    lv_tv_score.setVisibility(View.VISIBLE);
                    member_coupon_layout.setVisibility(View.GONE);
                    subming.setVisibility(View.GONE);
                } else {
                    lv_tv_score.setVisibility(View.GONE);
                    member_coupon_layout.setVisibility(View.VISIBLE);
                    subming.setVisibility(View.VISIBLE);
                }
                judge2 = false;
            } else {
                // Collapsing shows subming again, whichever form was showing before.
                subming.setVisibility(View.VISIBLE);
                ll_score.setVisibility(View.GONE);
                coutubiao01.setImageResource(R.drawable.pro_listicon_left);
                judge2 = true;
            }
        } else if (v == act_shoopingcast_youhui) {
            // The coupon list page receives the current total and the last voucher code. Its
            // callback applies the result through handlerChanageAddress.
            AccountListsFragment accountFragment = new AccountListsFragment();
            accountFragment.setOnResponseData(new AccountListsFragment.OnResponseData() {

                @Override
                public void onChanageResponseData(String response) {
                    handlerChanageAddress(response);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("substr", substr);
            bundle.putString("code", loadcode);
            accountFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (stateFlag == 0 || stateFlag == 1) {
                transaction.add(R.id.center_layout_1, accountFragment);
            } else {

                if (stateFlag == 2) {
                    transaction.add(R.id.center_layout_2, accountFragment);
                } else if (stateFlag == 3) {
                    transaction.add(R.id.center_layout_3, accountFragment);
                } else if (stateFlag == 4) {
                    transaction.add(R.id.center_layout_4, accountFragment);
                } else if (stateFlag == 5) {
                    transaction.add(R.id.center_layout_5, accountFragment);
                }
            }

            transaction.hide(this);
            transaction.addToBackStack(null);
            transaction.commit();

        } else if (v == select_order_totalmoney_rl) {
            if (flag01) {
                select_order_totalmoney_iv.setImageResource(R.drawable.pro_arrow_down);
                ll_pice_score.setVisibility(View.VISIBLE);
                member_pice_layout.setVisibility(View.VISIBLE);
                flag01 = false;
            } else {
                member_pice_layout.setVisibility(View.GONE);
                select_order_totalmoney_iv.setImageResource(R.drawable.pro_listicon_left);
                ll_pice_score.setVisibility(View.GONE);

                flag01 = true;
            }
        } else if (v == order_rule) {
            // Terms page. Unlike the invoice page, it is added without hiding this fragment, and
            // its bundle carries no stateFlag.
            ShoppingWebFragment webFragment = new ShoppingWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "shoppingCart");
            bundle.putString("title", "条款与条件");

            webFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (stateFlag == 0 || stateFlag == 1) {
                transaction.add(R.id.center_layout_1, webFragment);

            } else {

                if (stateFlag == 2) {
                    transaction.add(R.id.center_layout_2, webFragment);

                } else if (stateFlag == 3) {
                    transaction.add(R.id.center_layout_3, webFragment);

                } else if (stateFlag == 4) {
                    transaction.add(R.id.center_layout_4, webFragment);

                } else if (stateFlag == 5) {
                    transaction.add(R.id.center_layout_5, webFragment);

                }
            }

            transaction.addToBackStack(null);
            transaction.commit();

        } else if (v == select_ticket_iv) {
            // The ToggleButton flips itself before onClick runs, so neeck is the requested state.
            // The view is flipped back, ticket takes the requested state, and the address is
            // resent with it. The response's needsTicket then sets the toggle: off, then tap,
            // shown off, request true, response true, shown on.
            boolean neeck = select_ticket_iv.isChecked();
            select_ticket_iv.setChecked(!neeck);
            ticket = neeck;
            if (payCollect_radiobtn_1.isChecked()) {
                setAddress(siteModel);
            } else if (payCollect_radiobtn_2.isChecked()) {
                setCollectionAddress(deliveryAddress);
            }

        } else if (v.getId() == R.id.shopping_product_delete) { // 删除
            // The row's tag holds its entry number, and OKListener deletes that entry when the
            // user confirms.
            if (dialog == null) {
                dialog = DialogUtil.showNoramlUpdateCustomDialog(getActivity(), "温馨提示", "是否确认删除?", "取消", "确定", cancelClickListener, new OKListener("" + v.getTag(), true));
            }
            showDialog(dialog);

        }
    }

    // 没有门店标识
    private void showMenDainTag(int visible) {
        // Applies the given visibility to the warning icon of each listed row that is itself
        // visible, using the pickup warning image.
        for (View mendView : noMendian) {
            if (mendView.getVisibility() == View.VISIBLE) {
                ImageView view = (ImageView) mendView.findViewById(R.id.mendian_tips);
                view.setBackgroundResource(R.drawable.tips);
                view.setVisibility(visible);
            }
        }
    }

    // 不支持快递标识
    private void showKuaiDiTag(int visible) {
        // Courier counterpart of showMenDainTag, for rows without courier support, using the
        // unsupported image.
        for (View mendView : noKuaidi) {
            if (mendView.getVisibility() == View.VISIBLE) {
                ImageView view = (ImageView) mendView.findViewById(R.id.mendian_tips);
                view.setBackgroundResource(R.drawable.nonsupport);
                view.setVisibility(visible);
            }
        }
    }

    public void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Applies a coupon result. The order discount, total discount and points money are shown, the
     * first used voucher's code is kept in loadcode, and the total is recomputed as subtotal -
     * total discount + shipping. optString returns "" for a missing pointsRedemptionMoney, which
     * selects the subtotal-only warning test.
     */
    protected void handlerChanageAddress(String response) {
        ToastUtil.show(activity, "使用优惠券成功");
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("codes", codes);
        ed.commit();
        try {
            JSONObject obj = JSONObjectInstrumentation.init(response);

            String total = obj.optString("orderSubTotal");
            String pointsRedemptionMoney = obj.optString("pointsRedemptionMoney");
            String discount = obj.getString("orderDiscount");
            handlerPriceFu(tv_memerycount, discount);
            handlerPriceFu(order_total_price, discount);

            if (obj.has("usedVoucherDataList")) {
                JSONArray jsonArray = obj.optJSONArray("usedVoucherDataList");
                if (jsonArray.length() > 0) {
                    loadcode = jsonArray.optJSONObject(0).optString("code");
                }
            }

            String totalDiscount = obj.getString("totalDiscount");
            handlerPriceFu(allDiscountTextV, totalDiscount);
            if (obj.has("pointsRedemptionMoney")) {
                handlerPriceFu(usedJTextV, pointsRedemptionMoney);
            }

            float allPrice = Float.valueOf(total) - Float.valueOf(totalDiscount);
            if (obj.has("shippingFee")) {
                String shippingFee = obj.getString("shippingFee");

                allPrice = allPrice + Float.valueOf(shippingFee);
            }
            if (pointsRedemptionMoney != null && !pointsRedemptionMoney.equals("")) {
                // Warning check: for example, subtotal 50 and points money 60 give -10 and a
                // toast. The total label is written either way.
                float allPrices = Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney);
                if (allPrices < 0) {
                    ToastUtil.show(getActivity(), "优惠金额超出总金额");

                }

            } else {
                if (Float.valueOf(total) < 0) {
                    ToastUtil.show(getActivity(), "优惠金额超出总金额");
                }

            }

            totalPrice.setText("¥" + df.format(allPrice));
        } catch (JSONException e) {
            LogUtil.e("ShoppingCartPay", e.getMessage());
        }
    }

    /**
     * Coupon data is requested only when a token is stored; without one, the placeholder stays.
     */
    private void getLoginStatus() {
        String token = preferences.getString("mobiToken", "");
        if (!com.renrelin.frame.utils.StringUtil.isEmpty(token)) {
            initCouponList();
        }

    }

    private void initCouponList() {
        final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/current/ecouponsEvouchers";
        final Map<String, String> headerMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        headerMap.put("X-Token", token);
        stringRequest(url, false, 31, headerMap);

    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private View createProductView(CartEntriesModel model, int i) {
        // Builds one product row from a cart model. Rows without courier or pickup support are
        // recorded in noKuaidi or noMendian.
        View view = inflater.inflate(R.layout.shoppingcart_confirm_proitem, null);
        ImageView proImageView = (ImageView) view.findViewById(R.id.cart_listitem_imageV);
        TextView nameTextV = (TextView) view.findViewById(R.id.product_name_textv);
        TextView oldPrice = (TextView) view.findViewById(R.id.product_old_price_textV);
        TextView currentPricetv = (TextView) view.findViewById(R.id.product_new_price_textV);
        TextView currentPrice01 = (TextView) view.findViewById(R.id.product_new_price_textV02);
        TextView cp02 = (TextView) view.findViewById(R.id.product_new_price_textV01);
        TextView tvProNumber = (TextView) view.findViewById(R.id.tv_shoppingcart_comfirm_number);
        View line_below_view = view.findViewById(R.id.line_below_view);
        ImageView ivv = (ImageView) view.findViewById(R.id.cart_listitem_image);

        // 快递与门店配送标识
        TextView homeDelivery = (TextView) view.findViewById(R.id.product_kuaidi);
        TextView mendian = (TextView) view.findViewById(R.id.product_mendian);
        TextView num_textV2 = (TextView) view.findViewById(R.id.num_textV2);

        // 删除按钮
        TextView shopping_product_delete = (TextView) view.findViewById(R.id.shopping_product_delete);
        shopping_product_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shopping_product_delete.getPaint().setAntiAlias(true);
        // The delete link carries the entry number for the delete branch in onClick.
        shopping_product_delete.setTag(model.getEntryNumber());
        shopping_product_delete.setOnClickListener(this);

        LogUtil.e("TAG", "name:" + model.getProductModels().getName() + "enTryNumber:" + model.getEntryNumber());

        if (model.getProductModels().getImages() != null && model.getProductModels().getImages().size() > 0) {
            // The first image's URL is prefixed with http:, so it is expected to start with //.
            ImageLoader.getInstance().displayImage("http:" + ((CartImageModel) model.getProductModels().getImages().get(0)).getUrl(), proImageView);
        }

        Log.e("TAG", "--->" + model.getProductModels().getIsHomeDeliveryAllowed());
        if (model.getProductModels() != null) {
            if ("true".equals(model.getProductModels().getIsHomeDeliveryAllowed())) {
                homeDelivery.setVisibility(View.VISIBLE);
            } else {
                homeDelivery.setVisibility(View.GONE);
                noKuaidi.add(view);

                // The icon shows at build time if courier is already the checked option; later
                // option switches go through showKuaiDiTag.
                if (payCollect_radiobtn_1.isChecked()) {
                    ImageView iview = (ImageView) view.findViewById(R.id.mendian_tips);
                    iview.setBackgroundResource(R.drawable.nonsupport);
                    iview.setVisibility(View.VISIBLE);
                }

            }

            if ("true".equals(model.getProductModels().getIsClickCollectAllowed())) {
                if (homeDelivery.getVisibility() == View.GONE) {
                    // When the courier marker is gone, the pickup marker's left margin is zeroed
                    // so it starts at the row edge.
                    LinearLayout.LayoutParams mendianLa = (LinearLayout.LayoutParams) mendian.getLayoutParams();
                    mendianLa.leftMargin = 0;
                }

                mendian.setVisibility(View.VISIBLE);
            } else {
                mendian.setVisibility(View.GONE);
                if (payCollect_radiobtn_2.isChecked()) {
                    ImageView iview = (ImageView) view.findViewById(R.id.mendian_tips);
                    iview.setBackgroundResource(R.drawable.tips);
                    iview.setVisibility(View.VISIBLE);
                }

                noMendian.add(view);

            }
        }

        // The last row gets no divider. The index is compared with cartDatas.size(), and cartDatas
        // is non-null on every call path to this method.
        if (i == (cartDatas.size() - 1)) {
            line_below_view.setVisibility(View.GONE);
        } else {
            line_below_view.setVisibility(View.VISIBLE);
        }

        try {
            // Any null in the product's stock chain lands in the catch, leaving the out-of-stock
            // overlay as laid out.
            String codes = model.getProductModels().getStockLevelStatus().getCode();

            if ("outOfStock".equals(codes)) {
                ivv.setVisibility(View.VISIBLE);
            } else {
                ivv.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        nameTextV.setText(model.getProductModels().getName());
        String oldPrices;
        String actualPrice;
        String[] pirc;
        // Without old and actual prices, the base and total price models are used. The total is
        // formatted to two decimals; if it does not parse, its first character is dropped, so
        // "¥99.00" becomes "99.00". The result is split at the dot into the integer and decimal
        // views, so "128.50" shows as 128 and .50.
        if (model.getOldPrice() == null && model.getActualPrice() == null) {
            oldPrices = model.getBasePriceModel().getFormattedValue();
            actualPrice = model.getTotalPriceModel().getFormattedValue();
            oldPrice.setText(oldPrices);
            try {
                actualPrice = df.format(Float.parseFloat(actualPrice));
            } catch (NumberFormatException e) {
                if (!TextUtils.isEmpty(actualPrice)) {
                    actualPrice = actualPrice.substring(1);
                }
                e.printStackTrace();
            }
            try {
                pirc = actualPrice.split("\\.");
                if (pirc.length > 1) {
                    currentPrice01.setText("." + pirc[1]);
                    currentPricetv.setText(pirc[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentPricetv.setText(actualPrice);
                currentPrice01.setText(".00");
            }
        } else {
            oldPrices = model.getOldPrice();
            actualPrice = model.getActualPrice();
            // Here actualPrice must parse as a float. The old price is shown with a ¥ prefix as
            // received.
            actualPrice = df.format(Float.parseFloat(actualPrice));
            oldPrice.setText("¥" + oldPrices);
            try {
                pirc = actualPrice.split("\\.");
                if (pirc.length > 1) {
                    currentPrice01.setText("." + pirc[1]);
                    currentPricetv.setText(pirc[0] + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentPricetv.setText(actualPrice);
                currentPrice01.setText(".00");
            }
        }

        tvProNumber.setText("x " + model.getQuantity());

        // Gift rows hide all prices and show the gift X1 marker instead.
        if (model.isCgift()) {
            oldPrice.setVisibility(View.GONE);
            currentPricetv.setVisibility(View.GONE);
            cp02.setVisibility(View.GONE);
            currentPrice01.setVisibility(View.GONE);
            num_textV2.setVisibility(View.VISIBLE);
            num_textV2.setText(Html.fromHtml("<font color=#FF4355>赠品</font>" + "<font color=#969696>X1</font>"));
        } else {

            // 新老做比较并显示：
            num_textV2.setVisibility(View.GONE);
            oldPrice.setVisibility(View.VISIBLE);
            if (model.getOldPrice() == null && model.getActualPrice() == null) {
                oldPrices = model.getBasePriceModel().getFormattedValue();
                actualPrice = model.getTotalPriceModel().getFormattedValue();
            } else {
                oldPrices = model.getOldPrice();
                actualPrice = model.getActualPrice();
            }

            // Old and actual prices are compared as raw strings. If equal, the old price is hidden
            // and the current one greyed; if different, the current price is pink and the old one
            // struck through. "100" and "100.00" count as different.
            if (oldPrices.equals(actualPrice)) {
                oldPrice.setVisibility(View.INVISIBLE);
                currentPricetv.setTextColor(Color.parseColor("#969696"));
                cp02.setTextColor(Color.parseColor("#969696"));
                currentPrice01.setTextColor(Color.parseColor("#969696"));

            } else {
                currentPricetv.setTextColor(Color.parseColor("#FF0084"));
                cp02.setTextColor(Color.parseColor("#FF0084"));
                currentPrice01.setTextColor(Color.parseColor("#FF0084"));

                currentPricetv.setVisibility(View.VISIBLE);
                cp02.setVisibility(View.VISIBLE);
                currentPrice01.setVisibility(View.VISIBLE);
                oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }

        return view;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "InlinedApi"})
    private View createBuyAtOnceView(JSONArray entriesArray, int i) {
        // Builds a row from the i-th entry of the response's entries array. It also updates
        // isCCFlag and isCollectFlag, so building every row in order leaves each flag true only if
        // all entries support that method.
        View view = inflater.inflate(R.layout.shoppingcart_confirm_proitem, null);
        ImageView proImageView = (ImageView) view.findViewById(R.id.cart_listitem_imageV);
        TextView nameTextV = (TextView) view.findViewById(R.id.product_name_textv);
        TextView oldPrice = (TextView) view.findViewById(R.id.product_old_price_textV);
        TextView currentPrice = (TextView) view.findViewById(R.id.product_new_price_textV);
        TextView currentPrice01 = (TextView) view.findViewById(R.id.product_new_price_textV02);
        TextView cp02 = (TextView) view.findViewById(R.id.product_new_price_textV01);
        TextView tvProNumber = (TextView) view.findViewById(R.id.tv_shoppingcart_comfirm_number);
        View line_below_view = view.findViewById(R.id.line_below_view);
        ImageView ivv = (ImageView) view.findViewById(R.id.cart_listitem_image);
        TextView shopping_product_delete = (TextView) view.findViewById(R.id.shopping_product_delete);
        TextView homeDelivery = (TextView) view.findViewById(R.id.product_kuaidi);
        TextView mendian = (TextView) view.findViewById(R.id.product_mendian);
        TextView num_textV2 = (TextView) view.findViewById(R.id.num_textV2);
        shopping_product_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shopping_product_delete.getPaint().setAntiAlias(true);
        shopping_product_delete.setOnClickListener(this);
        try {
            JSONObject object = (JSONObject) entriesArray.get(i);
            shopping_product_delete.setTag(object.optString("entryNumber"));
            JSONArray imgArray = object.optJSONObject("product").optJSONArray("images");
            if (imgArray != null) {
                // Only the first image is shown. An empty images array makes get(0) throw
                // JSONException, which skips the rest of this row's setup.
                JSONObject imgObj = (JSONObject) imgArray.get(0);
                ImageLoader.getInstance().displayImage("http:" + imgObj.optString("url"), proImageView);
            }

            boolean isHomeDeliverAllowed = object.optJSONObject("product").optBoolean("isHomeDeliveryAllowed");
            boolean isClickCollectAllowed = object.optJSONObject("product").optBoolean("isClickCollectAllowed");

            if (isHomeDeliverAllowed) {
                homeDelivery.setVisibility(View.VISIBLE);
                // The flags are set true only at the first entry and false at any unsupported one.
                // For example, entries allowing courier as yes, no, yes leave isCCFlag false.
                if (i == 0) {
                    isCCFlag = true;
                }
            } else {
                homeDelivery.setVisibility(View.GONE);
                noKuaidi.add(view);
                isCCFlag = false;
                if (payCollect_radiobtn_1.isChecked()) {
                    ImageView iview = (ImageView) view.findViewById(R.id.mendian_tips);
                    iview.setBackgroundResource(R.drawable.nonsupport);
                    iview.setVisibility(View.VISIBLE);
                }

            }
            if (isClickCollectAllowed) {
                if (homeDelivery.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams mendianLa = (LinearLayout.LayoutParams) mendian.getLayoutParams();
                    mendianLa.leftMargin = 0;
                }
                if (i == 0) {
                    isCollectFlag = true;
                }
                mendian.setVisibility(View.VISIBLE);
            } else {
                isCollectFlag = false;
                mendian.setVisibility(View.GONE);
                noMendian.add(view);
                if (payCollect_radiobtn_2.isChecked()) {
                    ImageView iview = (ImageView) view.findViewById(R.id.mendian_tips);
                    iview.setBackgroundResource(R.drawable.tips);
                    iview.setVisibility(View.VISIBLE);
                }

            }

            if (i == entriesArray.length() - 1) {
                line_below_view.setVisibility(View.GONE);
            } else {
                line_below_view.setVisibility(View.VISIBLE);
            }
            nameTextV.setText(object.optJSONObject("product").optString("name"));
            tvProNumber.setText("x " + object.optString("quantity"));
            String oldPrices = object.optJSONObject("basePrice").optString("value");
            String actualPrice = object.optJSONObject("totalPrice").optString("value");

            try {
                String codes = object.optJSONObject("product").optJSONObject("stockLevelStatus").optString("code");

                if ("outOfStock".equals(codes)) {
                    ivv.setVisibility(View.VISIBLE);
                } else {
                    ivv.setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // A base or total value of exactly "0.0" marks a gift: the prices are hidden and the
            // gift X1 marker shows.
            if (actualPrice.equals("0.0") || oldPrices.equals("0.0")) {
                oldPrice.setVisibility(View.GONE);
                currentPrice.setVisibility(View.GONE);
                cp02.setVisibility(View.GONE);
                currentPrice01.setVisibility(View.GONE);
                num_textV2.setVisibility(View.VISIBLE);
                num_textV2.setText(Html.fromHtml("<font color=#FF4355>赠品</font>" + "<font color=#969696>X1</font>"));
            } else {
                num_textV2.setVisibility(View.GONE);
                currentPrice.setVisibility(View.VISIBLE);
                oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                oldPrice.setText("¥" + oldPrices);
                actualPrice = df.format(Float.parseFloat(actualPrice));
                String[] pirc;
                try {
                    pirc = actualPrice.split("\\.");
                    if (pirc.length > 1) {
                        currentPrice01.setText("." + pirc[1]);
                        currentPrice.setText(pirc[0] + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    currentPrice.setText(actualPrice);
                    currentPrice01.setText(".00");
                }

                // Both prices are formatted before comparing, so "100" and "100.0" match and the
                // old price is hidden.
                oldPrices = df.format(Float.parseFloat(oldPrices));
                if (oldPrices.equals(actualPrice)) {
                    oldPrice.setVisibility(View.INVISIBLE);
                    currentPrice.setTextColor(Color.parseColor("#969696"));
                    cp02.setTextColor(Color.parseColor("#969696"));
                    currentPrice01.setTextColor(Color.parseColor("#969696"));
                } else {
                    currentPrice.setTextColor(Color.parseColor("#FF0084"));
                    cp02.setTextColor(Color.parseColor("#FF0084"));
                    currentPrice01.setTextColor(Color.parseColor("#FF0084"));
                    oldPrice.setVisibility(View.VISIBLE);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Stores the courier address and sends it to the cart with the current invoice flag. A null
     * model shows the no-address placeholder, and setAddressTOCart shows a toast.
     */
    public void setAddress(SiteModel siteModel) {
        this.siteModel = siteModel;
        setAddressTOCart(siteModel);
        if (siteModel == null) {
            shr_info_null.setVisibility(View.VISIBLE);
            shr_info_nullbutton.setOnClickListener(this);
            shr_info_rv.setVisibility(View.GONE);
        }

    }

    @Override
    public String getFragmentName() {
        return "ShoppingCartConfirmFragment";
    }

    // 取消超时计时器
    private void cancletimer() {
        // Cancels only the task MyTimer recorded; with no pending task it does nothing.
        if (timer.mtask != null) {
            timer.mtask.cancel();
            timer.mtask = null;
        }

    }

    public void confirmOrder() {
        // Courier checks in order: the no-address placeholder, an empty address line, then an
        // empty courier label; each shows a toast and stops. If all pass but canSubmit is false,
        // nothing is placed and no toast appears.
        if (shr_info_null.getVisibility() == View.VISIBLE) {
            ToastUtil.show(activity, "请添加地址");
        } else if (addressEtext.getText().toString().equals("") || addressEtext.getText().toString() == null) {
            ToastUtil.show(activity, "请选择地址");
        } else if (tv_myexpress.getText().toString().equals("") || tv_myexpress.getText().toString() == null) {
            ToastUtil.show(activity, "快递未选或未成功");
        } else if (canSubmit) {
            setOrderInfo();
        }
    }

    private void initViews(View view) {
        select_shopname_tv = (TextView) view.findViewById(R.id.select_shopname_tv);
        nearby_tv = (TextView) view.findViewById(R.id.nearby_tv);
        popwindow_tv = (TextView) view.findViewById(R.id.popwindow_tv);
        thr_childlayout = (LinearLayout) view.findViewById(R.id.thr_childlayout);

        usernameEdt = (LimitEditText) view.findViewById(R.id.username_edt);
        userPhoneEdt = (EditText) view.findViewById(R.id.phone_edt);
        // The adapter is built before onCreateView reads the arguments, so it receives the default
        // stateFlag of 3.
        listAdapter = new SubmitOrderStoreAdapter(getActivity(), this, stateFlag);
        storeList = new ArrayList<StoreModel>();
        line = view.findViewById(R.id.line);
        rl_select_PayCollect_line2 = view.findViewById(R.id.rl_select_PayCollect_line2);
        shr_info_iv = (ImageView) view.findViewById(R.id.shr_info_iv);
        subming = view.findViewById(R.id.subming);
        order_total_price = (TextView) view.findViewById(R.id.order_total_price);
        showline = view.findViewById(R.id.showline);
        shr_info_null = (RelativeLayout) view.findViewById(R.id.shr_info_null);
        shr_info_nullbutton = (LinearLayout) view.findViewById(R.id.shr_info_nullbutton);
        tubiaoper = (ImageView) view.findViewById(R.id.tubiaoper);
        select_PayCollect_tubiaoper = (ImageView) view.findViewById(R.id.select_PayCollect_tubiaoper);
        shoppingcart_submit_textV = (ToggleButton) view.findViewById(R.id.shoppingcart_submit_textV);
        select_ticket_iv = (ToggleButton) view.findViewById(R.id.select_ticket_iv);
        recommend_editText = (EditText) view.findViewById(R.id.recommend_editText);
        allDiscountTextV = (TextView) view.findViewById(R.id.allDiscountTextV);
        order_total_textv = (TextView) view.findViewById(R.id.order_total_textv);
        codeEditText = (EditText) view.findViewById(R.id.total_code_editText);
        member_code = (TextView) view.findViewById(R.id.member_code);
        select_order_totalmoney_iv = (ImageView) view.findViewById(R.id.select_order_totalmoney_iv);
        member_pice_layout = (LinearLayout) view.findViewById(R.id.member_pice_layout);
        ll_pice_score = (LinearLayout) view.findViewById(R.id.ll_pice_score);
        select_order_totalmoney_rl = (RelativeLayout) view.findViewById(R.id.select_order_totalmoney_rl);
        order_rule = (TextView) view.findViewById(R.id.order_rule);
        order_rule.setOnClickListener(this);
        rl_express_line = view.findViewById(R.id.rl_express_line);
        rl_select_PayCollect_line = view.findViewById(R.id.rl_select_PayCollect_line);
        leftBtn = (ImageButton) view.findViewById(R.id.btnLeft);
        payTextView = (Button) view.findViewById(R.id.shoppingcart_gotopay_textv);
        usedJTextV = (TextView) view.findViewById(R.id.used_jifen_textview);
        tv_memerycount = (TextView) view.findViewById(R.id.tv_memerycount);
        shr_info_rv = (RelativeLayout) view.findViewById(R.id.shr_info_rv);
        shr_nameTv = (TextView) view.findViewById(R.id.shr_name);
        shr_phoneNoTv = (TextView) view.findViewById(R.id.shr_phoneNo);
        lv_tv_score = (LinearLayout) view.findViewById(R.id.lv_tv_score);
        ll_score = (LinearLayout) view.findViewById(R.id.ll_score);
        member_coupon_relayout = (RelativeLayout) view.findViewById(R.id.member_coupon_relayout);
        member_coupon_layout = (LinearLayout) view.findViewById(R.id.member_coupon_layout);
        act_shoopingcast_youhui = (RelativeLayout) view.findViewById(R.id.act_shoopingcast_youhui);

        addressEtext = (TextView) view.findViewById(R.id.order_address);
        rightIconImageV = (ImageView) view.findViewById(R.id.order_address_right_icon);
        shoppingRule = (TextView) view.findViewById(R.id.shoppingRule);
        feeTextV = (TextView) view.findViewById(R.id.fee_textview);
        coutubiao01 = (ImageView) view.findViewById(R.id.tubiao01);
        rl_select_express = (RelativeLayout) view.findViewById(R.id.rl_select_express);
        rl_select_PayCollect = (RelativeLayout) view.findViewById(R.id.rl_select_PayCollect);
        rl_PayCollect = (RelativeLayout) view.findViewById(R.id.rl_PayCollect);
        listLayout = (LinearLayout) view.findViewById(R.id.pro_list_layout);
        totalPrice = (TextView) view.findViewById(R.id.total_price_textview);
        rl_express = (RelativeLayout) view.findViewById(R.id.rl_express);
        // tubiao and coutubiao01 both look up tubiao01, so they refer to the same ImageView.
        tubiao = (ImageView) view.findViewById(R.id.tubiao01);
        tv_myexpress = (TextView) view.findViewById(R.id.tv_myexpress);
        shr_info_rv_root = (RelativeLayout) view.findViewById(R.id.shr_info_rv_root);
        tv_select_Paycollection_tubiaoper = (TextView) view.findViewById(R.id.tv_select_Paycollection_tubiaoper);
        tv_select_PayCollect_tubiaoper = (TextView) view.findViewById(R.id.tv_select_PayCollect_tubiaoper);
        tubiao.setOnClickListener(this);
        rbt1 = (RadioButton) view.findViewById(R.id.radiobtn_1);
        rbt2 = (RadioButton) view.findViewById(R.id.radiobtn_2);
        rbt3 = (RadioButton) view.findViewById(R.id.radiobtn_3);
        rbt4 = (RadioButton) view.findViewById(R.id.radiobtn_4);
        payCollect_radiobtn_1 = (RadioButton) view.findViewById(R.id.payCollect_radiobtn_1);
        payCollect_radiobtn_2 = (RadioButton) view.findViewById(R.id.payCollect_radiobtn_2);
        selectAddressLayout = (RelativeLayout) view.findViewById(R.id.select_address_relayout);
        radioList.add(rbt1);
        radioList.add(rbt2);
        radioList.add(rbt3);
        radioList.add(rbt4);
        payCollectRadiobtnArratList.add(payCollect_radiobtn_1);
        payCollectRadiobtnArratList.add(payCollect_radiobtn_2);
        // The helper's hide callback clears focus from whichever of the points and referrer fields
        // holds it. That fires the field's focus listener, so the points amount is submitted or
        // the referrer id is checked.
        fix = AndroidAdjustResizeBugFix.assistActivity(getActivity());
        fix.setOnAndroidAdjustResizeBugFixListener(new AndroidAdjustResizeBugFix.OnAndroidAdjustResizeBugFixListener() {

            @Override
            public void onAndroidAdjustResizeBugFixListenerShow() {
            }

            @Override
            public void onAndroidAdjustResizeBugFixListenerHit() {

                if (codeEditText.hasFocus()) {
                    codeEditText.clearFocus();
                } else if (recommend_editText.hasFocus()) {
                    recommend_editText.clearFocus();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the resize helper attached in initViews.
        fix.destroyAndroidAdjustResizeBugFix();
    }

    /**
     * Shows the delivery address as province + town + district + line1 joined without separators.
     * It rebuilds siteModel from it so the invoice toggle can resend the address. A missing
     * deliveryAddress shows the placeholder and wires its button, and a missing province, town,
     * district or line1 throws to the caller.
     */
    private void handlerAdress(JSONObject obj) throws JSONException {
        if (obj.has("deliveryAddress")) {
            shr_info_rv.setVisibility(View.VISIBLE);
            shr_info_null.setVisibility(View.GONE);
            addressJSON = obj.getJSONObject("deliveryAddress");
            StringBuffer addressBuf = new StringBuffer();
            addressBuf.append(addressJSON.getString("province")).append(addressJSON.getString("town")).append(addressJSON.getString("district")).append(addressJSON.getString("line1"));

            addressEtext.setText(addressBuf.toString());
            shr_nameTv.setText(addressJSON.optString("lastName"));
            shr_phoneNoTv.setText(addressJSON.optString("phone"));
            addressId = addressJSON.optString("id");
            Log.e("TAG", "addressJSON : " + addressJSON);
            siteModel = new SiteModel();
            siteModel.setId(addressJSON.optString("id"));
            siteModel.setLastName(addressJSON.optString("lastName"));
            siteModel.setTown(addressJSON.optString("town"));
            siteModel.setPostalCode(addressJSON.optString("postalCode"));
            siteModel.setPhone(addressJSON.optString("phone"));
            siteModel.setProvince(addressJSON.optString("province"));
            siteModel.setDistrict(addressJSON.optString("district"));
            siteModel.setLine1(addressJSON.getString("line1"));
        } else {
            shr_info_null.setVisibility(View.VISIBLE);
            shr_info_nullbutton.setOnClickListener(this);
            shr_info_rv.setVisibility(View.GONE);
        }

    }

    // 门店地址购买的回调
    public void handlerSelectCartShopAddress(String response, String userName, String phoneNo, String storeName, String storeId) {
        // Shows a saved pickup store as the delivery target: contact name and phone, the store's
        // line1 as the address, and its name on the store labels, with the address block locked
        // against edits. userName, phoneNo and currentSelectStoreId are kept for
        // setCollectionAddressTOCart. Shipping is shown as ¥0.00 while the total adds the detail's
        // shipping fee; an empty response updates only the name and phone.
        isFromCollect = true;
        hanldeKufp(false);
        shr_nameTv.setText(userName);
        shr_phoneNoTv.setText(phoneNo);

        if (!com.renrelin.frame.utils.StringUtil.isEmpty(response)) {
            Gson gson = new Gson();
            StoreAddresssDetail storeAddresssDetail = gson.fromJson(response, StoreAddresssDetail.class);
            if (storeAddresssDetail != null) {
                StoreAddresssDetail.DeliveryAddress deliveryAddress = storeAddresssDetail.getDeliveryAddress();
                addressEtext.setText(deliveryAddress.getLine1());
            }
            deliveryAddress = storeAddresssDetail.getDeliveryAddress();
            this.userName = userName;
            this.phoneNo = phoneNo;
            currentSelectStoreId = storeId;
            shr_info_iv.setVisibility(View.GONE);
            shr_info_rv.setEnabled(false);
            shr_info_rv.setClickable(false);
            addressEtext.setEnabled(false);
            selectAddressLayout.setEnabled(false);
            shr_info_nullbutton.setEnabled(false);
            shr_info_rv.setVisibility(View.VISIBLE);
            shr_info_null.setVisibility(View.GONE);
            tv_select_Paycollection_tubiaoper.setText(storeName);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putString("codes", codes);
            ed.commit();
            try {
                String total = storeAddresssDetail.getOrderSubTotal();
                String pointsRedemptionMoney = storeAddresssDetail.getPointsToRedeem();
                String discount = storeAddresssDetail.getOrderDiscount();
                handlerPriceFu(tv_memerycount, discount);
                handlerPriceFu(order_total_price, discount);
                feeTextV.setText("¥0.00");
                String totalDiscount = storeAddresssDetail.getTotalDiscount();
                handlerPriceFu(allDiscountTextV, totalDiscount);
                handlerPriceFu(usedJTextV, pointsRedemptionMoney);

                float allPrice = Float.valueOf(total) - Float.valueOf(totalDiscount);

                allPrice = allPrice + Float.valueOf(storeAddresssDetail.getShippingFee());

                if (pointsRedemptionMoney != null && !pointsRedemptionMoney.equals("")) {
                    float allPrices = Float.valueOf(total) - Float.valueOf(pointsRedemptionMoney);
                    if (allPrices < 0) {
                        ToastUtil.show(getActivity(), "优惠金额超出总金额");

                    }

                } else {
                    if (Float.valueOf(total) < 0) {
                        ToastUtil.show(getActivity(), "优惠金额超出总金额");
                    }

                }

                totalPrice.setText("¥" + df.format(allPrice));
                select_shopname_tv.setText(storeName);

            } catch (Exception e) {
                LogUtil.e("ShoppingCartPay", e.getMessage());
            }

        }

    }

    // 跳转到购物车地址界面
    public void jumpToShoppingCartAddressFragment(int fromCC) {
        // Adds the address page over this one with fromCC (0 from the address block, 1 when
        // leaving pickup) and isFromCollect. It also records this fragment in the activity's
        // list3, hides it, and puts the change on the back stack.
        ShoppingCartAddressFragment siteFragment = new ShoppingCartAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stateFlag", stateFlag);
        bundle.putInt("fromCC", fromCC);
        bundle.putBoolean("isFromCollect", isFromCollect);
        siteFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (stateFlag == 0 || stateFlag == 1) {
            transaction.add(R.id.center_layout_1, siteFragment, "ShoppingCartAddress");
        } else {
            if (stateFlag == 2) {
                transaction.add(R.id.center_layout_2, siteFragment, "ShoppingCartAddress");
            } else if (stateFlag == 3) {
                transaction.add(R.id.center_layout_3, siteFragment, "ShoppingCartAddress");
            } else if (stateFlag == 4) {
                transaction.add(R.id.center_layout_4, siteFragment, "ShoppingCartAddress");
            } else if (stateFlag == 5) {
                transaction.add(R.id.center_layout_5, siteFragment, "ShoppingCartAddress");
            }

        }

        transaction.hide(this);
        activity.list3.add(this);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    // 是否所有商品都支持门店速提
    public void isSupportCollection() {

        // Walks cartDatas and clears isCollectFlag at the first item whose pickup flag is not the
        // string "true"; entries without a product model do not count. For example, "true" then
        // "false" leaves it false, and an empty list leaves it true.
        isCollectFlag = true;
        for (int i = 0; i < cartDatas.size(); i++) {
            CartEntriesModel cartEntriesModel = cartDatas.get(i);
            if (cartEntriesModel.getProductModels() != null && !"true".equals(cartEntriesModel.getProductModels().getIsClickCollectAllowed())) {
                isCollectFlag = false;
                break;

            }
        }

    }

    // 是否所有商品都支持快递配送
    public void isSupportCC() {

        // Courier counterpart of isSupportCollection, reading getIsHomeDeliveryAllowed.
        isCCFlag = true;
        for (int i = 0; i < cartDatas.size(); i++) {
            CartEntriesModel cartEntriesModel = cartDatas.get(i);
            if (cartEntriesModel.getProductModels() != null && !"true".equals(cartEntriesModel.getProductModels().getIsHomeDeliveryAllowed())) {
                isCCFlag = false;
                break;
            }
        }

    }

    public void setCollectionAddress(StoreAddresssDetail.DeliveryAddress deliveryAddress) {
        // Pickup counterpart of setAddress: it resends the store address with the current invoice
        // flag.
        this.deliveryAddress = deliveryAddress;
        setCollectionAddressTOCart(deliveryAddress);
        if (deliveryAddress == null) {
            shr_info_null.setVisibility(View.VISIBLE);
            shr_info_nullbutton.setOnClickListener(this);
            shr_info_rv.setVisibility(View.GONE);
        }

    }

    // 门店速提地址
    private void setCollectionAddressTOCart(StoreAddresssDetail.DeliveryAddress deliveryAddress) {
        // Needs a store id, name and phone from an earlier store selection; otherwise it shows a
        // toast. The name is URL-encoded as UTF-8, the phone is appended as is, and the request
        // carries needTicket (tag 5).
        if (com.renrelin.frame.utils.StringUtil.isEmpty(currentSelectStoreId) || com.renrelin.frame.utils.StringUtil.isEmpty(userName) || com.renrelin.frame.utils.StringUtil.isEmpty(phoneNo)) {
            ToastUtil.show(getActivity(), "请选择门店");
        } else {
            try {
                String contactNameString = URLEncoder.encode(userName, "UTF-8");
                final String url = "https://www.shop.example/infinitycommercewebservices/v1/hybris/cart/address/storeid/" + currentSelectStoreId + "?contactName=" + contactNameString + "&contactNumber=" + phoneNo + "&needTicket=" + ticket;
                final Map<String, String> headMap = new HashMap<String, String>();
                String token = preferences.getString("mobiToken", "");
                headMap.put("X-Token", token);
                stringRequest(url, null, true, 5, headMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    // 设置发票的状态
    public void selectTicketUpdateCollection(String response) {
        // Same rendering as the JSONObject tag 5 case, read from a string. Shipping is shown and
        // counted as zero, so subtotal 100 and discount 10 give ¥90.00 whatever shippingFee says.
        try {
            JSONObject obj = JSONObjectInstrumentation.init(response);
            code = obj.getJSONObject("deliveryMode").getString("code");
            if (!com.renrelin.frame.utils.StringUtil.isEmpty(code) && code.equals("EMS")) {
                code = "POSTB";
            }
            if (obj.has("deliveryAddress")) {
                shr_info_rv.setVisibility(View.VISIBLE);
                shr_info_null.setVisibility(View.GONE);
                addressJSON = obj.getJSONObject("deliveryAddress");
                StringBuffer addressBuf = new StringBuffer();
                addressBuf.append(addressJSON.getString("province")).append(addressJSON.getString("town")).append(addressJSON.getString("district")).append(addressJSON.getString("line1"));

                addressEtext.setText(addressBuf.toString());
                shr_nameTv.setText(addressJSON.optString("lastName"));
                shr_phoneNoTv.setText(addressJSON.optString("phone"));
                addressId = addressJSON.optString("id");
            } else {
                shr_info_null.setVisibility(View.VISIBLE);
                shr_info_nullbutton.setOnClickListener(this);
                shr_info_rv.setVisibility(View.GONE);
            }

            ticket = obj.getBoolean("needsTicket");
            select_ticket_iv.setChecked(ticket);
            String totalDiscount = obj.getString("totalDiscount");
            handlerPriceFu(allDiscountTextV, totalDiscount);
            feeTextV.setText("¥0.00");
            float allPrice = Float.valueOf(obj.optString("orderSubTotal")) - Float.valueOf(totalDiscount);
            if (obj.has("shippingFee")) {
                String shippingFee = "0.0";
                handlerPrice(feeTextV, shippingFee);
                allPrice = allPrice + Float.valueOf(shippingFee);
            }
            totalPrice.setText("¥" + df.format(allPrice));

            if (obj.has("infinityShipId")) {
                String codes = obj.getString("infinityShipId");
                String post = returnTitleName(codes);
                tv_myexpress.setText(post);
            }

            listLayout.removeAllViews();
            if (cartDatas != null) {
                for (int i = 0; i < cartDatas.size(); i++) {
                    listLayout.addView(createProductView(cartDatas.get(i), i));

                }
                isSupportCollection();
                isSupportCC();

            } else {

                JSONArray entriesArray = obj.optJSONArray("entries");
                for (int i = 0; i < entriesArray.length(); i++) {
                    listLayout.addView(createBuyAtOnceView(entriesArray, i));

                }

            }

            if (rl_express.getVisibility() == View.VISIBLE) {
                tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                rl_express.setVisibility(View.GONE);
                rl_express_line.setVisibility(View.GONE);
                for (RadioButton rb : radioList) {
                    rb.setVisibility(View.GONE);
                }
            }

            if (listLayout.getChildCount() > 0) {
                showline.setVisibility(View.VISIBLE);
            } else {
                showline.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 切换门店速提或快递配送的显示
    public void collectionIsPayCollection(boolean isFromPayCollect, String shopName) {
        // Switches the delivery block between two layouts. Pickup shows the store name on the
        // label and the switch panel, and locks the address block. Courier shows the courier row
        // and makes the address editable, with the address card replaced by the no-address
        // placeholder.
        if (isFromPayCollect) {
            // 上海门店速提
            tv_select_PayCollect_tubiaoper.setText("上海门店速提");
            tv_select_Paycollection_tubiaoper.setText(shopName);
            payCollect_radiobtn_1.setChecked(false);
            payCollect_radiobtn_2.setChecked(true);
            rl_express.setVisibility(View.GONE);
            thr_childlayout.setVisibility(View.VISIBLE);
            rl_express_line.setVisibility(View.GONE);
            rl_select_express.setVisibility(View.GONE);
            rl_PayCollect.setVisibility(View.VISIBLE);
            rl_select_PayCollect_line.setVisibility(View.VISIBLE);
            shr_info_iv.setVisibility(View.GONE);
            shr_info_rv.setEnabled(false);
            shr_info_rv.setClickable(false);
            addressEtext.setEnabled(false);
            selectAddressLayout.setEnabled(false);
            shr_info_nullbutton.setEnabled(false);
            shr_info_rv.setVisibility(View.VISIBLE);
            shr_info_null.setVisibility(View.GONE);
        } else {
            tv_select_PayCollect_tubiaoper.setText("快递配送");
            payCollect_radiobtn_1.setChecked(true);
            payCollect_radiobtn_2.setChecked(false);
            thr_childlayout.setVisibility(View.GONE);
            rl_express_line.setVisibility(View.VISIBLE);
            rl_select_express.setVisibility(View.VISIBLE);
            rl_PayCollect.setVisibility(View.GONE);
            rl_select_PayCollect_line.setVisibility(View.GONE);
            shr_info_iv.setVisibility(View.VISIBLE);
            shr_info_rv.setEnabled(true);
            shr_info_rv.setClickable(true);
            addressEtext.setEnabled(true);
            selectAddressLayout.setEnabled(true);
            shr_info_nullbutton.setEnabled(true);
            shr_info_rv.setVisibility(View.GONE);
            shr_info_null.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings("deprecation")
    public void isSupportPayCollection(JSONObject obj) {
        // iwaStoreData is a JSON string nested in the cart. A payCollect of "Y" starts the page in
        // pickup mode with that store and sets currentType true; anything else starts it in
        // courier mode. Either way the switch panel ends collapsed. Without store data, only the
        // panel is collapsed and the pickup form hidden, and the mode buttons are left as they
        // were.
        String iwaStoreData = obj.optString("iwaStoreData");
        if (!com.renrelin.frame.utils.StringUtil.isEmpty(iwaStoreData)) {
            try {
                String name;
                String storeId;
                String payCollectFlag;
                JSONObject iwaStoreDataJsonObject = JSONObjectInstrumentation.init(iwaStoreData);
                name = iwaStoreDataJsonObject.optString("name");
                storeId = iwaStoreDataJsonObject.optString("id");
                payCollectFlag = iwaStoreDataJsonObject.optString("payCollect");
                select_PayCollect_tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                rl_select_PayCollect_line.setVisibility(View.GONE);
                rl_express.setVisibility(View.GONE);
                rl_PayCollect.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                rl_select_PayCollect_line2.setVisibility(View.GONE);
                if ("Y".equals(payCollectFlag)) {
                    currentType = true;
                    thr_childlayout.setVisibility(View.VISIBLE);
                    rl_select_express.setVisibility(View.GONE);
                    thr_childlayout.setVisibility(View.VISIBLE);
                    collectionIsPayCollection(true, name);
                    isFromCollect = true;
                    hanldeKufp(false);
                    setCollectRelateInfo(name, storeId);
                } else {
                    isFromCollect = false;
                    currentType = false;
                    thr_childlayout.setVisibility(View.GONE);
                    rl_select_express.setVisibility(View.VISIBLE);
                    collectionIsPayCollection(false, name);
                    hanldeKufp(true);
                }

                select_PayCollect_tubiaoper.setImageResource(R.drawable.pro_listicon_left);
                rl_PayCollect.setVisibility(View.GONE);
                rl_select_PayCollect_judge = true;
                rl_express.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                rl_select_PayCollect_line2.setVisibility(View.GONE);
                rl_select_PayCollect_line.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            select_PayCollect_tubiaoper.setImageResource(R.drawable.pro_listicon_left);
            rl_PayCollect.setVisibility(View.GONE);
            rl_select_PayCollect_judge = true;
            rl_express.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            rl_select_PayCollect_line2.setVisibility(View.GONE);
            rl_select_PayCollect_line.setVisibility(View.GONE);
            thr_childlayout.setVisibility(View.GONE);

            judge = true;
        }
    }

    /**
     * True shows the invoice toggle and notes link. False makes them invisible but keeps their
     * space; the pickup paths pass false.
     */
    public void hanldeKufp(boolean flag) {
        if (flag) {
            shoppingRule.setVisibility(View.VISIBLE);
            select_ticket_iv.setVisibility(View.VISIBLE);
        } else {
            shoppingRule.setVisibility(View.INVISIBLE);
            select_ticket_iv.setVisibility(View.INVISIBLE);
        }
    }

    // 门店选择
    protected void handlerCityPicker(CityStorePicker picker) {

        // Reads the picker's current province/city/district string and loads the stores for it.
        String address = picker.getCity_string();
        cityPicker.getCity_string();

        parseCityPickerAddress(address);
    }

    /**
     * 解析省市区
     */
    public void parseCityPickerAddress(String address) {
        // Accepts "province/city/district" with exactly three parts and loads stores for it; "//"
        // (nothing picked) and an empty string are ignored. String.split drops trailing empty
        // parts, so "A//" yields one part and shows an address error toast.
        if (!com.renrelin.frame.utils.StringUtil.isEmpty(address) && !(address.equals("//"))) {
            String[] strArray = address.split("/");
            if (strArray != null && strArray.length == 3) {
                provinceId = strArray[0];
                cityId = strArray[1];
                districtId = strArray[2];
                loadStore(strArray[0], strArray[1], strArray[2]);
            } else {
                ToastUtil.show(getActivity(), "地址错误");
            }
        }
    }

    /**
     * 加载门店
     */
    public void loadStore(String provinceId, String cityId, String districtId) {

        // Queries pickup stores (tag 105) for a province and city, URL-encoded as UTF-8. An empty
        // district or 全部 leaves out the district filter. Nothing is sent without a token, province
        // or city.
        String token = preferences.getString("mobiToken", "");
        if (!com.renrelin.frame.utils.StringUtil.isEmpty(token) && !com.renrelin.frame.utils.StringUtil.isEmpty(provinceId) && !com.renrelin.frame.utils.StringUtil.isEmpty(cityId)) {
            try {
                provinceId = URLEncoder.encode(provinceId, "UTF-8");
                cityId = URLEncoder.encode(cityId, "UTF-8");
                String url;
                if (com.renrelin.frame.utils.StringUtil.isEmpty(districtId) || "全部".contentEquals(districtId)) {
                    url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/stores?type=PayCollect&province=" + provinceId + "&city=" + cityId;
                } else {
                    districtId = URLEncoder.encode(districtId, "UTF-8");
                    url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/stores?type=PayCollect&province=" + provinceId + "&city=" + cityId + "&district=" + districtId;
                }

                Map<String, String> headMap = new HashMap<String, String>();
                headMap.put("X-Token", token);
                stringRequest(url, true, 105, headMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    public void parseShoppingCartData(String response) {
        try {
            // Rebuilds storeList from the response's stores array and shows storeViewPicker only
            // when the list has entries. Any exception is printed, leaving the picker views as
            // they were.
            storeList.clear();
            shopping_shop_listview.onRefreshComplete();
            if (!com.renrelin.frame.utils.StringUtil.isEmpty(response)) {
                String storsString = JSONObjectInstrumentation.init(response).optString("stores");
                if (!com.renrelin.frame.utils.StringUtil.isEmpty(storsString)) {
                    Gson gson = new Gson();
                    storeList = gson.fromJson(storsString, new TypeToken<ArrayList<StoreModel>>() {
                    }.getType());
                }
            }

            if (storeList != null && storeList.size() > 0) {
                storeViewPicker.initCityInfo(storeList);
                storeViewPicker.setVisibility(View.VISIBLE);
                select_shop_tv.setVisibility(View.INVISIBLE);
            } else {
                storeViewPicker.setVisibility(View.INVISIBLE);
                select_shop_tv.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the shared loading dialog, creating one if dismissProgressDialog dropped it. Back can
     * cancel it, but touches outside cannot.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载中对话框
     */
    private static void dismissProgressDialog() {
        // Dropping the reference makes showProgressDialog build a fresh dialog next time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void createPopupWindow(View view) {
        // Wraps the picker layout in a centred dialog 90% of the screen wide that closes on an
        // outside touch. It is not shown here; the store picker's onComplete shows it once stores
        // load. If the city picker exists, stores for its current address are requested now.
        popupWindowDialog = new Dialog(getActivity(), R.style.user_define_dialog);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowDialog.setContentView(view, layoutParams);
        popupWindowDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = popupWindowDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (ScreenUtils.getScreenWidth(getActivity()) * 0.9);
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
        if (popupWindowDialog != null && popupWindowDialog.isShowing()) {
            popupWindowDialog.dismiss();
        }
        if (cityPicker != null) {
            handlerCityPicker(cityPicker);
        }

    }

    public void hidePopWindow() {
        // Dismisses the popup but keeps the instance, so selectCityAddress reuses it on the next
        // open.
        if (popupWindowDialog != null && popupWindowDialog.isShowing()) {
            popupWindowDialog.dismiss();
        }
    }

    public void collsKeyword() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameEdt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(userPhoneEdt.getWindowToken(), 0);
    }

    /**
     * Validates the pickup contact: a name, and a phone that is 11 characters long when trimmed
     * and passes Utility.isMobile. Each failure shows its own toast; for example, a 10-digit
     * number fails on length before the format check.
     */
    public boolean checkBaseInfo() {
        boolean flag = false;

        if (com.renrelin.frame.utils.StringUtil.isEmpty(usernameEdt.getText().toString())) {
            ToastUtil.show(getActivity(), "请输入提货人姓名");
        } else if (com.renrelin.frame.utils.StringUtil.isEmpty(userPhoneEdt.getText().toString())) {
            ToastUtil.show(getActivity(), "请输入提货人电话号码");
        } else if (!(userPhoneEdt.getText().toString().trim().length() == 11)) {
            ToastUtil.show(getActivity(), "提货人电话号码长度不合法");
        } else if (!Utility.isMobile(userPhoneEdt.getText().toString().trim())) {
            ToastUtil.show(getActivity(), "提货人电话号码格式不合法");
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * checkBaseInfo's toasts still appear, but only the store id decides whether the store address
     * request goes out.
     */
    public void saveAddress() {

        checkBaseInfo();
        if (com.renrelin.frame.utils.StringUtil.isEmpty(currentSelectStoreId)) {
            ToastUtil.show(getActivity(), "请选择速提门店");
        } else {
            setStoreAddress(currentSelectStoreId, usernameEdt.getText().toString().trim(), userPhoneEdt.getText().toString().trim());

        }

    }

    /**
     * Saves the chosen store as the cart's pickup address with the contact (tag 100). Unlike
     * setCollectionAddressTOCart, it sends no needTicket.
     */
    @SuppressLint("NewApi")
    private void setStoreAddress(String storeId, String contactName, String contactNumber) {

        try {
            String token = (getActivity()).getSharedPreferences("LORREVO", Context.MODE_PRIVATE).getString("mobiToken", "");
            String contactNameString = URLEncoder.encode(contactName, "UTF-8");
            String url = "https://www.shop.example/infinitycommercewebservices/v1/hybris/cart/address/storeid/" + storeId + "?contactName=" + contactNameString + "&contactNumber=" + contactNumber;
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("X-Token", token);
            stringRequest(url, null, true, 100, headMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the store picker popup. On the first open the popup is built and cities load:
     * cityPicker onStart shows progress, onComplete loads the default stores for 上海/上海市/全部 through
     * tag 105, parseShoppingCartData fills storeViewPicker, and that picker's onComplete closes
     * progress and shows the popup. A popup that exists but is hidden has its province reset and
     * the default stores reloaded.
     */
    public void selectCityAddress() {

        collsKeyword();
        if (popupWindowDialog != null && popupWindowDialog.isShowing()) {
            popupWindowDialog.dismiss();

        } else if (popupWindowDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.submitorder_popwindow, null);
            storeViewPicker = (StoreViewPicker) view.findViewById(R.id.storeViewPicker);
            cityPicker = (CityStorePicker) view.findViewById(R.id.citypicker);
            cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
            ok_tv = (TextView) view.findViewById(R.id.ok_tv);
            select_shop_tv = (TextView) view.findViewById(R.id.select_shop_tv);
            shopping_shop_listview = (RefreshListView) view.findViewById(R.id.shopping_shop_listview);
            shopping_shop_listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh repeats the last store query.
                    storeList.clear();
                    loadStore(provinceId, cityId, districtId);
                }
            });
            shopping_shop_listview.setAdapter(listAdapter);
            cancel_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (popupWindowDialog != null && popupWindowDialog.isShowing()) {
                        popupWindowDialog.dismiss();
                    }

                }
            });

            ok_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // OK discards the popup so the next open rebuilds it, then saves the chosen
                    // store. A tag 100 success later closes the remaining dialogs.
                    if (popupWindowDialog != null && popupWindowDialog.isShowing()) {
                        popupWindowDialog.dismiss();
                        popupWindowDialog = null;
                    }
                    saveAddress();

                }
            });

            select_shop_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Queries stores for the city the picker last reported; the picker callbacks
                    // read and write this shared selection under the same class lock.
                    synchronized (ShoppingCartSubmitConfirmFragment.class) {
                        parseCityPickerAddress(cityPickerAddressData);
                    }
                }
            });

            createPopupWindow(view);
            // 城市加载监听器
            cityPicker.setOnLoadCompleteListener(new CityStorePicker.OnLoadCompleteListener() {
                @Override
                public void onErr() {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    // On a load error the popup reference is dropped, so the next open rebuilds
                    // it.
                    popupWindowDialog = null;
                }

                @Override
                public void onComplete(String data) {
                    synchronized (ShoppingCartSubmitConfirmFragment.class) {
                        cityPickerAddressData = data;
                    }
                    // Only the first load after the popup is built triggers the default store
                    // query.
                    if (isLoadDefaultStore) {
                        parseCityPickerAddress("上海/上海市/全部");
                        isLoadDefaultStore = false;
                    }
                }

                @Override
                public void onScrollCityData(String data) {
                    synchronized (ShoppingCartSubmitConfirmFragment.class) {
                        cityPickerAddressData = data;
                    }

                    // Scrolling to another city drops the store selection and hides the store
                    // views, leaving select_shop_tv to query the new city.
                    currentSelectStoreName = "";
                    currentSelectStoreId = "";
                    shopping_shop_listview.setVisibility(View.INVISIBLE);
                    storeViewPicker.setVisibility(View.INVISIBLE);
                    select_shop_tv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStart() {
                    showProgressDialog();
                }
            });

            // storeview监听器
            storeViewPicker.setOnLoadCompleteListener(new StoreViewPicker.LoadCompleteListener() {

                @Override
                public void onComplete(String data) {
                    synchronized (ShoppingCartSubmitConfirmFragment.class) {
                        // Store data arrives as "name,id"; anything that does not split into
                        // exactly two parts leaves the selection unchanged.
                        String[] str = data.split(",");
                        if (str != null && str.length == 2) {
                            currentSelectStoreName = str[0];
                            currentSelectStoreId = str[1];
                        }
                    }
                    dismissProgressDialog();
                    // This is where the popup is first shown, after the stores load and the
                    // progress dialog closes.
                    popupWindowDialog.show();
                }

                @Override
                public void onScrollCityData(String data) {
                    synchronized (ShoppingCartSubmitConfirmFragment.class) {
                        String[] str = data.split(",");
                        if (str != null && str.length == 2) {
                            currentSelectStoreName = str[0];
                            currentSelectStoreId = str[1];

                            if (com.renrelin.frame.utils.StringUtil.isEmpty(currentSelectStoreId)) {
                                // A two-part entry with an empty id shows a store selection error
                                // toast.
                                ToastUtil.show(getActivity(), "门店选择错误");
                            }
                        }
                    }
                }
            });

            // City loading starts only after every listener above is in place; isLoadDefaultStore
            // makes its completion query the default stores.
            cityPicker.initCityInfo(getActivity(), true);
            select_shop_tv.setVisibility(View.GONE);
            isLoadDefaultStore = true;
        } else {
            if (cityPicker != null) {
                cityPicker.initDefaultProvince();
            }
            select_shop_tv.setVisibility(View.GONE);
            isLoadDefaultStore = false;
            parseCityPickerAddress("上海/上海市/全部");
        }

    }

    /**
     * 关闭PopUpWindow(销毁掉Dialog)
     */
    public static void hidePopup() {
        // Static, so it closes the progress dialog and popup shared by every instance. Both
        // references are dropped and rebuilt on next use.
        dismissProgressDialog();
        if (popupWindowDialog != null) {
            popupWindowDialog.dismiss();
            popupWindowDialog = null;
        }
    }

    public void setOnResponseData(AccountListsFragment.OnResponseData ons) {
        rd = ons;
    }

    /**
     * Empties the pickup contact and store selection and restores the store label's hint.
     */
    public void clearCollectInfo() {
        usernameEdt.setText("");
        userPhoneEdt.setText("");
        select_shopname_tv.setText("");
        select_shopname_tv.setHint("请选择门店");
        currentSelectStoreName = "";
        currentSelectStoreId = "";
    }

    /**
     * Copies the address block's name and phone into the pickup fields when the name label or the
     * phone field is empty. When both are filled, the typed values are kept.
     */
    public void readUserBaseInfo() {
        if (com.renrelin.frame.utils.StringUtil.isEmpty(shr_nameTv.getText().toString().trim()) || com.renrelin.frame.utils.StringUtil.isEmpty(userPhoneEdt.getText().toString().trim())) {
            usernameEdt.setText(shr_nameTv.getText().toString().trim());
            userPhoneEdt.setText(shr_phoneNoTv.getText().toString().trim());
        }
    }

    /**
     * Preselects the store named in the cart's store data, filling the contact from the address
     * block first.
     */
    public void setCollectRelateInfo(String storeName, String storeId) {
        readUserBaseInfo();
        select_shopname_tv.setText(storeName);
        currentSelectStoreName = storeName;
        currentSelectStoreId = storeId;
    }

    /**
     * Courier option stored as a radio button's tag: display label, mode code, and the warehouse
     * code that selectDelivery sends.
     */
    class Delivery {
        // 名称
        public String name;

        // 标识码
        public String code;

        // 仓库编码
        public String warehouseCode;
    }

    /**
     * OK button of the delete confirmation, bound to one entry number.
     */
    private class OKListener implements View.OnClickListener {
        String entryNumber = null;
        boolean isFromSwipeDelete;

        public OKListener(String entryNumber, boolean isFromSwipeDelete) {
            this.entryNumber = entryNumber;
            this.isFromSwipeDelete = isFromSwipeDelete;
        }

        @Override
        public void onClick(View v) {
            deleteShoppingCart(entryNumber + "", isFromSwipeDelete);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        }

        private void deleteShoppingCart(String entryNumber, boolean isFromSwipeDelete) {
            // Stores the entry number on the fragment for the tag 221 handler, then sends a delete
            // request for that cart entry with isMini=false through stringRequestDelete.
            ShoppingCartSubmitConfirmFragment.this.entryNumber = entryNumber;
            LogUtil.e("TAG", "entryNumber:" + entryNumber);
            final String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/cart/" + "entry/" + entryNumber + "?isMini=false";
            Log.e("TAG", "url:" + url);
            final Map<String, String> headMap = new HashMap<String, String>();
            String token = preferences.getString("mobiToken", "");
            headMap.put("X-Token", token);
            stringRequestDelete(url, true, 221, headMap);
        }
    }
}
