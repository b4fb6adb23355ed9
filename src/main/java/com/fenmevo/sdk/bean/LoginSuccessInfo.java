/*
 * Holds the account data returned after login: the session token, user identity and contact
 * fields, office and top-level office details, audit and authentication states, counters,
 * permissions and flags. Each field has a plain getter and setter with no validation. The int
 * fields read 0 when never set, while strings, lists and the Boolean hasContract read null, so
 * "absent" looks different depending on the field's type. Being Serializable, the whole object can
 * be written with Java serialization.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录成功的返回数据
 */

public class LoginSuccessInfo implements Serializable {
    /**
     * Stored as given; nothing here checks its format or expiry.
     */
    private String token;
    private String authorizeId;
    private String userId;
    private String loginName;
    private String email;
    private String cellPhone;
    private String officeId;
    private String officeName;
    private String address;
    private String name;
    /**
     * state, userType, daiqianshou, daiqianzhang and authState are primitives, so an unset value
     * reads as 0 rather than null and cannot be told apart from a real 0.
     */
    private int state;
    private int userType;
    private String idCard;
    /**
     * Read and written through getPermission and setPermission, whose names are singular while the
     * field is plural, so field-based and accessor-based mapping see different names.
     */
    private List<String> permissions;
    private String topOfficeId;
    private String topOfficeName;
    private int daiqianshou;
    private int daiqianzhang;
    private String contactName;
    /**
     * haveSignPwd, isdealer and auditstate are strings, not booleans or numbers, so any check on
     * them has to compare text.
     */
    private String haveSignPwd;
    private String isdealer;
    private String auditstate;
    private int authState; //认证状态

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this object; the
     * field is declared below its accessors.
     */
    public List<String> getAccountCancellation() {
        return accountCancellation;
    }

    public void setAccountCancellation(List<String> accountCancellation) {
        this.accountCancellation = accountCancellation;
    }

    private List<String> accountCancellation;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    private String contactPhone;

    /**
     * Boxed Boolean that is null when unset, so unboxing it in a condition throws
     * NullPointerException in that case.
     */
    public Boolean getHasContract() {
        return hasContract;
    }

    public void setHasContract(Boolean hasContract) {
        this.hasContract = hasContract;
    }

    private Boolean hasContract;
    private String dataScope;
    private String officeAuditState;
    /**
     * The field and its accessors all use the spelling topOfficeEmali, unlike officeEmail.
     */
    private String topOfficeEmali;
    private String topOfficeAuditState;

    public String getOfficeAuditState() {
        return officeAuditState;
    }

    public void setOfficeAuditState(String officeAuditState) {
        this.officeAuditState = officeAuditState;
    }

    public String getTopOfficeEmali() {
        return topOfficeEmali;
    }

    public void setTopOfficeEmali(String topOfficeEmali) {
        this.topOfficeEmali = topOfficeEmali;
    }

    public String getTopOfficeAuditState() {
        return topOfficeAuditState;
    }

    public void setTopOfficeAuditState(String topOfficeAuditState) {
        this.topOfficeAuditState = topOfficeAuditState;
    }

    public String getOfficeEmail() {
        return officeEmail;
    }

    public void setOfficeEmail(String officeEmail) {
        this.officeEmail = officeEmail;
    }

    private String officeEmail;

    public String getIsdealer() {
        return isdealer;
    }

    public void setIsdealer(String isdealer) {
        this.isdealer = isdealer;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getTopOfficeId() {
        return topOfficeId;
    }

    public void setTopOfficeId(String topOfficeId) {
        this.topOfficeId = topOfficeId;
    }

    public String getTopOfficeName() {
        return topOfficeName;
    }

    public void setTopOfficeName(String topOfficeName) {
        this.topOfficeName = topOfficeName;
    }

    public int getDaiqianshou() {
        return daiqianshou;
    }

    public void setDaiqianshou(int daiqianshou) {
        this.daiqianshou = daiqianshou;
    }

    public int getDaiqianzhang() {
        return daiqianzhang;
    }

    public void setDaiqianzhang(int daiqianzhang) {
        this.daiqianzhang = daiqianzhang;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthorizeId(String authorizeId) {
        this.authorizeId = authorizeId;
    }

    public String getAuthorizeId() {
        return authorizeId;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public List<String> getPermission() {
        return permissions;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setPermission(List<String> permissions) {
        this.permissions = permissions;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Writes the same idCard field that getIdCard reads, though the two sit apart in the class.
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getHaveSignPwd() {
        return haveSignPwd;
    }

    public void setHaveSignPwd(String haveSignPwd) {
        this.haveSignPwd = haveSignPwd;
    }

    public String getAuditstate() {
        return auditstate;
    }

    public void setAuditstate(String auditstate) {
        this.auditstate = auditstate;
    }

    public int getAuthState() {
        return authState;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }
}
