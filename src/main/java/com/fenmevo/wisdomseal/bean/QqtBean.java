/*
 * Stores one project platform as an id, a name and a value, with a getter and setter for each. The
 * no-argument constructor leaves every field null to be filled later through setters. id is a
 * boxed Long and can be null.
 */
package com.fenmevo.wisdomseal.bean;

/**
 * 项目平台（yqt.db 表 QQT_BEAN）：名称和平台地址
 */
public class QqtBean implements java.io.Serializable {

    private Long id;
    private String name;
    private String value;

    public QqtBean(Long id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public QqtBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
