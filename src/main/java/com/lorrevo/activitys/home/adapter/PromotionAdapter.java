/*
 * Fills the rows of a two-column promotion list in which each entry of the inherited list is a
 * List of up to two PromotionModel items, left then right. As in the product list, all images
 * share one LayoutParams whose height comes from the screen width. Prices are parsed as floats and
 * shown with a yen sign and two decimals. The original price is struck through only when a
 * promotion price exists. The divider under each row is hidden on the last row.
 */
package com.lorrevo.activitys.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.model.PromotionModel;
import com.lorrevo.utils.ScreenUtils;

import java.text.DecimalFormat;
import java.util.List;

public class PromotionAdapter extends CommonListAdapter {

  private LayoutInflater inflater;
  private int width;
  private LayoutParams params;
  private DecimalFormat df;

  @SuppressWarnings("deprecation")
  public PromotionAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    width = ScreenUtils.getScreenWidth(context);
    int dpwidth = ScreenUtils.dip2px(context, 20);
    // The height is (screen width - 2 × dip2px(20)) / 2; for a 1080-pixel screen where dip2px
    // gives 60, that is 480 pixels.
    params = new LayoutParams(LayoutParams.FILL_PARENT, (width - dpwidth * 2) / 2);
    // The "0.00" pattern always shows two decimals, so "12.5" displays as "12.50" and "3" displays
    // as "3.00".
    df = new DecimalFormat("0.00");
  }

  @SuppressWarnings("unchecked")
  @Override
  public View bindView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.promotion_list_item, null);
      holder = new ViewHolder();
      holder.productLeftImageV = (ImageView) convertView.findViewById(R.id.product_left_imagev);
      holder.oldPriceLeftTextV = (TextView) convertView.findViewById(R.id.price_old_left_textv);
      holder.newPriceLeftTextV = (TextView) convertView.findViewById(R.id.price_new_left_textv);
      holder.productNameLeftTextV =
          (TextView) convertView.findViewById(R.id.product_name_left_textv);
      holder.productRightImageV = (ImageView) convertView.findViewById(R.id.product_right_imagev);
      holder.oldPriceRightTextV = (TextView) convertView.findViewById(R.id.price_old_right_textv);
      holder.newPriceRightTextV = (TextView) convertView.findViewById(R.id.price_new_right_textv);
      holder.productNameRightTextV =
          (TextView) convertView.findViewById(R.id.product_name_right_textv);
      holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.pro_right_layout);
      holder.lineView = convertView.findViewById(R.id.line_bottom_view);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // This is an unchecked cast, so the data must be grouped into lists of PromotionModel
    // beforehand.
    List<PromotionModel> modelList = (List<PromotionModel>) list.get(position);
    if (modelList != null && modelList.size() > 0) {
      if (modelList.get(0) != null) {
        PromotionModel proModel = modelList.get(0);
        holder.productLeftImageV.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(proModel.getImageUrl(), holder.productLeftImageV);
        // The flags are first reset to anti-aliasing only, because a recycled row may still carry
        // a strike-through from an earlier promoted item.
        holder.oldPriceLeftTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        // Float.valueOf requires the original price to be a numeric string; a null or non-numeric
        // value throws instead of displaying.
        holder.oldPriceLeftTextV
            .setText("¥" + df.format(Float.valueOf(proModel.getOriginalPrice())));
        // 设置文字划掉效果
        if (proModel.getPromotionPrice() != null) {
          holder.oldPriceLeftTextV.getPaint()
              .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
          holder.newPriceLeftTextV
              .setText("¥" + df.format(Float.valueOf(proModel.getPromotionPrice())));
          holder.newPriceLeftTextV.setVisibility(View.VISIBLE);
        } else {
          // With no promotion price the new-price view is GONE and takes no space, and the old
          // price stays without a strike-through.
          holder.newPriceLeftTextV.setVisibility(View.GONE);
        }
        holder.productNameLeftTextV.setText(proModel.getProductName());
      }
      if (modelList.size() == 2 && modelList.get(1) != null) {
        PromotionModel proModel = modelList.get(1);
        // The right cell repeats the left cell's logic for item 1 and is made visible again,
        // because a recycled row may have hidden it.
        holder.productRightImageV.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(proModel.getImageUrl(), holder.productRightImageV);
        holder.oldPriceRightTextV.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        holder.oldPriceRightTextV
            .setText("¥" + df.format(Float.valueOf(proModel.getOriginalPrice())));
        // 设置文字划掉效果
        if (proModel.getPromotionPrice() != null) {
          holder.oldPriceRightTextV.getPaint()
              .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

          holder.newPriceRightTextV
              .setText("¥" + df.format(Float.valueOf(proModel.getPromotionPrice())));
          holder.newPriceRightTextV.setVisibility(View.VISIBLE);
        } else {
          holder.newPriceRightTextV.setVisibility(View.GONE);
        }
        holder.productNameRightTextV.setText(proModel.getProductName());
        holder.rightLayout.setVisibility(View.VISIBLE);
      } else {
        // A pair with a single item hides the right cell but keeps its space in the row.
        holder.rightLayout.setVisibility(View.INVISIBLE);
      }
    }
    // The divider is set in both branches because rows are recycled; only the final position hides
    // it.
    if (position == list.size() - 1) {
      holder.lineView.setVisibility(View.INVISIBLE);
    } else {
      holder.lineView.setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  /**
   * Caches the row's child views; the Left and Right fields match the two cells, and lineView is
   * the bottom divider.
   */
  class ViewHolder {
    ImageView productLeftImageV;
    TextView oldPriceLeftTextV;
    TextView newPriceLeftTextV;
    TextView productNameLeftTextV;
    LinearLayout rightLayout;
    ImageView productRightImageV;
    TextView oldPriceRightTextV;
    TextView newPriceRightTextV;
    TextView productNameRightTextV;
    View lineView;
  }
}
