/*
 * Payment-method screen for one order. It takes the order number and amount from the fragment
 * arguments, requests the available payment channels (tag 2), and shows them as a single-select
 * list along with the chosen channel's messages. On confirm it requests checkout data for the
 * chosen channel (tag 1) and hands that data to PayActivity or the UnionPay plugin. The row click
 * handler keeps isSelected and beSelectedData in step. The pay flag records whether confirm was
 * tapped, which decides which back-button dialog appears. onCreate must set preferences and
 * verName before initViews sends the channel request.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.google.gson.Gson;
import com.unionpay.UPPayAssistEx;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.shoppingcart.model.PayTypeList;
import com.lorrevo.activitys.shoppingcart.model.PayTypeModel;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.PayActivity;
import com.lorrevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面的支付方式fragement
 */
@Instrumented
public class MyAccountPaymentFragment extends BaseFragment implements View.OnClickListener {

    private Bundle                            bundle;
    /**
     * Read from the "number" argument only if the key is present, otherwise null. It is shown on
     * screen and used as the order path segment in getOrderInfo.
     */
    private String                            number;
    /**
     * Raw amount string from the "money" argument; it is only displayed and never parsed.
     */
    private String                            money;


    private TextView orderNumTextV;     // 订单编号
    private TextView payPriceTextV;     // 支付金额
    private TextView confirmPayTextV;   // 确认支付

    RefreshListView lv_paytype;
    /**
     * Maps each row position to its checked flag. A new map is built in the tag-2 response with
     * only position 0 true, and the row click handler keeps one entry true. It is null until that
     * response arrives.
     */
    private Map<Integer, Boolean> isSelected;
    private ImageButton ibtnLeft;
    private LinearLayout ll_paycontext;
    /**
     * Either "ALIPAY" or "UNIONPAY", set in onClick from the selected channel key and read in
     * onSuccess tag 1 to choose the payment path. A key matching neither leaves the previous
     * value.
     */
    private String type;
    private String verName;
    /**
     * Starts true and is set false on the first confirm tap; nothing sets it back. It picks which
     * back-button dialog is shown.
     */
    private boolean pay = true;

    /**
     * The thirteen fields from here to total_fee are copied from the tag-1 JSON with optString, so
     * a missing key becomes an empty string. They are passed to PayActivity.pay in this order.
     */
    private String _input_charset;//编码格式
    private String body;//对交易或商品的描述
    private String it_b_pay;//未付款交易的超时时间
    private String notify_url;
    private String out_trade_no;//商户网站唯一订单号
    private String partner;//合作者身份ID
    private String payment_type;//支付方式
    private String seller_id;//卖家支付宝帐户
    private String service;
    private String sign;
    private String sign_type;//签名方式
    private String subject;//商品的标题/交易标题/订单标题/订单关键字等
    private String total_fee;
    /**
     * Passed unchanged as the mode argument of UPPayAssistEx.startPayByJAR.
     */
    private final String mMode = "00";
    private HomeActivity homeActivity;
    private SharedPreferences preferences;

