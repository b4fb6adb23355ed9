package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.attrs.IpHolder;
import config.AppConfig;
import settings.AppSettings;

/** The page's small bridge calls and its login helpers, each answered to the page. */
@RunWith(RobolectricTestRunner.class)
public class JSBeanTest {

    private LoadAppActivity activity;
    private WebView webView;
    private JSBean bridge;

    @Before
    public void openShell() {
        PrefsStore.clearFirstMark(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        webView = activity.findViewById(R.id.wv_load_app);
        bridge = (JSBean) shadowOf(webView).getJavascriptInterface("android");
    }

    @After
    public void restore() {
        AppConfig.stopBatch = false;
        AppConfig.fallback = false;
        AppConfig.lefty = null;
        AppSettings.launchAppType = null;
        IpHolder.setIp(null);
        com.fenmevo.wisdomseal.data.BaseData.cid = "";
    }

    /** Sends one call as the page does and returns the function the app called back and its JSON. */
    private String[] call(String json) throws Exception {
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        bridge.JSToNative(json);
        ShadowLooper.idleMainLooper();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null || script.equals(before)) {
            return null;
        }
        script = script.substring("javascript:".length());
        int open = script.indexOf("('");
        return new String[]{script.substring(0, open), script.substring(open + 2, script.length() - 2)};
    }

    private static JsonObject data(String[] answer) {
        return JsonParser.parseString(answer[1]).getAsJsonObject();
    }

    /** App and device info, storage 1/2/3 with the address read back by getIpConfig, the small config calls. */
    @Test
    public void smallConfigCallsAnswerThePage() throws Exception {
        String[] info = call("{\"methods\":\"appInitInfo\",\"callback\":\"appInitInfoCallBack\"}");
        assertEquals("appInitInfoCallBack", info[0]);
        JsonObject infoData = data(info).getAsJsonObject("data");
        assertEquals("3.1.0", infoData.get("version_number").getAsString());
        assertEquals(activity.getString(R.string.app_name), infoData.get("appName").getAsString());
        assertEquals(infoData.get("deviceId").getAsString(), infoData.get("device_serialNumber").getAsString());

        String[] device = call("{\"methods\":\"getDeviceInformation\",\"callback\":\"deviceCallback\"}");
        assertEquals("deviceCallback", device[0]);
        assertEquals(infoData.get("deviceId").getAsString(), data(device).getAsJsonObject("data").get("device_serialNumber").getAsString());

        String[] saved = call("{\"methods\":\"storage\",\"paramObj\":{\"type\":\"1\",\"key\":\"ipConfig\",\"value\":\"https://platform.sealapp.example/p2/\"}}");
        assertEquals("storageCallback", saved[0]);
        assertEquals("https://platform.sealapp.example/p2/", PrefsStore.getString(activity, "ipConfig"));
        assertEquals("https://platform.sealapp.example/p2/", IpHolder.getIp());
        String[] read = call("{\"methods\":\"storage\",\"paramObj\":{\"type\":\"2\",\"key\":\"ipConfig\"}}");
        assertEquals("https://platform.sealapp.example/p2/", data(read).getAsJsonObject("data").get("value").getAsString());
        assertEquals("3.1.0", data(call("{\"methods\":\"storage\",\"paramObj\":{\"type\":\"3\"}}"))
                .getAsJsonObject("data").get("version_number").getAsString());
        bridge.getIpConfig();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:ipConfigCallback('https://platform.sealapp.example/p2/')", shadowOf(webView).getLastEvaluatedJavascript());

        String[] detection = call("{\"methods\":\"detectionDevice\"}");
        assertEquals("detectionDeviceCallback", detection[0]);
        assertEquals("1", data(detection).get("data").getAsString());
        assertEquals("1", data(call("{\"methods\":\"isNetworkConnected\",\"callback\":\"netCallback\"}")).get("data").getAsString());
        assertEquals("成功授权", data(call("{\"methods\":\"checkPermissions\",\"callback\":\"permCallback\"}")).get("message").getAsString());
        assertEquals("no cid yet, no answer", null, call("{\"methods\":\"getGeTuiCid\",\"callback\":\"cidCallback\"}"));
        com.fenmevo.wisdomseal.data.BaseData.cid = "cid-7";
        assertEquals("cid-7", data(call("{\"methods\":\"getGeTuiCid\",\"callback\":\"cidCallback\"}")).getAsJsonObject("data").get("cid").getAsString());

        call("{\"methods\":\"SDKLicense\",\"paramObj\":{\"lefty\":{\"appKey\":\"key-1\"}}}");
        assertEquals("key-1", AppConfig.lefty.getAppKey());
        call("{\"methods\":\"stopBatchSigning\",\"paramObj\":{\"isStopBatch\":true}}");
        assertTrue(AppConfig.stopBatch);
        call("{\"methods\":\"setFallback\",\"paramObj\":{\"isFallback\":false}}");
        assertFalse(AppConfig.fallback);
        call("{\"methods\":\"setStatusBarColor\",\"paramObj\":{\"color\":\"#FF0000\"}}");
        assertEquals(0xFFFF0000, activity.getWindow().getStatusBarColor());
        String[] launch = call("{\"methods\":\"launchAppType\",\"callback\":\"launchCallback\",\"paramObj\":{\"launchAppType\":\"2\"}}");
        assertEquals("launchCallback", launch[0]);
        assertEquals("2", AppSettings.launchAppType);
        call("{\"methods\":\"goBackSetting\"}");
        assertTrue(activity.isFinishing());
    }

