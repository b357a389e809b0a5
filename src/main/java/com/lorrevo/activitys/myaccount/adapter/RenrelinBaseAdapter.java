package com.lorrevo.activitys.myaccount.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：只保存数据 list，计数、取项和视图都由子类自己实现
 * （与 CommonListAdapter 不同，子类直接重写 getView，没有 bindView）。
 */
public abstract class RenrelinBaseAdapter extends BaseAdapter {

	/**
	 * 子类直接赋值和读取的数据
	 */
	protected List<?> list;

}
