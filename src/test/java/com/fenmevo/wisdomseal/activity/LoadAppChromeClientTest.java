package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** W10: the page's file input opens the picture picker; the picked picture goes back to the page's input. */
@RunWith(RobolectricTestRunner.class)
public class LoadAppChromeClientTest {

    /** The page's file input: what it accepts and whether it asks for a capture. */
    private static WebChromeClient.FileChooserParams input(String accept, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(accept); }
        };
    }

    @Test
    public void pageFileInputGetsThePickedPicture() throws Exception {
        LoadAppActivity shell = new Page().activity; // the shell past its consent, permissions held
        WebView webView = shell.findViewById(R.id.wv_load_app);
        final Uri[][] given = new Uri[1][];
        ValueCallback<Uri[]> input = value -> given[0] = value;
        WebChromeClient.FileChooserParams params = input("image/*", false);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, input, params);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult picker = shadowOf(shell).getNextStartedActivityForResult();
        while (picker != null && picker.requestCode != 1212) {
            picker = shadowOf(shell).getNextStartedActivityForResult();
        }
        assertNotNull("the picture picker opens", picker);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(1212, picker.requestCode);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seal-photo.jpg");
        picture.createNewFile();
        shadowOf(shell).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(given[0]);
        assertEquals(Uri.fromFile(picture), given[0][0]);
    }

    /** W10: the face verify page asks for a video: the front camera records it and the video goes back to the page. */
    @Test
    public void faceVerifyVideoGoesBackToThePage() throws Exception {
        LoadAppActivity shell = new Page().activity; // the shell past its consent, permissions held
        WebView webView = shell.findViewById(R.id.wv_load_app);
        final Uri[][] given = new Uri[1][];
        WebChromeClient.FileChooserParams params = input("video/*", true);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, (ValueCallback<Uri[]>) value -> given[0] = value, params);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult camera = shadowOf(shell).getNextStartedActivityForResult();
        while (camera != null && !android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(shell).getNextStartedActivityForResult();
        }
        assertNotNull("the video camera opens", camera);
        assertEquals(1, camera.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(shell).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertNotNull(given[0]);
        assertEquals(video, given[0][0]);
    }

    /** The verify page's camera request: the host grants what it asks for, once the app holds the runtime permissions. */
    private static final class CameraRequest extends PermissionRequest {
        final String origin;
        String[] granted;

        CameraRequest(String origin) {
            this.origin = origin;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { granted = new String[0]; }
    }

    /** W10: the liveness page (megvii origin) gets the camera; its file input opens the chooser the page describes and the video goes back to it. Another verify page gets the camera too. */
    @Test
    public void livenessPageGetsTheCameraAndItsVideo() throws Exception {
        Page page = new Page(); // the shell past its consent, permissions held
        WebView webView = page.activity.findViewById(R.id.wv_load_app);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        CameraRequest other = new CameraRequest("https://face.example/verify");
        chrome.onPermissionRequest(other);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(other.getResources(), other.granted);

        CameraRequest liveness = new CameraRequest("https://api.megvii.com/faceid/lite");
        chrome.onPermissionRequest(liveness);
        assertArrayEquals(liveness.getResources(), liveness.granted);
        final Uri[][] given = new Uri[1][];
        WebChromeClient.FileChooserParams params = input("image/*", true);
        chrome.onShowFileChooser(webView, (ValueCallback<Uri[]>) value -> given[0] = value, params);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult chooser = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri video = Uri.parse("content://media/external/video/media/9");
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertNotNull(given[0]);
        assertEquals(video, given[0][0]);
    }
}
