/*
 * Holds the text commands sent to the seal device over Bluetooth, each framed by a leading '#' and
 * a trailing '$'.
 */
package com.fenmevo.wisdomseal.app;

/**
 * app蓝牙发送常规值
 */
public class SendManager {





    /**
     * These fields are public and non-final, so any code may reassign a command string.
     */
    public static String C0ULK="#C0ULK=1$";//开锁
    public static String BACKWARD ="#BACKWARD$";//返回
    public static String QU_ZHANG ="#C1GOS$";//去盖章
    public static String GETID ="#GETID$";//获取蓝牙id
    public static String SEALEND_STATUS ="#SEALEND=0$";//盖章按钮按下
    public static String UN_LOCK ="#SealUnlock$";//解锁
    public static String GETNETSTATUS$ ="#GETNETSTATUS$";
    public static String SETWIFI ="#SETWIFI=?$";
    public static String SETURL ="#SETURL=?$";
    public static String SETPRESSTIME ="#SETPRESSTIME=?$";
    public static String SETFLOWS ="#SETFLOWS=?$";
    public static String TOTAL ="#TotalTimes=3$";
    
}
