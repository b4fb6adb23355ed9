/*
 * Serializable holder for a batch signing reply: a list of SignedDataBean entries, one per signed
 * file. The list stays null until the setter stores it.
 */
package com.fenmevo.sdk.bridge.callback;

import java.util.ArrayList;

public class BatchHashSignBean extends com.fenmevo.sdk.bridge.param.BaseParamObj{

    private ArrayList<SignedDataBean> signedDataList;

    public ArrayList<SignedDataBean> getSignedDataList() {
        return signedDataList;
    }

    public void setSignedDataList(ArrayList<SignedDataBean> signedDataList) {
        this.signedDataList = signedDataList;
    }
}
