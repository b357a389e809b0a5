/*
 * Binds each order in the adapter's list to an item_logistics row showing its code, its total
 * price and one product view per entry with name and base price. Rows are recycled through a
 * ViewHolder kept in the view's tag, and the product container is emptied before it is rebuilt.
 * Each product view carries its entry index as its tag, which its click handler reads back.
 */
package com.lorrevo.activitys.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.util.List;

public class LogistAdapter extends CommonListAdapter {
	private Context context;
	private TextView tv_position;
	private TextView tv_value;

	public LogistAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// The inherited list must contain OrderListItemModel items for this cast to succeed.
		OrderListItemModel myIndentModels = (OrderListItemModel) list
				.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_logistics, null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.ll_commodity = (LinearLayout) convertView
					.findViewById(R.id.ll_commodity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clearing first stops a recycled row from keeping the previous order's products next to
		// the new ones.
		holder.ll_commodity.removeAllViews();
		// 获取订单中的商品，设置listview中商品的条目
		final	List<OrderListEntriesModel> goods = myIndentModels.getEntries();

		if (goods.size() > 0) {
			// Every entry gets its own view, added in list order, so a three-entry order shows
			// three views inside ll_commodity.
			for (int i = 0; i < goods.size(); i++) {
				View commodity = LayoutInflater.from(context).inflate(
						R.layout.activity_commodity_item, holder.ll_commodity, false);
				tv_position = (TextView)commodity.findViewById(R.id.tv_position);
				tv_value = (TextView)commodity.findViewById(R.id.tv_value);
				// The index is boxed as an Integer tag, which the click handler casts back; for
				// example, the third entry gets tag 2.
				commodity.setTag(i);
				OrderListEntriesModel goodsModel = goods.get(i);
				tv_position.setText(goodsModel.getProduct().getName());
				tv_value.setText(goodsModel.getBasePrice().getFormattedValue());
				holder.ll_commodity.addView(commodity);
				commodity.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// TODO 跳到物流详情界面
						
						int tag = (Integer) v.getTag();
						// Indexes 0 to 4 each show a short toast with the index as its text; index
						// 5 and above fall to default and show nothing.
						switch (tag) {
						case 0:
							Toast.makeText(context,tag+"",Toast.LENGTH_SHORT).show();
							break;
						case 1:
							Toast.makeText(context,tag+"",Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(context,tag+"",Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(context,tag+"",Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(context,tag+"",Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
					}
				});

			}

		}
		if (myIndentModels != null) {
			holder.tv_number.setText(myIndentModels.getCode());
			// Concatenating with an empty string converts the total price to its string form for
			// display.
			holder.tv_money.setText(myIndentModels.getTotalPrice()+"");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_number;
		TextView tv_details;
		TextView tv_state;
		TextView tv_money;
		LinearLayout ll_commodity;
	}

}
