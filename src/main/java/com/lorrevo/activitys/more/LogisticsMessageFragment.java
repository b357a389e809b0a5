/*
 * Shows one order's shipment tracking together with the goods in that order. The fragment
 * arguments supply the order code and a serialized list of order entries, and each entry becomes a
 * row that opens the product detail screen when tapped. Tracking takes two requests. The order
 * request, tagged 2, returns a carrier id and a waybill number; the carrier id is mapped to a
 * courier key and a display label. The tracking request, tagged 1, then returns events that
 * update() renders into ll_post, with the first event highlighted. Preferences must be loaded
 * before the views are set up, because the order request reads the token from them.
 */
package com.lorrevo.activitys.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.model.postModel;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.components.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：这是一个物流详情的类
 */
public class LogisticsMessageFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * tv_position, tv_value and img_image are reassigned for every goods row, so after setup they
     * refer only to the last row built.
     */
    private TextView tv_position, tv_value, tv_code, tv_context, tv_time, tv_procode;
    private HomeFragmentActivity homefragmet;
    private LinearLayout ll_commodity, ll_post;
    /**
     * iv_check is reassigned by each update() call in the same way.
     */
    private ImageView img_image, iv_check, btnLeft;
    private View view_line;
    private TextView tv_details, tvTopTitle;
    private String code;
    private List<OrderListEntriesModel> goods;
    /**
     * Rebuilt on every tag-1 response from the parsed tracking events.
     */
    private List<postModel> list = null;
    private SharedPreferences preferences;
    private String verName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // preferences has to be set before initViews, because loadpostid reads the token from it.
        homefragmet = (HomeFragmentActivity) getActivity();
        preferences = homefragmet.getSharedPreferences("LORREVO",
                Context.MODE_PRIVATE);
        verName = preferences.getString("verName", "");
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logistics_message, null);
        return view;
    }

    private void initViews(View parent) {
        tv_details = (TextView) parent.findViewById(R.id.tv_details);
        tv_details.setOnClickListener(this);
        btnLeft = (ImageView) parent.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        ll_post = (LinearLayout) parent.findViewById(R.id.ll_post);
        tvTopTitle = (TextView) parent.findViewById(R.id.tvTopTitle);
        tv_procode = (TextView) parent.findViewById(R.id.tv_procode);
        tv_code=(TextView) parent.findViewById(R.id.tv_code);
        tvTopTitle.setText("更多");

        ll_commodity = (LinearLayout) parent.findViewById(R.id.ll_commodity);

        Bundle bundle = this.getArguments();
        code = bundle.getString("code");
        // The order request goes out before the goods rows are built; its result arrives later
        // through onSuccess with tag 2.
        loadpostid(code);
        goods = (List<OrderListEntriesModel>) bundle.getSerializable("good");

        // Each order entry inflates one row, attached to ll_commodity only through the explicit
        // addView below.
        if (goods.size() > 0) {
            for (int j = 0; j < goods.size(); j++) {
                View view2 = LayoutInflater.from(homefragmet).inflate(R.layout.activity_commodity_item, ll_commodity, false);
                tv_position = (TextView) view2.findViewById(R.id.tv_position);
                tv_value = (TextView) view2.findViewById(R.id.tv_value);
                img_image = (ImageView) view2.findViewById(R.id.img_image);
                view2.setTag(j);
                // Captured as final per iteration, so each row's listener opens its own product
                // rather than the last one.
                final OrderListEntriesModel goodsModel = goods.get(j);
                tv_position.setText(goodsModel.getProduct().getName());
                tv_value.setText(new StringBuilder(String.valueOf(goodsModel.getTotalPrice().getFormattedValue())).toString());
                String url = "http:" + ((OrderListImagesModel) goodsModel.getProduct().getImages().get(0)).getUrl();
                ImageLoader.getInstance().displayImage(url, img_image);
                ll_commodity.addView(view2);
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int j = (Integer) v.getTag();
                        Intent intent = new Intent(homefragmet, ProductDetailActivity.class);
                        // Product detail receives the product code under the extra key
                        // "product_imagev".
                        intent.putExtra("product_imagev", goodsModel.getProduct().getCode());
                        startActivity(intent);
                    }
                });
            }
        }


    }

    private void loadpostid(String code) {
        String url = "https://www.shopfront-web.example/infinitycommercewebservices/v1/infinity/orders/" + code;
        Map<String, String> headMap = new HashMap<String, String>();
        String token = preferences.getString("mobiToken", "");
        // The stored token goes in the X-Token header; an empty string is sent when no token is
        // stored.
        headMap.put("X-Token", token);
        stringRequest(url, true, 2, headMap);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        // Tag 1 carries the tracking events requested after the order response.
        if (tag == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                list = new ArrayList<postModel>();
                // Only an "object" holding JSON null, which optString reads as the text "null",
                // leads to the fixed fallback line below.
                if (jsonObject.optString("object") != null && !jsonObject.optString("object").equals("null")) {
                    JSONObject json = jsonObject.optJSONObject("object");
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            postModel post = new postModel();
                            // Each event keeps time, context and ftime as text; the rows display
                            // only context and ftime.
                            post.setTime(jsonArray.getJSONObject(i).opt("time").toString());
                            post.setContext(jsonArray.getJSONObject(i).opt("context").toString());
                            post.setFtime(jsonArray.getJSONObject(i).opt("ftime").toString());
                            list.add(post);
                        }
                        // The index is passed as update's type, so only the first event gets the
                        // highlighted style.
                        for (int l = 0; l < list.size(); l++) {
                            View view1 = update(list.get(l), l);
                            ll_post.addView(view1);
                        }
                    }
                } else {
                    // The fallback row is built in code with the highlighted icon and colour, so
                    // it looks like a latest-event row.
                    LinearLayout llll = new LinearLayout(homefragmet);
                    llll.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams loyout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llll.setLayoutParams(loyout);
                    llll.setPadding(10, 20, 0, 0);
                    ViewGroup.LayoutParams laout=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView im=new ImageView(homefragmet);
                    TextView tv=new TextView(homefragmet);
                    im.setLayoutParams(laout);
                    tv.setLayoutParams(laout);
                    im.setBackgroundResource(R.drawable.myvip_radio_hover);
                    tv.setTextColor(getResources().getColor(R.color.post));
                    tv.setText("您的包裹已出库");
                    tv.setPadding(20,0,0,0);
                    llll.addView(im);
                    llll.addView(tv);
                    ll_post.addView(llll);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag == 2) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are required; otherwise no labels are set and no tracking request is
                // sent.
                if (jsonObject.has("infinityShippId") && jsonObject.has("infinityShippDescription")) {
                    // The description field is used as the waybill number, and the id field holds
                    // the carrier code.
                    String code = jsonObject.optString("infinityShippDescription");
                    String name = jsonObject.optString("infinityShippId");
                    String post = "";
                    // Maps the carrier code to the courier key for the express service and to a
                    // display label. For example, "STO" gives the key "shentong". EMS and POSTB
                    // share one label, and an unknown code leaves the key empty and shows the raw
                    // code.
                    if (name.equals("EMS")) {
                        post = "ems";
                        name="邮政小包   ";
                    } else if (name.equals("POSTB")) {
                        post = "youzhengguonei";
                        name="邮政小包   ";
                    } else if (name.equals("STO")) {
                        post = "shentong";
                        name="申通快递   ";
                    } else if (name.equals("ZTO")) {
                        post = "zhongtong";
                        name="中通快递   ";
                    } else if (name.equals("YTO")) {
                        post = "yuantong";
                        name="圆通快递   ";
                    }
                    tv_procode.setText(new StringBuilder("信息来源：").append(name).toString());
                    tv_code.setText(new StringBuilder("运单号：").append(code).toString());
                    // Sent with tag 1 so the response returns to the event branch of this method.
                    String  url = "http://app.shopfront.example:20000/rest/express/getDetail?company=" + post + "&number=" + code+"&v="+verName;
                    stringRequest(url, true, 1, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds one tracking row. When type is 0 the row uses the highlighted colour and icon and
     * hides its connecting line. Any other index uses the muted colour and normal icon and keeps
     * the line visible.
     */
    private View update(postModel postModel, int type) {
        View view = LayoutInflater.from(homefragmet).inflate(R.layout.item_post, null);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);
        view_line = (View) view.findViewById(R.id.view_line);
        tv_context = (TextView) view.findViewById(R.id.tv_context);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        view_line.setVisibility(View.VISIBLE);
        if (type == 0) {
            tv_context.setTextColor(getResources().getColor(R.color.post));
            tv_time.setTextColor(getResources().getColor(R.color.post));
            iv_check.setBackgroundResource(R.drawable.myvip_radio_hover);
            view_line.setVisibility(View.INVISIBLE);
        } else {
            tv_context.setTextColor(getResources().getColor(R.color.post2));
            tv_time.setTextColor(getResources().getColor(R.color.post2));
            iv_check.setBackgroundResource(R.drawable.myvip_radio_normal);
            view_line.setVisibility(View.VISIBLE);
        }
        tv_context.setText(postModel.getContext());
        tv_time.setText(postModel.getFtime());

        return view;

    }

}
