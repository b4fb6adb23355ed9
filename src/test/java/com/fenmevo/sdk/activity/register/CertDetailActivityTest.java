package com.fenmevo.sdk.activity.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.common.YxdSDKManagerTest;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.DecryptionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.seal.cert.IdRes;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An encryption certificate applied for and pushed (certEncryption), then smart decryption with it (certDecryption). */
@RunWith(RobolectricTestRunner.class)
public class CertDetailActivityTest {

    private final List<Object[]> results = new ArrayList<>();
    private SdkServer sdk;
    private Activity host;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        sdk = StubServer.get().sdk;
        YxdSDKManagerTest.freshProcess();
        user = YxdSDKManagerTest.pageLogin(QRSealDetailActivityTest.ACCOUNT, "Sign2026").getJSONObject("data");
        host = Robolectric.setupActivity(Activity.class);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void tearDown() {
        YxdSDKManager.getInstance().clearDataCache();
        YxdSDKManager.setUserInfo(null);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void pushesANewEncryptionCertificateThenDecryptsWithIt() throws Exception {
        sdk.newSignRequest("T-S8-E", QRSealDetailActivityTest.ACCOUNT, "", "3", new byte[1]);
        YxdSDKManager.getInstance().certEncryption(host, "T-S8-E", user.getString("name"), user.getString("idCard"),
                user.getString("permanentToken"), user.getString("mobile"), (s, o) -> results.add(new Object[]{s, o}));
        YxdMobileDeviceSealNewActivity certs = next(host, YxdMobileDeviceSealNewActivity.class);
        RecyclerView list = certs.findViewById(IdRes.certRecyclerView);
        Wait.until(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(IdRes.certDetail).performClick();
        AuthTypeActivity auth = next(certs, AuthTypeActivity.class);
        auth.findViewById(IdRes.face_option_layout).performClick();
        ((CheckBox) auth.findViewById(IdRes.agreement_check)).setChecked(true);
        auth.findViewById(IdRes.submit_button).performClick();
        Wait.until(() -> !results.isEmpty());
        DecryptionResult pushed = (DecryptionResult) results.get(0)[1];
        assertNotNull(pushed);
        assertEquals("certPushed", sdk.requests.get("T-S8-E").getString("state"));

        YxdSDKManager.setUserInfo(null);
        JSONObject request = sdk.newDecryptRequest("T-S8-D", QRSealDetailActivityTest.ACCOUNT, "E001", "招标文件密钥-2026");
        YxdSDKManager.getInstance().certDecryption(host, "T-S8-D", user.getString("name"), user.getString("idCard"),
                user.getString("permanentToken"), user.getString("mobile"), (s, o) -> results.add(new Object[]{s, o}));
        CertDetailActivity detail = next(host, CertDetailActivity.class);
        Wait.until(() -> YxdSDKManager.getUserInfo() != null);
        detail.findViewById(IdRes.decrypt_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != confirm);
        ((EditText) ShadowDialog.getLatestDialog().getWindow().findViewById(IdRes.pwd_input)).setText("135790");
        Wait.until(() -> results.size() > 1);
        DecryptionResult decrypted = (DecryptionResult) results.get(1)[1];
        assertNotNull(decrypted);
        assertEquals("decrypted", request.getString("state"));
        assertTrue(detail.isFinishing());
    }

    /** The DN query gets an empty body: the screen ends with the error, it does not crash. */
    @Test
    public void anEmptyDnReplyEndsTheScreen() throws Exception {
        sdk.newSignRequest("T-S8-N", QRSealDetailActivityTest.ACCOUNT, "", "3", new byte[1]);
        YxdSDKManager.getInstance().certEncryption(host, "T-S8-N", user.getString("name"), user.getString("idCard"),
                user.getString("permanentToken"), user.getString("mobile"), (s, o) -> results.add(new Object[]{s, o}));
        YxdMobileDeviceSealNewActivity detail = next(host, YxdMobileDeviceSealNewActivity.class);
        String dn = BaseData.getDeviceCertDnURL().replaceFirst("^https?://", "");
        Map<String, StubServer.Route> routes = ReflectionHelpers.getField(StubServer.get(), "routes");
        StubServer.Route answer = routes.get(dn);
        StubServer.get().route(dn, call -> "");
        try {
            detail.fetchDn("1", found -> {
                throw new AssertionError(found);
            });
            Wait.until(detail::isFinishing);
        } finally {
            StubServer.get().route(dn, answer);
        }
    }
}
