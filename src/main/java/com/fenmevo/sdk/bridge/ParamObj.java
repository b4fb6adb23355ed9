/*
 * The nested parameter block of a JsToBean: four optional strings with getters and setters and no
 * checks.
 */
package com.fenmevo.sdk.bridge;

/**
 * Parameters of a bridge call from the H5 page.
 */
public class ParamObj implements java.io.Serializable {
    private String applyId;
    private String project;
    /**
     * Kept as a plain string in memory. Because the class is Serializable, it is written out with
     * the rest of the object.
     */
    private String privateKey;
    /**
     * The certificate data as the page sent it, stored unchanged.
     */
    private String certData;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }
}
