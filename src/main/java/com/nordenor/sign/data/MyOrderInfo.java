/*
 * Order record for a bought package. Every value, the amount and date included, is a String, so
 * callers parse or format them themselves. The fields have no setters, so from outside they can
 * only be set by reflection.
 */
package com.nordenor.sign.data;

/** 套餐订单 */
public class MyOrderInfo {

    private String orderId;
    private String orderAmout;
    private String orderDate;
    private String packageName;
    private String payChannel;
    private String payState;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmout() {
        return orderAmout;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayState() {
        return payState;
    }
}
