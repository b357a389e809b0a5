/*
 * Feeds a GridView with one square ImageView per address, creating the views itself instead of
 * inflating a layout. getView reuses any recycled ImageView and sizes new ones from the grid's
 * column width. It then fixes scheme-less addresses and hands loading to the shared ImageLoader.
 */
package com.lorrevo.activitys.myaccount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 包裹列表里横向一行的商品图片：每格一张图，格宽由 GridView 的列宽决定，高与宽相同。
 * 地址形如 "//host/path" 时前面补 "http:"。
 */
public class HorizontalGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> urls;

	public HorizontalGridViewAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.urls = list;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused; null or any other view gets a new one.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 正方形格子：高取列宽，取不到时用 80dp
			int size = 0;
			if (parent instanceof GridView) {
				size = ((GridView) parent).getColumnWidth();
			}
			if (size <= 0) {
				// The fallback is 80dp in pixels: at density 2.0 that is 160 px.
				size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			}
			// Height is fixed when the view is created, so recycled views keep it even if the
			// column width later changes.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		}
		String url = getItem(position);
		// Other addresses, including null, go to ImageLoader unchanged.
		if (url != null && url.startsWith("//")) {
			url = "http:" + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}

}
