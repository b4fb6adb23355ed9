/*
 * Response body of the older calling interface, mapped from JSON through gsonUtil.json2Bean in
 * BaseActivity.
 */
package com.nordenor.sign.data;

/** 旧接口的应答：status "0000" 成功，"9999" 需重新登录 */
public class BackDate {

    private String status;
    private String msg;
    private Object data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
