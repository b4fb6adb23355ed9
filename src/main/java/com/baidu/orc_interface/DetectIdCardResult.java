/*
 * Receives the detectIdCardImage outcome: a success flag, an error message and the reply's data
 * field.
 */
package com.baidu.orc_interface;

public interface DetectIdCardResult {
    void getResult(boolean success, String errorMessage, String detectResult);
}
