package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import config.AppConfig;
import seal.SealBleManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HLSD: search, link by the name found, status, unlock, stamp, lock, disconnect through seal.SealBleManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, BleSeal.Gatt.class, BleSeal.Adapter.class})
public class HlsdSealTest {

    @After
    public void tearDown() {
        SealBleManager.getInstance().close();
        SealBleManager.instance = null;
        BleSeal.IN_REACH.clear();
        AppConfig.connected = false;
        AppConfig.macAddress = null;
    }

    private static String call(Page page, String method, String callback, String param) throws Exception {
        return page.ask(method, callback, "\"deviceType\":\"HLSD\"" + param);
    }

    @Test
    public void searchLinkStatusAndDisconnect() throws Exception {
        new HlsdSeal("C0:4C:53:00:00:01", "BLE#HLSD01");
        HlsdSeal seal = new HlsdSeal("C0:4C:53:00:00:02", "BLE#HLSD02");
        Page page = new Page();

        // the code reports the first HLSD seal it hears and stops the scan
        String found = call(page, "bluetoothSearch", "searchCb", "");
        assertTrue(found, found.contains("\"code\":\"0\"") && found.contains("BLE#HLSD01"));

        String linked = call(page, "bluetoothLink", "linkCb", ",\"macAddress\":\"BLE#HLSD02\"");
        assertTrue(linked, linked.contains("连接成功"));
        // the app sets the seal's clock once linked
        stubserver.Wait.until(() -> seal.commands.toString().startsWith("EE00070B"));
        assertTrue(call(page, "checkBleConnectStatus", "stCb", ",\"macAddress\":\"BLE#HLSD02\"").contains("\"status\":\"1\""));

        page.call("{\"methods\":\"disconnectBluetooth\",\"callback\":\"offCb\",\"paramObj\":{\"deviceType\":\"HLSD\"}}");
        String gone = Page.reply("linkCb", 1);
        assertTrue(gone, gone.contains("蓝牙已断开") && gone.contains("\"status\":\"2\""));
        // not linked any more: the status check links the seal again instead of answering status 1
        String again = call(page, "checkBleConnectStatus", "stCb", ",\"macAddress\":\"BLE#HLSD02\"");
        assertTrue(again, again.contains("连接成功") && !again.contains("\"status\":\"1\""));
    }

    @Test
    public void unlockStampLock() throws Exception {
        HlsdSeal seal = new HlsdSeal("C0:4C:53:00:00:03", "BLE#HLSD03");
        Page page = new Page();
        assertTrue(call(page, "bluetoothLink", "linkCb", ",\"macAddress\":\"BLE#HLSD03\"").contains("连接成功"));
        // the page unlocks once the app has set the seal's clock: both wait on the one answer field
        stubserver.Wait.until(() -> seal.commands.toString().startsWith("EE00070B"));

        assertTrue(call(page, "unlockPrint", "unCb", "").contains("\"code\":\"0\""));
        assertTrue(seal.out);
        String stamped = call(page, "onSeal", "sealCb", "");
        assertTrue(stamped, stamped.contains("盖章成功"));
        assertEquals(1, seal.stamps);
        assertTrue(call(page, "lockSeal", "lockCb", "").contains("\"code\":\"0\""));
        assertFalse(seal.out);
    }

    @Test
    public void searchWithNoHlsdSealInReachSaysNotFound() throws Exception {
        new QunjieSeal("C8:47:8C:00:00:09", "QJ-SEAL-09");
        Page page = new Page();
        String found = call(page, "bluetoothSearch", "searchCb", "");
        assertTrue(found, found.contains("\"code\":\"1\"") && found.contains("未找到设备"));
    }
}
