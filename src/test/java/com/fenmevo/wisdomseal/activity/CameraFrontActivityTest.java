package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.Page;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import config.AppConfig;
import stubserver.Wait;

/**
 * The page's getMutilCamera opens the ID-card overlay camera; its photo comes back to the page as Base64.
 * The photo screen opened by its Intent takes the camera's picture and returns its file.
 */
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

    /** A photo the run supplies: a plain JPEG of this size and colour written to {@code file}. */
    static File photo(File file, int width, int height, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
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

    @Test
    public void leavingAndComingBackKeepsOnePreviewAndStillTakesThePhoto() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraFrontActivity.class)
                .putExtra("MongolianLayerType", CameraFrontActivity.MongolianLayerType.IDCARD_POSITIVE);
        org.robolectric.android.controller.ActivityController<CameraFrontActivity> controller =
                Robolectric.buildActivity(CameraFrontActivity.class, intent).setup();
        CameraFrontActivity screen = controller.get();
        android.view.ViewGroup container = screen.findViewById(R.id.preview_container);
        int views = container.getChildCount();

        controller.pause().resume();
        assertEquals(views, container.getChildCount());
        screen.findViewById(R.id.shutter_button).performClick();
        screen.findViewById(R.id.confirm_button).performClick();
        Wait.until(screen::isFinishing);
        assertTrue(new File(shadowOf(screen).getResultIntent().getStringExtra("frontPhotoFile")).length() > 0);
    }

    @Test
    public void idCardPhotoComesBackToThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Page page = new Page(); // the shell past its consent, the bridge the page calls
        LoadAppActivity shell = page.activity;
        WebView webView = shell.findViewById(R.id.wv_load_app);
        JSBean bridge = page.bean;

        bridge.JSToNative("{\"methods\":\"getMutilCamera\",\"callback\":\"getMutilCameraCallback\"}");
        ShadowActivity.IntentForResult camera = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(CameraFrontActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(AppConfig.REQUEST_FRONT_PHOTO, camera.requestCode);
        assertEquals(CameraFrontActivity.MongolianLayerType.IDCARD_POSITIVE, camera.intent.getSerializableExtra("MongolianLayerType"));

        // leaving without a photo
        shadowOf(shell).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("退出拍照/相册"));

        // the screen's answer after confirm: the file of the photo (a picture the run writes)
        File photo = photo(new File(app.getCacheDir(), "idcard-front.jpg"), 86, 54, Color.GRAY);
        shadowOf(shell).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("frontPhotoFile", photo.getPath()));
        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"code\":\"0\""));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:getMutilCameraCallback('"));
        JsonObject data = JsonParser.parseString(script.substring(script.indexOf("('") + 2, script.length() - 2))
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("jpg", data.get("suffixName").getAsString());
        assertTrue("a JPEG in Base64", data.get("file").getAsString().startsWith("/9j/"));
    }
}
