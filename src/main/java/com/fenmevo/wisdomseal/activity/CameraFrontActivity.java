/*
 * Captures one photo with the legacy android.hardware.Camera API and hands the saved file path
 * back to the calling activity. onResume opens a camera and stacks a CameraPreview and an
 * OverCameraView focus overlay in the preview container, and onPause removes both and releases the
 * camera, so every resume builds a fresh set. The shutter button calls takePicture, whose JPEG
 * callback freezes the preview, shows the result layout and keeps the bytes. Confirm saves them in
 * the background, and retake restarts the preview. The captured and focusing flags gate the
 * shutter and tap-to-focus, and the done button sends the pictures list through AsyncTaskHelper
 * and returns a boolean "result".
 */
package com.fenmevo.wisdomseal.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfig;
import listener.FileResultCallback;
import dialog.DialogHelper;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.bumptech.glide.Glide;
import bitmap.BitmapUtil;
import helper.RotateAnimHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraFrontActivity extends AppCompatActivity implements View.OnClickListener {
    private Dialog loadingDialog;
    private FrameLayout previewContainer;
    private RelativeLayout previewLayout;
    private RelativeLayout resultLayout;
    private ImageView shutterButton;
    private ImageView retakeButton;
    private ImageView confirmButton;
    private ImageView flashButton;
    private ImageView switchButton;
    private Button backButton;
    private Button doneButton;
    private boolean flashOn;
    private OverCameraView focusView;
    /**
     * True from a shutter press until resetPreview; while set, onClick ignores further shutter
     * taps and onTouchEvent starts no focus, so takePicture is never called twice for one frame.
     */
    private boolean captured;
    /**
     * JPEG bytes from the last capture, read by confirmPhoto; cleared to null on retake.
     */
    private byte[] pictureData;
    private Camera camera;
    CameraPreview preview;
    private boolean focusing;
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted timeout runnable; autoFocusCallback cancels by this
     * reference, so it must be the same object that was posted.
     */
    private Runnable focusTimeoutTask;
    /**
     * Passed to processJsonWithWrap by the done button; its size also decides whether resetPreview
     * shows the done button.
     */
    List pictures;
    /**
     * Read from the "MongolianLayerType" extra in onCreate before initViews, which uses it to
     * choose the overlay.
     */
    private MongolianLayerType layerType;
    private RelativeLayout layerLayout;
    private ImageView layerImage;
    private ImageView passportImage;
    List extraList;
    private int defaultIndex=0;

    public enum MongolianLayerType {
        /**
         * 护照人像面
         */
        PASSPORT_PERSON_INFO,
        /**
         * 护照出入境章
         */
        PASSPORT_ENTRY_AND_EXIT,
        /**
         * 身份证正面
         */
        IDCARD_POSITIVE,
        /**
         * 身份证反面
         */
        IDCARD_NEGATIVE,
        /**
         * 港澳通行证正面
         */
        HK_MACAO_TAIWAN_PASSES_POSITIVE,
        /**
         * 港澳通行证反面
         */
        HK_MACAO_TAIWAN_PASSES_NEGATIVE,
        /**
         * 银行卡
         */
        BANK_CARD
    }

    /**
     * Opens this screen for a result; the layer type picks the overlay.
     */
    public static void start(Activity activity, int requestCode, MongolianLayerType type) {
        // The extra key must match the one onCreate reads; the enum goes in as a Serializable.
        Intent intent = new Intent(activity, CameraFrontActivity.class);
        intent.putExtra("MongolianLayerType", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns from result mode to live preview after a retake: the preview stopped in the
     * takePicture callback is restarted, and clearing pictureData and captured re-enables the
     * shutter.
     */
    private void resetPreview() {
        this.switchButton.setClickable(true);
        this.previewLayout.setVisibility(View.VISIBLE);
        this.resultLayout.setVisibility(View.GONE);
        RotateAnimHelper.with(this.previewLayout).rotate(120.0f, 360.0f);
        this.camera.startPreview();
        this.pictureData = null;
        this.captured = false;
        if(pictures.size()>0){
            doneButton.setVisibility(View.VISIBLE);
        }else{
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * The returned value is handed to Glide as the overlay resource in initViews.
     */
    private int getPlaceholderRes() {
        return 0;
    }

    /**
     * Must run after initViews because it hides doneButton; the one loading dialog built here is
     * shared by both AsyncTaskHelper calls.
     */
    private void initData() {
        this.pictures = new ArrayList();
        extraList = new ArrayList();
        this.doneButton.setVisibility(View.GONE);
        this.loadingDialog = new Dialog(this, R.style.mStyle);
        DialogHelper.setupDialog(this, this.loadingDialog);
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        doneButton = findViewById(R.id.done);
        previewContainer = findViewById(R.id.preview_container);
        previewLayout = findViewById(R.id.preview_layout);
        resultLayout = findViewById(R.id.result_layout);
        shutterButton = findViewById(R.id.shutter_button);
        retakeButton = findViewById(R.id.retake_button);
        confirmButton = findViewById(R.id.confirm_button);
        flashButton = findViewById(R.id.flash_button);
        switchButton = findViewById(R.id.switch_button);

        layerImage = findViewById(R.id.layer_image);
        layerLayout = findViewById(R.id.layer_layout);
        passportImage =findViewById(R.id.passport_image_view);

        // No layer type hides the overlay entirely; PASSPORT_ENTRY_AND_EXIT swaps in the passport
        // image view; every other type loads getPlaceholderRes into layerImage.
        if(layerType ==null){
            layerImage.setVisibility(View.GONE);
            layerLayout.setVisibility(View.GONE);
        }else{
            if(layerType==MongolianLayerType.PASSPORT_ENTRY_AND_EXIT) {
                layerImage.setVisibility(View.GONE);
                passportImage.setVisibility(View.VISIBLE);
            }else {
                Glide.with(this)
                        .load(getPlaceholderRes())
                        .into(layerImage);
            }
        }
    }

    /**
     * saveImageBytes writes pictureData to a file; on success the file is decoded, scaled with
     * factor 1 and written back to the same path. Only if that second save returns true does the
     * activity return RESULT_OK with "frontPhotoFile" and finish; otherwise it stays open without
     * a message.
     */
    private void confirmPhoto() {
        AsyncTaskHelper.saveImageBytes(this.loadingDialog, this.pictureData, new FileResultCallback() {
            @Override
            public void getResult(boolean success, String filePath) {
                if (success) {
                    if ((BitmapUtil.saveBitmap(BitmapUtil.scaleBitmap(1, BitmapFactory.decodeFile(filePath)), filePath))) {
                        Intent intent = new Intent();
                        intent.putExtra("frontPhotoFile", filePath);
                        CameraFrontActivity.this.setResult(Activity.RESULT_OK, intent);
                        CameraFrontActivity.this.finish();
                    }
                }
            }
        });
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.retakeButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.switchButton.setOnClickListener(this);
        this.shutterButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * The flag and icon change first, then the camera gets "torch" or "off"; any exception from
     * reading or writing the parameters is caught and shown as a toast saying the device does not
     * support flash.
     */
    private void toggleFlash() {
        this.flashOn = !this.flashOn;
        this.flashButton.setImageResource(this.flashOn ? 2131558408 : 2131558407);
        RotateAnimHelper.with(this.flashButton).rotate(120.0f, 360.0f);
        Camera.Parameters parameters;
        try {
            parameters = this.camera.getParameters();
            if (this.flashOn) {
                parameters.setFlashMode("torch");
            } else {
                parameters.setFlashMode("off");
            }
            this.camera.setParameters(parameters);
        } catch (Exception ex) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * captured is set before takePicture so a second shutter tap during the capture is ignored.
     */
    private void takePhoto() {
        this.captured = true;
        // Only the JPEG callback is supplied; stopping the preview here keeps the captured frame
        // on screen until resetPreview restarts it.
        this.camera.takePicture(null, null, null, (data, cam) -> {
            previewLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            switchButton.setClickable(false);
            RotateAnimHelper.with(resultLayout).rotate(120.0f, 360.0f);
            pictureData = data;
            camera.stopPreview();
        });
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.shutter_button) {
            if (!this.captured) {
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            toggleFlash();
        } else if (id == R.id.switch_button) {
            // switchCamera returns the newly opened camera, which replaces the field so flash,
            // focus and the release in onPause act on it.
            this.camera = this.preview.switchCamera();
        } else if (id == R.id.confirm_button) {
            confirmPhoto();
        } else if (id == R.id.retake_button) {
            resetPreview();
        } else if (id == R.id.done) {
            // Both outcomes finish with RESULT_OK, so the caller must read the boolean "result";
            // on a response AppConfig.photoPath is set to the response text first.
            AsyncTaskHelper.processJsonWithWrap(loadingDialog, pictures, new AsyncTaskHelper.StringResultCallback() {
                @Override
                public void getResult(boolean hasResponse,String responseText) {
                    if(hasResponse){
                        AppConfig.photoPath=responseText;
                        Intent intent = new Intent();
                        intent.putExtra("result",true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("result",false);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_camera_front);
        layerType =(MongolianLayerType) getIntent().getSerializableExtra("MongolianLayerType");
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Camera id 1 is opened on every resume and released in onPause; removing the views there
     * keeps the container from collecting duplicate previews.
     */
    protected void onResume() {
        super.onResume();
        this.camera = Camera.open(1);
        this.preview = new CameraPreview(this, this.camera);
        this.focusView = new OverCameraView(this);
        this.previewContainer.addView(this.preview);
        this.previewContainer.addView(this.focusView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.previewContainer.removeView(this.preview);
        this.previewContainer.removeView(this.focusView);
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The focusing flag allows one focus attempt at a time, and the
        // 3000 ms task resets focus state if no callback arrives.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !this.focusing) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            this.focusing = true;
            // When no camera is open or a photo is pending, no focus starts, yet focusing stays
            // true until the timeout below clears it and shows its toast.
            if (null != this.camera && !this.captured) {
                this.focusView.focusAt(this.camera, this.autoFocusCallback, x, y);
            }
            this.focusTimeoutTask = () -> {
                Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！",0).show();
                this.focusing = false;
                this.focusView.setFocusColor(false);
                this.focusView.hideFocus();
            };
            this.handler.postDelayed(this.focusTimeoutTask, 3000);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Runs whether or not focus succeeded (success is ignored). It resets focus state and cancels the
     * pending timeout.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            CameraFrontActivity.this.focusing = false;
            CameraFrontActivity.this.focusView.setFocusColor(false);
            CameraFrontActivity.this.focusView.hideFocus();
            // Cancelling the pending timeout here keeps its toast from appearing after a focus
            // that did complete.
            CameraFrontActivity.this.handler.removeCallbacks(CameraFrontActivity.this.focusTimeoutTask);
        }
    };
}
