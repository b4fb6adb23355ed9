package com.fenmevo.wisdomseal.zhiyin.callback;

/**
 * connect 蓝牙连接状态
 */
public interface ConnectionState {
    /**
     * 蓝牙连接结果
     * @param state true = 蓝牙已连接 / false = 连接失败
     */
    void connection(boolean state);
}
