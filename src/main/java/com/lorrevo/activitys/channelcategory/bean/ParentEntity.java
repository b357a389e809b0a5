/*
 * Mutable bean for one top-level category holding its name, a string kept in url, and its list of
 * ChildEntity.
 */
package com.lorrevo.activitys.channelcategory.bean;

import java.util.ArrayList;

/**
 * 产品分类第一级
 */
public class ParentEntity {

    /** 分类名称 */
    private String groupName;
    /** 分类 id */
    private String url;
    /** 第二级分类 */
    private ArrayList<ChildEntity> childs;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public ArrayList<ChildEntity> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<ChildEntity> childs) {
        this.childs = childs;
    }

}
