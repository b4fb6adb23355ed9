package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest;
import com.fenmevo.wisdomseal.bean.Page;
import com.fenmevo.wisdomseal.doc.DocActivityTest;
import com.nordenor.sign.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Through the run's WebView and camera app: the page's file input and the face check's camera and video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.PageWebView.class, CameraAutoPlatformActivityTest.Lens.class, CameraAutoPlatformActivityTest.Recorder.class})
public class LoadAppChromeClientTest {

    /** The next screen of another app the shell asked, with that action, for a result. */
    private static Intent asked(Activity shell, String action) {
        ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
        while (started != null && !action.equals(started.intent.getAction())) started = shadowOf(shell).getNextStartedActivityForResult();
        assertNotNull("the shell asks another app: " + action, started);
        return started.intent;
    }

    /** The shell past its consent, permissions held, with the host's cameras and camcorder. */
    private static LoadAppActivity shell() throws Exception {
        StubServer.get();
        StartApp.PageWebView.ANSWERS.clear();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraAutoPlatformActivityTest.camcorder();
        LoadAppActivity shell = new Page().activity;
        ShadowLooper.idleMainLooper();
        return shell;
    }

    /** A page at that origin gets the camera, and its video input with capture the camera app's video, which this returns. */
    private static Intent recorded(LoadAppActivity shell, StartApp.PageWebView page, String origin) throws Exception {
        page.askCamera(origin);
        ShadowLooper.idleMainLooper();
        page.chooseFiles(new String[]{"video/*"}, true);
        ShadowLooper.idleMainLooper();
        Intent camera = asked(shell, android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        Intent video = StartApp.camcorderApp(camera);
        shadowOf(shell).receiveResult(camera, Activity.RESULT_OK, video);
        return video;
    }

    /** A left picker gives the input none (and frees it), a picked picture its file; the face check origin gets the camera, its video input the camera app's video. */
    @Test
    public void fileInputAndFaceCheckGetWhatTheDeviceGives() throws Exception {
        LoadAppActivity shell = shell();
        StartApp.PageWebView page = Shadow.extract(shell.findViewById(R.id.wv_load_app));

        page.chooseFiles(new String[]{"image/*"}, false);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(shell).receiveResult(asked(shell, Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null);
        page.chooseFiles(new String[]{"image/*"}, false);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seal-photo.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        shadowOf(shell).receiveResult(asked(shell, Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                new Intent().setData(DocActivityTest.MediaFiles.hold(picture)));

        Intent video = recorded(shell, page, "https://kyc.qcloud.com/faceid");

        assertEquals(4, StartApp.PageWebView.ANSWERS.size());
        assertEquals("file input gets: none", StartApp.PageWebView.ANSWERS.get(0));
        String picked = StartApp.PageWebView.ANSWERS.get(1);
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(new File(Uri.parse(picked.substring(picked.indexOf('[') + 1, picked.length() - 1)).getPath()).toPath()));
        assertEquals("camera request of https://kyc.qcloud.com/faceid: granted [android.webkit.resource.VIDEO_CAPTURE, android.webkit.resource.AUDIO_CAPTURE]",
                StartApp.PageWebView.ANSWERS.get(2));
        assertEquals("file input gets: [" + video.getData() + "]", StartApp.PageWebView.ANSWERS.get(3));
    }

    /** Megvii's face check: its video input with capture has the camera app record; a picture input opens the picker. */
    @Test
    public void megviiVideoInputWithCaptureGetsTheCameraAppsVideo() throws Exception {
        LoadAppActivity shell = shell();
        StartApp.PageWebView page = Shadow.extract(shell.findViewById(R.id.wv_load_app));
        Intent video = recorded(shell, page, "https://api.megvii.com/faceid/lite");
        page.chooseFiles(new String[]{"image/*"}, false);
        ShadowLooper.idleMainLooper();
        shadowOf(shell).receiveResult(asked(shell, Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null);

        assertEquals("file input gets: [" + video.getData() + "]", StartApp.PageWebView.ANSWERS.get(1));
        assertEquals("file input gets: none", StartApp.PageWebView.ANSWERS.get(2));
    }
}
