/*
 * Plain stand-in for the Getui push SDK (com.igexin.sdk), which can't be had: there is no push
 * channel behind it, so no client id or message is ever delivered.
 */
package com.igexin.sdk.message;

/**
 * 推送 SDK 命令执行结果
 */
public class GTCmdMessage extends GTPushMessage {
}
