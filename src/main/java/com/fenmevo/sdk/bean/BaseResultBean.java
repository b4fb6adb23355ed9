/*
 * Holds a server reply's code, message and raw JSON data, and reports success only when both the
 * code and the data allow it.
 */
package com.fenmevo.sdk.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Response wrapper that keeps data as a raw JsonElement value for the caller to read.
 */
public class BaseResultBean implements Serializable {

    private String code;  //"code":"200"
    private String message;  //"message":"数据返回为json"
    private JsonElement data; //"data":{}

    public String getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only when data is non-null and code is "200"; for example code "200" with null data
     * gives false, and code "500" with any data gives false.
     */
    public boolean isSuccess(){
        if (getData() != null){
            if (code != null && code.equals("200") || code == "200"){
                return true;
            }
        }
        return false;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
