package com.lorrevo.activitys.channelcategory.bean;

/**
 * 自有品牌（A-Z 自有品牌列表的一项），字段同品牌
 */
public class PritModel extends SortModel {
}
