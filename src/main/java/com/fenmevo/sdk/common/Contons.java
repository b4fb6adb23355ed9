/*
 * Holds a single public string constant used as a tag-shaped marker.
 */
package com.fenmevo.sdk.common;

public class Contons {
    /**
     * 上格式：外部二维码扫签
     */
    public static final String QR_SIGN_PC = "<aztYXDPCQrSign>";
}
