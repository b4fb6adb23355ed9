/*
 * Runs a camera-assisted stamping session with a seal device and the sign server. The page reads
 * its session settings from AppConfig.currentBean, shows a live preview, and offers normal, cross
 * and batch stamping plus document photos. A stamp request first runs device command 11, then
 * signWithMode either asks for remote approval or posts a count update to authDeductionApi. Only a
 * success code from that update starts the device step for the chosen mode. Device results come
 * back through the TTCBLEManage listener or command callbacks, are routed by signMode, and lead to
 * photo capture, video recording and uploads. Button state is posted as SignModelBean values to
 * CameraSignModel's LiveData and applied in onSignModelChanged, while isBusy, signMode and
 * userSignedCount are shared by every path and cleared by resetSignState.
 */
package com.fenmevo.wisdomseal.activity.sign;

import listener.AlertActionListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import listener.FileResultCallback;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.SignModelBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.camera.CameraVideoPreviewlands;
import com.fenmevo.wisdomseal.model.CameraSignModel;
import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.CountdownTimer;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.DialogUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.KeyFileManager;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.fenmevo.wisdomseal.utils.TimeUtil;
import com.fenmevo.wisdomseal.view.CircleBarView;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.ixreno.utils.ToastUtil;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.vincent.videocompressor.VideoCompress;

import config.AppConfig;
import config.AppPaths;
import config.SealPromptTexts;

import dialog.DialogHelper;

import bitmap.BitmapUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import app.SealTypes;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements View.OnClickListener so one onClick method handles the divider and every button
 * registered in initListeners, dispatching on the view id.
 */
