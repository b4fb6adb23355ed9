/*
 * Certificate fields kept as public Strings, read and written directly without accessors.
 */
package com.nordenor.sign.data;

/** 用户证书 */
public class UserInfoCert {
    public String certName;
    public String certIssuer;
    public String startTime;
    public String endTime;
}
