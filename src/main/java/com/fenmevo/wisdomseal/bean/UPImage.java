/*
 * Request body for one image upload, made of seven string fields that are set through setters and
 * read back unchanged. UploadImage wraps a list of these for a batch upload. Nothing here checks
 * that a field is filled or what its value looks like, so any field left unset stays null.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 上传图片的请求体
 */
public class UPImage implements Serializable {

    private String applyCode;
    private String useFileType;
    private String fileName;
    private String fileBase;
    /**
     * internetCode and sealCode are kept as given. SealData has an internetCode field with the
     * same name.
     */
    private String internetCode;
    private String sealCode;
    private String fileUrl;

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getUseFileType() {
        return useFileType;
    }

    public void setUseFileType(String useFileType) {
        this.useFileType = useFileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileBase() {
        return fileBase;
    }

    public void setFileBase(String fileBase) {
        this.fileBase = fileBase;
    }

    public String getInternetCode() {
        return internetCode;
    }

    public void setInternetCode(String internetCode) {
        this.internetCode = internetCode;
    }

    public String getSealCode() {
        return sealCode;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
