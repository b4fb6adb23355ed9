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
import com.fenmevo.wisdomseal.bean.BleSeal;
import com.fenmevo.wisdomseal.bean.HlsdSeal;
import com.fenmevo.wisdomseal.bean.HlsdSealTest;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.After;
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

/** HLSD: the phone stamp screen counts a stamp on the server, the seal stamps, the photo is kept; the seal list, and the other seal (uses spent) is linked and refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, BleSeal.Gatt.class, BleSeal.Adapter.class, CameraFrontActivityTest.Lens.class})
public class CameraHlsdActivityTest {

    @After
    public void tearDown() {
        new HlsdSealTest().tearDown();
    }

    /** The page opens the phone stamp screen of a seal-use application held by tk-2026-0001, automatic photo allowed. */
    static <T extends Activity> T open(Page page, Class<T> type, String deviceType, String applyCode, String sealId, String mac) throws Exception {
        return open(page, type, deviceType, applyCode, sealId, mac, "");
    }

    /** As above, with more of the page's fields ({@code more}: "name":value pairs, each followed by a comma). */
    static <T extends Activity> T open(Page page, Class<T> type, String deviceType, String applyCode, String sealId, String mac, String more) throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        String api = "https://platform.sealapp.example/sealmgt/s1/";
        page.call("{\"methods\":\"sealAndPhoto\",\"callback\":\"sealCb\",\"paramObj\":{\"deviceType\":\"" + deviceType + "\",\"applyCode\":\"" + applyCode
                + "\",\"token\":\"tk-2026-0001\",\"sealId\":\"" + sealId + "\",\"sealCode\":\"" + sealId + "\",\"macAddress\":\"" + mac
                + "\",\"defaultCamera\":\"2\"," + more + "\"useTimes\":3,\"usedTimes\":1,\"sealCount\":2,\"projectNo\":\"P1\",\"authDeductionApi\":\"" + api
                + "usecount/authDeduction\",\"downloadFileApi\":\"" + api + "file/downloadFile\",\"uploadUrl\":\"" + api + "file/uploadBaseFile\","
                + "\"sealInternetPermissionApi\":\"" + api + "instrument/internetPermission\",\"sealListInfoApi\":\"" + api + "instrument/sealListInfo\"}}");
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(page.activity).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The user opens the seal list with {@code button}, which shows {@code names}, and chooses the second seal. */
    static void chooseSecondSeal(Activity screen, int button, String... names) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(button).performClick();
        Dialog[] list = new Dialog[1];
        Wait.until(() -> (list[0] = ShadowDialog.getLatestDialog()) != null && list[0].isShowing()
                && list[0].getWindow().findViewById(R.id.ws_seal_select_pager) != null);
        String shown = CameraZgjActivityTest.texts(list[0].getWindow().getDecorView());
        for (String name : names) assertTrue(shown, shown.contains(name));
        ((androidx.viewpager.widget.ViewPager) list[0].getWindow().findViewById(R.id.ws_seal_select_pager)).setCurrentItem(1);
        list[0].getWindow().findViewById(R.id.ws_seal_select_ok).performClick();
    }

    @Test
    public void stampCountedPhotoKeptThenASwitchedSealWithNoUsesLeftIsRefused() throws Exception {
        StubServer server = StubServer.get();
        HlsdSeal first = new HlsdSeal("C0:4C:53:00:00:01", "BLE#000001");
        new HlsdSeal("C0:4C:53:00:00:02", "BLE#000002");
        Page page = new Page();
        assertTrue(page.ask("bluetoothLink", "linkCb", "\"deviceType\":\"HLSD\",\"macAddress\":\"BLE#000001\"").contains("连接成功"));
        Wait.until(() -> first.commands.toString().startsWith("EE00070B")); // the seal's clock set, as in HlsdSealTest
        assertTrue(page.ask("unlockPrint", "unCb", "\"deviceType\":\"HLSD\"").contains("\"code\":\"0\""));
        CameraHlsdActivity screen = open(page, CameraHlsdActivity.class, "HLSD", "AP-2026-0002", "S-101", "BLE#000001");

        // automatic photo, then stamp: one use counted, the seal stamps, the photo goes to the server
        screen.findViewById(R.id.sign_rb_auto).performClick();
        screen.findViewById(R.id.sign_btn_seal).performClick();
        Wait.until(() -> server.sealApplications.photos("AP-2026-0002").size() == 1);
        assertEquals(2, server.sealApplications.used("AP-2026-0002", "S-101"));
        assertEquals(1, first.stamps);
        assertEquals("2", ((TextView) screen.findViewById(R.id.sign_hlsd_used)).getText().toString());
        assertTrue(Page.reply("thumbnailCallback").contains("file/AP-2026-0002/1/"));

        // the seal list, then the other seal (all its uses spent): linked, and its stamp is refused
        chooseSecondSeal(screen, R.id.sign_btn_change_seal, "人事专用章", "法人章");
        Wait.until(() -> "法人章".contentEquals(((TextView) screen.findViewById(R.id.sign_seal_name)).getText()));
        android.bluetooth.BluetoothDevice second = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:4C:53:00:00:02");
        Wait.until(() -> shadowOf(second).getBluetoothGatts().stream().anyMatch(gatt -> shadowOf(gatt).isConnected()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.sign_btn_seal).performClick();
        Wait.until(() -> "用印次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.sealApplications.used("AP-2026-0002", "S-102"));
    }

    @Test
    public void batchSigningShowsTheControlThatEndsIt() throws Exception {
        StubServer.get();
        HlsdSeal seal = new HlsdSeal("C0:4C:53:00:00:02", "BLE#000002");
        Page page = new Page();
        assertTrue(page.ask("bluetoothLink", "linkCb", "\"deviceType\":\"HLSD\",\"macAddress\":\"BLE#000002\"").contains("连接成功"));
        Wait.until(() -> seal.commands.toString().startsWith("EE00070B"));
        CameraHlsdActivity screen = open(page, CameraHlsdActivity.class, "HLSD", "AP-2026-0002", "S-102", "BLE#000002");
        config.AppConfig.signModeA = false;
        config.AppConfig.signModeB = false;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // batch signing through the long-range control: its end control is shown while the batch runs
        screen.findViewById(R.id.sign_btn_mode_c).performClick();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.sign_btn_batch_end).getVisibility());
        Wait.until(() -> "用印次数已用完".equals(ShadowToast.getTextOfLatestToast()));
    }
}
