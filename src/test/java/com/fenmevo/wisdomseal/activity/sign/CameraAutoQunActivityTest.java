package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.Page;
import com.fenmevo.wisdomseal.bean.QunjieSeal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import config.AppConfig;
import stubserver.StubServer;
import stubserver.Wait;

/** Qunjie: a stamp on the phone screen is counted on the server, and the photo of the stamped paper is kept there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, QunjieSeal.Gatt.class, CameraFrontActivityTest.Lens.class})
public class CameraAutoQunActivityTest {

    @After
    public void tearDown() {
        BleManager.getInstance().destroy();
        AppConfig.connected = false;
        AppConfig.qunjie = false;
        CameraAutoQunActivity.bleDevice = null;
    }

    /** A Qunjie seal linked from the page, then the page's sealAndPhoto for seal S-002 of application AP-2026-0001. */
    private static CameraAutoQunActivity open(Page page, String more) throws Exception {
        page.call("{\"methods\":\"bluetoothSearch\",\"callback\":\"searchCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\"}}");
        Page.reply("searchCb");
        page.call("{\"methods\":\"bluetoothStopSearch\",\"callback\":\"stopCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\"}}");
        page.call("{\"methods\":\"bluetoothLink\",\"callback\":\"linkCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\",\"macAddress\":\"C8478C000001\"}}");
        assertTrue(Page.reply("linkCb").contains("连接成功"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.call("{\"methods\":\"sealAndPhoto\",\"callback\":\"sealCb\",\"paramObj\":{\"deviceType\":\"QUNJIE\",\"applyCode\":\"AP-2026-0001\","
                + "\"token\":\"tk-2026-0001\",\"sealId\":\"S-002\",\"sealCode\":\"S-002\",\"sealName\":\"财务专用章\",\"useTimes\":5,"
                + "\"defaultCamera\":\"2\"," + more + CameraZgjActivityTest.APIS + "}}");
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(CameraAutoQunActivity.class, started[0]).setup().get();
    }

    @Test
    public void aStampIsCountedAndItsPhotoKeptOnTheServer() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QunjieSeal seal = new QunjieSeal("C8:47:8C:00:00:01", "QJ-SEAL-01");
        Page page = new Page();
        int before = server.sealApplications.used("AP-2026-0001", "S-002");
        int photos = server.sealApplications.photos("AP-2026-0001").size();
        CameraAutoQunActivity screen = open(page, "");

        screen.findViewById(R.id.left_radio).performClick();
        screen.findViewById(R.id.sign_button_layout).performClick();
        Wait.until(() -> "4".equals(((TextView) screen.findViewById(R.id.text_remaining_count)).getText().toString()));
        assertEquals(before + 1, server.sealApplications.used("AP-2026-0001", "S-002"));
        Wait.until(() -> seal.unlocked);
        seal.press();
        Wait.until(() -> server.sealApplications.photos("AP-2026-0001").size() == photos + 1);
        String thumbnail = Page.reply("thumbnailCallback");
        assertTrue(thumbnail, thumbnail.contains("file/AP-2026-0001/") && thumbnail.contains("财务专用章"));
        Wait.until(() -> "继续拍照".equals(((TextView) screen.findViewById(R.id.tv_control_button_text)).getText().toString()));
        // the page's seal count update reaches the running screen; "-100" ends the stamping
        page.call("{\"methods\":\"updateSealCount\",\"callback\":\"uCb\",\"paramObj\":{\"success\":\"-100\"}}");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /** The screen opened with remote approval for that business; its stamp button asks the approver, who is then waited on. */
    private static CameraAutoQunActivity askApprover(Page page, String business) throws Exception {
        CameraAutoQunActivity screen = open(page, "\"remotePush\":\"1\",\"id\":\"" + business + "\",\"remoteUserName\":\"审批人\","
                + "\"webSocketUrl\":\"" + stubserver.RemoteApprovals.SOCKET + "\",");
        screen.findViewById(R.id.sign_button_layout).performClick();
        Wait.until(() -> StubServer.get().remoteApprovals.listening(business));
        return screen;
    }

    /** Remote approval on the Qunjie screen: approved over the WebSocket, the seal unlocks; refused, nothing is counted. */
    @Test
    public void approvalOverTheWebSocketUnlocksTheSealARefusalDoesNot() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        try {
            QunjieSeal seal = new QunjieSeal("C8:47:8C:00:00:01", "QJ-SEAL-01");
            Page page = new Page();
            int before = server.sealApplications.used("AP-2026-0001", "S-002");
            CameraAutoQunActivity screen = askApprover(page, "RB-Q-01");
            assertTrue(server.remoteApprovals.refuse("RB-Q-01"));
            Wait.until(() -> "远程盖章请求被拒绝".equals(screen.statusText.getText().toString()));
            assertEquals(before, server.sealApplications.used("AP-2026-0001", "S-002"));

            Wait.until(() -> !server.remoteApprovals.listening("RB-Q-01"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen.findViewById(R.id.sign_button_layout).performClick();
            Wait.until(() -> server.remoteApprovals.listening("RB-Q-01"));
            assertTrue(server.remoteApprovals.approve("RB-Q-01"));
            Wait.until(() -> seal.unlocked);
            assertEquals(before + 1, server.sealApplications.used("AP-2026-0001", "S-002"));
        } finally {
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
        }
    }

    /** A WebSocket the server does not upgrade ends the wait for the approver with a failure. */
    @Test
    public void aRefusedWebSocketEndsTheWait() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        try {
            new QunjieSeal("C8:47:8C:00:00:01", "QJ-SEAL-01");
            CameraAutoQunActivity screen = open(new Page(), "\"remotePush\":\"1\",\"id\":\"RB-Q-03\",\"remoteUserName\":\"审批人\","
                    + "\"webSocketUrl\":\"wss://platform.sealapp.example/sealmgt/nosocket\",");
            screen.findViewById(R.id.sign_button_layout).performClick();
            Wait.until(() -> "连接失败".equals(screen.statusText.getText().toString()));
        } finally {
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
        }
    }

    /** A press before the remote approval stamps nothing; approved, the seal answers the unlock, the screen asks for the stamp by hand, and the press is the page's stamp. */
    @Test
    public void aPressBeforeTheApprovalCountsNothingTheUnlockedSealStamps() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        try {
            QunjieSeal seal = new QunjieSeal("C8:47:8C:00:00:01", "QJ-SEAL-01");
            Page page = new Page();
            int before = server.sealApplications.used("AP-2026-0001", "S-002");
            CameraAutoQunActivity screen = askApprover(page, "RB-Q-02");
            seal.press();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(0, Page.calls("sealCb").size());

            assertTrue(server.remoteApprovals.approve("RB-Q-02"));
            Wait.until(() -> "设备已解锁，请手动完成盖章".equals(screen.statusText.getText().toString()));
            assertEquals(before + 1, server.sealApplications.used("AP-2026-0001", "S-002"));
            seal.press();
            String stamped = Page.reply("sealCb");
            assertTrue(stamped, stamped.startsWith("('{\"code\":\"0\""));
        } finally {
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
        }
    }
}
