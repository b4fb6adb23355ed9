/*
 * Serializable description of a file: its suffix, name and content string. All three are written
 * only by the constructor, and no method in this class reads them back.
 */
package com.fenmevo.sdk.bridge.callback;

public class FileDataBean extends com.fenmevo.sdk.bridge.param.BaseParamObj {

    private String suffixName;
    private String fileName;
    private String file;

    public FileDataBean(String suffixName, String fileName, String file) {
        this.suffixName = suffixName;
        this.fileName = fileName;
        this.file = file;
    }

}
