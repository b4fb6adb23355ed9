/*
 * Carries one certificate's data, type, code, validity window, project, holder, algorithm and
 * application id as plain strings, with a getter and setter for each field and no checks or
 * conversions. Being Serializable, the whole object can be written with Java serialization.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;

public class EncryptCertBean implements Serializable {

    /**
     * Kept as an opaque string; nothing here checks its encoding or content.
     */
    private String certData; //证书数据
    private String certType; //证书类型
    private String certCode; //证书编号
    /**
     * Both validity dates are strings; nothing here parses or compares them, so an end date before
     * the start date is stored as given.
     */
    private String startDate; //证书有效期限开始日期
    /**
     * The end date is stored under the name endStart, which its getter and setter also use.
     */
    private String endStart; //证书有效期限结束日期
    private String projectNo; //项目编号
    private String userName; //证书持有者名称
    private String algorithm; //证书算法
    private String applyId;   //申请编号

    public String getAlgorithm() {
        return algorithm;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getCertCode() {
        return certCode;
    }

    public String getCertData() {
        return certData;
    }

    public String getCertType() {
        return certType;
    }

    public String getEndStart() {
        return endStart;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setEndStart(String endStart) {
        this.endStart = endStart;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
