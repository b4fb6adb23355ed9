/*
 * Read-only contract summary with id, code, name, type name, a user name, creation date and state,
 * all kept as Strings. It has no setters, so values cannot be changed through this class.
 */
package com.nordenor.sign.data;

/** 合同（旧接口） */
public class iContract {

    private String contractId;
    private String code;
    private String name;
    private String typeName;
    private String userName;
    private String createDate;
    private String state;

    public String getContractId() {
        return contractId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getState() {
        return state;
    }
}
