/*
 * Represents one applied promotion: a description and the cart entries it consumed.
 * setConsumedEntries resets cModels to an empty list. It then parses non-empty JSON array text
 * into one CartConsumedEntriesModel per element, logging and swallowing any JSONException.
 * CartModel builds these for both order and product promotions.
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
 * CartModel.class 中类
 */
@Instrumented
public class CartPromotionsModel extends BaseModel {
    private String description;
    /**
     * Null until setConsumedEntries runs; read through getcModels.
     */
    private List<CartConsumedEntriesModel> cModels;
    private static final String TAG = "CartPromotionsModel";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CartConsumedEntriesModel> getcModels() {
        return cModels;
    }

    public void setConsumedEntries(String consumedEntries) {

        cModels = new ArrayList<CartConsumedEntriesModel>();

        // Because the list is filled as the loop goes, elements before a failing one stay in
        // cModels.
        if (!StringUtil.isEmpty(consumedEntries)) {
            try {
                JSONArray array = JSONArrayInstrumentation.init(consumedEntries);
                for (int i = 0; i < array.length(); i++) {
                    CartConsumedEntriesModel cModel = new CartConsumedEntriesModel();
                    cModel.setDatas(array.getJSONObject(i));
                    this.cModels.add(cModel);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }


}
