/*
 * Adapts an array to WheelView. The count is the array length, and each row is a single-line,
 * centred TextView showing an element's text. Empty rows are blank TextViews built the same way.
 * Rows are reused when the wheel passes back a TextView; otherwise a new one is created.
 */
package com.lorrevo.activitys.myaccount.wheelview.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器：每一项是一行居中的文字（元素的 toString()）。
 * @param <T> 元素类型
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		// The array is kept by reference, so later changes to its elements show up the next time
		// the wheel rebuilds.
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An out-of-range index returns null, which WheelView replaces with a plain View.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view = getTextView(cachedView);
		T item = items[index];
		// A null element shows as empty text rather than the word null.
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = getTextView(cachedView);
		view.setText("");
		return view;
	}

	/**
	 * 复用或新建一行文字
	 */
	private TextView getTextView(View cachedView) {
		// Only a TextView is reused; any other cached view is replaced by a new one.
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView view = new TextView(context);
		// Padding is 8 dp converted to pixels; at density 2 that is 16 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setTextColor(0xFF333333);
		// One line with an end ellipsis keeps every row the same height, which WheelView relies on
		// when it measures only the first row.
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
