/*
 * Mutable two-field bean with plain getters and setters; nothing checks or defaults the values, so
 * an unset field reads as null.
 */
package com.lorrevo.activitys.channelcategory.bean;

/**
 * 收藏夹（商品关注列表 products/wishlist 的一项）
 */
public class AttentionModel {

    /** 收藏夹名称 */
    private String name;
    /** 收藏夹编码 */
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
