/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: a message as
 * PushService hands it to the app's GTIntentService.
 */
package com.igexin.sdk.message;

/**
 * 通知消息
 */
public class GTNotificationMessage extends GTPushMessage {

    private final String taskId;
    private final String messageId;
    private final String title;
    private final String content;

    public GTNotificationMessage(String taskId, String messageId, String title, String content,
                                 String appid, String pkgName, String clientId) {
        super(appid, pkgName, clientId);
        this.taskId = taskId;
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
