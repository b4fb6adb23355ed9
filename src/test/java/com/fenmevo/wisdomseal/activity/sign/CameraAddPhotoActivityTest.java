package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.Wait;

/** Supplementary photos are uploaded to the server as evidence, up to the number the page allows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, CameraFrontActivityTest.Lens.class})
public class CameraAddPhotoActivityTest {

    private static void click(CameraAddPhotoActivity screen, int id) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(id).performClick();
    }

    @Test
    public void onePhotoUploadedThenTheLimitIsKept() throws Exception {
        StubServer server = StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Page page = new Page();
        int before = server.sealApplications.photos("AP-2026-0001").size();
        page.call("{\"methods\":\"pickupPhotography\",\"callback\":\"pickCb\",\"paramObj\":{\"applyCode\":\"AP-2026-0001\","
                + "\"token\":\"tk-2026-0001\",\"pickupPhotoNum\":1,"
                + "\"uploadBaseFileApi\":\"https://platform.sealapp.example/sealmgt/s1/file/uploadBaseFile\"}}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(CameraAddPhotoActivity.class.getName(), started.getComponent().getClassName());
        CameraAddPhotoActivity screen = Robolectric.buildActivity(CameraAddPhotoActivity.class, started).setup().get();

        android.widget.TextView count = screen.findViewById(R.id.count_text);
        String counted = count.getText().toString();
        click(screen, R.id.take_photo_layout);
        click(screen, R.id.upload_button);
        Wait.until(() -> server.sealApplications.photos("AP-2026-0001").size() == before + 1);
        Wait.until(() -> !count.getText().toString().equals(counted));
        click(screen, R.id.take_photo_layout);
        assertEquals("补拍照片数量已达上限", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.confirm_button);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
    }

    @Test
    public void loadingIndicatorShowsThenHides() throws Exception {
        StubServer.get();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Page page = new Page();
        page.call("{\"methods\":\"pickupPhotography\",\"callback\":\"pickCb\",\"paramObj\":{\"applyCode\":\"AP-2026-0001\","
                + "\"token\":\"tk-2026-0001\",\"pickupPhotoNum\":1,"
                + "\"uploadBaseFileApi\":\"https://platform.sealapp.example/sealmgt/s1/file/uploadBaseFile\"}}");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        CameraAddPhotoActivity screen = Robolectric.buildActivity(CameraAddPhotoActivity.class, started).setup().get();

        screen.showLoading();
        ShadowLooper.idleMainLooper();
        assertTrue(com.fenmevo.wisdomseal.activity.BaseActivity.loadingDialog.isShowing());
        screen.hideLoadingDialog();
        ShadowLooper.idleMainLooper();
        assertFalse(com.fenmevo.wisdomseal.activity.BaseActivity.loadingDialog.isShowing());
    }
}
