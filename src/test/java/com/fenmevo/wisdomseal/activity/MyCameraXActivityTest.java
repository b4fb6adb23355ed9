package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.graphics.Color;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.Page;
import com.fenmevo.wisdomseal.doc.DocActivityTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.yalantis.ucrop.UCropActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import stubserver.Wait;

/** W8: the page's getCamera opens the camera screen; its photo (a file the run supplies) comes back to the page as Base64. */
@RunWith(RobolectricTestRunner.class)
public class MyCameraXActivityTest {

    @Test
    public void cameraPhotoComesBackToThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Page page = new Page(); // the shell past its consent, the bridge the page calls
        LoadAppActivity shell = page.activity;
        WebView webView = shell.findViewById(R.id.wv_load_app);
        JSBean bridge = page.bean;

        bridge.JSToNative("{\"methods\":\"getCamera\",\"callback\":\"getCameraCallback\"}");
        ShadowActivity.IntentForResult camera = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(MyCameraXActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(AppConfig.REQUEST_PHOTO_CALLBACK, camera.requestCode);

        // the photo the camera screen confirms: a picture the run writes, announced as the screen announces it
        File photo = CameraFrontActivityTest.photo(new File(app.getCacheDir(), "photo-1.jpg"), 64, 48, Color.BLUE);
        app.sendBroadcast(new Intent(AppConfig.ACTION_ZGJ).putExtra("imagePath", photo.getPath()));
        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:getCameraCallback("));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        JsonObject answer = JsonParser.parseString(script.substring(script.indexOf("('") + 2, script.length() - 2)).getAsJsonObject();
        assertEquals("0", answer.get("code").getAsString());
        JsonObject data = answer.getAsJsonObject("data");
        assertEquals("photo-1.jpg", data.get("fileName").getAsString());
        assertEquals("jpg", data.get("suffixName").getAsString());
        assertTrue("a JPEG in Base64", data.get("file").getAsString().startsWith("/9j/"));
    }

    /** W8: timed photos: each photo goes to takePhotoCallback; after the page counts one (imgUploadResult), closing the camera ends the series. */
    @Test
    public void timedPhotosEndWithEndTakePhotoCallback() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Page page = new Page(); // the shell past its consent, the bridge the page calls
        LoadAppActivity shell = page.activity;
        WebView webView = shell.findViewById(R.id.wv_load_app);
        JSBean bridge = page.bean;

        bridge.JSToNative("{\"methods\":\"takePhoto\",\"callback\":\"takePhotoCallback\",\"paramObj\":{\"countdownTime\":\"3\",\"promptMsg\":\"请对准印章\"}}");
        ShadowActivity.IntentForResult camera = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(AppConfig.REQUEST_TAKE_PHOTO, camera.requestCode);
        File photo = CameraFrontActivityTest.photo(new File(app.getCacheDir(), "timed-1.jpg"), 32, 32, Color.RED);
        app.sendBroadcast(new Intent(AppConfig.ACTION_ZGJ).putExtra("imagePath", photo.getPath()));
        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:takePhotoCallback('{\"code\":\"0\""));

        // closing the camera before the page counted a photo ends nothing
        shadowOf(shell).receiveResult(camera.intent, AppConfig.REQUEST_TAKE_PHOTO, new Intent());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:takePhotoCallback("));
        bridge.JSToNative("{\"methods\":\"imgUploadResult\",\"paramObj\":{\"state\":\"1\"}}");
        shadowOf(shell).receiveResult(camera.intent, AppConfig.REQUEST_TAKE_PHOTO, new Intent());
        assertEquals("javascript:endTakePhotoCallback('{\"code\":\"0\",\"message\":\"success\",\"deviceType\":\"Android\",\"status\":null,\"data\":\"\"}')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** W8: getAlbum (documentPhoto takes the same path) opens the picture selector on the device's pictures; the picked one, cropped to the page's aspect ratio, goes back to the page. */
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
