/*
 * Runs the camera screen that guides a user through unlocking a Bluetooth seal device, stamping a
 * document, and photographing and uploading the result. The flow starts with a tap in onClick,
 * which sets signMode. startSign then either asks for remote approval (checkSealStatus,
 * requestSignAuth) or goes straight to requestSignRecord. A successful record in handleSignResult
 * starts the device through BluetoothSealManager and signListener. After the stamp,
 * startAutoCountdownCapture or the shutter leads to takePicture, onPictureTaken,
 * uploadCapturedPhoto and uploadPhotoToServer, and resetUi returns the screen to idle. The flags
 * isBusy, signMode, photoGraphEnd, batchSigning and batchReady are shared by these steps. Outcomes
 * are reported through ACTION_ZGJ broadcasts or setResult before finishing.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;
import config.AppPaths;
import config.SealPromptTexts;
import listener.AlertActionListener;
import dialog.DialogHelper;
import com.fenmevo.wisdomseal.livedata.Common;
import listener.FileResultCallback;
import bitmap.BitmapUtil;
import helper.RotateAnimHelper;

import device.seal.BluetoothSealManager;
import device.seal.SealConnector;

import seal.ble.AlarmEvent;
import seal.ble.RecordInfo;
import seal.ble.SealStatus;

import listener.LocalTimeListener;
import listener.SecretCheckListener;
import listener.SignListener;
import listener.SignResultListener;
import listener.StampResultListener;
import listener.ZyConnectionListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;
import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.CountdownTimer;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.bigkoo.alertview.AlertView;
import com.ixreno.utils.ToastUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import top.zibin.luban.Luban;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.OnCompressListener;
import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * Serves as the click listener for every button and layout bound in bindClickListeners and
 * bindViews, so all taps are routed through onClick.
 */
