/*
 * Keeps the row data for a list widget and answers count, item and id queries from it, while
 * subclasses build each row in bindView, which getView forwards to. changeDatas installs the given
 * list reference itself, and addDatas appends to it. Both call notifyDataSetChanged so the view
 * queries again. A null list counts as zero rows.
 */
package com.renrelin.frame.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：数据放在 list 中，子类只需实现 bindView
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class CommonListAdapter extends BaseAdapter {

	/** 数据 */
	protected List list;

	public CommonListAdapter() {
	}

	/**
	 * 替换全部数据并刷新（传入的列表即成为适配器的数据，null 表示无数据）
	 */
	public void changeDatas(List<?> datas) {
		this.list = datas;
		notifyDataSetChanged();
	}

	/**
	 * 在末尾追加数据并刷新
	 */
	public void addDatas(List<?> datas) {
		if (datas != null) {
			if (list == null) {
				// The copy keeps later changes to the caller's list out of the adapter.
				list = new ArrayList(datas);
			} else {
				try {
					// A list set through changeDatas may be fixed-size or read-only; then addAll
					// throws and the rows move into a new ArrayList.
					list.addAll(datas);
				} catch (UnsupportedOperationException e) {
					// 原列表不可修改时换成可修改的副本
					List newList = new ArrayList(list);
					newList.addAll(datas);
					list = newList;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 当前数据
	 */
	public List getDatas() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		if (list == null || position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * 生成（或复用）第 position 项的视图
	 */
	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
