package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.fenmevo.wisdomseal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

import stubserver.Wait;

/** W25: the photo screen opened by its Intent takes the camera's picture and returns its file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFrontActivityTest.Lens.class)
public class CameraFrontActivityTest {

    /** The host's camera: a JPEG of a plain 640x480 frame for each picture. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(30, 120, 200));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void shutterThenConfirmReturnsThePhotoFile() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraFrontActivity.class)
                .putExtra("MongolianLayerType", CameraFrontActivity.MongolianLayerType.IDCARD_POSITIVE);
        CameraFrontActivity screen = Robolectric.buildActivity(CameraFrontActivity.class, intent).setup().get();

        screen.findViewById(R.id.shutter_button).performClick();
        screen.findViewById(R.id.confirm_button).performClick();
        Wait.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File photo = new File(shadowOf(screen).getResultIntent().getStringExtra("frontPhotoFile"));
        assertTrue(photo.length() > 0);
    }
}
