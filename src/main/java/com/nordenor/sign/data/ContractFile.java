/*
 * Serializable contract-file record with only getters, so it can travel in Intent extras or a
 * Bundle. The nested Subscriber holds one signer's id, username, keyword, sign date and sign
 * state, all as Strings.
 */
package com.nordenor.sign.data;

import java.io.Serializable;

/** 合同文件（旧接口） */
public class ContractFile implements Serializable {

    private String contractFileId;
    private String code;
    private String name;
    private String state;
    private String isSign;

    public String getContractFileId() {
        return contractFileId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getIsSign() {
        return isSign;
    }

    /** 合同文件的签约人 */
    public static class Subscriber implements Serializable {

        private String id;
        private String username;
        private String keyword;
        private String signdate;
        private String signstate;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getSigndate() {
            return signdate;
        }

        public String getSignstate() {
            return signstate;
        }
    }
}
