package com.lorrevo.activitys.myaccount.wheelview;

/**
 * Text source for a wheel: item count, text per index (which may be null), and the longest length,
 * or -1 for the default width.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     *         返回值为wheel item或者空
     */
    String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1
     *         返回为项长度或者-1
     */
    int getMaximumLength();
}
