/*
 * A camera page for one document photo, with tap-to-focus, a torch toggle and camera switching.
 * onResume opens camera 0 and adds a CameraPreview plus an OverCameraView focus overlay to the
 * container, and onPause removes both and releases the camera. A touch starts autofocus at the
 * finger with a 3-second timeout, and the flags focusing and capturing keep a new focus from
 * starting while one runs or while a picture is pending. After the shutter, confirm runs
 * uploadPhoto: the photo is saved, rotated, compressed with Luban and base64-encoded, then wrapped
 * as JSON. The JSON goes into WisdomApplication.pendingMessage before an ACTION_OTHER broadcast of
 * type 66 is sent and the page closes.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;
import config.AppPaths;
import dialog.DialogHelper;
import listener.FileResultCallback;
import bitmap.BitmapUtil;
import helper.RotateAnimHelper;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.ixreno.utils.ToastUtil;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 拍照页面
 */
public class CameraPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout captureLayout; // 拍摄按钮布局
    private RelativeLayout confirmLayout; // 确定按钮布局
    private Button retakeButton; // 重拍按钮
    private Button closeButton; // 关闭按钮
    private Button confirmButton; // 确定按钮
    private LinearLayout shutterLayout; // 快门按钮布局
    private ImageView flashIcon; // 闪光图标
    private ImageView switchIcon; // 转换摄像头图标
    private FrameLayout previewContainer; // 相机预览容器
    private Dialog loadingDialog; // 加载框
    private Camera camera; // 相机实例
    CameraPreview cameraPreview; // 相机预览view
    private byte[] photoData; // 拍摄的照片数据
    /**
     * Set to true at the shutter and back to false in resetCapture, and while true a touch does
     * not call focusAt.
     */
    private boolean capturing; // 是否在拍摄标志
    private boolean flashOn; // 闪光灯开关标记
    /**
     * Blocks new touch focus until the autofocus callback or the 3-second timeout clears it.
     */
    private boolean focusing; // 是否在自动聚焦标志
    /**
     * Created with the activity and used only to post and cancel the focus timeout.
     */
    private Handler handler = new Handler();
    private OverCameraView focusView;
    /**
     * Replaced on each accepted touch, and the autofocus callback cancels whichever task is
     * current.
     */
    private Runnable focusTimeoutTask; // 自动聚焦超时
    private int counter = 0;


    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        // 摄像头聚焦自动回调接口
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Runs whether focus succeeded or not: it clears the flag, resets and hides the
            // overlay, and cancels the timeout so its toast does not appear.
            focusing = false;
            CameraPhotoActivity.this.focusView.setFocusColor(false);// 重置聚焦View
            CameraPhotoActivity.this.focusView.hideFocus();
            handler.removeCallbacks(focusTimeoutTask); // 移除焦点超时计时任务
        }
    };

    /*
     * 重置界面
     */
    private void resetCapture() {
        // Undoes what the picture callback did: it turns switching back on, shows the capture
        // controls, restarts the preview on the current camera and clears the photo and the
        // capturing flag.
        switchIcon.setClickable(true);
        captureLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        RotateAnimHelper.with(captureLayout).rotate(120.0F, 360.0F);
        camera.startPreview();
        photoData = null;
        capturing = false;
    }

    /**
     * 初始化加载框
     */
    private void initDialog() {
        loadingDialog = new Dialog(CameraPhotoActivity.this, R.style.Loading);
        DialogHelper.setupDialog(CameraPhotoActivity.this,loadingDialog);
    }

    /**
     * 页面初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_layout);
        initViews();
        initDialog();
        bindListeners();
    }

    /**
     * 页面初始化
     */
    private void initViews() {
        // The shared layout also holds video and interval controls, and both are hidden so that
        // only photo controls show.
        findViewById(R.id.video_capture_layout).setVisibility(View.GONE);
        findViewById(R.id.interval_layout).setVisibility(View.GONE);
        previewContainer = findViewById(R.id.preview_container_camera);
        captureLayout = findViewById(R.id.capture_layout_camera);
        confirmLayout = findViewById(R.id.confirm_layout_camera);
        shutterLayout = findViewById(R.id.shutter_layout_camera);
        retakeButton = findViewById(R.id.retake_button_camera);
        closeButton = findViewById(R.id.close_button_camera);
        confirmButton = findViewById(R.id.confirm_button_camera);
        flashIcon = findViewById(R.id.flash_icon_camera);
        switchIcon = findViewById(R.id.switch_icon_camera);
    }

    /**
     * 页面重启
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.logDebug("onNewIntent");
    }

    /**
     * 页面恢复，打开相机
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new preview and focus overlay are built on each resume because onPause removes the
        // previous ones.
        camera = Camera.open(0);
        cameraPreview = new CameraPreview(this, camera, previewContainer);
        focusView = new OverCameraView(this);
        previewContainer.addView(cameraPreview);
        previewContainer.addView(focusView);
    }

    /**
     * 页面暂停，释放相机
     */
    @Override
    protected void onPause() {
        super.onPause();
        previewContainer.removeView(cameraPreview);
        previewContainer.removeView(focusView);
        // The null check covers a pause without a camera. Otherwise the preview is stopped before
        // release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Set before takePicture so that touches made during the capture do not start autofocus.
        capturing = true;
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                captureLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                // Camera switching is disabled while a photo waits for confirm or retake, and
                // resetCapture turns it back on.
                switchIcon.setClickable(false);
                RotateAnimHelper.with(confirmLayout).rotate(120.0F, 360.0F);
                photoData = data;
                // This uses the activity's camera field, since the callback's parameter hides it.
                CameraPhotoActivity.this.camera.stopPreview();
            }
        });
    }

    /**
     * 设置监听
     */
    private void bindListeners() {
        retakeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        switchIcon.setOnClickListener(this);
        shutterLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 控制闪关灯
     */
    private void toggleFlash() {
        // The flag and icon change before the camera call, so when setParameters throws they still
        // flip and only a toast is shown. For example, flashOn false becomes true and the mode is
        // "torch".
        flashOn = !flashOn;
        flashIcon.setImageResource(flashOn ? R.mipmap.flash_on_icon : R.mipmap.flash_off_icon);
        RotateAnimHelper.with(flashIcon).rotate(120.0F, 360.0F);
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? "torch" : "off");
            camera.setParameters(parameters);
        } catch (Exception ex) {
            Toast.makeText(CameraPhotoActivity.this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 图片处理
     */
    private void uploadPhoto() {
        AsyncTaskHelper.saveImageBytes(loadingDialog, photoData, new FileResultCallback() {
            @Override
            public void getResult(boolean flag, String fileName) {
                if (flag) {
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    // The file is decoded, passed through rotateBitmap with angle 0 and saved back
                    // over the same path before Luban loads it.
                    bitmap = BitmapUtil.rotateBitmap(0, bitmap);
                    BitmapUtil.saveBitmap(bitmap, fileName);
                    // Luban skips compressing files up to 2048 KB, writes into the .nomedia folder
                    // under AppPaths.baseDir, and the filter leaves out empty and .gif paths.
                    Luban.with(CameraPhotoActivity.this)
                            .load(fileName)
                            .ignoreBy(2048)
                            .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String filePath) {
                                    return !TextUtils.isEmpty(filePath) && !filePath.toLowerCase().endsWith(".gif");
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onError(int index, Throwable e) {
                                    // Here a failure shows only a toast: resetCapture is not
                                    // called, so the confirm controls stay on screen.
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastUtil.show(CameraPhotoActivity.this, "照片处理异常");
                                }

                                @Override
                                public void onSuccess(int index, final File file) {
                                    loadingDialog.dismiss();
                                    AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                                    AsyncTaskHelper.compressImage(
                                            loadingDialog,
                                            file,
                                            new AsyncTaskHelper.StringResultCallback() {
                                                @Override
                                                public void getResult(boolean flag, String result) {
                                                    if (flag) {
                                                        // 生成Json文本
                                                        AsyncTaskHelper.processJsonWithWrap(loadingDialog, new AndroidToJsListBean.DataBean(1, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), result), new AsyncTaskHelper.StringResultCallback() {
                                                            @Override
                                                            public void getResult(boolean flag, String result) {
                                                                AppLog.logDebug("flag:" + flag);
                                                                AppLog.logDebug("result:" + result);
                                                                Intent intent = new Intent();
                                                                intent.setAction(AppConfig.ACTION_OTHER);
                                                                intent.putExtra("other_flag", true);
                                                                intent.putExtra("other_flag_type", 66);
                                                                // If processJsonWithWrap fails, its message is
                                                                // wrapped by buildStringResponse with code "1" and
                                                                // an empty last argument.
                                                                String cResult = "";
                                                                // Success and failure end the same way: the result
                                                                // goes into pendingMessage, the broadcast is sent and
                                                                // the page closes. A failure message is first
                                                                // wrapped with code "1".
                                                                if (flag) {
                                                                    cResult = result;
                                                                } else {
                                                                    cResult = JsBridgeUtil.buildStringResponse("1", result, "");
                                                                }
                                                                // pendingMessage is set before the broadcast, so it is
                                                                // in place when the broadcast is delivered.
                                                                WisdomApplication.getInstance().pendingMessage = cResult;
                                                                sendBroadcast(intent);
                                                                finish();

                                                            }
                                                        });
                                                    } else {
                                                        // A failed base64 step returns to the live preview
                                                        // so the user can shoot again.
                                                        ToastUtil.show(CameraPhotoActivity.this, "此照片处理异常请重试");
                                                        resetCapture();

                                                    }
                                                }
                                            }
                                    );

                                }

                                @Override
                                public void onStart() {
                                    loadingDialog.show();
                                }
                            }).launch();

                } else {
                    // If saving the bytes fails, the dialog is dismissed only if it is showing and
                    // a toast is shown, and the confirm controls stay on screen.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraPhotoActivity.this, "照片处理异常");
                }
            }
        });
    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Clicks are handled only when isClickAllowed returns true. Otherwise just the warning toast
        // is shown.
        if (ClickFilter.isClickAllowed()) {
            if (id == R.id.shutter_layout_camera) {
                takePhoto();
            } else if (id == R.id.flash_icon_camera) {
                toggleFlash();
            } else if (id == R.id.switch_icon_camera) {
                // switchCamera returns the camera now in use, and the field is replaced so that
                // later shots, the torch and focus all act on it.
                camera = cameraPreview.switchCamera();
            } else if (id == R.id.confirm_button_camera) {
                uploadPhoto();
            } else if (id == R.id.retake_button_camera) {
                resetCapture();
            } else if (id == R.id.close_button_camera) {
                // Closes without setting a result, and no broadcast is sent.
                finish();
            }
        } else {
            ToastUtil.show(CameraPhotoActivity.this, "请勿过快频繁操作");
        }
    }

    /**
     * 触摸事件,聚焦处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down while no focus is running is handled. focusing is set even when
        // camera is null or capturing is true, so the timeout below still runs and clears it after
        // 3 seconds.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !focusing) {
            float x = event.getX();
            float y = event.getY();
            focusing = true;
            if (null != camera && !capturing) {
                // 自定义聚焦view获取手指触摸的焦点坐标,触摸调用摄像头自动对焦方法
                focusView.focusAt(camera, autoFocusCallback, x, y);
            }
            // Does the same reset as autoFocusCallback and adds a toast, for when no focus
            // callback arrives within the delay.
            focusTimeoutTask = () -> {
                Toast.makeText(CameraPhotoActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                focusing = false;
                CameraPhotoActivity.this.focusView.setFocusColor(false);// 重置聚焦View
                CameraPhotoActivity.this.focusView.hideFocus();
            };
            // The 3000 ms delay is counted from the touch, and autoFocusCallback removes this task
            // if focus finishes first.
            handler.postDelayed(focusTimeoutTask, 3000L); // 添加自动聚焦超时任务
        }
        // Touch events are still passed to the superclass, whether or not focus was started.
        return super.onTouchEvent(event);
    }

}
