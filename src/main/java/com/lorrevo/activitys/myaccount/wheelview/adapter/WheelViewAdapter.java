package com.lorrevo.activitys.myaccount.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 */
public interface WheelViewAdapter {
	
	/**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     * 当改变与适配器发生联系时注册一个调用
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     * 注销以前注册的调用
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a View that displays the data at the specified position in the data set. 
     * You can either create a View manually or inflate it from an XML layout file. 
     * When the View is inflated, the parent View (GridView, ListView...) will
     * apply layout parameters defined in the cell's XML file.
     * @param index the position of the cell that wants to view from the adapter's data set.
     * @param cachedView a recycled cell View that may be able to re-used for this cell. May be null.
     * @param parent The parent that this view will eventually be attached to.
     * @return A cell View corresponding to the data at the specified position.
     * 				返回cell view指定位置
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Get a View that displays an empty wheel cell placeholder
     * 得到一个view显示wheel cell placeholder
     * @param cachedView the old view to reuse if possible
     * 					重用老view如果可能的话
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel cell placeholder view
     * 			返回wheel cell placeholder view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * get the number of items within the data set 
     */
    int getItemsCount();
}
