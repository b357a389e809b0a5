/*
 * Fills the rows of a two-column product list in which each entry of the inherited list is itself
 * a List of up to two CommodityModel items. Item 0 fills the left cell and item 1 fills the right.
 * The constructor computes one LayoutParams that all image views share, so every product image
 * gets the same height. bindView reuses convertView through a ViewHolder stored in its tag. When a
 * pair has only one item, it hides the right cell.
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
import com.lorrevo.activitys.home.model.CommodityModel;
import com.lorrevo.utils.ScreenUtils;

import java.util.List;

public class CommodityAdapter extends CommonListAdapter {

  private LayoutInflater inflater;
  private int width;
  private LayoutParams params;

  @SuppressWarnings("deprecation")
  public CommodityAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    width = ScreenUtils.getScreenWidth(context);
    int dpwidth = ScreenUtils.dip2px(context, 20);
    // The height is half of the screen width less 20dp on each side. For example, if the screen is
    // 1080 pixels wide and dip2px returns 60, the height is (1080 - 120) / 2 = 480 pixels, and the
    // width fills the parent.
    params = new LayoutParams(LayoutParams.FILL_PARENT, (width - dpwidth * 2) / 2);
  }

  @SuppressWarnings("unchecked")
  @Override
  public View bindView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // On first use the row is inflated without a parent, and its child lookups are cached in a
    // ViewHolder that is stored as the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.home_seek_list_item, null);
      holder = new ViewHolder();
      holder.product_imagev = (ImageView) convertView.findViewById(R.id.product_imagev);
      holder.product_value = (TextView) convertView.findViewById(R.id.product_value);
      holder.product_originalPrice =
          (TextView) convertView.findViewById(R.id.product_originalPrice);
      holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
      holder.product_imagev1 = (ImageView) convertView.findViewById(R.id.product_imagev1);
      holder.product_value1 = (TextView) convertView.findViewById(R.id.product_value1);
      holder.product_originalPrice1 =
          (TextView) convertView.findViewById(R.id.product_originalPrice1);
      holder.product_name1 = (TextView) convertView.findViewById(R.id.product_name1);
      holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.pro_right_layout);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // This is an unchecked cast, so the caller must group the data into lists of CommodityModel
    // before setting it on the adapter.
    List<CommodityModel> modelList = (List<CommodityModel>) list.get(position);
    // A null or empty pair rebinds nothing, so a recycled view keeps whatever it last showed.
    if (modelList != null && modelList.size() > 0) {
      if (modelList.get(0) != null) {
        CommodityModel commModel = modelList.get(0);
        holder.product_imagev.setLayoutParams(params);
        String url = "http:" + commModel.getUrl();
        ImageLoader.getInstance().displayImage(url, holder.product_imagev);
        holder.product_value.setText(commModel.getValue());
        // 中间加一条横线
        holder.product_value.getPaint()
            .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.product_originalPrice.setText(commModel.getOriginalPrice());
        holder.product_name.setText(commModel.getName());
      }
      // The right cell is filled only when the pair has exactly two items; any further items are
      // ignored.
      if (modelList.size() == 2 && modelList.get(1) != null) {
        CommodityModel commModel = modelList.get(1);
        holder.rightLayout.setVisibility(View.VISIBLE);
        holder.product_imagev1.setLayoutParams(params);
        String url = "http:" + commModel.getUrl();
        ImageLoader.getInstance().displayImage(url, holder.product_imagev1);
        holder.product_value1.setText(commModel.getValue());
        // 中间加一条横线
        holder.product_value1.getPaint()
            .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.product_originalPrice1.setText(commModel.getOriginalPrice());
        holder.product_name1.setText(commModel.getName());
      } else {
        // INVISIBLE rather than GONE keeps the empty right cell's space in the row layout.
        holder.rightLayout.setVisibility(View.INVISIBLE);
      }
    }
    return convertView;
  }

  /**
   * Caches the row's child views; fields ending in 1 belong to the right-hand cell.
   */
  class ViewHolder {
    ImageView product_imagev;
    TextView product_value;
    TextView product_originalPrice;
    TextView product_name;
    ImageView product_imagev1;
    TextView product_value1;
    TextView product_originalPrice1;
    TextView product_name1;
    LinearLayout rightLayout;
  }
}
