/*
 * Lists the packages of a split order: each row is a sub-order titled "Package N", showing its
 * total item quantity and a horizontally scrolling strip of thumbnails. Tapping the row's
 * logistics text opens LogisticsAidFragment for that package over the owning
 * PackageLogisticsListFragment. The fragment receives the parent order id given to the constructor
 * and the sub-order code.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.home.activity.HomeActivity;
import com.lorrevo.activitys.myaccount.fragement.LogisticsAidFragment;
import com.lorrevo.activitys.myaccount.fragement.PackageLogisticsListFragment;
import com.lorrevo.activitys.myaccount.model.OrderDetailModel;
import com.lorrevo.activitys.myaccount.model.OrderListItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择包裹查看物流
 * 
 *
 */
public class PackageListAdpter extends RenrelinBaseAdapter {
	Context context;
	private PackageLogisticsListFragment mFragment;
	HomeActivity homeActivity;
	String orderId;

	public PackageListAdpter(Context context, String orderId, List<?> listDatas, PackageLogisticsListFragment mf,
			HomeActivity homeActivity) {
		// The list field comes from RenrelinBaseAdapter; getCount and getItem read it directly, so
		// it must not be null.
		this.list = listDatas;
		this.context = context;
		mFragment = mf;
		this.homeActivity = homeActivity;
		this.orderId = orderId;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int i) {
		return this.list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		Holder holder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.package_list_item, viewgroup, false);
			holder = new Holder();
			holder.package_name_info_tv = (TextView) view.findViewById(R.id.package_num_name_tv);
			holder.package_num_tv = (TextView) view.findViewById(R.id.package_num_tv);
			holder.state_tv = (TextView) view.findViewById(R.id.state_tv);
			holder.wl_tv = (TextView) view.findViewById(R.id.wl_tv);
			holder.gridView = (GridView) view.findViewById(R.id.grid);
			holder.horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
			view.setTag(holder);
		} else {

			holder = (Holder) view.getTag();
		}
		// Titles are numbered from the position, so the first package shows as 包裹1.
		holder.package_name_info_tv.setText("包裹" + (position + 1));
		ArrayList<String> imgArrayList = new ArrayList<>();

		// Items are expected to be OmsSubOrderList; any other type makes this cast throw.
		OrderDetailModel.OmsSubOrderList omsSubOrderList = (OrderDetailModel.OmsSubOrderList) this.list.get(position);

		// When the item is null, the count, thumbnails and click listener are not updated, leaving
		// whatever a recycled view last showed.
		if (null != omsSubOrderList) {

			ArrayList<OrderDetailModel.Entries> entriesArrayList = omsSubOrderList.getEntries();
			int productNum = 0;
			if (null != entriesArrayList && entriesArrayList.size() > 0) {

				// Quantities add up across entries, e.g. 2 and 3 give (共5件). Only the first image
				// of each product is used, and products without images add none.
				for (OrderDetailModel.Entries entry : entriesArrayList) {

					OrderDetailModel.Product product = entry.getProduct();
					productNum += entry.getQuantity();
					ArrayList<OrderDetailModel.ImagesInfo> imagesInfo = product.getImages();
					if (null != imagesInfo && imagesInfo.size() > 0) {

						imgArrayList.add(imagesInfo.get(0).getUrl());
					}
				}
			}
			holder.package_num_tv.setText("(共" + productNum + "件)");

			if (null != imgArrayList && imgArrayList.size() > 0) {
				setGridView(holder.gridView, imgArrayList);

				holder.gridView.setVisibility(View.VISIBLE);
			} else {

				holder.gridView.setVisibility(View.GONE);

			}

			// The listener gets an empty OrderListItemModel, the title shown above as the package
			// name, and the sub-order code.
			holder.wl_tv.setOnClickListener(new IListener(new OrderListItemModel(),
					holder.package_name_info_tv.getText().toString().trim(), this.orderId,
					omsSubOrderList.getCode()));
		}

		// Returning true only for ACTION_UP consumes the release, while moves and other events
		// pass through to the scroll view.
		holder.horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean boo = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_UP:
					boo = true;
					break;
				}
				return boo;
			}
		});
		
		return view;
	}

	/**
	 * 
	 * 动态设置商品图片横向网格布局
	 * 
	 * @param gridView
	 * @param list
	 */
	public void setGridView(GridView gridView, List<String> list) {
		// Width is fixed for five 80 dp columns plus 4 dp each, whatever the number of images; at
		// density 2 that gives 5*84*2 = 840 px, with 160 px per column.
		int size = 5;
		int length = 80;
		// The context must be an Activity, or the cast below throws.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		gridView.setLayoutParams(params); // 重点
		gridView.setColumnWidth(itemWidth); // 重点
		// Spacing is in raw pixels, not scaled by density.
		gridView.setHorizontalSpacing(5); // 间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size); // 重点

		HorizontalGridViewAdapter adapter = new HorizontalGridViewAdapter(context, list);
		gridView.setAdapter(adapter);

	}

	class Holder {
		TextView package_name_info_tv;
		TextView package_num_tv;
		TextView state_tv;
		TextView wl_tv;
		GridView gridView;
		HorizontalScrollView horizontalScrollView;
	}

	public class IListener implements View.OnClickListener {

		OrderListItemModel oModel;
		OrderListAdpter.ViewHolder mHolder;
		String name;
		String orderId;
		String childOrderNo;

		public IListener(OrderListItemModel model, String name, String orderId, String childOrderNo) {

			this.oModel = model;
			this.name = name;
			this.orderId = orderId;
			this.childOrderNo = childOrderNo;
		}

		@Override
		public void onClick(View v) {
			// Only clicks on wl_tv act; isFromChild tells the tracking screen that it was opened
			// from a package.
			int id = v.getId();

			if (id == R.id.wl_tv) {
				LogisticsAidFragment paymentfragment = new LogisticsAidFragment();
				FragmentManager fm = mFragment.getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("aidnumber", this.orderId);
				bundle.putString("packageName", this.name);
				bundle.putSerializable("good", this.oModel);
				bundle.putString("childOrderNo", this.childOrderNo);
				bundle.putBoolean("isFromChild", true);
				paymentfragment.setArguments(bundle);

				transaction.add(R.id.center_layout_4, paymentfragment);
				transaction.hide(mFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
		}
	}

}
