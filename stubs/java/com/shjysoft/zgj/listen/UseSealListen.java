/*
 * Plain stand-in for the ZGJ smart-seal BLE SDK (com.shjysoft.zgj), which can't be had: nothing
 * here talks to a seal, so no event is ever delivered.
 */
package com.shjysoft.zgj.listen;

/**
 * 印章用印过程中上报的事件
 */
public interface UseSealListen {
    void autoLoction(String msg);

    void autoStamp(String msg);

    void automaticMove(String msg);

    void automaticStatic(String msg);

    void handBack(int code, String msg);

    void sealIllegalUse(String msg);

    void tiltGive(String msg);
}
