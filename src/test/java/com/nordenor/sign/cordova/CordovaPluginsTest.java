package com.nordenor.sign.cordova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest;
import com.nordenor.sign.R;

import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.picShow.PicShowActivity;
import com.nordenor.sign.scan.MipcaActivityCapture;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.video.VideoCaptureActivity;
import com.nordenor.sign.video.VideoUploadActivity;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import stubserver.EvidenceFiles;
import stubserver.SignIn;
import stubserver.StubServer;
import stubserver.Wait;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The page plugins, in Cordova's own host with res/xml/config.xml, answer the page's calls through its bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraAutoPlatformActivityTest.Recorder.class)
public class CordovaPluginsTest {

    private CordovaActivity host;
    private CordovaPage page;
    /** The contract backend the page's URLs name (Constants.LOAD_URL). */
    private final String evidence = Constants.LOAD_URL + "/evidence/";

    @Before
    public void host() throws Exception {
        StubServer.get();
        SignIn.freshFileRoots();
        host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        page = new CordovaPage(host);
    }

    /** The message of the last answer the page got, which was a success (ok) or a failure. */
    private String answer(boolean ok) throws Exception {
        JSONArray callback = page.lastCallback();
        assertEquals(ok, callback.getBoolean(1));
        return callback.getJSONArray(3).optString(0);
    }

    @Test
    public void pageCallsThePhoneDirectlyOrThroughTheDialler() {
        page.exec("CallPhonePlugin", "callPhone", "[\"13900001111\",\"1\"]");
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        page.exec("CallPhonePlugin", "callPhone", "[\"01080001002\",\"0\"]");
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void scanOpensTheCaptureScreenAndHandsTheCodeOrTheFailureToThePage() throws Exception {
        page.exec("BarcodeScanningPlugin", "scan", "[]");
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        shadowOf(host).receiveResult(scan, 1, new Intent().putExtra("RESULTFLAG", true).putExtra("RESULT", "https://h5.example/doc/7"));
        assertEquals("https://h5.example/doc/7", answer(true));

        page.exec("BarcodeScanningPlugin", "scan", "[]");
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 1, new Intent().putExtra("RESULTFLAG", false).putExtra("RESULT", "用户取消"));
        assertEquals("用户取消", answer(false));
    }

    @Test
    public void shareGoesToTheChooser() {
        page.exec("CustomSharePlugin", "customShare", "[\"合同已签署\",\"签章\"]");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("合同已签署", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("签章", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pictureOfAContractRecordIsFetchedAndShownOrItsErrorGoesToThePage() throws Exception {
        Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String id = StubServer.get().evidenceFiles.keep("ht1000", "clip", ".mp4", new byte[] {1, 2, 3}, "clip", jpeg.toByteArray(), "签约录像");

        page.exec("CustomPicShowPlugin", "picShow", "[\"" + evidence + "image?fileId=" + id + "\"]");
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent show = shadowOf(host).getNextStartedActivity();
        PicShowActivity screen = Robolectric.buildActivity(PicShowActivity.class, show).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.pic_show_img)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        page.exec("CustomPicShowPlugin", "picShow", "[\"" + evidence + "image?fileId=ev999\"]");
        Wait.until(() -> page.lastCallback() != null);
        assertEquals("文件不存在", answer(false));
    }

    @Test
    public void recordedVideoIsDownloadedOnceThenPlayed() throws Exception {
        byte[] video = "ftypmp42 recorded clip".getBytes("UTF-8");
        String id = StubServer.get().evidenceFiles.keep("ht1001", "sign-1001", ".mp4", video, "sign-1001", new byte[] {1}, "签约录像");

        page.exec("CustomVideoPlayPlugin", "customVideoPlay", "[\"" + evidence + "video?fileId=" + id + "\",\"1000\",\"" + id + "\",\".mp4\"]");
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        File kept = new File(SdTool.getSDPath() + "/yqt/video/1000/" + id + ".mp4");
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith("/yqt/video/1000/" + id + ".mp4"));
        assertArrayEquals(video, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void recordedClipIsUploadedAndKeptForTheContract() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraAutoPlatformActivityTest.camcorder();
        page.exec("CustomVideoPlugin", "customVideo", "[\"" + evidence + "upload?contractId=ht1002\",\"1000\"]");
        Intent toCapture = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoCaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, toCapture).setup().get();
        SurfaceView surface = capture.findViewById(R.id.mysurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 720, 1280);
        }
        capture.findViewById(R.id.recordButton).performClick();
        capture.findViewById(R.id.recordButton).performClick();
        Intent recorded = shadowOf(capture).getResultIntent();
        byte[] video = Files.readAllBytes(new File(recorded.getStringExtra("RESULT")).toPath()); // what the recorder wrote
        shadowOf(host).receiveResult(toCapture, shadowOf(capture).getResultCode(), recorded);

        Intent toUpload = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), toUpload.getComponent().getClassName());
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, toUpload).setup().get();
        upload.findViewById(R.id.videoplay).performClick(); // a player gets a Uri it can open, through the file provider
        assertEquals("content", shadowOf(upload).getNextStartedActivity().getData().getScheme());
        upload.findViewById(R.id.uploadvideo).performClick();
        Wait.until(upload::isFinishing);
        shadowOf(host).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        EvidenceFiles.File kept = StubServer.get().evidenceFiles.file(answer(true));
        assertEquals("ht1002", kept.contractId);
        assertArrayEquals(video, kept.content);
        assertEquals("userid:1000上传的视频", kept.description);
        assertTrue(kept.image.length > 0); // the thumbnail taken from the clip
    }

    @Test
    public void contractPdfIsDownloadedAndOpenedInTheViewerOrTheServersRefusalGoesToThePage() throws Exception {
        SignIn.freshFileRoots();
        page.exec("PDFSignaturePlugin", "openPDF", "[\"" + Constants.LOAD_URL + "/contract/download?contractId=ht1000\"]");
        Wait.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(SdTool.getSDPath() + "/yqt/video/HT2026001.pdf");
        assertTrue(view.getData().getPath().endsWith("/yqt/video/HT2026001.pdf"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").contains("Contract HT2026001 (ht1000)"));
        // the vendor signer, which the plugin waits on, closes with its result; the plugin hands it to the page
        shadowOf(host).callOnActivityResult(1, 1, new Intent().putExtra("RESULTFLAG", true));
        answer(true);

        page.exec("PDFSignaturePlugin", "openPDF", "[\"" + Constants.LOAD_URL + "/contract/download?contractId=ht9999\"]");
        Wait.until(() -> !page.lastCallback().optBoolean(1, true));
        assertEquals("合同不存在", answer(false));
    }
}
