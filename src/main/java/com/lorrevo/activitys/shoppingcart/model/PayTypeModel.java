/*
 * Read-only payment channel: the key names the channel, the name is for display, and messages
 * holds its description lines. Each is null if the response omits it.
 */
package com.lorrevo.activitys.shoppingcart.model;

import java.util.List;

/**
 * 支付方式，PayTypeList.list 的一项（payment/channels 接口）
 */
public class PayTypeModel {
    private String channelKey;      // "Alipay" / "UnionPay"
    private String channelName;     // 显示的名称
    private List<String> messages;  // 该方式的说明

    public String getChannelKey() {
        return channelKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public List<String> getMessages() {
        return messages;
    }
}
