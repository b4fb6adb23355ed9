package com.nordenor.sign.tool.document;

/** 文件类型判断 */
public class GetFilesUtils {

    /** 文件名以 .pdf 结尾（不分大小写）时为 0，否则为 1 */
    public static int isPDf(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".pdf") ? 0 : 1;
    }
}
