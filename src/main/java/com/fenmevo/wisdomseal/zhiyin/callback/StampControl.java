package com.fenmevo.wisdomseal.zhiyin.callback;

import com.fenmevo.wisdomseal.zhiyin.api.ResponseAlarmData;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseUploadStampData;

/**
 * startSeal 控制开始盖章指令
 */
public interface StampControl {

    /**
     * 设置开始盖章指令回调
     *
     * @param result true / false
     */
    void startSealCallback(boolean result);

    /**
     * 设置盖章数据上传回调
     *
     * @param data 单次盖章事件 回调数据
     */
    void stampCallback(ResponseUploadStampData data);

    /**
     * 警告回调
     *
     * @param data 警告回调数据
     */
    void stampWarningCallback(ResponseAlarmData data);
}
