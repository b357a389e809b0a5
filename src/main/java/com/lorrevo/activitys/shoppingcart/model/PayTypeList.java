/*
 * Wraps a list of PayTypeModel that starts empty; setList replaces it with the caller's list.
 */
package com.lorrevo.activitys.shoppingcart.model;

import java.util.ArrayList;
import java.util.List;

public class PayTypeList{
    private List<PayTypeModel> list=new ArrayList<>();

    public List<PayTypeModel> getList() {
        return list;
    }

    public void setList(List<PayTypeModel> list) {
        this.list = list;
    }
}
