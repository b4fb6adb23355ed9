package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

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
        File photo = new File(app.getCacheDir(), "photo-1.jpg");
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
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
        File photo = new File(app.getCacheDir(), "timed-1.jpg");
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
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
}
