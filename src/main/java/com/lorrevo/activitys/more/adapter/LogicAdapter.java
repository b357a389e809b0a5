/*
 * Binds each order in the adapter's list to an item_logic row that shows the order code and a
 * preview of its first product entry. Rows are recycled through a ViewHolder stored as the view's
 * tag, and the product area is cleared and rebuilt on every bind. Tapping the preview or the state
 * label replaces center_layout_5 in the fragment manager of the passed HomeFragmentActivity with a
 * LogisticsMessageFragment. That fragment receives the order's entries and code, and the
 * transaction goes on the back stack so Back returns to the list.
 */
package com.lorrevo.activitys.more.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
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
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.LogisticsMessageFragment;
import com.lorrevo.activitys.more.PaymentIndentActivity;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.io.Serializable;
import java.util.List;

public class LogicAdapter extends CommonListAdapter {
	private Context context;
	/**
	 * Scratch references into the product view built most recently; they are reassigned on each
	 * bind and carry nothing between rows.
	 */
	private TextView tv_position;
	private TextView tv_order_item_quantity;
	private TextView tv_value;
	private ImageView img_image;
	private HomeFragmentActivity homefragmet;
	private PaymentIndentActivity home2;

	/**
	 * The PaymentIndentActivity is only stored; navigation goes through homefragmet, which must be
	 * non-null before a row is tapped.
	 */
	public LogicAdapter(Context context,HomeFragmentActivity homefragmet,PaymentIndentActivity fragment) {
		this.context = context;
		this.homefragmet = homefragmet;
		this.home2 = fragment;
	}

	public View bindView(int position, View convertView, ViewGroup parent) {
		// The inherited list must hold OrderListItemModel objects; any other type throws
		// ClassCastException here.
		final OrderListItemModel myIndentModels =(OrderListItemModel) list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_logic, null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ll_commodity = (LinearLayout) convertView.findViewById(R.id.ll_commodity);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows still hold product views from their previous order, so those are removed
		// before new ones are added.
		holder.ll_commodity.removeAllViews();
		// 获取订单中的商品，设置listview中商品的条目
		final	List<OrderListEntriesModel> goods = myIndentModels.getEntries();

		if (goods.size() > 0) {
			// The loop bound is 1, so only the first entry is shown even when an order has
			// several; the size check above keeps goods.get(0) in range.
			for (int i = 0; i < 1; i++) {
				View commodity = LayoutInflater.from(context).inflate(
						R.layout.activity_commodity_item, holder.ll_commodity, false);
				tv_position = (TextView)commodity.findViewById(R.id.tv_position);
				tv_order_item_quantity = (TextView)commodity.findViewById(R.id.tv_order_item_quantity);
				tv_value = (TextView)commodity.findViewById(R.id.tv_value);
				img_image = (ImageView)commodity.findViewById(R.id.img_image);
				commodity.setTag(i);
				OrderListEntriesModel goodsModel = goods.get(i);
				tv_position.setText(goodsModel.getProduct().getName());
				tv_value.setText(goodsModel.getBasePrice().getFormattedValue());
				tv_order_item_quantity.setText("X " + goodsModel.getQuantity());
				ImageLoader.getInstance().displayImage("http:"+((OrderListImagesModel) goodsModel.getProduct().getImages().get(0)).getUrl(), img_image);
				holder.ll_commodity.addView(commodity);
				commodity.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						LogisticsMessageFragment logistics = new  LogisticsMessageFragment();
						FragmentTransaction trans = homefragmet.getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						// The whole entries list goes into the bundle, so its runtime class must
						// implement Serializable or this cast fails.
						bundle.putSerializable("good", (Serializable) goods);
						bundle.putString("code", myIndentModels.getCode());
						logistics.setArguments(bundle);
						trans.replace(R.id.center_layout_5, logistics);
						trans.addToBackStack(null);
						trans.commit();
						
					}
				});
			}

		}
		// The state label opens the same logistics screen as the preview, and it is wired even
		// when the order has no entries.
		holder.tv_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LogisticsMessageFragment logistics = new  LogisticsMessageFragment();
				FragmentTransaction trans = homefragmet.getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putSerializable("good", (Serializable) goods);
				bundle.putString("code", myIndentModels.getCode());
				logistics.setArguments(bundle);
				trans.replace(R.id.center_layout_5, logistics);
				trans.addToBackStack(null);
				trans.commit();
				
			}
		});
		if (myIndentModels != null) {
			holder.tv_number.setText(myIndentModels.getCode());
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_number;
		TextView tv_state;
		LinearLayout ll_commodity;
	}

}
