/*
 * Shows the products of one wishlist folder as a two-column list, and lets the user open a
 * product, remove it from the folder or add it to the cart. onCreateView reads the saved token and
 * the folder's name and code, then builds the views. Each onResume calls loadDatas, and its reply
 * is parsed in onSuccess into rows for the inner Adapter. Every request carries a numeric tag, and
 * onSuccess and onResponseError branch on it: 10 loads the list, 11 removes an item and reloads,
 * 17 adds to the cart and then asks for the cart count, and 8 carries that count. The isShowDel
 * flag is shared by the header buttons and the adapter, which shows per-item delete icons while it
 * is set.
 */
package com.lorrevo.activitys.myaccount.fragement;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.welvilio.agent.android.instrumentation.JSONObjectInstrumentation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.model.ProductModel;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.components.BaseFragment;
import com.lorrevo.utils.MyTimerTask;
import com.lorrevo.utils.ScreenUtils;
import com.lorrevo.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 我的关注列表页面<br>
 */
@Instrumented
public class AttentionListFragment extends BaseFragment implements OnClickListener {

    /**
     * Log tag used when the cart-count reply cannot be parsed.
     */
    private static final String TAG = "MyAccountAttentionListFragment";

    private LayoutInflater layoutInflater = null;
    private View view = null;
    private ImageView ibtnDel = null;
    private Button btnDone = null;
    private TextView tvName = null;
    private RelativeLayout rlEmptyLayout = null;
    private ImageButton ibtnLeft = null;
    private RefreshListView listview = null;
    private Adapter adapter = null;
    private HomeActivity homeActivity = null;
    private SharedPreferences preference = null;
    private String token = "";
    /**
     * Delete mode, set and cleared only by the header buttons in onClick; bindView and the tag 10
     * branch read it to pick which icons and buttons are visible.
     */
    private boolean isShowDel = false;
    private String folderCode = "";
    private String folderName = "";
    /**
     * Flat list of the products parsed for this folder; initProductDate empties it while building
     * the rows.
     */
    private List<ProductModel> product;
    /**
     * Holds the task scheduled by the latest add-to-cart click; the tag 17 success and error
     * branches cancel it.
     */
    private MyTimerTask mytask;
    /**
     * Shared size for every product cell, so all cells get the same full width and computed
     * height.
     */
    private LinearLayout.LayoutParams params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attention_list, container, false);
        layoutInflater = LayoutInflater.from(getActivity());
        this.homeActivity = (HomeActivity) getActivity();
        preference = getActivity().getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        // Falls back to an empty token when none is stored; the wishlist and remove requests send
        // it as the X-Token header.
        token = preference.getString("mobiToken", "");
        product = new ArrayList<ProductModel>();
        //取到前头传过来的值哦
        folderName = getArguments().getString("name");
        folderCode = getArguments().getString("code");
        int width = ScreenUtils.getScreenWidth(getActivity());
        int dpwidth = ScreenUtils.dip2px(getActivity(), 20);
        // Cell height is half of the screen width minus two 20dp margins, e.g. a 1080 px screen
        // where 20dp is 60 px gives (1080 - 120) / 2 = 480 px.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (width - dpwidth * 2) / 2);
        initViews();
        return view;
    }

    /**
     * Binds the header and list views and attaches an empty Adapter; the data arrives later
     * through loadDatas.
     */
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
        adapter = new Adapter();
        listview.setAdapter(adapter);
    }

    private void loadDatas() {
        // The reply covers every wishlist folder; onSuccess keeps only the entries of the folder
        // whose code matches folderCode.
        String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/products/wishlist";
        // 设置头文件
        Map<String, String> headMap = new HashMap<>();
        headMap.put("X-Token", token);
        // Tag 10 sends the reply to the list-building branch of onSuccess.
        stringRequest(url, true, 10, headMap);
    }

    /**
     * Removes one product from the folder: pk is the folder code stored on the model and
     * codeVariant is the product code, both sent as query parameters.
     */
    private void commodityDelete(String pk, String codeVariant) {
        String urlStr = "https://www.shop.example/infinitycommercewebservices/v1/infinity/customers/shoppingListRemoveProduct";
        String url = urlStr + "?pk=" + pk + "&codeVariant=" + codeVariant;
        // 设置头文件
        Map<String, String> headMap = new HashMap<>();
        headMap.put("X-Token", token);
        // Tag 11 makes onSuccess show a toast and reload the list.
        stringRequest(url, null, true, 11, headMap);
    }

    @Override
    protected <T> void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        if (tag == 10) {
            // Each load starts from an empty list, so a reload replaces the previous items rather
            // than adding to them.
            product.clear();
            try {
                JSONArray arry = JSONArrayInstrumentation.init(response);
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject obj = JSONObjectInstrumentation.init(arry.getString(i));
                    String code = obj.optString("code");
                    // Every folder whose code matches contributes its entries, so folders with the
                    // same code are merged into one list.
                    if (folderCode.equals(code)) {
                        JSONArray arrys = obj.optJSONArray("entries");
                        for (int j = 0; j < arrys.length(); j++) {
                            ProductModel pm = new ProductModel();
                            JSONObject objs = JSONObjectInstrumentation.init(arrys.getString(j));
                            JSONObject obj1 = objs.optJSONObject("basePrice");
                            JSONObject obj2 = objs.optJSONObject("product");
                            // The stock status is read from inside the product object, so a
                            // missing product also gives a null stock.
                            JSONObject stock = obj2 == null ? null : obj2.optJSONObject("stockLevelStatus");
                            // An entry without its price, product or stock status is skipped.
                            if (obj1 == null || stock == null) {
                                continue;
                            }
                            pm.setFormattedValue(obj1.optString("formattedValue"));
                            pm.setValue(obj1.optString("value"));
                            String stockLevelStatus = stock.optString("code");
                            // The stock status code is kept as received; bindView compares it with
                            // "outOfStock".
                            pm.setCodeLowerCase(stockLevelStatus);
                            pm.setName(obj2.optString("name"));
                            JSONArray array1 = obj2.optJSONArray("images");
                            if (array1 != null && array1.length() > 0) {
                                for (int k = 0; k < array1.length(); k++) {
                                    JSONObject onj3 = JSONObjectInstrumentation.init(array1.getString(k));
                                    // The loop does not stop at a match, so the last
                                    // "lorrevoThumbnail" image wins. If there is none, the url
                                    // stays unset.
                                    if (onj3 != null && !StringUtil.isEmpty(onj3.optString("format")) && onj3.optString("format").equals("lorrevoThumbnail")) {
                                        pm.setUrl(onj3.optString("url"));
                                    }
                                }
                            }
                            pm.setCode(obj2.optString("code"));
                            // The folder code is stored as the item's pk because the remove
                            // request needs the folder as well as the product.
                            pm.setPk(folderCode);
                            product.add(pm);
                        }
                    }
                }
                // The empty state hides the list and both header buttons, so edit mode cannot be
                // entered with no items. Items hide the empty state and the header buttons follow
                // the delete mode.
                if (product.size() > 0) {
                    // initProductDate consumes product, so after this call the flat list is empty
                    // and only the adapter rows hold the items.
                    initProductDate(product);
                    listview.setVisibility(View.VISIBLE);
                    rlEmptyLayout.setVisibility(View.GONE);
                    // Reapplied here because a reload can happen while delete mode is on, e.g.
                    // after a removal.
                    ibtnDel.setVisibility(isShowDel ? View.GONE : View.VISIBLE);
                    btnDone.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
                } else {
                    listview.setVisibility(View.GONE);
                    rlEmptyLayout.setVisibility(View.VISIBLE);
                    ibtnDel.setVisibility(View.GONE);
                    btnDone.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A malformed reply is only printed; views keep whatever state they had before.
                e.printStackTrace();
            }
        } else if (tag == 17) {
            // The add-to-cart reply arrived, so the task scheduled at the click is no longer
            // needed.
            if (mytask != null) {
                mytask.cancel();
            }
            ToastUtil.show(getActivity(), "加入购物车成功!");
            // Requests the cart summary with tag 8 so the cart count in HomeActivity is refreshed.
            initCartData();
        } else if (tag == 8) {
            try {
                JSONObject jsonObject = JSONObjectInstrumentation.init(response);
                // getString throws when itemCount is absent; the catch below logs it and the count
                // is left unchanged.
                String count = jsonObject.getString("itemCount");
                homeActivity.setCartCount(count);
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        } else if (tag == 11) {
            ToastUtil.show(getActivity(), "取消关注成功!");
            // Reloads the folder so the list reflects the server after the removal.
            loadDatas();
        }
    }

    @Override
    protected void onResponseError(VolleyError error, int tag) {
        super.onResponseError(error, tag);
        // A failed list load changes nothing, so the previous rows or empty state stay on screen.
        if (tag == 10) {

        } else if (tag == 17) {
            if (mytask != null) {
                mytask.cancel();
            }
            // Only add-to-cart errors read the response body; without a body no toast is shown.
            NetworkResponse networkResponse = error.networkResponse;
            try {
                if (networkResponse != null) {
                    byte[] data = error.networkResponse.data;
                    // The body is decoded as UTF-8; a decoding failure is caught by the outer
                    // catch.
                    String string = new String(data, "utf-8");
                    if (string != null && !string.equals("")) {
                        try {
                            JSONObject obj = JSONObjectInstrumentation.init(string);
                            // A body without errorCode gives "nodata", which matches neither known
                            // code, so no toast is shown; any other code is also silent.
                            String errorCode = obj.optString("errorCode", "nodata");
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
    }

    /**
     * Splits the flat list into rows of two for the adapter, emptying the passed list as it goes.
     * With 5 items, size is 2, so the rows are [a,b] and [c,d], and a copy of the list, now holding
     * only [e], is added as the third row. With 4 items the list ends up empty and is not added.
     */
    private void initProductDate(List<ProductModel> list) {
        List<List<ProductModel>> entry = new ArrayList<>();
        int size = list.size() / 2;
        for (int i = 0; i < size; i++) {
            List<ProductModel> data = new ArrayList<>();
            data.add(list.remove(0));
            data.add(list.remove(0));
            entry.add(data);
        }
        if (list.size() > 0) {
            entry.add(new ArrayList<ProductModel>(list));
        }
        adapter.changeDatas(entry);
    }

    private void initCartData() {
        String url = "https://www.shop.example/infinitycommercewebservices/"
                + "v1/infinity/cart?isMini=true";
        // Tag 8 routes the reply to the branch that updates the cart count; no headers are sent.
        stringRequest(url, false, 8, null);
    }

    /**
     * Each element of the inherited list is cast to a row of one or two ProductModels, the shape
     * initProductDate builds.
     */
    class Adapter extends CommonListAdapter {
        /** 所有行共用的加入购物车动画图片 */
        private ImageView cartDropView = null;

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so the holder is built once per new view and reused through the
            // view's tag afterwards.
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

            // A null or empty row binds no cells, but the divider logic below still runs.
            List<ProductModel> modelList = (List<ProductModel>) list.get(position);
            if (modelList != null && modelList.size() > 0) {
                if (modelList.get(0) != null) {
                    ProductModel productModel = modelList.get(0);
                    // Recycled rows keep old visibility, so every branch sets its views both ways;
                    // INVISIBLE keeps the icon's space so the layout does not shift when delete
                    // mode changes.
                    if (isShowDel) {
                        holder.img_dl.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_dl.setVisibility(View.INVISIBLE);
                    }
                    // Out-of-stock items show the marker and the crossed cart image; the
                    // add-to-cart listener is still attached either way.
                    if (productModel.getCodeLowerCase().equals("outOfStock")) {
                        holder.tv_icon.setVisibility(View.VISIBLE);
                        holder.img_left_cart.setImageResource(R.drawable.buyx);
                    } else {
                        holder.tv_icon.setVisibility(View.GONE);
                        holder.img_left_cart.setImageResource(R.drawable.buy);
                    }
                    holder.rl_overall.setLayoutParams(params);
                    // The stored image URL is joined after an "http:" prefix before loading.
                    String url = "http:" + productModel.getUrl();
                    ImageLoader.getInstance().displayImage(url, holder.product_imagev);
                    holder.product_imagev.setOnClickListener(new IListener(holder, productModel));
                    // An empty value shows an empty price. "######0.00" always shows two
                    // decimals, so 12.5 becomes "12.50" and 0.456 becomes "0.46".
                    String fo = "".equals(productModel.getValue()) ? "" : new DecimalFormat("######0.00").format(Double.parseDouble(productModel.getValue()));
                    holder.product_value.setText(fo + "");
                    holder.tv_sign.setVisibility(View.GONE);
                    holder.product_originalPrice.setVisibility(View.GONE);
                    holder.product_name.setText(productModel.getName());
                    // A new listener is made on each bind, so a recycled row always acts on the
                    // product it now shows.
                    holder.img_left_cart.setOnClickListener(new AddShoppingCart(productModel.getCode(), holder.product_imagev, holder.img_left_cart));
                    holder.img_dl.setOnClickListener(new IListener(holder, productModel));
                }
                // The right cell is filled only for a two-item row; a one-item last row, e.g. the
                // fifth of five products, hides the right side.
                if (modelList.size() == 2 && modelList.get(1) != null) {
                    ProductModel productModel = modelList.get(1);
                    if (isShowDel) {
                        holder.img_dl1.setVisibility(View.VISIBLE);
                    } else {
                        holder.img_dl1.setVisibility(View.INVISIBLE);
                    }
                    if (productModel.getCodeLowerCase().equals("outOfStock")) {
                        holder.tv_icon1.setVisibility(View.VISIBLE);
                        holder.img_right_cart.setImageResource(R.drawable.buyx);
                    } else {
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
                    String fo = "".equals(productModel.getValue()) ? "" : new DecimalFormat("######0.00").format(Double.parseDouble(productModel.getValue()));
                    holder.product_value1.setText(fo + "");
                    holder.tv_sign1.setVisibility(View.GONE);
                    holder.product_originalPrice1.setVisibility(View.GONE);
                    holder.product_name1.setText(productModel.getName());
                    holder.img_right_cart.setOnClickListener(new AddShoppingCart(productModel.getCode(), holder.product_imagev1, holder.img_right_cart));
                    holder.img_dl1.setOnClickListener(new IListener(holder, productModel));
                    holder.rightLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the right half's space, so the lone left
                    // cell keeps the same width as in full rows.
                    holder.rightLayout.setVisibility(View.INVISIBLE);
                }
            }
            // The divider under a row is hidden only for the last row.
            if (list.size() - 1 == position) {
                holder.v_wire.setVisibility(View.INVISIBLE);
            } else {
                holder.v_wire.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Fields without a suffix belong to the left cell and fields ending in 1 to the right
         * cell, matching items 0 and 1 of a row.
         */
        class ViewHolder {
            ImageView product_imagev;
            RelativeLayout rl_overall;
            TextView product_value;
            TextView product_originalPrice;
            TextView product_name;
            ImageView img_dl;
            TextView tv_sign;

            ImageView product_imagev1;
            RelativeLayout rl_overall1;
            TextView product_value1;
            TextView product_originalPrice1;
            TextView product_name1;
            ImageView img_dl1;
            TextView tv_img;
            TextView tv_sign1;

            TextView tv_icon;
            TextView tv_icon1;

            ImageView img_left_cart;
            ImageView img_right_cart;
            LinearLayout rightLayout;
            View v_wire;
        }

        /**
         * 监听产品，取消关注产品点击
         */
        class IListener implements OnClickListener {
            ViewHolder holder;
            ProductModel model;

            public IListener(ViewHolder mHolder, ProductModel pModel) {
                this.holder = mHolder;
                this.model = pModel;
            }

            @Override
            public void onClick(View v) {
                if (v == holder.product_imagev || v == holder.product_imagev1) {
                    ProductDetailFragement productDetailFragement = new ProductDetailFragement();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", model.getCode());
                    bundle.putInt("stateFlag", 4);
                    productDetailFragement.setArguments(bundle);
                    // The detail page is added over this fragment, which is hidden rather than
                    // replaced, and the back stack entry lets popBackStack return here.
                    transaction.add(R.id.center_layout_4, productDetailFragement, "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
                    transaction.hide(AttentionListFragment.this);
                    transaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement"); // 加入回退栈中
                    // commitAllowingStateLoss lets the transaction commit even after the activity
                    // has saved its state.
                    transaction.commitAllowingStateLoss();
                } else {
                    if (v == holder.img_dl || v == holder.img_dl1) {
                        final Dialog dialog = new Dialog(homeActivity, R.style.MyDialog);
                        dialog.setContentView(R.layout.dialog_cancel_pay);
                        Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
                        Button dialog_button_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
                        TextView mTitle = (TextView) dialog.findViewById(R.id.tv_titile);
                        mTitle.setText("是否确认删除?");
                        dialog_button_ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirmed removal sends the folder code and product code;
                                // its tag 11 reply reloads the list.
                                commodityDelete(model.getPk(), model.getCode());
                                dialog.dismiss();
                            }
                        });
                        dialog_button_cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog, so nothing is sent.
                                dialog.cancel();
                            }
                        });
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams p = dialogWindow.getAttributes();
                        // The dialog is sized to 80% of the screen width.
                        p.width = (int) (DeviceUtil.getScreenWidth(getActivity()) * 0.8);
                        dialogWindow.setAttributes(p);
                        dialog.show();
                    }
                }
            }
        }

        //加入购物车及其动画
        class AddShoppingCart implements OnClickListener {
            private String cots = "";
            private ImageView imageView;
            private ImageView startAniImageView;
            private ImageView dropImageView;

            //code:商品code    productImageView:商品图片的ImageView  startAnimationImageView：加入购物车ImageView
            public AddShoppingCart(String code, ImageView productImageView, ImageView startAnimationImageView) {
                cots = code;
                imageView = productImageView;
                startAniImageView = startAnimationImageView;
                // One 40dp overlay ImageView, shared by every row's listener, is added to the
                // activity content the first time.
                if (cartDropView == null) {
                    cartDropView = new ImageView(homeActivity);
                    homeActivity.addContentView(cartDropView, new ViewGroup.LayoutParams(DeviceUtil.dip2px(homeActivity, 40), DeviceUtil.dip2px(homeActivity, 40)));
                }
                // Every listener animates the same overlay, so a new click restarts the animation
                // already running on it.
                dropImageView = cartDropView;
            }

            @Override
            public void onClick(View v) {

                int[] position = new int[2];
                startAniImageView.getLocationInWindow(position);
                // Moves the overlay from the cart button's window position to the horizontal
                // centre of the screen, 120dp above its bottom, e.g. on a 1080 x 1920 px screen at
                // 3x density the target is (540, 1560).
                TranslateAnimation animationTranslate = new TranslateAnimation(position[0], DeviceUtil.getScreenWidth(homeActivity) / 2, position[1], DeviceUtil.getScreenHeight(homeActivity) - DeviceUtil.dip2px(homeActivity, 120));
                animationTranslate.setDuration(500);
                // With fillAfter off the overlay snaps back when the animation ends, and the end
                // listener hides it so the jump is not seen.
                animationTranslate.setFillAfter(false);
                animationTranslate.setInterpolator(new AccelerateInterpolator());
                animationTranslate.setStartOffset(0);
                dropImageView.setVisibility(View.VISIBLE);
                dropImageView.startAnimation(animationTranslate);
                // The overlay shows whatever drawable the product image holds at the moment of the
                // click.
                dropImageView.setImageDrawable(imageView.getDrawable());
                animationTranslate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        dropImageView.setVisibility(View.GONE);
                    }
                });
                // With no product code no request is sent and a failure toast is shown, but the
                // animation has already played.
                if (cots != null && !"".equals(cots)) {


                    String url = "https://www.shop.example/infinitycommercewebservices/v1/infinity/" + "cart/entry?code=" + cots + "&qty=1";
                    mytask = new MyTimerTask(getActivity());
                    // The task runs after 10 seconds unless the tag 17 reply cancels it first;
                    // timer is inherited from the base fragment.
                    timer.schedule(mytask, 10000L);
                    // Tag 17 sends the reply to the branch that cancels the task and refreshes the
                    // cart count.
                    stringRequest(url, null, true, 17, null);
                } else {
                    ToastUtil.show(homeActivity, "加入购物车失败");
                }
            }
        }

    }

    @Override
    public String getFragmentName() {
        return null;
    }


    @Override
    public void onResume() {

        super.onResume();
        // The list is fetched on every resume rather than in onCreateView, so it is requested
        // again each time the fragment resumes.
        loadDatas();

    }

    @Override
    public void onClick(View v) {
        if (v == ibtnLeft) {
            // Leaves this page by popping the fragment back stack.
            getFragmentManager().popBackStack();
        } else if (v == ibtnDel) {
            isShowDel = true;
            // Rebinding every row makes the per-item delete icons follow the new isShowDel value.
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


}
