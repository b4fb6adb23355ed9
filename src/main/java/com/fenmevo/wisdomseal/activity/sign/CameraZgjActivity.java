/*
 * Runs a seal-signing screen that shows a camera preview, drives a Bluetooth seal device through
 * numbered AsyncTaskHelper commands, and talks to the server through SealRemoteApi. Tapping a sign
 * button sets signMode, hides the buttons and calls startSign. startSign either asks for approval
 * (checkSealAuth, then the WebSocket in startRemoteSign) or goes straight to the deduction request
 * in requestUpdate. handleUpdateResult then unlocks the device according to signMode, and device
 * events from TTCBLEManage lead on to photographing and uploading the stamped document. Fields and
 * inherited flags such as isLoaded, signMode and uploadSuccess carry the state between these
 * callbacks, and resetUi returns the screen to idle. Progress is reported to other components as
 * broadcasts on AppConfig.ACTION_ZGJ.
 */
package com.fenmevo.wisdomseal.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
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

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;
import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.CountdownTimer;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ixreno.utils.ToastUtil;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;

import config.AppConfig;
import config.SealPromptTexts;
import dialog.DialogHelper;
import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.OnCompressListener;

public class CameraZgjActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set on a touch-down that starts a focus attempt and cleared by the autofocus callback or by
     * the 3-second timeout, so further touches are ignored until one of these runs.
     */
    private boolean focusing;
    private OverCameraView focusView;
    /**
     * The most recently posted focus timeout; autoFocusCallback removes it from handler so the
     * timeout toast does not appear after a successful focus.
     */
    private Runnable focusTimeoutTask;
    private Camera camera;
    private FrameLayout cameraContainer;
    private LinearLayout captureLayout, shootLayout, remoteSignLayout, supportLayout, unlockLayout,
            batchSignLayout, backLayout;
    private RelativeLayout confirmLayout, statusLayout;
    private TextView usedCountText, applyCountText, supportText, sealNameText;
    TextView statusText;
    private Button saveButton, confirmButton, retakeButton;
    /**
     * Holds the socket handed back with code 0 in startRemoteSign; cancelRequest cancels it and
     * sets it back to null.
     */
    WebSocket requestCall;
    private String internetCode;
    private ZGJToSignBroadcastReceiver signReceiver;
    private RadioButton lockRadio, unlockRadio;
    /**
     * signMode is -1 while idle (set by resetUi), 0 for remoteSignLayout, 1 for supportLayout and
     * 2 for the unlock and batch buttons. sealCounter counts successful deductions since the seal
     * data was applied, and the displayed used count is usedTimes plus sealCounter. crossTime is
     * in seconds and is used both as a stamp delay and as a countdown length.
     */
    private int applyTimes, usedTimes, sealCounter, signMode, crossTime;
    /**
     * Runs the focus timeout and receives message 12 from onStop; it holds the activity only
     * through a weak reference.
     */
    private WeakActivityHandler handler;
    private AlertView bleAlert, uploadAlert;
    /**
     * Name of the most recent failed upload. The retry listener, which is built once, reads this
     * field, so each retry uses the latest failure rather than the first.
     */
    private String failedFileName;
    public boolean isAuto;

    /**
     * supportLayout is only visible while isLoading is true; handleUpdateResult clears that flag
     * on code "-2", and the next resetUi then hides the button.
     */
    private void refreshSupportState() {
        if (isLoading) {
            supportText.setText("支持");
            supportLayout.setVisibility(View.VISIBLE);
        } else {
            supportText.setText("不支持");
            supportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the screen to another seal on the same session: it clears the per-seal flags and
     * the deduction counter, stores the new codes and device serial in AppConfig.macAddress,
     * refreshes the labels, and ends with resetUi so the buttons match the new state.
     */
    private void applySealData(SealBean.SealData data) {
        uploadCount = 0;
        isLoaded = false;
        showAnimation = true;
        isRetrying = false;
        isBackEnabled = true;
        sealCounter = 0;
        internetCode = data.getInternetCode();
        sealName = data.getSealName();
        sealId = data.getSealId();
        responseReceived = false;
        applyTimes = data.getApplyTimes();
        usedTimes = data.getUsedTimes();
        AppConfig.macAddress = data.getInstrumentSn();
        uploadSuccess = true;
        pendingUnlock = false;
        sealNameText.setText(sealName);
        // An apply count of -99 is displayed as unlimited but stored as 40000, so the applyTimes--
        // in handleUpdateResult never drives it toward zero. For example, -99 becomes 40000 with
        // the label "无限制", while 12 is shown as "12".
        if (applyTimes == -99) {
            applyTimes = 40000;
            applyCountText.setText("无限制");
        } else {
            applyCountText.setText("" + applyTimes);
        }
        usedCountText.setText("" + usedTimes);
        // resetUi reads this list's size, so an empty list sends it into the branch that shows
        // remoteSignLayout.
        uploadedList = new ArrayList<>();
        resetUi();
    }


    /**
     * Uploads the captured photo in three chained steps: it asks for storage permission,
     * compresses imageData, uploads the file, and then posts the returned file name to the server.
     * A failure at the upload step shows the returned text and goes back to the capture preview. A
     * failure at the post step opens the retry alert with the file name, and success returns the
     * screen to idle. If the permission is denied, only a toast is shown.
     */
    private void requestPermissionAndUpload() {
        RxPermissions
                .getInstance(getActivity())
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    compressImageData(new OnCompressListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int prograss, File file) {
                                            uploadSealImage(file, new AsyncTaskHelper.StringResultCallback() {
                                                @Override
                                                public void getResult(boolean result, String fileName) {
                                                    // On failure the second argument holds the error
                                                    // text instead of a file name, so it is shown as the
                                                    // message.
                                                    if (result) {
                                                        postPhotoWithCallback(fileName, new HttpHelper2.HttpCallback() {
                                                            @Override
                                                            public void onFailure(String message) {
                                                                ToastUtil.show(getActivity(), message);
                                                                showUploadFailure(fileName);
                                                            }

                                                            @Override
                                                            public void onSuccess(String error) {
                                                                // useFileTypeOne is cleared before resetUi so that
                                                                // resetUi takes the branch that hides the shoot
                                                                // button instead of asking for a photo of the
                                                                // document to be signed.
                                                                useFileTypeOne = false;
                                                                resetUi();
                                                            }
                                                        });
                                                    } else {
                                                        ToastUtil.show(getActivity(), fileName);
                                                        restartPreview();
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(int prograss, Throwable e) {
                                            // A compression error abandons the upload and returns
                                            // to the stamped-document capture state with the
                                            // preview running.
                                            dismissLoading();
                                            restartPreview();
                                        }
                                    });
                                } else {
                                    ToastUtil.show(getActivity(), "用户未授权相关权限");
                                }
                            }
                        });
    }

    /**
     * Reports progress to the listener of AppConfig.ACTION_ZGJ with ZGJ_flag set to true. Extras
     * are matched by exact key, so "ZGJ_flag_mesaage" must keep this spelling to be read.
     */
    private void sendFlagBroadcast(String message) {
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", true);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", message);
        sendBroadcast(intent);
    }

    /**
     * Sends every action button to onClick; changeSeal is bound separately in bindViews. This
     * needs bindViews to have run first, because these fields are assigned there.
     */
    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        remoteSignLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);
        unlockLayout.setOnClickListener(this);
        batchSignLayout.setOnClickListener(this);
        shootLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
    }

    /**
     * Confirms whether to stop. Results -2 and 0 close the dialog and go back to the capture
     * preview. Result -1 broadcasts a failed flag with the termination text and closes the screen.
     * Any other result only closes the dialog.
     */
    final void showTerminateDialog() {
        progressDialog = DialogHelper.showConfirmDialog(this, SealPromptTexts.mode,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onResult(int result, String tip) {
                        progressDialog.dismiss();
                        if (result == -2 || result == 0) {
                            progressDialog.dismiss();
                            restartPreview();
                        } else if (result == -1) {
                            Intent intent = new Intent();
                            intent.setAction(AppConfig.ACTION_ZGJ);
                            intent.putExtra("ZGJ_flag", false);
                            intent.putExtra("ZGJ_flag_type", 0);
                            intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                            sendBroadcast(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * The cancel label and its action depend on showAnimation. While it is true (no device unlock
     * has succeeded since the seal was applied), cancel broadcasts an exit and finishes. Once it
     * is false, cancel returns result true to the caller. The other button tries to connect again
     * through connectDevice.
     */
    final void showDisconnectAlert() {
        String btnTxt = showAnimation ? "返回待用印" : "结束盖章";
        bleAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", btnTxt, null,
                new String[]{"重新连接"}, this, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == -1) {
                            // 返回按钮
                            if (showAnimation) {
                                Intent intent = new Intent();
                                intent.setAction(AppConfig.ACTION_ZGJ);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 0);
                                intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("result", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            // 重新连接
                            connectDevice();
                        }
                    }
                });
        bleAlert.show();
    }

    /**
     * Shows a waiting dialog that names filePath, which initParams takes from getRemoteUserName. A
     * cancel result (-1 or 0) while active tells the server through updateBusinessStatus, then
     * closes the dialog, drops the socket and resets the UI whether or not the server call
     * succeeded; a failed call also shows a toast.
     */
    final void showWaitingConfirm() {
        progressDialog = DialogHelper.showWaitingDialog(this, "等待'" + filePath + "'确认中",
                new DialogHelper.DialogCallback() {

                    @Override
                    public void onResult(int result, String tip) {
                        if (result == -1 || result == 0) {
                            if (active) {
                                SealRemoteApi.updateBusinessStatus(CameraZgjActivity.this,
                                        uploadApi, token, loadingDialog, new SealRemoteApi.ResultCallback() {
                                            @Override
                                            public void getResult(boolean result, String response) {
                                                progressDialog.dismiss();
                                                cancelRequest();
                                                if (result) {
                                                    resetUi();
                                                } else {
                                                    ToastUtil.show(CameraZgjActivity.this, "取消失败，"
                                                            + response);
                                                    resetUi();
                                                }
                                            }
                                        }, sealId);
                            }
                        }
                    }
                });
    }

    /**
     * The message is not shown; only the screen is reset.
     */
    private void onSignError(String message) {
        resetUi();
    }


    /**
     * Requests camera, phone-state and storage permissions and starts this screen for a result
     * only if all are granted; otherwise nothing happens. The isAuto extra is read back in
     * onCreate.
     */
    public static void launch(Activity activity, boolean isAuto, int requestCode) {
        RxPermissions
                .getInstance(activity)
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, CameraZgjActivity.class);
                            intent.putExtra("isAuto", isAuto);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    /**
     * The fourth takePicture argument is the JPEG callback: it keeps the bytes in imageData and
     * stops the preview so the frame stays on screen, then hands over to onPictureTaken, which
     * dismisses the loading dialog shown here.
     */
    private void takePicture() {
        loadingDialog.show();
        camera.takePicture(null, null, null, (bitmapData, cam) -> {
            imageData = bitmapData;
            camera.stopPreview();
            onPictureTaken();
        });
    }

    /**
     * Three outcomes. If useFileTypeOne is set (photo before signing), the user is asked to
     * confirm. With the default camera the photo is uploaded at once. Otherwise uploadSuccess is
     * set to false before asking, so btnRetake later calls restartPreview instead of resetUi.
     */
    private void onPictureTaken() {
        shootLayout.setVisibility(View.GONE);
        dismissLoading();
        if (useFileTypeOne) {
            statusText.setText("确认使用此图片吗？");
            confirmLayout.setVisibility(View.VISIBLE);
            captureLayout.setVisibility(View.GONE);
        } else if (isDefaultCamera) {
            requestPermissionAndUpload();
        } else {
            uploadSuccess = false;
            statusText.setText("确认使用此图片吗？");
            confirmLayout.setVisibility(View.VISIBLE);
            captureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs commands 25 and 26 through chainUnlockCommands and then command 23, with crossTime as
     * the stamp delay. A failure at either stage resets the screen. Success leaves the device
     * unlocked for manual stamping and sets showAnimation to false, which changes the disconnect
     * alert's cancel action.
     */
    private void unlockAndSealAuto() {
        AsyncTaskHelper.setStampDelay(crossTime);
        chainUnlockCommands(new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean result, ZGJBean bean) {
                if (!result) {
                    resetUi();
                    onSignError(bean.getContent());
                    return;
                }
                AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 23,
                        new AsyncTaskHelper.ZgjResultCallback() {
                            @Override
                            public void getResult(boolean result, ZGJBean bean) {
                                remoteSignLayout.setVisibility(View.GONE);
                                if (!result) {
                                    resetUi();
                                    onSignError(bean.getContent());
                                } else {
                                    statusText.setText("设备已解锁，请手动完成盖章");
                                    useFileTypeOne = false;
                                    statusLayout.setVisibility(View.VISIBLE);
                                    showAnimation = false;
                                    isLoaded = false;
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends command 6 with crossTime as the stamp delay and broadcasts the device's result and
     * text whatever the outcome. On success it starts a crossTime-second countdown. For example,
     * with 10 the status first reads "请在10秒内…" and is updated on each tick. The capture starts
     * only from a tick whose text equals "0"; a finish callback alone does nothing.
     */
    private void sealRemote() {
        AsyncTaskHelper.setStampDelay(crossTime);
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 6,
                new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean result, ZGJBean bean) {
                        remoteSignLayout.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", result);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", bean.getContent());
                        sendBroadcast(intent);
                        if (result) {
                            useFileTypeOne = false;
                            statusLayout.setVisibility(View.VISIBLE);
                            showAnimation = false;
                            statusText.setText("请在" + crossTime + "秒内完成骑缝盖章...");
                            CountdownTimer.start(crossTime, new CountdownTimer.CountdownListener() {
                                @Override
                                public void getResult(boolean finish, String countDown) {
                                    if (!finish) {
                                        statusText.setText("请在" + countDown + "秒内完成骑缝盖章...");
                                        if (countDown.equals("0")) {
                                            isLoaded = false;
                                            startCountdownCapture();
                                        }
                                    }
                                }
                            });
                        } else {
                            resetUi();
                            ToastUtil.show(getBaseContext(), bean.getContent());
                        }
                    }
                });
    }

    /**
     * Asks the server whether this seal needs remote approval. "0" signs directly: startSign gets
     * false as its last flag, so it goes straight to the deduction request and cannot loop back
     * here. "1" first notifies the mobile approver and switches SealPromptTexts.mode to auto, then waits
     * as "2" does. "-1" offers to terminate. Any other success value does nothing, and "401" means
     * the account is logged in elsewhere.
     */
    private void checkSealAuth(final int signType) {
        SealRemoteApi.checkRemoteAuth(this, token, uploadApi, loadingDialog,
                new SealRemoteApi.ResultCallback() {
                    @Override
                    public void getResult(boolean result, String response) {
                        if (result) {
                            if (response.equals("0")) {
                                startSign(signType, 0, 0, true, false);
                            } else if (response.equals("1")) {
                                SealPromptTexts.mode = SealPromptTexts.modeAuto;
                                SealRemoteApi.mobileNotice(CameraZgjActivity.this, signType, token,
                                        uploadApi, loadingDialog, new SealRemoteApi.ResultCallback() {
                                            @Override
                                            public void getResult(boolean result, String response) {
                                                // The waiting dialog is shown before the socket
                                                // opens because startRemoteSign's callbacks dismiss
                                                // progressDialog, and showWaitingConfirm assigns it.
                                                if (result) {
                                                    showWaitingConfirm();
                                                    startRemoteSign(signType);
                                                } else if (response.equals("401")) {
                                                    showLoginConflict();
                                                } else {
                                                    resetUi();
                                                    statusText.setText(response);
                                                }
                                            }
                                        }, sealId);
                            } else if (response.equals("2")) {
                                showWaitingConfirm();
                                startRemoteSign(signType);
                            } else if (response.equals("-1")) {
                                showTerminateDialog();
                            }
                        } else if (response.equals("401")) {
                            showLoginConflict();
                        } else {
                            resetUi();
                            statusText.setText(response);
                        }
                    }
                }, sealId);
    }

    /**
     * Builds the deduction body for authDeductionApi. The two batch counters are added only when
     * signMode is 2, and type is sent as a string such as "1". A JSONException is only logged, and
     * the request still goes out with whatever fields were put. The response goes to
     * handleUpdateResult.
     */
    private void requestUpdate(int signType, int allUsed, int batchTime, boolean extCheck) {
        JSONObject params = new JSONObject();
        try {
            AppLog.logDebug(jsBean.getParamObj().getUseSealType());
            if (signMode == 2) {
                params.put("allUsedTimes", allUsed);
                params.put("batchUsedTimes", batchTime);
            }
            params.put("type", "" + signType);
            params.put("applyCode", applyCode);
            params.put("deviceCode", extraToken);
            params.put("sealCode", sealCode);
            params.put("internetCode", internetCode);
            AppLog.logDebug("toRequestUpdate for allUsedTimes:" + allUsed + " batchTime:" + batchTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SealRemoteApi.requestPost(this, authDeductionApi, params.toString(), token, loadingDialog,
                new SealRemoteApi.ResultCallback() {
                    @Override
                    public void getResult(boolean result, String response) {
                        handleUpdateResult(result, response);
                    }
                });
    }

    /**
     * With isAuto, sends command 23 with a stamp delay of crossTime, or 4 when crossTime is 0 or
     * negative (crossTime 0 gives 4). On success the status text follows signMode. In batch mode
     * the batch button is also shown and isBackEnabled is cleared, so pressing the batch button
     * unlocks again instead of ending. Without isAuto the device is unlocked through unlockRemote.
     */
    private void unlockCheck() {
        if (isAuto) {
            int delay = crossTime > 0 ? crossTime : 4;
            AsyncTaskHelper.setStampDelay(delay);
            AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 23,
                    new AsyncTaskHelper.ZgjResultCallback() {
                        @Override
                        public void getResult(boolean result, ZGJBean bean) {
                            AppLog.logDebug(result ? "解锁成功" : "解锁失败");
                            if (result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (signMode) {
                                            case 0:
                                                statusText.setText("设备已解锁，请手动完成盖章");
                                                break;
                                            case 1:
                                                statusText.setText("设备已解锁，请手动完成骑缝盖章");
                                                break;
                                            case 2:
                                                statusText.setText("设备已解锁，请手动完成批量盖章");
                                                batchSignLayout.setVisibility(View.VISIBLE);
                                                isBackEnabled = false;
                                                remoteSignLayout.setVisibility(View.GONE);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            } else {
                                resetUi();
                                statusText.setText("解锁失败，超时时间设置异常");
                            }
                        }
                    });
        } else {
            unlockRemote();
        }
    }

    /**
     * Sends command 4 and broadcasts the device text whatever the outcome. On success it clears
     * the round flags and moves on to photographing the stamped document; on failure it shows the
     * text and resets.
     */
    private void unlockRemote() {
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 4,
                new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean result, ZGJBean bean) {
                        remoteSignLayout.setVisibility(View.GONE);
                        sendFlagBroadcast(bean.getContent());
                        if (result) {
                            showAnimation = false;
                            statusLayout.setVisibility(View.VISIBLE);
                            useFileTypeOne = false;
                            isLoaded = false;
                            startCountdownCapture();
                        } else {
                            ToastUtil.show(getBaseContext(), bean.getContent());
                            resetUi();
                        }
                    }
                });
    }

    /**
     * When isActive() is false, it only asks for a photo. With the default camera, a 6-second
     * countdown ticking once a second takes the picture on finish. The seconds shown use integer
     * division, so 5400 ms left shows 5, while 800 ms gives 0 and shows the final "about to shoot"
     * text. Otherwise the shoot button is shown only when isPhotoGraph is set.
     */
    private void startCountdownCapture() {
        if (!isActive()) {
            statusText.setText("请拍摄已盖章文件");
            return;
        }
        if (isDefaultCamera) {
            new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    if (seconds > 0) {
                        statusText.setText("盖章成功!\n请将摄像头对准已盖章文件\n" + seconds + " 秒后即将自动拍摄照片");
                    } else {
                        statusText.setText("即将自动拍照...");
                    }
                }

                @Override
                public void onFinish() {
                    statusText.setText("");
                    takePicture();
                    cancel();
                }
            }.start();
        } else {
            statusText.setText("请拍摄已盖章文件");
            shootLayout.setVisibility(isPhotoGraph ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends command 25, and only if it succeeds sends 26. A failure of 25 is passed on with its
     * bean. After 26 the callback always gets true together with 26's bean, whatever 26 returned.
     */
    private void chainUnlockCommands(final AsyncTaskHelper.ZgjResultCallback callback) {
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 25,
                new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean result, ZGJBean bean) {
                        if (!result) {
                            callback.getResult(result, bean);
                            return;
                        }
                        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 26,
                                new AsyncTaskHelper.ZgjResultCallback() {
                                    @Override
                                    public void getResult(boolean result, ZGJBean bean) {
                                        callback.getResult(true, bean);
                                    }
                                });
                    }
                });
    }

    /**
     * Sends result false back to the caller and closes the screen after warning that the account
     * is in use elsewhere.
     */
    final void showLoginConflict() {
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * For code "0", counts one deduction, updates the used label and decrements applyTimes, then
     * acts according to signMode. For example, usedTimes 5 shows 6 after the first success and 7
     * after the second. Mode 1 proceeds only while isLoading is set, automatic or remote according
     * to isAuto. Modes 0 and 2 go through unlockCheck. Any other signMode, such as -1 after a
     * reset, only updates the counts.
     */
    private void handleUpdateResult(boolean result, String response) {
        if (result) {
            ParsingBean bean = JsonUtil.getInstance().fromJson(response, ParsingBean.class);
            if (bean.getCode().equals("0")) {
                sealCounter++;
                usedCountText.setText("" + (usedTimes + sealCounter));
                applyTimes--;
                if (signMode == 1) {
                    if (isLoading) {
                        if (isAuto) {
                            unlockAndSealAuto();
                        } else {
                            sealRemote();
                        }
                    }
                } else if (signMode == 0 || signMode == 2) {
                    unlockCheck();
                }
            } else if (bean.getCode().equals("-2")) {
                // isLoading is cleared before resetUi so that refreshSupportState, which resetUi
                // calls, hides supportLayout.
                isLoading = false;
                resetUi();
                ToastUtil.show(this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(this, bean.getMsg());
                resetUi();
            }
        } else if (response.equals("401")) {
            showLoginConflict();
        } else {
            ToastUtil.show(this, response);
            AppLog.logDebug("updateCountAfter：" + response);
            resetUi();
        }
    }

    /**
     * The alert and its retry listener are built only on the first call. Later calls show it again
     * and retry with the file name of the latest failure. When n() is true, showing is delayed 1500 ms;
     * otherwise it shows at once.
     */
    private void showUploadFailure(String message) {
        failedFileName = message;
        if (uploadAlert == null) {
            uploadAlert = new AlertView("上传通知",
                    "拍照文件上传失败，请完成上传后继续操作", null, null,
                    new String[]{"重新上传"}, this, AlertView.Style.Alert,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // The alert was built with no cancel text, so only the "重新上传" button
                            // reaches this branch.
                            if (position != -1) {
                                postPhoto(failedFileName);
                                uploadAlert.dismiss();
                            }
                        }
                    });
        }
        // While the alert is still on screen, it is shown again 1500 ms later through a Handler on
        // the current thread; otherwise it is shown at once.
        if (uploadAlert.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadAlert.show();
                }
            }, 1500);
        } else {
            uploadAlert.show();
        }
    }

    /**
     * Runs on the UI thread after the device reports a finished stamp. It broadcasts a timestamp
     * first, then acts by signMode. Mode 1 also broadcasts "成功" before capture. In mode 2 with
     * isRetrying set, another approval and deduction round starts with type 2. Without isRetrying,
     * isLoaded is cleared and the screen resets only if the batch button set pendingUnlock. Other
     * modes only get the shared UI changes.
     */
    private void onBleSealFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendFlagBroadcast(new Timestamp(System.currentTimeMillis()).toString());
                showAnimation = false;
                statusLayout.setVisibility(View.VISIBLE);
                useFileTypeOne = false;
                switch (signMode) {
                    case 0:
                        isLoaded = false;
                        startCountdownCapture();
                        return;
                    case 1:
                        sendFlagBroadcast("成功");
                        isLoaded = false;
                        startCountdownCapture();
                        return;
                    case 2:
                        isBackEnabled = true;
                        if (isRetrying) {
                            startSign(2, 0, 0, true, true);
                        } else {
                            isLoaded = false;
                            AppLog.logDebug("plStatus:" + pendingUnlock);
                            if (pendingUnlock) {
                                resetUi();
                            }
                        }
                        return;
                }
            }
        });
    }

    /**
     * The unlock button is first set from isAuto, but the non-cropping branch hides it again, so
     * it stays visible only when isAuto and isCropping are both true. A photo flow with a
     * successful upload always shows remoteSignLayout, even when isCropping hid it.
     */
    private void updateButtonVisibility() {
        unlockLayout.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        if (isCropping) {
            remoteSignLayout.setVisibility(View.GONE);
            batchSignLayout.setVisibility(View.GONE);
        } else {
            remoteSignLayout.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.GONE);
            batchSignLayout.setVisibility(View.GONE);
        }

        if (isPhotoGraph && uploadSuccess) {
            remoteSignLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to idle: it clears the captured image and round flags, sets signMode to -1 and
     * re-enables the radios. refreshSupportState and updateButtonVisibility run before the
     * uploadedList branch, which may override them. uploadedList is created in fillSealInfo and
     * applySealData, so one of them must have run first. The preview restarts only while active.
     */
    final void resetUi() {
        remoteSignLayout.setClickable(true);
        if (isPhotoGraph && useFileTypeOne) {
            shootLayout.setVisibility(View.VISIBLE);
            statusText.setText("请拍摄待盖章文件");
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            shootLayout.setVisibility(View.GONE);
            statusText.setText("");
        }
        captureLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        refreshSupportState();
        updateButtonVisibility();
        imageData = null;
        isLoaded = false;
        backLayout.setVisibility(View.VISIBLE);
        // A non-empty uploadedList re-applies the unlock button from isAuto. An empty one in photo
        // mode hides the other sign buttons so that remoteSignLayout is the only choice.
        if (uploadedList.size() > 0) {
            if (isPhotoGraph) {
                confirmLayout.setVisibility(View.GONE);
            } else {
                backLayout.setVisibility(View.VISIBLE);
            }
            unlockLayout.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        } else {
            if (isPhotoGraph) {
                supportLayout.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.GONE);
                batchSignLayout.setVisibility(View.GONE);
            }
            remoteSignLayout.setVisibility(View.VISIBLE);
        }
        signMode = -1;
        isRetrying = false;
        lockRadio.setClickable(true);
        unlockRadio.setClickable(true);
        if (active) {
            camera.startPreview();
        }
        if (isCompressing) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes back to photographing the stamped document after a failed step. Unlike resetUi, it
     * keeps signMode and uploadSuccess, hides every sign and save button so a new round cannot
     * begin before a photo, and restarts the preview without checking active.
     */
    private void restartPreview() {
        camera.startPreview();
        imageData = null;
        captureLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText("请拍摄已盖章文件");
        remoteSignLayout.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
        unlockLayout.setVisibility(View.GONE);
        batchSignLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        isLoaded = false;
    }

    /**
     * The null check makes this safe to call from several paths and from onDestroy more than once.
     */
    final void cancelRequest() {
        if (requestCall != null) {
            requestCall.cancel();
            requestCall = null;
        }
    }

    /**
     * Rejects a seal with no device serial or with no authorizations left. For example, an apply
     * count of 0 is rejected while -99 passes as unlimited. If the serial matches the connected
     * device, the data is applied only when the seal id differs, without reconnecting. Otherwise
     * command -1 is sent, macAddress is updated, and 500 ms later connectAndApplySeal runs.
     */
    private void switchSeal(SealBean.SealData data) {
        if (TextUtil.isEmpty(data.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (data.getApplyTimes() <= 0 && data.getApplyTimes() != -99) {
            ToastUtil.show(getApplicationContext(), "您的授权盖章次数已用完！");
            return;
        }
        if (data.getInstrumentSn().equals(AppConfig.macAddress) && AppConfig.connected) {
            if (!sealId.equals(data.getSealId())) {
                applySealData(data);
            }
            return;
        }
        hideLoadingDialog();
        AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean result, ZGJBean bean) {
                AppConfig.macAddress = data.getInstrumentSn();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectAndApplySeal(data);
                    }
                }, 500);
            }
        });
    }

    /**
     * Reached from the batch button while isBackEnabled is false. It sends command 23 with
     * crossTime as the stamp delay, or 4 when crossTime is 0 or negative. On success in batch mode
     * it then chains commands 25 and 26 and shows the batch button again. A failure of the chain
     * only shows the device text, and a failure of 23 resets the screen.
     */
    private void unlockAndWaitSeal() {
        int delay = crossTime > 0 ? crossTime : 4;
        AsyncTaskHelper.setStampDelay(delay);
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 23,
                new AsyncTaskHelper.ZgjResultCallback() {
                    @Override
                    public void getResult(boolean result, ZGJBean bean) {
                        JsBridgeUtil.buildStringResponse(result ? "0" : "1",
                                result ? "解锁成功" : "解锁失败", "");
                        AppLog.logDebug(result ? "解锁成功" : "解锁失败");
                        if (result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result) {
                                        switch (signMode) {
                                            case 0:
                                                statusText.setText("设备已解锁，请手动完成盖章");
                                                break;
                                            case 1:
                                                statusText.setText("设备已解锁，请手动完成骑缝盖章");
                                                break;
                                            case 2:
                                                statusText.setText("设备已解锁，请手动完成批量盖章");
                                                chainUnlockCommands(new AsyncTaskHelper.ZgjResultCallback() {
                                                    @Override
                                                    public void getResult(boolean result, ZGJBean bean) {
                                                        if (!result) {
                                                            statusText.setText(bean.getContent());
                                                        } else {
                                                            batchSignLayout.setVisibility(View.VISIBLE);
                                                            isBackEnabled = false;
                                                            remoteSignLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        resetUi();
                                        statusText.setText("启动失败");
                                    }
                                }
                            });
                        } else {
                            resetUi();
                            statusText.setText("解锁失败，超时时间设置异常");
                        }
                    }
                });
    }

    /**
     * Sends command 0 and stores its outcome as AppConfig.connected; showLoading runs whatever the
     * result.
     */
    private void connectDevice() {
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 0, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean result, ZGJBean bean) {
                AppConfig.connected = result;
                showLoading();
                ToastUtil.show(CameraZgjActivity.this, result ? "连接成功" : "连接失败");
            }
        });
    }

    /**
     * Like connectDevice, but the new seal data is applied only when the connection succeeds.
     */
    final void connectAndApplySeal(SealBean.SealData data) {
        AsyncTaskHelper.startDeviceCommandWithDialog(loadingDialog, 0, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean result, ZGJBean bean) {
                AppConfig.connected = result;
                showLoading();
                if (result) {
                    applySealData(data);
                    ToastUtil.show(CameraZgjActivity.this, "连接成功");
                } else {
                    AppConfig.connected = false;
                    ToastUtil.show(CameraZgjActivity.this, "连接失败");
                }
            }
        });
    }

    /**
     * Hides every action button while a round runs so that no second action can start; the status
     * and confirm areas are left as they are.
     */
    private void hideAllButtons() {
        shootLayout.setVisibility(View.GONE);
        remoteSignLayout.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);
        unlockLayout.setVisibility(View.GONE);
        batchSignLayout.setVisibility(View.GONE);
        backLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Reached when the device reports a stamp whose status is not "1": it broadcasts a failed flag
     * with "非法盖章" and resets.
     */
    private void reportIllegalSeal() {
        AppLog.logDebug("===feifaZgj====");
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        sendBroadcast(intent);
        resetUi();
    }

    /**
     * finish runs inside the callback of command -1, so the screen closes only after that command
     * completes, and the connection flag is cleared first.
     */
    private void releaseAndFinish() {
        AsyncTaskHelper.startDeviceCommand(-1, new AsyncTaskHelper.ZgjResultCallback() {
            @Override
            public void getResult(boolean result, ZGJBean bean) {
                AppConfig.connected = false;
                finish();
            }
        });
    }

    private void disableRadioButtons() {
        lockRadio.setClickable(false);
        unlockRadio.setClickable(false);
    }

    /**
     * From API 33 the flag form is used, registering the receiver as not exported so only
     * broadcasts from inside the app reach it. onDestroy unregisters it.
     */
    private void registerSignReceiver() {
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_SIGN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(signReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signReceiver, filter);
        }
    }

    /**
     * Copies the current session parameters from AppConfig.currentBean into fields. Each flag is
     * true only for the string "1", so getIfCross "1" makes isLoading true and shows
     * supportLayout. fillSealInfo runs after applyTimes is read so that -99 is turned into the
     * unlimited value. This needs bindViews to have run, because it writes to the views.
     */
    private void initParams() {
        AppConfig.connected = true;
        if (!TextUtils.isEmpty(AppConfig.currentBean.getParamObj().getMacAddress())) {
            AppConfig.macAddress = AppConfig.currentBean.getParamObj().getMacAddress();
        }
        extraToken = getPlatformId(AppConfig.currentBean);
        internetCode = jsBean.getParamObj().getInternetCode();
        uploadApi = AppConfig.currentBean.getParamObj().getId();
        sealKey = AppConfig.currentBean.getParamObj().getWebSocketUrl();
        filePath = AppConfig.currentBean.getParamObj().getRemoteUserName();
        uploadType = AppConfig.currentBean.getParamObj().getReplenishState();
        isCropping = AppConfig.currentBean.getParamObj().getLongRangeSign().equals("1");
        isLoading = AppConfig.currentBean.getParamObj().getIfCross().equals("1");
        isUploading = AppConfig.currentBean.getParamObj().getRemotePush().equals("1");
        isCompressing = AppConfig.currentBean.getParamObj().getIfPause().equals("1");
        usedTimes = AppConfig.currentBean.getParamObj().getUsedTimes();
        applyTimes = AppConfig.currentBean.getParamObj().getUseTimes();
        crossTime = AppConfig.currentBean.getParamObj().getCrossTime();

        fillSealInfo();
        backLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);

        if (isPhotoGraph) {
            statusText.setText("请拍摄待盖章文件");
            shootLayout.setVisibility(View.VISIBLE);
            remoteSignLayout.setVisibility(View.GONE);
            supportLayout.setVisibility(View.GONE);
            unlockLayout.setVisibility(View.GONE);
            batchSignLayout.setVisibility(View.GONE);
        } else {
            statusText.setText("");
            useFileTypeOne = false;
            shootLayout.setVisibility(View.GONE);
        }

        if (isCompressing) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }

        // Without the default camera the lock option is hidden and unlock is preselected.
        if (!isDefaultCamera) {
            lockRadio.setVisibility(View.GONE);
            unlockRadio.setChecked(true);
            unlockRadio.setTextColor(getResources().getColor(R.color.bg));
        }

        if (!isAuto) {
            unlockLayout.setVisibility(View.GONE);
        }

        // Swaps the two colors so that the checked radio uses R.color.bg and the other uses
        // R.color.br_blue.
        lockRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lockRadio.setTextColor(getResources().getColor(R.color.bg));
                    unlockRadio.setTextColor(getResources().getColor(R.color.br_blue));
                } else {
                    unlockRadio.setTextColor(getResources().getColor(R.color.bg));
                    lockRadio.setTextColor(getResources().getColor(R.color.br_blue));
                }
            }
        });
    }

    /**
     * Only handBack and autoLoction react. handBack arms bleHandBack. The next autoLoction whose
     * content is "01" then either disarms it and finishes the stamp (status "1") or reports an
     * illegal stamp, leaving the flag armed. A message that parses to null or has other content is
     * ignored.
     */
    private void registerBleListener() {
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void automaticMove(String msg) {

            }

            @Override
            public void automaticStatic(String msg) {

            }

            @Override
            public void tiltGive(String msg) {

            }

            @Override
            public void autoLoction(String msg) {
                AppLog.logDebug("autoLoction：" + msg);
                if (bleHandBack) {
                    ZGJBean zgjBean = JSON.parseObject(msg, ZGJBean.class);
                    if (zgjBean != null && TextUtils.equals(zgjBean.getContent(), "01")) {
                        if (TextUtils.equals(zgjBean.getStatus(), "1")) {
                            bleHandBack = false;
                            onBleSealFinished();
                        } else {
                            reportIllegalSeal();
                        }
                    }
                }
            }

            @Override
            public void autoStamp(String msg) {

            }

            @Override
            public void sealIllegalUse(String msg) {

            }

            @Override
            public void handBack(int code, String msg) {
                AppLog.logDebug("盖章：handBack:" + code + " " + msg);
                bleHandBack = true;
            }
        });
    }

    /**
     * Handles the WebSocket approval result. Code 0 keeps the socket. Code 1 means approved: if
     * still connected, it deducts directly, with the last flag false so startSign does not ask for
     * approval again. Code -1 means refused and offers to stop or to ask again. Codes -2 and -3
     * show the message. Other codes are ignored.
     */
    final void startRemoteSign(final int signType) {
        SealRemoteApi.connectWebSocket(this, sealKey, uploadApi,
                new SealRemoteApi.SocketCallback() {
                    @Override
                    public void onSocketResult(int code, WebSocket call, String message) {
                        if (code == 0) {
                            requestCall = call;
                        } else if (code == 1) {
                            progressDialog.dismiss();
                            cancelRequest();
                            if (AppConfig.connected) {
                                startSign(signType, 0, 0, true, false);
                            } else {
                                showDisconnectAlert();
                            }
                        } else if (code == -1) {
                            progressDialog.dismiss();
                            cancelRequest();
                            // resetUi sets signMode to -1, so the mode is captured first and
                            // restored before asking again. Without it, handleUpdateResult would
                            // match no mode and the device would not be unlocked.
                            final int refusedMode = signMode;
                            resetUi();
                            statusText.setText(message);
                            AlertDialogHelper.showAlert(CameraZgjActivity.this, "提示",
                                    "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权",
                                    AlertView.Style.Alert, new AlertDialogHelper.AlertCallback() {
                                        @Override
                                        public void onAlertItem(int pos) {
                                            if (pos == -1) {
                                                Intent intent = new Intent();
                                                intent.setAction(AppConfig.ACTION_ZGJ);
                                                intent.putExtra("ZGJ_flag", false);
                                                intent.putExtra("ZGJ_flag_type", 0);
                                                intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                                sendBroadcast(intent);
                                                finish();
                                            } else {
                                                signMode = refusedMode;
                                                startSign(signType, 0, 0, true, true);
                                            }
                                        }
                                    });
                        } else if (code == -2 || code == -3) {
                            progressDialog.dismiss();
                            resetUi();
                            statusText.setText(message);
                        }
                    }
                });
    }

    /**
     * Must run before initParams and bindClickListeners, which use these fields. The seal-change
     * button is hidden when isSingleSeal() is true.
     */
    private void bindViews() {
        findViewById(R.id.changeSeal).setOnClickListener(this);
        if (isSingleSeal()) {
            findViewById(R.id.changeSeal).setVisibility(View.GONE);
        }
        sealNameText = findViewById(R.id.sealNameText);
        backLayout = findViewById(R.id.backLayout);
        cameraContainer = findViewById(R.id.camera_preview);
        captureLayout = findViewById(R.id.captureLayout);
        confirmLayout = findViewById(R.id.confirmLayout);
        shootLayout = findViewById(R.id.shootLayout);
        remoteSignLayout = findViewById(R.id.remoteSignLayout);
        supportLayout = findViewById(R.id.supportLayout);
        unlockLayout = findViewById(R.id.unlockLayout);
        batchSignLayout = findViewById(R.id.batchSignLayout);
        retakeButton = findViewById(R.id.btnRetake);
        confirmButton = findViewById(R.id.btnConfirm);
        saveButton = findViewById(R.id.open_camera);
        statusLayout = findViewById(R.id.statusLayout);
        statusText = findViewById(R.id.statusText);
        usedCountText = findViewById(R.id.usedCount);
        applyCountText = findViewById(R.id.applyCount);
        supportText = findViewById(R.id.supportText);
        lockRadio = findViewById(R.id.lockRadio);
        unlockRadio = findViewById(R.id.unlockRadio);
    }

    /**
     * Shows the seal name and counts with the same -99 handling as applySealData, but keeps the
     * current counters. It then creates uploadedList, which resetUi relies on.
     */
    private void fillSealInfo() {
        sealNameText.setText(sealName);
        if (applyTimes == -99) {
            applyTimes = 40000;
            applyCountText.setText("无限制");
        } else {
            applyCountText.setText("" + applyTimes);
        }
        usedCountText.setText("" + usedTimes);
        uploadedList = new ArrayList<>();
        refreshSupportState();
        updateButtonVisibility();
    }

    public void startSign(int signType, int allUsedTimes, int batchTime, boolean conditionA,
                          boolean conditionB) {
        // Asks for approval only when both flags are true and isUploading is set; otherwise it
        // goes straight to the deduction. The button clicks pass true, true, so with isUploading
        // they go through checkSealAuth first. Approval paths pass false as the last flag, which
        // stops the loop. When isUploading is false, every call deducts directly.
        if ((conditionB & conditionA) && isUploading) {
            if (AppConfig.connected) {
                checkSealAuth(signType);
            } else {
                showDisconnectAlert();
            }
        } else {
            requestUpdate(signType, allUsedTimes, batchTime, conditionA);
        }
    }

    @Override
    public void onClick(View view) {
        // A false result from isClickAllowed() rejects the click.
        if (!ClickFilter.isClickAllowed()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        switch (view.getId()) {
            // Opens the seal list and passes the chosen entry to switchSeal.
            case R.id.changeSeal:
                loadSealList(new SealSelectListener() {
                    @Override
                    public void onSealSelected(SealBean.SealData data) {
                        switchSeal(data);
                    }
                });
                break;
            // isLoaded blocks a second start until a reset or capture clears it. The radios stay
            // disabled until resetUi. This button uses signMode 0 with request type 1.
            case R.id.remoteSignLayout:
                disableRadioButtons();
                if (!isLoaded) {
                    if (AppConfig.connected) {
                        signMode = 0;
                        hideAllButtons();
                        isLoaded = true;
                        loadingDialog.show();
                        startSign(1, 0, 0, true, true);
                    } else {
                        showDisconnectAlert();
                    }
                }
                break;
            // Cross-seal round: signMode 1 with request type 2, which handleUpdateResult sends to
            // unlockAndSealAuto or sealRemote.
            case R.id.supportLayout:
                disableRadioButtons();
                if (!isLoaded) {
                    if (AppConfig.connected) {
                        signMode = 1;
                        statusText.setText("印控仪解锁中...");
                        hideAllButtons();
                        isLoaded = true;
                        loadingDialog.show();
                        startSign(2, 0, 0, true, true);
                    } else {
                        showDisconnectAlert();
                    }
                }
                break;
            // Starts batch stamping in signMode 2 with request type 3. isRetrying is set so that
            // each finished stamp in onBleSealFinished asks for another deduction instead of
            // stopping.
            case R.id.unlockLayout:
                if (!isLoaded) {
                    if (AppConfig.connected) {
                        if (isLoading) {
                            supportLayout.setVisibility(View.GONE);
                        }
                        hideAllButtons();
                        isLoaded = true;
                        signMode = 2;
                        loadingDialog.show();
                        isRetrying = true;
                        TTCBLEManage.getInstance().setBatch(true);
                        startSign(3, 0, 0, true, true);
                    } else {
                        showDisconnectAlert();
                    }
                }
                break;
            // Ends or continues a batch. When isBackEnabled is true, pendingUnlock is cleared and
            // the screen resets. Otherwise the device is unlocked again and pendingUnlock is set,
            // so the next finished stamp resets the screen.
            case R.id.batchSignLayout:
                if (AppConfig.connected) {
                    isRetrying = false;
                    signMode = 2;
                    if (isBackEnabled) {
                        pendingUnlock = false;
                        resetUi();
                    } else {
                        unlockAndWaitSeal();
                        pendingUnlock = true;
                        statusText.setText("设备已解锁，请手动完成盖章\n您还未盖章，请盖章后重试当前操作");
                    }
                } else {
                    showDisconnectAlert();
                }
                break;
            // isLoaded is set right after starting the capture, so a second tap before the JPEG
            // arrives does not call takePicture again.
            case R.id.shootLayout:
                if (!isLoaded) {
                    takePicture();
                    isLoaded = true;
                }
                break;
            case R.id.btnConfirm:
                // The confirm buttons are hidden while the upload runs so they cannot be pressed
                // twice.
                confirmLayout.setVisibility(View.INVISIBLE);
                loadingDialog.show();
                requestPermissionAndUpload();
                break;
            case R.id.btnRetake:
                // uploadSuccess is false only for a photo taken after stamping (see
                // onPictureTaken), and in that case retaking keeps the capture state instead of
                // starting a new round.
                if (uploadSuccess) {
                    resetUi();
                } else {
                    restartPreview();
                }
                break;
            case R.id.backLayout:
                // Available only when no round is in progress; confirming returns result true to
                // the caller.
                if (!isLoaded) {
                    AlertView alertView = new AlertView("提示", "确定结束盖章",
                            "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position != -1) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                    alertView.show();
                }
                break;
            case R.id.open_camera:
                AlertDialogHelper.showAlert(this, "提示", "当前用印未完成，是否返回待用印", "取消",
                        "保存并返回", AlertView.Style.Alert, new AlertDialogHelper.AlertCallback() {
                            @Override
                            public void onAlertItem(int pos) {
                                // Saving ends the device connection through returnWithResult
                                // before the screen closes.
                                if (pos != -1) {
                                    returnWithResult();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakActivityHandler(this);
        setContentView(R.layout.activity_camera_zgj);
        // isAuto must be read before initParams, which hides the unlock button when it is false.
        // bindViews comes before initParams for the same reason.
        isAuto = getIntent().getBooleanExtra("isAuto", false);
        AppLog.logDebug("===============" + getClass().getSimpleName() + "================:" + isAuto);
        bindViews();
        initParams();
        registerBleListener();
        registerSignReceiver();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Cleans up in reverse of setup: device connection, the receiver from onCreate, the camera
        // from onResume, the shared dialog, pending handler messages including the focus timeout,
        // and the socket.
        TTCBLEManage.getInstance().disConnectDevice();
        unregisterReceiver(signReceiver);
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cancelRequest();
        super.onDestroy();
    }

    /**
     * The first resume opens the camera and adds the preview and focus view; the camera is kept
     * until destroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            return;
        }
        camera = Camera.open(0);
        CameraPreview preview = new CameraPreview(this, camera, cameraContainer);
        focusView = new OverCameraView(this);
        // The focus view is added after the preview, so in the FrameLayout it is drawn on top of
        // it.
        cameraContainer.addView(preview);
        cameraContainer.addView(focusView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Message 12 makes the handler dismiss AsyncTaskHelper's progress, but only while the
        // activity is still reachable.
        handler.sendEmptyMessage(12);
    }

    /**
     * Ends a focus attempt: clears focusing, hides the indicator and cancels the pending timeout.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            focusing = false;
            focusView.setFocusColor(false);
            focusView.hideFocus();
            handler.removeCallbacks(focusTimeoutTask);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // focusing is set even when no focus call is made (camera missing or isLoaded set); then
        // only the 3000 ms timeout clears it. For example, a tap during capture blocks further
        // taps for 3 s and then shows the timeout toast.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !focusing) {
            float x = event.getX();
            float y = event.getY();
            focusing = true;
            if (camera != null && !isLoaded) {
                focusView.focusAt(camera, autoFocusCallback, x, y);
            }
            CameraZgjActivity activity = this;
            focusTimeoutTask = () -> {
                Toast.makeText(activity, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                focusing = false;
                focusView.setFocusColor(false);
                focusView.hideFocus();
            };
            handler.postDelayed(this.focusTimeoutTask, 3000L);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Returns result true and isStopBack true, then releases the device before finishing.
     */
    protected void returnWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        releaseAndFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so back never closes this screen; other
        // keys return false without reaching the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Holds the activity through a weak reference so that queued messages do not keep it alive;
     * only message 12 is handled.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference activityRef;

        public WeakActivityHandler(CameraZgjActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            CameraZgjActivity activity = (CameraZgjActivity) this.activityRef.get();
            if (activity != null &&
                    message.what == 12) {
                AsyncTaskHelper.dismissProgress();
            }
        }
    }

    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on AppConfig.ACTION_SIGN marks the response as received. "-100"
            // rebroadcasts an exit and closes the screen; any other value, including a missing
            // extra, resets the screen and shows a network error.
            dismissLoading();
            String isSuccessCode = intent.getStringExtra("ZGJ_function_sign_flag");
            responseReceived = true;
            if ("-100".equals(isSuccessCode)) {
                Intent exitIntent = new Intent();
                exitIntent.setAction(AppConfig.ACTION_ZGJ);
                exitIntent.putExtra("ZGJ_flag", false);
                exitIntent.putExtra("ZGJ_flag_type", 0);
                exitIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(exitIntent);
                finish();
            } else {
                resetUi();
                ToastUtil.show(CameraZgjActivity.this, "请求失败，请检查网络");
            }
        }
    }

    /**
     * A message with what 1001 on timeoutHandler closes the loading dialog, marks the response as
     * received and resets with a timeout toast.
     */
    private int timeoutWhat = 1001;
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == timeoutWhat) {
                dismissLoading();
                responseReceived = true;
                resetUi();
                ToastUtil.show(CameraZgjActivity.this, "响应超时，请检查网络");
            }
        }
    };
    /**
     * Armed by handBack and consumed by the next autoLoction whose content is "01" and status is
     * "1".
     */
    private boolean bleHandBack = false;
    /**
     * Set when the batch button unlocks again; while set, a finished stamp without isRetrying
     * resets the screen.
     */
    private boolean pendingUnlock = false;
    private boolean responseReceived = false;


    /**
     * Shared by the terminate and waiting dialogs: the socket callbacks dismiss whichever was
     * assigned last, and onDestroy dismisses it if present.
     */
    AlertDialog progressDialog = null;
}
