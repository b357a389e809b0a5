package com.lorrevo.activitys.myaccount.wheelview;

/**
 * Listener told when a wheel begins scrolling and when that scrolling ends, each time with the
 * wheel itself.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 在滚动时调用的接口
     * @param wheel
     *            the wheel view whose state has changed.
     *            滚动是wheel view改变了状态
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 在滚动结束时调用的接口
     * @param wheel
     *            the wheel view whose state has changed.
     *            wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
