/*
 * Runs a CameraX back-camera preview, saves a captured JPEG into the app cache image folder and
 * passes its path to other components through a broadcast with action AppConfig.ACTION_ZGJ.
 * Callers enter through the static launchers, which ask for camera and storage permissions first.
 * An optional serialized bean in the extra "bean" sets the title, the prompt, multiple-shot mode
 * and an auto-capture countdown. onResume starts or rebinds the camera, onPause unbinds it, and
 * onDestroy cancels the timer and releases the provider. The static JSBean.isUploadImage flag is
 * shared by sendImageBroadcast and the finish override: while it is true, finish() does nothing.
 */
package com.fenmevo.wisdomseal.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.DirectoryCleaner;
import com.ixreno.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.common.util.concurrent.ListenableFuture;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import databinding.ActivityCameraXBinding;
import rx.functions.Action1;

public class MyCameraXActivity extends BaseActivity {

    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    private CameraSelector cameraSelector;
    /**
     * Parameters from the launching intent; null when the activity starts without the "bean"
     * extra, in which case the field defaults below apply.
     */
    private JsToBean.ParamObjBean paramObj;

    /**
     * True only in auto-capture mode (photoType "2"); a saved photo is then broadcast at once and
     * the activity closes right after.
     */
    private Boolean finishAfterUpload =false;
    String promptPrefix = "相机将在";
    /**
     * Path of the latest capture; takePhoto sets it before the picture is written, resetUi clears
     * it to null, and confirmPhoto requires it to be non-empty.
     */
    String imagePath="";
    private ActivityCameraXBinding binding;
    /**
     * Stays null without a bean; the confirm handler treats null like false, that is, single-shot
     * mode.
     */
    private Boolean isMultiple = null;
    /**
     * Debounce flag for tap-to-focus: a tap is ignored while it is true, and it resets 200 ms
     * after each accepted tap.
     */
    private Boolean focusing = false;
    private CountDownTimer countDownTimer;

