/*
 * Two-outcome callback: onSuceed carries no data, onError carries a message string.
 */
package com.fenmevo.wisdomseal.manager.imp;

public interface BLERallBack {
    void onSuceed();

    void onError(String errMsg);
}
