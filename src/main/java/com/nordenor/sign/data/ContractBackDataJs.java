/*
 * Same three fields as ContractBackData under a separate type; code and message are Strings and
 * data stays an untyped Object.
 */
package com.nordenor.sign.data;

/** 合同接口的应答（data 为 JSON 对象或数组） */
public class ContractBackDataJs {

    private String code;
    private String message;
    private Object data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
