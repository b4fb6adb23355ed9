/*
 * Response body of the contract API: a code string, a message and a data value of any JSON shape.
 */
package com.nordenor.sign.data;

/** 合同接口的应答：code "0" 成功，"9999" 需重新登录 */
public class ContractBackData {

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
