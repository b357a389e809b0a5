/*
 * Binds each order to a list row showing the order code and one product preview, and turns a tap
 * on the preview or the state label into a move to the logistics screen. bindView reuses the row's
 * ViewHolder and empties the product container. It then inflates one preview from the first entry
 * and attaches listeners. Each listener builds a LogisticsMessageFragment with the order's entries
 * under "good" and its code under "code". It swaps that fragment into center_layout_5 through the
 * HomeActivity's fragment manager and pushes the change onto the back stack.
 */
package com.lorrevo.activitys.more.wlzs.adapter;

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
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.more.wlzs.fragement.LogisticsMessageFragment;
import com.lorrevo.activitys.more.wlzs.fragement.PaymentIndentFragment;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.io.Serializable;
import java.util.List;

public class LogicAdapter extends CommonListAdapter {
	private Context context;
	/**
	 * These preview views are shared across every bindView call and are reassigned on each
	 * inflate, so they only ever point at the most recently built preview.
	 */
	private TextView tv_position;
	private TextView tv_order_item_quantity;
	private TextView tv_value;
	private ImageView img_image;
	private HomeActivity homeActivity;
	public LogicAdapter(Context context, HomeActivity homeActivity, PaymentIndentFragment fragment) {
		this.context=context;
		// homeActivity must not be null, because both click listeners take their fragment manager
		// from it.
		this.homeActivity=homeActivity;
	}
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		// The cast assumes CommonListAdapter's list holds OrderListItemModel objects; any other
		// element type throws ClassCastException.
		final OrderListItemModel myIndentModels = (OrderListItemModel) list.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.item_logic, null);
			holder=new ViewHolder();
			holder.tv_number=(TextView) convertView.findViewById(R.id.tv_number);
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
			holder.ll_commodity=(LinearLayout) convertView.findViewById(R.id.ll_commodity);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		// A recycled row still holds the previews of the order it showed before, so clearing first
		// keeps previews from piling up across binds.
		holder.ll_commodity.removeAllViews();
		final List<OrderListEntriesModel> goods = myIndentModels.getEntries();
		//生成商品的需要条目
		if(goods.size()>0){
			// The bound is 1, so an order with, say, three entries still shows only its first; the
			// size check above guarantees that get(0) exists.
			for (int i=0;i<1;i++) {
				View commodity1 = LayoutInflater.from(context).inflate(R.layout.activity_commodity_item, holder.ll_commodity, false);
				tv_position=(TextView) commodity1.findViewById(R.id.tv_position);
				tv_order_item_quantity=(TextView) commodity1.findViewById(R.id.tv_order_item_quantity);
				tv_value=(TextView) commodity1.findViewById(R.id.tv_value);
				img_image=(ImageView) commodity1.findViewById(R.id.img_image);
				commodity1.setTag(i);
				final OrderListEntriesModel goodsModel = goods.get(i);
				tv_position.setText(goodsModel.getProduct().getName());
				tv_value.setText(goodsModel.getBasePrice().getFormattedValue());
				tv_order_item_quantity.setText("X "+goodsModel.getQuantity());
				// Stored image URLs lack a scheme, so "http:" is prefixed; get(0) throws when the
				// product has no images, since no size check guards it here.
				ImageLoader.getInstance().displayImage("http:"+((OrderListImagesModel) goodsModel.getProduct().getImages().get(0)).getUrl(), img_image);
				holder.ll_commodity.addView(commodity1);
				commodity1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogisticsMessageFragment logistics=new LogisticsMessageFragment();
						FragmentTransaction trans = homeActivity.getFragmentManager().beginTransaction();
						Bundle bundle=new Bundle();
						// The entries list is cast to Serializable, so the List that getEntries
						// returns must be serializable or this cast throws ClassCastException.
						bundle.putSerializable("good", (Serializable) goods);
						bundle.putString("code", myIndentModels.getCode());
						logistics.setArguments(bundle);
						trans.replace(R.id.center_layout_5, logistics);
						trans.addToBackStack(null);
						// commitAllowingStateLoss still runs the transaction after the activity
						// has saved its state, but the change may be lost if that state is later
						// restored.
						trans.commitAllowingStateLoss();
					}
				});
			}
		}
		
		//各种监听
		holder.tv_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The state label opens the same screen with the same two arguments as a tap on
				// the product preview.
				LogisticsMessageFragment logistics=new LogisticsMessageFragment();
				FragmentTransaction trans = homeActivity.getFragmentManager().beginTransaction();
		        Bundle bundle=new Bundle();
		        bundle.putSerializable("good", (Serializable) goods);
		        bundle.putString("code", myIndentModels.getCode());
		        logistics.setArguments(bundle);
				trans.replace(R.id.center_layout_5, logistics);
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();
			}
		});
		if(myIndentModels!=null){
			holder.tv_number.setText(myIndentModels.getCode());
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_number;
		TextView tv_state;
		LinearLayout ll_commodity;
	}
}
