/*
 * Shows a camera preview and records short MP4 clips from a camera passed in by the caller. The
 * surface callbacks start an adaptive preview sized from the window's decor view, rebind the
 * surface on change, and release the camera on destroy; restartPreview switches between that setup
 * and a fixed 800:600 one. handleRecordAction drives recording. Action 1 builds a fresh
 * MediaRecorder, mutes the system stream, writes to a timestamped file under the cache directory
 * and may start a 3-second countdown reported through the state listener. Action 2 or the
 * maximum-duration event stops recording, unmutes and asks the media scanner to scan the folder.
 * The recording flag gates these actions, while the camera, sizes and recorder are shared by every
 * path.
 */
package com.fenmevo.wisdomseal.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.TimeUtil;
import com.fenmevo.wisdomseal.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.SortedSet;

import sizes.AspectRatio;
import sizes.CameraSize;

public class CameraVideoPreviewlands extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private final SizeMap previewSizes = new SizeMap();
    private final SizeMap pictureSizes = new SizeMap();
    private CameraSize previewSize, pictureSize;
    private MediaRecorder recorder;
    private boolean recording;
    private Context context;
    private boolean previewing;
    public int cameraId = 0;
    private int rotation;
    private AspectRatio aspectRatio;
    private FrameLayout container;
    private int viewWidth, viewHeight;
    /**
     * This is converted to milliseconds for setMaxDuration: 4 becomes 4000 ms, after which the
     * info listener stops recording.
     */
    private int maxDurationSeconds = 4;
    private VideoStateListener stateListener;
    private VideoTimeListener timeListener;
    private String videoPath;
    private CountDownTimer countDownTimer;
    /**
     * startRecording sets this to true and stopRecording sets it to false; startCountdownIfEnabled
     * checks it after the recorder starts.
     */
    public boolean countdownEnabled = true;
    /**
     * updateTimer formats this value and counts it down, but only when a time listener is set.
     */
    private int elapsedSeconds = 0;
    private Handler handler = new Handler();
    /**
     * Each run reports the time and then reposts itself one second later; stopRecorder removes it
     * from the handler.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The camera must already be open. The context is cast to Activity, both here and in
     * computeAspectRatio. The display rotation is read only once, at construction.
     */
    public CameraVideoPreviewlands(Context context, Camera camera, FrameLayout container) {
        super(context);
        this.context = context;
        this.camera = camera;
        holder = getHolder();
        this.container = container;
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        // This initial ratio is replaced by either preview path before it is used.
        aspectRatio = AspectRatio.of(9, 16);
    }

    /**
     * The size maps are not refilled here, so this relies on the entries left by an earlier
     * startPreviewAdaptive; restartPreview(true) calls it.
     */
    private void startPreviewDefault() {
        try {
            aspectRatio = AspectRatio.of(800, 600);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();

            previewSize = previewSizes.findSizes(aspectRatio).last();
            pictureSize = pictureSizes.findSizes(aspectRatio).last();

            setPreviewFrameSize(800);
            // 设置摄像头参数
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            // The picture size is passed longer side first, as in the adaptive path's stored
            // entries.
            parameters.setPictureSize(Math.max(pictureSize.getWidth(), pictureSize.getHeight()), Math.min(pictureSize.getWidth(), pictureSize.getHeight()));
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(getDisplayOrientation());
            camera.setParameters(parameters);

            // 开始预览
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Log.e("CameraPreview", "相机预览错误: " + e.getMessage());
        }
    }

    private void startPreviewAdaptive(SurfaceHolder holder) {
        try {
            // This also stores viewWidth and viewHeight, which layoutPreview reads below.
            aspectRatio = computeAspectRatio((Activity) context);
            camera.setDisplayOrientation(getDisplayOrientation());
            Camera.Parameters parameters = camera.getParameters();

            // 获取摄像头支持的预览尺寸
            previewSizes.clear();
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                previewSizes.addSize(new CameraSize(height, width));
            }
            // 获取摄像头支持的图片输出尺寸
            pictureSizes.clear();
            // Picture sizes are stored longer side first, like the preview sizes, so both maps can
            // be searched with the same ratio.
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                pictureSizes.addSize(new CameraSize(height, width));
            }

            previewSize = selectOptimalSize(previewSizes.findSizes(aspectRatio));


            // With more than one match, the current last entry is removed from each set and the
            // new last entry is taken. With a single match, the first entry, which is the only
            // one, is used.
            if (previewSizes.findSizes(aspectRatio).size() > 1) {
                previewSizes.findSizes(aspectRatio).remove(previewSizes.findSizes(aspectRatio).last());
                pictureSizes.findSizes(aspectRatio).remove(pictureSizes.findSizes(aspectRatio).last());

                previewSize = previewSizes.findSizes(aspectRatio).last();
                pictureSize = pictureSizes.findSizes(aspectRatio).last();
            } else {
                previewSize = previewSizes.findSizes(aspectRatio).first();
                pictureSize = pictureSizes.findSizes(aspectRatio).first();
            }

            // 设置摄像头参数
            layoutPreview();
            parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(getDisplayOrientation());
            camera.setParameters(parameters);

            // 开始预览
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Log.e("CameraPreview", "相机预览错误: " + e.getMessage());
        }
    }

    //选择最适合预览容器尺寸的
    private CameraSize selectOptimalSize(SortedSet<CameraSize> sizes) {
        int surfaceLonger, surfaceShorter;
        surfaceLonger = getWidth();
        surfaceShorter = getHeight();
        final CameraSize over = new CameraSize(surfaceLonger, surfaceShorter);
        if (sizes == null || sizes.isEmpty()) {
            return over;
        }
        for (CameraSize size : sizes) {
            if (surfaceLonger <= size.getWidth() && surfaceShorter <= size.getHeight()) {
                return size;
            }
        }
        // 没有满足条件的尺寸时返回最大的尺寸
        return sizes.last();
    }

    /**
     * Retrieves the default recording profile.
     *
     * @return The {@code CamcorderProfile} as the default recording profile.
     */
    private CamcorderProfile getDefaultRecordingProfile() {
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        if (profile != null) {
            return profile;
        }

        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);

        if (profile != null) {
            return profile;
        }

        throw new RuntimeException("No quality level found");
    }

    public CamcorderProfile getBaseRecordingProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            return getDefaultRecordingProfile();
        }
    }

    /**
     * 获取相机显示方向
     */
    private int getDisplayOrientation() {
        // The rotation is the one read in the constructor. For a back camera with orientation 90
        // and ROTATION_270: (90 - 270 + 360) % 360 = 180.
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        //getRotation得到开启摄像头不同的旋转角度
        Camera.getCameraInfo(cameraId, camInfo);
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        int result;
        //下面是计算到显示正向的角度
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + degree) % 360;
            result = (360 - result) % 360;//前置需要增加取反的操作
        } else {
            result = (camInfo.orientation - degree + 360) % 360;
        }
        return result;
    }

    /**
     * The ratio is always passed longer side first, so a 1080x2340 decor view gives of(2340,
     * 1080). The raw dimensions are also kept for layoutPreview.
     */
    private AspectRatio computeAspectRatio(Activity context) {
        viewWidth = context.getWindow().getDecorView().getWidth();
        viewHeight = context.getWindow().getDecorView().getHeight();
        return AspectRatio.of(Math.max(viewWidth, viewHeight), Math.min(viewWidth, viewHeight));
    }

    /**
     * MediaRecorder setup has to keep this order: camera unlocked before setCamera, sources before
     * setProfile, output file before prepare, and prepare before start. The system stream stays
     * muted until stopRecorder or the catch block unmutes it.
     */
    private void initRecorder() {
        try {
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            this.camera.unlock();
            this.recorder.setCamera(this.camera);
            this.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            this.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The profile's format and codecs are overwritten before setProfile, so the output is
            // always MPEG-4 with H.264 video and AAC audio.
            CamcorderProfile profile = getBaseRecordingProfile();
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
            this.recorder.setProfile(profile);
            // This comes after setProfile, so the preview size replaces the profile's frame size.
            this.recorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
            this.recorder.setPreviewDisplay(holder.getSurface());
            this.recorder.setVideoFrameRate(30);
            this.recorder.setMaxDuration(maxDurationSeconds * 1000);
            String parentPath = FileUtil.getCacheDirPath()+ "/WisdomSeal/Video";

            // Each missing directory level is created in turn. For "/a/b" the split gives "", "a"
            // and "b", so "/", "/a/" and "/a/b/" are checked in order.
            String[] split = parentPath.split("/");
            String fileName="";
            for (int i = 0; i < split.length; i++) {
                fileName+=split[i]+"/";
                if (!new File(fileName).exists()) {
                    new File(fileName).mkdir();
                }
            }
            this.videoPath = new File(parentPath) + "/" + TimeUtil.getTimeStamp() + "_videotemp.mp4";
            this.recorder.setOutputFile(videoPath);
            // The orientation hint is fixed at 270 regardless of the angle getDisplayOrientation
            // computes.
            this.recorder.setOrientationHint(270);
            this.recorder.prepare();
            this.recorder.start();
            startCountdownIfEnabled();
            this.recording = true;
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {

                }
            });
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder media, int what, int extra) {
                    switch (what) {
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: //已达到最大录制持续时间
                            stopRecorder();
                            break;
                        default:
                            break;
                    }

                }
            });
        } catch (Exception ex) {
            AppLog.logDebug("initRedio:" + ex.getMessage());
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            if (recorder != null) {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.reset();
                recorder.release();
                this.recorder = null;
                this.recording = false;
            }
            if (this.stateListener != null) {
                this.stateListener.onStateChanged(0, false, "");
            }
            ex.printStackTrace();
        }
    }

    /**
     * For a 1920x1080 preview and a viewWidth of 1080: layoutHeight = 1080 * 1080 / 1920 = 607, so
     * height = (int) (607 * 0.73) = 443 and width = (int) (1080 * 0.65) = 702. The container is
     * rotated 90 degrees.
     */
    private void layoutPreview() {
        container.setRotation(90f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        int layoutHeight = previewSize.getHeight() * viewWidth / previewSize.getWidth();
        lp.height = (int) (layoutHeight * 0.73);
        lp.width = (int) (viewWidth * 0.65);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(lp);
        container.measure(lp.width, lp.height);
    }

    /**
     * stop() throws when nothing was recorded. In that case the recorder is reset so release()
     * below still frees it.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                recorder.reset();
            }
            // release the recorder object
            recorder.release();
            recorder = null;
        }
    }

    /**
     * An elapsedSeconds of 75 gives "01:15". The start flag is true only when the value is 1, and
     * the value is decremented after each report.
     */
    private void updateTimer() {
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds - elapsedSeconds / 60 * 60;
        String minuteStr = String.format("%02d", minutes);
        String secondStr = String.format("%02d", seconds);
        String time = minuteStr + ":" + secondStr;
        if (timeListener != null) {
            if (elapsedSeconds == 1) {
                Log.i(">>", "starttime-->" + "true," + time);
                timeListener.getResult(true, time);
            } else {
                Log.i(">>", "starttime-->" + "false," + time);
                timeListener.getResult(false, time);
            }
            elapsedSeconds--;
        }

    }

    /**
     * Used by startPreviewDefault with 800. The height is fixed to that value, and the width is
     * derived from the preview's ratio, then scaled by 0.83.
     */
    private void setPreviewFrameSize(int screenWidth) {
        container.setRotation(90f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // 设置预览布局高
        layoutParams.height = screenWidth;
        int layoutHeight = previewSize.getWidth() * screenWidth / previewSize.getHeight();
        // 设置预览布局宽
        layoutParams.width = (int) (layoutHeight * 0.83);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(layoutParams);
    }
    /**
     * Nulling the timer makes the next startCountdown log a fresh start.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            AppLog.logDebug("CountDownTimer cancel");
        }
    }

    /**
     * Action 0 is sent both when the countdown finishes (true) and when recorder setup fails
     * (false).
     */
    public interface VideoStateListener {
        void onStateChanged(int action, boolean result, String msg);
    }

    public interface VideoTimeListener {
        void getResult(boolean start,String time);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getVideoSavePath() {
        return this.videoPath;
    }

    /**
     * Any existing recorder is stopped and released first, so each recording runs on a fresh
     * MediaRecorder.
     */
    public void startRecorder() {
        if (this.recorder == null) {
            this.recorder = new MediaRecorder();
            initRecorder();
        } else {
            releaseRecorder();
            this.recorder = new MediaRecorder();
            initRecorder();
        }
    }

    public void startRecording() {
        countdownEnabled = true;
        handleRecordAction(1);
    }
    public void stopRecording() {
        countdownEnabled = false;
        handleRecordAction(2);
    }

    /**
     * The flag is cleared first, so a later action 2 is ignored. The listeners are cleared before
     * stop so the duration event cannot re-enter. The finally block releases the recorder even
     * when stop throws.
     */
    public void stopRecorder() {
        this.recording = false;
        if (recorder != null) {
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            try {
                AppLog.logInfo("=========停止录制============");
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.i(">>", Log.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.i(">>", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i(">>", Log.getStackTraceString(e));
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        // The whole video folder is scanned, not just the one file.
        MediaScannerConnection.scanFile(context, new String[]{FileUtil.getCacheDirPath() + "/WisdomSeal/Video"}, null, null);
        handler.removeCallbacks(timerTask);
    }

    /**
     * Returns true only when the call changes state. Action 1 while recording, action 2 while
     * idle, and any other value all return false.
     */
    public boolean handleRecordAction(int action) {
        if (action == 1) {//录制
            if (!this.recording) {
                AppLog.logInfo("=========initRecorder开始录制============");
                startRecorder();
                return true;

            }
            return false;
        } else if (action == 2 && this.recording) {//停止录制
            stopRecorder();
            return true;
        }
        return false;
    }

    public void setVideoStateListening(VideoStateListener videoStateListener) {
        this.stateListener = videoStateListener;
    }

    public void setVideoTimeListening(VideoTimeListener videoTimeListener) {
        this.timeListener = videoTimeListener;


    }

    /**
     * The returned camera is null if the chosen start path failed, because both catch blocks
     * release the camera and null it.
     */
    public Camera restartPreview(boolean isDefult) {
        camera.stopPreview();
        if (isDefult) {
            startPreviewDefault();
        } else {
            startPreviewAdaptive(holder);
        }
        return camera;
    }

    public void startCountdown() {
        cancelCountdown();
        if (countDownTimer == null) {
            AppLog.logDebug("CountDownTimer start");
        }
        // The countdown runs for 3000 ms with 800 ms ticks. onFinish calls the state listener
        // without a null check, so setVideoStateListening must be called first.
        countDownTimer = new CountDownTimer(3000, 800) {
            @Override
            public void onTick(long millisUntilFinished) {
                AppLog.logDebug("CountDownTimer onTick:" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                AppLog.logDebug("onFinish 倒计时结束");
                stateListener.onStateChanged(0, true, "倒计时结束");
            }
        };
        countDownTimer.start();

    }

    public void setZoom(int progress) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                AppLog.logDebug("parameters.getMaxZoom():" + parameters.getMaxZoom());
                if (parameters.isZoomSupported()) {
                    // Progress is treated as a percentage of the maximum zoom: with a max of 60, a
                    // progress of 50 gives 50 * 60 / 100 = 30. The parameters are applied only if
                    // zoom is supported.
                    parameters.setZoom(progress * parameters.getMaxZoom() / 100);
                    camera.setParameters(parameters);
                }

            }

        } catch (Exception ex) {
            AppLog.logDebug("setZoom:" + ex);

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || camera == null) {
            // 如果预览表面为空，返回
            return;
        }

        // 停止预览
        camera.stopPreview();

        try {
            // 重新设置预览表面
            camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 重新启动预览
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreviewAdaptive(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is removed so later surface events on this holder no longer reach this
        // view; after this, camera is null.
        holder.removeCallback(this);
        if (camera != null) {

            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Called from initRecorder right after recording starts, so the countdown only runs for
     * recordings begun through startRecording.
     */
    public void startCountdownIfEnabled() {
        if (!countdownEnabled) return;
        startCountdown();
    }
}
