/*
 * List adapter for the product lines of one order. Each row shows the image, name, price and
 * quantity of an OrderListEntriesModel, and rows are recycled through a Holder stored in the view
 * tag. Clicking any row opens an OrderDetailFragment for the whole order held in model: the
 * fragment is added over center_layout_4 while the host fragment mf is hidden, and the transaction
 * goes on the back stack. updataList swaps in a new entry list and redraws.
 */
package com.lorrevo.activitys.productdetail.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrevo.R;
import com.lorrevo.activitys.myaccount.fragement.MyAccountMyIndentFragment;
import com.lorrevo.activitys.myaccount.fragement.OrderDetailFragment;
import com.lorrevo.activitys.myaccount.model.OrderListEntriesModel;
import com.lorrevo.activitys.myaccount.model.OrderListImagesModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.util.List;

public class ProductChildViewAdapter extends BaseAdapter{
	Context mContext;
	public List<OrderListEntriesModel> data;
	public MyAccountMyIndentFragment mf;
	/**
	 * The order whose code, object and delivery mode are passed to the detail fragment; it is the
	 * same for every row.
	 */
	OrderListItemModel model;
	
	public ProductChildViewAdapter(Context context,
			MyAccountMyIndentFragment mf,OrderListItemModel model,List<OrderListEntriesModel> data){
		this.mContext = context;
		this.data = data;
		this.mf =mf;
		this.model =model;
	}
	/**
	 * The list reference is replaced, not copied, and notifyDataSetChanged makes the list redraw
	 * from it.
	 */
	public void updataList(List<OrderListEntriesModel> data){
		this.data=data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OrderListEntriesModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when nothing is recycled; its child views are cached in a
		// Holder tag, so every field must be set again on each call.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_orderlist_item, null);
			holder = new Holder();
			holder.view=convertView.findViewById(R.id.view);
			holder.imgIcon = (ImageView)convertView.findViewById(R.id.iv_layout_order);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_layout_order_name);
			holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_layout_order_price);
			holder.ll_indentlist=(RelativeLayout)convertView.findViewById(R.id.ll_indentlist);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		final OrderListEntriesModel bean = getItem(position);
		if (null != bean) {
			// The divider is hidden under the last row only: with 3 entries, position 2 hides it
			// while positions 0 and 1 show it.
			if (position == data.size()-1) {
				holder.view.setVisibility(View.GONE);
			}else {
				holder.view.setVisibility(View.VISIBLE);
			}
		   	// Only the first product image is loaded, and only when at least one exists; its URL
		   	// is prefixed with "http:".
		   	if(bean.getProduct().getImages()!=null&&bean.getProduct().getImages().size()>0){
	             ImageLoader.getInstance().displayImage("http:"+((OrderListImagesModel) bean.getProduct().getImages().get(0)).getUrl(), holder.imgIcon);	
	       }
		   	holder.tvName.setText(bean.getProduct().getName());
		   	holder.tvPrice.setText(
	                bean.getTotalPrice().getFormattedValue().replace("￥", "¥"));
		   	// A quantity of 2 shows as "X2".
		   	holder.tv_count.setText("X" + bean.getQuantity());
		   
		}
		// The listener is set on every row, even when bean is null, and always opens the same
		// order.
		holder.ll_indentlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				OrderDetailFragment order = new OrderDetailFragment();
				order.setMf(mf);
				// 得到管理者
				FragmentTransaction f= mf.getFragmentManager()
						.beginTransaction();
				Bundle args = new Bundle();
				args.putString("orderId", model.getCode());
				args.putSerializable("good",model);
				args.putString("deliverMode",model.getInfinityDeliveryMode());
				order.setArguments(args);
				f.add(R.id.center_layout_4, order);
				f.hide(mf);
				// 把这个fragment添加到返回栈里面
				f.addToBackStack(null);
				// This commit is allowed even after the host's state has been saved, at the cost
				// of losing the transaction if that state is restored.
				f.commitAllowingStateLoss();
			}
		});
		return convertView;
	}
	
	class Holder {
		ImageView imgIcon;
		TextView tvName;
		TextView tvPrice;
		View view;
		RelativeLayout ll_indentlist;
		TextView tv_count;
	}
	

}
