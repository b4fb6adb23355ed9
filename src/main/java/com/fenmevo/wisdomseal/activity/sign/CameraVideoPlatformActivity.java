/*
 * Runs a landscape camera screen for a stamping flow: it photographs a document, waits for a
 * stamping signal, runs a device command and gathers processed photos that are handed back to the
 * caller. onCreate binds views, sets the document-shooting state and registers a receiver for
 * ACTION_SIGN. A sign broadcast with flag "0" runs requestCoverResult, whose outcome is broadcast
 * on ACTION_ZGJ and which then prompts the next shot. Shots go through takePhoto, then
 * onPhotoTaken, then either the result panel or compressAndSave, and resetCaptureView restores the
 * controls. The camera is opened in onResume and released in onPause, and takePhoto stops the
 * preview until resetCaptureView restarts it. Confirming the end dialog submits the photos list
 * and closes the screen with the outcome.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;
import config.AppPaths;
import listener.FileResultCallback;
import dialog.DialogHelper;
import listener.AlertActionListener;
import bitmap.BitmapUtil;
import helper.RotateAnimHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.camera.CameraVideoPreviewlands;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.ixreno.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraVideoPlatformActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout endButtonLayout;
    public FrameLayout previewContainer;
    private LinearLayout captureLayout;
    private LinearLayout takePhotoLayout;
    private LinearLayout toggleLayout;
    private Button settingsButton;
    private Button fileManagerButton;
    private ImageView closeImage;
    private RelativeLayout coverPanel;
    private TextView hintText;
    private RelativeLayout bottomPanel;
    private RelativeLayout resultLayout;
    private Dialog progressDialog;
    private AlertViewLand alertView;
    private Camera camera;
    /**
     * Bytes of the last picture from takePicture; kept until resetCaptureView clears them, and
     * read by saveImageBytes when compressAndSave runs.
     */
    private byte[] pictureData;
    /**
     * Set while a shot is pending or being processed; the take-photo and end-stamping clicks do
     * nothing while it is true, and resetCaptureView, the timeout path and the device-command
     * callbacks clear it.
     */
    private boolean capturing;

    /**
     * Chooses the path after a shot: true shows the result panel, false runs compressAndSave; it
     * is also stored in each saved photo entry and picks which controls resetCaptureView shows.
     */
    private boolean fileMode = true;

    private int remainingCovers = 0;
    private boolean isCovering = false;
    /**
     * When true, a successful device command schedules takePhoto after six seconds instead of
     * showing the manual button; setupInitialState sets it to false.
     */
    private boolean autoCapture = true;
    private boolean timeoutAbort = true;
    /**
     * Tracks which action code the record toggle sends next: 2 while true, 1 while false.
     */
    private boolean flashOn = false;

    private boolean signReceived = false;
    private ZGJToSignBroadcastReceiver signReceiver;
    /**
     * What-code the timeout handler reacts to; messages with any other what are ignored.
     */
    private int timeoutMessage = 1001;
    private Handler handler = new Handler();

    // 响应超时处理
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With timeoutAbort true, a timeout reports failure with type 0 on ACTION_ZGJ and
            // closes the screen; otherwise the toggle and end buttons come back and capturing is
            // cleared so the user can retry.
            if (msg.what == timeoutMessage) {
                if (timeoutAbort) {
                    Intent zgjIntent = new Intent();
                    zgjIntent.setAction(AppConfig.ACTION_ZGJ);
                    zgjIntent.putExtra("ZGJ_flag", false);
                    zgjIntent.putExtra("ZGJ_flag_type", 0);
                    zgjIntent.putExtra("ZGJ_flag_mesaage", "响应超时，请检查网络");
                    sendBroadcast(zgjIntent);
                    finish();
                    return;
                }
                toggleLayout.setVisibility(View.VISIBLE);
                endButtonLayout.setVisibility(View.VISIBLE);
                capturing = false;
                ToastUtil.show(CameraVideoPlatformActivity.this, "响应超时，请检查网络");
            }
        }
    };

    private CameraVideoPreviewlands previewView;

    /**
     * Raw list of AndroidToJsListBean.DataBean entries added by compressAndSave; its size decides
     * whether the end button shows, and the whole list is submitted when stamping ends.
     */
    List photos;

    /**
     * Views must be bound before setupInitialState and bindClickListeners, which use the fields
     * bindViews fills; the receiver registered here is unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera_platform);
        // Only the camera permission is required; the screen closes if it is denied. The rest of
        // onCreate runs without waiting for the result.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (ContextCompat.checkSelfPermission(CameraVideoPlatformActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            finish();
                        }
                    }
                });
        bindViews();
        setupInitialState();
        registerSignReceiver();
        bindClickListeners();
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(signReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera 0 is opened and a new preview view is added on every resume once the camera
        // permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        camera = Camera.open(0);
        previewView = new CameraVideoPreviewlands(this, camera, previewContainer);
        // Both branches show the reported time in the hint; a true flag also resets the capture
        // controls.
        previewView.setVideoTimeListening(new CameraVideoPreviewlands.VideoTimeListener() {
            @Override
            public void getResult(boolean flag, String time) {
                if (flag) {
                    hintText.setText(time);
                    resetCaptureView();
                } else {
                    hintText.setText(time);
                }
            }
        });
        // The preview is added here and removed in onPause, so each resume and pause pair adds and
        // removes one view.
        previewContainer.addView(previewView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // previewView stays null until a resume has passed the permission check, hence the guard.
        if (previewView != null) {
            previewContainer.removeView(previewView);
        }
        // Removing the preview fires its surfaceDestroyed, which may have released the camera
        // already; release() again does nothing, stopPreview() would throw.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so back does not close the screen; other
        // keys return false without calling super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void bindViews() {
        endButtonLayout = findViewById(R.id.ll_end_container);
        previewContainer = findViewById(R.id.cameraPreview);
        captureLayout = findViewById(R.id.btn_capture_container);
        takePhotoLayout = findViewById(R.id.btn_take_photo_container);
        toggleLayout = findViewById(R.id.btn_ok_container);
        settingsButton = findViewById(R.id.backToSettings);
        fileManagerButton = findViewById(R.id.backToFileManager);
        closeImage = findViewById(R.id.closeImg);
        coverPanel = findViewById(R.id.id_ll_cover);
        hintText = findViewById(R.id.id_tv_hint);
        resultLayout = findViewById(R.id.id_ll_red);
        // The cover panel starts hidden; setupInitialState then decides whether to show it.
        coverPanel.setVisibility(View.GONE);
    }

    private void setupInitialState() {
        progressDialog = new Dialog(this, R.style.loading_dialog);
        DialogHelper.setupDialog(this, progressDialog);
        // isCovering is set true just before the branch below, so the document-shooting setup
        // runs: hint, manual photo button and toggle shown, with fileMode left true.
        remainingCovers = 10;
        isCovering = true;
        autoCapture = false;
        photos = new ArrayList();
        endButtonLayout.setVisibility(View.GONE);
        takePhotoLayout.setVisibility(View.GONE);
        if (isCovering) {
            coverPanel.setVisibility(View.VISIBLE);
            hintText.setText("请拍摄待盖章文件");
            takePhotoLayout.setVisibility(View.VISIBLE);//默认手动拍照
            toggleLayout.setVisibility(View.VISIBLE);
        } else {
            fileMode = false;
            coverPanel.setVisibility(View.GONE);
            takePhotoLayout.setVisibility(View.GONE);
            toggleLayout.setVisibility(View.VISIBLE);
        }
    }

    private void registerSignReceiver() {
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_SIGN);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, signReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress dialog is closed first so it does not stay over the screen whichever
            // branch follows.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String flag = intent.getStringExtra("ZGJ_function_sign_flag");
            signReceived = true;
            // Only the string "0" counts as success; a missing extra gives null, which takes the
            // failure branch, reports type 2 on ACTION_ZGJ and closes the screen.
            if ("0".equals(flag)) {
                requestCoverResult();
            } else {
                Intent zgjIntent = new Intent();
                zgjIntent.setAction(AppConfig.ACTION_ZGJ);
                zgjIntent.putExtra("ZGJ_flag", false);
                zgjIntent.putExtra("ZGJ_flag_type", 2);
                zgjIntent.putExtra("ZGJ_flag_mesaage", "请求失败，请检查网络");
                sendBroadcast(zgjIntent);
                finish();
            }
        }
    }

    private void requestCoverResult() {
        AsyncTaskHelper.startDeviceCommand(12, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean flag, ZGJBean result) {
                // On success the outcome is broadcast with type 2 and the command's content, then
                // the screen switches to shooting the stamped document, either automatically after
                // 6000 ms or through the manual button, depending on autoCapture.
                if (flag) {
                    Intent zgjIntent = new Intent();
                    zgjIntent.setAction(AppConfig.ACTION_ZGJ);
                    zgjIntent.putExtra("ZGJ_flag", flag);
                    zgjIntent.putExtra("ZGJ_flag_type", 2);
                    zgjIntent.putExtra("ZGJ_flag_mesaage", result.getContent());
                    sendBroadcast(zgjIntent);
                    remainingCovers--;
                    coverPanel.setVisibility(View.VISIBLE);
                    endButtonLayout.setVisibility(View.GONE);
                    capturing = false;
                    if (autoCapture) {
                        hintText.setText("盖章成功,请将摄像头对准已盖章文件，即将自动拍摄照片");
                        // The delayed takePhoto runs on a new Handler for this thread; if the
                        // camera was released in the meantime, takePhoto returns without shooting
                        // because it checks for null.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takePhoto();
                            }
                        }, 6000);
                    } else {
                        hintText.setText("请拍摄已盖章文件");
                        takePhotoLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Three status codes keep the screen open, showing the content as a toast with
                    // capturing cleared; any other status returns result false to the caller and
                    // closes.
                    if (result.getStatus().equals("2801") || result.getStatus().equals("2802") || result.getStatus().equals("2803")) {
                        capturing = false;
                        ToastUtil.show(CameraVideoPlatformActivity.this, result.getContent());
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", false);
                        resultIntent.putExtra("isCallBack", true);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                }
            }
        });
    }

    private void bindClickListeners() {
        endButtonLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        toggleLayout.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        fileManagerButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The boolean from handleRecordAction decides whether the toggle state flips; on
            // false, flashOn and the cover panel stay as they were.
            case R.id.btn_ok_container:
                if (flashOn) {
                    if (previewView.handleRecordAction(2)) {
                        flashOn = false;
                        coverPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (previewView.handleRecordAction(1)) {
                        flashOn = true;
                        coverPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_take_photo_container:
                // The picture callback runs later, so setting capturing right after requesting the
                // shot makes a second tap before processing finishes do nothing.
                if (!capturing) {
                    takePhoto();
                    capturing = true;
                }
                break;
            case R.id.closeImg:
                finish();
                break;
            case R.id.backToFileManager:
                // The file manager is started only if its package has a launch intent; otherwise
                // the tap does nothing.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.jiepier.filemanager");
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
                break;
            case R.id.backToSettings:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            case R.id.ll_end_container:
                if (!capturing) {
                    alertView = new AlertViewLand("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, this, AlertViewLand.Style.Alert, new AlertActionListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Any choice other than -1 submits the photos list with the progress
                            // dialog; the result extra is true only when the submission callback
                            // reports success.
                            if (position != -1) {
                                AsyncTaskHelper.processJsonWithWrap(progressDialog, photos, new AsyncTaskHelper.StringResultCallback() {
                                    @Override
                                    public void getResult(boolean flag, String data) {
                                        if (flag) {
                                            AppConfig.stampResult = data;
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("result", true);
                                            resultIntent.putExtra("isCallBack", true);
                                            // RESULT_OK is set on both success and failure, so the
                                            // caller must read the "result" extra to tell them
                                            // apart. Only success stores the returned data in
                                            // AppConfig.stampResult.
                                            setResult(RESULT_OK, resultIntent);
                                            finish();
                                        } else {
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra("result", false);
                                            resultIntent.putExtra("isCallBack", true);
                                            setResult(RESULT_OK, resultIntent);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    alertView.show();
                }
                break;
        }
    }

    // 拍照
    private void takePhoto() {
        // Without an open camera, as before permission is granted or after onPause, the shot is
        // skipped.
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, null, (data, pictureCamera) -> {
            pictureData = data;
            // The preview is stopped so the frame stays frozen while the photo is handled;
            // resetCaptureView restarts it.
            camera.stopPreview();
            onPhotoTaken();
        });
    }

    private void onPhotoTaken() {
        // In fileMode the result panel replaces the capture controls and nothing is saved here;
        // otherwise the bytes go through compressAndSave.
        if (fileMode) {
            resultLayout.setVisibility(View.VISIBLE);
            captureLayout.setVisibility(View.GONE);
        } else {
            compressAndSave();
        }
    }

    private void compressAndSave() {
        // saveImageBytes writes pictureData to a file, the bitmap is decoded, passed through
        // rotateBitmap with angle 0 and saved back to the same path, then Luban compresses it into
        // the .nomedia folder under AppPaths.baseDir, and compressImage turns the result into the
        // string stored with the photo.
        AsyncTaskHelper.saveImageBytes(progressDialog, pictureData, new FileResultCallback() {
            @Override
            public void getResult(boolean flag, String path) {
                if (flag) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    bitmap = BitmapUtil.rotateBitmap(0, bitmap);
                    BitmapUtil.saveBitmap(bitmap, path);
                    Luban.with(CameraVideoPlatformActivity.this)
                            .load(path)
                            .ignoreBy(2 * 1024)
                            .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String imagePath) {
                                    // Empty paths and GIFs are excluded regardless of case:
                                    // "A.GIF" is lowercased to "a.gif" and skipped.
                                    return !TextUtils.isEmpty(imagePath) && !imagePath.toLowerCase().endsWith(".gif");
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    progressDialog.show();
                                }

                                @Override
                                public void onSuccess(int code, File file) {
                                    progressDialog.dismiss();
                                    AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                                    AsyncTaskHelper.compressImage(progressDialog, file, new AsyncTaskHelper.StringResultCallback() {
                                        @Override
                                        public void getResult(boolean flag, String data) {
                                            if (flag) {
                                                // The type field is everything after the first dot
                                                // of the name: "photo.jpg" gives "jpg", "a.b.jpg"
                                                // gives "b.jpg", and a name with no dot gives
                                                // indexOf -1, so substring(0) keeps the whole name.
                                                photos.add(new AndroidToJsListBean.DataBean(fileMode, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), data));
                                                resetCaptureView();
                                            } else {
                                                ToastUtil.show(CameraVideoPlatformActivity.this, "此照片处理异常请重试");
                                                // Both outcomes reset the view, so a photo that
                                                // failed is dropped but the user can shoot again.
                                                resetCaptureView();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, Throwable th) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            })
                            .launch();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // If the raw bytes could not be saved, the dialog closes and a toast is shown.
                    ToastUtil.show(CameraVideoPlatformActivity.this, "照片处理异常");
                }
            }
        });
    }

    private void resetCaptureView() {
        // Restores the controls after a shot, restarts the preview that takePhoto stopped, and
        // clears pictureData and capturing so the next tap is accepted.
        toggleLayout.setClickable(true);
        captureLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        toggleLayout.setVisibility(View.VISIBLE);
        if (fileMode) {
            takePhotoLayout.setVisibility(View.VISIBLE);//默认手动拍照
            coverPanel.setVisibility(View.VISIBLE);
        } else {
            takePhotoLayout.setVisibility(View.GONE);
            coverPanel.setVisibility(View.GONE);
        }
        RotateAnimHelper.with(captureLayout).rotate(120f, 360f);
        if (camera != null) {
            camera.startPreview();
        }
        pictureData = null;
        capturing = false;
        // The end button appears only when at least one photo is collected and the screen is not
        // in the document-shooting state; with isCovering and fileMode both true it stays hidden
        // even when photos has entries.
        if (photos.size() > 0) {
            if (isCovering && fileMode) {
                endButtonLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
            } else {
                endButtonLayout.setVisibility(View.VISIBLE);
                toggleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            endButtonLayout.setVisibility(View.GONE);
        }
    }

    public enum MongolianLayerType {
        PASSPORT_PERSON_INFO,
        PASSPORT_ENTRY_AND_EXIT,
        IDCARD_POSITIVE,
        IDCARD_NEGATIVE,
        HK_MACAO_TAIWAN_PASSES_POSITIVE,
        HK_MACAO_TAIWAN_PASSES_NEGATIVE,
        BANK_CARD
    }
}
