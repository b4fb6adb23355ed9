package com.fenmevo.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.web.YxdWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchant keys and the permanent token, through the SDK's calls against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class YxdSDKManagerTest {

    public static final String APP_ID = "yxd-merchant-01";
    public static final String SECRET = "Merchant-Secret-2026";

    private final List<String> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        StubServer.get();
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        YxdSDKManager.getInstance().clearDataCache();
        YxdSDKManager.getInstance().registerWithAppKey(null, null, "");
    }

    /** The H5 login page's own request: the account's password for a permanent token of the merchant. */
    public static JSONObject pageLogin(String account, String password) throws Exception {
        return pageLogin(APP_ID, account, password);
    }

    public static JSONObject pageLogin(String appId, String account, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + System.getProperty("yxd.sdkHost")
                + "/sdk/api/authLogin").openConnection();
        connection.setDoOutput(true);
        JSONObject body = new JSONObject();
        body.put("appId", appId);
        body.put("account", account);
        body.put("password", password);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A new application each test, one SDK singleton per JVM: initSDK registers its result receiver on
     * this test's application, as the app's start does in a new process.
     */
    public static void freshProcess() throws Exception {
        // screens of earlier tests are never destroyed: drop their result listeners
        YxdSDKManager.getInstance().broadMap.clear();
        if (YxdSDKManager.getInstance().getApplication() == org.robolectric.RuntimeEnvironment.getApplication()) {
            return;
        }
        java.lang.reflect.Field receiver = YxdSDKManager.class.getDeclaredField("mAZTBroadcastReceiver");
        receiver.setAccessible(true);
        receiver.set(YxdSDKManager.getInstance(), null);
        YxdSDKManager.getInstance().initSDK(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** isLongClick lets one SDK call through per 3 s of real time; the tests make theirs back to back. */
    public static void nextCall() throws Exception {
        java.lang.reflect.Field field = YxdSDKManager.class.getDeclaredField("startTime");
        field.setAccessible(true);
        field.setLong(YxdSDKManager.getInstance(), 0L);
    }

    @Test
    public void merchantKeysSignRequestsAndAWrongSecretIsRefused() throws Exception {
        assertNotNull("initSDK ran at the application's start", YxdSDKManager.getInstance().getApplication());
        assertEquals("the app registered the merchant keys its settings name", SECRET, YxdSDKManager.getInstance().getAppSecret());
        String token = pageLogin("13800138000", "Sign2026").getJSONObject("data").getString("permanentToken");

        nextCall();
        YxdSDKManager.getInstance().verifyPermanentToken(host, token, (s, o) -> results.add(s));
        Wait.until(() -> !results.isEmpty());
        assertEquals("成功", JSON.parseObject(results.get(0)).getString("message"));

        YxdSDKManager.getInstance().registerWithAppKey(APP_ID, "wrong-secret", "https://yxd-sdk.example");
        nextCall();
        YxdSDKManager.getInstance().verifyPermanentToken(host, token, (s, o) -> results.add(s));
        Wait.until(() -> results.size() > 1);
        assertEquals("签名验证失败", JSON.parseObject(results.get(1)).getString("message"));

        YxdSDKManager.getInstance().restoreAppKey();
        assertEquals("wrong-secret", YxdSDKManager.getInstance().getAppSecret());
    }

    @Test
    public void permanentTokenFromTheLoginPageVerifies() throws Exception {
        nextCall();
        YxdSDKManager.getInstance().getPermanentToken(host, "https://merchant.example/callback",
                com.fenmevo.sdk.common.CommonUtil.url, "SV01", (s, o) -> results.add(s));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(YxdWebViewActivity.class.getName(), opened.getComponent().getClassName());
        YxdWebViewActivity page = Robolectric.buildActivity(YxdWebViewActivity.class, opened).setup().get();
        WebView webView = page.findViewById(app.seal.cert.IdRes.web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getLastLoadedUrl().startsWith("http://" + System.getProperty("yxd.sdkHost") + "/sdk/"));

        assertEquals("1004", pageLogin("13800138000", "wrong").getString("code"));
        JSONObject login = pageLogin("13800138000", "Sign2026").getJSONObject("data");
        JSONObject call = new JSONObject();
        call.put("method", "loginSuccess");
        call.put("callback", "loginCallback");
        call.put("paramObj", login);
        ((JSToNative) shadow.getJavascriptInterface("android")).JSToNative(call.toJSONString());
        Wait.until(() -> !results.isEmpty());
        JSONObject handed = JSON.parseObject(results.get(0));
        String token = handed.getJSONObject("paramObj").getString("permanentToken");
        assertTrue(token.startsWith("PT"));

        nextCall();
        YxdSDKManager.getInstance().verifyPermanentToken(host, token, (s, o) -> results.add(s));
        Wait.until(() -> results.size() > 1);
        assertEquals("成功", JSON.parseObject(results.get(1)).getString("message"));
        nextCall();
        YxdSDKManager.getInstance().verifyPermanentToken(host, "PTunknown", (s, o) -> results.add(s));
        Wait.until(() -> results.size() > 2);
        assertEquals("10999", JSON.parseObject(results.get(2)).getString("code"));
    }

    @Test
    public void signsWithTheDeviceCertificateListsSealsAndReadsTheDn() throws Exception {
        stubserver.SdkServer sdk = StubServer.get().sdk;
        freshProcess();
        com.fenmevo.sdk.activity.register.QRSealDetailActivityTest.pageUser(null);
        YxdSDKManager.getInstance().setListener((s, o) -> results.add(s));
        String account = com.fenmevo.sdk.activity.register.QRSealDetailActivityTest.ACCOUNT;
        String token = YxdSDKManager.getInstance().getPermanentToken();

        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest("待签数据".getBytes(StandardCharsets.UTF_8));
        String hashText = java.util.Base64.getEncoder().encodeToString(hash);
        List<Object> signed = new ArrayList<>();
        YxdSDKManager.getInstance().certSign(host, token, "1", "BZ-S9", "S003", "S9签名", "A03", "P02", 2, hashText, 3,
                (s, o) -> signed.add(s));
        Wait.until(() -> !signed.isEmpty());
        assertEquals("证书不存在，请先申请", JSON.parseObject((String) signed.get(0)).getString("message"));

        sdk.plans.put(account, new stubserver.SdkServer.Plan("5", 1));
        try {
            com.fenmevo.sdk.activity.register.YxdMobileDeviceSealActivityTest.applyFirstSeal();
        } finally {
            sdk.plans.remove(account);
        }
        YxdSDKManager.getInstance().sealListDownloadCert(host, "", (s, o) -> results.add(s));
        Wait.until(() -> !results.isEmpty());
        assertEquals(2, JSON.parseArray(results.get(0)).size());
        YxdSDKManager.getInstance().sealListDownloadCert(host, "2", (s, o) -> results.add(s));
        Wait.until(() -> results.size() > 1);
        assertEquals("张三财务章", JSON.parseArray(results.get(1)).getJSONObject(0).getString("sealName"));
        assertEquals(1, JSON.parseArray(results.get(1)).size());

        YxdSDKManager.getInstance().certSign(host, token, "1", "BZ-S9", "S001", "S9签名", "A01", "P01", 2, hashText, 3,
                (s, o) -> signed.add(o));
        Wait.until(() -> signed.size() > 1);
        String p7 = ((com.fenmevo.sdk.bridge.callback.CertSignCallback) signed.get(1)).signedData;
        String cert = sdk.certs.get(account + "|S001|" + app.util.DeviceIdUtils.getDeviceId(host)).getString("cerData");
        assertTrue(sdk.verifies(p7, cert, hash));

        YxdSDKManager.getInstance().setListener((s, o) -> results.add(s));
        YxdSDKManager.getInstance().getDeviceCertDn(host, "E002");
        Wait.until(() -> results.size() > 2);
        assertEquals("CN=张三,OU=E002,C=CN", JSON.parseObject(results.get(2)).getString("message"));
    }

    @Test
    public void sealListWithTheCallersOwnTokenNeedsNoEarlierLogin() throws Exception {
        freshProcess();
        JSONObject login = pageLogin(com.fenmevo.sdk.activity.register.QRSealDetailActivityTest.ACCOUNT, "Sign2026").getJSONObject("data");
        YxdSDKManager.getInstance().sealListDownloadCert(host, login.getString("permanentToken"), login.getString("name"),
                login.getString("idCard"), login.getString("mobile"), (s, o) -> results.add(s));
        Wait.until(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("[") && !JSON.parseArray(results.get(0)).isEmpty());
    }
}
