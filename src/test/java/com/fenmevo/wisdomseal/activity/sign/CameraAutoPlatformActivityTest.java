package com.fenmevo.wisdomseal.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.CameraFrontActivityTest;
import com.fenmevo.wisdomseal.bean.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import stubserver.StubServer;
import stubserver.Wait;

/** The seal console stamps with the ZGJ seal, records a video and uploads it and the stamped file's photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Page.Scripts.class, CameraAutoPlatformActivityTest.Lens.class, CameraAutoPlatformActivityTest.Recorder.class,
        CameraAutoPlatformActivityTest.Yuv.class})
public class CameraAutoPlatformActivityTest {

    /** The host's camera: JPEG pictures, and each preview frame asked for is what it sees: {@code scene} (NV21) if it has the preview's size, else a plain frame. */
    @Implements(Camera.class)
    public static class Lens extends CameraFrontActivityTest.Lens {
        public static volatile byte[] scene;
        /** The size of {@code scene}, for the pictures CameraX takes of it. */
        public static volatile int sceneWidth, sceneHeight;

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            if (callback == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                Camera.Size size = getParameters().getPreviewSize();
                byte[] frame = scene;
                if (frame == null || frame.length != size.width * size.height * 3 / 2) {
                    frame = new byte[size.width * size.height * 3 / 2];
                    java.util.Arrays.fill(frame, (byte) 120);
                }
                invokePreviewCallback(frame);
            });
        }
    }

    /** The host's graphics: a preview frame becomes a JPEG of its size. */
    @Implements(android.graphics.YuvImage.class)
    public static class Yuv {
        @Implementation
        protected boolean compressToJpeg(android.graphics.Rect rect, int quality, java.io.OutputStream out) {
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(rect.width(), rect.height(), android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(android.graphics.Color.GRAY);
            return picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /** The host's recorder writes what it records to the output file. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** On stop, the device's decoder reads a 64×48, 3 s clip from the file (a video's thumbnail). */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            String clip = getOutputPath();
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip, 1500000, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
        }
    }

    /** The host's back camera as Camera2 (CameraX) sees it: JPEG, preview and YUV streams of 640×480 and 320×240. */
    public static void backCamera() {
        android.hardware.camera2.CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics keys = Shadow.extract(back);
        keys.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraMetadata.LENS_FACING_BACK);
        keys.set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 90);
        keys.set(android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        keys.set(android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        keys.set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new android.graphics.Rect(0, 0, 640, 480));
        int[] formats = {0x21, 0x22, 0x23}; // the HAL's BLOB (JPEG), IMPLEMENTATION_DEFINED (preview), YUV_420_888
        StreamConfiguration[] streams = new StreamConfiguration[formats.length * 2];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[formats.length * 2];
        for (int i = 0; i < streams.length; i++) {
            int width = 640 / (1 + i % 2), height = 480 / (1 + i % 2);
            streams[i] = new StreamConfiguration(formats[i / 2], width, height, false);
            durations[i] = new StreamConfigurationDuration(formats[i / 2], width, height, 33333333L);
        }
        keys.set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(streams, durations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null, null, null, null, true));
        shadowOf((android.hardware.camera2.CameraManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    /** The back camera's capture session (Camera2): each request starts and completes; a still capture writes a JPEG of what the camera sees ({@code Lens.scene}) to the picture reader it targets. */
    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        private static final java.util.concurrent.ScheduledExecutorService FRAMES = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "camera frames");
            thread.setDaemon(true);
            return thread;
        });
        @RealObject private CameraCaptureSessionImpl session;
        private java.util.concurrent.ScheduledFuture<?> repeating;

        @Implementation
        protected int captureBurstRequests(java.util.List<CaptureRequest> requests, java.util.concurrent.Executor executor, CameraCaptureSession.CaptureCallback callback) {
            for (CaptureRequest request : requests) {
                executor.execute(() -> {
                    long timestamp = System.nanoTime();
                    for (android.view.Surface target : request.getTargets()) {
                        if (target.getClass().getSimpleName().equals("FakeSurface")) timestamp = Picture.take(ReflectionHelpers.getField(target, "this$0"));
                    }
                    callback.onCaptureStarted(session, request, timestamp, timestamp);
                    // the frame's result: the modes the request asked for (else the device's own), 3A settled (fixed focus)
                    TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                            .set(CaptureResult.CONTROL_AF_MODE, asked(request, CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF))
                            .set(CaptureResult.CONTROL_AE_MODE, asked(request, CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON))
                            .set(CaptureResult.CONTROL_AWB_MODE, asked(request, CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO))
                            .set(CaptureResult.FLASH_MODE, asked(request, CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF))
                            .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_INACTIVE)
                            .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                            .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED).build();
                    ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
                    callback.onCaptureCompleted(session, request, result);
                });
            }
            return 1;
        }

        private static int asked(CaptureRequest request, CaptureRequest.Key<Integer> key, int otherwise) {
            Integer mode = request.get(key);
            return mode == null ? otherwise : mode;
        }

        /** The repeating request (preview): a frame each 33 ms until it is stopped. */
        @Implementation
        @Override
        protected int setSingleRepeatingRequest(CaptureRequest request, java.util.concurrent.Executor executor, CameraCaptureSession.CaptureCallback callback) {
            stopRepeating();
            repeating = FRAMES.scheduleAtFixedRate(() -> captureBurstRequests(java.util.Collections.singletonList(request), executor, callback), 0, 33, java.util.concurrent.TimeUnit.MILLISECONDS);
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            if (repeating != null) repeating.cancel(false);
        }

        @Implementation
        protected void abortCaptures() {
            stopRepeating();
        }

        @Implementation
        @Override
        protected void close() {
            stopRepeating();
            super.close();
        }

        @Implementation
        @Override
        protected int captureSingleRequest(CaptureRequest request, java.util.concurrent.Executor executor, CameraCaptureSession.CaptureCallback callback) {
            return captureBurstRequests(java.util.Collections.singletonList(request), executor, callback);
        }
    }

    /** A picture in an ImageReader: the JPEG the camera wrote for it. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Picture extends ShadowImageReader.ShadowSurfaceImage {
        private static final java.util.Map<android.media.ImageReader, java.util.Deque<byte[]>> WRITTEN = new java.util.WeakHashMap<>();
        @RealObject private android.media.Image image;
        private android.media.Image.Plane[] planes;

        /** The camera writes what it sees to the reader behind {@code shadowReader} as a 640×480 JPEG; returns the picture's timestamp. */
        static synchronized long take(ShadowImageReader shadowReader) {
            android.media.ImageReader reader = ReflectionHelpers.getField(shadowReader, "imageReader");
            android.graphics.Bitmap seen = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
            seen.eraseColor(android.graphics.Color.rgb(30, 120, 200));
            byte[] scene = Lens.scene;
            if (scene != null && Lens.sceneWidth * Lens.sceneHeight * 3 / 2 == scene.length) {
                int[] pixels = new int[Lens.sceneWidth * Lens.sceneHeight];
                for (int i = 0; i < pixels.length; i++) pixels[i] = android.graphics.Color.rgb(scene[i] & 0xff, scene[i] & 0xff, scene[i] & 0xff);
                seen = android.graphics.Bitmap.createScaledBitmap(android.graphics.Bitmap.createBitmap(pixels, Lens.sceneWidth, Lens.sceneHeight, android.graphics.Bitmap.Config.ARGB_8888), 640, 480, true);
            }
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            seen.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            WRITTEN.computeIfAbsent(reader, r -> new java.util.ArrayDeque<>()).add(jpeg.toByteArray());
            android.view.Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            return ((java.util.concurrent.atomic.AtomicLong) ReflectionHelpers.getField(shadowReader, "imageCount")).get();
        }

        @Implementation
        protected synchronized android.media.Image.Plane[] getPlanes() {
            if (planes == null) {
                synchronized (Picture.class) {
                    java.util.Deque<byte[]> written = WRITTEN.get(ReflectionHelpers.<android.media.ImageReader>getField(image, "this$0"));
                    java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(written == null || written.isEmpty() ? new byte[0] : written.poll());
                    planes = new android.media.Image.Plane[]{new android.media.Image.Plane() {
                        @Override public int getRowStride() { return 0; }
                        @Override public int getPixelStride() { return 0; }
                        @Override public java.nio.ByteBuffer getBuffer() { return bytes; }
                    }};
                }
            }
            return planes.clone();
        }
    }

    /** The host's preview surface: it takes the size the app fixes for it (setFixedSize), as a device's surface does once it is up. */
    @Implements(android.view.SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }

        /** The surface of this size has come up: created, then sized. */
        public static void comeUp(android.view.SurfaceView view) {
            Holder holder = ((Screen) Shadow.extract(view)).holder;
            holder.up = true;
            for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
            holder.emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, holder.width > 0 ? holder.width : view.getWidth(), holder.width > 0 ? holder.height : view.getHeight());
        }

        static class Holder extends FakeSurfaceHolder {
            /** The screen's surface: the device shows it; on the app's side it is only handed on. */
            private final android.view.Surface surface = new android.view.Surface() {
                @Override
                public boolean isValid() {
                    return true;
                }
            };
            private boolean up;
            private int width, height;

            @Override
            public void setFixedSize(int width, int height) {
                this.width = width;
                this.height = height;
                if (up) new Handler(Looper.getMainLooper()).post(() -> emitSurfaceChanged(android.graphics.PixelFormat.OPAQUE, width, height));
            }

            @Override
            public android.view.Surface getSurface() {
                return surface;
            }
        }
    }

    /** The host camera's camcorder profile (720p), which the console records with. */
    public static void camcorder() {
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 1000000, 30, 1280, 720, 3, 64000, 44100, 1));
    }

    @After
    public void tearDown() {
        com.shjysoft.zgj.TTCBLEManage.getInstance().disConnectDevice();
        System.clearProperty("zgj.seal");
        AppConfig.lefty = null;
        AppConfig.connected = false;
        AppConfig.macAddress = null;
    }

    private static final String APPLY = "https://platform.sealapp.example/sealmgt/s1/";

    private Intent started;

    /** The page links the ZGJ seal, stretches it out and opens the console for one application. */
    private CameraAutoPlatformActivity open(Page page, String uploadUrl, String more) throws Exception {
        System.setProperty("zgj.seal", "E07DEA71AB8D");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        camcorder();
        page.call("{\"methods\":\"SDKLicense\",\"callback\":\"c\",\"paramObj\":{\"lefty\":{\"appKey\":\"k1\"}}}");
        page.call("{\"methods\":\"linkLefty\",\"callback\":\"linkCb\",\"paramObj\":{\"deviceType\":\"ZGJ\",\"macAddress\":\"E07DEA71AB8D\"}}");
        Page.reply("linkCb");
        page.call("{\"methods\":\"stretchSealMode\",\"callback\":\"outCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}");
        Page.reply("outCb");
        page.call("{\"methods\":\"platform\",\"callback\":\"platCb\",\"paramObj\":{\"deviceType\":\"ZGJ\",\"applyCode\":\"AP-2026-0001\","
                + "\"token\":\"tk-2026-0001\",\"sealId\":\"S-001\",\"sealName\":\"合同专用章\",\"useTimes\":7,\"usedTimes\":3,\"videoState\":1,"
                + "\"uploadBaseFileApi\":\"" + APPLY + "usecount/authDeduction\",\"uploadUrl\":\"" + uploadUrl + "\","
                + "\"uploadVideo\":\"" + APPLY + "file/uploadVideo\"" + more + "}}");
        ShadowLooper.idleMainLooper();
        Intent next;
        while ((next = shadowOf(page.activity).getNextStartedActivity()) != null
                && !CameraAutoPlatformActivity.class.getName().equals(String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()))) {
            // the Bluetooth enable request comes first
        }
        started = next;
        CameraAutoPlatformActivity screen = Robolectric.buildActivity(CameraAutoPlatformActivity.class, started).setup().get();
        // the preview surface comes up
        android.view.SurfaceView surface = (android.view.SurfaceView) screen.previewContainer.getChildAt(0);
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return screen;
    }

    private static void click(CameraAutoPlatformActivity screen, int id) throws InterruptedException {
        click(screen, id, 1000);
    }

    /** A tap on a shown button, the tap guard's 800 ms after the last one at the earliest. */
    private static void click(CameraAutoPlatformActivity screen, int id, long afterMillis) throws InterruptedException {
        ShadowLooper.idleMainLooper(afterMillis, TimeUnit.MILLISECONDS);
        Wait.until(() -> screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
    }

    /** Shoots the file in view and uploads the photo; the stamp buttons show once a file is kept. */
    private static void shootAndUpload(StubServer server, CameraAutoPlatformActivity screen) throws InterruptedException {
        int photos = server.consoles.photos("AP-2026-0001").size();
        click(screen, R.id.sign_btn_photo, 900);
        click(screen, R.id.sign_btn_confirm, 900);
        Wait.until(() -> server.consoles.photos("AP-2026-0001").size() == photos + 1);
    }

    @Test
    public void stampCountedVideoAndPhotoUploadedAndThePageTold() throws Exception {
        StubServer server = StubServer.get();
        Page page = new Page();
        int used = server.sealApplications.used("AP-2026-0001", "S-001");
        CameraAutoPlatformActivity screen = open(page, APPLY + "file/uploadFile", "");
        TextView usedText = screen.findViewById(R.id.sign_used_count);
        TextView status = screen.findViewById(R.id.sign_status_text);

        int photos = server.consoles.photos("AP-2026-0001").size();
        shootAndUpload(server, screen);
        click(screen, R.id.sign_btn_seal);
        Wait.until(() -> "4".equals(usedText.getText().toString()));
        assertEquals(used + 1, server.sealApplications.used("AP-2026-0001", "S-001"));
        assertTrue(Page.reply("platformCallback").contains("\"code\":\"0\""));
        Wait.until(() -> status.getText().toString().contains("拍照"));
        // the stamped file is shot while the video still records (3 s; taps 800 ms apart)
        shootAndUpload(server, screen);
        Wait.until(() -> server.consoles.videos("AP-2026-0001").size() == 1);
        Wait.until(() -> Page.calls("thumbnailCallback").size() == 3);
        String thumbnails = Page.calls("thumbnailCallback").toString();
        assertTrue(thumbnails, thumbnails.contains("\"fileId\":\"AP-2026-0001-" + (photos + 2) + "\"") && thumbnails.contains("\"isVideo\":\"1\""));

        click(screen, R.id.sign_btn_end);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(screen::isFinishing);
        shadowOf(page.activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(Page.reply("getStampPlatformPhotoCallback").contains("\"code\":\"0\""));
    }

    @Test
    public void photoOfTheUnstampedFileNeedsAWebUploadAddress() throws Exception {
        StubServer server = StubServer.get();
        int photos = server.consoles.photos("AP-2026-0001").size();
        CameraAutoPlatformActivity screen = open(new Page(), "platform.sealapp.example/sealmgt/s1/file/uploadFile", ",\"photoGraph\":\"1\"");
        assertEquals("拍摄未盖章的文件", ((TextView) screen.findViewById(R.id.sign_title)).getText().toString());
        click(screen, R.id.sign_btn_photo);
        assertEquals("上传地址错误，头部未包含http或https", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(photos, server.consoles.photos("AP-2026-0001").size());
    }

    @Test
    public void batchStampsAreCountedAndTheFirstIsSnapped() throws Exception {
        StubServer server = StubServer.get();
        Page page = new Page();
        int snapshots = server.consoles.snapshots("AP-2026-0001").size();
        CameraAutoPlatformActivity screen = open(page, APPLY + "file/uploadFile", ",\"longRangeSign\":\"1\"");

        shootAndUpload(server, screen);
        click(screen, R.id.sign_btn_mode_c);
        Wait.until(() -> "4".equals(((TextView) screen.findViewById(R.id.sign_used_count)).getText().toString()));
        Wait.until(() -> server.consoles.snapshots("AP-2026-0001").size() == snapshots + 1);
        Wait.until(() -> screen.findViewById(R.id.sign_btn_batch_end).isShown());
        assertTrue(Page.reply("platformCallback").contains("\"code\":\"0\""));
        click(screen, R.id.sign_btn_batch_end);
        Wait.until(() -> screen.findViewById(R.id.sign_btn_end).isShown());
    }

    /** Remote approval on the console: refused over the WebSocket, nothing is counted; approved, the stamp is counted. */
    @Test
    public void approvalOverTheWebSocketLetsTheStampCountARefusalDoesNot() throws Exception {
        StubServer server = StubServer.get();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "https://platform.sealapp.example");
        String mode = config.SealPromptTexts.mode;
        try {
            int used = server.sealApplications.used("AP-2026-0001", "S-001");
            CameraAutoPlatformActivity screen = open(new Page(), APPLY + "file/uploadFile", ",\"remotePush\":\"1\",\"id\":\"RB-P-01\","
                    + "\"remoteUserName\":\"审批人\",\"webSocketUrl\":\"" + stubserver.RemoteApprovals.SOCKET + "\"");
            TextView status = screen.findViewById(R.id.sign_status_text);
            shootAndUpload(server, screen);
            click(screen, R.id.sign_btn_seal);
            Wait.until(() -> server.remoteApprovals.listening("RB-P-01"));
            assertTrue(server.remoteApprovals.refuse("RB-P-01"));
            Wait.until(() -> "远程盖章请求被拒绝".equals(status.getText().toString()));
            assertEquals(used, server.sealApplications.used("AP-2026-0001", "S-001"));

            Wait.until(() -> !server.remoteApprovals.listening("RB-P-01"));
            click(screen, R.id.sign_btn_seal);
            Wait.until(() -> server.remoteApprovals.listening("RB-P-01"));
            assertTrue(server.remoteApprovals.approve("RB-P-01"));
            Wait.until(() -> "4".equals(((TextView) screen.findViewById(R.id.sign_used_count)).getText().toString()));
            assertEquals(used + 1, server.sealApplications.used("AP-2026-0001", "S-001"));
        } finally {
            com.fenmevo.wisdomseal.utils.PrefsStore.putString(app, "baseUrl", "");
            config.SealPromptTexts.mode = mode;
        }
    }
}
