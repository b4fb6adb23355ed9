/*
 * Serializable value carrying one signed-data string, set by the constructor and read through the
 * public field.
 */
package com.fenmevo.sdk.bridge.callback;

import java.io.Serializable;

public class CertSignCallback implements Serializable {

    public String signedData;

    public CertSignCallback(String signedData) {
        this.signedData = signedData;
    }
}
