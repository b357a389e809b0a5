/*
 * Base class for fragments that handle the back key themselves: subclasses supply onBackPressed
 * and may override refreshUi. Each onStart registers the fragment with a host activity that
 * implements BackHandledInterface, so the most recently started fragment is the selected one.
 */
package com.lorrevo.components;

import android.app.Activity;

/**
 * 需要自行处理返回键的Fragment基类。
 * 显示时（onStart）告诉宿主Activity（实现了BackHandledInterface）当前选中的是自己。
 */
public abstract class BackHandledFragment extends BaseFragment {

	/**
	 * 返回键被按下时调用
	 * 
	 * @return true 表示已自行处理，宿主不再处理
	 */
	public abstract boolean onBackPressed();

	/**
	 * 刷新界面，子类按需覆盖
	 */
	public void refreshUi() {
	}

	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getActivity();
		if (activity instanceof BackHandledInterface) {
			// 告诉宿主Activity，当前显示的是本Fragment
			((BackHandledInterface) activity).setSelectedFragment(this);
		}
	}
}
