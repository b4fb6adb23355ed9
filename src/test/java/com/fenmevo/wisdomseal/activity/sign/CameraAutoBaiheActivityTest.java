package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.BleSeal;
import com.fenmevo.wisdomseal.bean.Page;
import com.fenmevo.wisdomseal.bean.ZySeal;
import com.fenmevo.wisdomseal.bean.ZySealTest;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** ZY: the phone stamp screen counts a stamp on the server, unlocks the seal for one use, photographs the stamp made by hand and uploads it; a second stamp is illegal; the seal list and a switch link the other seal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, BleSeal.Gatt.class, BleSeal.Adapter.class, CameraFrontActivityTest.Lens.class})
public class CameraAutoBaiheActivityTest {

    private static final String KEY = "0102030405060708090A0B0C0D0E0F10";

    @After
    public void tearDown() {
        new ZySealTest().tearDown();
        AppConfig.macAddress = null;
    }

    @Test
    public void stampByHandCountedAndPhotographedSecondIsIllegalThenSwitchLinksTheOtherSeal() throws Exception {
        StubServer server = StubServer.get();
        ZySeal seal = new ZySeal("5C:5A:00:00:00:01", KEY);
        new ZySeal("5C:5A:00:00:00:02", KEY);
        Page page = linked();
        int used = server.sealApplications.used("AP-2026-0003", "S-201");
        CameraAutoBaiheActivity screen = CameraHlsdActivityTest.open(page, CameraAutoBaiheActivity.class, "ZY", "AP-2026-0003", "S-201", seal.mac);
        TextView status = screen.findViewById(R.id.status_text);

        // automatic photo, stamp: one use counted, the seal unlocked for one use, the person stamps, the photo goes to the server
        screen.findViewById(R.id.auto_radio).performClick();
        screen.findViewById(R.id.seal_layout).performClick();
        Wait.until(() -> status.getText().toString().contains("设备已解锁"));
        assertEquals(used + 1, server.sealApplications.used("AP-2026-0003", "S-201"));
        assertEquals(1, seal.uses);
        ZySeal.press(seal.mac);
        Wait.until(() -> server.sealApplications.photos("AP-2026-0003").size() == 1);
        assertEquals("2", ((TextView) screen.findViewById(R.id.used_count_text)).getText().toString());
        assertTrue(Page.reply("thumbnailCallback").contains("file/AP-2026-0003/1/"));

        // a second stamp with no use granted is an alarm: illegal
        ZySeal.press(seal.mac);
        Wait.until(() -> "非法盖章".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, seal.stamps);

        // the seal list, then the other seal: linked with the key check
        CameraHlsdActivityTest.chooseSecondSeal(screen, R.id.loading_area, "公章", "发票专用章");
        Wait.until(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发票专用章", ((TextView) screen.findViewById(R.id.seal_name_text)).getText().toString());
    }

    /** The page licenses the ZY SDK with the seals' key and links the seal 5C:5A:00:00:00:01. */
    private static Page linked() throws Exception {
        Page page = new Page();
        page.call("{\"methods\":\"SDKLicense\",\"paramObj\":{\"zhiyin\":{\"appKey\":\"" + KEY + "\"}}}");
        assertTrue(page.ask("bluetoothLink", "linkCb", "\"deviceType\":\"ZY\",\"macAddress\":\"5C:5A:00:00:00:01\"").contains("连接成功"));
        return page;
    }

    /** After a refusal, 重新获取授权 asks the approver again, and the approval then unlocks the seal for the stamp. */
    @Test
    public void reRequestAfterARefusalUnlocksTheSealOnceApproved() throws Exception {
        StubServer.get();
        ZySeal seal = new ZySeal("5C:5A:00:00:00:01", KEY);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        try {
            CameraAutoBaiheActivity screen = CameraHlsdActivityTest.open(linked(), CameraAutoBaiheActivity.class, "ZY", "AP-2026-0003", "S-201", seal.mac,
                    "\"remotePush\":\"1\",\"id\":\"RB-Z-01\",\"remoteUserName\":\"审批人\",\"webSocketUrl\":\"" + stubserver.RemoteApprovals.SOCKET + "\",");
            screen.findViewById(R.id.seal_layout).performClick();
            CameraZgjActivityTest.refusedThenApprovedOnReRequest("RB-Z-01");
            Wait.until(() -> seal.uses == 1);
        } finally {
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
        }
    }
}
