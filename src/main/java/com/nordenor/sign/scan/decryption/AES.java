package com.nordenor.sign.scan.decryption;

/** 扫码内容与令牌的 AES 加解密，与 tool.AES 同一算法、同一密钥 */
public class AES extends com.nordenor.sign.tool.AES {
}