public class CameraAutoBaiheActivity extends BaseActivity implements View.OnClickListener {
    private Camera camera;
    private FrameLayout previewContainer;
    private LinearLayout captureLayout;
    private RelativeLayout confirmLayout;
    private RelativeLayout statusLayout;
    private LinearLayout closeButtonLayout;
    private LinearLayout sealLayout;
    private LinearLayout checkLayout;
    private LinearLayout finishLayout;
    private LinearLayout resealLayout;
    private LinearLayout shutterLayout;
    /**
     * JPEG bytes from the last takePicture call. uploadCapturedPhoto reads them, and resetUi and
     * resetPreview set them back to null.
     */
    private byte[] photoData;
    private OverCameraView focusView;
    /**
     * Posts focusTimeoutTask on the main thread. autoFocusCallback removes it when focus reports
     * in time.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusTimeoutTask;
    /**
     * Blocks a new tap-to-focus until the current attempt has reported or timed out.
     */
    private boolean isFocusing;
    private TextView sealNameText;
    /**
     * Set while a sign request or a capture is running. onClick ignores the sign, finish, shutter
     * and close taps while it is true; resetUi, resetPreview and parts of stampCallback clear it.
     */
    private boolean isBusy;
    /**
     * True while the next photo is the one taken before stamping (resetUi prompts 请拍摄待盖章文件). It
     * becomes false once the device reports a stamp, and the value is passed to the upload beans
     * to mark which kind of photo they carry.
     */
    private boolean photoGraphEnd = true;
    /**
     * Set to false when a manually captured post-stamp photo is waiting for confirmation, and back
     * to true after a successful upload. ok_button uses it to choose between resetUi and
     * resetPreview.
     */
    private boolean photoConfirmed = true;
    private Button okButton;
    private Button saveButton;
    private Button backButton;
    TextView statusText;
    private TextView actionText;
    private TextView usedCountText;
    private TextView remainCountText;
    private TextView longRangeText;
    private RadioButton autoRadio;
    private RadioButton manualRadio;
    /**
     * Remaining allowed uses, decremented after each successful record. A value of -99 is replaced
     * in refreshSealInfo, which then shows 无限制.
     */
    private int applyTimes = 0;
    /**
     * Counts successful records for the current seal in this session. It is added to usedTimes for
     * the used-count label and reset by applySealData.
     */
    private int signedCount = 0;
    /**
     * Parameter PhotoGraph equal to "1"; it makes the screen start with a photo of the document
     * before any stamping.
     */
    private boolean photoGraphMode = false;
    /**
     * Starts as DefaultCamera equal to "2" and is overwritten from autoRadio in lockSealMode. When
     * true, the post-stamp photo is taken by a six-second countdown and uploaded without a
     * confirmation step.
     */
    private boolean defaultFrontCamera = true;
    /**
     * From IfCross equal to "1". It controls check_layout through updateLongRangeText, and a "-2"
     * reply in handleSignResult clears it.
     */
    private boolean crossSupported = false;
    /**
     * From LongRangeSign equal to "1"; updateLayoutMode then shows finish_layout in place of
     * seal_layout.
     */
    private boolean longRangeSign = false;
    /**
     * From RemotePush equal to "1"; startSign consults the remote-approval path only when this is
     * set.
     */
    private boolean remotePush = false;
    private boolean pauseEnabled = false;
    /**
     * Stays true until the first stamp. showReconnectDialog uses it to choose between a plain exit
     * broadcast and returning a result.
     */
    private boolean backToPending = true;
    /**
     * True while the finish_layout loop should start another round automatically after each stamp
     * in mode 2.
     */
    private boolean batchSigning = false;
    /**
     * In mode 2 it is false between device unlock and the stamp callback, so reseal_layout can
     * tell whether the user has stamped yet.
     */
    private boolean batchReady = true;
    /**
     * Seconds allowed for a 骑缝 stamp in mode 1, shown by the countdown in stampCallback.
     */
    private int crossTime;
    String applyId;
    private String webSocketUrl;
    private String remoteUserName;
    private String replenishState;
    /**
     * 0 is started from seal_layout, 1 from check_layout, 2 from finish_layout, and resetUi sets
     * -1. stampCallback, startSealCallback and handleSignResult branch on it.
     */
    private int signMode = 0;
    private int usedTimes = 0;
    private JsToBean jsToBean;
    /**
     * A single alert reused for every failed upload; failedUploadData holds the request body that
     * its retry button sends again.
     */
    private AlertView uploadAlert;
    private String failedUploadData;
    /**
     * Runs when the camera reports focus, whether or not it succeeded. It clears the focus state,
     * hides the overlay and cancels the pending timeout toast.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            CameraAutoBaiheActivity.this.isFocusing = false;
            CameraAutoBaiheActivity.this.focusView.setFocusColor(false);
            CameraAutoBaiheActivity.this.focusView.hideFocus();
            CameraAutoBaiheActivity.this.focusHandler.removeCallbacks(CameraAutoBaiheActivity.this.focusTimeoutTask);
        }
    };
    /**
     * Listens for ACTION_SIGN broadcasts; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private CameraAutoBaiheActivity.ZGJToSignBroadcastReceiver zgjReceiver;
    /**
     * Gets one entry per successful upload. resetUi only checks whether it is empty, and
     * refreshSealInfo replaces it with a new list.
     */
    List photoList;
    /**
     * Passed to setParameter by startSealCountdown and startSealAfterRecord. onSign queries a
     * device parameter, and on success calls startSeal with an expiry one hour ahead.
     */
    private SignListener signListener = new SignListener() {
        public void onSign(boolean executed, int mode) {
            // The expiry is built once, before the query: at 10:15 local time the device receives
            // 11:15.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, 60);
            BluetoothSealManager.queryParameter(0x01, 10, new SignResultListener() {
                @Override
                public void onSignResult(boolean isSuccess, int errorCode) {
                    if (isSuccess) {
                        BluetoothSealManager.startSeal(0x01, calendar.getTime(), new StampResultListener() {
                            @Override
                            public void stampCallback(RecordInfo recordInfo) {
                                AppLog.logDebug("stampCallback........");
                                CameraAutoBaiheActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setAction(AppConfig.ACTION_ZGJ);
                                        intent.putExtra("ZGJ_flag", true);
                                        intent.putExtra("ZGJ_flag_type", 0);
                                        intent.putExtra("ZGJ_flag_mesaage", recordInfo.getTime());
                                        CameraAutoBaiheActivity.this.sendBroadcast(intent);
                                        backToPending = false;
                                        CameraAutoBaiheActivity.this.statusLayout.setVisibility(View.VISIBLE);
                                        photoGraphEnd = false;
                                        // Mode 1 waits for the crossTime countdown to reach "0"
                                        // before capturing; for example, crossTime 30 shows
                                        // 请在30秒内完成骑缝盖章... down to 0. Mode 0 captures at once. Mode
                                        // 2 either starts the next round when batchSigning is set
                                        // or goes idle.
                                        if (signMode == 1) {
                                            CountdownTimer.start(crossTime, new CountdownTimer.CountdownListener() {
                                                @Override
                                                public void getResult(boolean isCancel, String msg) {
                                                    if (!isCancel) {
                                                        statusText.setText("请在" + msg + "秒内完成骑缝盖章...");
                                                        if (msg.equals("0")) {
                                                            isBusy = false;
                                                            startAutoCountdownCapture();
                                                        }
                                                    }
                                                }
                                            });
                                        } else if (signMode == 0) {
                                            isBusy = false;
                                            startAutoCountdownCapture();
                                        } else if (signMode == 2) {
                                            batchReady = true;
                                            if (batchSigning) {
                                                startSign(2, true);
                                            } else {
                                                isBusy = false;
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void stampWarningCallback(AlarmEvent alarmEvent) {
                                AppLog.logDebug("stampWarningCallback........");
                                Intent intent = new Intent();
                                intent.setAction(AppConfig.ACTION_ZGJ);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 0);
                                intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
                                CameraAutoBaiheActivity.this.sendBroadcast(intent);
                                ToastUtil.show(CameraAutoBaiheActivity.this, "非法盖章");
                                CameraAutoBaiheActivity.this.resetUi();
                            }

                            @Override
                            public void startSealCallback(boolean isSuccess) {
                                AppLog.logDebug("startSealCallback........");
                                CameraAutoBaiheActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess) {
                                            if (signMode == 0) {
                                                statusText.setText("设备已解锁，请手动完成盖章");
                                            } else if (signMode == 1) {
                                                CameraAutoBaiheActivity.this.statusText.setText("请在" + CameraAutoBaiheActivity.this.crossTime + "秒内完成骑缝盖章...");
                                            } else if (signMode == 2) {
                                                statusText.setText("设备已解锁，请手动完成盖章");
                                                CameraAutoBaiheActivity.this.resealLayout.setVisibility(View.VISIBLE);
                                                batchReady = false;
                                            }
                                            sealLayout.setVisibility(View.GONE);
                                        } else {
                                            CameraAutoBaiheActivity.this.resetUi();
                                            statusText.setText("启动失败");
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // The parameter query failed, so the device is never started; the screen
                        // resets with an explanatory message.
                        CameraAutoBaiheActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CameraAutoBaiheActivity.this.resetUi();
                                statusText.setText("解锁失败，超时时间设置异常");
                            }
                        });
                    }
                }
            });
        }
    };
    private boolean responded = false;
    /**
     * Only a message whose what equals timeoutWhat calls showLoading. Every message, of any what,
     * then sets responded, resets the UI and shows the network timeout toast.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == CameraAutoBaiheActivity.this.timeoutWhat)
                showLoading();
            CameraAutoBaiheActivity.this.responded = true;
            CameraAutoBaiheActivity.this.resetUi();
            ToastUtil.show(CameraAutoBaiheActivity.this, "响应超时，请检查网络");
        }
    };
    private AlertView reconnectAlert = null;
    private int timeoutWhat = 1001;
    /**
     * WebSocket kept open while waiting for remote approval. cancelPendingCall closes it and sets
     * it to null.
     */
    WebSocket pendingCall;
    /**
     * Dialog shared by showExitSealDialog and cancelSignRequest. requestSignAuth and the cancel
     * callback dismiss whichever is stored here.
     */
    androidx.appcompat.app.AlertDialog waitingDialog = null;

    /**
     * Observes the LiveEventBus key Common.KEY, tied to this activity's lifecycle. Type 8 events
     * carry an Object array whose first element is the connection result, which is shown as 连接成功
     * or 连接失败.
     */
    private void registerLiveEventObserver() {
        LiveEventBus.get(Common.KEY, LiveEvent.class).observe(this, new Observer<LiveEvent>() {
            @Override
            public void onChanged(LiveEvent liveEvent) {
                AppLog.logDebug("regisObserve:" + liveEvent.getType());
                if (liveEvent.getType() == 8) {
                    CameraAutoBaiheActivity.this.showLoading();
                    if (liveEvent.getObject() != null) {
                        Object[] params = (Object[]) liveEvent.getObject();
                        Boolean isSuccess = (Boolean) params[0];
                        ToastUtil.show(CameraAutoBaiheActivity.this.getApplication(), isSuccess ? "连接成功" : "连接失败");
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes it, so Back never leaves this screen
        // and the user has to go through the close, back or dialog buttons. Other keys are
        // reported as unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Resets all per-seal session state when the user switches seals, including counters and batch
     * flags. It writes the seal's device serial to AppConfig.macAddress so later reconnects target
     * the new device, and refreshSealInfo then redraws the labels and replaces photoList.
     */
    private void applySealData(SealBean.SealData data) {
        this.photoGraphEnd = true;
        this.backToPending = true;
        this.batchSigning = false;
        this.batchReady = true;
        this.isBusy = false;
        this.signedCount = 0;
        this.sealName = data.getSealName();
        this.sealId = data.getSealId();
        this.responded = false;
        this.applyTimes = data.getApplyTimes();
        this.usedTimes = data.getUsedTimes();
        AppConfig.macAddress = data.getInstrumentSn();
        this.photoConfirmed = true;
        this.refreshSealInfo();
    }

    /**
     * Chain: save photoData to a file, decode it, pass it through rotateBitmap with 0 and rewrite
     * it, then compress it with Luban into baseDir/.nomedia. The compressed file then goes to
     * AsyncTaskHelper.compressImage, is wrapped into a DataBean, serialized by
     * processJsonWithoutWrap and posted by uploadPhotoToServer. Each failure step shows a toast
     * and returns the screen to a retry state.
     */
    private void uploadCapturedPhoto() {
        AsyncTaskHelper.saveImageBytes(loadingDialog, photoData, new FileResultCallback() {
            @Override
            public void getResult(boolean isSuccess, final String filePath) {
                if (isSuccess) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    bitmap = BitmapUtil.rotateBitmap(0, bitmap);
                    BitmapUtil.saveBitmap(bitmap, filePath);
                    // Luban leaves files below the ignoreBy threshold of 2048 uncompressed, and
                    // the filter skips empty paths and .gif files.
                    Luban.with(CameraAutoBaiheActivity.this).load(filePath)
                            .ignoreBy(2048)
                            .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia").filter(
                            new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(
                                            ".gif");
                                }
                            }
                    ).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            loadingDialog.show();
                        }

                        @Override
                        public void onSuccess(int index, File compressedFile) {
                            loadingDialog.dismiss();
                            // Enables deletion under baseDir after compression before
                            // compressImage runs.
                            AsyncTaskHelper.setDeleteAfterCompress(true,
                                    new File(AppPaths.baseDir));
                            AsyncTaskHelper.compressImage(loadingDialog,
                                    compressedFile,
                                    new AsyncTaskHelper.StringResultCallback() {
                                        @Override
                                        public void getResult(boolean isSuccess,
                                                              String jsonData) {
                                            if (!isSuccess) {
                                                ToastUtil.show(
                                                        CameraAutoBaiheActivity.this,
                                                        "此照片处理异常请重试");
                                                CameraAutoBaiheActivity.this.resetUi();
                                                return;
                                            }

                                            List<AndroidToJsListBean.DataBean> dataList = new ArrayList();
                                            // The suffix is everything after the first dot:
                                            // "IMG_1.jpg" gives "jpg", "a.b.jpg" gives "b.jpg",
                                            // and a name with no dot gives the whole name, because
                                            // indexOf returns -1 and substring starts at 0.
                                            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(
                                                    photoGraphEnd,
                                                    compressedFile.getName()
                                                            .substring(compressedFile.getName()
                                                                    .indexOf(".") + 1),
                                                    compressedFile.getName(), jsonData);
                                            dataBean.setApplyCode(applyCode);

                                            // sealCode is set only when non-null, so a missing
                                            // code leaves the bean's own default.
                                            if (null != sealCode) {
                                                dataBean.setSealCode(sealCode);
                                            }

                                            dataBean.setSealName(sealName);
                                            dataBean.setReplenishState(replenishState);
                                            dataBean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                            dataList.add(dataBean);
                                            AsyncTaskHelper.processJsonWithoutWrap(
                                                    loadingDialog, dataList,
                                                    new AsyncTaskHelper.StringResultCallback() {
                                                        @Override
                                                        public void getResult(boolean isValid,
                                                                              String result) {
                                                            // A valid result is posted to the server. Otherwise
                                                            // resetPreview keeps the screen in the post-stamp
                                                            // retake state rather than going back to idle.
                                                            if (isValid) {
                                                                uploadPhotoToServer(result);
                                                            } else {
                                                                ToastUtil.show(
                                                                        CameraAutoBaiheActivity.this,
                                                                        result + ",请补拍重试");
                                                                resetPreview();
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }

                        // Compression failed, so the loading dialog is closed if open and the
                        // screen goes back to idle with a retry prompt.
                        @Override
                        public void onError(int index, Throwable error) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(CameraAutoBaiheActivity.this, "此照片处理异常请重试");
                            CameraAutoBaiheActivity.this.resetUi();
                        }
                    }).launch();
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraAutoBaiheActivity.this, "照片处理异常");
                    CameraAutoBaiheActivity.this.resetUi();
                }
            }
        });
    }

    /**
     * Routes every control to onClick; loading_area is bound separately in bindViews.
     */
    private void bindClickListeners() {
        this.closeButtonLayout.setOnClickListener(CameraAutoBaiheActivity.this);
        this.sealLayout.setOnClickListener(CameraAutoBaiheActivity.this);
        this.checkLayout.setOnClickListener(CameraAutoBaiheActivity.this);
        this.finishLayout.setOnClickListener(CameraAutoBaiheActivity.this);
        this.resealLayout.setOnClickListener(CameraAutoBaiheActivity.this);
        this.shutterLayout.setOnClickListener(CameraAutoBaiheActivity.this);
        this.saveButton.setOnClickListener(CameraAutoBaiheActivity.this);
        this.backButton.setOnClickListener(CameraAutoBaiheActivity.this);
        this.okButton.setOnClickListener(CameraAutoBaiheActivity.this);
    }

    /**
     * Opened when checkRemoteAuth returns "-1", with SealPromptTexts.dialogMessage as its text.
     * Choices 0 and -2 return to the preview. Choice -1 broadcasts 终止用印 and closes the screen.
     */
    final void showExitSealDialog() {
        CameraAutoBaiheActivity.this.waitingDialog = DialogHelper.showConfirmDialog(CameraAutoBaiheActivity.this, SealPromptTexts.dialogMessage, new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int which, String input) {
                CameraAutoBaiheActivity.this.waitingDialog.dismiss();
                switch (which) {
                    case 0:
                    case -2:
                        CameraAutoBaiheActivity.this.waitingDialog.dismiss();
                        CameraAutoBaiheActivity.this.resetPreview();
                        break;
                    case -1:
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                        CameraAutoBaiheActivity.this.sendBroadcast(intent);
                        CameraAutoBaiheActivity.this.finish();
                        break;
                }
            }
        });
    }

    /**
     * The cancel label and action depend on backToPending. Before any stamp, choice -1 broadcasts
     * 退出用印 and finishes. After a stamp, it returns RESULT_OK with result true. Any other choice
     * runs reconnectDevice.
     */
    final void showReconnectDialog() {
        final String cancelText = backToPending ? "返回待用印" : "结束盖章";
        CameraAutoBaiheActivity.this.reconnectAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancelText, null, new String[]{
                "重新连接"
        }, CameraAutoBaiheActivity.this, AlertView.Style.Alert, new AlertActionListener() {
            @Override
            public void onItemClick(Object source, int which) {
                if (which == -1) {
                    if (backToPending) {
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        CameraAutoBaiheActivity.this.sendBroadcast(intent);
                        CameraAutoBaiheActivity.this.finish();
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", true);
                        CameraAutoBaiheActivity.this.setResult(RESULT_OK, resultIntent);
                        CameraAutoBaiheActivity.this.finish();
                    }

                } else {
                    CameraAutoBaiheActivity.this.reconnectDevice();
                }
            }
        });
        CameraAutoBaiheActivity.this.reconnectAlert.show();
    }

    /**
     * Shows a waiting dialog that names remoteUserName and stores it in waitingDialog. Choices -1
     * and 0 cancel the remote request through updateBusinessStatus, but only while active is true.
     * The callback then closes the dialog and socket and resets whether or not the cancel
     * succeeded.
     */
    final void cancelSignRequest() {
        CameraAutoBaiheActivity.this.waitingDialog = DialogHelper.showWaitingDialog(CameraAutoBaiheActivity.this, "等待" + "\'" + remoteUserName + "\'" + "确认中", new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int which, String input) {
                switch (which) {
                    case -1:
                    case 0:
                        if (active) {
                            SealRemoteApi.updateBusinessStatus(CameraAutoBaiheActivity.this, applyId, token, loadingDialog, new SealRemoteApi.ResultCallback() {
                                @Override
                                public void getResult(boolean isSuccess, String response) {
                                    CameraAutoBaiheActivity.this.waitingDialog.dismiss();
                                    cancelPendingCall();
                                    if (isSuccess) {
                                        CameraAutoBaiheActivity.this.resetUi();
                                    } else {
                                        ToastUtil.show(CameraAutoBaiheActivity.this, "取消失败，" + response);
                                        CameraAutoBaiheActivity.this.resetUi();
                                    }
                                }
                            }, sealId);
                        }
                    default:
                }
            }
        });
    }

    /**
     * Requests camera, phone-state and storage permissions through RxPermissions. The Action1
     * callback casts its value to Boolean. When permission is granted, CameraAutoQunActivity is
     * started for a result with requestCode; when it is denied, nothing is launched.
     */
    public static void startSignWithPermission(Activity activity, int requestCode) {
        RxPermissions.getInstance(activity).request("android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new rx.functions.Action1<Object>() {
            public void onPermissionResult(Boolean result) {
                if (result) {
                    Intent intent = new Intent(activity, CameraAutoQunActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void call(Object result) {
                this.onPermissionResult((Boolean) result);
            }
        });
    }

    /**
     * Same permission request as startSignWithPermission, but launches this activity for a result.
     */
    public static void startSignActivity(Activity activity, int requestCode) {
        RxPermissions.getInstance(activity).request("android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new rx.functions.Action1<Object>() {
            public void onPermissionResult(Boolean result) {
                if (result) {
                    Intent intent = new Intent(activity, CameraAutoBaiheActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void call(Object result) {
                this.onPermissionResult((Boolean) result);
            }
        });
    }

    /**
     * Only the fourth callback of Camera.takePicture, the JPEG one, is supplied. It keeps the
     * bytes and stops the preview so the frozen frame stays on screen while onPictureTaken decides
     * what to do.
     */
    private void takePicture() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        final CameraAutoBaiheActivity activity = this;
        camera.takePicture(null, null, null,
                (data, cam) -> {
                    activity.photoData = data;
                    camera.stopPreview();
                    activity.onPictureTaken();
                }
        );
    }

    /**
     * Three cases. A pre-stamp photo (photoGraphEnd) always shows the confirm layout. A post-stamp
     * photo in automatic mode is uploaded at once. A post-stamp photo in manual mode clears
     * photoConfirmed and asks for confirmation.
     */
    private void onPictureTaken() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (photoGraphEnd) {
            statusText.setText("确认使用此图片吗？");
            this.confirmLayout.setVisibility(View.VISIBLE);
            this.captureLayout.setVisibility(View.GONE);
        } else if (defaultFrontCamera) {
            uploadCapturedPhoto();
        } else {
            photoConfirmed = false;
            statusText.setText("确认使用此图片吗？");
            this.confirmLayout.setVisibility(View.VISIBLE);
            this.captureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1 path: syncs the device clock, then waits 2000 ms on a Timer thread before calling
     * setParameter with signListener. The timer cancels itself when its single task runs.
     */
    private void startSealCountdown() {
        BluetoothSealManager.syncLocalTime(1, new Date(), new LocalTimeListener() {
            @Override
            public void getLocalTime(boolean isSuccess, Date deviceTime) {
                if (isSuccess) {
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            BluetoothSealManager.setParameter(1, 8, signListener);
                        }
                    };
                    timer.schedule(timerTask, 2000);
                } else {
                    ToastUtil.show(CameraAutoBaiheActivity.this, "启动印章失败");
                    CameraAutoBaiheActivity.this.resetUi();
                }
            }
        });
    }

    /**
     * Asks the server whether remote approval is needed. "0" starts signing without the remote
     * check, "1" first sends a mobile notice and then waits for approval, "2" waits for approval
     * directly, and "-1" opens the exit dialog. A failure reply of "401" logs the user out; other
     * failures reset the screen and show the reply.
     */
    private void checkSealStatus(final int mode) {
        SealRemoteApi.checkRemoteAuth(this, this.token, this.applyId, loadingDialog, new SealRemoteApi.ResultCallback() {
            public void getResult(boolean isSuccess, String response) {
                if (isSuccess) {
                    if (response.equals("0")) {
                        CameraAutoBaiheActivity.this.startSign(mode, false);
                    } else if (response.equals("1")) {
                        // Swaps the text that showExitSealDialog will show later.
                        SealPromptTexts.dialogMessage = SealPromptTexts.remoteNoticeMessage;
                        SealRemoteApi.mobileNotice(CameraAutoBaiheActivity.this, mode, CameraAutoBaiheActivity.this.token, CameraAutoBaiheActivity.this.applyId, loadingDialog, new SealRemoteApi.ResultCallback() {
                            @Override
                            public void getResult(boolean isSuccess, String response) {
                                if (isSuccess) {
                                    // cancelSignRequest opens the waiting dialog and stores it in
                                    // waitingDialog. It has to come before requestSignAuth, whose
                                    // status callbacks dismiss that dialog.
                                    CameraAutoBaiheActivity.this.cancelSignRequest();
                                    CameraAutoBaiheActivity.this.requestSignAuth(mode);
                                } else if (response.equals("401")) {
                                    CameraAutoBaiheActivity.this.forceLogout();
                                } else {
                                    CameraAutoBaiheActivity.this.resetUi();
                                    CameraAutoBaiheActivity.this.statusText.setText(response);
                                }

                            }
                        }, CameraAutoBaiheActivity.this.sealId);
                    } else if (response.equals("2")) {
                        CameraAutoBaiheActivity.this.cancelSignRequest();
                        CameraAutoBaiheActivity.this.requestSignAuth(mode);
                    } else if (response.equals("-1")) {
                        CameraAutoBaiheActivity.this.showExitSealDialog();
                    }
                } else if (response.equals("401")) {
                    CameraAutoBaiheActivity.this.forceLogout();
                } else {
                    CameraAutoBaiheActivity.this.resetUi();
                    CameraAutoBaiheActivity.this.statusText.setText(response);
                }
            }
        }, this.sealId);
    }

    /**
     * Posts a JSON body to authDeductionApi, with type as a string (mode 1 gives "type":"1"), plus
     * applyCode, the platform id, useSealType and sealId. A JSONException is only printed, so the
     * body is sent with whatever fields were added. handleSignResult gets the reply.
     */
    private void requestSignRecord(int mode) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("type", mode + "");
            requestJson.put("applyCode", applyCode);
            requestJson.put("deviceCode", getPlatformId(jsToBean));
            requestJson.put("useSealType", jsToBean.getParamObj().getUseSealType());
            requestJson.put("sealId", sealId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SealRemoteApi.requestPost(this, authDeductionApi, requestJson.toString(), token, loadingDialog, new SealRemoteApi.ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, String response) {
                handleSignResult(isSuccess, response);
            }
        });
    }

    /**
     * Mode 0 and mode 2 path: after a successful clock sync, setParameter is called at once, with
     * no 2000 ms delay.
     */
    private void startSealAfterRecord() {
        BluetoothSealManager.syncLocalTime(1, new Date(), new LocalTimeListener() {
            @Override
            public void getLocalTime(boolean isSuccess, Date deviceTime) {
                if (isSuccess) {
                    BluetoothSealManager.setParameter(1, 5, signListener);
                } else {
                    ToastUtil.show(CameraAutoBaiheActivity.this, "启动印章失败");
                    CameraAutoBaiheActivity.this.resetUi();
                }

            }
        });
    }

    /**
     * While the activity is not active, and in manual mode, the user is prompted to press the
     * shutter. Otherwise a 6000 ms countdown with 1000 ms ticks shows whole seconds left; for
     * example, a tick with 4300 ms left shows 4, and a tick under 1000 ms shows 即将自动拍照. onFinish
     * takes the picture.
     */
    private void startAutoCountdownCapture() {
        if (!isActive()) {
            statusText.setText("请拍摄已盖章文件");
            shutterLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (defaultFrontCamera) {
            // 开始倒计时
            new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long secondsLeft = millisUntilFinished / 1000;
                    if (secondsLeft > 0) {
                        statusText.setText("盖章成功!\n请将摄像头对准已盖章文件\n" + secondsLeft + " 秒后即将自动拍摄照片");
                    } else {
                        statusText.setText("即将自动拍照...");
                    }
                }

                @Override
                public void onFinish() {
                    cancel();
                    statusText.setText("");
                    takePicture();
                }
            }.start();
        } else {
            statusText.setText("请拍摄已盖章文件");
            shutterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for every "401" reply. It returns RESULT_OK with result false so the caller can tell
     * this exit apart from a normal finish.
     */
    final void forceLogout() {
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * On code "0" the counters are updated. For example, with usedTimes 3 the first success shows
     * 4, and applyTimes 5 becomes 4 unless the label reads 无限制. The device is then started for
     * mode 0 or 2, and for mode 1 only when crossSupported is set. Code "-2" disables cross
     * stamping, other codes show msg, and transport failures show the reply or log out on "401".
     */
    private void handleSignResult(boolean isSuccess, String response) {
        if (isSuccess) {
            ParsingBean result = (ParsingBean) JsonUtil.getInstance().fromJson(response,
                    ParsingBean.class);
            if (result.getCode().equals("0")) {
                this.signedCount++;
                this.usedCountText.setText("" + (usedTimes + this.signedCount));
                this.applyTimes--;
                if (!"无限制".equals(this.remainCountText.getText().toString())) {
                    this.remainCountText.setText("" + this.applyTimes);
                }
                if (this.signMode == 1) {
                    if (this.crossSupported) {
                        startSealCountdown();
                        return;
                    }
                } else if (this.signMode == 0 || this.signMode == 2) {
                    startSealAfterRecord();
                    return;
                }

            } else if (result.getCode().equals("-2")) {
                this.crossSupported = false;
                resetUi();
                ToastUtil.show(this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(this, result.getMsg());
                resetUi();
            }
        } else if (response.equals("401")) {
            forceLogout();
        } else {
            ToastUtil.show(this, response);
            resetUi();
        }
    }

    /**
     * Keeps the latest request body, so a retry always resends the body passed most recently. The
     * alert has no cancel button, so retrying is its only choice. If the alert is already showing,
     * show is called again after 1500 ms.
     */
    private void showUploadFailedAlert(String path) {
        this.failedUploadData = path;
        if (this.uploadAlert == null) {
            this.uploadAlert = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{
                    "重新上传"
            }, this, AlertView.Style.Alert, new AlertActionListener() {
                @Override
                public void onItemClick(Object source, int which) {
                    if (which != -1) {
                        uploadPhotoToServer(failedUploadData);
                        uploadAlert.dismiss();
                    }
                }
            });
        }
        if (!this.uploadAlert.isShowing()) {
            this.uploadAlert.show();
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadAlert.show();
                }
            }, 1500);
        }
    }

