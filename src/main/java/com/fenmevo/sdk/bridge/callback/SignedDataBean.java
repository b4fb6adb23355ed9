/*
 * Serializable result for one signed file: a file key, the signed data string and a state.
 * Instances are gathered in BatchHashSignBean's list.
 */
package com.fenmevo.sdk.bridge.callback;

public class SignedDataBean extends com.fenmevo.sdk.bridge.param.BaseParamObj {

    private String fileKey;
    private String signedData;
    /**
     * Starts as "1", so a bean built without calling setState still reports that state.
     */
    private String state = "1";

    public String getFileKey() {
        return fileKey;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getState() {
        return state;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setState(String state) {
        this.state = state;
    }

}
