/*
 * Settings-page entry made of a title and an int icon value. Both are fixed by the constructor
 * because the class has no setters.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 印控台设置页的一项：标题和图标
 */
public class PlatformSettingBean implements Serializable {

    private String title;
    private int img;

    public PlatformSettingBean(String title, int img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }
}
