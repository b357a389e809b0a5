/*
 * Holds a stock level as a code and a lower-case code. Both are stored exactly as given, with no
 * conversion between them. CartProductModel.setStockLevelStatus fills one through setDatas.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.lorrevo.baseModel.BaseModel;

public class StockLevelModel extends BaseModel {
    private String code;
    private String codeLowerCase;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeLowerCase() {
        return codeLowerCase;
    }

    public void setCodeLowerCase(String codeLowerCase) {
        this.codeLowerCase = codeLowerCase;
    }

}
