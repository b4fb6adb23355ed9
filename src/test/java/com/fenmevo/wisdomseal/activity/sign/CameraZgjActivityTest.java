package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.Wait;

/** W19 (ZGJ, seal list): the phone stamp screen lists the application's seals from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, CameraFrontActivityTest.Lens.class})
public class CameraZgjActivityTest {

    private static CameraZgjActivity open(Page page, String token) throws Exception {
        page.call("{\"methods\":\"sealAndPhoto\",\"callback\":\"sealCb\",\"paramObj\":{\"deviceType\":\"ZGJ\",\"applyCode\":\"AP-2026-0001\",\"token\":\""
                + token + "\",\"sealId\":\"S-002\",\"sealCode\":\"S-002\",\"projectNo\":\"P1\",\"remotePush\":\"2\","
                + "\"authDeductionApi\":\"https://platform.sealapp.example/sealmgt/s1/usecount/authDeduction\","
                + "\"sealListInfoApi\":\"https://platform.sealapp.example/sealmgt/s1/instrument/sealListInfo\"}}");
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(CameraZgjActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(CameraZgjActivity.class, started[0]).setup().get();
    }

    @Test
    public void changeSealListsTheApplicationsSealsAndAnotherTokenClosesTheScreen() throws Exception {
        StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Page page = new Page();
        CameraZgjActivity screen = open(page, "tk-2026-0001");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.changeSeal).performClick();
        Dialog[] list = new Dialog[1];
        Wait.until(() -> (list[0] = ShadowDialog.getLatestDialog()) != null && list[0].isShowing()
                && list[0].getWindow().findViewById(2131231664) != null);
        String shown = texts(list[0].getWindow().getDecorView());
        assertTrue(shown, shown.contains("合同专用章") && shown.contains("7"));

        CameraZgjActivity refused = open(page, "tk-other");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refused.findViewById(R.id.changeSeal).performClick();
        Wait.until(refused::isFinishing);
        assertEquals("无权使用该申请", ShadowToast.getTextOfLatestToast());
    }

    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void aSingleStampCountsOnTheServerAndStampsWithTheSeal() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        System.setProperty("zgj.seal", "E07DEA71AB8E");
        try {
            Page page = new Page();
            page.call("{\"methods\":\"SDKLicense\",\"callback\":\"c\",\"paramObj\":{\"lefty\":{\"appKey\":\"k1\"}}}");
            page.call("{\"methods\":\"linkLefty\",\"callback\":\"linkCb\",\"paramObj\":{\"deviceType\":\"ZGJ\",\"macAddress\":\"E07DEA71AB8E\"}}");
            Page.reply("linkCb");
            page.call("{\"methods\":\"stretchSealMode\",\"callback\":\"outCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}");
            Page.reply("outCb");
            int before = server.sealApplications.used("AP-2026-0001", "S-002");
            CameraZgjActivity screen = open(page, "tk-2026-0001");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen.findViewById(R.id.remoteSignLayout).performClick();
            Wait.until(() -> server.sealApplications.used("AP-2026-0001", "S-002") == before + 1);
            Wait.until(() -> Page.Scripts.SENT.stream().anyMatch(js -> js.startsWith("javascript:sealCb(") && js.contains("\"code\":\"0\"")));
        } finally {
            com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
            System.clearProperty("zgj.seal");
            config.AppConfig.connected = false;
        }
    }
}
