/*
 * Serializable value object carrying three independent strings: an apply code, an internet code
 * and a file URL. The setters store each value as given, with no validation, and any field never
 * set reads back as null.
 */
package com.fenmevo.wisdomseal.data;

import java.io.Serializable;

public class UploadResult implements Serializable {

    private String applyCode;
    private String internetCode;
    private String fileUrl;

    public String getApplyCode() {
        return applyCode;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getInternetCode() {
        return internetCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setInternetCode(String internetCode) {
        this.internetCode = internetCode;
    }
}
