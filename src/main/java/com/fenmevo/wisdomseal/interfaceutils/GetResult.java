/*
 * Callback reporting a success flag together with a message string.
 */
package com.fenmevo.wisdomseal.interfaceutils;

public interface GetResult {
    void getResult(boolean getStatus, String message);
}
