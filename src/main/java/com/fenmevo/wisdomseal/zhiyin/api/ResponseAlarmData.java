/*
 * Serializable bean with no logic: each of its two fields is written and read only through its own
 * setter and getter, so both stay null until set.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

import java.io.Serializable;

/**
 * 印章上报的告警：类型（PRESS_ALARM / DISMANTLE_ALARM）、时间
 */
public class ResponseAlarmData implements Serializable {

    private String type;
    private java.util.Date alarmTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public java.util.Date getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(java.util.Date alarmTime) {
        this.alarmTime = alarmTime;
    }
}
