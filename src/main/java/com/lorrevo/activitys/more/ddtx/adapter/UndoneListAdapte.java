/*
 * Binds each order in the adapter's list to a row that shows the order code and a preview of its
 * first product, with the product's name, price, image and quantity. Row views are looked up once
 * and kept in a ViewHolder on the row's tag. The product preview is rebuilt on every bind. Tapping
 * the preview replaces center_layout_5 with an UndoDetailFragment that receives the order code and
 * the "type" value from the constructor bundle.
 */
package com.lorrevo.activitys.more.ddtx.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.ddtx.fragement.UndoDetailFragment;
import com.lorrevo.activitys.more.ddtx.fragement.UndonFragment;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.util.List;

/**
 * @category    待付款订单Adapter<br/>
 */
public class UndoneListAdapte extends CommonListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared across calls to bindView and reassigned on every bind, so it only ever refers to the
	 * row currently being bound.
	 */
	private ViewHolder holder = null;
	private UndonFragment undonFragment;
	private Bundle bun;

	/**
	 * Only context, undonFragment and bundle are kept. The bundle may be null, which the click
	 * handler checks before reading it.
	 */
	public UndoneListAdapte(HomeActivity homeActivity,
			UndonFragment undonFragment, SharedPreferences sp, Context context,
			Bundle bundle) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.undonFragment = undonFragment;
		this.bun = bundle;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myaccount_allindent_itme,
					null);
			holder = new ViewHolder();

			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);

			holder.ll_commodity = (LinearLayout) convertView
					.findViewById(R.id.ll_commodity);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderListItemModel myIndentModels = (OrderListItemModel) list.get(position);

		// Recycled rows still hold the previous order's preview, so they are emptied before the
		// current order's entry is added.
		holder.ll_commodity.removeAllViews();
		List<OrderListEntriesModel> goods = myIndentModels.getEntries();
		// 商品
		if (goods.size() > 0) {// 展示一个数据
			// The bound stops at 1, so only the first entry is shown. An order with three entries
			// still gets a single preview row.
			for (int i = 0; i < 1; i++) {

				View commodity_vw = LayoutInflater.from(context).inflate(
						R.layout.activity_commodity_item,
						holder.ll_commodity, false);

				// These are instance fields rather than holder fields, so each bind overwrites
				// them with the views of the preview it just inflated.
				tv_position = (TextView) commodity_vw
						.findViewById(R.id.tv_position);
				tv_order_item_quantity = (TextView) commodity_vw
						.findViewById(R.id.tv_order_item_quantity);
				tv_value = (TextView) commodity_vw.findViewById(R.id.tv_value);

				img_image = (ImageView) commodity_vw
						.findViewById(R.id.img_image);
				commodity_vw.setTag(i);
				OrderListEntriesModel good = goods.get(i);
				
				tv_position.setText(good.getProduct().getName());

				
				tv_value.setText(good.getBasePrice().getFormattedValue());
				
				if (good.getProduct().getImages().size() > 0) {
					ImageLoader.getInstance().displayImage(
							"http:"
									+ ((OrderListImagesModel) good.getProduct().getImages().get(0))
											.getUrl(), img_image);
				}

				// A quantity of 2 displays as "x2".
				tv_order_item_quantity.setText("x" + good.getQuantity());

				
				holder.ll_commodity.addView(commodity_vw);

				// The listener captures the order from this bind, so each preview opens the
				// details of its own order.
				commodity_vw.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						UndoDetailFragment paymentfragment = new UndoDetailFragment();
						FragmentTransaction transaction = undonFragment
								.getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("code", myIndentModels.getCode());

						// "type" is forwarded only when the adapter was built with a bundle;
						// otherwise the details fragment gets just "code".
						if (bun != null) {
							bundle.putString("type", bun.getString("type"));
						}

						transaction.replace(R.id.center_layout_5,
								paymentfragment);
						// The arguments are attached before the transaction commits, so the
						// fragment has them by the time it is created.
						paymentfragment.setArguments(bundle);

						transaction.addToBackStack(null);
						// This commits even after the activity has saved its state, accepting that
						// the transaction may be lost if that state is restored.
						transaction.commitAllowingStateLoss();

					}
				});
			}
		}
		if (myIndentModels != null) {
			holder.tv_number.setText(myIndentModels.getCode());
		}
		return convertView;
	}

	/**
	 * Holds the two per-row views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_number;
		LinearLayout ll_commodity;
	}
	private TextView tv_value;
	private TextView tv_position;
	private TextView tv_order_item_quantity;
	private ImageView img_image;
}
