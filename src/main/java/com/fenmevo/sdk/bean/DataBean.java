package com.fenmevo.sdk.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * 统一调用方法接口返回的JSON数据解析实体类
 */
public class DataBean implements Serializable {
    //{"code":"200","message":"数据返回为json","data":{}}
    public String code;  //"200" 表示成功
    public String message;  //接口返回的信息
    /**
     * Kept as JsonElement rather than a typed class, so the caller parses its contents.
     */
    public JsonElement data; //"data" 里面是返回的数据
}
