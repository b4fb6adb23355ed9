/*
 * Sends UI events on one LiveEventBus channel named by KEY. Each postEventBus overload wraps an
 * int type, with or without a payload, in a LiveEvent and posts it, so observers of that channel
 * switch on the type constants below. The constants hold distinct values from 1 to 8, which lets
 * dialog, unlock, message and connection events share the one channel.
 */
package com.fenmevo.wisdomseal.livedata;

import com.jeremyliao.liveeventbus.LiveEventBus;

public class Common {
    public static String KEY = "KEY";
    public static String KEY_BEAN = "KEY_BEAN";
    public static String DATA = "DATA";
    public final static int TYPE_DIALOG = 1;//进度条
    public final static int TYPE_UNLOCK = 2;//弹出蓝牙是否解锁
    public final static int TYPE_MESSAGE = 3;//仅仅打印消息
    public final static int DIALOG_SHOW = 4;//显示进度条提示
    public final static int DIALOG_DISMISS = 5;//隐藏进度条提示
    public final static int DIALOG_LONG_SHOW = 6;//显示较长时间进度条
    public final static int DIALOG_LONG_DISMISS = 7;//隐藏较长时间进度条
    public final static int BLE_CONNECT_STATUS = 8;//链接蓝牙设备状态

    public static void postEventBus(int type) {
        LiveEventBus.get(KEY).post(new LiveEvent(type));
    }

    public static void postEventBus(int type, String params) {
        LiveEventBus.get(KEY).post(new LiveEvent(type, params));
    }

    /**
     * Overload resolution picks the String version for a String argument, so only other payload
     * types, such as a bean, reach this one.
     */
    public static void postEventBus(int type, Object params) {
        LiveEventBus.get(KEY).post(new LiveEvent(type, params));
    }
}
