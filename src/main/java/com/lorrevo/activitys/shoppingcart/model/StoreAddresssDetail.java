/*
 * Read-only cart totals after choosing store pickup, plus the chosen store's address line. Every
 * amount, including points to redeem, arrives as text, so it must be parsed before any arithmetic.
 * Any field, deliveryAddress included, is null when the response omits it.
 */
package com.lorrevo.activitys.shoppingcart.model;

/**
 * 选择门店自提后的购物车金额与门店地址（cart/address/storeid 接口）
 */
public class StoreAddresssDetail {
    private DeliveryAddress deliveryAddress;
    private String orderSubTotal;
    private String pointsToRedeem;
    private String orderDiscount;
    private String totalDiscount;
    private String shippingFee;

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getOrderSubTotal() {
        return orderSubTotal;
    }

    public String getPointsToRedeem() {
        return pointsToRedeem;
    }

    public String getOrderDiscount() {
        return orderDiscount;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public String getShippingFee() {
        return shippingFee;
    }

    /**
     * 门店地址
     */
    public static class DeliveryAddress {
        /**
         * Only the street line of the store address is mapped.
         */
        private String line1;

        public String getLine1() {
            return line1;
        }
    }
}
