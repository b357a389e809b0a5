/*
 * Adapter for an inner expandable list whose groups are ChildEntity objects and whose children are
 * the strings in each entity's childNames. Counts and items are read by position straight from the
 * list given to the constructor. Ids are positions, so they change whenever the list changes.
 * Group rows hold a name and an arrow that reflects both whether the group has children and
 * whether it is expanded; child rows hold one text.
 */
package com.lorrevo.activitys.channelcategory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.bean.ChildEntity;
import com.lorrevo.activitys.channelcategory.fragement.CategoryFragment;

import java.util.ArrayList;

/**
 * Description 二级列表：组为第二级分类名称，子项为第三级分类名称。
 * 点击和展开由 ParentAdapter 设在内层 ExpandableListView 上的监听处理。
 */
public class ChildAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<ChildEntity> mChilds;

    public ChildAdapter(Context context, ArrayList<ChildEntity> childs, CategoryFragment cf, int stateFlag) {
        this.mContext = context;
        this.mChilds = childs;
    }

    @Override
    public int getGroupCount() {
        // A null list shows as an empty list.
        return mChilds != null ? mChilds.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null childNames counts as no children, which also hides the group's arrow.
        ArrayList<String> names = mChilds.get(groupPosition).getChildNames();
        return names != null ? names.size() : 0;
    }

    @Override
    public ChildEntity getGroup(int groupPosition) {
        return mChilds.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mChilds.get(groupPosition).getChildNames().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids only need to be unique within their group, since the list combines them with
        // the group id, so the child position is enough while hasStableIds is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // The holder caches both looked-up views in the row's tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_extend_child_group_item, parent, false);
            holder = new GroupHolder();
            holder.childGroupTV = (TextView) convertView.findViewById(R.id.childGroupTV);
            holder.iv_imge = (ImageView) convertView.findViewById(R.id.iv_imge);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        ChildEntity child = getGroup(groupPosition);
        holder.childGroupTV.setText(child.getGroupName());
        // 没有第三级的分类点击后直接打开搜索页，不显示箭头
        if (getChildrenCount(groupPosition) == 0) {
            // INVISIBLE keeps the arrow's space so group names stay aligned. Both branches set
            // visibility because a recycled row may come from a group of the other kind.
            holder.iv_imge.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_imge.setVisibility(View.VISIBLE);
            // Expanded groups show the down arrow and collapsed ones the left-list icon.
            holder.iv_imge.setImageResource(isExpanded ? R.drawable.pro_arrow_down : R.drawable.pro_listicon_left);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView childChildTV;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_extend_child_child_item, parent, false);
            childChildTV = (TextView) convertView.findViewById(R.id.childChildTV);
            // Child rows store the TextView itself as the tag instead of a holder.
            convertView.setTag(childChildTV);
        } else {
            childChildTV = (TextView) convertView.getTag();
        }
        childChildTV.setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * 第三级可点击，点击由 ExpandableListView.OnChildClickListener 处理
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets ExpandableListView deliver child clicks.
        return true;
    }

    class GroupHolder {
        TextView childGroupTV;
        ImageView iv_imge;
    }
}