    /**
     * Counts down and then calls takePhoto automatically. It uses 5 seconds unless the bean gives
     * a positive countdownTime, which also replaces the prompt prefix with the bean's prompt
     * message.
     */
    private void startCountdown() {
        int countdownTimeInMillis = 5* 1000; // 转换为毫秒
        if(paramObj!=null && paramObj.getCountdownTime()>0){
            countdownTimeInMillis=paramObj.getCountdownTime()*1000;
            promptPrefix=paramObj.getPromptMsg();
        }
        // One extra second is added to the run time. With countdownTime 3 the timer runs 4000 ms
        // in 1000 ms ticks; onTick integer-divides the remaining milliseconds, so 3999 shows 3,
        // and the final tick below 1000 ms shows 0 and switches to the about-to-shoot text.
        countdownTimeInMillis+=1000;
        countDownTimer = new android.os.CountDownTimer(countdownTimeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每秒更新界面上的倒计时显示
                long secondsUntilFinished = millisUntilFinished / 1000;
                // 更新TextView显示剩余秒数
                if(secondsUntilFinished>0) {
                    binding.promptText.setText(promptPrefix+"\n" +secondsUntilFinished +" 秒后即将自动拍摄照片");
                }else{
                    binding.promptText.setText("即将自动拍照...");
                }
            }

            @Override
            public void onFinish() {
                // If the camera is not bound yet, imageCapture is still null and takePhoto returns
                // without a capture.
                takePhoto();
                cancel();//取消定时器
                binding.promptText.setText("");
            }

        }.start();

    }

    /**
     * 绑定所有按钮的点击监听事件
     * */
    private void setupClickListeners() {
        MyCameraXActivity that=this;
        // super.finish() bypasses this class's finish override, so closing here ignores
        // JSBean.isUploadImage and sets no result.
        binding.closeButton.setOnClickListener(v -> super.finish());
        binding.takeButton.setOnClickListener(v -> takePhoto());
        binding.retakeButton.setOnClickListener(v -> resetUi());
        binding.reshootButton.setOnClickListener(v -> resetUi());
        // In multiple mode, confirming broadcasts the photo and keeps the screen open for more
        // shots. Otherwise finish() runs first, while the upload flag is normally still false, so
        // it sets the result and closes; the broadcast follows 100 ms later through the root
        // view's message queue.
        binding.confirmButton.setOnClickListener(v -> {
            if(isMultiple !=null && isMultiple){ //允许多次拍摄
                confirmPhoto();
            }else{ //显示结果， 然后界面关闭 ，然后回调到JS
                that.finish();
                // 延迟 100ms 执行view执行UI操作
                binding.getRoot().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // postDelayed already runs on the main thread, so runOnUiThread executes
                        // confirmPhoto immediately here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                confirmPhoto();
                            }
                        });
                    }
                }, 100); // 延迟时间，单位为毫秒
            }
        });
        // Goes through the finish override, so it does nothing while JSBean.isUploadImage is true.
        binding.cancelButton.setOnClickListener(v -> finish());
    }


    /**
     * Rebinds the camera after onPause unbound it, using a fresh Preview and ImageCapture on the
     * default back camera. The imageCapture field is replaced, so later captures use the newly
     * bound use case. No unbindAll is called first; any exception is only logged and the preview
     * stays empty.
     */
    private void bindPreview() {
        if (cameraProvider == null) {
            return;
        }

        try {
            Preview preview9v = new Preview.Builder().build();
            preview9v.setSurfaceProvider(previewView.getSurfaceProvider());
            imageCapture = new ImageCapture.Builder().setCaptureMode( 1).build();
            // 直接绑定，不移除
            cameraProvider.bindToLifecycle(this,  CameraSelector.DEFAULT_BACK_CAMERA,preview9v, imageCapture);
        } catch (Exception e) {
            AppLog.logDebug("相机初始化失败");
        }
    }

    /***
     * 重置界面
     */
    private void resetUi(){
        // Clearing the path makes confirmPhoto refuse with the take-a-photo-first toast until a
        // new capture succeeds.
        imagePath=null;
        binding.promptText.setText("");
        binding.captureLayout.setVisibility(View.VISIBLE);
        binding.resultLayout.setVisibility(View.GONE);
        binding.takeButton.setVisibility(View.VISIBLE);
        binding.retakeButton.setVisibility(View.GONE);
        binding.confirmButton.setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.VISIBLE);
        binding.previewImage.setVisibility(View.GONE);
    }
    /***
     * 确认拍照结果
     */
    final void confirmPhoto(){
        // Both null and empty paths are rejected.
        if(imagePath!=null && !imagePath.equals("")){
            // The broadcast happens before the layout switch; in auto mode sendImageBroadcast
            // finishes the activity inside this call.
            sendImageBroadcast(imagePath);
            binding.captureLayout.setVisibility(View.GONE);
            binding.resultLayout.setVisibility(View.VISIBLE);
            binding.footerLayout.setVisibility(View.VISIBLE);
            binding.previewImage.setVisibility(View.GONE);
        }else{
            ToastUtil.show(this,"请先拍照");
        }
    }
    /****
     * 发送图片广播给h5页面
     */
    private void sendImageBroadcast(String filePath){
        // 上传照片标记
        JSBean.isUploadImage = true;// 标识上传照片，避免关闭页面
        AppLog.logDebug("==========发送照片=============="+filePath);
        // The path travels as the "imagePath" extra of an implicit broadcast with action
        // AppConfig.ACTION_ZGJ; only the file path is sent, not the image bytes.
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("imagePath", filePath);
        sendBroadcast(intent); // 发送广播
        // Auto mode clears the flag before calling finish() so the override does not swallow the
        // close. In the other modes the flag stays true after this method, and later finish()
        // calls return early.
        if(finishAfterUpload){
            JSBean.isUploadImage = false;// 标识结束拍照
            finish();
        }
    }

    /*****
     * 开始启动相机
     */
    private void startCamera() {
        //获取CameraProvider，CameraProvider的作用是将相机的生命周期绑定到应用周期中，避免资源泄露
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // 确保当前活动未被销毁
        if (isDestroyed() || isFinishing()) {
            // Returns before registering the listener if the activity is already closing, so no
            // camera gets bound to a dying lifecycle.
            return;
        }
        // The listener runs on the main executor, so the view and field access inside it happens
        // on the UI thread.
        cameraProviderFuture.addListener(() -> {
            try {
                // Builds a back-lens selector, a preview wired to previewView and a latency-first
                // capture with automatic flash. It then unbinds everything before binding, so
                // earlier use cases do not stay attached alongside the new ones.
                cameraProvider = cameraProviderFuture.get();
                //选择相机,选择默认的后置摄像头
                cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
                //预览内容
                Preview preview = new Preview.Builder().build();
                //绑定预览
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                //图片捕获配置
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                        .build();
                //解绑所有用例
                cameraProvider.unbindAll();
                //将选择器和预览用例绑定到相机上
                // 绑定用例到 CameraX 生命周期
                Camera camera = cameraProvider.bindToLifecycle(this,  cameraSelector, preview, imageCapture);
                // 取消已有的对焦和测光
                camera.getCameraControl().cancelFocusAndMetering();

                //监听触摸事件并请求对焦
                previewView.setOnTouchListener((v, event) -> {
                    // Only ACTION_DOWN starts focusing, and taps inside the 200 ms debounce window
                    // are dropped. The listener returns true for every event, so the preview
                    // consumes all touches.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !focusing) {
                        focusing = true;
                        binding.focusRing.setVisibility(View.VISIBLE);
                        binding.focusRing.showFocus(event.getX(),event.getY());
                        //获取焦点区域
                        MeteringPoint point=previewView.getMeteringPointFactory().createPoint(event.getX(),event.getY());
                        //设置自动聚焦的动作
                        FocusMeteringAction action=new FocusMeteringAction.Builder(point)
                                .setAutoCancelDuration(2,TimeUnit.SECONDS)
                                .build();
                        // 启动聚焦
                        ListenableFuture<?> focuResult = camera.getCameraControl().startFocusAndMetering(action);
                        // 对焦结束后的处理
                        focuResult.addListener(() -> {
                            // The completion listener does not inspect the focus result, so the
                            // ring shows the focused colour on success and failure alike and hides
                            // after 2 s; the metering itself auto-cancels after 2 s.
                            runOnUiThread(() -> {
                                binding.focusRing.setFocusColor(true);
                                new Handler().postDelayed(()->{
                                    binding.focusRing.hideFocus();
                                    binding.focusRing.setVisibility(View.INVISIBLE);
                                }, 2000);
                            });
                        }, ContextCompat.getMainExecutor(this));
                        // Resets the debounce after 200 ms whether or not focusing has completed.
                        new Handler().postDelayed(()->focusing=false, 200);
                    }
                    return true;
                });
            } catch (Exception e) {
                // Any failure in getting the provider or binding ends here; the activity stays
                // open without a working preview.
                AppLog.logDebug("初始化失败"+e.getMessage());
                ToastUtil.show(MyCameraXActivity.this, "相机初始化失败");
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Opens the camera screen with a caller-chosen request code and no bean, so it runs in manual
     * single-shot mode. If the combined permission result is not granted, nothing is launched and
     * the caller gets no callback.
     */
    public static void startCameraForResult(Activity activity, int requestCode) {
        // 查看是否有权限
        final RxPermissions rxPermission = RxPermissions.getInstance(activity);
        // 权限申请
        rxPermission.request(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, MyCameraXActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    /**
     * Same as startCameraForResult, but passes the bean as a serializable "bean" extra and always
     * uses AppConfig.REQUEST_TAKE_PHOTO.
     */
    public static void startCameraWithParam(Activity activity, JsToBean.ParamObjBean bean) {
        RxPermissions rxPermission = RxPermissions.getInstance(activity);
        rxPermission.request(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, MyCameraXActivity.class);
                            intent.putExtra("bean",bean);
                            activity.startActivityForResult(intent, AppConfig.REQUEST_TAKE_PHOTO);
                        }
                    }
                });
    }

    /*****
     * 拍照并保存到缓存目录
     */
    private void takePhoto() {
        if (imageCapture == null) {
            return;
        }
        // Photos go to <cacheDir>/image, which is created on demand; the folder is handed to
        // DirectoryCleaner before each new file is named.
        String cacheDirPath=getCacheDir().getPath();// app的缓存目录
        String imageCatchDirPath=cacheDirPath+"/image";
        File cacheDir=new File(imageCatchDirPath);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        DirectoryCleaner.clearCacheIfLarge(imageCatchDirPath);
        // 创建一个临时文件来保存图片
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Names have one-second resolution, so two captures within the same second share a path
        // and the later one overwrites the earlier file. imagePath is set here, before the
        // asynchronous capture finishes.
        imagePath  = cacheDir.getAbsolutePath() + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg";
        File photoFile = new File(imagePath);
        // 设置输出文件选项
        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        // 拍照并保存图片
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                AppLog.logDebug("照片保存成功: " + photoFile.getAbsolutePath());
                // Switches to the review state: the footer is hidden and the take button is
                // replaced by retake and confirm.
                binding.footerLayout.setVisibility(View.GONE);
                // 将图片展示在界面上
                binding.captureLayout.setVisibility(View.VISIBLE);
                binding.resultLayout.setVisibility(View.GONE);
                binding.takeButton.setVisibility(View.GONE);
                binding.retakeButton.setVisibility(View.VISIBLE);
                binding.confirmButton.setVisibility(View.VISIBLE);
                // Auto mode skips the preview and confirms at once, which broadcasts the path and
                // closes the screen.
                if(finishAfterUpload) {
                    confirmPhoto(); // 调用确认方法
                }else {
                    // 正确获取URI
                    Uri uri = output.getSavedUri();
                    // 简化为对imageView的操作
                    Glide.with(MyCameraXActivity.this)
                            .load(uri)//这里是通过uri取文件，url字符串无法通过glide加载
                            .override(
                                    binding.previewImage.getWidth(),
                                    binding.previewImage.getHeight()
                            )
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    setDrawable(resource,transition);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                // Sets the loaded drawable as the background of previewImage and
                                // shows it; Glide loaded it at the view's current width and height
                                // with centre crop.
                                public void setDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    binding.previewImage.setBackground(resource);
                                    binding.previewImage.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }

            @Override
            public void onError(@NonNull ImageCaptureException exc) {
                // On failure the retake and confirm buttons are still shown, so the user can try
                // again.
                Toast.makeText(MyCameraXActivity.this, "拍照失败: " + exc.getMessage(), Toast.LENGTH_SHORT).show();
                binding.captureLayout.setVisibility(View.VISIBLE);
                binding.resultLayout.setVisibility(View.GONE);
                binding.takeButton.setVisibility(View.GONE);
                binding.retakeButton.setVisibility(View.VISIBLE);
                binding.confirmButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Returns without closing while JSBean.isUploadImage is true. Otherwise it reports
     * AppConfig.REQUEST_TAKE_PHOTO as the result code, with an empty intent.
     */
    @Override
    public void finish() {
        AppLog.logDebug("==========finish="+ JSBean.isUploadImage);
        if(JSBean.isUploadImage){
            return;
        }
        Intent intent = new Intent();
        setResult(AppConfig.REQUEST_TAKE_PHOTO,intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCameraXBinding.inflate(getLayoutInflater());
        setContentView( binding.getRoot());
        previewView = binding.previewView;
        setupClickListeners();
        // Without the bean, the title, prompt, isMultiple and manual capture keep their layout and
        // field defaults.
        if ( getIntent().getSerializableExtra("bean") != null) {
            paramObj = (JsToBean.ParamObjBean) getIntent().getSerializableExtra("bean");
            if (paramObj != null) {
                binding.titleText.setText(paramObj.getTitle());
                binding.promptText.setText(paramObj.getPromptMsg());
                // Only the exact string "1" enables multiple mode; a null getIsMultiple value
                // would throw here.
                isMultiple = paramObj.getIsMultiple().equals("1");
                if(isMultiple){
                    binding.confirmButton.setText("使用照片");
                    binding.retakeButton.setVisibility(View.VISIBLE);
                }else{
                    binding.confirmButton.setText("结束拍照");
                    binding.retakeButton.setVisibility(View.GONE);
                }
                // 自动拍照模式：隐藏拍照按钮，倒计时结束后自动拍摄
                if (paramObj.getPhotoType().equals("2")) {// 自动拍照
                    // Photo type "2" selects auto capture: the take button is hidden and the
                    // countdown starts here in onCreate, before onResume has started the camera.
                    finishAfterUpload = true;
                    binding.takeButton.setVisibility(View.GONE);
                    startCountdown();
                } else {
                    // 手动拍照
                    binding.takeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a pending onFinish from calling takePhoto after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(cameraProvider!=null) {
            cameraProvider.unbindAll();
            // Nulling the provider means a later onResume would go through startCamera again.
            cameraProvider=null;
        }
        //关闭相机
        AppLog.logInfo("camerax Destory");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only unbinds; the provider is kept so onResume can rebind through bindPreview instead of
        // fetching it again.
        if(cameraProvider!=null) {
            cameraProvider.unbindAll();
        }
        //关闭相机
        AppLog.logInfo("camerax pause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logInfo("camerax OnResume");
        // 重新获取相机资源
        if (cameraProvider == null) {
            // The first resume fetches the provider asynchronously; later resumes reuse it.
            startCamera();
        } else {
            // 重新绑定生命周期
            bindPreview();

        }
    }
}
