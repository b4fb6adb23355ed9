/*
 * Runs a camera screen for supplementary photos. onResume opens camera 0 and adds a preview and a
 * focus overlay. A tap on the capture area takes a picture while usedCount is below the pickup
 * photo number, and the frozen frame then waits for retake or upload. Upload runs processPhoto,
 * which saves, rotates, compresses with Luban, encodes and wraps the image as JSON before
 * uploadFile posts it. A failed post opens a re-upload alert. isLoaded blocks capture and touch
 * focus between takePhoto and resumePreview, and imageData holds the captured bytes during that
 * span.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppPaths;
import listener.FileResultCallback;
import dialog.DialogHelper;
import listener.AlertActionListener;
import bitmap.BitmapUtil;
import helper.RotateAnimHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.UPImage;
import com.fenmevo.wisdomseal.bean.UploadImage;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.bigkoo.alertview.AlertView;
import com.ixreno.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Camera screen for supplementary photos. Each photo is captured, shown for review, then saved,
 * compressed, encoded and uploaded. The number of photos is capped by the pickup photo number from
 * jsBean.
 */
public class CameraAddPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in initData from getPickupPhotoNum(). The capture limit in onClick reads the same
     * value from jsBean again rather than this field.
     */
    int maxCount;
    CameraPreview cameraPreview;
    private LinearLayout takePhotoLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout photoLayout;
    private FrameLayout previewContainer;
    private ImageView switchCameraImage;
    private boolean flashOn;
    private ImageView flashImage;
    private Button retakeButton;
    private Button confirmButton;
    private TextView countText;
    private Button uploadButton;
    private TextView tipText;
    private Dialog progressDialog;
    /**
     * Seeded from getUsedTimes() in initData and incremented only after an upload succeeds. It is
     * compared against the pickup photo number for the capture limit and shown in the count text.
     */
    private int usedCount; // 已经照照片
    private AlertView alertView;
    private Handler handler = new Handler();
    /**
     * Starts true and becomes false on the first successful upload. Back and confirm both send its
     * negation as "result", so the caller gets true only if at least one photo was uploaded.
     */
    private boolean resultFlag = true;
    private OverCameraView focusView;
    /**
     * True from a focus touch until the auto-focus callback or the timeout clears it. While it is
     * true, further touches start no new focus.
     */
    private boolean focusing;
    private Camera camera;
    /**
     * Replaced on every focus touch. The auto-focus callback removes the current one from handler,
     * so the timeout toast does not fire after a focus that finished.
     */
    private Runnable focusTimeoutRunnable;
    /**
     * Runs when auto focus finishes, whether it succeeded or not. It resets the same state the
     * timeout would reset and then cancels the pending timeout.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            focusView.setFocusColor(false);
            focusView.hideFocus();
            handler.removeCallbacks(focusTimeoutRunnable);
        }
    };

    private void showReuploadAlert(final String message) {
        // Built on the first failure and reused for later ones. Its single button retries the
        // upload.
        if (alertView == null) {
            alertView = new AlertView("上传通知",
                    "拍照文件上传失败，请完成上传后继续操作", null, null,
                    new String[]{"重新上传"},
                    this, AlertView.Style.Alert, new AlertActionListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // A position of -1 does nothing. Any other position re-uploads and then calls
                    // dismiss() on the alert.
                    if (position != -1) {
                        uploadFile(message);
                        alertView.dismiss();
                    }
                }
            });
        }

        // When the alert is already up, show() is called again after 1500 ms through a new Handler
        // instead of right away.
        if (alertView.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertView.show();
                }
            }, 1500);
        } else {
            alertView.show();
        }
    }

    /**
     * Leaves the review layout for the live preview. It restarts the preview that takePhoto
     * stopped and re-enables camera switching. Clearing imageData and isLoaded lets a new capture
     * and touch focus happen.
     */
    private void resumePreview() {
        switchCameraImage.setClickable(true);
        previewLayout.setVisibility(View.VISIBLE);
        photoLayout.setVisibility(View.GONE);
        RotateAnimHelper.with(previewLayout).rotate(120, 360);
        camera.startPreview();
        imageData = null;
        isLoaded = false;
    }

    /**
     * jsBean (BaseActivity's, the page request) must be set before onCreate reaches here, since
     * both counts come from it. The one loading dialog is shared by every processing step.
     */
    private void initData() {
        progressDialog = new Dialog(this, R.style.Dialog_Loading);
        DialogHelper.setupDialog(CameraAddPhotoActivity.this, progressDialog);
        // Example: usedTimes 1 and pickupPhotoNum 3 show "1/3" and a tip saying 2 photos are left.
        usedCount = jsBean.getParamObj().getUsedTimes();
        maxCount = jsBean.getParamObj().getPickupPhotoNum();
        updateCountText();
    }

    private void initViews() {
        previewContainer = findViewById(R.id.preview_container);
        previewLayout = findViewById(R.id.preview_layout);
        photoLayout = findViewById(R.id.photo_layout);
        takePhotoLayout = findViewById(R.id.take_photo_layout);
        retakeButton = findViewById(R.id.retake_button);
        confirmButton = findViewById(R.id.confirm_button);
        uploadButton = findViewById(R.id.upload_button);
        flashImage = findViewById(R.id.flash_image);
        switchCameraImage = findViewById(R.id.switch_camera);
        tipText = findViewById(R.id.tip_text);
        countText = findViewById(R.id.count_text);
    }

    /**
     * Posts the JSON built by processPhoto. On failure the message is shown and the alert offers a
     * retry. On success the count advances and the screen goes back to live preview.
     */
    private void uploadFile(String imageJson) {
        postPhotoWithCallback(imageJson, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.show(getActivity(), message);
                showReuploadAlert(imageJson);
            }

            @Override
            public void onSuccess(String response) {
                resultFlag = false;
                // Counted only after the server accepts, so a failed upload does not use up one of
                // the allowed photos.
                usedCount++;
                updateCountText();
                resumePreview();
                resumePreview();
            }
        });
    }

    /**
     * Each stage runs only if the one before succeeded: save the bytes, decode and rotate, write
     * back, run the Luban chain, compress to a string, wrap as JSON, upload. Needs imageData from a
     * capture since the last resumePreview.
     */
    private void processPhoto() {
        // saveImageBytes writes imageData to a file and reports the path. Every later step works
        // from that path.
        AsyncTaskHelper.saveImageBytes(progressDialog, imageData, new FileResultCallback() {
            @Override
            public void getResult(boolean success, String path) {
                if (success) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    bitmap = BitmapUtil.rotateBitmap(0, bitmap);
                    // The result of rotateBitmap(0, ...) is written over the file at path, so
                    // Luban loads the rewritten file.
                    BitmapUtil.saveBitmap(bitmap, path);
                    // Luban leaves files of 2048 KB or less as they are (ignoreBy) and writes its
                    // output into the .nomedia folder under AppPaths.baseDir. The filter skips
                    // empty paths and GIFs.
                    Luban.with(CameraAddPhotoActivity.this).load(path)
                            .ignoreBy(2048)
                            .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String imagePath) {
                                    return !TextUtils.isEmpty(imagePath) && !imagePath.toLowerCase().endsWith(".gif");
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onError(int index, Throwable e) {
                                    // On a compression error only the dialog is closed. The review
                                    // layout and imageData stay, so upload can be pressed again.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(int index, final File file) {
                                    // The dialog opened in onStart is closed here and then reused
                                    // by compressImage and processJsonWithoutWrap.
                                    progressDialog.dismiss();
                                    AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                                    // compressImage turns the compressed file into the string that
                                    // is sent as fileBase.
                                    AsyncTaskHelper.compressImage(progressDialog, file, new AsyncTaskHelper.StringResultCallback() {
                                        @Override
                                        public void getResult(boolean success, String result) {
                                            if (success) {
                                                List<UPImage> upImages = new ArrayList<>();
                                                UPImage upImage = new UPImage();
                                                upImage.setApplyCode(applyCode);
                                                upImage.setUseFileType("5");
                                                upImage.setFileName(file.getName());
                                                upImage.setFileBase(result);
                                                // Each upload carries exactly one UPImage, tagged
                                                // with applyCode, sealCode and the internet code
                                                // from jsBean.
                                                upImage.setInternetCode(jsBean.getParamObj().getInternetCode());
                                                upImage.setSealCode(sealCode);
                                                upImages.add(upImage);
                                                UploadImage uploadImage = new UploadImage(upImages);
                                                // processJsonWithoutWrap serializes the UploadImage
                                                // into the JSON string that uploadFile posts and
                                                // that the re-upload alert resends.
                                                AsyncTaskHelper.processJsonWithoutWrap(progressDialog, uploadImage, new AsyncTaskHelper.StringResultCallback() {
                                                    @Override
                                                    public void getResult(boolean success, String result) {
                                                        if (success) {
                                                            uploadFile(result);
                                                        } else {
                                                            // When the JSON step fails, the reason is shown with
                                                            // a retake hint. The screen then returns to preview,
                                                            // which drops imageData.
                                                            ToastUtil.show(CameraAddPhotoActivity.this, result + ",请补拍重试");
                                                            resumePreview();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // When encoding fails, the screen returns to
                                                // preview, so the photo must be taken again.
                                                ToastUtil.show(CameraAddPhotoActivity.this, "此照片处理异常请重试");
                                                resumePreview();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onStart() {
                                    // Shows the dialog as compression starts. Both onError and
                                    // onSuccess dismiss it.
                                    progressDialog.show();
                                }
                            }).launch();

                } else {
                    // When the save fails, the dialog closes and a toast is shown. The review
                    // layout stays, so upload can be tried again.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.show(CameraAddPhotoActivity.this, "照片处理异常");
                }
            }
        });
    }

    private void bindListeners() {
        retakeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        flashImage.setOnClickListener(this);
        switchCameraImage.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    public static void start(final Activity activity, final int code) {
        // Requests the camera, phone-state and storage permissions before the screen starts. The
        // screen is launched for a result with code only when they are granted, and on denial
        // nothing happens.
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1() {
                    public void onPermissionResult(Boolean aBoolean) {
                        // RxPermissions emits one combined result for the request, which is true
                        // only when every requested permission is granted.
                        if (aBoolean) {
                            Intent intent = new Intent(activity, CameraAddPhotoActivity.class);
                            activity.startActivityForResult(intent, code);
                        }
                    }

                    @Override
                    public void call(Object result) {
                        // Action1 is used as a raw type here, so the emitted value arrives as
                        // Object and is cast back to Boolean.
                        onPermissionResult((Boolean) result);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_camera_rank);
        // initViews must come before initData, because updateCountText writes to countText and
        // tipText.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result as the confirm button. The method returns false for every
        // key, including back after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("result", !resultFlag);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera, the preview and the focus overlay are created again on every resume,
        // starting with camera index 0.
        camera = Camera.open(0);
        cameraPreview = new CameraPreview(this, camera, previewContainer);
        focusView = new OverCameraView(this);
        previewContainer.addView(cameraPreview);
        previewContainer.addView(focusView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = 0;
        float y = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!focusing) {
                    x = event.getX();
                    y = event.getY();
                    focusing = true;
                    // Focus is skipped while a photo is being taken or reviewed (isLoaded). The
                    // timeout below is still posted and clears focusing after 3000 ms.
                    if (camera != null && !isLoaded) {
                        focusView.focusAt(camera, autoFocusCallback, x, y);
                    }
                    // Clears the focusing state if auto focus does not finish within the delay
                    focusTimeoutRunnable = ()->{
                        Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！",Toast.LENGTH_SHORT).show();
                        focusing = false;
                        focusView.setFocusColor(false);
                        focusView.hideFocus();
                    };
                    handler.postDelayed(focusTimeoutRunnable, 3000);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void toggleFlash() {
        flashOn = !flashOn;
        flashImage.setImageResource(flashOn ? R.drawable.ic_flash_on_blue_24dp : R.drawable.ic_flash_off_blue_24dp);
        RotateAnimHelper.with(flashImage).rotate(120, 360);
        // Any exception from reading or setting the parameters is reported as the device having no
        // flash. flashOn and the icon stay toggled.
        try {

            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private void takePhoto() {
        // Set before takePicture so that a touch cannot start a focus while the picture is taken.
        isLoaded = true;
        // Only the JPEG callback is given. It stops the preview to freeze the frame, switches to
        // the review layout and keeps the bytes for processPhoto.
        camera.takePicture(null, null,null,
                (data, camera) -> {
            previewLayout.setVisibility(View.GONE);
            photoLayout.setVisibility(View.VISIBLE);
            switchCameraImage.setClickable(false);
            RotateAnimHelper.with(photoLayout).rotate(120, 360);
            imageData = data;
            this.camera.stopPreview();
        });
    }

    private void updateCountText() {
        countText.setText(usedCount + "/" + maxCount);
        // The remaining count is maxCount minus usedCount. With 3 allowed and 3 used, the tip
        // shows 0.
        tipText.setText("请对准需要补拍的文件\n\n可拍数量为" + (maxCount - usedCount) + "张");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // When isClickAllowed() returns false, the click on any button is dropped with a toast.
        if (!ClickFilter.isClickAllowed()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        if (id == R.id.take_photo_layout) {
            // isLoaded is set before the limit check. It is reset when the limit is reached so
            // that later taps still reach the check.
            if (!isLoaded) {
                isLoaded = true;
                // The limit is read from jsBean on each tap. With usedCount 2 and a limit of 3 a
                // photo is taken, and at 3 the toast is shown.
                if (usedCount < jsBean.getParamObj().getPickupPhotoNum()) {
                    takePhoto();
                } else {
                    isLoaded = false;
                    ToastUtil.show(CameraAddPhotoActivity.this, "补拍照片数量已达上限");
                }
            }
        } else if (id == R.id.flash_image) {
            toggleFlash();
        } else if (id == R.id.switch_camera) {
            // switchCamera returns the camera now in use, so camera is replaced for focus, flash
            // and takePicture.
            camera = cameraPreview.switchCamera();
        } else if (id == R.id.upload_button) {
            // Upload works on imageData from the most recent capture.
            processPhoto();
        } else if (id == R.id.retake_button) {
            resumePreview();
        } else if (id == R.id.confirm_button) {
            Intent intent = new Intent();
            intent.putExtra("result", !resultFlag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
