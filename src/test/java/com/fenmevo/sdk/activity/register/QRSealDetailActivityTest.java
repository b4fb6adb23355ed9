package com.fenmevo.sdk.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.bean.HashData;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.common.YxdSDKManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.seal.cert.IdRes;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan-code seal signing from getChooseSeal, against the stand-in SDK server. */
@RunWith(RobolectricTestRunner.class)
public class QRSealDetailActivityTest {

    public static final String ACCOUNT = "13800138000";
    private final List<Object[]> results = new ArrayList<>();
    private SdkServer sdk;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        sdk = StubServer.get().sdk;
        YxdSDKManagerTest.freshProcess();
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        sdk.plans.remove(ACCOUNT);
        YxdSDKManager.getInstance().clearDataCache();
    }

    /** The page's user, as SealAuthManager hands it to the SDK. */
    public static void pageUser(String signAuthCode) throws Exception {
        JSONObject login = YxdSDKManagerTest.pageLogin(ACCOUNT, "Sign2026").getJSONObject("data");
        UserPermanentData user = new UserPermanentData();
        user.setSignAuthCode(signAuthCode);
        user.setPermanentToken(login.getString("permanentToken"));
        user.setMobile(login.getString("mobile"));
        user.setName(login.getString("name"));
        user.setIdCard(login.getString("idCard"));
        YxdSDKManager.getInstance().setTokenAuth(user);
    }

    /** Opens the seal's page for the code, agrees and confirms, and passes the face check it asks for. */
    private QRSealDetailActivity signWithFace(String code) throws Exception {
        pageUser(code);
        YxdSDKManager.getInstance().getChooseSeal(host, code, (s, o) -> results.add(new Object[]{s, o}));
        QRSealDetailActivity seal = opened();
        assertEquals("张三个人章", ((TextView) seal.findViewById(IdRes.easy_sign_tvSealName)).getText().toString());
        return agreeAndPassFace(seal);
    }

    private QRSealDetailActivity opened() throws Exception {
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(QRSealDetailActivity.class, intent).setup().get();
    }

    /** The agreement a signing screen's link opens (its layout names the handler). */
    public static void linkOpensAgreement(Activity screen, String link, String state) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, link, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.fenmevo.sdk.activity.web.AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(state, agreement.getStringExtra("state"));
    }

    public static QRSealDetailActivity agreeAndPassFace(QRSealDetailActivity seal) {
        seal.findViewById(IdRes.easy_sign_btDialogOk).performClick();
        assertEquals("请先阅读并同意《用户隐私政策》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) seal.findViewById(IdRes.easy_sign_cb_agreement)).setChecked(true);
        seal.findViewById(IdRes.easy_sign_btDialogOk).performClick();

        Intent auth = shadowOf(seal).getNextStartedActivity();
        assertEquals(AuthTypeActivity.class.getName(), auth.getComponent().getClassName());
        AuthTypeActivity authType = Robolectric.buildActivity(AuthTypeActivity.class, auth).setup().get();
        authType.findViewById(IdRes.face_option_layout).performClick();
        ((CheckBox) authType.findViewById(IdRes.agreement_check)).setChecked(true);
        authType.findViewById(IdRes.submit_button).performClick();
        return seal;
    }

    @Test
    public void signsTheRequestedHashWithANewDeviceCertificate() throws Exception {
        sdk.plans.put(ACCOUNT, new SdkServer.Plan("5", 3));
        JSONObject request = sdk.newSignRequest("T-S3-1", ACCOUNT, "S001", "3", "采购合同".getBytes(StandardCharsets.UTF_8));
        QRSealDetailActivity seal = signWithFace("T-S3-1");

        Wait.until(() -> !results.isEmpty() || "signed".equals(request.getString("state")) && seal.isFinishing());
        Wait.until(() -> !results.isEmpty());
        assertEquals("单个签章成功", results.get(0)[0]);
        HashData hash = (HashData) results.get(0)[1];
        assertEquals(request.getString("hashData"), hash.getHashData());
        assertEquals("signed", request.getString("state"));
        assertEquals(request.getString("certData"), hash.getCertData());
        assertEquals(2, sdk.plans.get(ACCOUNT).count);
        assertTrue(seal.isFinishing());
    }

    @Test
    public void anAccountWithoutAPlanIsRefused() throws Exception {
        JSONObject request = sdk.newSignRequest("T-S3-2", ACCOUNT, "S001", "3", "租赁合同".getBytes(StandardCharsets.UTF_8));
        QRSealDetailActivity seal = signWithFace("T-S3-2");
        Wait.until(() -> !results.isEmpty());
        assertEquals("未购买套餐", JSON.parseObject((String) results.get(0)[0]).getString("message"));
        assertEquals("new", request.getString("state"));
        assertTrue(seal.isFinishing());
    }

    private void pcScan(String code, String type, String secret) throws Exception {
        YxdSDKManagerTest.nextCall();
        YxdSDKManager.getInstance().authCodeSignPC(host, sdk.pcQr(code, type, YxdSDKManagerTest.APP_ID, secret),
                (s, o) -> results.add(new Object[]{s, o}));
    }

    private static void confirm(android.app.Dialog dialog) {
        dialog.getWindow().findViewById(IdRes.easy_sign_dialog_title).performClick();
    }

    @Test
    public void pcQrRevokesAndCancelsAndNeedsTheMerchantKeys() throws Exception {
        pageUser(null);
        JSONObject revoke = sdk.newSignRequest("T-S4-1", ACCOUNT, "S001", "3", "合同".getBytes(StandardCharsets.UTF_8));
        pcScan("T-S4-1", "2", YxdSDKManagerTest.SECRET);
        assertEquals(YxdSDKManagerTest.APP_ID, YxdSDKManager.getInstance().getAppId());
        QRSealDetailActivity page = opened();
        confirm(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        Wait.until(() -> !results.isEmpty());
        assertEquals("已撤销签章", JSON.parseObject((String) results.get(0)[0]).getString("message"));
        assertEquals("revoked", revoke.getString("state"));

        sdk.plans.put(ACCOUNT, new SdkServer.Plan("5", 1));
        JSONObject cancel = sdk.newSignRequest("T-S4-2", ACCOUNT, "S002", "3", "合同".getBytes(StandardCharsets.UTF_8));
        pcScan("T-S4-2", "1", YxdSDKManagerTest.SECRET);
        QRSealDetailActivity seal = opened();
        assertEquals("张三财务章", ((TextView) seal.findViewById(IdRes.easy_sign_tvSealName)).getText().toString());
        agreeAndPassFace(seal);
        java.lang.reflect.Field polling = QRSealDetailActivity.class.getDeclaredField("cancelSignDialog");
        polling.setAccessible(true);
        Wait.until(() -> {
            try {
                return polling.get(seal) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        ((android.app.Dialog) polling.get(seal)).getWindow().findViewById(IdRes.easy_sign_btDialogCancel).performClick();
        confirm(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        Wait.until(() -> results.size() > 1);
        assertEquals("已取消签章", JSON.parseObject((String) results.get(1)[0]).getString("message"));
        assertEquals("cancelled", cancel.getString("state"));

        sdk.newSignRequest("T-S4-3", ACCOUNT, "S001", "3", "合同".getBytes(StandardCharsets.UTF_8));
        pcScan("T-S4-3", "1", "not-the-secret");
        Wait.until(() -> results.size() > 2);
        assertEquals("签名验证失败", JSON.parseObject((String) results.get(2)[0]).getString("message"));
    }
}