    /**
     * Long-range signing uses finish_layout in place of seal_layout; reseal_layout is hidden
     * either way until startSealCallback shows it in mode 2.
     */
    private void updateLayoutMode() {
        if (longRangeSign) {
            this.sealLayout.setVisibility(View.GONE);
            this.finishLayout.setVisibility(View.VISIBLE);
            this.resealLayout.setVisibility(View.GONE);
        } else {
            this.sealLayout.setVisibility(View.VISIBLE);
            this.finishLayout.setVisibility(View.GONE);
            this.resealLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the screen to idle after a success, a failure or a cancel. The shutter and 请拍摄待盖章文件
     * prompt appear only while photoGraphEnd is true, and once photoList has entries the action
     * label becomes 继续拍照. It also sets signMode to -1, stops the batch loop, re-enables the mode
     * radios and restarts the preview only while active.
     */
    final void resetUi() {
        this.sealLayout.setClickable(true);
        if (photoGraphEnd) {
            shutterLayout.setVisibility(View.VISIBLE);
            statusText.setText("请拍摄待盖章文件");
            this.statusLayout.setVisibility(View.VISIBLE);
        } else {
            this.shutterLayout.setVisibility(View.GONE);
            statusText.setText("");
        }

        this.captureLayout.setVisibility(View.VISIBLE);
        this.confirmLayout.setVisibility(View.GONE);
        updateLongRangeText();
        updateLayoutMode();
        RotateAnimHelper.with(this.captureLayout).rotate(120.0F, 360.0F);

        this.photoData = null;
        this.isBusy = false;
        // After at least one upload, the close button is shown, except when the last upload was
        // the pre-stamp photo in photoGraphMode. With no uploads in photoGraphMode, every sign
        // button stays hidden until the first photo is in.
        if (photoList.size() > 0) {
            if (photoGraphMode && photoGraphEnd) {
                this.closeButtonLayout.setVisibility(View.GONE);
                this.confirmLayout.setVisibility(View.GONE);
            } else {
                this.closeButtonLayout.setVisibility(View.VISIBLE);
            }

            this.actionText.setText("继续拍照");
        } else {
            this.closeButtonLayout.setVisibility(View.GONE);
            if (this.photoGraphMode) {
                this.sealLayout.setVisibility(View.GONE);
                this.checkLayout.setVisibility(View.GONE);
                this.finishLayout.setVisibility(View.GONE);
                this.resealLayout.setVisibility(View.GONE);
            }
        }

        this.signMode = -1;
        this.batchSigning = false;
        this.autoRadio.setClickable(true);
        this.manualRadio.setClickable(true);
        if (active) {
            this.camera.startPreview();
        }

        if (pauseEnabled) {
            this.backButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Used to retake the post-stamp photo. It restarts the preview and shows only the shutter,
     * keeping sign buttons hidden so the user cannot start another stamp before a photo is
     * uploaded.
     */
    private void resetPreview() {
        this.camera.startPreview();
        this.photoData = null;
        this.captureLayout.setVisibility(View.VISIBLE);
        this.confirmLayout.setVisibility(View.GONE);
        this.statusLayout.setVisibility(View.VISIBLE);
        this.shutterLayout.setVisibility(View.VISIBLE);
        statusText.setText("请拍摄已盖章文件");
        this.sealLayout.setVisibility(View.GONE);
        this.checkLayout.setVisibility(View.GONE);
        this.finishLayout.setVisibility(View.GONE);
        this.resealLayout.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
        this.isBusy = false;
    }

    /**
     * Closes the pending WebSocket if there is one and sets it to null, so a second call does
     * nothing.
     */
    final void cancelPendingCall() {
        if (CameraAutoBaiheActivity.this.pendingCall != null) {
            CameraAutoBaiheActivity.this.pendingCall.cancel();
            CameraAutoBaiheActivity.this.pendingCall = null;
        }

    }

    /**
     * A seal without a device serial cannot be selected. The same device that is already connected
     * needs only a data swap, and only when the seal id differs. Any other seal gets its data
     * applied and a new connection through SealConnector.
     */
    private void switchSeal(SealBean.SealData seal) {
        if (TextUtil.isEmpty(seal.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
        } else if (seal.getInstrumentSn().equals(AppConfig.macAddress) && AppConfig.connected) {
            if (!this.sealId.equals(seal.getSealId())) {
                applySealData(seal);
            }
        } else {
            applySealData(seal);
            this.hideLoadingDialog();
            SealConnector.getInstance().connect(this, seal);
        }

    }

    /**
     * Drops the current link before connecting to AppConfig.macAddress and records the result in
     * AppConfig.connected. A connection counts only after verifySecret succeeds; otherwise it is
     * disconnected again and marked not connected.
     */
    private void reconnectDevice() {
        BluetoothSealManager.disconnect();
        BluetoothSealManager.connect(this, AppConfig.macAddress, new ZyConnectionListener() {
            @Override
            public void connection(boolean isSuccess) {
                AppConfig.connected = isSuccess;
                if (isSuccess) {
                    BluetoothSealManager.verifySecret(new SecretCheckListener() {
                        @Override
                        public void checkSecret(boolean isSuccess, SealStatus status) {
                            if (isSuccess) {
                                ToastUtil.show(CameraAutoBaiheActivity.this, "重连成功");
                            } else {
                                BluetoothSealManager.disconnect();
                                AppConfig.connected = false;
                                ToastUtil.show(CameraAutoBaiheActivity.this, "连接失败，秘钥校验异常");
                            }

                        }
                    });
                }

            }
        });
    }

    /**
     * Hides every action control while a sign request runs; resetUi or resetPreview later decides
     * which ones come back.
     */
    private void hideControls() {
        this.shutterLayout.setVisibility(View.GONE);
        this.sealLayout.setVisibility(View.GONE);
        this.checkLayout.setVisibility(View.GONE);
        this.finishLayout.setVisibility(View.GONE);
        this.resealLayout.setVisibility(View.GONE);
        this.closeButtonLayout.setVisibility(View.GONE);
        this.backButton.setVisibility(View.GONE);
    }

    private void finishSign() {
        BluetoothSealManager.disconnect();
        finish();
    }

    /**
     * Takes a snapshot of the automatic or manual radio choice into defaultFrontCamera for the
     * coming stamp, and locks both radios until resetUi makes them clickable again.
     */
    private void lockSealMode() {
        this.defaultFrontCamera = this.autoRadio.isChecked();
        this.actionText.setText("拍照");
        this.autoRadio.setClickable(false);
        this.manualRadio.setClickable(false);
    }

    /**
     * Registered in onCreate; onDestroy unregisters it.
     */
    private void registerZgjReceiver() {
        this.zgjReceiver = new CameraAutoBaiheActivity.ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.ACTION_SIGN);
        this.registerReceiver(this.zgjReceiver, intentFilter);
    }

    /**
     * Copies the signing parameters from AppConfig.currentBean into fields and marks the device as
     * connected on entry. The string flags are compared with "1" or "2". It must run after
     * bindViews because it updates views, and it decides whether the screen opens on the pre-stamp
     * shutter or on the sign buttons.
     */
    private void loadSignParams() {
        registerLiveEventObserver();
        AppConfig.connected = true;
        // Keeps the existing AppConfig.macAddress when the parameters carry an empty one.
        if (!TextUtils.isEmpty(AppConfig.currentBean.getParamObj().getMacAddress())) {
            AppConfig.macAddress = AppConfig.currentBean.getParamObj().getMacAddress();
        }

        this.applyId = AppConfig.currentBean.getParamObj().getId();
        this.webSocketUrl = AppConfig.currentBean.getParamObj().getWebSocketUrl();
        this.remoteUserName = AppConfig.currentBean.getParamObj().getRemoteUserName();
        this.replenishState = AppConfig.currentBean.getParamObj().getReplenishState();
        this.uploadBaseFileApi = AppConfig.currentBean.getParamObj().getUploadUrl();
        this.applyTimes = AppConfig.currentBean.getParamObj().getUseTimes();
        this.photoGraphMode = AppConfig.currentBean.getParamObj().getPhotoGraph().equals("1");
        this.defaultFrontCamera = AppConfig.currentBean.getParamObj().getDefaultCamera().equals("2");
        this.longRangeSign = AppConfig.currentBean.getParamObj().getLongRangeSign().equals("1");
        this.crossSupported = AppConfig.currentBean.getParamObj().getIfCross().equals("1");
        this.remotePush = AppConfig.currentBean.getParamObj().getRemotePush().equals("1");
        this.pauseEnabled = AppConfig.currentBean.getParamObj().getIfPause().equals("1");
        // Also stores the current bean in jsToBean, which requestSignRecord and
        // uploadCapturedPhoto read later.
        this.crossTime = (this.jsToBean = AppConfig.currentBean).getParamObj().getCrossTime();
        this.usedTimes = AppConfig.currentBean.getParamObj().getUsedTimes();
        this.refreshSealInfo();
        this.closeButtonLayout.setVisibility(View.GONE);
        this.statusLayout.setVisibility(View.VISIBLE);
        // Without photoGraphMode no pre-stamp photo is taken, so photoGraphEnd is set to false
        // right away.
        if (this.photoGraphMode) {
            statusText.setText("请拍摄待盖章文件");
            this.shutterLayout.setVisibility(View.VISIBLE);
            this.sealLayout.setVisibility(View.GONE);
            this.checkLayout.setVisibility(View.GONE);
            this.finishLayout.setVisibility(View.GONE);
            this.resealLayout.setVisibility(View.GONE);
        } else {
            statusText.setText("");
            this.photoGraphEnd = false;
            this.shutterLayout.setVisibility(View.GONE);
        }

        if (this.pauseEnabled) {
            this.backButton.setVisibility(View.VISIBLE);
        } else {
            this.backButton.setVisibility(View.GONE);
        }

        // When automatic capture is not the default, the automatic radio is removed and manual is
        // preselected, so lockSealMode reads false.
        if (!this.defaultFrontCamera) {
            this.autoRadio.setVisibility(View.GONE);
            this.manualRadio.setChecked(true);
            this.manualRadio.setTextColor(this.getResources().getColor(R.color.blue_theme));
        }

        // Only recolors the two radio labels; the choice itself is read in lockSealMode.
        this.autoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    CameraAutoBaiheActivity.this.autoRadio.setTextColor(CameraAutoBaiheActivity.this.getResources().getColor(R.color.blue_theme));
                    CameraAutoBaiheActivity.this.manualRadio.setTextColor(CameraAutoBaiheActivity.this.getResources().getColor(R.color.radio_bg));
                } else {
                    CameraAutoBaiheActivity.this.manualRadio.setTextColor(CameraAutoBaiheActivity.this.getResources().getColor(R.color.blue_theme));
                    CameraAutoBaiheActivity.this.autoRadio.setTextColor(CameraAutoBaiheActivity.this.getResources().getColor(R.color.radio_bg));
                }

            }
        });
    }

