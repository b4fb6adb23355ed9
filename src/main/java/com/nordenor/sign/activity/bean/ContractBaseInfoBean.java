/*
 * Serializable, read-only bean of six contract fields, with the creation date and state kept as
 * text. It has no setters, so fields stay null unless written directly, and being Serializable
 * lets it travel in an Intent or Bundle.
 */
package com.nordenor.sign.activity.bean;

import java.io.Serializable;

/** 合同基本信息 */
public class ContractBaseInfoBean implements Serializable {

    private String name;
    private String code;
    private String originator;
    private String typeName;
    private String createDate;
    private String state;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getOriginator() {
        return originator;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getState() {
        return state;
    }
}
