package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import settings.AppSettings;
import stubserver.StubServer;
import stubserver.Wait;

/** On the seal console: supplementary photos taken with the console camera are kept by the server and reported to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, CameraFrontActivityTest.Lens.class})
public class CameraAutoPlatformAddActivityTest {

    @After
    public void phoneAgain() {
        AppSettings.detectionDevice = 1;
    }

    private static void click(CameraAutoPlatformAddActivity screen, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(id).performClick();
    }

    private Intent started;

    private CameraAutoPlatformAddActivity open(Page page, String applyCode) throws Exception {
        AppSettings.detectionDevice = 2;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        page.call("{\"methods\":\"pickupPhotography\",\"callback\":\"pickCb\",\"paramObj\":{\"applyCode\":\"" + applyCode + "\","
                + "\"token\":\"tk-2026-0001\",\"pickupPhotoNum\":2,\"usedTimes\":1,"
                + "\"uploadBaseFileApi\":\"https://platform.sealapp.example/sealmgt/s1/file/uploadBaseFile\"}}");
        started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraAutoPlatformAddActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CameraAutoPlatformAddActivity.class, started).setup().get();
    }

    @Test
    public void consolePhotoKeptThenTheLimitIsKeptAndThePageTold() throws Exception {
        StubServer server = StubServer.get();
        Page page = new Page();
        int before = server.sealApplications.photos("AP-2026-0001").size();
        CameraAutoPlatformAddActivity screen = open(page, "AP-2026-0001");
        TextView used = screen.findViewById(R.id.used_count_text_cameraautoplatformadd);
        assertEquals("1", used.getText().toString());

        click(screen, R.id.take_photo_layout_cameraautoplatformadd);
        click(screen, R.id.upload_layout_cameraautoplatformadd);
        Wait.until(() -> "2".equals(used.getText().toString()));
        assertEquals(before + 1, server.sealApplications.photos("AP-2026-0001").size());
        String thumbnail = Page.reply("thumbnailCallback");
        assertTrue(thumbnail, thumbnail.contains("file/AP-2026-0001/"));

        click(screen, R.id.take_photo_layout_cameraautoplatformadd);
        assertEquals("补拍照片数量已达上限", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.close_button_camera);
        assertTrue(screen.isFinishing());
        shadowOf(page.activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(Page.reply("pickupPhotographyCallback").contains("\"code\":\"0\""));
    }

    @Test
    public void photoOfAnUnknownApplicationIsRefusedAndNotCounted() throws Exception {
        StubServer.get();
        CameraAutoPlatformAddActivity screen = open(new Page(), "AP-0000-0000");
        TextView used = screen.findViewById(R.id.used_count_text_cameraautoplatformadd);

        click(screen, R.id.take_photo_layout_cameraautoplatformadd);
        click(screen, R.id.upload_layout_cameraautoplatformadd);
        Wait.until(() -> "无有效照片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", used.getText().toString());
    }
}
