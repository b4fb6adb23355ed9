/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: the channel
 * (PushService) delivers no message of this kind.
 */
package com.igexin.sdk.message;

/**
 * 透传消息
 */
public class GTTransmitMessage extends GTPushMessage {

    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload, String appid, String pkgName, String clientId) {
        super(appid, pkgName, clientId);
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
