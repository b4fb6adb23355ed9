package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** ZGJ, seal list: the phone stamp screen lists the application's seals from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, CameraFrontActivityTest.Lens.class})
public class CameraZgjActivityTest {

    static final String APIS = "\"authDeductionApi\":\"https://platform.sealapp.example/sealmgt/s1/usecount/authDeduction\","
            + "\"sealListInfoApi\":\"https://platform.sealapp.example/sealmgt/s1/instrument/sealListInfo\","
            + "\"sealInternetPermissionApi\":\"https://platform.sealapp.example/sealmgt/s1/instrument/internetPermission\","
            + "\"downloadFileApi\":\"https://platform.sealapp.example/sealmgt/s1/file/downloadFile\","
            + "\"uploadBaseFileApi\":\"https://platform.sealapp.example/sealmgt/s1/file/uploadBaseFile\"";

    private static CameraZgjActivity open(Page page, String token) throws Exception {
        return open(page, token, "\"remotePush\":\"2\"");
    }

    /** The page's sealAndPhoto for seal S-002 of application AP-2026-0001, with the back camera shooting the stamped paper. */
    private static CameraZgjActivity open(Page page, String token, String more) throws Exception {
        page.call("{\"methods\":\"sealAndPhoto\",\"callback\":\"sealCb\",\"paramObj\":{\"deviceType\":\"ZGJ\",\"applyCode\":\"AP-2026-0001\",\"token\":\""
                + token + "\",\"sealId\":\"S-002\",\"sealCode\":\"S-002\",\"sealCount\":2,\"projectNo\":\"P1\",\"defaultCamera\":\"2\","
                + more + "," + APIS + "}}");
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(CameraZgjActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(CameraZgjActivity.class, started[0]).setup().get();
    }

    @Test
    public void changeSealListsTheApplicationsSealsSwitchesToAPermittedOneAndAnotherTokenClosesTheScreen() throws Exception {
        StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        System.setProperty("zgj.seal", "E07DEA71AB8D");
        try {
        Page page = new Page();
        page.call("{\"methods\":\"SDKLicense\",\"callback\":\"c\",\"paramObj\":{\"lefty\":{\"appKey\":\"k1\"}}}");
        CameraZgjActivity screen = open(page, "tk-2026-0001");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.changeSeal).performClick();
        Dialog[] list = new Dialog[1];
        Wait.until(() -> (list[0] = ShadowDialog.getLatestDialog()) != null && list[0].isShowing()
                && list[0].getWindow().findViewById(2131231664) != null);
        String shown = texts(list[0].getWindow().getDecorView());
        assertTrue(shown, shown.contains("合同专用章") && shown.contains("7"));
        // the selected seal's imprint comes from the server; choosing the other seal asks for its internet permission and switches to it
        androidx.viewpager.widget.ViewPager pager = list[0].getWindow().findViewById(R.id.ws_seal_select_pager);
        Wait.until(() -> java.util.stream.IntStream.range(0, pager.getChildCount()).anyMatch(i ->
                ((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.ws_seal_page_img)).getDrawable() != null));
        pager.setCurrentItem(0);
        list[0].getWindow().findViewById(R.id.ws_seal_select_ok).performClick();
        Wait.until(() -> "合同专用章".equals(((TextView) screen.findViewById(R.id.sealNameText)).getText().toString()));
        assertEquals("3", ((TextView) screen.findViewById(R.id.usedCount)).getText().toString());

        CameraZgjActivity refused = open(page, "tk-other");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refused.findViewById(R.id.changeSeal).performClick();
        Wait.until(refused::isFinishing);
        assertEquals("无权使用该申请", ShadowToast.getTextOfLatestToast());
        } finally {
            com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
            System.clearProperty("zgj.seal");
            config.AppConfig.connected = false;
        }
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
            Page page = linked("E07DEA71AB8E");
            int before = server.sealApplications.used("AP-2026-0001", "S-002");
            int photos = server.sealApplications.photos("AP-2026-0001").size();
            CameraZgjActivity screen = open(page, "tk-2026-0001");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen.findViewById(R.id.remoteSignLayout).performClick();
            Wait.until(() -> server.sealApplications.used("AP-2026-0001", "S-002") == before + 1);
            Wait.until(() -> Page.Scripts.SENT.stream().anyMatch(js -> js.startsWith("javascript:sealCb(") && js.contains("\"code\":\"0\"")));
            // the camera shoots the stamped paper after its countdown; the photo is kept as the application's evidence
            Wait.until(() -> server.sealApplications.photos("AP-2026-0001").size() == photos + 1);
            String thumbnail = Page.reply("thumbnailCallback");
            assertTrue(thumbnail, thumbnail.contains("file/AP-2026-0001/") && thumbnail.contains("S-002"));
        } finally {
            com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
            System.clearProperty("zgj.seal");
            config.AppConfig.connected = false;
        }
    }

    /** The page licenses the ZGJ SDK, links the seal in reach (zgj.seal) and takes it out of its case. */
    private static Page linked(String mac) throws Exception {
        Page page = new Page();
        page.call("{\"methods\":\"SDKLicense\",\"callback\":\"c\",\"paramObj\":{\"lefty\":{\"appKey\":\"k1\"}}}");
        page.call("{\"methods\":\"linkLefty\",\"callback\":\"linkCb\",\"paramObj\":{\"deviceType\":\"ZGJ\",\"macAddress\":\"" + mac + "\"}}");
        Page.reply("linkCb");
        page.call("{\"methods\":\"stretchSealMode\",\"callback\":\"outCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}");
        Page.reply("outCb");
        return page;
    }

    /** The approver refuses the business waiting; the screen's 重新获取授权 asks again, and the approver approves. */
    static void refusedThenApprovedOnReRequest(String business) throws Exception {
        StubServer server = StubServer.get();
        Wait.until(() -> server.remoteApprovals.listening(business) && server.remoteApprovals.refuse(business));
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重新获取授权"));
        assertTrue(com.nordenor.sign.activity.info.InfoCompanyActivityTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新获取授权"));
        Wait.until(() -> server.remoteApprovals.approve(business));
    }

    private static CameraZgjActivity askApprover(Page page, String business, String socket) throws Exception {
        CameraZgjActivity screen = open(page, "tk-2026-0001", "\"remotePush\":\"1\",\"id\":\"" + business
                + "\",\"remoteUserName\":\"审批人\",\"webSocketUrl\":\"" + socket + "\"");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.remoteSignLayout).performClick();
        return screen;
    }

    /** Remote approval: the approver's decision at the platform reaches the waiting screen over the WebSocket, or by the polling call. */
    @Test
    public void approvalOverTheWebSocketOrThePollingCallLetsTheStampCountARefusalDoesNot() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        String mode = config.SealPromptTexts.mode;
        try {
            Page page = new Page();
            int before = server.sealApplications.used("AP-2026-0001", "S-002");
            askApprover(page, "RB-0001", stubserver.RemoteApprovals.SOCKET);
            Wait.until(() -> server.remoteApprovals.listening("RB-0001"));
            assertTrue(server.remoteApprovals.approve("RB-0001"));
            Wait.until(() -> server.sealApplications.used("AP-2026-0001", "S-002") == before + 1);

            CameraZgjActivity refused = askApprover(page, "RB-0002", stubserver.RemoteApprovals.SOCKET);
            Wait.until(() -> server.remoteApprovals.listening("RB-0002"));
            assertTrue(server.remoteApprovals.refuse("RB-0002"));
            Wait.until(() -> "远程盖章请求被拒绝".equals(refused.statusText.getText().toString()));
            assertEquals(before + 1, server.sealApplications.used("AP-2026-0001", "S-002"));

            // the phone withdraws its request: nothing is left for the approver to decide
            CameraZgjActivity withdrawn = askApprover(page, "RB-0004", stubserver.RemoteApprovals.SOCKET);
            Wait.until(() -> server.remoteApprovals.listening("RB-0004"));
            withdrawn.progressDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.until(() -> !server.remoteApprovals.listening("RB-0004"));
            assertFalse(server.remoteApprovals.approve("RB-0004"));

            // no WebSocket address: the screen stops waiting, and the next tap finds the approval by polling
            CameraZgjActivity polled = askApprover(page, "RB-0003", "");
            Wait.until(() -> "WebSocket url 为空！".equals(polled.statusText.getText().toString()));
            assertTrue(server.remoteApprovals.approve("RB-0003"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            polled.findViewById(R.id.remoteSignLayout).performClick();
            Wait.until(() -> server.sealApplications.used("AP-2026-0001", "S-002") == before + 2);
        } finally {
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
            config.SealPromptTexts.mode = mode;
            config.AppConfig.connected = false;
        }
    }

    /** After a refusal, 重新获取授权 asks the approver again, and the approval then stamps and keeps the photo. */
    @Test
    public void reRequestAfterARefusalStampsOnceApproved() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        System.setProperty("zgj.seal", "E07DEA71AB8F");
        try {
            Page page = linked("E07DEA71AB8F");
            int photos = server.sealApplications.photos("AP-2026-0001").size();
            askApprover(page, "RB-0005", stubserver.RemoteApprovals.SOCKET);
            refusedThenApprovedOnReRequest("RB-0005");
            Wait.until(() -> server.sealApplications.photos("AP-2026-0001").size() == photos + 1);
            assertTrue(Page.reply("thumbnailCallback").contains("file/AP-2026-0001/"));
        } finally {
            com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
            System.clearProperty("zgj.seal");
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
            config.AppConfig.connected = false;
        }
    }

    /** Batch: the batch's next request is refused; 重新获取授权 and the approval unlock the seal for it. */
    @Test
    public void reRequestOfABatchsNextRequestUnlocksTheSealOnceApproved() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        System.setProperty("zgj.seal", "E07DEA71AB90");
        try {
            Page page = linked("E07DEA71AB90");
            int before = server.sealApplications.used("AP-2026-0001", "S-002");
            // the auto seal (deviceType ZGJ-MS, read last) with longRangeSign 1 shows the batch button
            CameraZgjActivity screen = open(page, "tk-2026-0001", "\"deviceType\":\"ZGJ-MS\",\"longRangeSign\":\"1\",\"remotePush\":\"1\","
                    + "\"id\":\"RB-0006\",\"remoteUserName\":\"审批人\",\"webSocketUrl\":\"" + stubserver.RemoteApprovals.SOCKET + "\"");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen.findViewById(R.id.unlockLayout).performClick();
            Wait.until(() -> server.remoteApprovals.listening("RB-0006"));
            assertTrue(server.remoteApprovals.approve("RB-0006"));
            refusedThenApprovedOnReRequest("RB-0006"); // the request the first stamp starts
            Wait.until(() -> server.sealApplications.used("AP-2026-0001", "S-002") == before + 2);
            Wait.until(() -> "设备已解锁，请手动完成批量盖章".equals(screen.statusText.getText().toString()));
        } finally {
            com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
            System.clearProperty("zgj.seal");
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
            config.AppConfig.connected = false;
        }
    }
}
