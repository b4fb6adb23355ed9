/*
 * Serializable bean of seven independent string fields, each with a plain getter and setter and no
 * checks. Every field stays null until its setter runs. It extends this package's BaseParamObj,
 * not the param package's class of the same name that the sibling beans extend. Code typed against
 * one base class therefore cannot accept objects of the other hierarchy.
 */
package com.fenmevo.sdk.bridge.callback;

public class SignCodeParsing extends BaseParamObj {

    private String url;
    private String type;
    private String fileId;
    private String codeUuid;
    private String revoSign;
    private String sealType;
    private String sealId;

    public String getCodeUuid() {
        return codeUuid;
    }

    public String getFileId() {
        return fileId;
    }

    public String getRevoSign() {
        return revoSign;
    }

    public String getSealId() {
        return sealId;
    }

    public String getSealType() {
        return sealType;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setCodeUuid(String codeUuid) {
        this.codeUuid = codeUuid;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setRevoSign(String revoSign) {
        this.revoSign = revoSign;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
