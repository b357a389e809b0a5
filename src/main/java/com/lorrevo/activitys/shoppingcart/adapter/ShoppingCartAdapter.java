/*
 * Binds shopping-cart entries to list rows, working out each row's original and discounted price
 * from its base, member, promotion and total prices, and treating entries with a zero base or
 * total price as gifts. bindView reuses or inflates a row through ViewHolder, sets the delivery
 * labels through handlerAllowed and the out-of-stock badge through handlerStockLevelStatus, then
 * attaches click listeners bound to that row's entry. Quantity changes go straight to the hosting
 * fragment as update requests. Deletes first open a confirmation dialog held in the shared dialog
 * field, and its OK listener sends the delete request. Promotion prices appear only for rows bound
 * after setAppliedProductPromotions has supplied a list, and tapping a row's name or image opens
 * the product detail fragment over the cart.
 */
package com.lorrevo.activitys.shoppingcart.adapter;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.swipelistview.SwipeListView;
import com.lorrevo.R;
import com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement;
import com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartFragment;
import com.lorrevo.activitys.shoppingcart.model.CartConsumedEntriesModel;
import com.lorrevo.activitys.shoppingcart.model.CartEntriesModel;
import com.lorrevo.activitys.shoppingcart.model.CartImageModel;
import com.lorrevo.activitys.shoppingcart.model.CartProductModel;
import com.lorrevo.activitys.shoppingcart.model.CartPromotionsModel;
import com.lorrevo.activitys.shoppingcart.model.StockLevelModel;
import com.lorrevo.utils.DialogUtil;
import com.lorrevo.utils.ToastUtil;
import com.lorrevo.utils.Utility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车adapter
 *
 */
public class ShoppingCartAdapter extends CommonListAdapter {

    /** 上下文 */
    private Context mContext = null;

    /**
     * After a confirmed delete that started from a swipe action, all opened rows of this list are
     * closed so that no row stays swiped open.
     */
    SwipeListView swipeListView;

    /** 数字格式化 */
    private DecimalFormat df = null;
    /** 可用促销 */
    private List<CartPromotionsModel> potentialProductPromotions = null;
    /** inflater */
    private LayoutInflater inflater = null;
    /** fragment */
    private ShoppingCartFragment shoppingCartFragment = null;
    private SharedPreferences preferences;
    /** isMember */
    private String isMember = "";//是否会员
    /**
     * One confirmation dialog is shared by all rows; the cancel and OK listeners cancel it and
     * reset this field to null, so the next delete builds a fresh dialog for its own row.
     */
    public Dialog dialog = null;//确认弹框

