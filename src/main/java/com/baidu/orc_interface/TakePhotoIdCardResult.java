/*
 * Receives the Base64 ID-card photo with sideType 0 for the front, 1 for the back, or -1 on
 * failure.
 */
package com.baidu.orc_interface;

public interface TakePhotoIdCardResult {
    void getResult(boolean success, int sideType, String encodeImage);
}
