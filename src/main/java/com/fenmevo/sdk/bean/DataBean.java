package com.fenmevo.sdk.bean;

import com.google.gson.h_2;

import java.io.Serializable;

/**
 * 统一调用方法接口返回的JSON数据解析实体类
 */
public class DataBean implements Serializable {
    //{"code":"200","message":"数据返回为json","data":{}}
    public String code;  //"200" 表示成功
    public String message;  //接口返回的信息
    /**
     * Kept as h_2 rather than a typed class, so the caller parses its contents.
     */
    public h_2 data; //"data" 里面是返回的数据
}