public class CameraAutoPlatformActivity2 extends BaseActivity implements View.OnClickListener  {
    private CameraVideoPreviewlands previewView;
    public FrameLayout previewContainer;
    /**
     * Opened in onResume through openCamera and released in onPause, onDestroy and after a failed
     * evidence capture; it is null between a release and the next open, so callers that use it
     * directly need the activity to be resumed.
     */
    private Camera camera;
    /**
     * JPEG bytes from the last takePhoto call; processPhoto refuses null or empty data, and
     * resetSignState, retakePhoto and resumeCameraPreview clear it.
     */
    private byte[] photoData;
    /**
     * Seconds allowed for a cross stamp: initParams replaces the default 8 with the session value,
     * and it feeds both AsyncTaskHelper.setStampDelay and the countdown in onCrossSignResult.
     */
    private int crossTimeSec = 8;
    /**
     * True when the session setting equals "1"; it decides whether the cross button is shown, and
     * a server reply of -2 turns it off for the rest of the page.
     */
    private boolean ifCross = false;
    /**
     * When true the batch button replaces the single-sign button and the front-camera radio is
     * hidden; a server reply of -3 turns it off.
     */
    private boolean isLongRangeSign = false;
    /**
     * When true, a sign started from a button first goes through requestRemoteAuth instead of
     * straight to the count update.
     */
    private boolean remotePush = false;
    private boolean ifPause = false;
    private RelativeLayout layoutTopBar;
    private View layoutPhotoArea;
    private View layoutPhotoBtn;
    private View layoutConfirmBtn;
    private LinearLayout layoutSnapBtn;
    private LinearLayout layoutRetakeBtn;
    private LinearLayout layoutPreviewBtn;
    private LinearLayout layoutSwitchCamera;
    private LinearLayout layoutVideoBtn;
    private LinearLayout layoutFlashBtn;
    TextView tipText;
    private TextView titleText;
    private TextView captureText;
    private TextView signCountText;
    private TextView userSignedText;
    private RadioButton rbManualCamera;
    private RadioButton rbBackCamera;
    private boolean cameraSwitchEnabled = false;
    private boolean useFrontCamera = true;
    private RadioButton rbA4Size;
    private boolean infraredCrossSign = false;
    private RadioButton rbInfrared;
    private boolean isFirstSign = true;
    private LinearLayout layoutSignBtn;
    private LinearLayout layoutCrossBtn;
    /**
     * Remaining authorized stamps. The session value -99 is turned into 40000 by refreshSealInfo,
     * and each successful normal or cross count update lowers it by one.
     */
    private int totalSignTimes = 0;
    /**
     * Stamps made on this page for the current seal; applySealData sets it back to 0, and the
     * shown total is usedTimes plus this count.
     */
    private int userSignedCount = 0;
    /**
     * Value of userSignedCount at the last batch report, so updateSignNumber can send only the
     * stamps made since then.
     */
    private int lastSignCount = 0;
    /**
     * Timestamp of the last accepted device event, shared by handBack and autoStamp; both ignore
     * an event that arrives within 800 ms of it.
     */
    private long lastClickTime = 0L;
    /**
     * Set while an evidence capture is in progress so a second batch stamp does not start another
     * takePicture call on the same camera.
     */
    private boolean isTakingPhoto = false;
    private RadioButton rbCrossPreview;
    private RadioButton rbDefaultCamera;
    private RelativeLayout crossLayout;
    WebSocket sealTimer;
    /**
     * The userSignedCount value at which the next evidence photo is taken during batch stamping;
     * randomSnap sets it.
     */
    private int randomSnapIndex;
    /**
     * True until the first batch stamp after startBatchSign, which always triggers an evidence
     * photo.
     */
    private boolean isFirstAutoSnap = true;
    private SignHandler handler;
    private TextView sealNameText;
    private TextView deviceHint;
    public boolean isAutoMode = false;
    private boolean receivedSignFlag = false;
    /**
     * Number of failed background batch reports. With the check below, the first three failures
     * only count up and the fourth (when the count is already 3) sets AppConfig.stopBatch.
     */
    private int connectFailCount = 0;
    private boolean cameraOpened = false;
    private int timeoutMsgWhat = 1001;
    // Gives up waiting for a server reply and restores the sign buttons
    private Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Any other message code is ignored; on a match the loading dialog is closed, the
            // reply is marked received and the buttons return to idle before the timeout toast.
            if(msg.what == timeoutMsgWhat){
                closeLoading();
                receivedSignFlag = true;
                resetSignState();
                ToastUtil.show(CameraAutoPlatformActivity2.this,"响应超时，请检查网络");
            }
        }
    };
    private int pendingCount = 0;
    /**
     * One entry per successful photo or video upload; resetSignState reads its size to decide
     * whether photo mode may show the sign buttons. refreshSealInfo recreates it, so switching
     * seals empties it.
     */
    List signedList;

    private AlertDialog progressDialog;
    private CircleBarView progressBar;
    private LinearLayout layoutBatchBtn;
    private LinearLayout layoutStopBtn;

    private View divider;
    private LinearLayout layoutCancelBtn;
    private AlertViewLand exitDialog;
    private CameraSignModel signModel;
    String applyId;
    private String webSocketUrl;
    private boolean previewEnabled = true;
    private ZGJToSignBroadcastReceiver signReceiver;
    private AlertViewLand disconnectDialog = null;
    private boolean isPhotoGraphSeal = false;
    private String ownerCode;
    AlertDialog waitDialog = null;
    private Button btnSubmit;
    /**
     * Starts true and is switched off for sessions without the photograph setting and after the
     * first successful normal, cross or batch sign; it controls whether the photo button is
     * offered and is copied into each uploaded DataBean.
     */
    private boolean isPhotoMode = true;
    /**
     * Stamps already used before this page opened, taken from the session or the chosen seal;
     * displayed totals add userSignedCount to it.
     */
    private int usedTimes;
    /**
     * Guards against starting a second sign or capture while one is running; onClick checks it and
     * resetSignState clears it.
     */
    private boolean isBusy;
    private String remoteUserName;
    /**
     * Active sign type: 0 normal, 1 cross, 2 batch, as set in onClick; resetSignState sets -1,
     * which makes dispatchSignResult and autoStamp ignore late device events.
     */
    private int signMode;
    private AlertViewLand retryUploadDialog;
    private String applyHost;
    private String replenishState;
    /**
     * The whole session bean, kept for the use-seal type and replenish code sent with count
     * updates and photo data.
     */
    private JsToBean sealParam;
    List signedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isAuto extra defaults to false; in auto mode several steps send different device
        // commands (21 and 22 instead of 12, 14 or 15) and rely on device callbacks for results.
        setContentView(R.layout.zgj_camera_crossview_land);
        isAutoMode = getIntent().getBooleanExtra("isAuto", false);
        handler = new SignHandler(this);
        AppLog.logDebug("===============" + this.getClass().getSimpleName() + "================");


        // initViews must run first: initParams attaches listeners to the radio buttons and its
        // refreshSealInfo call writes to the text views and posts to signModel, which initViews
        // creates.
        initViews();
        initParams();
        // The camera is not opened here; onResume opens it after onCreate finishes.
        initSealDevice();
        registerSignReceiver();
        initListeners();

    }

    // Picks the stamp count at which the next evidence photo is taken
    private void randomSnap(boolean first) {
        // nextInt(10) yields 0 to 9. On the first pick a 1 becomes 2, and the value is then offset
        // by the current count: userSignedCount 4 and a draw of 7 give 11. A draw of 0 gives the
        // current count itself, which the later greater-than check replaces with a new pick on the
        // next stamp without a photo.
        randomSnapIndex = new Random().nextInt(10);
        if (first && randomSnapIndex == 1) {
            randomSnapIndex = randomSnapIndex + 1;
        }
        randomSnapIndex += userSignedCount;
        Log.i("signlog", "randomSnap-->" + randomSnapIndex);
    }

    private void initViews(){
        sealNameText = (TextView) findViewById(R.id.tv_seal_name);

        divider  = (View) findViewById(R.id.divider);

        deviceHint = (TextView) findViewById(R.id.tv_device_showOrHide);
        layoutStopBtn = findViewById(R.id.btn_stop_sign);
        previewContainer = (FrameLayout) findViewById(R.id.smartsign_surfaceview);
        crossLayout = (RelativeLayout) findViewById(R.id.cross_layout);
        layoutPhotoArea = (View) findViewById(R.id.fl_photo_area);
        layoutPhotoBtn = (View) findViewById(R.id.btn_action);
        layoutConfirmBtn = (View) findViewById(R.id.btn_confirm);
        layoutSnapBtn = (LinearLayout) findViewById(R.id.cameraautoplatform_snapshot_linear);
        captureText = (TextView) findViewById(R.id.tv_capture);
        layoutSwitchCamera = (LinearLayout) findViewById(R.id.smartsign_switch_linear);
        layoutVideoBtn = (LinearLayout) findViewById(R.id.smartsign_video_linear);
        layoutFlashBtn = (LinearLayout) findViewById(R.id.smartsign_flash_linear);
        layoutSignBtn = (LinearLayout) findViewById(R.id.cameraautoplatform_porcelainseal_linear);
        layoutCrossBtn = (LinearLayout) findViewById(R.id.cameraautoplatform_cross_linear);
        layoutBatchBtn = (LinearLayout) findViewById(R.id.cameraautoplatform_batch_linear);
        btnSubmit = (Button) findViewById(R.id.cameraautoplatform_submit_linear);
        layoutCancelBtn = (LinearLayout) findViewById(R.id.cameraautoplatform_cancel_linear);
        layoutPreviewBtn = (LinearLayout) findViewById(R.id.btn_preview);
        layoutRetakeBtn = (LinearLayout) findViewById(R.id.btn_retake);
        layoutTopBar = (RelativeLayout) findViewById(R.id.layout_top_bar);
        tipText = (TextView) findViewById(R.id.tv_tip);
        titleText = (TextView) findViewById(R.id.tv_title);
        signCountText = (TextView) findViewById(R.id.tv_seal_sign_sum);
        userSignedText = (TextView) findViewById(R.id.tv_user_signed_sum);
        rbManualCamera = (RadioButton) findViewById(R.id.rbut_front);
        rbBackCamera = (RadioButton) findViewById(R.id.rbut_back);
        rbA4Size = (RadioButton) findViewById(R.id.rbut_a4);
        rbInfrared = (RadioButton) findViewById(R.id.rbut_infrared);
        rbCrossPreview = (RadioButton) findViewById(R.id.rbut_show);
        rbDefaultCamera = (RadioButton) findViewById(R.id.rbut_default_camera);
        // The model is scoped to this activity, and the observer below renders every SignModelBean
        // posted later by the sign flow.
        signModel = ViewModelProviders.of(this).get(CameraSignModel.class);
        signModel.getLiveData().observe(this, new Observer<SignModelBean>() {

            @Override
            public void onChanged(SignModelBean bean) {

                onSignModelChanged(bean);

            }
        });


        // The divider is not in initListeners; its tap reaches onClick and opens the seal list
        // through requestSealList.
        divider.setOnClickListener(this);
    }

    private void refreshSealInfo(){
        // -99 from the session means no limit; 40000 is stored instead so the batch limit checks
        // (count >= total or >= total - 3) practically never end a batch, while the label shows
        // the unlimited text.
        if (totalSignTimes == -99) {
            totalSignTimes = 40000;
            this.signCountText.setText("无限制");
        } else {
            signCountText.setText("" + totalSignTimes);
        }
        sealNameText.setText(sealName);
        // Shows usedTimes alone; later updates add userSignedCount, e.g. usedTimes 5 after two
        // stamps shows 7.
        userSignedText.setText( "" + usedTimes);
        // Recreated on every refresh, so a seal switch through applySealData also forgets the
        // uploads made for the previous seal.
        signedList = new ArrayList<>();
        initSignMode();

    }

    private void initSignMode() {
        // Photograph sessions start by shooting the unstamped document; otherwise photo mode is
        // switched off and the user goes straight to the stamp buttons.
        if (isPhotoGraphSeal) {
            titleText.setText("拍摄未盖章的文件");
            tipText.setText("请对准待盖章文件");
        } else {
            isPhotoMode = false;
            titleText.setText("文件盖章");
            tipText.setText("请操作按钮进行盖章");
        }
        if (cameraSwitchEnabled) {
            layoutSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            layoutSwitchCamera.setVisibility(View.GONE);
        }
        // Long-range sessions must use the back camera, so the front option is hidden; otherwise
        // the session's default camera is preselected.
        if (isLongRangeSign) {
            rbManualCamera.setVisibility(View.GONE);
            rbBackCamera.setChecked(true);
        } else if (useFrontCamera) {
            rbManualCamera.setChecked(true);
        } else {
            rbBackCamera.setChecked(true);
        }
        // Publishes the initial button layout; onSignModelChanged turns it into view visibility on
        // the main thread.
        signModel.getLiveData().postValue(new SignModelBean(true, false, true, false, Boolean.TRUE));
    }

    private void lockSeal() {
        // Runs device command 22 with the loading dialog. On success a second command 22 follows
        // and its outcome is formatted with JsBridgeUtil.buildStringResponse; on failure only the
        // tip asks the user to place the seal in the preview area.
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 22, new AsyncTaskHelper.ZgjResultCallback(){
            @Override
            public void getResult(boolean z, ZGJBean bean) {
                if (z) {

                    AsyncTaskHelper.startDeviceCommand(22, new AsyncTaskHelper.ZgjResultCallback(){
                        @Override
                        public void getResult(boolean z, ZGJBean bean) {
                            if (z) {

                                JsBridgeUtil.buildStringResponse("0", "锁章成功", "");
                            } else {
                                JsBridgeUtil.buildStringResponse("1", "锁章失败", "");
                            }
                        }
                    });
                } else {
                    tipText.setText("请将印章放置在预览区域范围内进行！");
                }
            }
        });
    }

    private void dispatchSignResult(final boolean flag, final ZGJBean bean) {
        // Posted to the main thread because the handlers touch views. signMode 0 goes to
        // onNormalSignResult, 1 to onCrossSignResult, 2 broadcasts the result and counts a batch
        // stamp, and any other value, such as -1 after a reset, drops the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int i2 = signMode;
                if (i2 != 0) {
                    if (i2 != 1) {
                        if (i2 == 2) {
                            sendSignResultBroadcast(flag, bean);
                            onBatchStamp();
                            return;
                        }
                        return;
                    }
                    onCrossSignResult(flag, bean);
                    return;
                }
                onNormalSignResult(flag, bean);
            }
        });

    }

    private void overBatchSign(final boolean byUser) {
        AppLog.logDebug("===============结束批量盖章overBatchSign=============" + byUser);
        int i3;
        // Auto mode ends the batch with command 22 and manual mode with command 15.
        if (isAutoMode) {
            i3 = 22;
        } else {
            i3 = 15;
        }
        AsyncTaskHelper.startDeviceCommand(i3, new AsyncTaskHelper.ZgjResultCallback(){
            @Override
            public void getResult(boolean z, ZGJBean bean) {
                // On success the final count is reported and the page returns to idle. A failure
                // is silent for automatic stops; for a user stop, error 1005 leaves the batch
                // running so the user can press stop again, and any other error shows the device
                // message and resets.
                if (z) {
                    updateSignNumber();
                    CameraAutoPlatformActivity2.this.layoutCancelBtn.setVisibility(View.GONE);
                    resetSignState();
                } else if (byUser) {
                    if (bean.getErrorCode().equals("1005")) {
                        ToastUtil.show(CameraAutoPlatformActivity2.this,"任务超时请重新结束批量盖章");
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity2.this,bean.getContent());
                        resetSignState();
                    }
                }
            }
        });
    }

    private void onBatchStamp() {
        // Counts one batch stamp from handBack; unlike autoStamp, the label shows userSignedCount
        // without usedTimes and the stop check uses the full totalSignTimes.
        userSignedCount = userSignedCount + 1;
        Log.i("signlog", "userdSignNumber-->" + userSignedCount);
        userSignedText.setText("" + userSignedCount);
        if (userSignedCount >= totalSignTimes || AppConfig.stopBatch) {
            overBatchSign(false);
        }
        // Reports progress every tenth stamp (10, 20, 30 ...), sending only the stamps made since
        // the previous report.
        if (userSignedCount % 10 == 0) {
            updateSignNumber();
        }

        // The first stamp of a batch always takes an evidence photo and picks the next random
        // index; later photos happen only when the count hits that index. If the count has passed
        // the index, a new one is drawn so photos keep coming.
        boolean isFirst = isFirstAutoSnap;
        if (isFirst || userSignedCount == randomSnapIndex) {
            randomSnap(isFirst);
            isFirstAutoSnap = false;
            takeEvidencePhoto();

        }
        if (userSignedCount > randomSnapIndex) {
            randomSnap(false);
        }
    }

    private void compressVideo(final String str) {
        // The compressed copy is written under the cache directory with a timestamped name; the
        // source path str is kept for the retry dialog.
        final String str2 = FileUtil.getCacheDirPath() + "/WisdomSeal/Video/" + TimeUtil.getTimeStamp() + "_videoCompress.mp4";
        VideoCompress.compressVideoMedium(str, str2, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                // showCompressProgress creates progressDialog and progressBar, which onProgress,
                // onSuccess and onFail use; they depend on onStart running first.
                CameraAutoPlatformActivity2.this.showCompressProgress();
            }

            @Override
            public void onProgress(float f3) {
                CameraAutoPlatformActivity2.this.progressBar.setProgressNum(f3, 0);
            }

            @Override
            public void onSuccess() {

                CameraAutoPlatformActivity2.this.progressDialog.dismiss();
                // Only the compressed file is uploaded here; after a compression failure the retry
                // dialog below uploads the original recording instead.
                CameraAutoPlatformActivity2.this.uploadVideo(str2);
            }

            @Override
            public void onFail() {

                CameraAutoPlatformActivity2.this.showRetryUploadDialog(str, 1, "录制文件上传失败，请完成上传后继续操作");
                CameraAutoPlatformActivity2.this.progressDialog.dismiss();
            }
        });
    }

    private void uploadVideo(final String str) {
        AppLog.logDebug("uploadVideo path:" + str);
        // Uploads with the session token, host, apply code and replenish state; every failure path
        // reopens the retry dialog for the same file with type 1.
        HttpHelper2.uploadFile(this, token, applyHost, str, applyCode, replenishState, loadingDialog, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String result) {
                AppLog.logDebug("uploadVideo onFailure:" + result);
                ToastUtil.show(CameraAutoPlatformActivity2.this, result);
                CameraAutoPlatformActivity2.this.showRetryUploadDialog(str, 1, "录制文件上传失败，请完成上传后继续操作");


            }

            @Override
            public void onResponse(String result) {
                try {
                    AppLog.logDebug("uploadVideo onResponse:" + result);
                    JSONObject jSONObject = new JSONObject(result);
                    String optString = jSONObject.getString("code");
                    String optString2 = jSONObject.getString("msg");
                    // A reply code of "0" counts as success; getString throws JSONException when
                    // code, msg or data.filePath is missing, which the catch below turns into a
                    // retry.
                    if (optString.equals("0")) {
                        // Removes everything under AppPaths.videoDir once the server has the file.
                        KeyFileManager.deleteRecursively(new File(AppPaths.videoDir));
                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                        bean.setImgUrl(jSONObject.getJSONObject("data").getString("filePath"));
                        bean.setFileNameType(isPhotoMode);
                        bean.setIsVideo("1");
                        // The stored response carries the server file path and the video marker;
                        // the broadcast with type 5 and flag true announces that a result is
                        // ready.
                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", bean);
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        CameraAutoPlatformActivity2.this.sendBroadcast(intent);
                        // A placeholder entry is enough: resetSignState only checks the list size
                        // to decide whether sign buttons may return in photo mode.
                        CameraAutoPlatformActivity2.this.signedList.add(new AndroidToJsListBean.DataBean(isPhotoMode, "", "", ""));

                        tipText.setText("");
                        resetSignState();
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity2.this, optString2);
                        showRetryUploadDialog(str, 1, "录制文件上传失败，请完成上传后继续操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showRetryUploadDialog(str, 1, "录制文件上传失败，请完成上传后继续操作");
                }
            }
        });
    }

    /**
     * Returns the page to idle after a sign, upload or failure: posts the default button state,
     * restarts the preview, and clears the busy flag, mode and captured photo.
     */
    final void resetSignState() {
        SignModelBean signModelBean = new SignModelBean();
        signModelBean.setAllShow(true);
        signModelBean.setShowSignFunctionBtn(true);
        signModelBean.setShowPhotoConfirmBtn(false);
        signModelBean.setShowBackBtn(true);

        if (isPhotoMode) {
            signModelBean.setShowPhotoBtn(true);
        } else {
            signModelBean.setShowPhotoBtn(false);
        }
        // Sessions with more than one seal show the device hint and the divider, which opens the
        // seal list.
        if(!isSingleSeal()){
            deviceHint.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        // Once anything has been stamped, the photo button is hidden and the capture label changes
        // to "continue". In photo mode, with no stamps and no uploaded file yet, the sign buttons
        // stay hidden.
        if(userSignedCount > 0){
            titleText.setText("文件盖章");
            captureText.setText("继续拍照");
            signModelBean.setShowPhotoBtn(false);
        }else if(signedList.size() == 0 && isPhotoMode){
            signModelBean.setShowSignFunctionBtn(false);
        }
        signModel.getLiveData().postValue(signModelBean);
        // Reads signMode before it is set to -1 below; a cross sign leaves the preview untouched
        // because the preview view was used for recording. activityVisible guards against starting
        // the preview while the page is not shown.
        if (camera != null && activityVisible && signMode != 1) {
            camera.startPreview();
        }
        photoData = null;
        isBusy = false;
        // -1 is not a mode, so device results arriving after this point are ignored by
        // dispatchSignResult and autoStamp.
        signMode = -1;
        // Re-enables the camera and size choices that lockCameraOptions disabled at the start of a
        // sign.
        rbManualCamera.setClickable(true);
        rbBackCamera.setClickable(true);
        rbInfrared.setClickable(true);
        rbA4Size.setClickable(true);
        btnSubmit.setClickable(true);
    }

    private void retakePhoto() {
        // Needs an open camera; it restarts the preview that takePhoto stopped and puts the page
        // back into shooting the stamped document.
        camera.startPreview();
        photoData = null;
        titleText.setText("对盖章后的文件拍摄");
        tipText.setText("请拍摄已盖章文件");
        signModel.getLiveData().postValue(new SignModelBean(true, false, true, false, false));
        isBusy = false;
    }

    private void releaseCamera() {
        // The null check makes repeated calls harmless; the preview callback is cleared before
        // stopping so no frame arrives during release, and the field is nulled so openCamera opens
        // a new one.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    final void cancelRemoteCall() {

        // Cancels the WebSocket kept in sealTimer and forgets it, so later calls do nothing.
        if (sealTimer != null) {
            sealTimer.cancel();
            sealTimer = null;
        }

    }

    public void closePage() {
        // Message 8 makes SignHandler run device command -1 and finish the activity once the
        // device answers.
        handler.sendEmptyMessage(8);
    }

    public void exitSign() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity finishes after command -1 whatever its result, so a device failure
                // never blocks leaving the page.
                if(loadingDialog != null){
                    loadingDialog.show();
                }
                AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean success, ZGJBean bean) {
                        closeLoading();
                        finish();

                    }
                });
            }
        });
    }

    public void showSealList() {
        // loadSealList comes from BaseActivity; a chosen seal is validated and applied by
        // switchSeal.
        loadSealList(new BaseActivity.SealSelectListener() {
            @Override
            public void onSealSelected(SealBean.SealData seal) {
                switchSeal(seal);

            }
        });
    }

    private void lockCameraOptions() {
        // Records which camera was chosen when the sign starts; onNormalSignResult uses
        // useFrontCamera to pick automatic capture or a manual shot. The radios stay locked until
        // resetSignState.
        useFrontCamera = rbManualCamera.isChecked();
        captureText.setText("拍照");
        rbManualCamera.setClickable(false);
        rbBackCamera.setClickable(false);
        rbA4Size.setClickable(false);
        rbInfrared.setClickable(false);
        titleText.setText("文件盖章");
    }

    private void saveAndReturn() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        // -1 is Activity.RESULT_OK; isStopBack marks a deliberate stop-and-save rather than a
        // completed session.
        setResult(-1, intent);
        closePage();
    }

    private void registerSignReceiver() {
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.ACTION_SIGN);
        // Not exported, so only broadcasts sent inside the app with ACTION_SIGN reach it;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, signReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void openCamera() {
        // Always opens camera id 0. A previous preview view is removed first so each resume leaves
        // one preview bound to the current camera instance.
        if (camera == null) {
            camera = Camera.open(0);
        }
        if (previewView != null) {
            previewContainer.removeView(previewView);
        }
        previewView = new CameraVideoPreviewlands(this, camera, previewContainer);
        previewContainer.addView(previewView);
        cameraOpened = true;
    }

    private void initParams() {
        // Starts the page assuming the device is connected; failed reconnects later set this to
        // false.
        AppConfig.connected = true;
        applyHost = uploadBaseFileApi;
        applyId = AppConfig.currentBean.getParamObj().getId();
        webSocketUrl = AppConfig.currentBean.getParamObj().getWebSocketUrl();
        remoteUserName = AppConfig.currentBean.getParamObj().getRemoteUserName();
        totalSignTimes = AppConfig.currentBean.getParamObj().getUseTimes();
        usedTimes = AppConfig.currentBean.getParamObj().getUsedTimes();
        replenishState = AppConfig.currentBean.getParamObj().getReplenishState();
        // Each string flag is on only when it equals "1"; for the default camera, "2" selects the
        // front camera.
        isPhotoGraphSeal = AppConfig.currentBean.getParamObj().getPhotoGraph().equals("1");
        useFrontCamera = AppConfig.currentBean.getParamObj().getDefaultCamera().equals("2");
        infraredCrossSign = AppConfig.currentBean.getParamObj().getInfraredCrossSign().equals("1");
        cameraSwitchEnabled = AppConfig.currentBean.getParamObj().getCameraSwicth().equals("1");
        ifCross = AppConfig.currentBean.getParamObj().getIfCross().equals("1");
        isLongRangeSign = AppConfig.currentBean.getParamObj().getLongRangeSign().equals("1");
        remotePush = AppConfig.currentBean.getParamObj().getRemotePush().equals("1");
        ifPause = AppConfig.currentBean.getParamObj().getIfPause().equals("1");
        crossTimeSec = AppConfig.currentBean.getParamObj().getCrossTime();
        ownerCode = AppConfig.currentBean.getParamObj().getOwnerCode();
        sealParam = AppConfig.currentBean;


        // Toggling infrared restarts the preview with the new setting. Cross preview is only
        // clickable while infrared is checked, and unchecking infrared also unchecks it and
        // selects the default camera.
        rbInfrared.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                previewView.restartPreview(z);
                if (z) {
                    rbCrossPreview.setClickable(true);
                    return;
                }
                rbCrossPreview.setClickable(false);
                rbCrossPreview.setChecked(false);
                rbDefaultCamera.setChecked(true);
            }
        });
        // The cross overlay layout is shown only while the cross preview radio is checked.
        this.rbCrossPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                if (z) {
                    crossLayout.setVisibility(View.VISIBLE);
                } else {
                    crossLayout.setVisibility(View.GONE);
                }
            }
        });
        // Runs last because it displays the counts and flags just read.
        refreshSealInfo();

    }

    private void initSealDevice() {
        // Only handBack and autoStamp act on device events; the other listener methods are empty.
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoLoction(String str) {
            }

            @Override
            public void automaticMove(String str) {
            }

            @Override
            public void automaticStatic(String str) {
            }

            @Override
            public void handBack(int i2, String str) {

                Log.i("signlog", "handBack" + i2 + " " + str);
                long currentTimeMillis = System.currentTimeMillis();
                // Debounces device results: results at 1000 ms and 1500 ms after the last accepted
                // one... a result is taken only when at least 800 ms have passed, e.g. an event
                // 500 ms after the previous accepted one is dropped.
                if (currentTimeMillis - lastClickTime >= 800) {
                    lastClickTime = currentTimeMillis;
                    AppLog.logDebug("盖章：handBack:" + i2 + " " + str);
                    ZGJBean parseObject = (ZGJBean) JSON.parseObject(str, ZGJBean.class);
                    // Only status "1" counts as success. An unparseable payload (null bean) is
                    // dropped.
                    if (parseObject == null) {
                        return;
                    } else if (!TextUtils.equals(parseObject.getStatus(), "1")) {
                        // Any status other than "1" is passed on as a failure with the parsed
                        // bean, so handlers can show its content.
                        dispatchSignResult(false, parseObject);
                    } else {
                        dispatchSignResult(true, parseObject);
                    }
                }
            }

            @Override
            public void sealIllegalUse(String str) {
            }

            @Override
            public void tiltGive(String str) {
            }

            @Override
            public void autoStamp(String str) {

                // Counts hardware stamps during a batch; posted to the main thread because it
                // updates views and shares state with the click handlers.
                Log.e("signlog", "[CameraAutoPlatform] initSealDevice autoStamp " + str);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stamps outside a batch (signMode not 2) are ignored.
                        if (signMode == 2) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // Stamps closer than 800 ms apart are treated as one
                            if (currentTimeMillis - lastClickTime >= 800) {
                                lastClickTime = currentTimeMillis;
                                userSignedCount++;
                                AppLog.logDebug("userdSignNumber-->" + userSignedCount);
                                // Shows the lifetime total: usedTimes 5 and userSignedCount 3
                                // display 8.
                                userSignedText.setText("" + (usedTimes + userSignedCount));
                                // Stops three stamps before the limit: with totalSignTimes 20 the
                                // batch ends at the 17th stamp. AppConfig.stopBatch, set after a
                                // -3 reply or repeated report failures, also ends it.
                                if (userSignedCount >= totalSignTimes - 3 || AppConfig.stopBatch) {
                                    overBatchSign(false);
                                }

                                if (userSignedCount % 10 == 0) {
                                    updateSignNumber();
                                }


                                if (isFirstAutoSnap || userSignedCount == randomSnapIndex) {
                                    randomSnap(isFirstAutoSnap);
                                    isFirstAutoSnap = false;
                                    takeEvidencePhoto();
                                }
                                if (userSignedCount > randomSnapIndex) {
                                    randomSnap(false);
                                }
                            } else {
                                Log.i("signlog","==请勿多次点击" + userSignedCount);
                            }
                        }
                    }
                });
            }
        });

    }

    final void connectWebSocket(int signType) {
        // The callback gets the sign type so it can continue the matching sign when the socket
        // reports a status.
        SealRemoteApi.connectWebSocket(this, webSocketUrl, applyId, new SealStatusCallback(this, signType));
    }

    public void signWithMode(int signType, int allUsedTimes, int batchUsedTimes, boolean signFlow, boolean checkRemote) {
        // The remote-approval path needs all three: a button-started sign (checkRemote), a real
        // sign flow and the remotePush setting. The receiver passes checkRemote false after
        // approval so it does not ask again, and updateSignNumber passes signFlow false.
        if (checkRemote & signFlow && remotePush) {
            // Without a connection the sign is not started; the reconnect dialog offers to
            // reconnect or leave.
            if (AppConfig.connected) {
                requestRemoteAuth(signType);
            } else {
                showReconnectDialog();
            }
            return;
        }
        requestUpdateSealCount(signType, allUsedTimes, batchUsedTimes, signFlow);
    }

    private void showDisconnectDialog() {
        String str2;
        // Before the first stamp the left button just goes back; after stamping it ends the
        // session.
        if (isFirstSign) {
            str2 = "返回";
        } else {
            str2 = "结束盖章";
        }
        AlertViewLand alertViewLand = new AlertViewLand("提示",
                "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", str2, null, new String[]{"重新连接"},
                CameraAutoPlatformActivity2.this, AlertViewLand.Style.Alert,
                new AlertActionListener() {
                    @Override
                    public void onItemClick(Object obj, int i) {
                        // Position 0 is the reconnect option and schedules message 12
                        // (reconnectDevice) after 300 ms; -1 is the left button, which leaves with
                        // saveAndReturn before the first stamp or with a plain success result
                        // afterwards.
                        if (i != -1) {
                            if (i == 0) {
                                handler.sendEmptyMessageDelayed(12, 300);
                            }
                        } else if (isFirstSign) {
                            saveAndReturn();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            setResult(-1, intent);
                            closePage();
                        }
                    }
                });
        disconnectDialog = alertViewLand;
        alertViewLand.show();
    }

    private void applySealData(SealBean.SealData sealData) {
        // Resets every per-seal counter, the debounce time and the busy flag so the new seal
        // starts fresh; AppConfig.macAddress points device commands at the new instrument.
        userSignedCount = 0;
        sealName = sealData.getSealName();
        sealId = sealData.getSealId();

        receivedSignFlag = false;
        totalSignTimes = sealData.getApplyTimes();
        usedTimes = sealData.getUsedTimes();
        AppConfig.macAddress = sealData.getInstrumentSn();

        lastSignCount = 0;
        lastClickTime = 0;
        isBusy = false;
        previewEnabled = true;
        // Also recreates signedList and reposts the initial button state through initSignMode.
        refreshSealInfo();
    }

    private void processPhoto() {

        byte[] bArr = this.photoData;
        // A capture that produced nothing stops here and asks the user to shoot again.
        if (bArr == null || bArr.length <= 0) {
            closeLoading();
            ToastUtil.show(CameraAutoPlatformActivity2.this,"无照片数据,请重新拍照");
            return;
        }
        // Saves the bytes to a file first; the later steps all work on file paths.
        AsyncTaskHelper.saveImageBytes(loadingDialog, bArr, new FileResultCallback() {
            @Override
            public void getResult(boolean success, String filePath) {


                if (success) {
                    // Decodes the saved file, runs it through BitmapUtil.rotateBitmap with 0 and
                    // writes it back over the same path before compression.
                    Bitmap rotatedBitmap = BitmapUtil.rotateBitmap(0, BitmapFactory.decodeFile(filePath));
                    BitmapUtil.saveBitmap(rotatedBitmap, filePath);
                    // ignoreBy(2048) sets Luban's size threshold for leaving a file as is; the
                    // filter skips empty paths and GIF files; output goes into a .nomedia folder
                    // under the base directory.
                    Luban.with(CameraAutoPlatformActivity2.this)
                            .load(filePath)
                            .ignoreBy(2048)
                            .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String s) {
                                    return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                                }
                            })
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                    loadingDialog.show();
                                }

                                @Override
                                public void onSuccess(int size, File file) {

                                    closeLoading();
                                    // compressImage returns a string result that is stored in the
                                    // DataBean alongside the compressed file's suffix and name.
                                    AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                                    AsyncTaskHelper.compressImage(BaseActivity.loadingDialog, file, new AsyncTaskHelper.StringResultCallback() {
                                        @Override
                                        public void getResult(boolean success, String result) {
                                            if (success) {
                                                previewEnabled = true;
                                                List dataList = new ArrayList<>();
                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(isPhotoMode, JsBridgeUtil.getFileSuffix(file.getName()), file.getName(), result);
                                                dataBean.setApplyCode(applyCode);
                                                // Uses sealId when set and falls back to sealCode
                                                // otherwise.
                                                dataBean.setSealCode(TextUtil.isEmpty(sealId) ? sealCode : sealId);
                                                dataBean.setSealName(sealName);
                                                dataBean.setReplenishState(replenishState);
                                                dataBean.setReplenishCode(sealParam.getParamObj().getReplenishCode());
                                                dataList.add(dataBean);

                                                // Turns the one-item list into the JSON body that
                                                // uploadPhoto posts.
                                                AsyncTaskHelper.processJsonWithoutWrap(BaseActivity.loadingDialog, dataList, new AsyncTaskHelper.StringResultCallback() {
                                                    @Override
                                                    public void getResult(boolean success, String wrappedJson) {
                                                        if (success) {
                                                            uploadPhoto(wrappedJson);
                                                        } else {
                                                            ToastUtil.show(CameraAutoPlatformActivity2.this, wrappedJson);
                                                            resetSignState();
                                                        }
                                                    }
                                                });
                                                // Returning here skips the failure toast below,
                                                // which is only reached when compressImage fails.
                                                return;
                                            }
                                            ToastUtil.show(CameraAutoPlatformActivity2.this, "此照片处理异常请重试");
                                            resetSignState();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int size, Throwable e) {
                                    closeLoading();
                                    ToastUtil.show(CameraAutoPlatformActivity2.this, "此照片处理异常请重试");
                                    resetSignState();
                                }
                            })
                            .launch();
                } else {
                    closeLoading();
                    ToastUtil.show(CameraAutoPlatformActivity2.this,"照片处理异常");
                }
            }
        });

    }

    private void initListeners() {
        // The divider's listener is set in initViews; the other click targets are registered here.
        layoutStopBtn.setOnClickListener(this);
        layoutSignBtn.setOnClickListener(this);
        layoutSnapBtn.setOnClickListener(this);
        layoutRetakeBtn.setOnClickListener(this);
        layoutPreviewBtn.setOnClickListener(this);
        layoutCrossBtn.setOnClickListener(this);
        layoutBatchBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        layoutCancelBtn.setOnClickListener(this);
    }

    final void showPhotoConfirmDialog() {
        // Callback codes -2 and 0 go back to shooting; -1 broadcasts a stop result with type 2 and
        // leaves through exitSign.
        waitDialog = DialogHelper.showConfirmDialog(this, SealPromptTexts.photoConfirmTip, new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int i, String str) {
                CameraAutoPlatformActivity2.this.waitDialog.dismiss();
                if (i == -2 || i == 0) {
                    retakePhoto();
                    return;
                }
                if (i == -1) {
                    Intent intent = new Intent();
                    intent.setAction(AppConfig.ACTION_ZGJ);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 2);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    CameraAutoPlatformActivity2.this.sendBroadcast(intent);

                    exitSign();
                }
            }
        });
    }

    private void showReconnectDialog() {
        String  str;
        // Before the first stamp the left button returns to the pending list; afterwards it ends
        // stamping.
        if (isFirstSign) {
            str = "返回待用印";
        } else {
            str = "结束盖章";
        }
        AlertViewLand alertViewLand = new AlertViewLand("提示",
                "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", str, null, new String[]{"重新连接"},
                CameraAutoPlatformActivity2.this, AlertViewLand.Style.Alert,
                new AlertActionListener() {
                    @Override
                    public void onItemClick(Object obj, int i) {
                        // Position -1 is the left button. Before the first stamp it broadcasts an
                        // exit failure; otherwise it sets a success result. Both then leave
                        // through exitSign. Any other position tries device command 0 and, on
                        // success, marks the device connected and resets.
                        if (i == -1) {
                            if (isFirstSign) {
                                Intent intent = new Intent();
                                intent.setAction(AppConfig.ACTION_ZGJ);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 2);
                                intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                                sendBroadcast(intent);
                                exitSign();
                                return;
                            }
                            Intent intent2 = new Intent();
                            intent2.putExtra("result", true);
                            setResult(-1, intent2);
                            exitSign();
                            return;
                        }
                        AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean bean) {
                                if (success) {
                                    AppConfig.connected = true;
                                    resetSignState();
                                    ToastUtil.show(CameraAutoPlatformActivity2.this, "连接成功");

                                } else {
                                    ToastUtil.show(CameraAutoPlatformActivity2.this, bean.getContent());
                                }
                            }
                        });
                    }
                });
        disconnectDialog = alertViewLand;
        alertViewLand.show();
    }

    private void showCompressProgress() {
        // Creates a new non-cancelable dialog on each call; show() comes before setContentView
        // because AlertDialog builds its own content when first shown, and setting the layout
        // afterwards keeps dialog_circlebar in place.
        progressDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle1).create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(R.layout.dialog_circlebar);

        progressBar = (CircleBarView) progressDialog.getWindow().findViewById(R.id.custom_bar_view_1);
        // Progress values from VideoCompress are set against a maximum of 100.
        progressBar.setMaxNum(100f);
        progressDialog.setCancelable(false);
        tipText.setText("");
    }

    private void sendDeviceInitCommand() {
        // Auto mode skips this step; otherwise command 27 is sent after a seal switch and its
        // result is ignored.
        if (isAutoMode) {
            return;
        }
        AsyncTaskHelper.startDeviceCommand(27, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean z, ZGJBean bean) {
            }
        });
    }

    final void showRemoteWaitDialog() {
        // Waits for the remote user named in the session. Position -1 reports the business status
        // to the server, then always dismisses, closes the socket and resets, showing the server
        // text on failure; position 0 is a timeout.
        waitDialog = DialogHelper.showWaitingDialog(this, "等待'" + remoteUserName + "'确认中", new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int i, String str) {
                if (i == -1) {
                    SealRemoteApi.updateBusinessStatus(CameraAutoPlatformActivity2.this, applyId, token, loadingDialog, new SealRemoteApi.ResultCallback() {
                        @Override
                        public void getResult(boolean z, String result) {
                            CameraAutoPlatformActivity2.this.waitDialog.dismiss();
                            cancelRemoteCall();
                            if (z) {
                                resetSignState();
                            } else {
                                resetSignState();
                                tipText.setText(result);
                            }
                        }
                    }, sealId);
                } else if (i == 0) {
                    CameraAutoPlatformActivity2.this.waitDialog.dismiss();
                    cancelRemoteCall();
                    resetSignState();
                    tipText.setText("等待已超时");
                }
            }
        });
    }

    public void takeEvidencePhoto() {
        // Drops a request while a capture is running; doTakeAction clears the flag in the capture
        // callback or on error.
        if (!isTakingPhoto) {
            doTakeAction();
        }
    }

    private void doTakeAction() {
        isTakingPhoto = true;
        try {
            if (camera != null) {
                // The fourth argument of takePicture is the JPEG callback, so the bytes are
                // uploaded directly; the preview is restarted because taking a picture stops it.
                camera.takePicture(null, null, null, (bytes, camera1) -> {
                    isTakingPhoto = false;
                    HttpHelper2.uploadImage(uploadBaseFileApi, applyCode, replenishState, bytes);
                    camera.startPreview();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logDebug("doTakeAction:" + e.getMessage());
            // After a capture failure, the old camera is released, camera 0 is reopened and a new
            // preview view is built.
            isTakingPhoto = false;
            // After a capture error the old camera is released, camera 0 reopened and a new
            // preview view created. The view is not added to previewContainer here.
            releaseCamera();
            camera = Camera.open(0);
            previewView = new CameraVideoPreviewlands(CameraAutoPlatformActivity2.this, camera, previewContainer);

        }

    }

    private void resumeCameraPreview() {
        // Used after a seal switch reconnects; expects an open camera.
        camera.startPreview();
        photoData = null;

    }

    private void takePhoto() {
        // Keeps the JPEG bytes and stops the preview so the captured frame stays on screen until
        // the user confirms or retakes.
        camera.takePicture(null, null, null, (data, cam) -> {

            photoData = data;

            camera.stopPreview();
            onPhotoTaken();

        });
    }


    private void onPhotoTaken() {

        // In photo mode the user confirms the shot. After a sign, the front-camera automatic
        // capture is processed straight away, while a back-camera shot waits for confirmation with
        // previewEnabled false so the preview button retakes instead of resetting.
        if (isPhotoMode) {
            layoutConfirmBtn.setVisibility(View.VISIBLE);
            layoutPhotoBtn.setVisibility(View.GONE);
        } else {
            if (useFrontCamera) {

                processPhoto();
            } else {
                previewEnabled = false;
                layoutConfirmBtn.setVisibility(View.VISIBLE);
                layoutPhotoBtn.setVisibility(View.GONE);
            }
        }

    }

    private void showRetryUploadDialog(String url, final int type, String hintMsg) {

        AppLog.logDebug("againShowCommit...");
        // A new dialog is built only when none is showing; while one is open, a later call keeps
        // the first dialog's file and type.
        if (retryUploadDialog == null || !retryUploadDialog.isShowing()) {
            retryUploadDialog = new AlertViewLand("上传通知", hintMsg, null, null, new String[]{"重新上传"},
                    CameraAutoPlatformActivity2.this, AlertViewLand.Style.Alert, new AlertActionListener() {
                @Override
                public void onItemClick(Object o, int position) {

                    // The dialog has no cancel label, so every other position retries: type 0
                    // re-posts the photo JSON and type 1 re-uploads the video.
                    if (position != -1) {

                        retryUploadDialog.dismiss();
                        if (type == 0) {
                            uploadPhoto(url);
                        } else if (type == 1) {
                            uploadVideo(url);
                        }
                    }

                }
            });

        }
        // Nothing is shown once the activity is finishing.
        if (!isFinishing()) {
            if (!retryUploadDialog.isShowing()) {
                retryUploadDialog.show();
                AppLog.logDebug("againShow.show()...");
            }
        }

    }

    private void onUpdateSealCountResult(boolean flag, String response, boolean signFlow, int signType) {
        // Handles both sign-start replies (signFlow true) and background batch reports (signFlow
        // false). A failed request counts report failures or, for a sign, treats "401" as a login
        // conflict and shows anything else.
        if (flag) {
            ParsingBean parsingBean = (ParsingBean) JsonUtil.getInstance().fromJson(response, ParsingBean.class);
            if (parsingBean == null) {
                TipDialog.show("服务数据解析异常", WaitDialog.TYPE.ERROR);
                resetSignState();
            } else if (signFlow) {
                // Non-zero codes: -2 disables cross signing, -3 disables batch signing, and other
                // codes show the server message; each case resets the page.
                if (!parsingBean.getCode().equals("0")) {
                    if (parsingBean.getCode().equals("-2")) {
                        ifCross = false;
                        resetSignState();
                        tipText.setText("当前系统不支持骑缝盖章");
                    } else if (parsingBean.getCode().equals("-3")) {
                        isLongRangeSign = false;
                        resetSignState();
                        tipText.setText("当前系统不支持批量盖章");
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity2.this, parsingBean.getMsg());
                        resetSignState();
                    }
                } else {
                    AppLog.logDebug("toSignType" + signType);
                    connectFailCount = 0;
                    // Normal (0) and cross (1) signs are counted here when the server accepts
                    // them; batch stamps (2) are counted per stamp in autoStamp and onBatchStamp
                    // instead.
                    if (signType < 2) {
                        userSignedCount += 1;
                        AppLog.logDebug("updateCountAfter userdSignNumber-->" + userSignedCount);
                        userSignedText.setText("" + (usedTimes + userSignedCount));
                        // One authorization is consumed: 5 remaining becomes 4 on screen.
                        totalSignTimes -= 1;
                        signCountText.setText("" + totalSignTimes);
                    }
                    // A success code starts the device step for the requested type; auto mode
                    // unlocks for a manual normal stamp instead of running the normal command.
                    if (signType == 0) {
                        if (CameraAutoPlatformActivity2.this.isAutoMode) {
                            unlockForManualSign();
                        } else {
                            startNormalSign();
                        }
                    } else if (signType == 1) {
                        startCrossSign();
                    } else if (signType == 2) {
                        startBatchSign();
                    }
                }
            } else if (parsingBean.getCode().equals("-3")) {
                AppConfig.stopBatch = true;
            }
        } else if (!signFlow) {
            int i4 = connectFailCount;
            if (i4 > 2) {
                AppConfig.stopBatch = true;
            }
            connectFailCount = i4 + 1;
        } else if (response.equals("401")) {
            onLoginConflict();
        } else {
            ToastUtil.show(CameraAutoPlatformActivity2.this, response);
            resetSignState();
        }

    }

    final void onLoginConflict() {

        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(-1, intent);
        exitSign();
    }


    private void switchSeal(SealBean.SealData sealData) {
        // A seal is accepted only if it has an instrument serial, is bound to this phone's device
        // id and still has authorized stamps.
        if (TextUtil.isEmpty(sealData.getInstrumentSn())) {
            ToastUtil.show(CameraAutoPlatformActivity2.this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (!sealData.checkSerialNumber(DeviceIdUtils.getDeviceId(CameraAutoPlatformActivity2.this))) {
            ToastUtil.show(CameraAutoPlatformActivity2.this, "当前设备未绑定该印章");
            return;
        } else if (sealData.getApplyTimes() <= 0) {
            ToastUtil.show(CameraAutoPlatformActivity2.this, "您的授权盖章次数已用完！");
            return;
        } else if (sealData.getInstrumentSn().equals(AppConfig.macAddress) && AppConfig.connected) {
            if (!sealId.equals(sealData.getSealId())) {
                applySealData(sealData);
                return;
            }
            return;
        } else {
            // A different instrument: the data is applied, command -1 runs, and 200 ms after its
            // reply message 14 connects to the new instrument.
            applySealData(sealData);
            showProgress();
            AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
                @Override
                public void getResult(boolean success, ZGJBean bean) {
                    Message message = handler.obtainMessage();
                    message.obj = sealData;
                    message.what = 14;
                    handler.sendMessageDelayed(message, 200);
                }
            });
            return;
        }
    }

    private void updateSignNumber() {
        AppLog.logDebug("=====updateSignNumber=====");
        // Sent as a background report (signFlow false), so a failure only counts toward stopBatch;
        // the counts are only included because signMode is 2 during a batch.
        int i4 = usedTimes;
        // allUsedTimes is usedTimes plus the stamps made on this page, and batchUsedTimes is
        // the stamps made since the last report. For example, usedTimes 5, userSignedCount 10
        // and lastSignCount 0 send 15 and 10. After this lastSignCount equals userSignedCount.
        signWithMode(2, i4 + userSignedCount, userSignedCount - lastSignCount, false, false);
        // The next report counts from here whatever the outcome of this one.
        lastSignCount = userSignedCount;
    }

    private void startCrossSign() {
        // Cross signing needs the A4 setting, so infrared is switched back before starting.
        if (rbInfrared.isChecked()) {
            rbA4Size.setChecked(true);
            ToastUtil.show(CameraAutoPlatformActivity2.this, "骑缝盖章只支持a4尺寸拍摄");
        }
        if (isAutoMode) {
            // Auto mode sends command 21 and starts recording; a recording failure locks the seal
            // again with lockSeal and resets. The stamp result then arrives through handBack and
            // dispatchSignResult with signMode 1.
            AsyncTaskHelper.startDeviceCommand(21, new AsyncTaskHelper.ZgjResultCallback() {
                @Override
                public void getResult(boolean success, ZGJBean bean) {
                    AppLog.logDebug("toZGJControl:" + JsBridgeUtil.buildStringResponse(success ? "0" : "1", success ? "解锁成功" : "解锁失败", ""));
                    if (success) {
                        tipText.setText("请放置在预览区域内进行盖章!");
                        previewView.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
                            @Override
                            public void onStateChanged(int i, boolean z, String str) {
                                if (i != 0 || !z) {
                                    tipText.setText("录制开启异常，请检查设备重试");
                                    lockSeal();
                                    resetSignState();
                                }

                            }
                        });
                        previewView.handleRecordAction(1);
                        return;
                    }
                    resetSignState();
                    tipText.setText(bean.getContent());
                }
            });
            return;
        }
        // Manual mode passes the cross time to AsyncTaskHelper and starts the device only after
        // recording has begun: command 13 for infrared cross signing, otherwise command 6.
        AsyncTaskHelper.setStampDelay(crossTimeSec);
        previewView.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
            @Override
            public void onStateChanged(int i, boolean z, String str) {
                if (i != 0 || !z) {
                    tipText.setText("录制开启异常，请检查设备重试");
                    resetSignState();
                } else if (infraredCrossSign) {
                    AsyncTaskHelper.startDeviceCommand(13, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean z, ZGJBean bean) {
                            CameraAutoPlatformActivity2.this.onCrossSignResult(z, bean);
                        }
                    });
                } else {
                    AsyncTaskHelper.startDeviceCommand(6, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean z, ZGJBean bean) {
                            CameraAutoPlatformActivity2.this.onCrossSignResult(z, bean);
                        }
                    });
                }
            }
        });
        // Action 1 starts recording; the listener above fires with the outcome.
        previewView.handleRecordAction(1);
    }

    private void startBatchSign() {
        // Auto mode starts a batch with command 21 and manual mode with command 14.
        AsyncTaskHelper.startDeviceCommand(isAutoMode ? 21 : 14, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                if (success) {
                    // Resetting isFirstAutoSnap makes the first stamp of this batch take an
                    // evidence photo; stopBatch is cleared so a previous stop does not end the new
                    // batch at once.
                    CameraAutoPlatformActivity2.this.isFirstAutoSnap = true;
                    CameraAutoPlatformActivity2.this.isFirstSign = false;
                    CameraAutoPlatformActivity2.this.isPhotoMode = false;
                    AppConfig.stopBatch = false;
                    if (isAutoMode) {
                        tipText.setText("请放置在预览区域内进行盖章!");
                    } else {
                        tipText.setText("请放置在预览区域内进行盖章，系统将随机抓拍存证\n\n注：暂停当次可通印控仪数位屏下方按钮暂停");
                    }


                    // hideFunctionButtons also hides the cancel button, so it is shown again
                    // afterwards as the only way to end the batch.
                    hideFunctionButtons();
                    layoutCancelBtn.setVisibility(View.VISIBLE);
                } else {
                    resetSignState();
                    tipText.setText(bean.getContent());
                }
            }
        });
    }

    private void startNormalSign() {
        // Command 12 runs a single stamp and hands its result to onNormalSignResult.
        AsyncTaskHelper.startDeviceCommand(12, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                CameraAutoPlatformActivity2.this.onNormalSignResult(success, bean);
            }
        });
    }

    private void onNormalSignResult(boolean flag, ZGJBean bean) {
        // In auto mode the seal is locked again after every result.
        if (isAutoMode) {

            lockSeal();
        }
        sendSignResultBroadcast(flag, bean);
        // A successful stamp moves the page to photographing the stamped document: front-camera
        // sessions wait for the seal to leave the view and capture automatically, back-camera
        // sessions show the photo button.
        if (flag) {
            isFirstSign = false;

            isPhotoMode = false;
            signModel.getLiveData().postValue(new SignModelBean(false, false, true, false, false));
            isBusy = false;
            titleText.setText("对盖章后的文件拍摄");
            if (useFrontCamera) {

                divider.setVisibility(View.GONE);
                tipText.setText("请把印控仪移出摄像头外,进行盖章文件拍摄。");
                waitForSealRemoved();
                return;
            }
            SignModelBean signModelBean = new SignModelBean(true, false, true, false, false);


            tipText.setText("请对准已经盖章的文件，点击‘拍照按钮’进行拍照");
            signModel.getLiveData().postValue(signModelBean);
            return;
        }

        // A failure resets first and then shows the device's message in the tip.
        resetSignState();

        if (bean.getStatus().equals("2801") || bean.getStatus().equals("2802") || bean.getStatus().equals("2803")) {
            tipText.setText(bean.getContent());
        } else {
            tipText.setText(bean.getContent());
        }
    }

    private void showSignButton() {

        // Long-range sessions offer batch stamping instead of the single-sign button.
        if (isLongRangeSign) {
            layoutBatchBtn.setVisibility(View.VISIBLE);
            layoutSignBtn.setVisibility(View.GONE);
        } else {
            layoutBatchBtn.setVisibility(View.GONE);
            layoutSignBtn.setVisibility(View.VISIBLE);
        }
    }

    // Polls the device until the seal leaves the camera view, then takes the photo
    private void waitForSealRemoved() {
        // A plain Handler, not SignHandler, so onStop does not cancel the pending poll.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Polls every 2.5 s with command 11, the same command onClick needs to succeed
                // before signing. While it succeeds, the poll repeats; error 2901 triggers the
                // automatic photo; any other error asks the user to shoot by hand.
                AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean z, ZGJBean bean) {
                        if (!z) {
                            if (bean.getErrorCode().equals("2901")) {

                                tipText.setText("拍照完成");
                                CameraAutoPlatformActivity2.this.takePhoto();
                            } else {
                                tipText.setText(bean.getContent() + "，请手动拍摄已盖章文件");
                                signModel.getLiveData().postValue(new SignModelBean(true, false, true, false, Boolean.FALSE));
                            }
                        } else {
                            waitForSealRemoved();
                        }
                    }
                });
            }
        }, 2500);

    }
    private void requestUpdateSealCount(final int signType, int allUsedTimes, int batchUsedTimes, final boolean signFlow) {
        // Builds the count-update body. A JSONException from put is only logged, so the body may
        // be sent with fewer fields.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", "" + signType);
            jSONObject.put("applyCode", applyCode);
            jSONObject.put("deviceCode", SealTypes.typeZgj);
            jSONObject.put("useSealType", sealParam.getParamObj().getUseSealType());
            // The seal id is sent only for sessions with more than one seal.
            if (!isSingleSeal()) {
                jSONObject.put("sealId", sealId);
            }
            // Checks signMode, not signType: the batch counts are included whenever a batch is
            // running, including the 0 and 0 sent when it starts.
            if (signMode == 2) {
                jSONObject.put("allUsedTimes", allUsedTimes);
                jSONObject.put("batchUsedTimes", batchUsedTimes);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        AppLog.logDebug("updateSealCountUrl:" + authDeductionApi);
        // The reply goes to onUpdateSealCountResult with the same signFlow and type, which decide
        // how it is handled.
        SealRemoteApi.requestPost(this, authDeductionApi, jSONObject.toString(), token, loadingDialog, new SealRemoteApi.ResultCallback() {
            @Override
            public void getResult(boolean z, String str) {
                CameraAutoPlatformActivity2.this.onUpdateSealCountResult(z, str, signFlow, signType);
            }
        });
    }
    private void hideFunctionButtons() {
        // Hides all seven action buttons; onSignModelChanged calls it first and then shows only
        // what the new state allows.
        layoutCrossBtn.setVisibility(View.GONE);
        layoutSignBtn.setVisibility(View.GONE);
        layoutBatchBtn.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.GONE);
        layoutStopBtn.setVisibility(View.GONE);
        layoutCancelBtn.setVisibility(View.GONE);
        layoutSnapBtn.setVisibility(View.GONE);
    }

    private void requestRemoteAuth(final int signType) {
        // SealAuthCallback keeps the sign type so approval can continue the same kind of sign.
        SealRemoteApi.checkRemoteAuth(this, token, applyId, loadingDialog, new SealAuthCallback(this, signType), sealId);
    }

    private void showCrossButton() {
        if (ifCross) {
            layoutCrossBtn.setVisibility(View.VISIBLE);
        } else {
            layoutCrossBtn.setVisibility(View.GONE);
        }
    }

    private void onSignModelChanged(SignModelBean signModelBean) {
        // Starts from everything hidden; when getAllShow is false all action buttons stay hidden.
        hideFunctionButtons();
        if (signModelBean.getAllShow()) {
            if (signModelBean.getShowPhotoBtn()) {
                layoutSnapBtn.setVisibility(View.VISIBLE);
            } else {
                layoutSnapBtn.setVisibility(View.GONE);
            }
            // While a photo awaits confirmation, the size and infrared choices are locked so the
            // processed photo matches the shot.
            if (signModelBean.getShowPhotoConfirmBtn()) {
                layoutConfirmBtn.setVisibility(View.VISIBLE);
                layoutPhotoBtn.setVisibility(View.GONE);
                rbA4Size.setClickable(false);
                rbInfrared.setClickable(false);
            } else {
                rbA4Size.setClickable(true);
                rbInfrared.setClickable(true);
                layoutConfirmBtn.setVisibility(View.GONE);
                layoutPhotoBtn.setVisibility(View.VISIBLE);
            }

            if (signModelBean.getShowSignFunctionBtn()) {
                showCrossButton();
                showSignButton();
                // The stop button appears only after at least one stamp on this page.
                if (userSignedCount > 0) {
                    layoutStopBtn.setVisibility(View.VISIBLE);
                } else {
                    layoutStopBtn.setVisibility(View.GONE);
                }
            } else {
                layoutSignBtn.setVisibility(View.GONE);
                layoutCrossBtn.setVisibility(View.GONE);
                layoutBatchBtn.setVisibility(View.GONE);
                layoutCancelBtn.setVisibility(View.GONE);
            }
            // The submit button (save and return) is offered only when the session allows pausing.
            if (ifPause) {
                btnSubmit.setVisibility(View.VISIBLE);
            } else {
                btnSubmit.setVisibility(View.GONE);
            }
        }
    }

    private void requestSealList() {
        // Goes through SignHandler so showSealList runs on the main thread.
        Message message = handler.obtainMessage();
        message.what = 11;
        handler.sendMessage(message);
    }

    private void reconnectDevice() {

        showProgress();
        // Command 0 reconnects to the device; the result sets AppConfig.connected either way, and
        // only success resets the page.
        AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                hideProgress();
                AppConfig.connected = success;
                ToastUtil.show(CameraAutoPlatformActivity2.this, bean.getContent());
                if (success) {
                    resetSignState();
                } else {
                    ToastUtil.show(CameraAutoPlatformActivity2.this, bean.getContent());
                }
            }
        });
    }

    private void sendSignResultBroadcast(boolean flag, ZGJBean bean) {
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", flag);
        // Type 2 carries a sign result; the extra keys are spelled the same way in every
        // ACTION_ZGJ broadcast in this class.
        intent.putExtra("ZGJ_flag_type", 2);
        intent.putExtra("ZGJ_flag_mesaage", bean.getContent());
        sendBroadcast(intent);
    }

    @Override
    public void showLoading(){
        // Posted to the main thread because handler messages and device callbacks may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogUtils.showSafely(loadingDialog);
            }
        });
    }

    @Override
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissSafely(loadingDialog);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // ClickFilter throttles every tap, including the divider, and shows a toast for taps that
        // come too fast.
        if (!ClickFilter.isClickAllowed()) {

            ToastUtil.show(CameraAutoPlatformActivity2.this, "请勿过快频繁操作");
            return;
        }
        if (id == R.id.divider) {
            requestSealList();
        } else if (id == R.id.cameraautoplatform_porcelainseal_linear) {
            // Locks the camera choices even when a sign is already running.
            lockCameraOptions();

            if (!isBusy) {
                if (AppConfig.connected) {
                    // signMode is set before the device check so a handBack result for this stamp
                    // is routed as a normal sign.
                    signMode = 0;
                    isBusy = true;
                    loadingDialog.show();
                    AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean z, ZGJBean bean) {
                            if (z) {
                                hideFunctionButtons();
                                signWithMode(0, 0, 0, true, true);
                                return;
                            }
                            closeLoading();
                            resetSignState();
                            tipText.setText("请将印章放置在预览区域范围内进行盖章");
                        }
                    });
                    return;

                }
                showReconnectDialog();
                return;
            }
        } else if (id == R.id.cameraautoplatform_cross_linear) {
            if (!isAutoMode) {
                // Manual cross signs turn the device's batch setting off before starting.
                TTCBLEManage.getInstance().setBatch(false);
            }
            lockCameraOptions();
            if (!isBusy) {
                if (rbInfrared.isChecked()) {
                    rbA4Size.setChecked(true);
                    ToastUtil.show(CameraAutoPlatformActivity2.this, "骑缝盖章只支持a4尺寸拍摄");
                }
                if (AppConfig.connected) {
                    isBusy = true;
                    AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean z, ZGJBean bean) {
                            if (z) {
                                loadingDialog.show();
                                // Unlike the normal sign, signMode 1 is set only after command 11
                                // succeeds.
                                signMode = 1;
                                hideFunctionButtons();
                                tipText.setText("印控仪解锁中...");
                                signWithMode(1, 0, 0, true, true);
                                return;

                            }
                            tipText.setText("请将印章放置在预览区域范围内");
                            resetSignState();

                        }
                    });
                    return;
                }
                showReconnectDialog();
                return;
            }
        } else if (id == R.id.cameraautoplatform_batch_linear) {
            if (!isBusy) {

                if (AppConfig.connected) {
                    lockCameraOptions();
                    hideFunctionButtons();
                    isBusy = true;
                    AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean z, ZGJBean bean) {
                                if (z) {
                                    loadingDialog.show();
                                    // signMode 2 and the device batch setting are set before the
                                    // server call so the count update carries batch counts and
                                    // autoStamp starts counting.
                                    signMode = 2;
                                    TTCBLEManage.getInstance().setBatch(true);
                                    signWithMode(2, 0, 0, true, true);
                                    return;
                                }
                                resetSignState();
                                tipText.setText("请将印章放置在预览区域范围内");

                        }
                    });
                    return;
                }
                showReconnectDialog();
                return;
            }
        } else if (id == R.id.cameraautoplatform_cancel_linear) {

            // Batch mode is turned off on the device first; without a connection the counts are
            // reported and the reconnect dialog opens.
            TTCBLEManage.getInstance().setBatch(false);
            if (AppConfig.connected) {
                overBatchSign(true);
                return;
            }
            updateSignNumber();
            showReconnectDialog();
        } else if (id == R.id.cameraautoplatform_snapshot_linear) {
            // The upload address must contain "http" before a photo is taken.
            if(uploadBaseFileApi == null || !uploadBaseFileApi.contains("http")){
                closeLoading();
                ToastUtil.show(CameraAutoPlatformActivity2.this,"上传地址错误，头部未包含http或https");
                return;
            }
            if (!isBusy) {


                takePhoto();
                // isBusy is set after the call because takePicture returns before the picture
                // callback runs.
                isBusy = true;
            }
        } else if (id == R.id.btn_retake) {
            // Uses the already captured bytes: hides the confirm buttons and runs the processing
            // and upload pipeline.
            layoutConfirmBtn.setVisibility(View.GONE);
            loadingDialog.show();
            processPhoto();
        } else if (id == R.id.btn_preview) {

            // previewEnabled is false only after a back-camera shot that follows a stamp; then the
            // shot is retaken, otherwise the page returns to idle.
            if (previewEnabled) {
                resetSignState();
            } else {
                retakePhoto();
            }
        } else if (id == R.id.btn_stop_sign) {

            // Ignored while a sign is running; confirming returns a success result and leaves
            // through exitSign.
            if (!isBusy) {
                exitDialog = (new AlertViewLand("提示", "确定结束盖章",
                        "取消", null, new String[]{"确定"}, CameraAutoPlatformActivity2.this, AlertViewLand.Style.Alert, new AlertActionListener() {
                    @Override
                    public void onItemClick(Object obj, int i) {
                        if (i != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            setResult(-1, intent);
                            exitSign();
                        }
                    }
                }));
                exitDialog.show();
                return;
            }

        } else if (id == R.id.cameraautoplatform_submit_linear) {

            // Leaving with the session unfinished goes through saveAndReturn, which sets the
            // stop-and-save result.
            AlertDialogHelper.showLandAlert(this,
                    "提示",
                    "当前用印未完成，是否返回待用印",
                    "取消",
                    "保存并返回",
                    AlertViewLand.Style.Alert,
                    new AlertDialogHelper.AlertCallback() {
                        @Override
                        public void onAlertItem(int position) {
                            if (position != -1) {
                                saveAndReturn();
                            }
                        }
                    });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // Drops all pending SignHandler messages, so a delayed reconnect (12), init command
            // (13), seal switch (14) or close (8) queued before the stop never runs.
            handler2.removeCallbacksAndMessages((Object) null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the page leaves the foreground; onResume opens it again.
        showLoading();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // The receiver, camera and remote socket are all released before super.onDestroy.
        ZGJToSignBroadcastReceiver zGJToSignBroadcastReceiver = this.signReceiver;
        if (zGJToSignBroadcastReceiver != null) {
            unregisterReceiver(zGJToSignBroadcastReceiver);
        }
        releaseCamera();
        cancelRemoteCall();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    // Runs device and UI steps on the main thread without leaking the activity
    private static class SignHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * messages arriving after that are ignored.
         */
        private WeakReference activityRef;

        public SignHandler(CameraAutoPlatformActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraAutoPlatformActivity2 activity = (CameraAutoPlatformActivity2) activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case 8:
                    // Case 8 finishes the activity only after device command -1 answers.
                    AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean bean) {
                            activity.finish();
                        }
                    });
                    break;
                case 9:
                    activity.showLoading();
                    break;
                case 10:
                    activity.hideLoadingDialog();
                    break;
                case 11:
                    activity.showSealList();
                    break;
                case 12:
                    activity.reconnectDevice();
                    break;
                case 13:
                    activity.sendDeviceInitCommand();
                    break;
                case 14:
                    // Case 14 takes the chosen seal from msg.obj, connects to its instrument with
                    // command 0, and on success schedules case 13 after 200 ms; on failure it
                    // opens the disconnect dialog.
                    SealBean.SealData sealDetail = (SealBean.SealData) msg.obj;
                    AppConfig.macAddress = sealDetail.getInstrumentSn();
                    AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean bean) {
                            activity.hideProgress();
                            activity.resumeCameraPreview();
                            ToastUtil.show(activity, bean.getContent());
                            AppConfig.connected = success;
                            if (success) {
                                activity.handler.sendEmptyMessageDelayed(13, 200);
                            } else {
                                activity.showDisconnectDialog();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is reported as handled, so it does not close the page; leaving goes through
        // the stop, submit or dialog buttons.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeLoading();
            // Value "11" means approved and continues the current mode's sign without a second
            // remote check; "12" broadcasts a rejection and exits; any other value shows a network
            // error and resets.
            String stringExtra = intent.getStringExtra("ZGJ_function_sign_flag");
            receivedSignFlag = true;
            if (stringExtra.equals("11")) {
                CameraAutoPlatformActivity2.this.signWithMode(signMode, 0, 0, true, false);
            } else if (stringExtra.equals("12")) {
                Intent intent2 = new Intent();
                intent2.setAction(AppConfig.ACTION_ZGJ);
                intent2.putExtra("ZGJ_flag", false);
                intent2.putExtra("ZGJ_flag_type", 2);
                intent2.putExtra("ZGJ_flag_mesaage", "用印被拒绝");
                sendBroadcast(intent2);
                exitSign();
            } else {
                tipText.setText("请求失败，请检查网络");
                resetSignState();
            }
        }
    }

    private void uploadPhoto(final String photoUrl) {

        // photoUrl holds the JSON body produced by processJsonWithoutWrap, not a URL; the same
        // body is re-posted on retry.
        HttpHelper2.postJsonWithDialog(this, uploadBaseFileApi, photoUrl, token, loadingDialog, new HttpHelper2.HttpCallback() {

            @Override
            public void onFailure(String result) {
                ToastUtil.show(CameraAutoPlatformActivity2.this, result);
                showRetryUploadDialog(photoUrl, 0, "拍照文件上传失败，请完成上传后继续操作");


            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String resultCode = resultJson.getString("code");
                    String resultMsg = resultJson.getString("msg");
                    // Code "0" means success; data holds the stored image path, and the broadcast
                    // with type 5 tells listeners a result is ready in AppConfig.stampResult.
                    if (resultCode.equals("0")) {
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String str = resultJson.getString("data");
                        dataBean.setImgUrl(str);
                        dataBean.setSuffixName(FileUtil.getFileSuffixFromFileName(str));
                        dataBean.setFileNameType(isPhotoMode);
                        dataBean.setSealCode(sealCode);
                        dataBean.setSealName(sealName);
                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", dataBean);
                        Intent intent1 = new Intent();
                        intent1.setAction(AppConfig.ACTION_ZGJ);
                        intent1.putExtra("ZGJ_flag", true);
                        intent1.putExtra("ZGJ_flag_type", 5);

                        CameraAutoPlatformActivity2.this.sendBroadcast(intent1);

                        // Adds the entry that lets resetSignState show the sign buttons again in
                        // photo mode.
                        signedList.add(new AndroidToJsListBean.DataBean(isPhotoMode, "", "", ""));

                        resetSignState();


                    } else {

                        ToastUtil.show(CameraAutoPlatformActivity2.this, resultMsg);
                        showRetryUploadDialog(photoUrl, 0, "拍照文件上传失败，请完成上传后继续操作");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformActivity2.this, "解析异常");
                    showRetryUploadDialog(photoUrl, 0, "拍照文件上传失败，请完成上传后继续操作");

                }
            }
        });
    }

    private void unlockForManualSign() {
        // Command 21 prepares the device for a hand-operated stamp in auto mode; a failure is only
        // logged, and the stamp result arrives later through handBack.
        AsyncTaskHelper.startDeviceCommand(21, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                AppLog.logDebug("putong:" + JsBridgeUtil.buildStringResponse(success ? "0" : "1", success ? "解锁成功" : "解锁失败", ""));
                if (success) {
                    tipText.setText("请将印章放置在预览区域范围内进行手动盖章！");
                }

            }
        });
    }

    private void onCrossSignResult(boolean z, ZGJBean bean) {
        // In auto mode the seal is locked again before the result is handled.
        if (isAutoMode) {

            lockSeal();
        }
        sendSignResultBroadcast(z, bean);
        if (z) {
            isFirstSign = false;
            isPhotoMode = false;
            // Auto mode stops recording at once; an empty video path means the press was too short
            // and the page resets. Manual mode counts down crossTimeSec seconds, e.g. 8, 7 … 0,
            // and at "0" stops recording and compresses the video.
            if (isAutoMode) {
                previewView.handleRecordAction(2);
                if(previewView.getVideoSavePath() == null || previewView.getVideoSavePath().isEmpty()){
                    ToastUtil.show(this,"按压时间太短");
                    resetSignState();
                    return;
                }
                compressVideo(previewView.getVideoSavePath());
            } else {
                tipText.setText("请在" + crossTimeSec + "秒内完成完成骑缝盖章...");
                CountdownTimer.start(crossTimeSec, new CountdownTimer.CountdownListener() {
                    @Override
                    public void getResult(boolean z, String str) {
                        if (!z) {
                            CameraAutoPlatformActivity2.this.tipText.setText("请在" + str + "秒内完成骑缝盖章...");
                            if (str.equals("0")) {
                                CameraAutoPlatformActivity2.this.previewView.handleRecordAction(2);
                                String videoSavePath = CameraAutoPlatformActivity2.this.previewView.getVideoSavePath();
                                CameraAutoPlatformActivity2.this.compressVideo(videoSavePath);
                            }
                        }
                    }
                });
            }
            return;
        }
        // On failure the recording is stopped and the video folder emptied; only manual mode
        // resets here, and the device message is shown in both modes.
        previewView.handleRecordAction(2);
        KeyFileManager.deleteRecursively(new File(AppPaths.videoDir));
        if (!isAutoMode) {
            resetSignState();
        }
        if (bean.getStatus().equals("2801") || bean.getStatus().equals("2802") || bean.getStatus().equals("2803")) {
            tipText.setText(bean.getContent());
        } else {
            tipText.setText(bean.getContent());
        }
    }

}
