package com.lorrevo.activitys.myaccount.wheelview;

/**
 * Listener for a click on a wheel item, given the wheel and the clicked item's index.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * 在当前项点击时调用的接口
     * @param wheel
     *            the wheel view
     *            wheel view
     * @param itemIndex
     *            the item index
     *            itemIndex
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
