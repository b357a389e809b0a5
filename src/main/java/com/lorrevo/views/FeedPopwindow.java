/*
 * Shows a popup list of five fixed feedback categories with single-choice checkboxes and writes
 * the chosen one into a supplied TextView on submit. Building the window dims the host activity to
 * 0.4 alpha, and the dismiss listener sets it back to 1. Checkbox taps update the isSelected map
 * and beSelectedData, and onClick reads beSelectedData when the submit button is pressed.
 */
package com.lorrevo.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.lorrevo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedPopwindow extends PopupWindow implements View.OnClickListener {

	public FeedPopwindow(Context context, TextView tv_feedtype) {
		// The cast requires an Activity; any other Context type throws ClassCastException here.
		mActivity = (Activity) context;
		inflater = LayoutInflater.from(mActivity);
		this.tv_feedtype = tv_feedtype;
		initWindow();

	}

	private Activity mActivity;
	private LayoutInflater inflater;
	TextView tv_feedtype;
	Button bt_submit;
	// 判断是否点击--标记map（key为选项的位置,value为是否选中）
	private Map<Integer, Boolean> isSelected;
	private static final String[] strs = new String[] { "功能意见", "页面意见", "新的需求", "操作意见", "其他" };
	List<String> mList;

	// 被选择的数据列表
	private List<String> beSelectedData = new ArrayList<String>();

	private void initWindow() {
		View view = inflater.inflate(R.layout.feeltypepop, null);
		this.setContentView(view);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(DeviceUtil.dip2px(mActivity, 300));
		this.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popshape));
		// Dimming is applied when the popup is built, not when it is shown; only a dismiss
		// restores full alpha.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.4f;
		mActivity.getWindow().setAttributes(lp);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setOnDismissListener(new PopupWindow.OnDismissListener() // 添加pop窗口关闭事件
				{

					@Override
					public void onDismiss() {
						onPopWindowMiss();
					}
				});
		initEvents(view);

	}

	private void initEvents(View view) {
		if (isSelected != null) {
			isSelected = null;
		}
		// Every position starts unchecked, and any earlier choice held in beSelectedData is
		// discarded.
		isSelected = new HashMap<Integer, Boolean>();
		RefreshListView feedtype_listview = (RefreshListView) view.findViewById(R.id.feedtype_listview);
		bt_submit = (Button) view.findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		mList = new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			mList.add(strs[i]);
		}
		for (int i = 0; i < strs.length; i++) {
			isSelected.put(i, false);
		}
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}

		ListAdapter adapter = new ListAdapter(mActivity, mList);
		feedtype_listview.setAdapter(adapter);
		feedtype_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter.notifyDataSetChanged();
	}

	class ViewHolder {
		CheckBox checkBox;
		TextView tv_content;
	}

	class ListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<String> data;

		public ListAdapter(Context context, List<String> data) {

			this.context = context;
			this.data = data;
			initLayoutInflater();
		}

		void initLayoutInflater() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the click listener and checked state are set again on every
			// call for the current position.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_feedtype, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_feedtype);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
			}
			// 点击CheckBox时切换选中状态（单选）
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps flip this position and clear all others, so at most one entry is true
					// and beSelectedData holds at most one label. Example: with item 2 checked,
					// tapping item 2 leaves all unchecked and the list empty; tapping item 4
					// instead checks only item 4.
					boolean cur = isSelected.get(position);

					if (cur) {
						cur = false;
					} else {
						cur = true; // 取反
					}
					Set<Integer> set = isSelected.keySet();
					for (Integer inte : set) {

						isSelected.put(inte, false);
					}
					isSelected.put(position, cur);

					ListAdapter.this.notifyDataSetChanged();
					beSelectedData.clear();
					if (cur) {
						beSelectedData.add(data.get(position).toString());
					}

				}
			});
			holder.tv_content.setText(data.get(position).toString());
			// The checked state comes from isSelected rather than from the recycled CheckBox, so a
			// reused row shows the mark of its new position.
			holder.checkBox.setChecked(isSelected.get(position));
			return convertView;
		}

	}

	private void onPopWindowMiss() {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 1f;
		mActivity.getWindow().setAttributes(lp);

	}

	@Override
	public void onClick(View v) {

		// Dismissing first restores the activity alpha; with nothing selected the TextView keeps
		// its old text.
		if (v == bt_submit) {
			dismiss();
			if (beSelectedData.size() > 0) {
				tv_feedtype.setText(beSelectedData.get(0).toString());
			}
		}

	}

}
