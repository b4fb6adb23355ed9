/*
 * Getter-only bean for one signing party: the user, object name and sign date as strings, and the
 * signing state as an int that defaults to 0.
 */
package com.nordenor.sign.activity.bean;

/** 合同签约方 */
public class ContractSubscriber {

    private String username;
    private String objectName;
    private String signdate;
    private int signstate;

    public String getUsername() {
        return username;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getSigndate() {
        return signdate;
    }

    public int getSignstate() {
        return signstate;
    }
}