    /**
     * Opens a WebSocket and reacts to its status codes. -3 and -2 reset the screen with the
     * message. -1 is a rejection that offers stopping or asking again. 0 keeps the socket in
     * pendingCall. 1 is approval, which closes the socket and starts signing without a second
     * remote check, or opens the reconnect dialog if the device is not connected.
     */
    final void requestSignAuth(final int mode) {
        SealRemoteApi.connectWebSocket(this, this.webSocketUrl, this.applyId, new SealRemoteApi.SocketCallback() {
            public void onSocketResult(int status, WebSocket call, String message) {
                switch (status) {
                    case -3:
                    case -2:
                        CameraAutoBaiheActivity.this.waitingDialog.dismiss();
                        CameraAutoBaiheActivity.this.resetUi();
                        CameraAutoBaiheActivity.this.statusText.setText(message);
                        break;
                    case -1:
                        CameraAutoBaiheActivity.this.waitingDialog.dismiss();
                        CameraAutoBaiheActivity.this.cancelPendingCall();
                        CameraAutoBaiheActivity.this.resetUi();
                        CameraAutoBaiheActivity.this.statusText.setText(message);
                        AlertDialogHelper.showAlert(CameraAutoBaiheActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertView.Style.Alert, new AlertDialogHelper.AlertCallback() {
                            public void onAlertItem(int which) {
                                if (which == -1) {
                                    Intent intent = new Intent();
                                    intent.setAction(AppConfig.ACTION_ZGJ);
                                    intent.putExtra("ZGJ_flag", false);
                                    intent.putExtra("ZGJ_flag_type", 0);
                                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                    CameraAutoBaiheActivity.this.sendBroadcast(intent);
                                    CameraAutoBaiheActivity.this.finish();
                                } else {
                                    // Restores signMode before asking again, because the resetUi
                                    // call above set it to -1.
                                    CameraAutoBaiheActivity.this.signMode = mode;
                                    CameraAutoBaiheActivity.this.startSign(mode, true);
                                }

                            }
                        });
                        break;
                    case 0:
                        CameraAutoBaiheActivity.this.pendingCall = call;
                        break;
                    case 1:
                        CameraAutoBaiheActivity.this.waitingDialog.dismiss();
                        CameraAutoBaiheActivity.this.cancelPendingCall();
                        if (AppConfig.connected) {
                            CameraAutoBaiheActivity.this.startSign(mode, false);
                        } else {
                            CameraAutoBaiheActivity.this.showReconnectDialog();
                        }
                }

            }
        });
    }

