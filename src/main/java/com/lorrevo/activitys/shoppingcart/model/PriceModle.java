/*
 * Groups three public price strings: order subtotal, total discount and order discount.
 */
package com.lorrevo.activitys.shoppingcart.model;

public class PriceModle {
    public String orderSubTotal;
    public String totalDiscount;
    public String orderDiscount;
}
