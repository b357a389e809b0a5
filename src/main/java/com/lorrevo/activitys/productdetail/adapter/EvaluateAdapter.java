/*
 * Binds Evaluate items from the inherited list into rows of the evaluate_list_item layout, showing
 * the name, date and comment. New rows are inflated and their three text views are cached in a
 * ViewHolder stored as the row's tag. Recycled rows reuse that holder without further lookups.
 */
package com.lorrevo.activitys.productdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.lorrevo.R;
import com.lorrevo.activitys.productdetail.model.Evaluate;

/**
 * 评论列表：每行显示评论人、时间和评论内容
 */
public class EvaluateAdapter extends CommonListAdapter {

	private LayoutInflater inflater;

	public EvaluateAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the list attaches it itself.
			convertView = inflater.inflate(R.layout.evaluate_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast requires every list element to be an Evaluate; any other type throws
		// ClassCastException.
		Evaluate evaluate = (Evaluate) list.get(position);
		holder.tv_name.setText(evaluate.getName());
		holder.tv_time.setText(evaluate.getDate());
		holder.tv_comment.setText(evaluate.getComment());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment;
	}
}