    /**
     * loading_area opens the seal list and is hidden when isSingleSeal reports a single seal.
     */
    private void bindViews() {
        this.findViewById(R.id.loading_area).setOnClickListener(CameraAutoBaiheActivity.this);
        if (isSingleSeal()) {
            this.findViewById(R.id.loading_area).setVisibility(View.GONE);
        }
        sealNameText = findViewById(R.id.seal_name_text);
        closeButtonLayout = findViewById(R.id.close_button_layout);
        previewContainer = findViewById(R.id.preview_container);
        captureLayout = findViewById(R.id.capture_layout);
        confirmLayout = findViewById(R.id.confirm_layout);
        shutterLayout = findViewById(R.id.shutter_layout);
        sealLayout = findViewById(R.id.seal_layout);
        checkLayout = findViewById(R.id.check_layout);
        finishLayout = findViewById(R.id.finish_layout);
        resealLayout = findViewById(R.id.reseal_layout);
        okButton = findViewById(R.id.ok_button);
        saveButton = findViewById(R.id.save_button);
        backButton = findViewById(R.id.back_button);
        statusLayout = findViewById(R.id.status_layout);
        statusText = findViewById(R.id.status_text);
        actionText = findViewById(R.id.action_text);
        usedCountText = findViewById(R.id.used_count_text);
        remainCountText = findViewById(R.id.remain_count_text);
        longRangeText = findViewById(R.id.long_range_text);
        autoRadio = findViewById(R.id.auto_radio);
        manualRadio = findViewById(R.id.manual_radio);
    }

