/*
 * Builds contract API URLs by appending a method name to one fixed base, with no encoding or
 * separator added.
 */
package com.nordenor.sign.base;

/** 合同接口地址 */
public class BaseDataURL {

    private static final String CONTRACT_URL = "https://ht.contracts-app.example/mobile/";

    /** 例如 getContractURL("findContractToDo") */
    public static String getContractURL(String name) {
        return CONTRACT_URL + name;
    }
}
