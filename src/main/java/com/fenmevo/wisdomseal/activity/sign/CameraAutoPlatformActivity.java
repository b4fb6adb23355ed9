/*
 * Runs a camera-backed sealing screen that drives a seal device through
 * AsyncTaskHelper.startDeviceCommand and TTCBLEManage callbacks, reports stamp counts to a server
 * and uploads photo or video evidence. A button sets signMode (0 single stamp then photo, 1 cross
 * stamp on video, 2 batch with random snapshots), signSeal may pass through remote confirmation,
 * and handleUploadResponse then starts the device step for that mode. Device results come back
 * through handleSignStatus or direct callbacks, and panel visibility is posted as a SignModelBean
 * that applySignModel renders. signedCount, remainTimes and usedTimes are shared by all modes, and
 * loadParams must run first, which needs AppConfig.currentBean.
 */
package com.fenmevo.wisdomseal.activity.sign;

import listener.AlertActionListener;
import bitmap.BitmapUtil;
import listener.FileResultCallback;
import config.AppConfig;
import config.AppConstants;
import config.SealPromptTexts;
import config.AppPaths;
import app.SealTypes;
import dialog.DialogHelper;
import app.attrs.PermissionConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.AndroidToJsStringBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.SignModelBean;
import com.fenmevo.wisdomseal.bean.UPImgRsp;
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
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraAutoPlatformActivity extends BaseActivity implements View.OnClickListener {
    private RadioButton rbLarge;
    /**
     * Socket from the remote-confirmation wait, stored by SealStatusCallback on status 0;
     * cancelUploadCall cancels and clears it when the wait ends and in onDestroy.
     */
    WebSocket uploadCall;
    private RadioButton rbExtraShow;
    private View sealSwitchView;
    private RadioButton rbExtraHide;
    private TextView hintText;
    private TextView remainCountText;
    private TextView sealNameText;
    private TextView usedCountText;
    /**
     * Entries appended after each successful photo or video upload. resetSignState hides the sign
     * buttons when this list is empty and signedCount is 0; updateCountViews replaces it with a
     * new list, so a seal switch starts it empty.
     */
    List signedFiles;
    private AlertViewLand finishAlert;
    private CameraVideoPreviewlands previewView;
    private ZGJToSignBroadcastReceiver signReceiver;
    public FrameLayout previewContainer;
    private View cameraSelectView;
    private View captureBar;
    /**
     * Current flow: 0 single stamp, 1 cross stamp, 2 batch, -1 after resetSignState.
     * handleSignStatus, autoStamp and updateSealCount branch on it, so it is set before the
     * matching count request goes out.
     */
    private int signMode;
    private View resultBar;
    /**
     * Batch stamp count at which the next preview frame is snapped; randomizeSnapCount sets it to
     * signedCount plus a random offset.
     */
    private int snapTarget;
    private LinearLayout photoLayout;
    private String uploadUrl;
    private LinearLayout signLayout;
    private String countUrl;
    String paramId;
    private LinearLayout crossSignLayout;
    private LinearLayout batchLayout;
    private String webSocketUrl;
    private String remoteUserName;
    private String replenishState;
    /**
     * Same object as AppConfig.currentBean; supplies useSealType for count requests and the
     * replenish values attached to uploaded photos.
     */
    private JsToBean jsParams;
    private LinearLayout finishBatchLayout;
    private LinearLayout againShotLayout;
    private int usedTimes;
    private LinearLayout commitShotLayout;
    private Button returnButton;
    private CameraSignModel signModel;
    private Camera camera;
    private ImageView photoReview;
    private ActivityHandler eventHandler;
    private String ownerCode;
    private LinearLayout finishLayout;
    /**
     * Converted bytes of the last captured preview frame; processPhotoAndUpload reads it, and
     * restartPreview, retakePhoto and resetSignState clear it.
     */
    private byte[] photoData;
    /**
     * True while a flow is in progress; the sign, cross, batch, photo and finish buttons start
     * nothing new while it is set. resetSignState, retakePhoto and a successful handleSignResult
     * clear it.
     */
    private boolean signing;
    private RelativeLayout statusLayout;
    TextView statusText;
    private TextView titleText;
    private TextView actionText;
    private LinearLayout cameraSwitchLayout;
    private LinearLayout videoSwitchLayout;
    private AlertViewLand reuploadAlert;
    private LinearLayout extraSwitchLayout;
    private AlertDialog progressDialog;
    private RelativeLayout extraLayout;
    private CircleBarView progressBar;
    private RadioButton rbAutoShot;
    private RadioButton rbManualShot;
    private RadioButton rbA4;
    /**
     * False while a manually shot photo waits for confirmation; the retake button then calls
     * retakePhoto instead of resetSignState. processPhotoAndUpload and applySealData set it back
     * to true.
     */
    private boolean photoHandled = true;
    /**
     * Cross-stamp window in seconds: loadParams replaces this default, then it goes to
     * AsyncTaskHelper.setStampDelay and to the countdown in handleVideoSignResult.
     */
    private int crossTime = 8;
    private boolean photoGraph = false;
    private boolean crossEnabled = false;
    private boolean longRangeSign = false;
    private boolean remotePush = false;
    private boolean pauseEnabled = false;
    private boolean cameraSwitchEnabled = false;
    private boolean autoShot = true;
    private boolean infraredCrossSign = false;
    /**
     * Chooses the cancel label and exit route of the disconnect dialogs; cleared once a stamp or
     * batch has started, so later exits take the route that returns result true.
     */
    private boolean returnAfterSign = true;
    /**
     * Makes the first counted batch stamp take a snapshot and makes randomizeSnapCount avoid an
     * offset of 1 for that draw; startLongRangeSign sets it again for each batch.
     */
    private boolean firstSnap = true;
    private boolean videoEnabled = false;
    /**
     * Remaining allowed stamps; updateCountViews turns -99 into 40000. Decremented per counted
     * single or cross stamp, and a batch ends once signedCount reaches it.
     */
    private int remainTimes = 0;
    private int signedCount = 0;
    /**
     * signedCount as of the last batch sync or batch start, the base for batchUsedTimes.
     */
    private int syncedUsedTimes = 0;
    /**
     * Time of the last accepted device callback. autoStamp and handBack both ignore callbacks
     * within 800 ms of it; callbacks at 1000 ms and 1500 ms keep only the first, at 1000 ms and
     * 1900 ms both count.
     */
    private long lastStampTime = 0L;
    public boolean allowSnap = true;
    private boolean recording = false;
    /**
     * True between registering a one-shot frame callback in takePreviewFrame and receiving the
     * frame, so startPreviewCallback does not register a second one.
     */
    private boolean snapping = false;
    private boolean cameraOpened = false;
    /**
     * Set when a reply arrives through ZGJToSignBroadcastReceiver or when the timeout message is
     * handled; applySealData clears it.
     */
    private boolean responded = false;
    private int timeoutWhat = 1001;
    /**
     * On a message whose what equals timeoutWhat, ends the current flow: hides loading, marks
     * responded, resets the screen and shows a network-timeout toast. Other messages are ignored.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == timeoutWhat) {
                dismissLoading();
                responded = true;
                resetSignState();
                ToastUtil.show(CameraAutoPlatformActivity.this, "响应超时，请检查网络");
            }
        }
    };
    private AlertViewLand reconnectAlert = null;
    /**
     * Failed batch-count syncs; handleUploadResponse sets AppConfig.stopBatch when a failure finds
     * it above 2, and clears it when a counted request succeeds.
     */
    private int countFailures = 0;
    public boolean isAutoMode = false;
    /**
     * Shared by the waiting and end-sign dialogs; SealStatusCallback and the waiting dialog's own
     * callback dismiss it, so it is shown before the socket reports.
     */
    AlertDialog confirmDialog = null;
    List extraFiles = new ArrayList<>();
    private int extraFileCount = 0;

    /**
     * 设备断开连接时弹出重新连接弹框
     */
    private void showDisconnectAlert() {
        // The cancel label depends on returnAfterSign, as does the route the listener below takes
        // for it.
        String cancelText = this.returnAfterSign ? "返回待用印" : "结束盖章";
        this.reconnectAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行",
                cancelText, null, new String[]{"重新连接"}, this, AlertViewLand.Style.Alert, new AlertActionListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // The listener treats position -1 as the cancel label. With returnAfterSign set it
                // broadcasts an exit on ACTION_ZGJ with flag false and type 2 before exitSign;
                // otherwise it returns RESULT_OK with result true to the caller.
                if (position == -1) {
                    if (returnAfterSign) {
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 2);
                        intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        sendBroadcast(intent);
                        exitSign();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    exitSign();
                    return;
                }
                // Any other position retries the connection with command 0; success sets
                // AppConfig.connected and resets the screen, failure shows the device's message.
                AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean success, ZGJBean bean) {
                        if (success) {
                            AppConfig.connected = true;
                            resetSignState();
                            ToastUtil.show(CameraAutoPlatformActivity.this, "连接成功");
                            return;
                        }
                        ToastUtil.show(CameraAutoPlatformActivity.this, bean.getContent());
                    }
                });
            }
        });
        this.reconnectAlert.show();
    }

    /**
     * 显示视频压缩进度弹框
     */
    private void showProgressDialog() {
        // show() comes before setContentView and findViewById, so progressBar is looked up in the
        // content set on the shown window. Max 100 matches the percent from compressVideo's
        // onProgress, and the dialog is not cancelable, so onFail or onSuccess closes it.
        this.progressDialog = new AlertDialog.Builder(this, 2131821090).create();
        this.progressDialog.show();
        this.progressDialog.getWindow().setContentView(2131427421);
        this.progressBar = this.progressDialog.getWindow().findViewById(2131230852);
        this.progressBar.setMaxNum(100.0F);
        this.progressDialog.setCancelable(false);
        this.statusText.setText("");
    }

    private void requestStopSign() {
        // Auto mode sends nothing. Otherwise command 27 is sent and its result ignored;
        // ActivityHandler message 13 runs this 200 ms after a switched seal reconnects.
        if (isAutoMode) {
            return;
        }
        AsyncTaskHelper.startDeviceCommand(27, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
            }
        });
    }

    /**
     * 显示等待远程确认对话框
     */
    final void showWaitingConfirmDialog() {
        // Result -1 from the waiting dialog calls updateBusinessStatus, then closes the dialog and
        // the socket and resets the screen, showing the server response on failure. Result 0 is
        // handled as a timeout. Other results are not handled here.
        this.confirmDialog = DialogHelper.showWaitingDialog(this,
                "等待'" + this.remoteUserName + "'确认中", new DialogHelper.DialogCallback() {
                    @Override
                    public void onResult(int result, String message) {
                        if (result == -1) {
                            SealRemoteApi.updateBusinessStatus(CameraAutoPlatformActivity.this,
                                    paramId, token, BaseActivity.loadingDialog,
                                    new SealRemoteApi.ResultCallback() {
                                        @Override
                                        public void getResult(boolean success, String response) {
                                            confirmDialog.dismiss();
                                            cancelUploadCall();
                                            if (success) {
                                                resetSignState();
                                                return;
                                            }
                                            resetSignState();
                                            statusText.setText(response);
                                        }
                                    }, sealId);
                            return;
                        }
                        if (result == 0) {
                            confirmDialog.dismiss();
                            cancelUploadCall();
                            resetSignState();
                            statusText.setText("等待已超时");
                        }
                    }
                });
    }

    public static void launch(final Activity activity, final boolean isAuto, final int requestCode) {
        // The activity starts only when RxPermissions reports the three permissions granted; a
        // denial does nothing. isAuto travels in the intent and onCreate reads it into isAutoMode.
        RxPermissions.getInstance(activity)
                .request("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Action1() {
            public void onPermissionResult(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(activity, CameraAutoPlatformActivity.class);
                    intent.putExtra("isAuto", isAuto);
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void call(Object result) {
                onPermissionResult((Boolean) result);
            }
        });
    }

    private void restartPreview() {
        // Used after a switched seal reconnects; clears photoData so no frame from before the
        // switch remains for upload.
        this.camera.startPreview();
        this.photoData = null;
    }

    /**
     * 开始录制视频，录制结束后上传
     */
    private void startVideoRecord() {
        // Runs only when video is enabled for this business and no recording is in progress. The
        // listener calls stopVideoRecord when the preview reports state 0 with success, and
        // stopVideoRecord uploads the file at the preview's save path.
        if (!this.videoEnabled || this.recording) {
            return;
        }
        this.recording = true;
        previewView.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
            @Override
            public void onStateChanged(int state, boolean success, String message) {
                if (state == 0 && success) {
                    stopVideoRecord();
                }
            }
        });
        previewView.startRecording();
    }

    private void showReuploadAlert(final String path, final int type, String message) {
        AppLog.logDebug("againShowCommit...");
        // The alert and its listener are built again whenever no alert is showing, so they keep the
        // latest failed item's path, type and message.
        if (this.reuploadAlert == null || !this.reuploadAlert.isShowing()) {
            this.reuploadAlert = new AlertViewLand("上传通知", message, null, null,
                    new String[]{"重新上传"}, this, AlertViewLand.Style.Alert,
                    new AlertActionListener() {
                        @Override
                        public void onItemClick(Object item, int position) {
                            if (position != -1) {
                                reuploadAlert.dismiss();
                                if (type == 0) {
                                    uploadPhoto(path);
                                    return;
                                }
                                if (type == 1) {
                                    uploadVideo(path);
                                }
                            }
                        }
                    });
        }
        // The alert is not shown on a finishing activity, and one already showing is left alone;
        // type 0 retries uploadPhoto and type 1 retries uploadVideo with the stored path.
        if (!isFinishing() && !this.reuploadAlert.isShowing()) {
            this.reuploadAlert.show();
            AppLog.logDebug("againShow.show()...");
        }
    }

    private void takeOneShotPhoto() {
        // The one-shot callback receives the next preview frame; it clears itself, converts the
        // frame with convertPreviewFrame, and showPhotoResult decides whether to upload at once or
        // wait for confirmation.
        this.camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] frame, Camera previewCamera) {
                CameraAutoPlatformActivity.this.camera.setOneShotPreviewCallback(null);
                photoData = convertPreviewFrame(frame);
                showPhotoResult();
            }
        });
    }

    /**
     * 向设备请求拍照结果
     */
    private void requestSignPhoto() {
        // Command 12's result goes to handleSignResult; handleUploadResponse calls this after a
        // counted single stamp outside auto mode.
        AsyncTaskHelper.startDeviceCommand(12, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                handleSignResult(success, bean);
            }
        });
    }

    /**
     * 轮询设备状态，直到可以拍摄已盖章文件
     */
    private void pollPhotoStatus() {
        // Checks every 2.5 s with command 11. A success schedules another check, so polling
        // continues until the command fails. A failure with error code "2901" takes the photo of
        // the stamped document; any other failure shows the device message and posts a bean so the
        // user can shoot by hand.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean success, ZGJBean bean) {
                        if (!success) {
                            if (bean.getErrorCode().equals("2901")) {
                                statusText.setText("拍照完成");
                                takeOneShotPhoto();
                                return;
                            }
                            statusText.setText(bean.getContent() + "，请手动拍摄已盖章文件");
                            signModel.getLiveData().postValue(
                                    new SignModelBean(true, false, true, false, Boolean.FALSE));
                            return;
                        }
                        pollPhotoStatus();
                    }
                });
            }
        }, 2500L);
    }

    private void updateSignBarVisibility() {
        // The batch and single sign buttons are exclusive: a seal set up for batch sign shows only
        // the batch button.
        if (this.longRangeSign) {
            this.batchLayout.setVisibility(View.VISIBLE);
            this.signLayout.setVisibility(View.GONE);
            return;
        }
        this.batchLayout.setVisibility(View.GONE);
        this.signLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开启批量盖章流程
     */
    private void startLongRangeSign() {
        // Auto mode sends command 21, otherwise 14. On success syncedUsedTimes takes signedCount
        // so the first sync reports only this batch's stamps, firstSnap forces a snapshot on the
        // first stamp, and AppConfig.stopBatch is cleared so the batch does not end at once.
        AsyncTaskHelper.startDeviceCommand(this.isAutoMode ? 21 : 14, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                if (success) {
                    firstSnap = true;
                    syncedUsedTimes = signedCount;
                    returnAfterSign = false;
                    fileNameType = false;
                    AppConfig.stopBatch = false;
                    if (isAutoMode) {
                        statusText.setText("请放置在预览区域内进行盖章!");
                    } else {
                        statusText.setText("请放置在预览区域内进行盖章，系统将随机抓拍存证\n\n注：暂停当次可通印控仪数位屏下方按钮暂停");
                    }
                    hideAllPanels();
                    finishBatchLayout.setVisibility(View.VISIBLE);
                    return;
                }
                resetSignState();
                statusText.setText(bean.getContent());
            }
        });
    }

    /**
     * 重置签章流程状态，通过ViewModel更新界面
     */
    final void resetSignState() {
        // The photo button follows fileNameType, but once any stamp has been counted it is hidden
        // and the sign buttons stay; with no stamps and no uploaded files the sign function
        // buttons are hidden as well.
        SignModelBean bean = new SignModelBean();
        bean.setAllShow(true);
        bean.setShowSignFunctionBtn(true);
        bean.setShowPhotoConfirmBtn(false);
        bean.setShowBackBtn(true);
        if (this.fileNameType) {
            bean.setShowPhotoBtn(true);
        } else {
            bean.setShowPhotoBtn(false);
        }
        if (!this.isSingleSeal()) {
            this.hintText.setVisibility(View.VISIBLE);
            this.sealSwitchView.setVisibility(View.VISIBLE);
        }
        if (this.signedCount > 0) {
            this.titleText.setText("文件盖章");
            this.actionText.setText("继续拍照");
            bean.setShowPhotoBtn(false);
        } else if (this.signedFiles.size() == 0) {
            bean.setShowSignFunctionBtn(false);
        }
        this.signModel.getLiveData().postValue(bean);
        // The preview restarts only if a camera is held, active is set and the flow being reset is
        // not a cross stamp; signMode is read here before it becomes -1 below, so this order
        // matters.
        Camera camera = this.camera;
        if (camera != null && this.active && this.signMode != 1) {
            camera.startPreview();
        }
        this.photoData = null;
        this.signing = false;
        this.signMode = -1;
        // Re-enables the controls that lockControls disabled when the flow started.
        this.rbAutoShot.setClickable(true);
        this.rbManualShot.setClickable(true);
        this.rbLarge.setClickable(true);
        this.rbA4.setClickable(true);
        this.returnButton.setClickable(true);
    }

    private void showPhotoResult() {
        // Three outcomes: with fileNameType the confirm bar is shown; in auto-shot mode the photo
        // is processed and uploaded without asking; otherwise photoHandled is cleared and the
        // confirm bar waits for the user.
        if (this.fileNameType) {
            this.resultBar.setVisibility(View.VISIBLE);
            this.captureBar.setVisibility(View.GONE);
            return;
        }
        if (this.autoShot) {
            this.processPhotoAndUpload();
            return;
        }
        this.photoHandled = false;
        this.resultBar.setVisibility(View.VISIBLE);
        this.captureBar.setVisibility(View.GONE);
    }

    private void retakePhoto() {
        // Restarts the preview and clears the frame so the stamped document can be shot again,
        // without touching the counts or ending the stamp flow.
        this.camera.startPreview();
        this.photoData = null;
        titleText.setText("对盖章后的文件拍摄");
        statusText.setText("请拍摄已盖章文件");
        signModel.getLiveData().postValue(new SignModelBean(true, false, true, false, false));
        signing = false;
    }

    /**
     * 开启骑缝盖章流程
     */
    private void startNormalSign() {
        // A cross stamp is shot only at A4 size, so a large-size choice is switched back first.
        if (this.rbLarge.isChecked()) {
            this.rbA4.setChecked(true);
            ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
        }
        // In auto mode command 21 comes first and recording starts only after it succeeds; if
        // recording then fails to start, the seal is locked again and the screen reset.
        if (this.isAutoMode) {
            AsyncTaskHelper.startDeviceCommand(21, new AsyncTaskHelper.ZgjResultCallback() {
                @Override
                public void getResult(boolean success, ZGJBean bean) {
                    AppLog.logDebug("toZGJControl:" + JsBridgeUtil.buildStringResponse(success ? "0" : "1",
                            success ? "解锁成功" : "解锁失败", ""));
                    if (success) {
                        statusText.setText("请放置在预览区域内进行盖章!");
                        previewView.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
                            @Override
                            public void onStateChanged(int state, boolean started, String message) {
                                if (state == 0 && started) {
                                    return;
                                }
                                statusText.setText("录制开启异常，请检查设备重试");
                                lockSealAndNotify();
                                resetSignState();
                            }
                        });
                        previewView.handleRecordAction(1);
                        return;
                    }
                    resetSignState();
                    statusText.setText(bean.getContent());
                }
            });
            return;
        }
        // Outside auto mode the stamp delay is set to crossTime and recording starts first; once
        // the preview reports state 0 with success, command 13 (when infraredCrossSign is set) or
        // command 6 is sent, and its result goes to handleVideoSignResult.
        AsyncTaskHelper.setStampDelay(this.crossTime);
        previewView.setVideoStateListening(new CameraVideoPreviewlands.VideoStateListener() {
            @Override
            public void onStateChanged(int state, boolean started, String message) {
                if (state == 0 && started) {
                    if (infraredCrossSign) {
                        AsyncTaskHelper.startDeviceCommand(13, new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean bean) {
                                handleVideoSignResult(success, bean);
                            }
                        });
                        return;
                    }
                    AsyncTaskHelper.startDeviceCommand(6, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean bean) {
                            handleVideoSignResult(success, bean);
                        }
                    });
                    return;
                }
                statusText.setText("录制开启异常，请检查设备重试");
                resetSignState();
            }
        });
        previewView.handleRecordAction(1);
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // Clears the preview callback, stops the preview, then locks and releases the camera and
        // nulls the field, so openCamera opens camera 0 again on resume; the null check lets both
        // onPause and onDestroy call it.
        Camera camera = this.camera;
        if (camera != null) {
            camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.lock();
            this.camera.release();
            this.camera = null;
        }
    }

    private void requestRemoteSign(int type) {
        // SealAuthCallback receives the server's answer and continues with the same sign type.
        SealRemoteApi.checkRemoteAuth(this, token, paramId, BaseActivity.loadingDialog,
                new SealAuthCallback(this, type), sealId);
    }

    final void cancelUploadCall() {
        // Reads the field once, cancels that socket and clears the field, so a second call does
        // nothing.
        WebSocket call = this.uploadCall;
        if (call != null) {
            call.cancel();
            this.uploadCall = null;
        }
    }

    /**
     * 上报盖章计数
     */
    private void updateSealCount(final int type, int allUsedTimes, int batchUsedTimes, final boolean countSign) {
        // type is sent as a string, useSealType and sealId only when non-empty, and allUsedTimes
        // and batchUsedTimes only while signMode is 2, so single and cross counts omit them. A
        // JSONException is only printed and the object built so far is still posted.
        JSONObject object = new JSONObject();
        try {
            object.put("type", "" + type);
            object.put("applyCode", this.applyCode);
            object.put("deviceCode", SealTypes.typeZgj);
            if (!TextUtil.isEmpty(this.jsParams.getParamObj().getUseSealType())) {
                object.put("useSealType", this.jsParams.getParamObj().getUseSealType());
            }
            if (!TextUtil.isEmpty(this.sealId)) {
                object.put("sealId", this.sealId);
            }
            if (this.signMode == 2) {
                object.put("allUsedTimes", allUsedTimes);
                object.put("batchUsedTimes", batchUsedTimes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.logDebug("updateSealCountUrl:" + this.countUrl);
        // The response goes to handleUploadResponse with the same countSign and type, which
        // decides the device step that follows.
        SealRemoteApi.requestPost(this, this.countUrl, object.toString(), this.token, BaseActivity.loadingDialog,
                new SealRemoteApi.ResultCallback() {
                    @Override
                    public void getResult(boolean success, String response) {
                        handleUploadResponse(success, response, countSign, type);
                    }
                });
    }

    /**
     * 压缩录制的视频后上传
     */
    public void compressVideo(String sourcePath) {
        // The compressed file is written under the cache directory's WisdomSeal/Video folder with
        // a time-based name; that target path, not the source, is uploaded or offered for retry.
        final String targetPath = FileUtil.getCacheDirPath() + "/WisdomSeal/Video/" + TimeUtil.getTimeString()
                + "_videoCompress.mp4";
        VideoCompress.compressVideoMedium(sourcePath, targetPath, new VideoCompress.CompressListener() {
            @Override
            public void onProgress(float percent) {
                // percent feeds the bar whose maximum showProgressDialog set to 100 in onStart.
                progressBar.setProgressNum(percent, 0);
            }

            // onFail() and onSuccess() each close the progress dialog. onFail() offers a retry of the compressed
            // target path, and onSuccess() uploads that path.
            @Override
            public void onFail() {
                showReuploadAlert(targetPath, 1, "录制文件上传失败，请完成上传后继续操作");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                uploadVideo(targetPath);
            }

            @Override
            public void onStart() {
                showProgressDialog();
            }
        });
    }

    /**
     * 普通盖章结果处理
     *
     * @param success 是否盖章成功
     * @param result  设备返回的结果
     */
    private void handleSignResult(boolean success, ZGJBean result) {
        // In auto mode the seal is locked before anything else, and the result is broadcast on
        // ACTION_ZGJ on success and failure alike.
        if (isAutoMode) {
            lockSealAndNotify();
        }
        broadcastSignResult(success, result);
        // On success the flow moves to photographing the stamped document: auto-shot hides the
        // seal switch and polls the device until the photo can be taken, while manual shot asks
        // the user to press the photo button.
        if (success) {
            returnAfterSign = false;
            fileNameType = false;
            signModel.getLiveData().postValue(new SignModelBean(false, false, true, false, false));
            signing = false;
            titleText.setText("对盖章后的文件拍摄");
            if (autoShot) {
                sealSwitchView.setVisibility(View.GONE);
                statusText.setText("请把印控仪移出摄像头外,进行盖章文件拍摄。");
                pollPhotoStatus();
                return;
            }
            statusText.setText("请对准已经盖章的文件，点击‘拍照按钮’进行拍照");
            signModel.getLiveData().postValue(new SignModelBean(true, false, true, false, false));
            return;
        }
        // On failure the screen resets and the device's content message is shown.
        resetSignState();
        if (!result.getStatus().equals("2801") &&
                !result.getStatus().equals("2802") &&
                !result.getStatus().equals("2803")) {
            statusText.setText(result.getContent());
            return;
        }
        statusText.setText(result.getContent());
    }

    /**
     * 切换印章
     */
    private void switchSeal(final SealBean.SealData seal) {
        // Checks in order: the seal must carry an instrument serial, be bound to this device's id
        // and have surplus uses left; the first failed check shows a toast and stops.
        if (TextUtil.isEmpty(seal.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (!seal.checkSerialNumber(DeviceIdUtils.getDeviceId(this))) {
            ToastUtil.show(this, "当前设备未绑定该印章");
            return;
        }
        if (seal.getSurplusTimes() <= 0) {
            ToastUtil.show(this, "您的授权盖章次数已用完！");
            return;
        }
        // When the seal sits on the device already connected, only the seal data change (when the
        // id differs) and no reconnect happens.
        if (seal.getInstrumentSn().equals(AppConfig.macAddress) && AppConfig.connected) {
            if (!this.sealId.equals(seal.getSealId())) {
                this.applySealData(seal);
            }
            return;
        }
        // Otherwise the data are applied, command -1 is sent and, 200 ms after its result,
        // ActivityHandler message 14 connects to the new seal's device with command 0.
        this.applySealData(seal);
        this.showProgress();
        AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                Message message = eventHandler.obtainMessage();
                message.obj = seal;
                message.what = 14;
                eventHandler.sendMessageDelayed(message, 200L);
            }
        });
    }

    final void postSealSelect() {
        // Run when a server answer is "401": shows the account-logged-in-elsewhere toast, returns
        // result false to the caller and exits through exitSign.
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        exitSign();
    }

    /**
     * 处理盖章计数上报的返回结果
     */
    private void handleUploadResponse(boolean success, String response, boolean countSign, int type) {
        if (success) {
            // A successful response is parsed into AndroidToJsStringBean; an unparseable body
            // shows an error tip and resets.
            AndroidToJsStringBean bean = (AndroidToJsStringBean) JsonUtil.getInstance().fromJson(response,
                    AndroidToJsStringBean.class);
            if (bean == null) {
                TipDialog.show("服务数据解析异常", WaitDialog.TYPE.ERROR);
                resetSignState();
                return;
            }
            // For a counted request, code "-2" turns off cross sign and "-3" turns off batch sign
            // for this screen; any other non-zero code shows the server message and resets.
            if (countSign) {
                if (!bean.getCode().equals("0")) {
                    if (bean.getCode().equals("-2")) {
                        crossEnabled = false;
                        resetSignState();
                        statusText.setText("当前系统不支持骑缝盖章");
                        return;
                    }
                    if (bean.getCode().equals("-3")) {
                        longRangeSign = false;
                        resetSignState();
                        statusText.setText("当前系统不支持批量盖章");
                        return;
                    }
                    ToastUtil.show(this, bean.getMessage());
                    resetSignState();
                    return;
                }
                AppLog.logDebug("toSignType" + type);
                this.countFailures = 0;
                // Single and cross stamps (type 0 and 1) are counted here, batch stamps as they
                // occur. For example usedTimes 30, signedCount 0 and remainTimes 5 become a used
                // display of 31 and 4 remaining.
                if (type < 2) {
                    signedCount++;
                    Log.i("hexy", "updateCountAfter userdSignNumber-->" + signedCount);
                    usedCountText.setText("" + (usedTimes + signedCount));
                    remainTimes--;
                    remainCountText.setText("" + remainTimes);
                }
                // The device step starts only after the server accepts the count: type 0 unlocks
                // in auto mode or requests the photo result, type 1 starts the cross stamp, type 2
                // starts the batch.
                if (type == 0) {
                    if (isAutoMode) {
                        unlockNormalSeal();
                        return;
                    }
                    requestSignPhoto();
                    return;
                }
                if (type == 1) {
                    startNormalSign();
                    return;
                }
                if (type == 2) {
                    startLongRangeSign();
                    return;
                }
            } else if (bean.getCode().equals("-3")) {
                AppConfig.stopBatch = true;
            }
            return;
        }
        // A failed batch sync only counts: with countFailures at 0, 1 and 2 nothing else happens,
        // and the fourth failure finds 3 and sets AppConfig.stopBatch.
        if (!countSign) {
            int failures = this.countFailures;
            if (failures > 2) {
                AppConfig.stopBatch = true;
            }
            this.countFailures = failures + 1;
            return;
        }
        // A failed counted request with "401" exits through postSealSelect; other failures show
        // the message and reset.
        if (response.equals("401")) {
            this.postSealSelect();
            return;
        }
        ToastUtil.show(this, response);
        this.resetSignState();
    }

    /**
     * 生成下一次随机抓拍的盖章序号
     */
    private void randomizeSnapCount(boolean first) {
        // Draws 0 to 9 and adds signedCount; on the first draw a 1 becomes 2, so the first offset
        // is never 1. Example: signedCount 1 and a first draw of 1 give target 3; a later draw of
        // 0 sets the target to the current count, and the next stamp replaces it without a
        // snapshot.
        int nextInt = new Random().nextInt(10);
        this.snapTarget = nextInt;
        if (first && nextInt == 1) {
            this.snapTarget = nextInt + 1;
        }
        this.snapTarget += this.signedCount;
        Log.i("hexy", "randomSnap-->" + this.snapTarget);
    }

    private void syncSignNumber() {
        AppLog.logDebug("=====updateSignNumber=====");
        int used = this.usedTimes;
        // allUsedTimes is the stored used count plus the stamps counted on this screen.
        // batchUsedTimes is signedCount minus the value at the last sync. For example, with
        // usedTimes 30, syncedUsedTimes 0 and signedCount 10, the values sent are 40 and 10, and
        // syncedUsedTimes then becomes 10. countSign is false, so a failure only counts toward
        // countFailures and does not reset the screen.
        this.signSeal(2, used + this.signedCount, this.signedCount - this.syncedUsedTimes, false, false);
        this.syncedUsedTimes = this.signedCount;
    }

    private void hideAllPanels() {
        // applySignModel calls this first, so each bean shows only the panels it asks for.
        this.crossSignLayout.setVisibility(View.GONE);
        this.signLayout.setVisibility(View.GONE);
        this.batchLayout.setVisibility(View.GONE);
        this.returnButton.setVisibility(View.GONE);
        this.finishLayout.setVisibility(View.GONE);
        this.finishBatchLayout.setVisibility(View.GONE);
        this.photoLayout.setVisibility(View.GONE);
    }

    /**
     * 停止录制并上传录制的视频
     */
    private void stopVideoRecord() {
        // The uncompressed file at the preview's save path is uploaded, unlike the cross-stamp
        // path, which compresses first.
        this.recording = false;
        CameraVideoPreviewlands preview = this.previewView;
        if (preview != null) {
            preview.stopRecording();
            this.uploadVideo(this.previewView.getVideoSavePath());
        }
    }

    /**
     * 批量盖章时随机抓拍一帧并上传
     */
    private void takePreviewFrame() {
        // The converted frame is uploaded with applyCode and replenishState and no result of that
        // upload is handled here; snapping is cleared before the upload starts so the next
        // snapshot can be requested.
        this.snapping = true;
        this.camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] frame, Camera previewCamera) {
                AppLog.logDebug("===========onPreviewFrame============:" + frame.length);
                CameraAutoPlatformActivity.this.camera.setOneShotPreviewCallback(null);
                byte[] converted = convertPreviewFrame(frame);
                snapping = false;
                HttpHelper2.uploadImage(uploadUrl, applyCode, replenishState, converted);
            }
        });
    }

    private void initSignUi() {
        // photoGraph decides whether the flow starts by shooting the unstamped document; without
        // it fileNameType is cleared and the user goes straight to stamping.
        if (this.photoGraph) {
            this.titleText.setText("拍摄未盖章的文件");
            this.statusText.setText("请对准待盖章文件");
        } else {
            this.fileNameType = false;
            this.titleText.setText("文件盖章");
            this.statusText.setText("请操作按钮进行盖章");
        }
        if (this.cameraSwitchEnabled) {
            this.cameraSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            this.cameraSwitchLayout.setVisibility(View.GONE);
        }
        // A batch-capable seal hides the auto-shot choice and forces manual shot; otherwise the
        // configured default is checked.
        if (this.longRangeSign) {
            this.rbAutoShot.setVisibility(View.GONE);
            this.rbManualShot.setChecked(true);
        } else if (this.autoShot) {
            this.rbAutoShot.setChecked(true);
        } else {
            this.rbManualShot.setChecked(true);
        }
        this.signModel.getLiveData().postValue(new SignModelBean(true, false, true, false, true));
    }

    private void lockControls() {
        // autoShot is read from the radio at the moment a flow starts, and the size and shot
        // radios and the return button stay locked until resetSignState unlocks them.
        this.autoShot = this.rbAutoShot.isChecked();
        this.actionText.setText("拍照");
        this.rbAutoShot.setClickable(false);
        this.rbManualShot.setClickable(false);
        this.returnButton.setClickable(false);
        this.rbA4.setClickable(false);
        this.rbLarge.setClickable(false);
        this.titleText.setText("文件盖章");
    }

    private void finishStopBack() {
        // Returns result true with isStopBack set; the finish itself goes through message 8, which
        // sends command -1 before finish().
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        this.setResult(RESULT_OK, intent);
        this.scheduleFinish();
    }

    private void registerSignReceiver() {
        // Registered as not exported, so broadcasts from other apps do not reach it; onDestroy
        // unregisters it.
        this.signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_SIGN);
        ContextCompat.registerReceiver(this, this.signReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 打开相机并绑定预览界面
     */
    private void openCamera() {
        // Camera 0 is opened only while no camera is held. Each call replaces the preview view
        // in previewContainer.
        if (this.camera == null) {
            this.camera = Camera.open(0);
        }
        if (this.previewView != null) {
            this.previewContainer.removeView(this.previewView);
        }
        // A new preview view is built around the current camera each time, so after a release and
        // reopen the view uses the newly opened camera.
        this.previewView = new CameraVideoPreviewlands(this, this.camera, this.previewContainer);
        this.previewContainer.addView(this.previewView);
        this.cameraOpened = true;
    }

    /**
     * 读取盖章参数
     */
    private void loadParams() {
        AppConfig.connected = true;
        // Every setting comes from AppConfig.currentBean's param object; text flags are on when
        // equal to "1", except autoShot, which is on when the default camera is "2".
        this.videoEnabled = AppConfig.currentBean.getParamObj().getVideoState() == 1;
        AppLog.logInfo("=================s视频录制状态==========：" + AppConfig.currentBean.getParamObj().getVideoState()
                + " " + this.videoEnabled);
        this.uploadUrl = AppConfig.currentBean.getParamObj().getUploadUrl();
        this.countUrl = AppConfig.currentBean.getParamObj().getUrl();
        this.paramId = AppConfig.currentBean.getParamObj().getId();
        this.webSocketUrl = AppConfig.currentBean.getParamObj().getWebSocketUrl();
        this.remoteUserName = AppConfig.currentBean.getParamObj().getRemoteUserName();
        this.remainTimes = AppConfig.currentBean.getParamObj().getUseTimes();
        this.usedTimes = AppConfig.currentBean.getParamObj().getUsedTimes();
        this.replenishState = AppConfig.currentBean.getParamObj().getReplenishState();
        this.photoGraph = AppConfig.currentBean.getParamObj().getPhotoGraph().equals("1");
        this.autoShot = AppConfig.currentBean.getParamObj().getDefaultCamera().equals("2");
        this.infraredCrossSign = AppConfig.currentBean.getParamObj().getInfraredCrossSign().equals("1");
        this.cameraSwitchEnabled = AppConfig.currentBean.getParamObj().getCameraSwicth().equals("1");
        this.crossEnabled = AppConfig.currentBean.getParamObj().getIfCross().equals("1");
        this.longRangeSign = AppConfig.currentBean.getParamObj().getLongRangeSign().equals("1");
        this.remotePush = AppConfig.currentBean.getParamObj().getRemotePush().equals("1");
        this.pauseEnabled = AppConfig.currentBean.getParamObj().getIfPause().equals("1");
        this.crossTime = AppConfig.currentBean.getParamObj().getCrossTime();
        this.ownerCode = AppConfig.currentBean.getParamObj().getOwnerCode();
        this.jsParams = AppConfig.currentBean;
        // Choosing the large size restarts the preview and allows showing the extra panel; leaving
        // it unchecks and locks the extra choice, so the panel is hidden.
        this.rbLarge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                previewView.restartPreview(checked);
                if (checked) {
                    rbExtraShow.setClickable(true);
                    return;
                }
                rbExtraShow.setClickable(false);
                rbExtraShow.setChecked(false);
                rbExtraHide.setChecked(true);
            }
        });
        this.rbExtraShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    extraLayout.setVisibility(View.VISIBLE);
                    return;
                }
                extraLayout.setVisibility(View.GONE);
            }
        });
        // Shows the counts and builds the starting UI, which needs the values read above.
        this.updateCountViews();
    }

    /**
     * 监听印控仪的盖章回调
     */
    private void initSealDevice() {
        // Device callbacks reach the screen through this listener. autoStamp counts batch stamps
        // on the UI thread only while signMode is 2; handBack carries a JSON result that
        // handleSignStatus dispatches by mode. The remaining callbacks are ignored.
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoStamp(String data) {
                Log.e("hexy", "[CameraAutoPlatform] initSealDevice autoStamp " + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (signMode == 2) {
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - lastStampTime >= 800L) {
                                lastStampTime = currentTimeMillis;
                                signedCount++;
                                AppLog.logDebug("userdSignNumber-->" + signedCount);
                                usedCountText.setText("" + (usedTimes + signedCount));
                                // Reaching the remaining count, or a stop request, ends the
                                // batch. The counting below still runs for this stamp.
                                if (signedCount >= remainTimes || AppConfig.stopBatch) {
                                    endBatchSign(false);
                                }
                                // Every tenth stamp is synced: at signedCount 10 with usedTimes 30
                                // and syncedUsedTimes 0 the request carries 40 and 10.
                                if (signedCount % 10 == 0) {
                                    syncSignNumber();
                                }
                                // Same snapshot steps as onSealStamped; a stamp that has passed
                                // the target picks a new one without a snapshot.
                                if (firstSnap || signedCount == snapTarget) {
                                    randomizeSnapCount(firstSnap);
                                    firstSnap = false;
                                    startPreviewCallback();
                                }
                                if (signedCount > snapTarget) {
                                    randomizeSnapCount(false);
                                    return;
                                }
                            } else {
                                Log.i("hexy", "==请勿多次点击" + signedCount);
                            }
                        }
                    }
                });
            }

            @Override
            public void handBack(int code, String data) {
                Log.i("hexy", "handBack" + code + " " + data);
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastStampTime >= 800L) {
                    lastStampTime = currentTimeMillis;
                    AppLog.logDebug("盖章：handBack:" + code + " " + data);
                    ZGJBean bean = JSON.parseObject(data, ZGJBean.class);
                    // Only status "1" counts as success. An unparseable payload (null bean) is
                    // dropped.
                    if (bean == null) {
                        return;
                    }
                    if (TextUtils.equals(bean.getStatus(), "1")) {
                        handleSignStatus(true, bean);
                        return;
                    }
                    handleSignStatus(false, bean);
                }
            }

            @Override
            public void autoLoction(String data) {
            }

            @Override
            public void automaticMove(String data) {
            }

            @Override
            public void automaticStatic(String data) {
            }

            @Override
            public void sealIllegalUse(String data) {
            }

            @Override
            public void tiltGive(String data) {
            }
        });
    }

    final void fetchSignStatus(int type) {
        // The socket reports progress to SealStatusCallback, which stores the connection and
        // continues or stops the flow.
        SealRemoteApi.connectWebSocket(this, this.webSocketUrl, this.paramId, new SealStatusCallback(this, type));
    }

    private void bindViews() {
        this.sealNameText = this.findViewById(2131231623);
        this.sealSwitchView = this.findViewById(2131231537);
        this.hintText = this.findViewById(2131231595);
        this.bindPreviewView();
        this.finishLayout = this.findViewById(2131230965);
        this.previewContainer = this.findViewById(2131230923);
        this.extraLayout = this.findViewById(2131231369);
        this.cameraSelectView = this.findViewById(2131231194);
        this.captureBar = this.findViewById(2131231221);
        this.resultBar = this.findViewById(2131231508);
        this.photoLayout = this.findViewById(2131231507);
        this.actionText = this.findViewById(2131231626);
        this.cameraSwitchLayout = this.findViewById(2131231197);
        this.videoSwitchLayout = this.findViewById(2131231198);
        this.extraSwitchLayout = this.findViewById(2131231196);
        this.signLayout = this.findViewById(2131231536);
        this.crossSignLayout = this.findViewById(2131231535);
        this.batchLayout = this.findViewById(2131231532);
        this.returnButton = this.findViewById(2131230904);
        this.finishBatchLayout = this.findViewById(2131231533);
        this.againShotLayout = this.findViewById(2131230907);
        this.commitShotLayout = this.findViewById(2131230908);
        this.statusLayout = this.findViewById(2131230924);
        this.statusText = this.findViewById(2131230925);
        this.titleText = this.findViewById(2131231620);
        this.remainCountText = this.findViewById(2131231619);
        this.usedCountText = this.findViewById(2131231621);
        this.rbAutoShot = this.findViewById(2131231355);
        this.rbManualShot = this.findViewById(2131231357);
        this.rbA4 = this.findViewById(2131231354);
        this.rbLarge = this.findViewById(2131231353);
        this.rbExtraShow = this.findViewById(2131231358);
        this.rbExtraHide = this.findViewById(2131231356);
        this.signModel = ViewModelProviders.of(this).get(CameraSignModel.class);
        // The observer is tied to this activity's lifecycle, so beans posted with postValue from
        // any thread are rendered by applySignModel on the main thread.
        this.signModel.getLiveData().observe(this, new Observer<SignModelBean>() {
            @Override
            public void onChanged(SignModelBean bean) {
                applySignModel(bean);
            }
        });
        this.sealSwitchView.setOnClickListener(this);
    }

    /**
     * 更新次数及印章名称显示
     */
    private void updateCountViews() {
        // -99 is shown as unlimited and 40000 is stored, so the batch end check signedCount >=
        // remainTimes still has a number to compare.
        if (this.remainTimes == -99) {
            this.remainTimes = 40000;
            this.remainCountText.setText("无限制");
        } else {
            this.remainCountText.setText("" + this.remainTimes);
        }
        this.sealNameText.setText(this.sealName);
        this.usedCountText.setText("" + this.usedTimes);
        // A new list per call, so a seal switch through applySealData also drops the uploaded-file
        // history that resetSignState checks.
        this.signedFiles = new ArrayList<>();
        this.initSignUi();
    }

    private void bindPreviewView() {
        this.photoReview = this.findViewById(2131231246);
    }

    /**
     * 上锁印章并记录结果
     */
    private void lockSealAndNotify() {
        // Command 22 is sent with the loading dialog; if it succeeds, command 22 is sent again
        // without it. A failure of the first send shows the prompt to place the seal inside the
        // preview area.
        AsyncTaskHelper.startDeviceCommandWithDialog(BaseActivity.loadingDialog, 22, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                if (success) {
                    AsyncTaskHelper.startDeviceCommand(22, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean locked, ZGJBean lockBean) {
                            if (locked) {
                                JsBridgeUtil.buildStringResponse("0", "锁章成功", "");
                                return;
                            }
                            JsBridgeUtil.buildStringResponse("1", "锁章失败", "");
                        }
                    });
                    return;
                }
                statusText.setText("请将印章放置在预览区域范围内进行！");
            }
        });
    }

    /**
     * 按当前盖章模式分发设备回调结果
     */
    private void handleSignStatus(final boolean success, final ZGJBean bean) {
        // Runs on the UI thread and dispatches by signMode: 0 to handleSignResult, 1 to
        // handleVideoSignResult, 2 to a broadcast plus onSealStamped. Any other mode, such as -1
        // after a reset, drops the result.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mode = signMode;
                if (mode != 0) {
                    if (mode != 1) {
                        if (mode != 2) {
                            return;
                        }
                        broadcastSignResult(success, bean);
                        onSealStamped();
                        return;
                    }
                    handleVideoSignResult(success, bean);
                    return;
                }
                handleSignResult(success, bean);
            }
        });
    }

    /**
     * 结束批量盖章
     */
    private void endBatchSign(final boolean manual) {
        AppLog.logDebug("===============结束批量盖章overBatchSign=============" + manual);
        // Auto mode sends command 22, otherwise 15. Success syncs the last counts, hides the
        // finish-batch button and resets. A failure is reported only for a manual end: error
        // "1005" keeps the batch on screen for another try, other errors reset; a failed automatic
        // end shows nothing.
        AsyncTaskHelper.startDeviceCommand(isAutoMode ? 22 : 15, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                if (success) {
                    syncSignNumber();
                    finishBatchLayout.setVisibility(View.GONE);
                    resetSignState();
                    return;
                }
                if (manual) {
                    if (bean.getErrorCode().equals("1005")) {
                        ToastUtil.show(CameraAutoPlatformActivity.this, "任务超时请重新结束批量盖章");
                        return;
                    }
                    ToastUtil.show(CameraAutoPlatformActivity.this, bean.getContent());
                    resetSignState();
                }
            }
        });
    }

    private void uploadVideo(final String path) {
        AppLog.logDebug("uploadVideo path:" + path);
        // uploadVideoUrl, token and applyCode come from BaseActivity. Every failure, including a
        // non-zero code, offers a retry of the same path through the reupload alert.
        HttpHelper2.uploadFile(this, this.token, this.uploadVideoUrl, path, this.applyCode, this.replenishState,
                BaseActivity.loadingDialog, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String message) {
                AppLog.logDebug("uploadVideo onFailure:" + message);
                ToastUtil.show(CameraAutoPlatformActivity.this, message);
                showReuploadAlert(path, 1, "录制文件上传失败，请完成上传后继续操作");
            }

            @Override
            public void onSuccess(String response) {
                // In this handler, a response that fails to parse is logged and a reupload alert
                // follows. The photo upload handler catches all exceptions and offers a
                // retry.
                try {
                    AppLog.logDebug("uploadVideo onResponse:" + response);
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    // On code "0" the files under AppPaths.baseDir are deleted, the uploaded path
                    // is stored in AppConfig.stampResult as a video result, a type 5 ACTION_ZGJ
                    // broadcast is sent and the upload is recorded in signedFiles before the
                    // reset.
                    if (code.equals("0")) {
                        KeyFileManager.deleteRecursively(new File(AppPaths.baseDir));
                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                        bean.setImgUrl(object.getJSONObject("data").getString("filePath"));
                        bean.setFileNameType(fileNameType);
                        bean.setIsVideo("1");
                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", bean);
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);
                        signedFiles.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                        statusText.setText("");
                        resetSignState();
                        return;
                    }
                    ToastUtil.show(CameraAutoPlatformActivity.this, msg);
                    showReuploadAlert(path, 1, "录制文件上传失败，请完成上传后继续操作");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformActivity.this, "解析异常");
                    showReuploadAlert(path, 1, "录制文件上传失败，请完成上传后继续操作");
                }
            }
        });
    }

    private void onSealStamped() {
        // Counts a batch stamp reported through handBack. The limit check follows the increment,
        // so with remainTimes 5 the fifth stamp ends the batch; remainTimes is not decremented
        // here, only the used display grows.
        this.signedCount++;
        Log.i("hexy", "userdSignNumber-->" + this.signedCount);
        this.usedCountText.setText("" + (this.usedTimes + this.signedCount));
        if (this.signedCount >= this.remainTimes || AppConfig.stopBatch) {
            this.endBatchSign(false);
        }
        if (this.signedCount % 10 == 0) {
            this.syncSignNumber();
        }
        // 随机抓拍
        boolean first = this.firstSnap;
        if (first || this.signedCount == this.snapTarget) {
            this.randomizeSnapCount(first);
            this.firstSnap = false;
            this.startPreviewCallback();
        }
        // A target already passed, as after an offset of 0, is replaced without taking a snapshot.
        if (this.signedCount > this.snapTarget) {
            this.randomizeSnapCount(false);
        }
    }

    private void uploadPhoto(final String path) {
        // path is the JSON payload built by processPhotoAndUpload and posted to uploadUrl; a retry
        // resends the same payload.
        HttpHelper2.postJsonWithDialog(this, this.uploadUrl, path, this.token, BaseActivity.loadingDialog,
                new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtil.show(CameraAutoPlatformActivity.this, message);
                showReuploadAlert(path, 0, "拍照文件上传失败，请完成上传后继续操作");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    // On code "0" the data field is read as UPImgRsp and copied into the result
                    // bean with the seal name and code, stored in AppConfig.stampResult and
                    // announced with a type 5 broadcast; any exception, including a missing data
                    // field, offers a retry.
                    if (code.equals("0")) {
                        AppLog.logDebug("===========上传成功=========");
                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                        String data = object.getString("data");
                        UPImgRsp rsp = (UPImgRsp) JsonUtil.getInstance().fromJson(data, UPImgRsp.class);
                        bean.setImgUrl(rsp.getFilePath());
                        bean.setFileId(rsp.getFileId());
                        bean.setSealId(rsp.getSealId());
                        bean.setSuffixName("jpg");
                        bean.setFileState(rsp.getFileState());
                        bean.setFileNameType(fileNameType);
                        bean.setSealName(sealName);
                        bean.setSealCode(sealCode);
                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", bean);
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);
                        signedFiles.add(new AndroidToJsListBean.DataBean(fileNameType, "", "", ""));
                        resetSignState();
                        return;
                    }
                    ToastUtil.show(CameraAutoPlatformActivity.this, msg);
                    showReuploadAlert(path, 0, "拍照文件上传失败，请完成上传后继续操作");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformActivity.this, "解析异常");
                    showReuploadAlert(path, 0, "拍照文件上传失败，请完成上传后继续操作");
                }
            }
        });
    }

    private void unlockNormalSeal() {
        // Used for a counted single stamp in auto mode; on success the user is told to stamp by
        // hand inside the preview area, and a failure is only logged.
        AsyncTaskHelper.startDeviceCommand(21, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                AppLog.logDebug("putong:" + JsBridgeUtil.buildStringResponse(success ? "0" : "1",
                        success ? "解锁成功" : "解锁失败", ""));
                if (success) {
                    statusText.setText("请将印章放置在预览区域范围内进行手动盖章！");
                }
            }
        });
    }

    /**
     * 骑缝盖章结果处理
     *
     * @param success 是否盖章成功
     * @param result  设备返回的结果
     */
    private void handleVideoSignResult(boolean success, ZGJBean result) {
        // As in handleSignResult, auto mode locks first and the result is broadcast on success and
        // failure alike.
        if (isAutoMode) {
            lockSealAndNotify();
        }
        broadcastSignResult(success, result);
        if (success) {
            returnAfterSign = false;
            fileNameType = false;
            // Auto mode stops recording at once and compresses the file; an empty save path is
            // reported as a press that was too short and the screen resets.
            if (isAutoMode) {
                previewView.handleRecordAction(2);
                if (!TextUtils.isEmpty(previewView.getVideoSavePath())) {
                    compressVideo(previewView.getVideoSavePath());
                    return;
                }
                ToastUtil.show(this, "按压时间太短");
                resetSignState();
                return;
            }
            // Outside auto mode recording continues for crossTime seconds; each tick updates the
            // text, and the tick whose value is "0" stops recording and compresses the file.
            statusText.setText("请在" + crossTime + "秒内完成完成骑缝盖章...");
            CountdownTimer.start(crossTime, new CountdownTimer.CountdownListener() {
                @Override
                public void getResult(boolean finished, String countdownValue) {
                    if (!finished) {
                        statusText.setText("请在" + countdownValue + "秒内完成骑缝盖章...");
                        // 倒计时结束，停止录制并处理视频
                        if (countdownValue.equals("0")) {
                            previewView.handleRecordAction(2);
                            String videoPath = previewView.getVideoSavePath();
                            compressVideo(videoPath);
                        }
                    }
                }
            });
            return;
        }
        // On failure recording stops and local files are deleted; only outside auto mode is the
        // screen reset before the device message is shown.
        previewView.handleRecordAction(2);
        KeyFileManager.deleteRecursively(new File(AppPaths.baseDir));
        if (!isAutoMode) {
            resetSignState();
        }
        if (!result.getStatus().equals("2801") &&
                !result.getStatus().equals("2802") &&
                !result.getStatus().equals("2803")) {
            statusText.setText(result.getContent());
            return;
        }
        statusText.setText(result.getContent());
    }

    private void updateCrossButton() {
        if (this.crossEnabled) {
            this.crossSignLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.crossSignLayout.setVisibility(View.GONE);
    }

    /**
     * 根据ViewModel状态显示或隐藏界面
     */
    private void applySignModel(SignModelBean bean) {
        this.hideAllPanels();
        // With allShow false everything stays hidden by hideAllPanels.
        if (bean.getAllShow()) {
            if (bean.getShowPhotoBtn()) {
                this.photoLayout.setVisibility(View.VISIBLE);
            } else {
                this.photoLayout.setVisibility(View.GONE);
            }
            // While a photo waits for confirmation the size radios are locked, so the frame size
            // cannot change under the shot.
            if (bean.getShowPhotoConfirmBtn()) {
                this.resultBar.setVisibility(View.VISIBLE);
                this.captureBar.setVisibility(View.GONE);
                this.rbA4.setClickable(false);
                this.rbLarge.setClickable(false);
            } else {
                this.rbA4.setClickable(true);
                this.rbLarge.setClickable(true);
                this.resultBar.setVisibility(View.GONE);
                this.captureBar.setVisibility(View.VISIBLE);
            }
            if (bean.getShowSignFunctionBtn()) {
                this.updateCrossButton();
                this.updateSignBarVisibility();
                // The finish button appears only once a stamp has been counted.
                if (this.signedCount > 0) {
                    this.finishLayout.setVisibility(View.VISIBLE);
                } else {
                    this.finishLayout.setVisibility(View.GONE);
                }
            } else {
                this.signLayout.setVisibility(View.GONE);
                this.crossSignLayout.setVisibility(View.GONE);
                this.batchLayout.setVisibility(View.GONE);
                this.finishBatchLayout.setVisibility(View.GONE);
            }
            // The return button follows the pause setting, not the bean's back-button flag.
            if (this.pauseEnabled) {
                this.returnButton.setVisibility(View.VISIBLE);
                return;
            }
            this.returnButton.setVisibility(View.GONE);
        }
    }

    private void postSealSelectRefresh() {
        // Message 11 makes ActivityHandler call loadSealList, whose choice goes to switchSeal.
        Message message = this.eventHandler.obtainMessage();
        message.what = 11;
        this.eventHandler.sendMessage(message);
    }

    /**
     * 重新连接设备
     */
    private void refreshSealStatus() {
        this.showProgress();
        // Run by message 12 from the reconnect dialog; command 0's result sets
        // AppConfig.connected, and a success resets the screen.
        AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean success, ZGJBean bean) {
                dismissProgress();
                AppConfig.connected = success;
                ToastUtil.show(CameraAutoPlatformActivity.this, bean.getContent());
                if (success) {
                    resetSignState();
                    return;
                }
                ToastUtil.show(CameraAutoPlatformActivity.this, bean.getContent());
            }
        });
    }

    /**
     * 切换印章后连接失败时弹出重新连接弹窗
     */
    private void showReconnectDialog() {
        String cancelText = this.returnAfterSign ? "返回" : "结束盖章";
        this.reconnectAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行",
                cancelText, null, new String[]{"重新连接"}, this, AlertViewLand.Style.Alert, new AlertActionListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // Position 0 is the reconnect item: message 12 after 300 ms calls
                // refreshSealStatus. The cancel choice (-1) leaves through finishStopBack when
                // returnAfterSign is set, otherwise with result true.
                if (position != -1) {
                    if (position != 0) {
                        return;
                    }
                    eventHandler.sendEmptyMessageDelayed(12, 300L);
                    return;
                }
                if (returnAfterSign) {
                    finishStopBack();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(RESULT_OK, intent);
                scheduleFinish();
            }
        });
        this.reconnectAlert.show();
    }

    /**
     * 切换到所选印章并重置计数
     */
    private void applySealData(SealBean.SealData data) {
        // Counts, the debounce time and the sync base restart from zero for the new seal,
        // isAutoMode comes from the seal, and AppConfig.macAddress takes its instrument serial for
        // the next connection.
        this.signedCount = 0;
        this.sealName = data.getSealName();
        this.sealId = data.getSealId();
        this.responded = false;
        this.isAutoMode = data.isZGJAuto();
        this.remainTimes = data.getSurplusTimes();
        this.usedTimes = data.getUsedTimes();
        AppConfig.macAddress = data.getInstrumentSn();
        this.syncedUsedTimes = 0;
        this.lastStampTime = 0L;
        this.signing = false;
        this.photoHandled = true;
        this.updateCountViews();
    }

    /**
     * 处理拍摄的照片并上传
     */
    private void processPhotoAndUpload() {
        byte[] data = this.photoData;
        if (data != null && data.length > 0) {
            // The frame is saved to a file, rotated by 0 and saved again, compressed by Luban,
            // encoded by compressImage, wrapped into JSON by processJsonWithoutWrap and posted by
            // uploadPhoto. Each failure shows a toast; the Luban and encoding failures also reset
            // the screen.
            AsyncTaskHelper.saveImageBytes(BaseActivity.loadingDialog, data, new FileResultCallback() {
                @Override
                public void getResult(boolean success, String filePath) {
                    if (success) {
                        BitmapUtil.saveBitmap(BitmapUtil.rotateBitmap(0, BitmapFactory.decodeFile(filePath)), filePath);
                        // Luban leaves files under 2048 KB uncompressed and skips .gif paths;
                        // output goes to a .nomedia folder under AppPaths.baseDir.
                        Luban.with(CameraAutoPlatformActivity.this).load(filePath).ignoreBy(2048)
                                .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                                .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                            }
                        }).setCompressListener(new OnCompressListener() {
                            @Override
                            public void onError(int index, Throwable throwable) {
                                dismissLoading();
                                ToastUtil.show(CameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                resetSignState();
                            }

                            @Override
                            public void onSuccess(int index, final File file) {
                                dismissLoading();
                                AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                                AsyncTaskHelper.compressImage(BaseActivity.loadingDialog, file,
                                        new AsyncTaskHelper.StringResultCallback() {
                                    @Override
                                    public void getResult(boolean compressed, String encoded) {
                                        if (compressed) {
                                            photoHandled = true;
                                            // The suffix is the file name after its first dot:
                                            // "a.jpg" gives "jpg", "a.b.jpg" gives "b.jpg".
                                            AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(fileNameType,
                                                    file.getName().substring(file.getName().indexOf(".") + 1), file.getName(),
                                                    encoded);
                                            bean.setApplyCode(applyCode);
                                            bean.setSealId(sealId);
                                            bean.setReplenishState(jsParams.getParamObj().getReplenishState());
                                            bean.setReplenishCode(jsParams.getParamObj().getReplenishCode());
                                            AsyncTaskHelper.processJsonWithoutWrap(BaseActivity.loadingDialog, bean,
                                                    new AsyncTaskHelper.StringResultCallback() {
                                                @Override
                                                public void getResult(boolean processed, String result) {
                                                    if (processed) {
                                                        uploadPhoto(result);
                                                        return;
                                                    }
                                                    ToastUtil.show(CameraAutoPlatformActivity.this, result);
                                                    resetSignState();
                                                }
                                            });
                                            return;
                                        }
                                        ToastUtil.show(CameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                        resetSignState();
                                    }
                                });
                            }

                            @Override
                            public void onStart() {
                                BaseActivity.loadingDialog.show();
                            }
                        }).launch();
                        return;
                    }
                    dismissLoading();
                    ToastUtil.show(CameraAutoPlatformActivity.this, "照片处理异常");
                }
            });
            return;
        }
        // Without frame data nothing is uploaded and the user is asked to shoot again.
        this.dismissLoading();
        ToastUtil.show(this, "无照片数据,请重新拍照");
    }

    /**
     * 广播盖章结果
     */
    private void broadcastSignResult(boolean success, ZGJBean bean) {
        // Type 2 marks a sign result or exit; uploads use type 5. The message key is the same one
        // every exit broadcast in this class uses.
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", success);
        intent.putExtra("ZGJ_flag_type", 2);
        intent.putExtra("ZGJ_flag_mesaage", bean.getContent());
        sendBroadcast(intent);
    }

    private void bindClickListeners() {
        this.finishLayout.setOnClickListener(this);
        this.signLayout.setOnClickListener(this);
        this.photoLayout.setOnClickListener(this);
        this.commitShotLayout.setOnClickListener(this);
        this.againShotLayout.setOnClickListener(this);
        this.crossSignLayout.setOnClickListener(this);
        this.batchLayout.setOnClickListener(this);
        this.returnButton.setOnClickListener(this);
        this.finishBatchLayout.setOnClickListener(this);
    }

    final void showEndSignDialog() {
        // Results -2 and 0 let the user shoot the document again; -1 broadcasts the termination
        // and exits; any other result only closes the dialog.
        this.confirmDialog = DialogHelper.showConfirmDialog(this, AppConstants.endSignMessage,
                new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int result, String message) {
                confirmDialog.dismiss();
                if (result != -2 && result != 0) {
                    if (result == -1) {
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 2);
                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                        sendBroadcast(intent);
                        exitSign();
                    }
                    return;
                }
                retakePhoto();
            }
        });
    }

    public void startPreviewCallback() {
        if (!this.snapping) {
            this.takePreviewFrame();
        }
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissSafely(BaseActivity.loadingDialog);
            }
        });
    }

    /**
     * 开启远程确认时先推送确认请求，否则直接上报计数
     */
    public void signSeal(int type, int allUsedTimes, int batchUsedTimes, boolean countSign, boolean checkRemote) {
        // Remote confirmation needs checkRemote, a counted request and remotePush; a disconnected
        // device then shows the reconnect alert. The approving callbacks call back with
        // checkRemote false, so that pass reaches updateSealCount.
        if (checkRemote & countSign && this.remotePush) {
            if (AppConfig.connected) {
                this.requestRemoteSign(type);
                return;
            }
            this.showDisconnectAlert();
            return;
        }
        this.updateSealCount(type, allUsedTimes, batchUsedTimes, countSign);
    }

    public void scheduleFinish() {
        // Message 8 sends command -1 and finishes the activity in its result.
        this.eventHandler.sendEmptyMessage(8);
    }

    public byte[] convertPreviewFrame(byte[] frame) {
        // Converts the raw frame with the camera's current preview width and height, so it needs
        // an open camera.
        return PermissionConfig.convertFrame(this.camera.getParameters().getPreviewSize().width,
                this.camera.getParameters().getPreviewSize().height, frame);
    }

    public void exitSign() {
        // On the UI thread the loading dialog is shown, command -1 is sent, and finish() follows
        // whatever the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = BaseActivity.loadingDialog;
                if (dialog != null) {
                    dialog.show();
                }
                AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean success, ZGJBean bean) {
                        dismissLoading();
                        finish();
                    }
                });
            }
        });
    }

    public void loadSealList() {
        loadSealList(new BaseActivity.SealSelectListener() {
            @Override
            public void onSealSelected(SealBean.SealData data) {
                switchSeal(data);
            }
        });
    }

    @Override
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showSafely(BaseActivity.loadingDialog);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Continues only when isClickAllowed returns true, and warns otherwise.
        if (!ClickFilter.isClickAllowed()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        // sealSwitchView's id opens the seal list through message 11.
        if (id == 2131231537) {
            this.postSealSelectRefresh();
            return;
        }
        // signLayout: controls lock even if a flow is running. Command 11 is checked first; on
        // success panels hide, video recording may start and the count request goes out with
        // remote confirmation allowed.
        if (id == 2131231536) {
            this.lockControls();
            if (!this.signing) {
                if (AppConfig.connected) {
                    this.signMode = 0;
                    this.signing = true;
                    AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean bean) {
                            if (success) {
                                hideAllPanels();
                                startVideoRecord();
                                signSeal(0, 0, 0, true, true);
                                return;
                            }
                            dismissLoading();
                            resetSignState();
                            statusText.setText("请将印章放置在预览区域范围内进行盖章");
                        }
                    });
                    return;
                }
                this.showDisconnectAlert();
            }
        } else if (id == 2131231535) {
            // crossSignLayout: device batch mode is turned off outside auto mode, and signMode 1
            // is set only after command 11 succeeds.
            if (!this.isAutoMode) {
                TTCBLEManage.getInstance().setBatch(false);
            }
            this.lockControls();
            if (!this.signing) {
                if (this.rbLarge.isChecked()) {
                    this.rbA4.setChecked(true);
                    ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
                }
                if (AppConfig.connected) {
                    this.signing = true;
                    AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean bean) {
                            if (success) {
                                BaseActivity.loadingDialog.show();
                                signMode = 1;
                                hideAllPanels();
                                statusText.setText("印控仪解锁中...");
                                signSeal(1, 0, 0, true, true);
                                return;
                            }
                            statusText.setText("请将印章放置在预览区域范围内");
                            resetSignState();
                        }
                    });
                    return;
                }
                this.showDisconnectAlert();
            }
        } else if (id == 2131231532) {
            // batchLayout: controls lock only when no flow is running; after command 11 succeeds
            // the device is put in batch mode and signMode 2 lets autoStamp and handBack count
            // stamps.
            if (!this.signing) {
                if (AppConfig.connected) {
                    this.lockControls();
                    this.hideAllPanels();
                    this.signing = true;
                    AsyncTaskHelper.startDeviceCommand(11, new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean success, ZGJBean bean) {
                            if (success) {
                                BaseActivity.loadingDialog.show();
                                signMode = 2;
                                TTCBLEManage.getInstance().setBatch(true);
                                signSeal(2, 0, 0, true, true);
                                return;
                            }
                            resetSignState();
                            statusText.setText("请将印章放置在预览区域范围内");
                        }
                    });
                    return;
                }
                this.showDisconnectAlert();
            }
        } else if (id == 2131231533) {
            // finishBatchLayout turns off device batch mode first; when disconnected the counts
            // are still synced to the server before the reconnect alert.
            TTCBLEManage.getInstance().setBatch(false);
            if (AppConfig.connected) {
                this.endBatchSign(true);
                return;
            }
            this.syncSignNumber();
            this.showDisconnectAlert();
        } else if (id == 2131231507) {
            // photoLayout needs an upload URL containing "http"; signing is set so a second press
            // does not register another frame callback.
            String url = this.uploadUrl;
            if (url == null || !url.contains("http")) {
                this.dismissLoading();
                ToastUtil.show(this, "上传地址错误，头部未包含http或https");
                return;
            }
            if (!this.signing) {
                this.takeOneShotPhoto();
                this.signing = true;
            }
        } else if (id == 2131230908) {
            // commitShotLayout hides the result bar and uploads the shot.
            this.resultBar.setVisibility(View.GONE);
            BaseActivity.loadingDialog.show();
            this.processPhotoAndUpload();
        } else if (id == 2131230907) {
            // againShotLayout resets the whole flow once the photo has been handled, otherwise
            // only reshoots.
            if (this.photoHandled) {
                this.resetSignState();
                return;
            }
            this.retakePhoto();
        } else if (id == 2131230965) {
            // finishLayout offers to end only when no flow is running; confirming returns result
            // true.
            if (!this.signing) {
                this.finishAlert = new AlertViewLand("提示", "确定结束盖章", "取消", null, new String[]{"确定"},
                        this, AlertViewLand.Style.Alert, new AlertActionListener() {
                    @Override
                    public void onItemClick(Object item, int position) {
                        if (position != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            setResult(RESULT_OK, intent);
                            exitSign();
                        }
                    }
                });
                this.finishAlert.show();
            }
        } else if (id == 2131230904) {
            // Any choice other than -1 leaves through finishStopBack.
            AlertDialogHelper.showLandAlert(this, "提示", "当前用印未完成，是否返回待用印", "取消",
                    "保存并返回", AlertViewLand.Style.Alert, new AlertDialogHelper.AlertCallback() {
                @Override
                public void onAlertItem(int position) {
                    if (position != -1) {
                        finishStopBack();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131427377);
        // isAutoMode comes from launch's extra and may later be replaced by a seal switch.
        this.isAutoMode = this.getIntent().getBooleanExtra("isAuto", false);
        this.eventHandler = new ActivityHandler(this);
        AppLog.logDebug("===============" + this.getClass().getSimpleName() + "================");
        this.bindViews();
        // Params, device listener and receiver are set up only when AppConfig.currentBean exists.
        // Without them, signedFiles and jsParams stay null.
        if (AppConfig.currentBean != null) {
            this.loadParams();
            this.initSealDevice();
            this.registerSignReceiver();
        }
        this.bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver only if it was registered, then releases the camera and cancels
        // any confirmation socket.
        ZGJToSignBroadcastReceiver receiver = this.signReceiver;
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        this.releaseCamera();
        this.cancelUploadCall();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on pause and reopened in onResume, so the preview view is rebuilt
        // each time.
        this.showLoading();
        this.releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.openCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending handler messages are dropped, including a delayed reconnect (14), stop request
        // (13) or finish (8).
        Handler handler = this.eventHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving the screen goes through the
        // on-screen buttons. All other keys return false and do not reach the base class.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Holds the activity weakly so pending messages do not keep it alive; a message arriving after
     * the activity is gone does nothing. Message 8 finishes, 9 and 10 call the loading helpers, 11
     * opens the seal list, 12 reconnects, 13 calls requestStopSign and 14 connects to a switched
     * seal.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference activityRef;

        public ActivityHandler(CameraAutoPlatformActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final CameraAutoPlatformActivity activity = (CameraAutoPlatformActivity) this.activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 8:
                        AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean bean) {
                                activity.finish();
                            }
                        });
                        break;
                    case 9:
                        activity.showLoading();
                        return;
                    case 10:
                        activity.hideLoadingDialog();
                        return;
                    case 11:
                        activity.loadSealList();
                        return;
                    case 12:
                        activity.refreshSealStatus();
                        return;
                    case 13:
                        activity.requestStopSign();
                        return;
                    case 14:
                        // Sets the MAC from the chosen seal and connects with command 0; the
                        // preview restarts either way, success sends message 13 after 200 ms and
                        // failure opens showReconnectDialog.
                        AppConfig.macAddress = ((SealBean.SealData) message.obj).getInstrumentSn();
                        AsyncTaskHelper.startDeviceCommand(0, new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean success, ZGJBean bean) {
                                activity.dismissProgress();
                                activity.restartPreview();
                                ToastUtil.show(activity, bean.getContent());
                                AppConfig.connected = success;
                                if (success) {
                                    activity.eventHandler.sendEmptyMessageDelayed(13, 200L);
                                    return;
                                }
                                activity.showReconnectDialog();
                            }
                        });
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 接收远程确认的盖章流程控制广播
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        /**
         * Flag "11" continues the current signMode's count without asking again, "12" broadcasts a
         * rejection and exits, and anything else resets with a network message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissLoading();
            String flag = intent.getStringExtra("ZGJ_function_sign_flag");
            responded = true;
            if (flag.equals("11")) {
                signSeal(signMode, 0, 0, true, false);
                return;
            }
            if (flag.equals("12")) {
                Intent rejectIntent = new Intent();
                rejectIntent.setAction(AppConfig.ACTION_ZGJ);
                rejectIntent.putExtra("ZGJ_flag", false);
                rejectIntent.putExtra("ZGJ_flag_type", 2);
                rejectIntent.putExtra("ZGJ_flag_mesaage", "用印被拒绝");
                sendBroadcast(rejectIntent);
                exitSign();
                return;
            }
            statusText.setText("请求失败，请检查网络");
            resetSignState();
        }
    }

    /**
     * Socket statuses: 0 stores the connection, 1 continues the count with checkRemote false, -1
     * resets and offers to ask again, -2 closes the dialog and shows the message.
     */
    static class SealStatusCallback implements SealRemoteApi.SocketCallback {
        final CameraAutoPlatformActivity activity;
        final int signType;

        SealStatusCallback(final CameraAutoPlatformActivity activity, int signType) {
            this.activity = activity;
            this.signType = signType;
        }

        @Override
        public void onSocketResult(int status, WebSocket connection, String message) {
            if (status == 0) {
                this.activity.uploadCall = connection;
            } else if (status == 1) {
                this.activity.confirmDialog.dismiss();
                this.activity.cancelUploadCall();
                this.activity.signSeal(this.signType, 0, 0, true, false);
            } else if (status == -1) {
                this.activity.confirmDialog.dismiss();
                this.activity.cancelUploadCall();
                this.activity.resetSignState();
                this.activity.statusText.setText(message);
                AlertDialogHelper.showLandAlert(this.activity, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertViewLand.Style.Alert, new RevokeDialogCallback(this));
            } else if (status == -2) {
                this.activity.confirmDialog.dismiss();
                this.activity.resetSignState();
                this.activity.statusText.setText(message);
            }

        }

        /**
         * The -1 choice broadcasts the termination and exits; any other choice starts the remote
         * request again with checkRemote true.
         */
        static class RevokeDialogCallback implements AlertDialogHelper.AlertCallback {
            final SealStatusCallback owner;

            RevokeDialogCallback(SealStatusCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onAlertItem(int which) {
                if (which == -1) {
                    Intent intent = new Intent();
                    intent.setAction(AppConfig.ACTION_ZGJ);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 2);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    this.owner.activity.sendBroadcast(intent);
                    this.owner.activity.exitSign();
                } else {
                    SealStatusCallback callback = this.owner;
                    callback.activity.signSeal(callback.signType, 0, 0, true, true);
                }

            }
        }
    }

    /**
     * Answer to the remote-auth check: "0" counts at once, "1" sends a mobile notice then waits,
     * "2" waits for confirmation over the socket, "-1" asks whether to end; other success values
     * do nothing. A failure with "401" exits, other failures reset.
     */
    static class SealAuthCallback implements SealRemoteApi.ResultCallback {
        final CameraAutoPlatformActivity activity;
        final int signType;

        SealAuthCallback(CameraAutoPlatformActivity activity, int signType) {
            this.activity = activity;
            this.signType = signType;
        }

        @Override
        public void getResult(boolean success, String result) {
            if (success) {
                if (result.equals("0")) {
                    this.activity.signSeal(this.signType, 0, 0, true, false);
                } else if (result.equals("1")) {
                    SealPromptTexts.mode = SealPromptTexts.remoteMode;
                    CameraAutoPlatformActivity target = this.activity;
                    SealRemoteApi.mobileNotice(target, this.signType, target.token, target.paramId, BaseActivity.loadingDialog, new AuthResultCallback(this), this.activity.sealId);
                } else if (result.equals("2")) {
                    this.activity.showWaitingConfirmDialog();
                    this.activity.fetchSignStatus(this.signType);
                } else if (result.equals("-1")) {
                    this.activity.showEndSignDialog();
                }
            } else if (result.equals("401")) {
                this.activity.postSealSelect();
            } else {
                this.activity.resetSignState();
                this.activity.statusText.setText(result);
            }

        }

        /**
         * After the mobile notice succeeds the wait dialog and socket start; "401" exits, other
         * failures reset with the message.
         */
        static class AuthResultCallback implements SealRemoteApi.ResultCallback {
            final SealAuthCallback owner;

            AuthResultCallback(SealAuthCallback owner) {
                this.owner = owner;
            }

            @Override
            public void getResult(boolean success, String result) {
                if (success) {
                    this.owner.activity.showWaitingConfirmDialog();
                    SealAuthCallback callback = this.owner;
                    callback.activity.fetchSignStatus(callback.signType);
                } else if (result.equals("401")) {
                    this.owner.activity.postSealSelect();
                } else {
                    this.owner.activity.resetSignState();
                    this.owner.activity.statusText.setText(result);
                }

            }
        }
    }
}
