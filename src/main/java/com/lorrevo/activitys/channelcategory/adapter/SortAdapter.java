/*
 * List adapter for brand rows, shared with PritAdapter, which only swaps the row layout. getView
 * binds each SortModel and shows its letter header only on the first row of its section. Each
 * row's click opens a SearchFragment for that brand inside the category fragment's container.
 * Sections are the char values of the first sort letter and are found by a linear scan, so headers
 * group rows correctly only when the list is already sorted by letter, as PinyinComparator orders
 * it.
 */
package com.lorrevo.activitys.channelcategory.adapter;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.bean.SortModel;
import com.lorrevo.activitys.channelcategory.fragement.CategoryFragment;
import com.lorrevo.activitys.home.fragement.SearchFragment;

import java.util.List;

/**
 * Description 品牌列表：按拼音首字母分组，每组第一行显示字母。
 * 点击一行在分类页（center_layout_2）打开该品牌的商品搜索。
 */
public class SortAdapter extends BaseAdapter {
    private Context mContext;
    private List<? extends SortModel> list;
    /** 行布局：品牌列表与自有品牌列表各用其一 */
    protected int itemLayout = R.layout.activity_letter_item;
    private CategoryFragment cf;

    public SortAdapter(Context mContext, List<? extends SortModel> list, CategoryFragment cf) {
        this.mContext = mContext;
        this.list = list;
        this.cf = cf;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(itemLayout, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SortModel model = list.get(position);
        // 每组第一行显示字母
        int section = getSectionForPosition(position);
        // Rows with letters A, A, B give sections 'A', 'A', 'B', so positions 0 and 2 match their
        // section's first row and show a header, while position 1 hides it. Rows with null or
        // empty letters get section '#', but the scan skips such rows, so they never show a
        // header.
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.title.setText(model.getName());
        // The listener is replaced on every bind; a recycled row would otherwise open the brand of
        // an earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrand(model);
            }
        });
        return convertView;
    }

    /**
     * 打开品牌商品列表：SearchFragment 有 childBrand 和 childId 时按品牌查询 products/{code}?type=BRAND
     */
    private void openBrand(SortModel model) {
        SearchFragment seekFragment = new SearchFragment();
        // Uses the category fragment's manager and replaces center_layout_2, so cf must be
        // attached when a row is clicked.
        FragmentTransaction fragmentTransaction = cf.getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Both childName and childBrand carry the brand name, and childId carries its code.
        bundle.putString("childName", model.getName());
        bundle.putString("childId", model.getCode());
        bundle.putString("childBrand", model.getName());
        bundle.putString("brand", "brand");
        bundle.putInt("stateFlag", 2);
        seekFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.center_layout_2, seekFragment);
        // The back stack entry lets Back return to the brand list.
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss avoids an exception when a row is clicked after state was saved,
        // but the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 某一行的字母（首字符）
     */
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        // Returns the first char as an int without upper-casing it; null or empty letters map to
        // '#'.
        return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
    }

    /**
     * 第一个以该字母开头的行，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            // Both sides are upper-cased, so 'a' and 'A' rows share one section and one header.
            if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        TextView catalog;
        TextView title;
    }
}
