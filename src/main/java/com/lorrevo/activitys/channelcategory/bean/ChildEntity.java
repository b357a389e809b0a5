/*
 * Mutable bean for one second-level category and its third-level entries.
 */
package com.lorrevo.activitys.channelcategory.bean;

import java.util.ArrayList;

/**
 * 产品分类第二级，带第三级的名称和 id（同一下标对应同一分类）
 */
public class ChildEntity {

    /** 分类名称 */
    private String groupName;
    /** 分类 id */
    private String id;
    /** 第三级分类名称 */
    private ArrayList<String> childNames;
    /** 第三级分类 id */
    private ArrayList<String> childId;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getChildNames() {
        return childNames;
    }

    public void setChildNames(ArrayList<String> childNames) {
        this.childNames = childNames;
    }

    /**
     * The getters return the stored lists themselves, so a caller that changes them changes the
     * entity; nothing here keeps the name and id lists the same length.
     */
    public ArrayList<String> getChildId() {
        return childId;
    }

    public void setChildId(ArrayList<String> childId) {
        this.childId = childId;
    }

}
