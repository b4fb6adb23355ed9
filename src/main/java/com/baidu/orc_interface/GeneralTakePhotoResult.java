/*
 * Receives the general photo as Base64, or false with null when the read fails.
 */
package com.baidu.orc_interface;

public interface GeneralTakePhotoResult {
    void getResult(boolean success, String encodeResult);
}
