package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import stubserver.Wait;

/** The photo screen opened by its Intent hands the compressed photo to the page's current callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, CameraFrontActivityTest.Lens.class})
public class CameraPhotoActivityTest {

    @Test
    public void shutterThenConfirmSendsThePhotoToThePage() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Page page = new Page();
        page.call("{\"methods\":\"detectionDevice\",\"callback\":\"photoCb\",\"paramObj\":{}}");
        CameraPhotoActivity screen = Robolectric.buildActivity(CameraPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraPhotoActivity.class)).setup().get();

        screen.findViewById(R.id.shutter_layout_camera).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        screen.findViewById(R.id.confirm_button_camera).performClick();
        Wait.until(screen::isFinishing);
        String photo = Page.reply("photoCb");
        assertTrue(photo, photo.contains("\"code\":\"0\"") && photo.contains(".jpg"));
    }

    @Test
    public void leavingAndReturningReopensTheCameraWithOnePreview() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        org.robolectric.android.controller.ActivityController<CameraPhotoActivity> controller = Robolectric.buildActivity(CameraPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraPhotoActivity.class)).setup();
        android.view.ViewGroup preview = controller.get().findViewById(R.id.preview_container_camera);
        int shown = preview.getChildCount();

        controller.pause().stop().restart().start().resume();
        assertEquals(shown, preview.getChildCount());
    }
}
