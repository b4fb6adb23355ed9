package com.fenmevo.sdk.bean;

/**
 * Answer of the device certificate DN query.
 */
public class Dn extends BaseBean {
    private String dn;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
}
