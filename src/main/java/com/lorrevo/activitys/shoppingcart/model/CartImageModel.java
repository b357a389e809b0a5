/*
 * Mutable holder for one cart product image URL; the URL is protocol-relative, so a scheme must be
 * added before loading.
 */
package com.lorrevo.activitys.shoppingcart.model;

import com.lorrevo.baseModel.BaseModel;

import java.io.Serializable;

/**
 * CartProductModel.class 中的图片，url 形如 "//host/path"
 */
public class CartImageModel extends BaseModel implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
