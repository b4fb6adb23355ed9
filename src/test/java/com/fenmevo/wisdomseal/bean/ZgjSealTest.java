package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertTrue;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ZGJ seal driven from the page, the SDK stand-in acting as the seal at -Dzgj.seal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class ZgjSealTest {

    private static final String ZGJ = "\"deviceType\":\"ZGJ\"";

    @After
    public void tearDown() throws Exception {
        com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
        System.clearProperty("zgj.seal");
        AppConfig.lefty = null;
        AppConfig.connected = false;
        AppConfig.macAddress = null;
    }

    private static String call(Page page, String method, String callback, String param) throws Exception {
        int seen = Page.calls(callback).size();
        page.call("{\"methods\":\"" + method + "\",\"callback\":\"" + callback + "\",\"paramObj\":{" + ZGJ + param + "}}");
        return Page.reply(callback, seen);
    }

    @Test
    public void linkRenameStretchTestStampRetract() throws Exception {
        System.setProperty("zgj.seal", "E0:7D:EA:71:AB:8D");
        Page page = new Page();
        page.call("{\"methods\":\"SDKLicense\",\"callback\":\"c\",\"paramObj\":{\"lefty\":{\"appKey\":\"k1\"}}}");

        String wrongSeal = call(page, "linkLefty", "linkCb", ",\"macAddress\":\"E07DEA71AB00\"");
        assertTrue(wrongSeal, wrongSeal.contains("\"code\":\"1101\"") && wrongSeal.contains("未找到印章设备"));
        assertTrue(call(page, "linkLefty", "linkCb", ",\"macAddress\":\"E07DEA71AB8D\"").contains("\"code\":\"0\""));
        assertTrue(AppConfig.connected);

        assertTrue(call(page, "modifySealName", "nameCb", ",\"sealName\":\"财务章\"").contains("\"code\":\"0\""));
        String emptyName = call(page, "modifySealName", "nameCb", ",\"sealName\":\"\"");
        assertTrue(emptyName, emptyName.contains("章名为空"));

        String locked = call(page, "testStamp", "stampCb", "");
        assertTrue(locked, locked.contains("印章未解锁"));
        assertTrue(call(page, "stretchSealMode", "outCb", "").contains("\"code\":\"0\""));
        assertTrue(call(page, "testStamp", "stampCb", "").contains("\"message\":\"success\""));
        assertTrue(call(page, "anastoleSealMode", "inCb", "").contains("\"code\":\"0\""));
        assertTrue(call(page, "testStamp", "stampCb", "").contains("印章未解锁"));

        assertTrue(call(page, "disconnectLefty", "offCb", "").contains("\"code\":\"0\""));
        String gone = call(page, "modifySealName", "nameCb", ",\"sealName\":\"x\"");
        assertTrue(gone, gone.contains("未连接印章设备"));
    }

    private static String call(Page page, String method, String callback, String type, String param) throws Exception {
        int seen = Page.calls(callback).size();
        page.call("{\"methods\":\"" + method + "\",\"callback\":\"" + callback + "\",\"paramObj\":{\"deviceType\":\"" + type + "\"" + param + "}}");
        return Page.reply(callback, seen);
    }

    @Test
    public void bluetoothLinkStatusUnlockStampLockDisconnect() throws Exception {
        System.setProperty("zgj.seal", "E07DEA71AB8D");
        Page page = new Page();
        page.call("{\"methods\":\"SDKLicense\",\"callback\":\"c\",\"paramObj\":{\"lefty\":{\"appKey\":\"k1\"}}}");
        String mac = ",\"macAddress\":\"E07DEA71AB8D\"";

        assertTrue(call(page, "bluetoothLink", "linkCb", "ZGJ", mac).contains("\"message\":\"success\""));
        String status = call(page, "checkBleConnectStatus", "stCb", "ZGJ", "");
        assertTrue(status, status.contains("\"deviceType\":\"ZGJ\"") && status.contains("\"status\":\"1\""));
        String again = call(page, "bluetoothLink", "linkCb", "ZGJ", mac);
        assertTrue(again, again.contains("连接成功"));

        assertTrue(call(page, "onSeal", "sealCb", "ZGJ", "").contains("印章未解锁"));
        assertTrue(call(page, "unlockPrint", "unCb", "ZGJ", "").contains("success"));
        // the seal counts its stamps: each one reports the next number; taps are 600 ms apart at least
        Thread.sleep(600);
        int first = Integer.parseInt(call(page, "onSeal", "sealCb", "ZGJ", "").replaceAll(".*\"message\":\"(\\d+)\".*", "$1"));
        Thread.sleep(600);
        // a second tap right after the first is refused, so the seal stamps once
        int seen = Page.calls("sealCb").size();
        page.call("{\"methods\":\"onSeal\",\"callback\":\"sealCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}");
        page.call("{\"methods\":\"onSeal\",\"callback\":\"sealCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}");
        stubserver.Wait.until(() -> Page.calls("sealCb").size() >= seen + 2);
        String taps = Page.calls("sealCb").subList(seen, seen + 2).toString();
        assertTrue(taps, taps.contains("请勿重复点击") && taps.contains("\"message\":\"" + (first + 1) + "\""));

        assertTrue(call(page, "unlockPrint", "unCb", "ZGJ-MS", "").contains("解锁成功"));
        assertTrue(call(page, "lockSeal", "lockCb", "ZGJ-MS", "").contains("锁章成功"));

        assertTrue(call(page, "disconnectBluetooth", "offCb", "ZGJ", "").contains("success"));
        assertTrue(call(page, "bluetoothLink", "linkCb", "ZGJ", ",\"macAddress\":\"E07DEA710000\"").contains("\"status\":\"2\""));
    }
}