    /**
     * Membership is read once here from the stored "uid" preference, so a login or logout later on
     * only affects member pricing in an adapter created after it.
     */
    public ShoppingCartAdapter(Context context, ShoppingCartFragment shoppings, SwipeListView swipeListView) {
        mContext = context;
        shoppingCartFragment = shoppings;
        df = new DecimalFormat("0.00");
        inflater = LayoutInflater.from(mContext);
        preferences = mContext.getSharedPreferences("LORREVO", Context.MODE_PRIVATE);
        // A non-empty uid is the only signal bindView uses to apply a member price.
        isMember = preferences.getString("uid", "");
        this.swipeListView = swipeListView;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a ViewHolder tag is inflated again, so the holder cast below
        // only ever runs on rows this adapter created.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.shoppingcart_main_item, parent, false);

            holder = new ViewHolder();

            holder.line_view = convertView.findViewById(R.id.line_view);
            holder.product_delete_textV2 = (TextView) convertView.findViewById(R.id.product_delete_textV2);//删除事件2
            holder.num_textV2 = (TextView) convertView.findViewById(R.id.num_textV2);//显示该商品为赠品

            holder.deleteTv = (TextView) convertView.findViewById(R.id.example_row_b_action_3);
            holder.price_textV = (TextView) convertView.findViewById(R.id.price_textV);
            holder.delete_iv= (ImageView) convertView.findViewById(R.id.delete_iv);
            holder.proImageView = (ImageView) convertView.findViewById(R.id.cart_listitem_imageV);
            holder.addImageView = (ImageView) convertView.findViewById(R.id.add_btn_imagev);
            holder.delImageView = (ImageView) convertView.findViewById(R.id.del_btn_imagev);
            holder.numTextView = (TextView) convertView.findViewById(R.id.num_textV);
            holder.productNameTextV = (TextView) convertView.findViewById(R.id.product_name_textv);
            holder.oldPriceTextV = (TextView) convertView.findViewById(R.id.product_old_price_textV);
            holder.newPriceTextV = (TextView) convertView.findViewById(R.id.product_new_price_textV);
            holder.product_delete_textV = (TextView) convertView.findViewById(R.id.product_delete_textV);
            holder.bottomLine = convertView.findViewById(R.id.line_below_view);
            holder.changeNumTextV = (RelativeLayout) convertView.findViewById(R.id.change_num_relayout);
            holder.product_kuaidi = (TextView) convertView.findViewById(R.id.product_kuaidi);
            holder.product_mendian = (TextView) convertView.findViewById(R.id.product_mendian);

            /* 缺货状态 */
            holder.cart_listitem_image = (ImageView) convertView.findViewById(R.id.cart_listitem_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 购物车项信息
        CartEntriesModel model = (CartEntriesModel) list.get(position);

        // The delivery labels are set first; handlerAllowed may zero or restore the store label's
        // margin, and the saved margin stays in the holder across recycles.
        handlerAllowed(model, holder);

        //最后一个项显示
        if (position == list.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        //仅在购物车 能看到的赠品 , 商品显示
        if((StringUtil.toDouble(model.getBasePriceModel().getValue()) == 0 || StringUtil.toDouble(model.getTotalPriceModel().getValue()) == 0)){
            model.setCgift(true);//仅在购物车 能看到的赠品
        }else{
            model.setCgift(false);//仅在购物车 能看到的不是赠品
        }

        if (model.getProductModels() != null) {
            if (!StringUtil.isEmpty(model.getProductModels().getName()))
                holder.productNameTextV.setText(model.getProductModels().getName());
        }

        // 商品数量
        holder.numTextView.setText(model.getQuantity());
        // 购物车条目编号
        String entryNumber = model.getEntryNumber();

        //商品url地址
        if( model.getProductModels().getImages()!=null){
            ImageLoader.getInstance().displayImage("http:" +
                    ((CartImageModel) model.getProductModels().getImages().get(0)).getUrl(), holder.proImageView);
        }

        // The original price is the unit base price times the quantity, rounded half-up to two
        // places; for example base "19.99" with quantity 3 gives 59.97 and the text "59.97".
        double originP = StringUtil.toDouble(model.getBasePriceModel().getValue())*StringUtil.toInt(model.getQuantity());

        //四舍五入保留两位小数
        BigDecimal originDecimal = new BigDecimal(originP);
        // new BigDecimal(double) keeps the exact binary value of the product, and setScale rounds
        // that value half-up.
        originP = originDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        String originPrice = df.format(originP);//初始金额
        String protoPrice = "";// 促销金额

        double newPrice = 0;

        // A single list collects, across every promotion, the consumed entries whose order entry
        // number equals this row's entry number, so several promotions on one entry are all summed
        // below.
        List<CartConsumedEntriesModel> entriesModel = new ArrayList<CartConsumedEntriesModel>();

        if (potentialProductPromotions != null && potentialProductPromotions.size() > 0) {
            for (int i = 0; i < potentialProductPromotions.size(); i++) {
                for (int j = 0; j < potentialProductPromotions.get(i).getcModels()
                        .size(); j++) {
                    if (((CartConsumedEntriesModel) potentialProductPromotions.get(i).getcModels().get(j))
                            .getOrderEntryNumber().equals(entryNumber)) {
                        entriesModel.add((CartConsumedEntriesModel) potentialProductPromotions.get(i)
                                .getcModels().get(j));
                    }
                }
                // The list is assigned to the model only when promotions exist; with none, the
                // model keeps any entries it already held.
                model.setEntriesModels(entriesModel);
            }
        }

        int quantity = StringUtil.toInt(model.getQuantity());
        // The member price wins over promotions when the product has one and a uid is stored; it
        // is multiplied by the quantity with no rounding, for example 12.5 times 2 gives "25.0".
        if (model.getProductModels().getMemberModel() != null
                && !StringUtil.isEmpty(isMember)) {
            // 会员价
            double value = StringUtil.toDouble(model.getProductModels()
                    .getMemberModel().getValue());
            protoPrice = value * quantity + "";
        }
        else if (model.getEntriesModels() != null
                && model.getEntriesModels().size() > 0) {

            // promotCount totals the units covered by promotions, so that the uncovered rest can
            // be priced at the base price below.
            int promotCount = 0;
            // 促销价
            for (int i = 0; i < model.getEntriesModels().size(); i++) {
                double value = StringUtil.toDouble(((CartConsumedEntriesModel) model.getEntriesModels().get(i))
                        .getAdjustedUnitPrice());
                int protoNumber = StringUtil.toInt(((CartConsumedEntriesModel) model.getEntriesModels().get(i))
                        .getQuantity());

                promotCount += protoNumber;
                newPrice += value * protoNumber;

                //四舍五入保留两位小数
                BigDecimal newDecimal = new BigDecimal(newPrice);
                // The running total is rounded after each entry; two entries of 2 at 8.00 and 1 at
                // 5.50 give 16.0, then 21.5, and protoPrice "21.5".
                newPrice = newDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                protoPrice = newPrice + "";
            }
            // When promotions cover fewer units than the cart quantity, the uncovered units are
            // added to protoPrice at the base price. For example, 3 units at base 10 with 2
            // covered at 8 gives protoPrice "26.0" and originPrice "30.00".
            if (quantity - promotCount > 0) {
                double baseValue = StringUtil.toDouble(model.getBasePriceModel().getValue());
                double price = baseValue * (quantity - promotCount);

                //四舍五入保留两位小数
                BigDecimal promoDecimal = new BigDecimal(newPrice + price);
                price = promoDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                protoPrice = price + "";
            }
        }
        else {
            // With no member price and no promotion entries, the server's line total is used,
            // rounded and formatted as "0.00".
            double price = StringUtil.toDouble(model.getTotalPriceModel().getValue());
            //四舍五入保留两位小数
            BigDecimal priceDecimal = new BigDecimal(price);
            price = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            protoPrice = df.format(price);
        }

        // 处理，让原价和现在的价格相比，最大误差不大于0.01的时候，也显示成没有活动（就只有一个价格),否则显示两个价格
        if (Math.abs(StringUtil.toDouble(originPrice) - StringUtil.toDouble(protoPrice)) <= 0.011) {
            originPrice = protoPrice;
        }

        // A gift row hides every price view, the quantity stepper and the delete text, and shows a
        // fixed gift label with a quantity of one instead of the real quantity.
        if (model.isCgift()) {//赠品

            holder.line_view.setVisibility(View.GONE);//删除下划线
            holder.product_delete_textV2.setVisibility(View.GONE);//删除不显示
            holder.oldPriceTextV.setText(Utility.setPriceTextSize(mContext, "¥0.00", 35, 43, 35));//显示¥0.00
            holder.addImageView.setVisibility(View.GONE);//加号不显示
            holder.delImageView.setVisibility(View.GONE);//减号不显示
            holder.oldPriceTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.newPriceTextV.setVisibility(View.GONE);
            holder.num_textV2.setText(Html.fromHtml("<font color=#FF4355>赠品</font><font color=#969696>X1</font>"));//赠品
            holder.num_textV2.setVisibility(View.VISIBLE);
            holder.numTextView.setVisibility(View.GONE);//数量不显示

            holder.newPriceTextV.setVisibility(View.GONE);
            holder.oldPriceTextV.setVisibility(View.GONE);
            holder.price_textV.setVisibility(View.GONE);

        }

        else {//不是赠品(购物车中商品显示)
            // Every view the gift layout hides is made visible again here, because the same
            // recycled row can show a gift on one bind and a normal product on the next.
            holder.product_delete_textV2.setVisibility(View.VISIBLE);// 删除
            holder.product_delete_textV2.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);// 下划线
            holder.line_view.setVisibility(View.GONE);
            holder.num_textV2.setVisibility(View.INVISIBLE);
            holder.numTextView.setVisibility(View.VISIBLE);
            holder.numTextView.setBackgroundResource(R.drawable.shopping_cart_bg);
            holder.addImageView.setVisibility(View.VISIBLE);
            holder.delImageView.setVisibility(View.VISIBLE);
            // Equal strings mean no discount is shown, so a single price appears. Otherwise the
            // original price is struck through and the promotion price is shown next to it.
            if (originPrice.equals(protoPrice)) {

                holder.price_textV.setText(Utility.setPriceTextSize(mContext, "¥" + df.format(StringUtil.toDouble(originPrice)), 12, 14, 12));
                holder.price_textV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                holder.newPriceTextV.setVisibility(View.GONE);
                holder.oldPriceTextV.setVisibility(View.GONE);
                holder.price_textV.setVisibility(View.VISIBLE);
            } else {
            holder.oldPriceTextV.setText(Utility.setPriceTextSize(mContext, "¥" + df.format(StringUtil.toDouble(originPrice)), 12, 14, 12));
            holder.oldPriceTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);//中划线效果
            holder.newPriceTextV.setVisibility(View.VISIBLE);
            holder.newPriceTextV.setText(Utility.setPriceTextSize(mContext, "¥" + df.format(StringUtil.toDouble(protoPrice)), 12, 14, 12));

            holder.price_textV.setVisibility(View.GONE);
            holder.oldPriceTextV.setVisibility(View.VISIBLE);
            }

        }

        // The prices just shown, after the tolerance merge, are recorded on the model itself.
        model.setOldPrice(originPrice);
        model.setActualPrice(protoPrice);

        //缺货状态
        handlerStockLevelStatus(model.getProductModels(), holder);

        // New listeners are made on every bind so that each one holds this row's holder, entry
        // number and model rather than those of the row the view was recycled from.
        holder.addImageView.setOnClickListener(new IListener(holder, StringUtil.toInt(entryNumber), model));//更新
        holder.delImageView.setOnClickListener(new IListener(holder, StringUtil.toInt(entryNumber), model));//更新
        holder.deleteTv.setOnClickListener(new IListener(holder, StringUtil.toInt(entryNumber), model));//删除
        holder.product_delete_textV2.setOnClickListener(new IListener(holder, StringUtil.toInt(entryNumber), model));//删除
        holder.delete_iv.setOnClickListener(new IListener(holder, StringUtil.toInt(entryNumber), model));//删除
        // Both the name and the image open the product detail for this entry's product code.
        holder.productNameTextV.setOnClickListener(new ToProductDetail(model.getProductModels().getCode()));
        holder.proImageView.setOnClickListener(new ToProductDetail(model.getProductModels().getCode()));


        return convertView;
    }

