/*
 * Lets a host be told which BackHandledFragment is currently selected.
 */
package com.lorrevo.components;

public interface BackHandledInterface {
    /**
     * 设置当前的Fragmnet
     */
    public abstract void setSelectedFragment(
            BackHandledFragment selectedFragment);

}
