/*
 * Holds the inputs for ID card and business licence recognition and authentication. It is a plain
 * holder with getters and setters and no checks or defaults, so every field starts as null until
 * it is set. All images are carried as Base64 text in Strings.
 */
package com.baidu.orc_interface;

/**
 * AZTCapureIdCard 识别和认证接口的请求参数
 */
public class DetectBean {
    /** 服务地址 */
    private String serviceUrl;
    /** 账号 */
    private String account;
    /** 密码 */
    private String password;
    /** 身份证正面照片 (Base64) */
    private String idcardFrontImg;
    /** 身份证反面照片 (Base64)，可空 */
    private String idcardBackImg;
    /** 项目编号 */
    private String projectNo;
    /** 营业执照照片 (Base64) */
    private String licenseImg;
    /** 营业执照认证数据 (JSON) */
    private String licenseJson;
    /** 企业认证类型："2" 走 V4 接口，其余走 V3 */
    private String companyAuthType;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns the password exactly as it was set; nothing here masks or encodes it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdcardFrontImg() {
        return idcardFrontImg;
    }

    public void setIdcardFrontImg(String idcardFrontImg) {
        this.idcardFrontImg = idcardFrontImg;
    }

    public String getIdcardBackImg() {
        return idcardBackImg;
    }

    public void setIdcardBackImg(String idcardBackImg) {
        this.idcardBackImg = idcardBackImg;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public String getLicenseImg() {
        return licenseImg;
    }

    public void setLicenseImg(String licenseImg) {
        this.licenseImg = licenseImg;
    }

    /**
     * Returns the raw JSON string as the caller set it; it is not parsed or validated here.
     */
    public String getLicenseJson() {
        return licenseJson;
    }

    public void setLicenseJson(String licenseJson) {
        this.licenseJson = licenseJson;
    }

    public String getCompanyAuthType() {
        return companyAuthType;
    }

    public void setCompanyAuthType(String companyAuthType) {
        this.companyAuthType = companyAuthType;
    }
}