    /**
     * Element 0 is read as the chosen channel on confirm. The row click handler clears the list
     * before adding the tapped model.
     */
    private List beSelectedData = new ArrayList<PayTypeModel>();//保存选中的支付方式
    private MyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeActivity = ((HomeActivity) getActivity());
        preferences = homeActivity.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
        if (StringUtil.isEmpty(verName)) {
            verName = getVerName(homeActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.shoppingcart_select_paytype, null);
        bundle = getArguments();
        if(bundle.containsKey("number")) {
            number = bundle.getString("number");
        }
        if (bundle.containsKey("money")) {
            money = bundle.getString("money");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Order matters: the adapter and ll_paycontext are set up before initPayType sends the
     * request, because the tag-2 response writes into both.
     */
    private void initViews(View view) {
        orderNumTextV = (TextView) view.findViewById(R.id.order_number_textview);
        payPriceTextV = (TextView) view.findViewById(R.id.payfor_price_textview);
        confirmPayTextV = (TextView) view.findViewById(R.id.confirm_pay_textview);

        orderNumTextV.setText(number);
        // Prefixes the yen/yuan sign, so money "12.50" shows as ¥12.50.
        payPriceTextV.setText("\u00A5" + money);

        lv_paytype = (RefreshListView) view.findViewById(R.id.lv_paytype);
        ll_paycontext = (LinearLayout) view.findViewById(R.id.ll_paycontext);
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);

        adapter = new MyAdapter();
        lv_paytype.setAdapter(adapter);
        lv_paytype.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        initEvents();
        initPayType();
    }

    private void initEvents() {
        confirmPayTextV.setOnClickListener(this);
        ibtnLeft.setOnClickListener(this);
    }

    @Override
    public String getFragmentName() {
        return "ShoppingCartPayTypeFragment";
    }
    /**
     * Tag 2 sends the response to the channel-list branch of onSuccess. The app version is the v
     * query value, and no headers are sent.
     */
    private void initPayType() {
        String url = "http://api.store-app.example:20000/rest/payment/channels?v=" + verName;
        stringRequest(url, true, 2, null);
    }

    /**
     * 获取订单的支付信息
     */
    private void getOrderInfo(String orderno, String type) {
        String mobiToken = preferences.getString("mobiToken", "");
        String url;
        url = "https://www.store-shop.example/infinitycommercewebservices/v1/infinity/orders/checkout/" + orderno + "/" +
                type + "?mode=APP";
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", mobiToken);
        stringRequest(url, null, true, 1, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 1:
                // 获取某个订单的支付相关信息
                try {
                    // One response shape serves both channels; type, set by onClick just before
                    // the request, decides how it is read.
                    if (type.equals("ALIPAY")){
                        JSONObject obj = JSONObjectInstrumentation.init(response);
                        _input_charset = obj.optString("_input_charset");
                        body = obj.optString("body");
                        it_b_pay = obj.optString("it_b_pay");
                        notify_url = obj.optString("notify_url");
                        out_trade_no = obj.optString("out_trade_no");
                        partner = obj.optString("partner");
                        payment_type = obj.optString("payment_type");
                        seller_id = obj.optString("seller_id");
                        service = obj.optString("service");
                        sign = obj.optString("sign");
                        sign_type = obj.optString("sign_type");
                        subject = obj.optString("subject");
                        total_fee = obj.optString("total_fee");
                        // This local shadows the boolean field pay; the field is not touched here.
                        PayActivity pay = new PayActivity(homeActivity);
                        pay.pay(_input_charset, body, it_b_pay, notify_url, out_trade_no, partner, payment_type, seller_id,
                                service, sign, sign_type, subject, total_fee);
                    }else if (type.equals("UNIONPAY")){
                        try {
                            JSONObject json = JSONObjectInstrumentation.init(response);
                            String tn;
                            if (json.optString("unionpayTxId") ==null){
                                tn = null;
                            }else {
                                tn = json.optString("unionpayTxId");
                            }

                            // Starts the UnionPay plugin with the transaction number tn and mMode.
                            // The two null arguments are passed as given.
                            UPPayAssistEx.startPayByJAR(getActivity(), com.unionpay.uppay.PayActivity.class, null, null, tn, mMode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show(getActivity(), "系统错误");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "系统错误");
                }
                break;
            // Selects the first channel by default: three channels give {0:true, 1:false,
            // 2:false}, its messages are drawn and it becomes beSelectedData's entry. An empty
            // list throws IndexOutOfBoundsException at get(0).
            case 2:
                Gson gson = new Gson();
                PayTypeList list = gson.fromJson(response, PayTypeList.class);
                isSelected = new HashMap<Integer, Boolean>();
                for (int i = 0; i < list.getList().size(); i++) {
                    if (i == 0) {
                        isSelected.put(i, true);
                    } else {
                        isSelected.put(i, false);
                    }
                }
                addView((PayTypeModel) list.getList().get(0));
                beSelectedData.add(list.getList().get(0));
                // Data reaches the adapter only after isSelected is filled, because bindView looks
                // up every position in it.
                adapter.changeDatas(list.getList());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmPayTextV) {
            // Nothing is selected before the channel list arrives, so the tap is ignored.
            if (beSelectedData.isEmpty()) {
                return;
            }
            // Cleared before the request is sent, so the back button shows the after-payment
            // dialog even if checkout fails.
            pay = false;
            // Maps the channel key to the URL type: "Alipay" becomes ALIPAY and "UnionPay" becomes
            // UNIONPAY.
            if (((PayTypeModel) beSelectedData.get(0)).getChannelKey().equals("Alipay")) {
                type = "ALIPAY";
            } else if (((PayTypeModel) beSelectedData.get(0)).getChannelKey().equals("UnionPay")) {
                type = "UNIONPAY";
            }
            // 获取订单支付相关信息
            getOrderInfo(number, type);
        } else if (v == ibtnLeft) {
            if (pay) {
                // Before any confirm, the dialog keeps the layout's own title and button text. OK
                // pops this fragment off the back stack and Cancel only closes the dialog.
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_cancel_pay);
                Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
                Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

                dialog_button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyAccountPaymentFragment.this.getFragmentManager().popBackStack();
                        dialog.cancel();
                    }
                });
                dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                    }
                });

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

                // Dialog width is 80% of the screen width, truncated: 1080 px gives 864 px.
                p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
                dialogWindow.setAttributes(p);
                dialog.show();
            } else {
                // After confirm, the same layout gets a new title and OK label. The button actions
                // match the first dialog.
                final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_cancel_pay);
                TextView tv_titile = (TextView) dialog.findViewById(R.id.tv_titile);
                tv_titile.setText("完成付款后请根据情况点击按钮");
                Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
                dialog_button_ok.setText("查看购买结果");
                Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);

                dialog_button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyAccountPaymentFragment.this.getFragmentManager().popBackStack();
                        dialog.cancel();
                    }
                });
                dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();


                    }
                });

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

                p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
                dialogWindow.setAttributes(p);

                dialog.show();
            }
        }
    }

    /**
     * Binds each channel row: an icon chosen by channel key, the channel name, and a checkbox
     * driven by isSelected. Child views are cached in a HolderView stored as the row's tag.
     */
    class MyAdapter extends CommonListAdapter {

        @Override
        public View bindView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // A new row inflates item_paytype and caches its children; a recycled row reuses the
            // cached holder.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_paytype, null);
                holderView.tv_paytype = (TextView) convertView.findViewById(R.id.tv_paytype);
                holderView.iv_paytype = (ImageView) convertView.findViewById(R.id.iv_paytype);
                holderView.cb_paytype = (CheckBox) convertView.findViewById(R.id.cb_paytype);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            final PayTypeModel model = ((PayTypeModel)list.get(position));
            // Keys other than "Alipay" and "UnionPay" set no icon, so a recycled row keeps
            // whatever background it had.
            if (model.getChannelKey().equals("Alipay")) {
                holderView.iv_paytype.setBackgroundResource(R.drawable.pay_icon_zfb);
            }
            if (model.getChannelKey().equals("UnionPay")) {
                holderView.iv_paytype.setBackgroundResource(R.drawable.pay_icon_union);
            }


            holderView.tv_paytype.setText(model.getChannelName());

            // A new listener is attached on every bind so it captures this bind's position and
            // model.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked;
                    // 判断这个条目是不是被checked
                    if (isSelected.get(position)) {
                        checked = false;
                    } else {
                        checked = true;
                    }
                    if (checked){
                        for (Integer p : isSelected.keySet()) {
                            isSelected.put(p, false);
                        }
                        // With {0:true, 1:false}, tapping row 1 first sets both false, then row 1
                        // true. beSelectedData becomes [model 1] and the message area is redrawn
                        // for it.
                        isSelected.put(position, checked);
                        beSelectedData.clear();
                        if (checked){

                            beSelectedData.add(model);
                        }
                        addView(model);
                    }
                    // Rebinds every row so each checkbox re-reads isSelected.
                    adapter.notifyDataSetChanged();
                }
            });

            // Checkbox state is set from the map on every bind, so a recycled row never shows a
            // stale check.
            holderView.cb_paytype.setChecked(isSelected.get(position));
            return convertView;
        }
    }

    /**
     * Holds one row's child views so recycled rows skip findViewById.
     */
    class HolderView {
        TextView tv_paytype;
        CheckBox cb_paytype;
        ImageView iv_paytype;

    }

    /**
     * Replaces the message area's contents with one item_favourable row per message of the model.
     * An empty message list leaves the area empty.
     */
    private void addView(PayTypeModel model) {
        ll_paycontext.removeAllViews();
        List<String> ctlist = model.getMessages();
        if (ctlist.size() > 0) {
            for (int j = 0; j < ctlist.size(); j++) {
                ll_paycontext.addView(createViewcontext(ctlist.get(j)));
            }
        }
    }

    /**
     * Inflates one message row and sets its text; it is not attached to a parent here.
     */
    private View createViewcontext(String text) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_favourable, null);
        TextView textView = (TextView)view.findViewById(R.id.tv_fav);
        textView.setText(text);
        return  view;
    }

    /**
     * 获取订单支付信息失败时的错误提示
     */
    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        switch (tag) {
            case 1:
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        byte[] data = error.networkResponse.data;
                        // An UnsupportedEncodingException from this constructor is caught by the
                        // outer catch below.
                        String responseText = new String(data, "utf-8");
                        if (!StringUtil.isEmpty(responseText)) {
                            try {
                                String code = JSONObjectInstrumentation.init(responseText).optString(
                                        "errorCode", "nodata");
                                if (code.equals("E200000")) {
                                    ToastUtil.show(getActivity(), "系统错误");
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
        }
    }

}
