/*
 * Serializable bean that pairs a document hash with a file key and a state string, through plain
 * getters and setters. Unlike SignedDataBean's state, no field here has a default, so each stays
 * null until its setter runs.
 */
package com.fenmevo.sdk.bridge.callback;

public class DocHashList extends com.fenmevo.sdk.bridge.param.BaseParamObj {

    private String docHash;
    private String fileKey;
    private String state;

    public String getDocHash() {
        return docHash;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getState() {
        return state;
    }

    public void setDocHash(String docHash) {
        this.docHash = docHash;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setState(String state) {
        this.state = state;
    }
}
