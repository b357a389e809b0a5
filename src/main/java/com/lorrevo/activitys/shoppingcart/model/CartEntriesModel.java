/*
 * Represents one cart line as plain string fields plus nested price and product models. The price
 * and product setters take a raw value and wrap it in a new CartPriceModel or CartProductModel
 * through that model's setDatas. Each call therefore replaces the earlier nested object rather
 * than updating it, and the getters return the wrapped model under a different name.
 * CartModel.setEntries builds one of these for each element of its entries array.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.lorrevo.baseModel.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * CartModel.class 里面类
 */
public class CartEntriesModel extends BaseModel implements Serializable{
    private String entryNumber;
    private String quantity;
    private CartPriceModel basePriceModel;
    private CartPriceModel totalPriceModel;
    private CartProductModel productModels;
    private List<CartConsumedEntriesModel> entriesModels;
    private String oldPrice;
    private String actualPrice;
    /**
     * Defaults to false; only setCgift changes it.
     */
    private boolean isCgift=false;

    public String getEntryNumber() {
        return entryNumber;
    }

    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public CartPriceModel getBasePriceModel() {
        return basePriceModel;
    }

    /**
     * Takes the unparsed value rather than a model and stores a fresh CartPriceModel, which
     * getBasePriceModel returns.
     */
    public void setBasePrice(String basePrice) {
        CartPriceModel basePriceModel = new CartPriceModel();
        basePriceModel.setDatas(basePrice);
        this.basePriceModel = basePriceModel;
    }

    public CartPriceModel getTotalPriceModel() {
        return totalPriceModel;
    }

    public void setTotalPrice(String totalPrice) {
        CartPriceModel totalPriceModel = new CartPriceModel();
        totalPriceModel.setDatas(totalPrice);
        this.totalPriceModel = totalPriceModel;
    }

    public CartProductModel getProductModels() {
        return productModels;
    }

    /**
     * The value is kept in productModels, which holds a single CartProductModel, not a list.
     */
    public void setProduct(String product) {
        CartProductModel productModels = new CartProductModel();
        productModels.setDatas(product);
        this.productModels = productModels;
    }

    public List<CartConsumedEntriesModel> getEntriesModels() {
        return entriesModels;
    }

    public void setEntriesModels(List<CartConsumedEntriesModel> entriesModels) {
        this.entriesModels = entriesModels;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public boolean isCgift() {
        return isCgift;
    }

    public void setCgift(boolean cgift) {
        isCgift = cgift;
    }
}
