package com.fenmevo.wisdomseal.zhiyin.callback;

import java.util.Date;

/**
 * getLocalTime 获取印章本地时间
 */
public interface GetLocalTime {

    /**
     * 获取结果
     *
     * @param result true / false
     * @param date   返回印章内部时间
     */
    void getLocalTime(boolean result, Date date);

}
