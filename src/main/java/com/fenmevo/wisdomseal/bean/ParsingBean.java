/*
 * Holds a server reply whose code and msg describe the reply and whose data is the nested
 * DataBean. DataBean gathers status, count, time, token and permission fields in one flat type,
 * and each is filled through a setter. A field that a reply does not fill keeps its default: null
 * for objects and 0 for numbers. Nothing in either class checks the values it is given.
 */
package com.fenmevo.wisdomseal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端通用返回，data 为业务数据
 */
public class ParsingBean implements Serializable {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
    /**
     * Payload of the reply. No field is required, and no setter checks its argument.
     */
    public static class DataBean implements Serializable {
        /**
         * The numeric fields are primitives, so an absent value reads as 0 and cannot be told
         * apart from a real 0.
         */
        private int operateStatus;
        private String operateResult;
        private int alreadySeal;
        private long remainingDuration;
        private long surplusSecond;
        private int number;
        private String token;
        /**
         * getPermissions returns this same list object, or null when none was set. Changing that
         * list therefore changes the bean.
         */
        private List<String> permissions;
        private String refreshToken;

        public int getOperateStatus() {
            return operateStatus;
        }

        public void setOperateStatus(int operateStatus) {
            this.operateStatus = operateStatus;
        }

        public String getOperateResult() {
            return operateResult;
        }

        public void setOperateResult(String operateResult) {
            this.operateResult = operateResult;
        }

        public int getAlreadySeal() {
            return alreadySeal;
        }

        public void setAlreadySeal(int alreadySeal) {
            this.alreadySeal = alreadySeal;
        }

        public long getRemainingDuration() {
            return remainingDuration;
        }

        public void setRemainingDuration(long remainingDuration) {
            this.remainingDuration = remainingDuration;
        }

        public long getSurplusSecond() {
            return surplusSecond;
        }

        public void setSurplusSecond(long surplusSecond) {
            this.surplusSecond = surplusSecond;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        public void setPermissions(List<String> permissions) {
            this.permissions = permissions;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }
    }
}
