/*
 * Subject side of an observer pattern: it adds, removes and notifies Observer instances with a
 * BleDevice.
 */
package com.fenmevo.wisdomseal.qunjie;

import com.clj.fastble.data.BleDevice;

public interface Observable {
    public void addObserver(Observer observer); //增加观察者
    public void deleteObserver(Observer observer); //删除观察者
    public void notifyObserver(BleDevice mBleDevice);//通知观察者
}
