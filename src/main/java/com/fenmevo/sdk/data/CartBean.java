package com.fenmevo.sdk.data;

/**
 * One entry of the folder path bar: its name and icon.
 */
public class CartBean implements java.io.Serializable {
    private String name;
    private int resId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
