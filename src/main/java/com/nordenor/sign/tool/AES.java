package com.nordenor.sign.tool;

/**
 * 密码、令牌的 AES 加解密：jiami/jiemi 用应用的传输密钥，updateJiami/updateJiemi 用给定的密钥。
 * 与签署组件的 AES 同一算法、同一密钥，服务端对两者一样解密。
 */
public class AES extends org.ebookdroid.pdfdroid.analysis.AES {
}
