/*
 * Binds a two-level category list in which each ParentEntity is a group row and each of its
 * ChildEntity items is shown as its own nested ExpandableListView, driven by a ChildAdapter.
 * Tapping a group row, or expanding a nested list whose child has no child names, swaps a
 * SearchFragment into a container through the hosting CategoryFragment's fragment manager.
 * stateFlag, fixed at construction, picks that container and is passed on in the fragment
 * arguments. Taps on rows inside a nested list are forwarded as three positions to the listener
 * registered with setOnChildTreeViewClickListener.
 */
package com.lorrevo.activitys.channelcategory.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.bean.ChildEntity;
import com.lorrevo.activitys.channelcategory.bean.ParentEntity;
import com.lorrevo.activitys.channelcategory.fragement.CategoryFragment;
import com.lorrevo.activitys.home.fragement.SearchFragment;

import java.util.ArrayList;

/**
 * Description 一级列表
 *
 */
public class ParentAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Supplies the fragment manager for every search transaction and is handed to each nested
     * ChildAdapter.
     */
    private CategoryFragment cf;

    private ArrayList<ParentEntity> mParents;
    private OnChildTreeViewClickListener mTreeViewClickListener;
    /**
     * Reassigned on every getGroupView call, so it holds the row bound most recently and is only
     * meaningful inside that call.
     */
    private GroupHolder holder = null;
    /**
     * Values 0 and 1 both target center_layout_1, and 2 to 5 target center_layout_2 to
     * center_layout_5; the constructor always overwrites this default.
     */
    int stateFlag = 1; //已进入的哪个 二级页面

    public ParentAdapter(Context mContext, ArrayList<ParentEntity> parents, CategoryFragment cf, int stateFlag) {
        this.mContext = mContext;
        this.mParents = parents;
        this.cf = cf;
        this.stateFlag = stateFlag;
    }

    @Override
    public ChildEntity getChild(int groupPosition, int childPosition) {
        return mParents.get(groupPosition).getChilds().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // A null children list counts as zero children rather than failing.
        return mParents.get(groupPosition).getChilds() != null ? mParents.get(groupPosition).getChilds().size() : 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // convertView is ignored, so every bind builds a fresh nested list, adapter and set of
        // listeners.
        ExpandableListView eListView = getExpandableListView();

        final ChildEntity child = getChild(groupPosition, childPosition);
        // Wraps only this child in a new one-element list, so each nested list is backed by just
        // its own child.
        ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
        childs.add(child);
        ChildAdapter mChildAdapter = new ChildAdapter(mContext, childs, cf, 2);
        eListView.setAdapter(mChildAdapter);
        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPositionB, int childPositionB, long id) {
                if (mTreeViewClickListener != null) {
                    // Reports the outer group and child positions captured from this bind, plus
                    // the row index clicked inside the nested list; groupPositionB is not passed
                    // on.
                    mTreeViewClickListener.onClickPosition(groupPosition, childPosition, childPositionB);
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // A child with no child names has nothing to show when expanded, so expanding
                // opens the search screen for it directly.
                if (child.getChildNames().size() == 0) {
                    SearchFragment seekFragment = new SearchFragment();
                    FragmentTransaction fragmentTransaction = cf.getFragmentManager().beginTransaction();
                    //创建bundle对象
                    Bundle bundle = new Bundle();
                    //加入基本数据
                    bundle.putString("childName", child.getGroupName());
                    // Here the child's id is sent as childId, whereas a group-row tap sends the
                    // group's url under the same key.
                    bundle.putString("childId", child.getId());
                    bundle.putString("brand", "brand");
                    bundle.putInt("stateFlag", stateFlag);
                    //fragment关联bundle
                    seekFragment.setArguments(bundle);
                    // Chooses the container from stateFlag: 0 or 1 maps to center_layout_1, and 2
                    // to 5 map to their matching layouts.
                    if (stateFlag == 0 || stateFlag == 1) {
                        fragmentTransaction.replace(R.id.center_layout_1, seekFragment);
                    } else if (stateFlag == 2) {
                        fragmentTransaction.replace(R.id.center_layout_2, seekFragment);
                    } else if (stateFlag == 3) {
                        fragmentTransaction.replace(R.id.center_layout_3, seekFragment);
                    } else if (stateFlag == 4) {
                        fragmentTransaction.replace(R.id.center_layout_4, seekFragment);
                    } else if (stateFlag == 5) {
                        fragmentTransaction.replace(R.id.center_layout_5, seekFragment);
                    }
                    // Putting the transaction on the back stack lets Back return to this category
                    // list.
                    fragmentTransaction.addToBackStack(null);
                    // Allows the commit even after the host has saved its state, at the cost that
                    // the change can be lost if that state is restored.
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    // Grows the nested list to fit a header row plus one row per child name; with
                    // 3 names and the dimension resolving to 40 px, the height is (3 + 1) * 40 =
                    // 160 px. The float dimension is truncated to int before the multiply.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (child.getChildNames().size() + 1) * (int) mContext.getResources().getDimension(R.dimen.parent_expandable_list_height));
                    eListView.setLayoutParams(layoutParams);
                }

            }
        });
        eListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing shrinks the list back to the single header-row height it was created
                // with.
                AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) mContext.getResources().getDimension(R.dimen.parent_expandable_list_height));
                eListView.setLayoutParams(layoutParams1);
            }
        });
        return eListView;
    }

    /**
     * Creates a nested list sized to one row, with no dividers and no default group indicator, so
     * only the row layouts draw separators and arrows.
     */
    public ExpandableListView getExpandableListView() {
        ExpandableListView mExpandableListView = new ExpandableListView(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.parent_expandable_list_height));
        mExpandableListView.setLayoutParams(layoutParams);
        //使列表项之间没有分隔符
        mExpandableListView.setDividerHeight(0);
        mExpandableListView.setChildDivider(null);
        //不显示系统的默认分组指示器
        mExpandableListView.setGroupIndicator(null);
        return mExpandableListView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParents.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null parent list yields zero groups.
        return mParents != null ? mParents.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      int[] groupResId = new int[]{R.drawable.pro_listicon_01,R.drawable.pro_listicon_02,R.drawable.pro_listicon_03,
                                       R.drawable.pro_listicon_05,R.drawable.pro_listicon_06,R.drawable.pro_listicon_07,
                                       R.drawable.pro_listicon_08};
        // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_extend_parent_group_item,
                    null);
            holder = new GroupHolder(convertView);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Rebinds on every call because a recycled row still shows the text and icon of the group
        // it held before.
        holder.update(mParents.get(groupPosition));
        // The listener is replaced on each bind so the captured groupPosition matches the group
        // this row now shows.
        holder.ll_parentGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchFragment seekFragment = new SearchFragment();
                FragmentTransaction fragmentTransaction = cf.getFragmentManager().beginTransaction();
                //创建bundle对象
                Bundle bundle = new Bundle();
                //加入基本数据
                bundle.putString("childName", mParents.get(groupPosition).getGroupName());
                // The group's url, not an id, goes under the childId key.
                bundle.putString("childId", mParents.get(groupPosition).getUrl());
                LogUtil.e("2", mParents.get(groupPosition).getGroupName());
                bundle.putString("brand", "brand");
                bundle.putInt("stateFlag", stateFlag);
                //fragment关联bundle
                seekFragment.setArguments(bundle);
                if (stateFlag == 0 || stateFlag == 1) {
                    fragmentTransaction.replace(R.id.center_layout_1, seekFragment);
                } else if (stateFlag == 2) {
                    fragmentTransaction.replace(R.id.center_layout_2, seekFragment);
                } else if (stateFlag == 3) {
                    fragmentTransaction.replace(R.id.center_layout_3, seekFragment);
                } else if (stateFlag == 4) {
                    fragmentTransaction.replace(R.id.center_layout_4, seekFragment);
                } else if (stateFlag == 5) {
                    fragmentTransaction.replace(R.id.center_layout_5, seekFragment);
                }
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        // The arrow drawable follows the expanded state that the list passes in on each bind.
        if (isExpanded) {
            holder.iv_img.setImageResource(R.drawable.pro_arrow_down);
        } else {
            holder.iv_img.setImageResource(R.drawable.pro_listicon_left);
        }
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The outer list never treats its child rows as selectable; clicks on them are handled by
        // each nested list's own child-click listener.
        return false;
    }

    class GroupHolder {
        private TextView parentGroupTV;
        private ImageView iv_log;
        private ImageView iv_img;
        private LinearLayout ll_parentGroup;//parent_group

        public GroupHolder(View mView) {
            parentGroupTV = (TextView) mView.findViewById(R.id.parentGroupTV);
            iv_log = (ImageView) mView.findViewById(R.id.iv_log);
            iv_img = (ImageView) mView.findViewById(R.id.iv_img);
            ll_parentGroup = (LinearLayout) mView.findViewById(R.id.ll_parentGroup);
        }

        /**
         * Picks the group icon by exact match on the group name, falling back to pro_listicon_01
         * for any other name. The name must be non-null because equals is called on it after
         * setText.
         */
        public void update(ParentEntity model) {
            parentGroupTV.setText(model.getGroupName());
            if (model.getGroupName().equals("皮肤护理")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_01);
            } else if (model.getGroupName().equals("头发护理")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_02);
            } else if (model.getGroupName().equals("食品")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_08);
            } else if (model.getGroupName().equals("个人护理")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_03);
            } else if (model.getGroupName().equals("美丽彩妆")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_05);
            } else if (model.getGroupName().equals("美体健康")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_06);
            } else if (model.getGroupName().equals("辣妈萌宝")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_07);
            } else if (model.getGroupName().equals("男士护理")) {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_09);
            } else {
                iv_log.setBackgroundResource(R.drawable.pro_listicon_01);
            }
        }
    }

    /**
     * The listener is read at click time, so it can be set after rows are bound; while it is null,
     * nested-row clicks are not reported.
     */
    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener mTreeViewClickListener) {
        this.mTreeViewClickListener = mTreeViewClickListener;
    }

    /**
     * Callback through which the adapter reports a tapped row three levels deep: outer group,
     * child within that group, and row within the child's nested list.
     */
    public interface OnChildTreeViewClickListener {
        /**
         * 监听TreeView的点击事件，然后传给Adapter
         *
         * @param groupPosition
         * @param childPosition
         * @param childGroupPosition
         */
        void onClickPosition(int groupPosition, int childPosition, int childGroupPosition);
    }
}