    /**
     * Redraws seal name and counts and starts a new photoList. For example, applyTimes -99 becomes
     * 0x9C40 with the label 无限制, while 5 is shown as 5.
     */
    private void refreshSealInfo() {
        this.sealNameText.setText(sealName);
        if (this.applyTimes == -99) {
            this.applyTimes = 0x9C40;
            this.remainCountText.setText("无限制");
        } else {
            this.remainCountText.setText("" + this.applyTimes);
        }
        this.usedCountText.setText("" + this.usedTimes);
        this.photoList = new ArrayList();
        this.updateLongRangeText();
        this.updateLayoutMode();
    }

    /**
     * The filePath argument holds the JSON string built by processJsonWithoutWrap and is sent as
     * the request body, not read as a file.
     */
    private void uploadPhotoToServer(final String filePath) {
        HttpHelper2.postJsonWithDialog(this, uploadBaseFileApi, filePath, this.token, loadingDialog, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String response) {
                // Reaching this callback always raises the retry alert for the same request body.
                // The server reply with code, msg and data is parsed in onSuccess below.
                CameraAutoBaiheActivity.this.showUploadFailedAlert(filePath);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    String info = responseJson.getString("msg");
                    // Code "0" means the photo was stored. photoConfirmed becomes true, the
                    // returned URL is handed over in AppConfig.stampResult with broadcast type 5,
                    // and photoList grows by one so resetUi switches to 继续拍照. Any other code, or a
                    // parse error, keeps the same body for a retry.
                    if (code.equals("0")) {
                        CameraAutoBaiheActivity.this.photoConfirmed = true;
                        AndroidToJsListBean.DataBean uploadBean = new AndroidToJsListBean.DataBean();
                        String urlString = responseJson.getString("data");
                        uploadBean.setImgUrl(urlString);
                        uploadBean.setSuffixName(FileUtil.getFileSuffixFromFileName(urlString));
                        uploadBean.setSealCode(CameraAutoBaiheActivity.this.sealCode);
                        uploadBean.setSealName(CameraAutoBaiheActivity.this.sealName);
                        uploadBean.setFileNameType(CameraAutoBaiheActivity.this.photoGraphEnd);
                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", uploadBean);
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        CameraAutoBaiheActivity.this.sendBroadcast(intent);
                        CameraAutoBaiheActivity.this.photoList.add(new AndroidToJsListBean.DataBean(CameraAutoBaiheActivity.this.photoGraphEnd, "", "", ""));
                        CameraAutoBaiheActivity.this.resetUi();
                    } else {
                        ToastUtil.show(CameraAutoBaiheActivity.this, info);
                        CameraAutoBaiheActivity.this.showUploadFailedAlert(filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoBaiheActivity.this, "解析异常");
                    CameraAutoBaiheActivity.this.showUploadFailedAlert(filePath);
                }

            }
        });
    }

    /**
     * Shows whether cross stamping is supported and shows check_layout only when it is.
     */
    private void updateLongRangeText() {
        if (this.crossSupported) {
            this.longRangeText.setText("支持");
            this.checkLayout.setVisibility(View.VISIBLE);
        } else {
            this.longRangeText.setText("不支持");
            this.checkLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The bitwise & evaluates both operands, and the remote-approval path is taken only when
     * checkRemote and remotePush are both true. For example, startSign(2, true) with remotePush
     * false goes straight to requestSignRecord.
     */
    public void startSign(int mode, boolean checkRemote) {
        if (checkRemote & this.remotePush) {
            if (AppConfig.connected) {
                this.checkSealStatus(mode);
            } else {
                this.showReconnectDialog();
            }
        } else {
            this.requestSignRecord(mode);
        }

    }

    @Override
    public void onClick(View view) {
        // isClickAllowed returning false is treated as a repeated tap, and the click is dropped with
        // a warning.
        if (!ClickFilter.isClickAllowed()) {
            ToastUtil.show(CameraAutoBaiheActivity.this, "请勿过快频繁操作");
        } else if (view.getId() == R.id.loading_area) {
            loadSealList(new BaseActivity.SealSelectListener() {
                public void onSealSelected(SealBean.SealData seal) {
                    CameraAutoBaiheActivity.this.switchSeal(seal);
                }
            });
        } else if (view.getId() == R.id.seal_layout) {
            // lockSealMode runs even while isBusy is set, before the busy check.
            this.lockSealMode();
            if (!this.isBusy) {
                if (AppConfig.connected) {
                    this.signMode = 0;
                    this.actionText.setText("拍照");
                    this.hideControls();
                    this.isBusy = true;
                    loadingDialog.show();
                    this.startSign(0, true);
                } else {
                    this.showReconnectDialog();
                }
            }
        } else if (view.getId() == R.id.check_layout) {
            this.lockSealMode();
            if (!this.isBusy) {
                if (AppConfig.connected) {
                    this.signMode = 1;
                    this.actionText.setText("拍照");
                    statusText.setText("印控仪解锁中...");
                    this.hideControls();
                    this.isBusy = true;
                    loadingDialog.show();
                    this.startSign(1, true);
                } else {
                    this.showReconnectDialog();
                }
            }
        } else if (view.getId() == R.id.finish_layout) {
            // Starts the mode-2 loop: batchSigning makes each stamp callback start the next round
            // until reseal_layout stops it.
            if (!this.isBusy) {
                if (AppConfig.connected) {
                    if (this.crossSupported) {
                        this.checkLayout.setVisibility(View.GONE);
                    }

                    this.hideControls();
                    this.isBusy = true;
                    this.signMode = 2;
                    loadingDialog.show();
                    this.batchSigning = true;
                    this.startSign(2, true);
                } else {
                    this.showReconnectDialog();
                }
            }
        } else if (view.getId() == R.id.reseal_layout) {
            // If the last stamp has arrived (batchReady), the loop stops and the screen resets;
            // signMode is set to 2 after resetUi. Otherwise the loop flag is cleared and the user
            // is told to stamp first.
            if (AppConfig.connected) {
                if (this.batchReady) {
                    this.batchSigning = false;
                    this.resetUi();
                    this.signMode = 2;
                } else {
                    this.batchSigning = false;
                    this.signMode = 2;
                    statusText.setText("设备已解锁，请手动完成盖章\n您还未盖章，请盖章后重试当前操作");
                }
            } else {
                this.showReconnectDialog();
            }
        } else if (view.getId() == R.id.shutter_layout) {
            // isBusy is set right after the capture starts, so a second tap cannot trigger another
            // capture.
            if (!this.isBusy) {
                this.takePicture();
                this.isBusy = true;
            }
        } else if (view.getId() == R.id.save_button) {
            // INVISIBLE hides the confirm buttons but keeps their space while the upload runs.
            this.confirmLayout.setVisibility(View.INVISIBLE);
            loadingDialog.show();
            this.uploadCapturedPhoto();
        } else if (view.getId() == R.id.ok_button) {
            // A confirmed or pre-stamp photo returns to idle; an unconfirmed post-stamp photo goes
            // back to the retake state.
            if (this.photoConfirmed) {
                this.resetUi();
            } else {
                this.resetPreview();
            }
        } else if (view.getId() == R.id.close_button_layout) {
            // Closing is refused while busy. Confirming returns RESULT_OK with result true.
            if (!this.isBusy) {
                AlertView endAlert = new AlertView("提示", "确定结束盖章", "取消", null, new String[]{
                        "确定"
                }, this, AlertView.Style.Alert, new AlertActionListener() {
                    @Override
                    public void onItemClick(Object source, int which) {
                        if (which != -1) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("result", true);
                            CameraAutoBaiheActivity.this.setResult(RESULT_OK, resultIntent);
                            CameraAutoBaiheActivity.this.finish();
                        }

                    }
                });
                endAlert.show();
            }
        } else if (view.getId() == R.id.back_button) {
            // Saving returns result and isStopBack as true, then disconnects the device before
            // finishing.
            AlertDialogHelper.showAlert(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertView.Style.Alert, new AlertDialogHelper.AlertCallback() {
                public void onAlertItem(int which) {
                    if (which != -1) {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        intent.putExtra("isStopBack", true);
                        CameraAutoBaiheActivity.this.setResult(RESULT_OK, intent);
                        CameraAutoBaiheActivity.this.finishSign();
                    }

                }
            });
        }

    }

    /**
     * Order matters: views are bound before loadSignParams updates them, and click listeners are
     * attached last, once state is loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        bindViews();
        loadSignParams();
        registerZgjReceiver();
        bindClickListeners();
    }

    /**
     * Releases the camera, closes the waiting dialog and WebSocket, and disconnects the seal
     * device before the base class cleanup.
     */
    protected void onDestroy() {
        this.unregisterReceiver(this.zgjReceiver);
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
        if (CameraAutoBaiheActivity.this.waitingDialog != null) {
            CameraAutoBaiheActivity.this.waitingDialog.dismiss();
        }
        if (CameraAutoBaiheActivity.this.pendingCall != null) {
            cancelPendingCall();
        }
        BluetoothSealManager.disconnect();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Camera 0 is opened on the first resume, when the preview and focus overlay are added to
        // the container; it is kept until destroy.
        if (this.camera == null) {
            this.camera = Camera.open(0);
            CameraPreview cameraPreview = new CameraPreview(this, this.camera, this.previewContainer);
            this.focusView = new OverCameraView(this);
            this.previewContainer.addView(cameraPreview);
            this.previewContainer.addView(this.focusView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final CameraAutoBaiheActivity activity = this;
        // isFocusing is set even when focus cannot start (no camera, or
        // busy), and in that case the 3000 ms timeout task is what clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !this.isFocusing) {
            float x = event.getX();
            float y = event.getY();
            this.isFocusing = true;
            if (this.camera != null && !isBusy) {
                this.focusView.focusAt(this.camera, this.autoFocusCallback, x, y);
            }

            // The autofocus callback removes this task. If focus does not report within 3000 ms,
            // it shows a short toast and resets the focus state.
            this.focusTimeoutTask = () -> {
                Toast.makeText(activity, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                activity.isFocusing = false;
                activity.focusView.setFocusColor(false);
                activity.focusView.hideFocus();
            };
            this.focusHandler.postDelayed(this.focusTimeoutTask, 3000);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Any ACTION_SIGN broadcast closes the loading dialog and marks responded. Flag "-100"
     * broadcasts 退出用印 and closes the screen; any other flag resets with a network error toast.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String flag = intent.getStringExtra("ZGJ_function_sign_flag");
            CameraAutoBaiheActivity.this.responded = true;
            if (flag.equals("-100")) {
                Intent exitIntent = new Intent();
                exitIntent.setAction(AppConfig.ACTION_ZGJ);
                exitIntent.putExtra("ZGJ_flag", false);
                exitIntent.putExtra("ZGJ_flag_type", 0);
                exitIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                CameraAutoBaiheActivity.this.sendBroadcast(exitIntent);
                CameraAutoBaiheActivity.this.finish();
            } else {
                CameraAutoBaiheActivity.this.resetUi();
                ToastUtil.show(CameraAutoBaiheActivity.this, "请求失败，请检查网络");
            }
        }
    }
}
