/*
 * Serializable wrapper for a single sign string, fixed when the object is constructed.
 */
package com.fenmevo.sdk.bridge.callback;

public class ParamEncryptionBean  extends com.fenmevo.sdk.bridge.param.BaseParamObj {

    private String sign;

    public ParamEncryptionBean(String sign) {
        this.sign = sign;
    }

}
