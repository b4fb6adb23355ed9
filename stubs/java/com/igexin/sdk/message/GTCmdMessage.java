/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: the channel
 * (PushService) delivers no message of this kind.
 */
package com.igexin.sdk.message;

/**
 * 推送 SDK 命令执行结果
 */
public class GTCmdMessage extends GTPushMessage {
}
