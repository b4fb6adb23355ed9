/*
 * Pairs a file key with a project number, both set at construction and changeable through setters;
 * Serializable lets instances go through Java serialization.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private String fileKey;
    private String projectNo;

    public ImageBean(String fileKey, String projectNo) {
        this.fileKey = fileKey;
        this.projectNo = projectNo;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

}
