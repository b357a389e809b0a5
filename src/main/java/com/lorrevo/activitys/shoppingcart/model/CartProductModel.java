/*
 * Describes the product inside a cart entry: a name, a code and two delivery flags kept as
 * strings, a list of images parsed from JSON array text, and nested member-price and stock-level
 * models. Each nested object is built by passing the raw value to a new model's setDatas. The
 * image list is instead reset and then refilled one element at a time, and a JSONException is
 * logged under TAG and swallowed. CartEntriesModel.setProduct creates instances of this class.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.baseModel.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * CartEntriesModel.class 中类
 */
@Instrumented
public class CartProductModel extends BaseModel implements Serializable {
    private String name;
    private List<CartImageModel> imageModels;
    private CartPriceModel memberModel;
    private String code;
    private String isClickCollectAllowed;
    private String isHomeDeliveryAllowed;
    private StockLevelModel stockLevelStatus;
    private static final String TAG = "CartProductModel";

    public StockLevelModel getStockLevelStatus() {
        return stockLevelStatus;
    }


    /**
     * Each call replaces stockLevelStatus with a fresh StockLevelModel filled from the raw value,
     * rather than updating the existing one.
     */
    public void setStockLevelStatus(String StockLevelStatus) {
        StockLevelModel stockLevelModel = new StockLevelModel();
        stockLevelModel.setDatas(StockLevelStatus);
        this.stockLevelStatus = stockLevelModel;
    }

    public String getIsClickCollectAllowed() {
        return isClickCollectAllowed;
    }

    public void setIsClickCollectAllowed(String isClickCollectAllowed) {
        this.isClickCollectAllowed = isClickCollectAllowed;
    }

    public String getIsHomeDeliveryAllowed() {
        return isHomeDeliveryAllowed;
    }

    public void setIsHomeDeliveryAllowed(String isHomeDeliveryAllowed) {
        this.isHomeDeliveryAllowed = isHomeDeliveryAllowed;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CartImageModel> getImages() {
        return imageModels;
    }

    public void setImages(String images) {

        // The list is cleared first, so empty input gives an empty list. A parse error partway
        // through keeps the images already added.
        imageModels = new ArrayList<CartImageModel>();

        if (!StringUtil.isEmpty(images)) {
            try {
                JSONArray array = JSONArrayInstrumentation.init(images);
                for (int i = 0; i < array.length(); i++) {
                    CartImageModel imageModel = new CartImageModel();
                    imageModel.setDatas(array.getJSONObject(i));
                    this.imageModels.add(imageModel);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    public CartPriceModel getMemberModel() {
        return memberModel;
    }

    /**
     * The value is stored as memberModel and read back through getMemberModel.
     */
    public void setMemberPrice(String memberPrice) {
        CartPriceModel memberModel = new CartPriceModel();
        memberModel.setDatas(memberPrice);
        this.memberModel = memberModel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