    /**
     * 缺货购物车
     *
     * @param productModels
     *            商品信息
     * @param viewHolder
     *            holder
     */
    private void handlerStockLevelStatus(CartProductModel productModels,
                                         ViewHolder viewHolder) {
        // The badge is hidden unless a stock status is present. Only the code "outOfStock"
        // shows the badge.
        viewHolder.cart_listitem_image.setVisibility(View.GONE);
        if (productModels != null) {
            StockLevelModel status = productModels.getStockLevelStatus();

            // When the status or the product is missing, the badge keeps the GONE set at the top
            // of the method.
            if (status != null) {
                String code = status.getCode();//缺货商品 属性code outOfStock 显示缺货
                Log.e("TAG", "shopping:" + code);

                // Putting the constant first makes a null code simply hide the badge.
                if ("outOfStock".equals(code)) {
                    viewHolder.cart_listitem_image.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.cart_listitem_image.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches the row's view lookups and is kept in the row view's tag, so one holder lives as long
     * as its recycled view.
     */
    class ViewHolder {
        TextView product_kuaidi;
        TextView product_mendian;
        ImageView proImageView;
        ImageView addImageView;
        ImageView delImageView;
        TextView numTextView;
        TextView productNameTextV;
        TextView oldPriceTextV;
        TextView newPriceTextV;
        TextView product_delete_textV;
        TextView product_delete_textV2;
        TextView num_textV2;
        TextView price_textV;
        ImageView delete_iv;
        RelativeLayout changeNumTextV;
        View bottomLine;//底部横线
        ImageView cart_listitem_image;//缺货状态
        TextView deleteTv;//删除
        View line_view;//间隔性横线
        /**
         * Null until handlerAllowed first zeroes the store label's margin; it then holds the
         * layout's own margin so a later bind can restore it.
         */
        Integer mendianLeftMargin;//门店标签原左边距
    }

    /**
     * One listener type serves the plus, minus and delete controls of a row. onClick tells them
     * apart by comparing the clicked view with the views in the holder captured at bind time.
     */
    class IListener implements View.OnClickListener {

        private ViewHolder viewHolder;

        private int entryNumber = 0;

        private CartEntriesModel model = null;

        public IListener(ViewHolder viewHolder, int entryNumber, CartEntriesModel model) {
            this.viewHolder = viewHolder;
            this.entryNumber = entryNumber;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // The new quantity comes from the displayed text, which bindView set from the model,
            // so it is only sent to the server and is not changed in the row here.
            if (v == viewHolder.addImageView) {
                int num = Integer.parseInt(viewHolder.numTextView.getText()
                        .toString());
                // The upper limit is 99, so the plus button at 99 only shows a toast and sends no
                // request.
                if (num >= 99) {
                    ToastUtil.show(mContext, "商品最多购买个数为99个");
                }
                else {
                    setPtity(entryNumber + "", (num + 1) + "");
                }
            } else if (v == viewHolder.delImageView) {
                int num = Integer.parseInt(viewHolder.numTextView.getText()
                        .toString());
                // The lower limit is 1, so the minus button never sends zero; a row is removed
                // only through the delete controls.
                if (num > 1) {
                    setPtity(entryNumber + "", (num - 1) + "");
                } else
                    ToastUtil.show(mContext, "亲,不能再少了噢！");
            }

            else if (v == viewHolder.product_delete_textV || v == viewHolder.deleteTv|| v == viewHolder.delete_iv) {


                if (model != null) {

                    // A gift cannot be deleted, and no dialog is opened for it.
                    if (model.isCgift()) {//赠品(购物车中赠品显示)
                        ToastUtil.show(mContext, "该商品为赠品不能删除");
                    } else {//商品


                        // Only one confirmation dialog exists at a time. It is reused while
                        // showing; once closed (by its buttons or by a touch outside), the next
                        // delete builds a new one bound to its own row.
                        if (dialog == null || !dialog.isShowing()) {
                            // true marks this as a delete from the swipe actions or the delete
                            // icon, so OKListener closes the opened swipe rows before it sends the
                            // request.
                            dialog = DialogUtil.showNoramlUpdateCustomDialog(mContext, "温馨提示", "是否确认删除?",
                                    "取消", "确定", cancelClickListener, new OKListener(entryNumber+"",model,true));
                        }
                        showDialog(dialog);
                    }

                }
            }

            else if (v == viewHolder.product_delete_textV2) {//删除事件2


                // This path passes false, so no swipe rows are closed, and it does not check the
                // gift flag; gift rows hide this view in bindView.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = DialogUtil.showNoramlUpdateCustomDialog(mContext, "温馨提示", "是否确认删除?",
                            "取消", "确定", cancelClickListener, new OKListener(entryNumber+"",model,false));
                }
                showDialog(dialog);

            }
        }

        /**
         * Sends the new quantity for one entry through the fragment's stringRequest with request
         * code 8, which the fragment's response handling uses to tell this reply from others. The
         * token header is read from the "mobiToken" preference on each call and is empty when none
         * is stored.
         */
        private void setPtity(String entry, String qty) {
            String url = "https://shop.example/infinitycommercewebservices/v1/infinity/"
                    + "cart/entry/" + entry + "?qty=" + qty + "&isMini=false";
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("X-Token", preferences.getString("mobiToken", ""));
            shoppingCartFragment.stringRequest(url, null, true,
                    8, headerMap);
        }
    }


    /**
     * Shows the home-delivery label and the store-pickup label only when the product's flag is
     * exactly the string "true", and moves the store label left when it is the only one shown.
     */
    private void handlerAllowed(CartEntriesModel model,
                                ViewHolder viewHolder)
    {

        if ("true".equals(model.getProductModels().getIsHomeDeliveryAllowed()))
        {
            viewHolder.product_kuaidi.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.product_kuaidi.setVisibility(View.GONE);
        }

        if ("true".equals(model.getProductModels().getIsClickCollectAllowed()))
        {
            viewHolder.product_mendian.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.product_mendian.setVisibility(View.GONE);
        }

        // When only the store label is visible, its margin is saved once and set to 0 so it lines
        // up where the delivery label would be. In any other case the saved margin is put back,
        // which undoes the change on a recycled row.
        if (viewHolder.product_kuaidi.getVisibility() == View.GONE
                && viewHolder.product_mendian.getVisibility() == View.VISIBLE)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.product_mendian.getLayoutParams();
            if (viewHolder.mendianLeftMargin == null) {
                viewHolder.mendianLeftMargin = params.leftMargin;
            }
            params.leftMargin = 0;
        }
        else if (viewHolder.mendianLeftMargin != null)
        {
            ((LinearLayout.LayoutParams) viewHolder.product_mendian.getLayoutParams()).leftMargin = viewHolder.mendianLeftMargin;
        }
    }

    /**
     * Opens the product detail for one product code by adding ProductDetailFragement into the
     * cart's container and hiding the cart, so that back navigation pops the detail and shows the
     * cart again.
     */
    class ToProductDetail implements View.OnClickListener{
        private String code = "";
        public ToProductDetail(String code){
            this.code = code;
        }
        @Override
        public void onClick(View v) {
            ProductDetailFragement productDetailFragement = new ProductDetailFragement();
            FragmentTransaction fragmentTransaction = shoppingCartFragment.getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            // stateFlag 3 is passed to the detail fragment together with the product code.
            bundle.putInt("stateFlag", 3);
            productDetailFragement.setArguments(bundle);
            fragmentTransaction.add(R.id.center_layout_3,
                    productDetailFragement,
                    "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            fragmentTransaction.hide(shoppingCartFragment);
            fragmentTransaction.addToBackStack("com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement");
            // commitAllowingStateLoss lets the transaction commit even after the activity state is
            // saved, at the cost that the change is lost if that saved state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The adapter keeps the caller's list itself, and bindView reads it on every bind, so only
     * rows bound after this call use the new promotions.
     */
    public void setAppliedProductPromotions(List<CartPromotionsModel> models) {
        potentialProductPromotions = new ArrayList<CartPromotionsModel>();
        potentialProductPromotions = models;
    }

    /**
     * A dialog that is already showing is left as it is, so repeated taps do not show it twice.
     */
    public void showDialog(Dialog dialog) {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Cancelling also clears the shared field, so the next delete tap builds a dialog for its own
     * row instead of reusing this one.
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
     * Carries the entry, the model and the swipe flag captured when the dialog was built, so
     * confirming deletes the row that opened the dialog even if the list has been rebound since.
     */
    private class OKListener implements View.OnClickListener {
        /**
         * 产品识别id
         */
        String entryNumber = null;
        private CartEntriesModel model;
        boolean isFromSwipeDelete = false;

        public OKListener(String entryNumber, CartEntriesModel model,boolean isFromSwipeDelete) {
            this.entryNumber = entryNumber;
            this.model = model;
            this.isFromSwipeDelete = isFromSwipeDelete;
        }

        @Override
        public void onClick(View v) {
            // The request is sent before the dialog is cancelled and the shared field is cleared
            // for the next delete.
            deleteShoppingCart(entryNumber+"", model, isFromSwipeDelete);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }

        }

        /**
         * 对购物车操作 删除
         *
         * @param entry
         *            当前条目ID
         */
        private void deleteShoppingCart(String entry, CartEntriesModel cartModel, boolean isFromSwipeDelete) {
            // Only deletes started from the swipe actions or the delete icon close the opened
            // swipe rows, and only when a list was passed to the constructor.
            if(isFromSwipeDelete && swipeListView != null) {
                swipeListView.closeOpenedItems();
            }

            Log.e("TAG","entryNumber:" + entry + " entryNumber:" + cartModel.getEntryNumber() + "  name:" + cartModel.getProductModels().getName());

            // The entry number is the only identifier in the delete request, which goes through
            // the fragment's delete request method with request code 221 and the same token header
            // as quantity updates.
            String url = "https://shop.example/infinitycommercewebservices/v1/infinity/"
                    + "cart/entry/" + entry + "?isMini=false";
            Log.e("TAG", "url:" + url);
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("X-Token", preferences.getString("mobiToken", ""));
            shoppingCartFragment.stringRequestDelete(url, true,
                    221, headMap);
        }

    }

}
