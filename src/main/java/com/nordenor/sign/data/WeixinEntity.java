/*
 * Mutable WeChat Pay order holder. Unlike the other records in this package it has setters, so
 * callers fill orderId, fee and appId themselves; the fee is a String.
 */
package com.nordenor.sign.data;

/** 微信支付中的订单 */
public class WeixinEntity {

    private String orderId;
    private String fee;
    private String appId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
