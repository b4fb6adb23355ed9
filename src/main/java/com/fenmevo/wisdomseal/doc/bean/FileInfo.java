/*
 * Describes one local file as a list row: its name, type code, path, size, suffix, update time and
 * directory flag. getItemType always returns the content type, so every FileInfo is laid out as a
 * file row. FolderItem returns the folder type instead.
 */
package com.fenmevo.wisdomseal.doc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 本地文件信息
 */
public class FileInfo implements Serializable, MultiItemEntity {

    /**
     * fileName and fileType are public fields. fileType has no getter or setter and is read and
     * written directly.
     */
    public String fileName;
    public int fileType;
    private String fileLocalPath;
    private long fileSize;
    private String fileSuffix;
    private long updateDate;
    /**
     * directory stays false until it is set.
     */
    private boolean directory;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    @Override
    public int getItemType() {
        return ItemUiTypeEnum.ITEM_UI_TYPE_CONTENT.getItemUiType();
    }
}
