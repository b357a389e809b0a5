/*
 * Mutable bean for one brand row: display name, code and sort letters.
 */
package com.lorrevo.activitys.channelcategory.bean;

/**
 * 品牌（A-Z 品牌列表的一项）
 */
public class SortModel {

    /** 品牌名称 */
    private String name;
    /** 品牌编码 */
    private String code;
    /** 拼音首字母 A-Z，其他为 "#" */
    private String sortLetters;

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

    /**
     * Read by PinyinComparator and SortAdapter; null sorts as '#' and shows no section header.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
