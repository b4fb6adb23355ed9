/*
 * Serializable, getter-only bean for one contract row. All fields are strings (the id, code, name,
 * type name, originator, creator name, creation date and org id) except state, an int that reads 0
 * when unset. Being Serializable lets a row be passed as an Intent extra.
 */
package com.nordenor.sign.activity.bean;

import java.io.Serializable;

/** 合同列表中的一项 */
public class ContractListDetailsBean implements Serializable {

    private String id;
    private String code;
    private String name;
    private int state;
    private String typeName;
    private String originator;
    private String createByName;
    private String createDate;
    private String orgid;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getOriginator() {
        return originator;
    }

    public String getCreateByName() {
        return createByName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getOrgid() {
        return orgid;
    }
}
