package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import config.AppConfig;
import device.seal.BluetoothSealManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ZY: search, link with the key check, status, unlock, stamps by hand, disconnect through device.seal.BluetoothSealManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, BleSeal.Gatt.class, BleSeal.Adapter.class})
public class ZySealTest {

    private static final String KEY = "0102030405060708090A0B0C0D0E0F10";

    @After
    public void tearDown() {
        BluetoothSealManager.close();
        BleSeal.IN_REACH.clear();
        AppConfig.connected = false;
        AppConfig.zhiyin = null;
    }

    private static String call(Page page, String method, String callback, String param) throws Exception {
        return page.ask(method, callback, "\"deviceType\":\"ZY\"" + param);
    }

    /** The page hands the platform's seal key first, then links the seal at {@code mac}. */
    private static String link(Page page, String key, String mac) throws Exception {
        page.call("{\"methods\":\"SDKLicense\",\"paramObj\":{\"zhiyin\":{\"appKey\":\"" + key + "\"}}}");
        return call(page, "bluetoothLink", "linkCb", ",\"macAddress\":\"" + mac + "\"");
    }

    @Test
    public void searchFindsBothSealsThenLinkStatusDisconnect() throws Exception {
        new ZySeal("5C:5A:00:00:00:01", KEY);
        ZySeal seal = new ZySeal("5C:5A:00:00:00:02", KEY);
        Page page = new Page();

        // each seal heard is handed to the page at once
        String first = call(page, "bluetoothSearch", "searchCb", "");
        String second = Page.reply("searchCb", 1);
        assertTrue(first + second, first.contains("5C:5A:00:00:00:01") && second.contains("5C:5A:00:00:00:02"));

        assertTrue(link(page, KEY, "5C:5A:00:00:00:02").contains("连接成功"));
        // the link's scan no longer reports to the search
        assertEquals(2, Page.calls("searchCb").size());
        assertTrue(seal.commands.toString(), seal.commands.toString().startsWith("FF1081" + KEY));
        assertTrue(call(page, "checkBleConnectStatus", "stCb", "").contains("\"status\":\"1\""));

        page.call("{\"methods\":\"disconnectBluetooth\",\"callback\":\"offCb\",\"paramObj\":{\"deviceType\":\"ZY\"}}");
        String unlock = call(page, "unlockPrint", "unCb", ",\"startTime\":\"2026-12-17 09:00:00\",\"useTimes\":2,\"validTime\":\"2099-12-31 18:00:00\"");
        assertTrue(unlock, unlock.contains("解锁印章失败"));
    }

    @Test
    public void unlockThenStampsByHandUntilTheUsesRunOut() throws Exception {
        ZySeal seal = new ZySeal("5C:5A:00:00:00:03", KEY);
        Page page = new Page();
        assertTrue(link(page, KEY, "5C:5A:00:00:00:03").contains("连接成功"));

        String unlock = call(page, "unlockPrint", "unCb", ",\"startTime\":\"2026-12-17 09:00:00\",\"useTimes\":2,\"validTime\":\"2099-12-31 18:00:00\"");
        assertTrue(unlock, unlock.contains("解锁成功"));
        assertEquals(2, seal.uses);

        seal.press();
        seal.press();
        seal.press();
        String used = Page.reply("getUseSealResCallback", 0) + Page.reply("getUseSealResCallback", 1);
        assertTrue(used, used.contains("\"countNum\":\"1\"") && used.contains("\"countNum\":\"2\""));
        assertTrue(Page.reply("getUseSealResCallback", 2).contains("非法盖章"));
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        new ZySeal("5C:5A:00:00:00:04", KEY);
        Page page = new Page();
        String linked = link(page, "1112131415161718191A1B1C1D1E1F20", "5C:5A:00:00:00:04");
        assertTrue(linked, linked.contains("秘钥校验失败"));
        // a key that is not 32 hex digits can't be sent: the check fails at once
        new ZySeal("5C:5A:00:00:00:05", KEY);
        linked = link(page, "KEY-1", "5C:5A:00:00:00:05");
        assertTrue(linked, linked.contains("秘钥校验失败"));
    }
}
