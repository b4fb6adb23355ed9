/*
 * Shows a camera preview on a SurfaceView, records video with audio for up to 30 seconds into an
 * MPEG-4 file on external storage, and returns the file path to the caller. The surface callbacks
 * own the camera: surfaceChanged opens the front camera when one exists (otherwise the back one),
 * rotates and starts the preview, and caches its parameters for the size queries. The record
 * button toggles between startRecording and stopRecording, and a Handler runnable refreshes an
 * mm:ss label once a second while recording. A finished recording, the max-duration info event and
 * the delete image each end the activity with result code 1 and a "RESULT" extra; surfaceDestroyed
 * and onDestroy release the recorder and the camera.
 */
package com.nordenor.sign.video;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.camera.CameraUtil;
import com.nordenor.sign.tool.DateTool;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.video.PredefinedCaptureConfigurations.CaptureQuality;
import com.nordenor.sign.video.PredefinedCaptureConfigurations.CaptureResolution;

import java.io.File;
import java.util.List;
import sizes.CameraSize;

public class VideoCaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener,
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * Created lazily by startRecording, reset after every stop so it can be configured again, and
     * released only in surfaceDestroyed or onDestroy.
     */
    private MediaRecorder mRecorder;
    private SurfaceHolder mSurfaceHolder;
    private Button recordButton;
    private ImageView deleteImageView;
    private ImageView switchImageView;
    private SurfaceView mysurfaceView;
    /**
     * Opened in surfaceChanged or switchImageViewClick; set to null after any release so the other
     * methods can test for it.
     */
    private Camera camera;
    /**
     * Decides whether a record-button press starts or stops recording.
     */
    private boolean mRecording = false;
    /**
     * Selects the camera id for the recording profile and the orientation hint (270 front, 90
     * back).
     */
    private boolean isFrontCamera = false;
    /**
     * Set anew for each recording, returned as "RESULT" on success and deleted when stopping
     * fails.
     */
    private String filePath = "";
    private TextView videotime;
    /**
     * Becomes the last directory level of the output path.
     */
    private String userid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.nordenor.sign.R.layout.video_capture);
        initView();

    }

    public void initView() {
        deleteImageView = findViewById(R.id.deleteImageView);
        switchImageView = findViewById(R.id.switchImageView);
        deleteImageView.setOnClickListener(this);
        switchImageView.setOnClickListener(this);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(this);
        videotime = findViewById(R.id.videotime);
        mysurfaceView = findViewById(R.id.mysurfaceView);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        // The launching intent must carry a "data" bundle, because getBundleExtra's result is used
        // without a null check.
        userid = bundle.getString("userid", "");


        /* SurfaceHolder是SurfaceView的控制接口*/
        SurfaceHolder holder = mysurfaceView.getHolder();
        /* 因为这个类实现了SurfaceHolder.Callback接口，所以回调参数直接this*/
        holder.addCallback(this);
        /* Surface不维护自己的缓冲区，等待屏幕渲染引擎将内容推送到用户面前*/
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder mholder) {
        mSurfaceHolder = mholder;

    }

    @Override
    public void surfaceChanged(SurfaceHolder mholder, int format, int width, int height) {
        // Any camera kept from an earlier surface change is released first, since opening a camera
        // that is still held fails.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // A result of -1 is treated as no front camera, so the back camera is opened instead.
        if (CameraUtil.findFrontCamera() != -1) {
            isFrontCamera = true;
            camera = Camera.open(CameraUtil.findFrontCamera());
            // Cached for getSupportedVideoSizes; switching cameras later does not refresh it.
            params = camera.getParameters();
        } else {
            isFrontCamera = false;
            camera = Camera.open(CameraUtil.findBackCamera());
            params = camera.getParameters();
        }

        try {
            camera.setPreviewDisplay(mholder);
            if (mysurfaceView != null) {
                // Resizes the view to the width and height the surface just reported.
                mysurfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            }
            Camera.Parameters parameters = camera.getParameters();
            // Rotation is set both through setRotation and the raw "rotation" key, and the preview
            // display is turned 90 degrees so it looks upright in portrait.
            parameters.setRotation(90);
            parameters.set("rotation", 90);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.startPreview();
            mSurfaceHolder = mholder;

        } catch (Exception e) {
            // On failure the camera is released and nulled, so a later record press fails inside
            // startRecording's try block and shows the error toast.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
            Toast.makeText(this, "相机异常", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling the view makes any later surfaceChanged skip the layout resize.
        mysurfaceView = null;
        mSurfaceHolder = null;
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.deleteImageView) {
            deleteImageViewClick();
        }
        if (view.getId() == R.id.switchImageView) {
            switchImageViewClick();
        }
        if (view.getId() == R.id.recordButton) {
            recordImageViewClick();
        }
    }

    public void updateUINotRecording() {
        switchImageView.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.VISIBLE);
        videotime.setVisibility(View.GONE);
    }

    /**
     * Created during field initialisation, so it posts to the thread that constructs the activity.
     */
    private Handler customHandler = new Handler();
    /**
     * Uptime in milliseconds when recording started; the timer measures elapsed time from it.
     */
    private long startTime = 0L;

    public void updateUIRecordingOngoing() {
        recordButton.setText("完成");
        videotime.setVisibility(View.VISIBLE);
        switchImageView.setVisibility(View.GONE);
        deleteImageView.setVisibility(View.GONE);
        startTime = SystemClock.uptimeMillis();
        updateRecordingTime(0, 0);
        // The label shows 00:00 at once, and the first tick follows one second later.
        customHandler.postDelayed(updateTimerThread, 1000);
    }

    private void updateRecordingTime(int seconds, int minutes) {
        // Example: 1 minute and 15 seconds is formatted as "01:15".
        String s = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        videotime.setText(s);
    }


    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // Example: 125400 ms elapsed gives 125 seconds, so minutes 2, secs 5 and the label
            // "02:05".
            int seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);

            int minutes = seconds / 60;
            int secs = (seconds % 60);
            updateRecordingTime(secs, minutes);
            // Reposts itself every second; it stops only through removeCallbacks in
            // updateUIRecordingFinished, a failed stop or onDestroy.
            customHandler.postDelayed(this, 1000);
        }
    };

    /**
     * RESULTFLAG true marks a real recording, whereas deleteImageViewClick returns a message in
     * "RESULT" with no flag.
     */
    public void updateUIRecordingFinished() {
        switchImageView.setVisibility(View.GONE);
        deleteImageView.setVisibility(View.GONE);
        customHandler.removeCallbacks(updateTimerThread);
        Intent intent = new Intent();
        intent.putExtra("RESULT", filePath);
        intent.putExtra("RESULTFLAG", true);
        this.setResult(1, intent);
        this.finish();
    }

    /**
     * Ends the activity with result code 1 and a text message in "RESULT" instead of a file path.
     */
    public void deleteImageViewClick() {
        Intent intent = new Intent();
        intent.putExtra("RESULT", "用户点击返回");
        this.setResult(1, intent);
        this.finish();
    }

    /**
     * Switches only when the other camera exists; otherwise the current camera is kept and its
     * preview restarted.
     */
    public void switchImageViewClick() {
        if (isFrontCamera) {
            if (CameraUtil.findBackCamera() != -1) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                isFrontCamera = false;
                camera = Camera.open(CameraUtil.findBackCamera());
            }
        } else {
            if (CameraUtil.findFrontCamera() != -1) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                isFrontCamera = true;
                camera = Camera.open(CameraUtil.findFrontCamera());
            }

        }

        try {
            // Uses the holder saved by the surface callbacks, so the surface must already exist.
            camera.setPreviewDisplay(mSurfaceHolder);
            updateUINotRecording();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(90);
            parameters.set("rotation", 90);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
            Toast.makeText(this, "相机异常", Toast.LENGTH_LONG).show();
        }

    }

    public void recordImageViewClick() {
        if (mRecording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    protected void stopRecording() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example if stop follows start almost at once; the partial file is then deleted and
            // the screen returns to the not-recording state.
            mRecorder.stop();
        } catch (RuntimeException e) {
            mRecorder.reset();
            mRecording = false;
            customHandler.removeCallbacks(updateTimerThread);
            new File(filePath).delete();
            updateUINotRecording();
            Toast.makeText(this, "录像异常", Toast.LENGTH_LONG).show();
            return;
        }
        // Reset puts the recorder back to its initial state before the activity finishes with the
        // file path.
        mRecorder.reset();
        mRecording = false;
        updateUIRecordingFinished();

    }

    protected void startRecording() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        try {
            // The camera must be unlocked before MediaRecorder can use it, and the sources must be
            // set before setProfile, which sets output format and encoders.
            camera.unlock();
            mRecorder.setCamera(camera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Only the container and codecs are overridden, so the chosen profile's frame size and
            // bit rates stay.
            CamcorderProfile mProfile = getBaseRecordingProfile();
            mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;

            mRecorder.setProfile(mProfile);
            // Applied after setProfile so it replaces the profile's frame rate; reaching the 30000
            // ms limit raises the info event handled in onInfo.
            mRecorder.setVideoFrameRate(30);
            mRecorder.setMaxDuration(30 * 1000);
            String path = SdTool.getSDPath() + "/yqt/video/" + userid;
            // create every directory level of the output path
            String[] dirNames = path.split("/");
            String dirPath = "";
            for (int j = 0; j < dirNames.length; j++) {
                dirPath = dirPath + dirNames[j] + "/";
                if (!new File(dirPath).exists())
                    new File(dirPath).mkdir();
            }

            if (path != null) {
                File dir = new File(path);

                // The name joins DateTool.getDate() with "videotemp.mp4" inside the per-user
                // directory.
                filePath = dir + "/" + DateTool.getDate() + "videotemp" + ".mp4";
                mRecorder.setOutputFile(filePath);
                // The hint rotates the stored video to match the portrait preview; the front
                // sensor needs 270 instead of 90.
                if (isFrontCamera) {
                    mRecorder.setOrientationHint(270);
                } else {
                    mRecorder.setOrientationHint(90);
                }
                // prepare must come before start; the error and info listeners are attached only
                // after recording has begun.
                mRecorder.prepare();
                mRecorder.start();
                mRecorder.setOnErrorListener(this);
                mRecorder.setOnInfoListener(this);
                mRecording = true;
                updateUIRecordingOngoing();

            }
        } catch (Exception e) {
            // stop may throw when recording never started, so that exception is ignored and reset
            // still runs.
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException ignored) {
                }
                mRecorder.reset();
                mRecording = false;
            }
            e.printStackTrace();
            Toast.makeText(this, "录像异常", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Falls back to the requested size when the camera reports no sizes.
     */
    public RecordingSize getSupportedRecordingSize(int desiredWidth, int desiredHeight) {

        List<Camera.Size> supportedSizes = getSupportedVideoSizes(Build.VERSION.SDK_INT);
        CameraSize optimalSize = getOptimalSize(supportedSizes, desiredWidth, desiredHeight);
        if (optimalSize == null) {
            return new RecordingSize(desiredWidth, desiredHeight);
        }
        return new RecordingSize(optimalSize.getWidth(), optimalSize.getHeight());
    }

    /**
     * Filled in surfaceChanged, so getSupportedVideoSizes needs a surface change to have happened
     * first.
     */
    Camera.Parameters params;


    protected List<Camera.Size> getSupportedVideoSizes(int version) {
        // Before Honeycomb, or when the camera reports no separate video sizes, the preview sizes
        // are used.
        return version < Build.VERSION_CODES.HONEYCOMB ? this.params.getSupportedPreviewSizes() : (this.params.getSupportedVideoSizes() == null ? this.params.getSupportedPreviewSizes() : (this.params.getSupportedVideoSizes()));
    }


    /**
     * Two passes: first the size nearest the target height among those within 0.1 of the target
     * aspect ratio, then, if none qualify, the nearest height of any ratio. Example for 1280x720
     * (ratio 1.778): 640x480 (1.333) is skipped, 1920x1080 differs by 360, 1280x720 by 0, so
     * 1280x720 wins. A non-null empty list leaves optimalSize null at the return.
     */
    public CameraSize getOptimalSize(List<Camera.Size> sizes, int width, int height) {

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // The strict comparison keeps the earlier size when two are equally close.
            if (Math.abs(size.height - targetHeight) < minDiff) {

                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // no size matches the aspect ratio, take the closest height
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;


            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }


        return new CameraSize(optimalSize.width, optimalSize.height);
    }


    /**
     * Index 0 is HIGH, 1 MEDIUM, 2 LOW; any other index throws ArrayIndexOutOfBoundsException.
     */
    public CaptureQuality getQuality(int quality) {
        CaptureQuality[] qualities = {CaptureQuality.HIGH, CaptureQuality.MEDIUM, CaptureQuality.LOW};
        return qualities[quality];
    }

    /**
     * Index 0 is 1080p, 1 is 720p, 2 is 480p; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public CaptureResolution getResolution(int resolution) {
        CaptureResolution[] resolutions = {CaptureResolution.RES_1080P, CaptureResolution.RES_720P, CaptureResolution.RES_480P};
        return resolutions[resolution];
    }

    /**
     * For the camera in use, 720p is preferred, then 480p, then the default profile.
     */
    public CamcorderProfile getBaseRecordingProfile() {
        CamcorderProfile profile;

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            profile = getDefaultRecordingProfile();
        } else {
            int cameraId = isFrontCamera ? CameraUtil.findFrontCamera() : CameraUtil.findBackCamera();
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
            } else {
                profile = getDefaultRecordingProfile();
            }
        }
        return profile;
    }

    /**
     * CamcorderProfile.get without a camera id refers to the first back-facing camera; an
     * exception is thrown when neither the high nor the low profile is available.
     */
    private CamcorderProfile getDefaultRecordingProfile() {
        CamcorderProfile profile;

        // prefer the high quality profile
        if ((profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)) != null) {
            return profile;
        }

        // fall back to the low quality profile
        if ((profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW)) != null) {
            return profile;
        }

        throw new RuntimeException("No quality level found");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the max-duration event is handled; stopping then finishes the activity with the
        // file just recorded.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                stopRecording();
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * Removing the timer callback keeps it from touching views after destruction; errors during
     * release are swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        customHandler.removeCallbacks(updateTimerThread);
        try {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {

        }

    }


    /**
     * Casts the binder to SoundService.ServiceBinder and calls getService, discarding its result.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SoundService.ServiceBinder binder = (SoundService.ServiceBinder) service;
            binder.getService();

        }
    };
    /**
     * A message with what equal to 123 binds SoundService through conn, creating the service if
     * needed.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 123) {
                Intent service = new Intent(VideoCaptureActivity.this, SoundService.class);
                bindService(service, conn, BIND_AUTO_CREATE);

            }
        }
    };


}
