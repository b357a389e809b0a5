/*
 * Binds each order to a list row listing every entry's name and base price, plus the order code
 * and total price. As in the other order adapter, rows are recycled through a ViewHolder, and the
 * product container is emptied before previews are rebuilt. Each preview carries its loop index as
 * a tag. Tapping a preview shows a short toast with that index for indices 0 to 4; other indices
 * do nothing.
 */
package com.lorrevo.activitys.more.wlzs.adapter;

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
       /**
        * Shared across all bindView calls and reassigned per preview, so they refer only to the
        * last preview built.
        */
       private TextView tv_value,tv_position;
       public LogistAdapter(Context context) {
    	   this.context=context;
	}
       @Override
       public View bindView(int position, View convertView, ViewGroup parent) {
    	   final OrderListItemModel myIndentModels = (OrderListItemModel) list.get(position);
    	   ViewHolder holder=null;
 		if(convertView==null){
 			convertView=LayoutInflater.from(context).inflate(R.layout.item_logistics, null);
 			holder=new ViewHolder();
 			holder.tv_number=(TextView) convertView.findViewById(R.id.tv_number);
 			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
 			holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
 			holder.ll_commodity=(LinearLayout) convertView.findViewById(R.id.ll_commodity);
 			convertView.setTag(holder);
 		}
 		else{
 			holder=(ViewHolder) convertView.getTag();
 		}
 		
 		// Without this, a recycled row would keep the previous order's previews and add the new
 		// ones after them.
 		holder.ll_commodity.removeAllViews();
 		final List<OrderListEntriesModel> goods = myIndentModels.getEntries();
 		
 		//生成商品的需要条目
 		if(goods.size()>0){
 			// One preview per entry: an order with three entries yields previews tagged 0, 1 and
 			// 2, in list order.
 			for (int i = 0; i < goods.size(); i++) {
 				View commodity1 = LayoutInflater.from(context).inflate(R.layout.activity_commodity_item, holder.ll_commodity, false);
 				tv_position=(TextView) commodity1.findViewById(R.id.tv_position);
 				tv_value=(TextView) commodity1.findViewById(R.id.tv_value);
 				commodity1.setTag(i);
 				OrderListEntriesModel goodsModel = goods.get(i);
 				tv_position.setText(goodsModel.getProduct().getName());
 				tv_value.setText(goodsModel.getBasePrice().getFormattedValue());
 				holder.ll_commodity.addView(commodity1);
 				commodity1.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						// The tag was set from the int loop index, so the cast to Integer holds; a
 						// sixth entry gets tag 5, falls to default and shows no toast.
 						int tag=(Integer) v.getTag();
 						switch (tag) {
 						case 0:
 							Toast.makeText(context, tag+"", Toast.LENGTH_SHORT).show();
 							break;
 						case 1:
 							Toast.makeText(context, tag+"", Toast.LENGTH_SHORT).show();
 							break;
 						case 2:
 							Toast.makeText(context, tag+"", Toast.LENGTH_SHORT).show();
 							break;
 						case 3:
 							Toast.makeText(context, tag+"", Toast.LENGTH_SHORT).show();
 							break;
 						case 4:
 							Toast.makeText(context, tag+"", Toast.LENGTH_SHORT).show();
 							break;

 						default:
 							break;
 						}
 					}
 				});
 			}
 		}
 		
 		if(myIndentModels!=null){
 			holder.tv_number.setText(myIndentModels.getCode());
 			// Concatenating with an empty string shows the total price's toString output as is.
 			holder.tv_money.setText(myIndentModels.getTotalPrice()+"");
 		}
       return convertView;
 	}
       
       class ViewHolder{
    	   TextView tv_number;
    	   TextView tv_state;
    	   TextView tv_money;
    	   LinearLayout ll_commodity;
    	   TextView tv_details;
		
	}

}
