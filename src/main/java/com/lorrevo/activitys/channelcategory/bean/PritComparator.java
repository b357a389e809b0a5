package com.lorrevo.activitys.channelcategory.bean;

/**
 * 自有品牌列表的排序，规则同品牌列表
 */
public class PritComparator extends PinyinComparator {
}
