/*
 * Batch upload body that wraps a list of UPImage. The list is kept as passed, so later changes to
 * it show through getList.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 批量上传图片的请求体
 */
public class UploadImage implements Serializable {

    private List<UPImage> list;

    public UploadImage(List<UPImage> list) {
        this.list = list;
    }

    public List<UPImage> getList() {
        return list;
    }
}
