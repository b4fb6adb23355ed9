/*
 * Robolectric tests that run the app's Cordova plugins through a real PluginManager built from
 * res/xml/config.xml. A plain AppCompatActivity serves as host, and a dynamic proxy serves as the
 * web view. Each test calls plugins.exec with a service name, an action, a callback id and a JSON
 * argument array. It then checks the intent the host started, feeds a result back through
 * CordovaInterfaceImpl.onActivityResult, or reads the PluginResult sent to the page. Network
 * plugins talk to the stub server under Constants.LOAD_URL, so the tests wait for downloads and
 * uploads before checking files on the SD path and the records the stub keeps.
 */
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
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nordenor.sign.R;

import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.picShow.PicShowActivity;
import com.nordenor.sign.scan.MipcaActivityCapture;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.video.VideoCaptureActivity;
import com.nordenor.sign.video.VideoUploadActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubserver.EvidenceFiles;
import stubserver.SignIn;
import stubserver.StubServer;
import stubserver.Wait;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** N30: the page plugins, registered through res/xml/config.xml as Cordova's host reads it, answer the page's calls. */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {

    /**
     * Host activity; the intents plugins start are read from its shadow.
     */
    private AppCompatActivity page;
    /**
     * Kept so a test can deliver an activity result to the plugin that started an activity for it.
     */
    private CordovaInterfaceImpl cordova;
    private PluginManager plugins;
    /** What the bridge sends back to the page. */
    private final List<PluginResult> toPage = Collections.synchronizedList(new ArrayList<>());
    /** The contract backend the page's URLs name (Constants.LOAD_URL). */
    private final String evidence = Constants.LOAD_URL + "/evidence/";

    @Before
    public void host() {
        StubServer.get();
        page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        // ConfigXmlParser reads the plugin entries from config.xml through the activity's
        // resources, the same list a Cordova host would load.
        config.parse(page);
        // The page's web view: no page runs here; the results the bridge sends it are kept.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    // Only sendPluginResult is recorded; every other web view call does nothing.
                    if (method.getName().equals("sendPluginResult")) {
                        toPage.add((PluginResult) args[0]);
                    }
                    // Boolean methods get FALSE because returning null there would fail when
                    // unboxed into a primitive; all other methods return null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        cordova = new CordovaInterfaceImpl(page);
        // Results a plugin sends through its callback context reach this proxy's sendPluginResult
        // and so land in toPage.
        plugins = new PluginManager(webView, cordova, config.getPluginEntries());
    }

    @Test
    public void pageCallsThePhoneDirectlyOrThroughTheDialler() {
        // The arguments are the number and a flag; with flag 1 the plugin starts ACTION_CALL on
        // tel:13900001111.
        plugins.exec("CallPhonePlugin", "callPhone", "CallPhonePlugin1", "[\"13900001111\",\"1\"]");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        // With flag 0 the number goes to the dialler through ACTION_DIAL instead.
        plugins.exec("CallPhonePlugin", "callPhone", "CallPhonePlugin2", "[\"01080001002\",\"0\"]");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void scanOpensTheCaptureScreenAndHandsTheCodeOrTheFailureToThePage() {
        plugins.exec("BarcodeScanningPlugin", "scan", "BarcodeScanningPlugin1", "[]");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        // Request code 1 and result code 1 are passed back as the capture screen would; with
        // RESULTFLAG true the page gets OK with RESULT as the message.
        cordova.onActivityResult(1, 1, new Intent().putExtra("RESULTFLAG", true).putExtra("RESULT", "https://h5.example/doc/7"));
        PluginResult last = toPage.get(toPage.size() - 1);
        // getStatus returns the status ordinal, hence the comparison with Status.OK.ordinal().
        assertEquals(PluginResult.Status.OK.ordinal(), last.getStatus());
        assertEquals("https://h5.example/doc/7", last.getStrMessage());

        plugins.exec("BarcodeScanningPlugin", "scan", "BarcodeScanningPlugin2", "[]");
        // A fresh exec registers a new callback before the failure arrives; with RESULTFLAG false
        // the RESULT text comes back as an ERROR message.
        cordova.onActivityResult(1, 1, new Intent().putExtra("RESULTFLAG", false).putExtra("RESULT", "用户取消"));
        last = toPage.get(toPage.size() - 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), last.getStatus());
        assertEquals("用户取消", last.getStrMessage());
    }

    @Test
    public void shareGoesToTheChooser() {
        plugins.exec("CustomSharePlugin", "customShare", "CustomSharePlugin1", "[\"合同已签署\",\"签章\"]");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The inner intent is read back from the chooser's EXTRA_INTENT and must carry the two
        // arguments as text and subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("合同已签署", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("签章", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pictureOfAContractRecordIsFetchedAndShownOrItsErrorGoesToThePage() throws Exception {
        Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The 64x48 JPEG is stored as the thumbnail image of an evidence file for contract ht1000;
        // keep returns the file id used in the URL.
        String id = StubServer.get().evidenceFiles.keep("ht1000", "clip", ".mp4", new byte[] {1, 2, 3}, "clip", jpeg.toByteArray(), "签约录像");

        plugins.exec("CustomPicShowPlugin", "picShow", "CustomPicShowPlugin1", "[\"" + evidence + "image?fileId=" + id + "\"]");
        // The fetch completes asynchronously, so the test waits for a started activity, peeking so
        // the intent stays queued for the next line.
        Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent show = shadowOf(page).getNextStartedActivity();
        // The viewer is built from the plugin's intent to check that the decoded bitmap keeps the
        // stored 64x48 size.
        PicShowActivity screen = Robolectric.buildActivity(PicShowActivity.class, show).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.pic_show_img)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        // ev999 was never stored, so the plugin must pass the server's 文件不存在 error to the page
        // instead of opening a screen.
        plugins.exec("CustomPicShowPlugin", "picShow", "CustomPicShowPlugin2", "[\"" + evidence + "image?fileId=ev999\"]");
        // The size check guards get(size - 1) while no result has arrived yet.
        Wait.until(() -> toPage.size() > 0 && toPage.get(toPage.size() - 1).getStatus() == PluginResult.Status.ERROR.ordinal());
        assertEquals("文件不存在", toPage.get(toPage.size() - 1).getStrMessage());
    }

    @Test
    public void recordedVideoIsDownloadedOnceThenPlayed() throws Exception {
        // These bytes only need to come back unchanged; they are not a playable video.
        byte[] video = "ftypmp42 recorded clip".getBytes("UTF-8");
        String id = StubServer.get().evidenceFiles.keep("ht1001", "sign-1001", ".mp4", video, "sign-1001", new byte[] {1}, "签约录像");

        // Arguments: the stream URL, the folder name 1000, the file id and the extension, which
        // together name the local copy.
        plugins.exec("CustomVideoPlayPlugin", "customVideoPlay", "CustomVideoPlayPlugin1",
                "[\"" + evidence + "video?fileId=" + id + "\",\"1000\",\"" + id + "\",\".mp4\"]");
        Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The copy is saved as <SD path>/yqt/video/1000/<id>.mp4, and ACTION_VIEW is started on
        // that file path.
        File kept = new File(SdTool.getSDPath() + "/yqt/video/1000/" + id + ".mp4");
        assertEquals(kept.getPath(), play.getDataString());
        assertArrayEquals(video, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void recordedClipIsUploadedAndKeptForTheContract() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A back camera and a 720p MPEG-4/H.264 profile for camera 0 are registered so the capture
        // screen can set up its recorder under Robolectric.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        // The second argument, 1000, reappears in the stored description userid:1000上传的视频.
        plugins.exec("CustomVideoPlugin", "customVideo", "CustomVideoPlugin1", "[\"" + evidence + "upload?contractId=ht1002\",\"1000\"]");
        Intent toCapture = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoCaptureActivity.class.getName(), toCapture.getComponent().getClassName());
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, toCapture).setup().get();
        SurfaceView surface = capture.findViewById(R.id.mysurfaceView);
        // The shadow holder never creates a surface, so every callback the screen registered is
        // driven by hand with a 720x1280 size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 720, 1280);
        }
        // The first tap starts recording and the second stops it; after that the result intent
        // carries the clip path under RESULT.
        capture.findViewById(R.id.recordButton).performClick();
        capture.findViewById(R.id.recordButton).performClick();
        Intent recorded = shadowOf(capture).getResultIntent();
        // what the recorder wrote, and what the device's decoder reads from it
        String clip = recorded.getStringExtra("RESULT");
        byte[] video = "ftypmp42 signing clip".getBytes("UTF-8");
        // The test supplies the clip's bytes and what a decoder would report: 64x48, 3000 ms, and
        // a frame at 1500000 µs, which is 1.5 s, the middle of the clip.
        Files.write(new File(clip).toPath(), video);
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(clip, 1500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Handing the capture result to the plugin with request code 1 makes it start
        // VideoUploadActivity next.
        cordova.onActivityResult(1, shadowOf(capture).getResultCode(), recorded);

        Intent toUpload = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), toUpload.getComponent().getClassName());
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, toUpload).setup().get();
        upload.findViewById(R.id.uploadvideo).performClick();
        // The upload finishes asynchronously and the screen then closes; its result goes to the
        // plugin the same way.
        Wait.until(upload::isFinishing);
        cordova.onActivityResult(1, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        PluginResult last = toPage.get(toPage.size() - 1);
        assertEquals(PluginResult.Status.OK.ordinal(), last.getStatus());
        // The OK message is the stored file's id, used here to look up the record the stub server
        // kept.
        EvidenceFiles.File kept = StubServer.get().evidenceFiles.file(last.getStrMessage());
        assertEquals("ht1002", kept.contractId);
        assertArrayEquals(video, kept.content);
        assertEquals("userid:1000上传的视频", kept.description);
        assertTrue(kept.image.length > 0); // the thumbnail taken from the clip
    }

    @Test
    public void contractPdfIsDownloadedAndOpenedInTheViewerOrTheServersRefusalGoesToThePage() throws Exception {
        SignIn.freshFileRoots();
        plugins.exec("PDFSignaturePlugin", "openPDF", "PDFSignaturePlugin1", "[\"" + Constants.LOAD_URL + "/contract/download?contractId=ht1000\"]");
        Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The stub server names contract ht1000 HT2026001, and the download is saved under that
        // number in /yqt/video.
        File pdf = new File(SdTool.getSDPath() + "/yqt/video/HT2026001.pdf");
        assertTrue(view.getData().getPath().endsWith("/yqt/video/HT2026001.pdf"));
        // Only the ASCII text of the file is checked, for the contract number and id the stub
        // writes into it.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").contains("Contract HT2026001 (ht1000)"));
        // the viewer closes with its result, which the plugin hands to the page
        cordova.onActivityResult(1, 1, new Intent().putExtra("RESULTFLAG", true));
        assertEquals(PluginResult.Status.OK.ordinal(), toPage.get(toPage.size() - 1).getStatus());

        // ht9999 is unknown to the stub server, so its 合同不存在 refusal must reach the page as an
        // ERROR result.
        plugins.exec("PDFSignaturePlugin", "openPDF", "PDFSignaturePlugin2", "[\"" + Constants.LOAD_URL + "/contract/download?contractId=ht9999\"]");
        Wait.until(() -> toPage.get(toPage.size() - 1).getStatus() == PluginResult.Status.ERROR.ordinal());
        assertEquals("合同不存在", toPage.get(toPage.size() - 1).getStrMessage());
    }
}
