/*
 * Immutable holder for the payment result string, set once in the constructor.
 */
package com.fenmevo.wisdomseal.pay.bean;

import java.io.Serializable;

/**
 * 支付结果，回调给页面
 */
public class PayCallback implements Serializable {

    private final String result;

    public PayCallback(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
