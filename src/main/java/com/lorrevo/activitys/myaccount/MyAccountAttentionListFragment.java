/*
 * Shows the products of one saved list, chosen by the "code" argument, two per row, and lets the
 * user remove a product or add it to the cart. onResume calls loadDatas. Its tag-10 response is
 * parsed in onSuccess into ProductModel items for that list, paired into rows by initProductDate
 * and handed to the inner Adapter. Row clicks go through IListener, which opens the product or
 * confirms and deletes it with tag 11 and then reloads. They also go through AddShoppingCart,
 * which plays a fly-to-cart animation, sends request tag 17 and then refreshes the cart count with
 * tag 8. The isShowDel flag is shared by the header buttons and the adapter and decides whether
 * delete icons show. onCreateView must run first, since it sets the token, folder code and row
 * layout params that every later step reads.
 */
package com.lorrevo.activitys.myaccount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.myaccount.model.ProductModel;
import com.lorrevo.activitys.productdetail.ProductDetailActivity;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.ScreenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package com.lorrevo.activitys.myaccount
 * @ClassName: MyAccountAttentionListFragment
 * @Description: 我的关注
 */
public class MyAccountAttentionListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MyAccountAttentionListFragment";
    private View view = null;
    private ImageView ibtnDel = null;
    private Button btnDone = null;
    private TextView tvName = null;
    private RelativeLayout rlEmptyLayout = null;
    private ImageButton ibtnLeft = null;
    private RefreshListView listview = null;
    private Adapter adapter = null;
    private LayoutInflater layoutInflater = null;
    private HomeFragmentActivity homeActivity = null;
    private SharedPreferences preference = null;
    /**
     * Read once in onCreateView and sent as the X-Token header on the wishlist and delete
     * requests; the cart requests are sent without headers.
     */
    private String token = "";
    /**
     * Parsed items of the current list: refilled on each tag-10 response, then emptied by
     * initProductDate as it pairs the items into rows.
     */
    private List<ProductModel> Product;
    /**
     * Delete mode, true while the Done button is showing; bindView reads it on every bind to show
     * or hide each item's delete icon.
     */
    private boolean isShowDel = false;
    /**
     * One layout params object, computed once in onCreateView and set on every row item's
     * container.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Selects which list in the wishlist response is shown, and is sent back as pk when deleting.
     */
    private String folderCode = "";
    private String folderName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attention_list, container, false);
        layoutInflater = LayoutInflater.from(getActivity());
        homeActivity = (HomeFragmentActivity) getActivity();
        preference = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        // An absent token gives an empty string, which is still sent as the X-Token header.
        token = preference.getString("mobiToken", "");
        Product = new ArrayList<ProductModel>();
        // getArguments() must be non-null and carry "name" and "code"; onSuccess calls
        // folderCode.equals, so "code" must be present.
        folderName = getArguments().getString("name");
        folderCode = getArguments().getString("code");
        int width = ScreenUtils.getScreenWidth(getActivity());
        int dpwidth = ScreenUtils.dip2px(getActivity(), 20);
        // Item height is half of the screen width minus two 20dp margins; for example, a 1080 px
        // screen with dip2px returning 60 gives (1080 - 120) / 2 = 480 px.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (width - (dpwidth * 2)) / 2);
        initViews();
        return view;
    }

    private void initViews() {
        ibtnLeft = (ImageButton) view.findViewById(R.id.ibtnLeft);
        ibtnLeft.setOnClickListener(this);
        rlEmptyLayout = (RelativeLayout) view.findViewById(R.id.rl_noattention);
        listview = (RefreshListView) view.findViewById(R.id.show_attention);
        ibtnDel = (ImageView) view.findViewById(R.id.iv_attention_header_del);
        btnDone = (Button) view.findViewById(R.id.btn_attention_header_done);
        tvName = (TextView) view.findViewById(R.id.tv_attention_header_name);
        tvName.setText(folderName);
        ibtnDel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // The adapter starts empty and gets rows only after the first tag-10 response.
        adapter = new Adapter();
        listview.setAdapter(adapter);
    }

    /**
     * 加载收藏列表数据
     */
    private void loadDatas() {
        // Fetches every list of the user; onSuccess keeps only the one whose code equals
        // folderCode.
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
        // 请求头数据
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        // Tag 10 routes the response to the wishlist branch of onSuccess.
        stringRequest(url, true, 10, headMap);
    }

    /**
     * 删除我的关注
     */
    private void commodityDelete(String pk, String codeVariant) {
        // pk is the folder code stored by setPk in onSuccess and codeVariant is the product code;
        // both are appended to the query without encoding.
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/customers/shoppingListRemoveProduct?pk="
                + pk + "&codeVariant=" + codeVariant;
        // 请求头数据
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("X-Token", token);
        // Tag 11: its success shows a toast and calls loadDatas, so the list is rebuilt from the
        // server rather than edited locally.
        stringRequest(url, null, true, 11, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        if (tag == 10) {
            // Clearing first makes each reload replace the items rather than append to them.
            Product.clear();
            try {
                JSONArray arry = new JSONArray(response);
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject obj = new JSONObject(arry.getString(i));
                    String code = obj.optString("code");
                    // Every list whose code matches adds its entries; lists with other codes are
                    // ignored.
                    if (folderCode.equals(code)) {
                        JSONArray arrys = obj.optJSONArray("entries");
                        for (int j = 0; j < arrys.length(); j++) {
                            ProductModel pm = new ProductModel();
                            JSONObject objs = new JSONObject(arrys.getString(j));
                            // Every entry must contain basePrice, product,
                            // product.stockLevelStatus and product.images. An entry missing one
                            // is skipped.
                            JSONObject obj1 = objs.optJSONObject("basePrice");
                            JSONObject obj2 = objs.optJSONObject("product");
                            JSONObject stock = obj2 == null ? null : obj2.optJSONObject("stockLevelStatus");
                            JSONArray array1 = obj2 == null ? null : obj2.optJSONArray("images");
                            if (obj1 == null || stock == null || array1 == null) {
                                continue;
                            }
                            pm.setFormattedValue(obj1.optString("formattedValue"));
                            pm.setValue(obj1.optString("value"));
                            String stockLevelStatus = stock.optString("code");
                            pm.setCodeLowerCase(stockLevelStatus);
                            pm.setName(obj2.optString("name"));
                            // If several images have the thumbnail format, the last one wins; with
                            // none, the url stays as ProductModel left it.
                            for (int k = 0; k < array1.length(); k++) {
                                JSONObject onj3 = new JSONObject(array1.getString(k));
                                if (onj3.optString("format").equals("lorrevoThumbnail")) {
                                    pm.setUrl(onj3.optString("url"));

                                }
                            }
                            pm.setCode(obj2.optString("code"));
                            // pk holds the folder code, not a product key; commodityDelete sends
                            // it to name the list to remove from.
                            pm.setPk(folderCode);
                            Product.add(pm);
                        }
                    }
                }
                // When the list is not empty, the list is shown, the empty layout is hidden and
                // the header buttons follow the delete mode.
                if (Product.size() > 0) {
                    // initProductDate removes items from Product while pairing them, and nothing
                    // below looks at Product again.
                    initProductDate(Product);
                    listview.setVisibility(View.VISIBLE);
                    rlEmptyLayout.setVisibility(View.GONE);
                    ibtnDel.setVisibility(isShowDel ? View.GONE : View.VISIBLE);
                    btnDone.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
                } else {
                    listview.setVisibility(View.GONE);
                    rlEmptyLayout.setVisibility(View.VISIBLE);
                    ibtnDel.setVisibility(View.GONE);
                    btnDone.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag == 17) {
            Toast.makeText(getActivity(), "加入购物车成功!", Toast.LENGTH_SHORT).show();
            initCartData();
        } else if (tag == 8) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws when itemCount is missing, so the badge keeps its old count and
                // only a log entry is written.
                String count = jsonObject.getString("itemCount");
                homeActivity.setCartCount(count);
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else if (tag == 11) {
            Toast.makeText(getActivity(), "取消关注成功!", Toast.LENGTH_SHORT).show();
            loadDatas();
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        if (tag == 10) {

        } else if (tag == 17) {
            // Only a failed add-to-cart is reported; other failed requests show nothing here
            // beyond the call to super.
            Toast.makeText(getActivity(), "加入购物车失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将数据添加到复合型数据类型中
     */
    private void initProductDate(List<ProductModel> list) {
        // Pairs items into rows of two and consumes the list. For 5 items, size is 2, so two rows
        // of two are taken from the front and the remaining item becomes a third, single-item row.
        // An empty list gives no rows.
        List<List<ProductModel>> entry = new ArrayList<List<ProductModel>>();
        int size = list.size() / 2;
        for (int i = 0; i < size; i++) {
            List<ProductModel> data = new ArrayList<ProductModel>();
            data.add(list.remove(0));
            data.add(list.remove(0));
            entry.add(data);
        }
        if (list.size() > 0) {
            // The leftover items are copied into their own row, so later changes to the list
            // passed in do not affect the adapter.
            entry.add(new ArrayList<ProductModel>(list));
        }
        // All rows in the adapter are replaced at once.
        adapter.changeDatas(entry);
    }

    /**
     * Each list position is one row holding a List of one or two ProductModel. The left slot uses
     * the plain view ids and the right slot the ids ending in 1.
     */
    class Adapter extends CommonListAdapter {
        /**
         * Created by the first AddShoppingCart built during binding and reused by every later one,
         * so each adapter adds just one overlay to the activity.
         */
        private ImageView cartDropView = null;

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in its tag. Recycled rows reuse
            // the holder, so each bind must reset the visibilities and listeners it changes.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.home_seek_list_item, parent, false);
                holder = new ViewHolder();
                holder.product_imagev = (ImageView) convertView.findViewById(R.id.product_imagev);
                holder.product_value = (TextView) convertView.findViewById(R.id.product_value);
                holder.product_originalPrice = (TextView) convertView.findViewById(R.id.product_originalPrice);
                holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
                holder.img_dl = (ImageView) convertView.findViewById(R.id.img_dl);
                holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
                holder.product_imagev1 = (ImageView) convertView.findViewById(R.id.product_imagev1);
                holder.product_value1 = (TextView) convertView.findViewById(R.id.product_value1);
                holder.product_originalPrice1 = (TextView) convertView.findViewById(R.id.product_originalPrice1);
                holder.product_name1 = (TextView) convertView.findViewById(R.id.product_name1);
                holder.img_dl1 = (ImageView) convertView.findViewById(R.id.img_dl1);
                holder.tv_img = (TextView) convertView.findViewById(R.id.tv_img);
                holder.tv_sign1 = (TextView) convertView.findViewById(R.id.tv_sign1);
                holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
                holder.tv_icon1 = (TextView) convertView.findViewById(R.id.tv_icon1);
                holder.rl_overall = (RelativeLayout) convertView.findViewById(R.id.rl_overall);
                holder.rl_overall1 = (RelativeLayout) convertView.findViewById(R.id.rl_overall1);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.pro_right_layout);
                holder.img_right_cart = (ImageView) convertView.findViewById(R.id.img_right_cart);
                holder.img_left_cart = (ImageView) convertView.findViewById(R.id.img_left_cart);
                holder.v_wire = convertView.findViewById(R.id.v_wire);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cast holds because initProductDate passes only lists of ProductModel lists.
            List<ProductModel> modelList = (List<ProductModel>) list.get(position);
            if(modelList!=null&&modelList.size()>0){
                if (modelList.get(0) != null) {
                    ProductModel productModel = modelList.get(0);
                    // notifyDataSetChanged rebinds the rows, and that rebind is what shows or
                    // hides these icons when the header toggles. INVISIBLE keeps the icon's space,
                    // so the layout does not shift.
                    if (isShowDel) {
                        holder.img_dl.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_dl.setVisibility(View.INVISIBLE);
                    }

                    // This is a case-sensitive match on the stock code. Only "outOfStock" shows
                    // the badge and swaps the cart icon drawable; any other code, including an
                    // empty one, counts as in stock.
                    if(productModel.getCodeLowerCase().equals("outOfStock")){
                        holder.tv_icon.setVisibility(View.VISIBLE);
                        holder.img_left_cart.setImageResource(R.drawable.buyx);
                    }else{
                        holder.tv_icon.setVisibility(View.GONE);
                        holder.img_left_cart.setImageResource(R.drawable.buy);
                    }
                    holder.rl_overall.setLayoutParams(params);
                    String url = "http:" + productModel.getUrl();
                    ImageLoader.getInstance().displayImage(url, holder.product_imagev);
                    holder.product_imagev.setOnClickListener(new IListener(holder, productModel));
                    // optString gives "" for a missing value, which leaves the price text empty.
                    String fo = "";
                    if (!"".equals(productModel.getValue())) {
                        // Formats with two decimals and no grouping, so "12.5" becomes "12.50" and
                        // "3" becomes "3.00". The value must be empty or numeric for parseDouble.
                        double value = Double.parseDouble(productModel.getValue());
                        DecimalFormat df = new DecimalFormat("######0.00");
                        fo = df.format(value);
                    }
                    holder.product_value.setText(fo + "");
                    holder.tv_sign.setVisibility(View.GONE);
                    holder.product_originalPrice.setVisibility(View.GONE);
                    holder.product_name.setText(productModel.getName());
                    // The product image is passed so the flying overlay can copy its drawable; the
                    // cart icon gives the animation's start point.
                    holder.img_left_cart.setOnClickListener(new AddShoppingCart(productModel.getCode(), holder.product_imagev, holder.img_left_cart));
                    holder.img_dl.setOnClickListener(new IListener(holder, productModel));
                }
                // A single-item row, the odd last item, hides the right half with INVISIBLE, which
                // keeps its space so the left item is laid out as in full rows.
                if (modelList.size() == 2 && modelList.get(1) != null) {
                    ProductModel productModel = modelList.get(1);
                    if (isShowDel) {
                        holder.img_dl1.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_dl1.setVisibility(View.INVISIBLE);
                    }

                    if(productModel.getCodeLowerCase().equals("outOfStock")){
                        holder.tv_icon1.setVisibility(View.VISIBLE);
                        holder.img_right_cart.setImageResource(R.drawable.buyx);
                    }else{
                        holder.tv_icon1.setVisibility(View.GONE);
                        holder.img_right_cart.setImageResource(R.drawable.buy);
                    }
                    holder.img_right_cart.setVisibility(View.VISIBLE);
                    holder.tv_img.setVisibility(View.VISIBLE);
                    holder.tv_sign1.setVisibility(View.VISIBLE);
                    holder.rl_overall1.setLayoutParams(params);
                    String url = "http:" + productModel.getUrl();
                    ImageLoader.getInstance().displayImage(url, holder.product_imagev1);
                    holder.product_imagev1.setOnClickListener(new IListener(holder, productModel));
                    String fo = "";
                    if (!"".equals(productModel.getValue())) {
                        double value = Double.parseDouble(productModel.getValue());
                        DecimalFormat df = new DecimalFormat("######0.00");
                        fo = df.format(value);
                    }
                    holder.product_value1.setText(fo + "");
                    holder.tv_sign1.setVisibility(View.GONE);
                    holder.product_originalPrice1.setVisibility(View.GONE);
                    holder.product_name1.setText(productModel.getName());
                    holder.img_right_cart.setOnClickListener(new AddShoppingCart(productModel.getCode(), holder.product_imagev1, holder.img_right_cart));
                    holder.img_dl1.setOnClickListener(new IListener(holder, productModel));
                    holder.rightLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.rightLayout.setVisibility(View.INVISIBLE);
                }
            }
            // The divider is hidden under the last row and shown under every other row.
            if (list.size() - 1 == position) {
                holder.v_wire.setVisibility(View.INVISIBLE);
            } else {
                holder.v_wire.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView product_imagev, product_imagev1, img_dl, img_dl1, img_right_cart, img_left_cart;
            TextView product_value, product_originalPrice, product_name, tv_sign, tv_img, product_value1, product_originalPrice1, product_name1, tv_sign1, tv_icon, tv_icon1;
            RelativeLayout rl_overall, rl_overall1;
            LinearLayout rightLayout;
            View v_wire;
        }

        /**
         * One listener class serves both the product image, which opens details, and the delete
         * icon, which confirms and deletes. onClick tells them apart by comparing the clicked view
         * with the holder's views.
         */
        class IListener implements View.OnClickListener {
            ProductModel model;
            ViewHolder holder;

            public IListener(ViewHolder mHolder, ProductModel pModel) {
                holder = mHolder;
                model = pModel;
            }

            @Override
            public void onClick(View v) {
                if (v == holder.product_imagev || v == holder.product_imagev1) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    // The product code travels under the extra key "product_imagev".
                    intent.putExtra("product_imagev", model.getCode());
                    getActivity().startActivity(intent);
                } else if (v == holder.img_dl || v == holder.img_dl1) {
                    final Dialog dialog = new Dialog(homeActivity, R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_cancel_pay);
                    Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
                    Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
                    TextView tv = (TextView) dialog.findViewById(R.id.tv_titile);
                    tv.setText("是否确认删除?");
                    dialog_button_ok.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete request is sent only after the user confirms; the list
                            // refresh comes from the tag-11 response, not from this click.
                            commodityDelete(model.getPk(), model.getCode());
                            dialog.dismiss();
                        }
                    });
                    dialog_button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        }

        /**
         * 购物车动画
         */
        class AddShoppingCart implements View.OnClickListener {
            private String code = "";
            private ImageView dropImageView;
            private ImageView imageView;
            private ImageView startAniImageView;

            public AddShoppingCart(String code, ImageView imageView, ImageView startAniImageView) {
                this.code = code;
                this.imageView = imageView;
                this.startAniImageView = startAniImageView;
                // One overlay image, shared by all rows, is added to the activity's content, sized
                // 40dp square, so it can fly over the list.
                if (cartDropView == null) {
                    cartDropView = new ImageView(homeActivity);
                    homeActivity.addContentView(cartDropView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(homeActivity, 40), DeviceUtil.dip2px(homeActivity, 40)));
                }
                dropImageView = cartDropView;
            }

            @Override
            public void onClick(View v) {
                int[] position = new int[2];
                startAniImageView.getLocationInWindow(position);
                // The values are offsets from where the overlay is laid out. The flight runs from
                // the cart icon's window location to half the screen width horizontally and to
                // 120dp above the screen bottom vertically.
                TranslateAnimation animation = new TranslateAnimation(position[0], DeviceUtil.getScreenWidth(homeActivity) / 2, position[1],
                        DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
                animation.setDuration(500);
                // setFillAfter(false) and the end listener together make the overlay vanish when
                // the flight ends.
                animation.setFillAfter(false);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setStartOffset(0);
                dropImageView.setVisibility(View.VISIBLE);
                dropImageView.startAnimation(animation);
                dropImageView.setImageDrawable(imageView.getDrawable());
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                // The request does not wait for the animation; an empty or null product code skips
                // it and only shows a failure toast.
                if (code != null && !"".equals(code)) {
                    String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart/entry?code=" + code + "&qty=1";
                    // Tag 17, sent with no X-Token header; the result arrives in onSuccess or
                    // onResponseError.
                    stringRequest(url, null, true, 17, null);
                } else {
                    Toast.makeText(homeActivity, "加入购物车失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 请求购物车信息
     */
    private void initCartData() {
        // 远程加载数据开始
        String url = "https://shop.example/infinitycommercewebservices/v1/infinity/cart?isMini=true";
        // Tag 8: onSuccess passes the response's itemCount to the home activity's cart badge.
        stringRequest(url, false, 8, null);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            getFragmentManager().popBackStack();
        } else if (v == ibtnDel) {
            // Entering delete mode: the rows rebind to show delete icons and the header swaps to
            // the Done button.
            isShowDel = true;
            adapter.notifyDataSetChanged();
            ibtnDel.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        } else if (v == btnDone) {
            isShowDel = false;
            adapter.notifyDataSetChanged();
            ibtnDel.setVisibility(View.VISIBLE);
            btnDone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the product
        // detail screen opened from a row.
        loadDatas();
    }
}
