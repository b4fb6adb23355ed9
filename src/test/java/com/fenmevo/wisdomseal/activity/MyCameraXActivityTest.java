package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.graphics.Color;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest;
import com.fenmevo.wisdomseal.bean.Page;
import com.fenmevo.wisdomseal.doc.DocActivityTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.yalantis.ucrop.UCropActivity;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import stubserver.Wait;

/** The page's getCamera and takePhoto open the camera screen; the photo the host's back camera takes comes back to the page as Base64. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraAutoPlatformActivityTest.Session.class, CameraAutoPlatformActivityTest.Picture.class, CameraAutoPlatformActivityTest.Screen.class})
public class MyCameraXActivityTest {

    @After
    public void tearDown() throws Exception {
        ProcessCameraProvider.shutdown().get(); // CameraX keeps its camera list for the process; the next test's device has its own
    }

    /** The camera screen the page opened, on the host's back camera, its preview surface up. */
    private static MyCameraXActivity open(Intent intent) throws Exception {
        MyCameraXActivity screen = Robolectric.buildActivity(MyCameraXActivity.class, intent).setup().get();
        PreviewView preview = screen.findViewById(R.id.preview_view);
        Wait.until(() -> preview.getChildCount() > 0 && preview.getChildAt(0) instanceof SurfaceView);
        CameraAutoPlatformActivityTest.Screen.comeUp((SurfaceView) preview.getChildAt(0));
        return screen;
    }

    private static JsonObject answer(WebView webView) {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return JsonParser.parseString(script.substring(script.indexOf("('") + 2, script.length() - 2)).getAsJsonObject();
    }

    @Test
    public void cameraPhotoComesBackToThePage() throws Exception {
        CameraAutoPlatformActivityTest.backCamera();
        Page page = new Page(); // the shell past its consent, the bridge the page calls
        LoadAppActivity shell = page.activity;
        WebView webView = shell.findViewById(R.id.wv_load_app);

        page.call("{\"methods\":\"getCamera\",\"callback\":\"getCameraCallback\"}");
        ShadowActivity.IntentForResult camera = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(AppConfig.REQUEST_PHOTO_CALLBACK, camera.requestCode);
        MyCameraXActivity screen = open(camera.intent);
        screen.findViewById(R.id.take_button).performClick();
        Wait.until(() -> screen.findViewById(R.id.confirm_button).isShown());
        screen.findViewById(R.id.confirm_button).performClick();

        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:getCameraCallback('{\"code\":\"0\""));
        JsonObject data = answer(webView).getAsJsonObject("data");
        assertTrue(data.get("fileName").getAsString().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals("jpg", data.get("suffixName").getAsString());
        assertTrue("a JPEG in Base64", data.get("file").getAsString().startsWith("/9j/"));
        assertTrue(screen.isFinishing());
    }

    /** Timed photos: the countdown's photo goes to takePhotoCallback; once the page counted it (imgUploadResult), the closed camera ends the series. */
    @Test
    public void timedPhotosEndWithEndTakePhotoCallback() throws Exception {
        CameraAutoPlatformActivityTest.backCamera();
        Page page = new Page(); // the shell past its consent, the bridge the page calls
        LoadAppActivity shell = page.activity;
        WebView webView = shell.findViewById(R.id.wv_load_app);

        page.call("{\"methods\":\"takePhoto\",\"callback\":\"takePhotoCallback\",\"paramObj\":{\"photoType\":\"2\",\"countdownTime\":1,\"promptMsg\":\"请对准印章\",\"isMultiple\":\"1\"}}");
        ShadowActivity.IntentForResult camera = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(AppConfig.REQUEST_TAKE_PHOTO, camera.requestCode);
        MyCameraXActivity screen = open(camera.intent);
        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:takePhotoCallback('{\"code\":\"0\""));
        assertTrue("a JPEG in Base64", answer(webView).getAsJsonObject("data").get("file").getAsString().startsWith("/9j/"));
        assertTrue(screen.isFinishing());

        page.call("{\"methods\":\"imgUploadResult\",\"paramObj\":{\"state\":\"1\"}}");
        shadowOf(shell).receiveResult(camera.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("javascript:endTakePhotoCallback('{\"code\":\"0\",\"message\":\"success\",\"deviceType\":\"Android\",\"status\":null,\"data\":\"\"}')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** The page's getAlbum (documentPhoto takes the same path) opens the picture selector on the device's pictures; the picked one, cropped to the page's aspect ratio, goes back to the page. */
    @Test
    public void albumPictureComesBackCroppedToThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Page page = new Page(); // the shell past its consent, the bridge the page calls
        WebView webView = page.activity.findViewById(R.id.wv_load_app);
        // the device's one picture, in its media store
        File photo = new File(app.getExternalFilesDir(null), "seal-1.jpg");
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                picture.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256)); // over 1 KB: the selector skips smaller files
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DocActivityTest.MediaFiles.FILES.clear();
        DocActivityTest.MediaFiles.hold(photo);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the selector ignores a tap within 600 ms of the device's start
        page.call("{\"methods\":\"getAlbum\",\"callback\":\"getAlbumCallback\",\"paramObj\":{\"aspectRatio\":\"1.70\"}}");
        ShadowLooper.idleMainLooper();
        Intent selector = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), selector.getComponent().getClassName());
        PictureSelectorSupporterActivity gallery = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, selector).setup().get();
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.recycler);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid.getChildAt(0).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        gallery.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(gallery).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:getAlbumCallback("));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        JsonObject answer = JsonParser.parseString(script.substring(script.indexOf("('") + 2, script.length() - 2)).getAsJsonObject();
        assertEquals("0", answer.get("code").getAsString());
        JsonObject data = answer.getAsJsonObject("data");
        assertEquals("jpg", data.get("suffixName").getAsString());
        byte[] jpeg = Base64.decode(data.get("file").getAsString(), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals("cropped to 16:9", 640 + "x" + 360, sent.getWidth() + "x" + sent.getHeight());
        assertTrue(gallery.isFinishing());
    }
}
