package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.register.QRSealDetailActivity;
import com.fenmevo.sdk.activity.register.QRSealDetailActivityTest;
import com.fenmevo.sdk.common.YxdSDKManagerTest;
import com.nordenor.sign.scan.MipcaActivityCaptureTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.seal.cert.IdRes;
import azt.com.scan.MobileSSIDMipcaActivityCapture;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

/** The page's authCodeSign hands the page's auth code to the SDK; the holder signs the request's hash and the page hears of it. So does a scanned PC QR. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class AuthCodeSignTest {

    private static final String ACCOUNT = QRSealDetailActivityTest.ACCOUNT;

    private final com.fenmevo.sdk.common.YxdSDKManager sdk = com.fenmevo.sdk.common.YxdSDKManager.getInstance();
    private final String[] kept = {sdk.getUrl(), sdk.getCallbackUrl()};
    private SdkServer server;
    private Page page;

    /** The page's call, with the user its own login to the SDK gave it. */
    private static String sign(String code) throws Exception {
        JSONObject login = YxdSDKManagerTest.pageLogin(ACCOUNT, "Sign2026").getJSONObject("data");
        JSONObject param = new JSONObject();
        param.put("signAuthCode", code);
        param.put("businessType", "1");
        for (String key : new String[]{"permanentToken", "mobile", "name", "idCard"}) {
            param.put(key, login.getString(key));
        }
        return "{\"methods\":\"authCodeSign\",\"callback\":\"authCodeSignCallback\",\"paramObj\":" + param + "}";
    }

    @Before
    public void openThePage() throws Exception {
        server = StubServer.get().sdk;
        YxdSDKManagerTest.freshProcess();
        page = new Page();
    }

    @After
    public void restoreTheSdkKeys() {
        server.plans.remove(ACCOUNT);
        sdk.clearDataCache();
        sdk.setUrl(kept[0]); // the SDK singleton outlives this test
        sdk.setCallbackUrl(kept[1]);
    }

    /** The seal screen the SDK opened for the code, as Android starts it. */
    private QRSealDetailActivity sealScreen(String code) throws Exception {
        page.call(sign(code));
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(page.activity).getNextStartedActivity()) != null
                && QRSealDetailActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        assertEquals(code, opened[0].getStringExtra("signAuthCode"));
        QRSealDetailActivity seal = Robolectric.buildActivity(QRSealDetailActivity.class, opened[0]).setup().get();
        assertEquals("张三个人章", ((TextView) seal.findViewById(IdRes.easy_sign_tvSealName)).getText().toString());
        return seal;
    }

    @Test
    public void theHolderSignsTheRequestAndThePageGetsTheCertificate() throws Exception {
        server.plans.put(ACCOUNT, new SdkServer.Plan("5", 2));
        JSONObject request = server.newSignRequest("T-W14-1", ACCOUNT, "S001", "3", "采购合同".getBytes(StandardCharsets.UTF_8));
        QRSealDetailActivityTest.agreeAndPassFace(sealScreen("T-W14-1"));

        JSONObject reply = JSON.parseObject(com.fenmevo.wisdomseal.activity.lock.LockActivityTest.argument(Page.reply("pushCertCallback")));
        assertEquals("signed", request.getString("state"));
        assertEquals("0", reply.getString("code"));
        assertEquals("T-W14-1", reply.getJSONObject("data").getString("signAuthCode"));
        assertEquals(request.getString("certData"), reply.getJSONObject("data").getString("certData"));
        assertEquals(1, server.plans.get(ACCOUNT).count);
    }

    @Test
    public void anUnknownCodeAndAnAccountWithoutAPlanAreRefusedToThePage() throws Exception {
        page.call(sign("AC9999"));
        String refused = Page.reply("authCodeSignCallback");
        assertTrue(refused, refused.contains("\"code\":\"1\"") && refused.contains("授权码不存在"));

        JSONObject request = server.newSignRequest("T-W14-2", ACCOUNT, "S001", "3", "租赁合同".getBytes(StandardCharsets.UTF_8));
        QRSealDetailActivity seal = sealScreen("T-W14-2");
        QRSealDetailActivityTest.linkOpensAgreement(seal, "《用户隐私协议》", "2");
        QRSealDetailActivityTest.linkOpensAgreement(seal, "《个人信息处理授权协议》", "1");
        QRSealDetailActivityTest.agreeAndPassFace(seal);
        String noPlan = Page.reply("authCodeSignCallback", 1);
        assertTrue(noPlan, noPlan.contains("\"code\":\"1\"") && noPlan.contains("未购买套餐"));
        assertEquals("new", request.getString("state"));
    }

    /** The page's scan of the QR the PC shows for a request; the screen the SDK opens for it. */
    private Intent scanPcQr(String code, String type) throws Exception {
        String qr;
        try (InputStream in = new URL("https://yxd-sdk.example/yxd/pc/qr?code=" + code + "&type=" + type).openStream()) {
            qr = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        YxdSDKManagerTest.nextCall();

        page.call("{\"methods\":\"scan\",\"callback\":\"scanCallback\"}");
        MobileSSIDMipcaActivityCapture scanner = Robolectric.buildActivity(MobileSSIDMipcaActivityCapture.class,
                shadowOf(page.activity).getNextStartedActivity()).setup().get();
        MipcaActivityCaptureTest.showQr(scanner, qr);
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** The page's scan reads the PC's sign QR from the camera; the SDK signs the request on the server and the certificate goes to the page. */
    @Test
    public void scannedPcQrIsSignedAndTheCertificateGoesToThePage() throws Exception {
        JSONObject request = server.newSignRequest("T-W13-1", ACCOUNT, "S001", "3", "采购合同".getBytes(StandardCharsets.UTF_8));
        server.plans.put(ACCOUNT, new SdkServer.Plan("5", 1));
        QRSealDetailActivityTest.agreeAndPassFace(Robolectric.buildActivity(QRSealDetailActivity.class, scanPcQr("T-W13-1", "1")).setup().get());

        JSONObject answer = JSON.parseObject(com.fenmevo.wisdomseal.activity.lock.LockActivityTest.argument(Page.reply("pushCertCallback")));
        assertEquals("0", answer.getString("code"));
        assertEquals("signed", request.getString("state"));
        assertEquals(request.getString("certData"), answer.getJSONObject("data").getString("certData"));
        assertEquals("T-W13-1", answer.getJSONObject("data").getString("signAuthCode"));
        assertTrue(Page.calls("scanCallback").isEmpty());
    }

    /** The PC's revoke QR scanned by the page: the server revokes, and its answer reaches the page (SealAuthManager reads it). */
    @Test
    public void scannedRevokeQrRevokesAndThePageHearsIt() throws Exception {
        JSONObject request = server.newSignRequest("T-S4-3", ACCOUNT, "S001", "3", "合同".getBytes(StandardCharsets.UTF_8));
        QRSealDetailActivity seal = Robolectric.buildActivity(QRSealDetailActivity.class, scanPcQr("T-S4-3", "2")).setup().get();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(IdRes.easy_sign_dialog_title).performClick();
        String revoked = Page.reply("scanCallback");
        assertTrue(revoked, revoked.contains("已撤销签章"));
        assertEquals("revoked", request.getString("state"));
        assertTrue(seal.isFinishing());
    }

    /** A PC QR naming no seal lists the page user's seals; the one tapped is applied for on the seal screen. */
    @Test
    public void scannedQrWithoutASealListsTheSealsToChooseFrom() throws Exception {
        page.call(sign("AC9999")); // the page's user, handed to the SDK with its call
        Page.reply("authCodeSignCallback");
        JSONObject request = server.newSignRequest("T-S5-3", ACCOUNT, "", "3", "合同".getBytes(StandardCharsets.UTF_8));
        Intent list = scanPcQr("T-S5-3", "1");
        assertEquals(com.fenmevo.sdk.activity.register.YxdMobileDeviceSealActivity.class.getName(), list.getComponent().getClassName());
        android.app.Activity seals = Robolectric.buildActivity(com.fenmevo.sdk.activity.register.YxdMobileDeviceSealActivity.class, list).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = seals.findViewById(IdRes.sealList);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(seals).getNextStartedActivity()) != null);
        assertEquals(QRSealDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("S002", request.getString("signId"));
    }
}
