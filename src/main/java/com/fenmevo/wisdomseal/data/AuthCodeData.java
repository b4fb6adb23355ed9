/*
 * Serializable holder for two strings, a sign authorization code and certificate data, set and
 * read through plain accessors with no checks; unset fields stay null.
 */
package com.fenmevo.wisdomseal.data;

import java.io.Serializable;

public class AuthCodeData implements Serializable {

    private String signAuthCode;
    private String certData;

    public String getCertData() {
        return certData;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }
}
