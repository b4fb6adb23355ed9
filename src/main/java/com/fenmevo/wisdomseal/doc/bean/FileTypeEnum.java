/*
 * Lists file categories, each with an explicit int code from 0 to 12 that equals its position.
 * getFileType returns that code. Because the codes are written out, reordering the constants would
 * not change them.
 */
package com.fenmevo.wisdomseal.doc.bean;

/**
 * 文件类型
 */
public enum FileTypeEnum {
    TYPE_DOC(0),
    TYPE_DOC_WORD(1),
    TYPE_DOC_EXCEL(2),
    TYPE_DOC_PDF(3),
    TYPE_DOC_PPT(4),
    TYPE_AUDIO(5),
    TYPE_IMAGE(6),
    TYPE_VIDEO(7),
    TYPE_OTHER_TXT(8),
    TYPE_OTHER_ZIP(9),
    TYPE_OTHER_RAR(10),
    TYPE_OTHER_APK(11),
    TYPE_OTHER(12);

    private final int fileType;

    FileTypeEnum(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }
}
