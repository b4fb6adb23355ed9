/*
 * Callback payload describing one file, with a suffix, a file name and the file content held as a
 * string. It extends BaseH5Callback. All three values come in through the constructor, can be
 * replaced later through the setters, and are stored without any checks, so null or empty values
 * pass through unchanged.
 */
package com.fenmevo.sdk.bridge.callback;

import com.fenmevo.sdk.bridge.BaseH5Callback;

public class FileCallback extends BaseH5Callback {

    private String suffixName;
    private String fileName;
    private String file;

    public FileCallback(String suffixName, String fileName, String file) {
        this.suffixName = suffixName;
        this.fileName = fileName;
        this.file = file;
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
