/*
 * Callbacks for starting a connection scan, reporting a successful scan and disconnecting.
 */
package com.fenmevo.wisdomseal.qunjie;

public interface BLEListener {
        //连接扫描
        void connectScan();
        //扫描成功
        void scanSuccess();
        //断开连接
        void disConnect();
    }
