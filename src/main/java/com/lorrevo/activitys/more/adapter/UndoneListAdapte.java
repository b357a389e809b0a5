/*
 * Binds each order in the adapter's list to a myaccount_allindent_itme row that shows the order
 * code and a preview of its first product entry with name, base price, quantity and image. Rows
 * are recycled through a ViewHolder kept as the view's tag, and the product area is rebuilt on
 * every bind. Tapping the preview replaces center_layout_5 in the UndonActivity's fragment manager
 * with an UndoDetailFragmentextends. That fragment receives the order code and, when a bundle was
 * passed in, its "type" value, and the transaction goes on the back stack.
 */
package com.lorrevo.activitys.more.adapter;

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
import com.lorrevo.activitys.home.HomeFragmentActivity;
import com.lorrevo.activitys.more.UndoDetailFragmentextends;
import com.lorrevo.activitys.more.UndonActivity;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.util.List;

/***
 * 待支付订单
 */
public class UndoneListAdapte extends CommonListAdapter{
	private HomeFragmentActivity homeActivity;
	private Context context;
	/**
	 * The holder is a field, so each bind overwrites it and it reflects only the row bound last;
	 * bindView reads it only within the same call.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater;
	private SharedPreferences preferences;
	private UndonActivity undonActivity;
    private Bundle bun;
	private TextView tv_position;
	private TextView tv_order_item_quantity;
	private TextView tv_value;
	private ImageView img_image;
	public UndoneListAdapte(HomeFragmentActivity homeActivity,
			UndonActivity undonActivity, SharedPreferences sp, Context context, Bundle bundle) {
		this.homeActivity = homeActivity;
		this.context = context;
		// A single inflater is created from the context and reused for every row layout.
		inflater = LayoutInflater.from(context);
		this.undonActivity = undonActivity;
		this.preferences = sp;
		this.bun = bundle;

	}

	public View bindView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.myaccount_allindent_itme, null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.ll_commodity = (LinearLayout) convertView.findViewById(R.id.ll_commodity);
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The item is read after the holder is ready; the list must hold OrderListItemModel
		// objects for this cast to succeed.
		final OrderListItemModel myIndentModels =(OrderListItemModel) list.get(position);
		holder.ll_commodity.removeAllViews();
		// 获取订单中的商品，设置listview中商品的条目
		final	List<OrderListEntriesModel> goods = myIndentModels.getEntries();

		if (goods.size() > 0) {
			// Only index 0 is built, so an order with several entries still shows one preview; the
			// goods.size() > 0 check keeps goods.get(0) valid.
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
				// With no images, the load is skipped and the image view keeps whatever the
				// inflated layout sets.
				if (!goodsModel.getProduct().getImages().isEmpty()) {
					ImageLoader.getInstance().displayImage("http:"+((OrderListImagesModel) goodsModel.getProduct().getImages().get(0)).getUrl(), img_image);
				}
				// Quantity is prefixed with "x", so a quantity of 3 shows as "x3".
				tv_order_item_quantity.setText("x" + goodsModel.getQuantity());
				holder.ll_commodity.addView(commodity);
				commodity.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UndoDetailFragmentextends paymentfragment = new UndoDetailFragmentextends();
						FragmentTransaction transaction = undonActivity.getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putString("code", myIndentModels.getCode());
						// The constructor's bundle may be null; in that case the detail fragment
						// gets only the code.
						if(bun !=null){
                        bundle.putString("type", bun.getString("type"));
						}
						transaction.replace(R.id.center_layout_5, paymentfragment);
						// Setting arguments after replace still works because the fragment is not
						// attached until the committed transaction runs.
						paymentfragment.setArguments(bundle);
						transaction.addToBackStack(null);
						transaction.commit();
						
						
					}
				});

			}

		}

		if (myIndentModels!= null) {
			holder.tv_number.setText(myIndentModels.getCode());
		}

		return convertView;
	}



	class ViewHolder {
		TextView tv_number;
		LinearLayout ll_commodity;
	}
}
