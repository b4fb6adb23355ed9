/*
 * Receives the authBusinessLicense outcome; on success the third argument holds the reply's
 * sub_msg.
 */
package com.baidu.orc_interface;

public interface AuthBusinessResult {
    void getResult(boolean success, String errorMessage, String companyName);
}
