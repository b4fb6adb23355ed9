/*
 * Read-only message record whose contractId ties a message to a contract; createTime is a String
 * and is never parsed here.
 */
package com.nordenor.sign.data;

/** 消息 */
public class NewsInfo {

    private String title;
    private String content;
    private String createTime;
    private String contractId;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContractId() {
        return contractId;
    }
}
