/*
 * Mutable price pair shared by cart entry prices and product member prices. value is numeric text
 * for calculation and formattedValue is ready-made display text. Both are strings and null until
 * set.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.lorrevo.baseModel.BaseModel;

import java.io.Serializable;

/**
 * 价格 {value, formattedValue}：CartEntriesModel 的 basePrice/totalPrice，CartProductModel 的 memberPrice
 */
public class CartPriceModel extends BaseModel implements Serializable {
    private String value;
    private String formattedValue;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public void setFormattedValue(String formattedValue) {
        this.formattedValue = formattedValue;
    }
}
