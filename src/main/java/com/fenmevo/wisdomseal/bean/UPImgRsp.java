/*
 * Holds the file details an upload reply returns: an id, a path, a state and a seal ID. All four
 * are strings filled through setters and stay null when absent. sealId has the same name as
 * SealData's sealId field.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 文件上传返回的文件信息
 */
public class UPImgRsp implements Serializable {

    private String fileId;
    private String filePath;
    private String fileState;
    private String sealId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileState() {
        return fileState;
    }

    public void setFileState(String fileState) {
        this.fileState = fileState;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }
}
