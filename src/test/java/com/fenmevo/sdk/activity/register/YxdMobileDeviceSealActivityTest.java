package com.fenmevo.sdk.activity.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.common.YxdSDKManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.seal.cert.IdRes;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seal list, applying for a device seal, and signing a PC's scan-sign order with a listed seal. */
@RunWith(RobolectricTestRunner.class)
public class YxdMobileDeviceSealActivityTest {

    private final List<String> results = new ArrayList<>();
    private SdkServer sdk;

    @Before
    public void setUp() throws Exception {
        sdk = StubServer.get().sdk;
        YxdSDKManagerTest.freshProcess();
        YxdSDKManager.getInstance().registerWithAppKey(YxdSDKManagerTest.APP_ID, YxdSDKManagerTest.SECRET, "https://yxd-sdk.example");
        YxdSDKManager.getInstance().setListener((s, o) -> results.add(s));
        QRSealDetailActivityTest.pageUser(null);
    }

    @After
    public void tearDown() {
        sdk.plans.remove(QRSealDetailActivityTest.ACCOUNT);
        YxdSDKManager.getInstance().clearDataCache();
        YxdSDKManager.getInstance().registerWithAppKey(null, null, "");
    }

    /** Applies for a device seal for the first listed seal, passing the face check; the account needs a plan. */
    public static YxdMobileDeviceSealActivity applyFirstSeal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the user allows what the screen asks: phone, camera, storage and all-files access
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        com.fenmevo.sdk.data.YxdSdkMobileSSLData.clearAll();
        YxdMobileDeviceSealActivity screen = open(new Intent()).get();
        RecyclerView list = screen.findViewById(IdRes.sealList);
        list.getChildAt(0).findViewById(IdRes.sealItemAction).performClick();
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthTypeActivity.class.getName(), auth.getComponent().getClassName());
        AuthTypeActivity authType = Robolectric.buildActivity(AuthTypeActivity.class, auth).setup().get();
        authType.findViewById(IdRes.face_option_layout).performClick();
        ((CheckBox) authType.findViewById(IdRes.agreement_check)).setChecked(true);
        authType.findViewById(IdRes.submit_button).performClick();
        Wait.until(screen::isFinishing);
        return screen;
    }

    private static ActivityController<YxdMobileDeviceSealActivity> open(Intent intent) throws Exception {
        ActivityController<YxdMobileDeviceSealActivity> controller =
                Robolectric.buildActivity(YxdMobileDeviceSealActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(IdRes.sealList);
        Wait.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return controller;
    }

    @Test
    public void appliesADeviceSealFromTheListThenSignsThePcOrderWithIt() throws Exception {
        YxdMobileDeviceSealActivity screen = open(new Intent()).get();
        RecyclerView list = screen.findViewById(IdRes.sealList);
        list.getChildAt(0).findViewById(IdRes.sealItemAction).performClick();
        Wait.until(() -> !results.isEmpty());
        assertEquals("您的剩余套餐次数不足", JSON.parseObject(results.get(0)).getString("message"));

        sdk.plans.put(QRSealDetailActivityTest.ACCOUNT, new SdkServer.Plan("5", 2));
        YxdMobileDeviceSealActivity applying = applyFirstSeal();
        assertEquals(8001, shadowOf(applying).getResultCode());
        assertTrue(shadowOf(applying).getResultIntent().getBooleanExtra("MobileSealBeanFlag", false));

        JSONObject order = sdk.newScanOrder("UUID-S5-1", "扫码签署的合同".getBytes(StandardCharsets.UTF_8));
        Intent scan = new Intent().putExtra("changeKey", "UUID-S5-1").putExtra("scanSignType", 1);
        YxdSDKManager.setUserInfo(null); // static: an earlier screen's answer must not stand for this one's
        YxdMobileDeviceSealActivity signing = open(scan).get();
        Wait.until(() -> YxdSDKManager.getUserInfo() != null);
        ((RecyclerView) signing.findViewById(IdRes.sealList)).getChildAt(0).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.getWindow().findViewById(IdRes.payPsdInput)).setText("135790");
        Wait.until(() -> results.size() > 1);
        assertEquals("签名成功", JSON.parseObject(results.get(1)).getString("message"));
        assertEquals("signed", order.getString("state"));
        assertNotNull(order.getString("p7Data"));
    }
}
