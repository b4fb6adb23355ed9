package com.fenmevo.sdk.bean;

/**
 * Answer whose data is a string (often encrypted or JSON text).
 */
public class DataSouceBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
