package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.register.QRSealDetailActivity;
import com.fenmevo.sdk.activity.register.QRSealDetailActivityTest;
import com.fenmevo.sdk.common.YxdSDKManagerTest;
import com.nordenor.sign.scan.MipcaActivityCaptureTest;
import com.fenmevo.sdk.bean.YXDSealData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import azt.com.scan.MobileSSIDMipcaActivityCapture;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

/** W14: authCodeSign hands the page's auth code to the SDK, which fetches the seal it names from the server; W13: so does a scanned PC QR. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class AuthCodeSignTest {

    private static String sign(String code) {
        return "{\"methods\":\"authCodeSign\",\"callback\":\"authCodeSignCallback\",\"paramObj\":{\"signAuthCode\":\"" + code
                + "\",\"businessType\":\"1\",\"mobile\":\"13800138000\",\"name\":\"张三\"}}";
    }

    private final com.fenmevo.sdk.common.YxdSDKManager sdk = com.fenmevo.sdk.common.YxdSDKManager.getInstance();
    private final String[] kept = {sdk.getAppId(), sdk.getAppSecret(), sdk.getServerUrl(), sdk.getUrl(), sdk.getCallbackUrl()};

    @After
    public void restoreTheSdkKeys() {
        sdk.registerWithAppKey(kept[0], kept[1], kept[2]); // the SDK singleton outlives this test
        sdk.setUrl(kept[3]);
        sdk.setCallbackUrl(kept[4]);
        StubServer.get().sdk.plans.remove(QRSealDetailActivityTest.ACCOUNT);
    }

    @Test
    public void aKnownCodeOpensTheSealToSignAndAnUnknownOneIsRefusedToThePage() throws Exception {
        StubServer.get();
        // S1, the SDK's merchant keys: nothing in the shell registers them (see the report).
        sdk.registerWithAppKey(com.fenmevo.sdk.common.YxdSDKManagerTest.APP_ID,
                com.fenmevo.sdk.common.YxdSDKManagerTest.SECRET, "https://yxd-sdk.example");
        Page page = new Page();

        page.call(sign("AC9999"));
        String refused = Page.reply("authCodeSignCallback");
        assertTrue(refused, refused.contains("\"code\":\"1\"") && refused.contains("授权码不存在"));

        page.call(sign("AC1001"));
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(page.activity).getNextStartedActivity()) != null
                && QRSealDetailActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        assertEquals("AC1001", opened[0].getStringExtra("signAuthCode"));
        YXDSealData seal = (YXDSealData) opened[0].getSerializableExtra("BEAN_DATA");
        assertEquals("张三个人章", seal.getSealName());
    }

    /** W13: the page's scan reads the PC's sign QR from the camera; the SDK signs the request on the server and the certificate goes to the page. */
    @Test
    public void scannedPcQrIsSignedAndTheCertificateGoesToThePage() throws Exception {
        SdkServer server = StubServer.get().sdk;
        JSONObject request = server.newSignRequest("T-W13-1", QRSealDetailActivityTest.ACCOUNT, "S001", "3",
                "采购合同".getBytes(StandardCharsets.UTF_8));
        server.plans.put(QRSealDetailActivityTest.ACCOUNT, new SdkServer.Plan("5", 1));
        String qr; // the QR the PC shows for the request
        try (InputStream in = new URL("https://yxd-sdk.example/yxd/pc/qr?code=T-W13-1&type=1").openStream()) {
            qr = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        YxdSDKManagerTest.freshProcess();
        YxdSDKManagerTest.nextCall();
        Page page = new Page();

        page.call("{\"methods\":\"scan\",\"callback\":\"scanCallback\"}");
        MobileSSIDMipcaActivityCapture scanner = Robolectric.buildActivity(MobileSSIDMipcaActivityCapture.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        MipcaActivityCaptureTest.showQr(scanner, qr);
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(QRSealDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        QRSealDetailActivityTest.agreeAndPassFace(Robolectric.buildActivity(QRSealDetailActivity.class, opened[0]).setup().get());

        JSONObject answer = JSON.parseObject(Page.reply("pushCertCallback").replaceAll("^\\('|'\\)$", ""));
        assertEquals("0", answer.getString("code"));
        assertEquals("signed", request.getString("state"));
        assertEquals(request.getString("certData"), answer.getJSONObject("data").getString("certData"));
        assertEquals("T-W13-1", answer.getJSONObject("data").getString("signAuthCode"));
        assertTrue(Page.calls("scanCallback").isEmpty());
    }
}
