/*
 * Four string fields exposed through getters only; with no setters or constructor, every value
 * stays null unless written into the fields directly.
 */
package com.nordenor.sign.activity.bean;

/** 名称/值，状态/数量 */
public class BaseBean {

    private String name;
    private String value;
    private String state;
    private String number;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getState() {
        return state;
    }

    public String getNumber() {
        return number;
    }
}
