/*
 * Brand adapter variant that keeps all of SortAdapter's grouping and click behavior and changes
 * only the row layout.
 */
package com.lorrevo.activitys.channelcategory.adapter;

import android.content.Context;

import com.lorrevo.R;
import com.lorrevo.activitys.channelcategory.bean.PritModel;
import com.lorrevo.activitys.channelcategory.fragement.CategoryFragment;

import java.util.List;

/**
 * Description 自有品牌列表：与品牌列表同样按拼音首字母分组，只是行布局不同。
 */
public class PritAdapter extends SortAdapter {

    public PritAdapter(Context mContext, List<PritModel> list, CategoryFragment cf) {
        super(mContext, list, cf);
        // This runs after SortAdapter's field initializer, so it overrides the default; the layout
        // must still contain catalog and title views.
        itemLayout = R.layout.activity_brand_item;
    }
}
