/*
 * Serializable data holder for one seal's details, filled and read through paired setters and
 * getters with no validation or conversion. Every value except the signature image and the user
 * list is kept as a String, including dates, counts and status. getSealImg is an alias that reads
 * the same field as getMoulageData. The list and the byte array are stored and returned by
 * reference, and the nested User type holds per-user records that only this class can name.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 印文数据
 */

public class YXDSealData implements Serializable {

    private String sealName; //印文名称
    private String sealCode; //印文编码
    private String sealType; //印文印章种类
    private String sealRelateType; //印章关联用户种类
    private String sealRelateName; //印章关联用户名称
    /**
     * Also returned by getSealImg, so setting this value changes both getters; no separate image
     * field stands behind that name.
     */
    private String moulageData; //印模base64图片
    private String userName; //印章持有者名称
    private String idCard; //印章持有者证件号
    private ArrayList<User> userList; //关联平台用户
    /**
     * Raw image bytes, unlike the base64 text in moulageData; the array is held by reference, so a
     * caller that edits the array passed to setSealUserImg or returned by getSealUserImg changes
     * this object's data.
     */
    private byte[] sealUserImg; //印章签名图片
    private String invalidDate; //印章到期时间
    private String signId; //签署印章编号
    private String state; //印章状态
    private String certType; //证书类型
    private String algorithm; //证书算法
    private String projectNo; //项目编号
    private String applyId; //申请编码
    /**
     * Stored as text here, whereas User.availableNum is an Integer, so comparing the two needs an
     * explicit conversion.
     */
    private String availableNum; //可用次数

    public String getAlgorithm() {
        return algorithm;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getAvailableNum() {
        return availableNum;
    }

    public String getCertType() {
        return certType;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getInvalidDate() {
        return invalidDate;
    }

    public String getMoulageData() {
        return moulageData;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public String getSealCode() {
        return sealCode;
    }

    public String getSealImg() {
        return getMoulageData();
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealRelateName() {
        return sealRelateName;
    }

    public String getSealRelateType() {
        return sealRelateType;
    }

    public String getSealType() {
        return sealType;
    }

    public byte[] getSealUserImg() {
        return sealUserImg;
    }

    public String getSignId() {
        return signId;
    }

    public String getState() {
        return state;
    }

    public ArrayList<User> getUserList() {
        return userList;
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

    public void setAvailableNum(String availableNum) {
        this.availableNum = availableNum;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setInvalidDate(String invalidDate) {
        this.invalidDate = invalidDate;
    }

    public void setMoulageData(String moulageData) {
        this.moulageData = moulageData;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setSealRelateName(String sealRelateName) {
        this.sealRelateName = sealRelateName;
    }

    public void setSealRelateType(String sealRelateType) {
        this.sealRelateType = sealRelateType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public void setSealUserImg(byte[] sealUserImg) {
        this.sealUserImg = sealUserImg;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The list is kept as passed, not copied, and may be null; later changes to that list show up
     * through getUserList.
     */
    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Declares fields only, with no constructor or accessors, so nothing here reads them; as a
     * non-static inner class each User keeps a reference to its enclosing YXDSealData, which is
     * also Serializable, so serializing a User writes that outer object too.
     */
    private class User implements Serializable{
        private Integer availableNum;
        private String endDate;
        private String idCard;
        private String mobile;
        private String name;
        private String startDate;
    }

}
