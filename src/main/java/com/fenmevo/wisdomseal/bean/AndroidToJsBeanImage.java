/*
 * Holds one image for a callback as four strings: the base64 content produced by a readAsDataURL
 * read, the file name, the suffix type and the attachment id, each with a plain getter and setter.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;

/**
 * 图片回调
 */
public class AndroidToJsBeanImage implements Serializable {

    private String file;//(file readAsDataURL 方式获取的base64字符串)
    private String fileName;//(文件名称)
    private String suffixName;//(文件后缀名的类型)
    private String annex;//(附件ID)


    public String getAnnex() {
        return annex;
    }

    public String getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public void setAnnex(String annex) {
        this.annex = annex;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }
}
