/*
 * Holds a whole cart: the order total and unit count as strings, plus three lists built from JSON
 * array text. Each list setter first replaces its list with a new empty one. If the text is
 * non-empty, it then parses the text as a JSONArray and wraps each element in a CartEntriesModel
 * or CartPromotionsModel through setDatas. A JSONException is logged under TAG and not rethrown,
 * so after a setter runs its list is present, though it may be empty or only partly filled.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.welvilio.agent.android.instrumentation.Instrumented;
import com.welvilio.agent.android.instrumentation.JSONArrayInstrumentation;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.lorrevo.baseModel.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 购物车列表数据接口
 */
@Instrumented
public class CartModel extends BaseModel {

    private static final String   TAG = "CartModel";

    private List<CartPromotionsModel>     orderPromotionsModels;
    private List<CartEntriesModel>        entriesModels;
    private String                        orderTotal;
    private String                        totalUnitCount;
    private List<CartPromotionsModel>     productPromotionsModels;

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }


    /**
     * Returns null until setAppliedProductPromotions has run.
     */
    public List<CartPromotionsModel> getProductPromotionsModels() {
        return productPromotionsModels;
    }

    public void setAppliedProductPromotions(String appliedProductPromotions) {

        // The list is reset before parsing, so a call with empty text clears earlier promotions
        // and leaves an empty list.
        productPromotionsModels = new ArrayList<CartPromotionsModel>();

        if (!StringUtil.isEmpty(appliedProductPromotions)) {
            try {
                JSONArray array = JSONArrayInstrumentation.init(appliedProductPromotions);
                // Example: text holding two objects yields two CartPromotionsModel items in array
                // order. If the second element is not an object, getJSONObject throws; the first
                // item stays in the list and the error is logged.
                for (int i = 0; i < array.length(); i++) {
                    CartPromotionsModel productPromotionsModel = new CartPromotionsModel();
                    productPromotionsModel.setDatas(array.getJSONObject(i));
                    this.productPromotionsModels.add(productPromotionsModel);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    public String getTotalUnitCount() {
        return totalUnitCount;
    }

    public void setTotalUnitCount(String totalUnitCount) {
        this.totalUnitCount = totalUnitCount;
    }

    /**
     * Returns null until setEntries has been called.
     */
    public List<CartEntriesModel> getEntriesModels() {
        return entriesModels;
    }

    public void setEntries(String entries) {

        // Uses the same reset-then-parse pattern, turning each array element into one
        // CartEntriesModel in array order.
        entriesModels = new ArrayList<CartEntriesModel>();

        if (!StringUtil.isEmpty(entries)) {
            try {
                JSONArray array = JSONArrayInstrumentation.init(entries);
                for (int i = 0; i < array.length(); i++) {
                    CartEntriesModel entriesModel = new CartEntriesModel();
                    entriesModel.setDatas(array.getJSONObject(i));
                    this.entriesModels.add(entriesModel);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }


    public List<CartPromotionsModel> getOrderPromotionsModels() {
        return orderPromotionsModels;
    }

    public void setAppliedOrderPromotions(String appliedOrderPromotions) {

        // Order-level promotions are parsed exactly like product-level ones but kept in a separate
        // list, which getOrderPromotionsModels returns.
        orderPromotionsModels = new ArrayList<CartPromotionsModel>();

        if (!StringUtil.isEmpty(appliedOrderPromotions)) {
            try {
                JSONArray array = JSONArrayInstrumentation.init(appliedOrderPromotions);
                for (int i = 0; i < array.length(); i++) {
                    CartPromotionsModel orderPromotionsModel = new CartPromotionsModel();
                    orderPromotionsModel.setDatas(array.getJSONObject(i));
                    this.orderPromotionsModels.add(orderPromotionsModel);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

}
