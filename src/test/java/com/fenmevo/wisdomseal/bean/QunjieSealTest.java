package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.BleManager;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Qunjie: search finds both seals, link, unlock, take, battery, lock, disconnect over FastBle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, BleSeal.Gatt.class})
public class QunjieSealTest {

    @After
    public void tearDown() {
        BleManager.getInstance().destroy();
        BleSeal.IN_REACH.clear();
        AppConfig.connected = false;
        AppConfig.qunjie = false;
    }

    private static String call(Page page, String method, String callback, String param) throws Exception {
        return page.ask(method, callback, "\"deviceType\":\"QUNJIE\"" + param);
    }

    @Test
    public void searchLinkUnlockBatteryLock() throws Exception {
        QunjieSeal seal = new QunjieSeal("C8:47:8C:00:00:01", "QJ-SEAL-01");
        new QunjieSeal("C8:47:8C:00:00:02", "QJ-SEAL-02");
        Page page = new Page();

        String found = call(page, "bluetoothSearch", "searchCb", "");
        assertTrue(found, found.contains("C8478C000001") && found.contains("C8478C000002"));

        page.call("{\"methods\":\"bluetoothStopSearch\",\"callback\":\"stopCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\"}}");
        String linked = call(page, "bluetoothLink", "linkCb", ",\"macAddress\":\"C8478C000001\"");
        assertTrue(linked, linked.contains("连接成功"));
        assertTrue(call(page, "checkBleConnectStatus", "stCb", "").contains("\"status\":\"1\""));

        assertTrue(call(page, "unlockPrint", "unCb", "").contains("解锁成功"));
        assertTrue(seal.unlocked);
        page.call("{\"methods\":\"getElectricity\",\"callback\":\"eCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\"}}");
        assertTrue(Page.reply("getElectricityCallback").contains("\"electricity\":\"89\""));
        assertTrue(call(page, "lockSeal", "lockCb", "").contains("锁章成功"));
        assertEquals(false, seal.unlocked);
        assertTrue(seal.commands.toString(), seal.commands.toString().contains("#IRDISABLE$")
                && seal.commands.toString().endsWith("#batval$#SEALEND=0$"));

        page.call("{\"methods\":\"disconnectBluetooth\",\"callback\":\"offCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\"}}");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String gone = call(page, "unlockPrint", "unCb", "");
        assertTrue(gone, gone.contains("解锁印章失败"));
    }
}
