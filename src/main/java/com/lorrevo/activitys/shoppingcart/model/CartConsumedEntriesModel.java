/*
 * Holds one consumed cart entry as three strings: quantity, the order entry number it refers to,
 * and an adjusted unit price. It extends BaseModel and is Serializable, and CartPromotionsModel
 * keeps lists of it.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.lorrevo.baseModel.BaseModel;

import java.io.Serializable;

public class CartConsumedEntriesModel extends BaseModel implements Serializable{
    private String quantity;
    private String orderEntryNumber;
    private String adjustedUnitPrice;

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOrderEntryNumber() {
        return orderEntryNumber;
    }

    public void setOrderEntryNumber(String orderEntryNumber) {
        this.orderEntryNumber = orderEntryNumber;
    }

    public String getAdjustedUnitPrice() {
        return adjustedUnitPrice;
    }

    public void setAdjustedUnitPrice(String adjustedUnitPrice) {
        this.adjustedUnitPrice = adjustedUnitPrice;
    }
}
