package com.nordenor.sign.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.nordenor.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** The photo screens hand the photo's file back to their caller; back hands none. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void photoTakenAndChosenComesBackAsItsFile() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView preview = camera.findViewById(R.id.surfaceView_photo);
        camera.surfaceCreated(preview.getHolder()); // the preview surface appears
        assertFalse(camera.findViewById(R.id.choose_photo_button).isShown()); // no photo to use yet
        camera.findViewById(R.id.take_photo_button).performClick();
        assertTrue(camera.findViewById(R.id.again_take_photo_btn).isShown());
        camera.findViewById(R.id.choose_photo_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("path");
        assertTrue(path, path.endsWith(".jpg") && new File(path).isFile());
    }

    @Test
    public void choosePhotoReturnsThePathOrAsksForAnotherShot() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent start = new Intent().putExtra("photoUrl", photo.getPath());
        ChoosePhotoActivity choose = Robolectric.buildActivity(ChoosePhotoActivity.class, start).setup().get();
        choose.findViewById(R.id.choose_photo_button).performClick();
        assertEquals(1, shadowOf(choose).getResultIntent().getIntExtra("RESULTFLAG", 0));
        assertEquals(photo.getPath(), shadowOf(choose).getResultIntent().getStringExtra("path"));

        ChoosePhotoActivity again = Robolectric.buildActivity(ChoosePhotoActivity.class, start).setup().get();
        again.findViewById(R.id.again_take_photo_btn).performClick();
        assertEquals(2, shadowOf(again).getResultIntent().getIntExtra("RESULTFLAG", 0));
        assertEquals(null, shadowOf(again).getResultIntent().getStringExtra("path"));
    }
}
