package com.lorrevo.activitys.myaccount.wheelview;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 在当前项改变时调用的接口
     * @param wheel
     *            the wheel view whose state has changed
     *            wheel view改变了状态
     * @param oldValue
     *            the old value of current item
     * @param newValue
     *            the new value of current item
     *            最新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