    /** The page's version check gets the server's newer release; updateLatestApp downloads it. */
    @Test
    public void versionCheckAndUpdateAnswerThePage() throws Exception {
        stubserver.StubServer.get();
        bridge.JSToNative("{\"methods\":\"appVersionCheck\",\"callback\":\"appVersionCheckCallback\"}");
        stubserver.Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("appVersionCheckCallback"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        JsonObject update = JsonParser.parseString(script.substring(script.indexOf("('") + 2, script.length() - 2))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("3.2.0", update.get("updateVersion").getAsString());
        assertEquals("修复签署问题，提升稳定性", update.get("versionMessage").getAsString());
        String url = update.get("updateUrl").getAsString();
        bridge.JSToNative("{\"methods\":\"updateLatestApp\",\"paramObj\":{\"updateUrl\":\"" + url + "\"}}");
        android.app.DownloadManager downloads = (android.app.DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(activity.getSharedPreferences("WisdomSeal_message", 0).getBoolean("WisdomSeal_update_show", false));
    }

    /**
     * The page's authLoginApp needs the page's appId; with the merchant keys the app registered at its start the SDK's login
     * page opens, a wrong password is refused there, and the permanent token it issues comes back to the page;
     * successLogin closes the lock screen.
     */
    @Test
    public void loginHelpers() throws Exception {
        stubserver.StubServer.get();
        String[] refused = call("{\"methods\":\"authLoginApp\",\"callback\":\"authLoginAppCallback\",\"paramObj\":{}}");
        assertEquals("authLoginAppCallback", refused[0]);
        assertEquals("appID为空", data(refused).get("data").getAsString());
        assertEquals("appId为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        com.fenmevo.sdk.common.YxdSDKManagerTest.nextCall();
        bridge.JSToNative("{\"methods\":\"authLoginApp\",\"callback\":\"authLoginAppCallback\",\"paramObj\":{\"appId\":\"yxd-merchant-01\"}}");
        ShadowLooper.idleMainLooper();
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.fenmevo.sdk.activity.web.YxdWebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebView loginPage = Robolectric.buildActivity(com.fenmevo.sdk.activity.web.YxdWebViewActivity.class, opened).setup().get()
                .findViewById(app.seal.cert.IdRes.web_view);
        assertEquals("1004", com.fenmevo.sdk.common.YxdSDKManagerTest.pageLogin("13800138000", "wrong").getString("code"));
        com.alibaba.fastjson.JSONObject success = new com.alibaba.fastjson.JSONObject();
        success.put("method", "loginSuccess");
        success.put("paramObj", com.fenmevo.sdk.common.YxdSDKManagerTest.pageLogin("13800138000", "Sign2026").getJSONObject("data"));
        ((com.fenmevo.sdk.common.JSToNative) shadowOf(loginPage).getJavascriptInterface("android")).JSToNative(success.toJSONString());
        ShadowLooper.idleMainLooper();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:authLoginAppCallback(") && script.contains("\\\\\"permanentToken\\\\\":\\\\\"PT"));

        com.fenmevo.wisdomseal.activity.lock.LockActivity lock =
                Robolectric.buildActivity(com.fenmevo.wisdomseal.activity.lock.LockActivity.class).setup().get();
        call("{\"methods\":\"successLogin\"}");
        assertTrue(lock.isFinishing());
    }

    /** A scanned plain code goes back to the page. */
    @Test
    public void scanAnswersThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.JSToNative("{\"methods\":\"scan\",\"callback\":\"scanCallback\"}");
        ShadowLooper.idleMainLooper();
        azt.com.scan.MobileSSIDMipcaActivityCapture scan = Robolectric.buildActivity(azt.com.scan.MobileSSIDMipcaActivityCapture.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        scan.handleDecode("E07DEA71AB8D");
        ShadowLooper.idleMainLooper();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:scanCallback('"));
        JsonObject code = JsonParser.parseString(script.substring(script.indexOf("('") + 2, script.length() - 2)).getAsJsonObject();
        assertEquals("E07DEA71AB8D", code.getAsJsonObject("data").get("codeContent").getAsString());

    }
}
