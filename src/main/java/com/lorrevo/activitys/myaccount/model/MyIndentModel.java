package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 我的订单页只用它声明一个列表，没有读写任何字段；订单数据见 OrderListItemModel
 */
public class MyIndentModel implements Serializable {

}
