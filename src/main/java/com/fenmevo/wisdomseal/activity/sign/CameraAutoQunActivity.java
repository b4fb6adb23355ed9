/*
 * Runs one camera-assisted stamping session against a Bluetooth seal device. Each sign button sets
 * an AppConfig mode flag and queries the battery; listenBleData parses the reply and goTask starts
 * the flow. The flow passes through startSign (optionally a remote authorization check in
 * SealCheckCallback), a server deduction in requestSignType and handleSignResult, then BLE
 * commands that start the seal. Device notices then drive the status text, the countdown and photo
 * capture, and the photo is compressed, uploaded and broadcast. Fields such as capturing,
 * signMode, batchSigning and photoGraphEnd carry state between these callbacks, and resetSignView
 * returns them to idle.
 */
package com.fenmevo.wisdomseal.activity.sign;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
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

import androidx.core.content.ContextCompat;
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
import com.fenmevo.wisdomseal.utils.BleWriteUtils;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.CountdownTimer;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.HexUtils;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.bigkoo.alertview.AlertView;
import com.ixreno.utils.ToastUtil;
import com.clj.fastble.exception.BleException;
import com.jeremyliao.liveeventbus.LiveEventBus;

import listener.AlertActionListener;
import bitmap.BitmapUtil;
import ble.BleConnectionHelper;
import ble.BleDeviceManager;
import ble.BleStateListener;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.BleManager;
import config.AppConfig;
import config.AppPaths;
import config.SealPromptTexts;
import app.SealTypes;
import dialog.DialogHelper;
import com.fenmevo.wisdomseal.livedata.Common;
import listener.FileResultCallback;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * BleStateListener lets BleDeviceManager report a lost link to onBleDisconnected; the listener is
 * added in onCreate and removed in onDestroy.
 */
public class CameraAutoQunActivity extends BaseActivity implements View.OnClickListener, BleStateListener {

    /**
     * Static so the launching screen can hand over a connected device before start; onCreate
     * finishes with RESULT_CANCELED when it is still null. Every command write and the notify
     * subscription use it, and reconnectBle and LiveEvent type 8 replace it.
     */
    public static BleDevice bleDevice;
    /**
     * Gets one entry per successful photo upload; resetSignView treats a non-empty list as photos
     * already taken and shows the end button and the "继续拍照" label. showSealInfo and applySealData
     * recreate it empty.
     */
    List sealDataList;

    private ZGJToSignBroadcastReceiver signReceiver;

    private String webSocketUrl;
    String applyId;

    private RadioButton secondRadio;
    private RadioButton firstRadio;
    private RelativeLayout confirmLayout;
    private LinearLayout photoButtonLayout, endSealButtonLayout;
    private LinearLayout previewLayout;
    private LinearLayout signButtonLayout;
    private LinearLayout remoteSignLayout;
    private LinearLayout longRangeLayout;
    private LinearLayout batchSignLayout;
    private RelativeLayout statusLayout;
    private Button cancelButton;
    private Button confirmButton;
    private Button pauseButton;
    private FrameLayout cameraContainer;
    TextView statusText;
    private TextView actionButtonText;
    private TextView remainCountText;
    private TextView usedCountText;
    private TextView sealNameView;
    private TextView crossSupportText;
    private OverCameraView overCameraView;

    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * False only while a post-stamp photo waits for manual confirmation, so the cancel button
     * retakes it through restartPreview instead of resetting the view; a successful upload sets it
     * back to true.
     */
    private boolean photoConfirmed = true;
    /**
     * Busy guard for the sign flows, the photo and end buttons and tap-to-focus. It is set when a
     * flow or picture starts and cleared by resetSignView, restartPreview and the mode steps of
     * onSealUnused.
     */
    private boolean capturing;
    private int crossTime;
    private String replenishState;
    private String remoteUserName;
    private AlertView uploadFailAlert;
    private String pendingUploadJson;

    /**
     * Runs the 3000 ms focus timeout; focusing blocks new tap-to-focus requests until either the
     * autofocus callback or that timeout clears it.
     */
    private final Handler focusHandler = new Handler();
    private boolean focusing; // 是否聚焦
    private Runnable focusTimeoutRunnable;

    /**
     * Chooses between two photo stages. True makes resetSignView show the photo button and
     * showPhotoConfirm always ask for confirmation. False hides the photo button behind the prompt
     * to shoot the document, and lets showPhotoConfirm skip confirmation when defaultFrontCamera
     * is set. It is also sent with each photo as fileNameType, and is cleared by loadParams
     * outside photo mode and by each stamp notice.
     */
    private boolean photoGraphEnd = true;
    /**
     * Remaining uses for the current seal. The value -99 is shown as 无限制 and replaced by 40000 in
     * showSealInfo and applySealData; handleSignResult lowers it by one per successful deduction.
     */
    private int applyTimes = 0;
    /**
     * Deductions made in this session for the current seal; the used label shows usedTimes plus
     * this count, so with usedTimes 3 two successes show 5. applySealData zeroes it.
     */
    private int signedCount = 0;
    /**
     * Set from the launch parameter "1". Signing then starts with a photo, and resetSignView keeps
     * the sign buttons hidden until sealDataList holds an upload.
     */
    private boolean photoGraphMode = false;
    /**
     * Selects automatic capture: true makes checkPhotoReady take the picture itself after 500 ms
     * and makes showPhotoConfirm upload a post-stamp photo without asking. It is loaded from the
     * parameter "2", then overwritten by prepareCapture with the first radio's checked state.
     */
    private boolean defaultFrontCamera = true;
    private boolean crossSupported = false;
    private boolean longRangeSign = false;
    /**
     * When true, startSign checks remote authorization with the server before the deduction.
     */
    private boolean remotePush = false;
    /**
     * Shows the pause button, which offers to save and return through returnResult.
     */
    private boolean pauseEnabled = false;

    private byte[] photoData;
    /**
     * True until the device reports the first stamp. showDisconnectDialog uses it to pick its
     * cancel label and to decide whether cancelling broadcasts 退出用印 or returns a success result.
     */
    private boolean exitOnBack = true;
    /**
     * Batch loop switch: while true, each stamp notice in onSealUnused immediately starts the next
     * deduction with startSign(2, true). The batch button and resetSignView clear it.
     */
    private boolean batchSigning = false;
    /**
     * False from the batch unlock notice until the next stamp notice; the batch button uses it to
     * decide between ending now and deferring the end through batchEndPending.
     */
    private boolean batchReady = true;
    private JsToBean jsToBean;
    /**
     * Besides 2, 0 is the manual flow, 1 the cross-seal flow started from remote_sign_layout, and
     * -1 idle after resetSignView. handleSignResult, showDeviceUnlocked and onSealUnused branch on
     * it, so a notice that arrives while idle skips their mode steps.
     */
    int signMode = 0;// 2: 批量盖章
    /**
     * Ends a focus attempt started in onTouchEvent: it clears the busy flag and the indicator, and
     * removes the pending 3000 ms timeout so its toast does not fire.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            overCameraView.setFocusColor(false);
            overCameraView.hideFocus();
            focusHandler.removeCallbacks(focusTimeoutRunnable);
        }
    };

    private int usedTimes = 0;
    /**
     * Collects battery reply packets until the buffer ends with "$"; emptied after parsing.
     */
    public String receivedData = "";
    /**
     * Set when the batch button is pressed before the device reported a stamp; the next stamp
     * notice then sends the seal-end command.
     */
    private boolean batchEndPending = false;
    /**
     * While true, incoming notifications are first treated as parts of the battery reply.
     */
    public boolean batteryQuerying = false;
    private boolean batchEnding = false;

    private boolean receiveTimeout = false;
    private final int responseTimeoutCode = 1001;
    /**
     * Bound to the thread that creates the activity. A message with what 1001 closes the loading
     * dialog, records the timeout and restores the idle sign view with a network toast; other
     * messages are ignored.
     */
    private final Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == responseTimeoutCode) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                receiveTimeout = true;
                resetSignView();
                ToastUtil.show(CameraAutoQunActivity.this, "响应超时，请检查网络");
            }
        }
    };
    private AlertView authAlert = null;

    /**
     * Shared by the retry and waiting-authorization dialogs; each show replaces the reference, so
     * onDestroy dismisses only the latest one.
     */
    androidx.appcompat.app.AlertDialog waitingDialog = null;
    /**
     * Cancelled and cleared by cancelWaiting when the waiting dialog closes or the activity is
     * destroyed.
     */
    WebSocket waitingCall;

    /**
     * Seals without instrumentSn are refused, because the device address to connect to comes from
     * that field.
     */
    private void switchSeal(SealBean.SealData sealData) {
        if (TextUtil.isEmpty(sealData.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }

        // For example, picking another seal on the already connected device with a different seal
        // id just reloads counters and names, and picking the current seal again does nothing.
        if (sealData.getInstrumentSn().equals(AppConfig.macAddress) && AppConfig.connected) {
            if (!sealId.equals(sealData.getSealId())) {
                applySealData(sealData);
            }
        } else {
            // For another device or no link, the seal data is applied first, then the old link is
            // dropped and a new connection is started by address. Its result arrives as LiveEvent
            // type 8, which refreshes bleDevice and the notify subscription.
            applySealData(sealData);
            hideLoadingDialog();
            BleConnectionHelper.getInstance().disconnect();
            AppConfig.macAddress = sealData.getInstrumentSn();
            BleConnectionHelper.getInstance().connect(this, AppConfig.macAddress);
        }
    }

    /**
     * Reconnects the stored bleDevice directly through BleManager after stopping any scan. Success
     * updates the static device and AppConfig.connected, and failure clears connected. Used by the
     * reconnect action of showDisconnectDialog.
     */
    private void reconnectBle() {
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                AppLog.logDebug("====连接失败====：" + exception.toString());
                AppConfig.connected = false;
                ToastUtil.show(CameraAutoQunActivity.this, "重连失败");
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                AppLog.logDebug("====重连成功====");
                bleDevice = device;
                AppConfig.connected = true;
                ToastUtil.show(CameraAutoQunActivity.this, "重连成功");
            }

            @Override
            public void onDisConnected(boolean isActiveDisconnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
    }

    private void hideSignLayouts() {
        photoButtonLayout.setVisibility(View.GONE);
        signButtonLayout.setVisibility(View.GONE);
        remoteSignLayout.setVisibility(View.GONE);
        batchSignLayout.setVisibility(View.GONE);
        longRangeLayout.setVisibility(View.GONE);
        endSealButtonLayout.setVisibility(View.GONE);
    }

    private void finishActivity() {
        this.finish();
    }

    /**
     * First step of every sign button. batteryQuerying routes the device's reply to the parser in
     * listenBleData, which calls goTask only for a level above 10. A failed write is only logged
     * and leaves batteryQuerying set.
     */
    private void requestBattery() {

        hideLoadingDialog();
        batteryQuerying = true;
        BleWriteUtils.write(bleDevice, "#batval$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                AppLog.logDebug("发送电量查询成功:" + HexUtils.bytesToHex(justWrite));
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                AppLog.logDebug("发送电量查询失败:" + exception.getDescription());
            }
        });
    }

    /**
     * Reads the capture style from the radios before a flow starts and locks them until
     * resetSignView makes them clickable again.
     */
    private void prepareCapture() {
        defaultFrontCamera = firstRadio.isChecked();
        actionButtonText.setText("拍照");
        firstRadio.setClickable(false);
        secondRadio.setClickable(false);
    }

    /**
     * Runs the flow for the first mode flag that is set, checked in the order manual, lock, ble.
     * onClick sets a flag before the battery query, and resetSignFlags clears all of them.
     */
    private void goTask() {
        AppLog.logDebug("----goTask---");

        statusText.setText("");
        if (AppConfig.manualSignFlag) {
            signWithManualUnlock();
        } else if (AppConfig.lockSignFlag) {
            signWithBleUnlock();
        } else if (AppConfig.bleSignFlag) {
            signWithBatch();
        }
    }


    /**
     * isStopBack marks that signing was paused or stopped rather than finished.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);

        setResult(RESULT_OK, intent);
        finishActivity();
    }

    /**
     * Registered before the bleDevice check in onCreate, so the unregister in onDestroy has a
     * receiver even when onCreate finishes early. RECEIVER_NOT_EXPORTED keeps broadcasts from
     * other apps out.
     */
    private void registerSignReceiver() {
        // 注册广播接收器
        signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_SIGN);
        ContextCompat.registerReceiver(this, signReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads the launch parameters from AppConfig.currentBean. Every string getter compared below must
     * return non-null, or equals throws. Views must already be bound by initViews.
     */
    private void loadParams() {

        // Assumed connected at launch; reconnectBle sets it false on a failed reconnect, and the
        // sign flows check it before starting.
        AppConfig.connected = true;

        // An empty address parameter keeps whatever AppConfig.macAddress already holds.
        if (!TextUtils.isEmpty(AppConfig.currentBean.getParamObj().getMacAddress())) {
            AppConfig.macAddress = AppConfig.currentBean.getParamObj().getMacAddress();
        }
        applyId = AppConfig.currentBean.getParamObj().getId();
        webSocketUrl = AppConfig.currentBean.getParamObj().getWebSocketUrl();// 获取webSocketUrl
        remoteUserName = AppConfig.currentBean.getParamObj().getRemoteUserName();
        replenishState = AppConfig.currentBean.getParamObj().getReplenishState();
        // showSealInfo turns -99 here into the unlimited display.
        applyTimes = AppConfig.currentBean.getParamObj().getUseTimes();// 剩余可用次数

        photoGraphMode = AppConfig.currentBean.getParamObj().getPhotoGraph().equals("1");// 是否是拍照模式
        defaultFrontCamera = AppConfig.currentBean.getParamObj().getDefaultCamera().equals("2");
        longRangeSign = AppConfig.currentBean.getParamObj().getLongRangeSign().equals("1");
        crossSupported = AppConfig.currentBean.getParamObj().getIfCross().equals("1");
        remotePush = AppConfig.currentBean.getParamObj().getRemotePush().equals("1");
        pauseEnabled = AppConfig.currentBean.getParamObj().getIfPause().equals("1");
        // jsToBean is captured here; requestSignType and uploadCapturedPhoto read it, so those
        // must run after loadParams.
        crossTime = (jsToBean = AppConfig.currentBean).getParamObj().getCrossTime();
        usedTimes = AppConfig.currentBean.getParamObj().getUsedTimes();

        showSealInfo();
        endSealButtonLayout.setVisibility(View.GONE);

        statusLayout.setVisibility(View.VISIBLE);
        if (photoGraphMode) {
            statusText.setText("请拍摄待盖章文件");// 设置提示语
            photoButtonLayout.setVisibility(View.VISIBLE);
            signButtonLayout.setVisibility(View.GONE);
            remoteSignLayout.setVisibility(View.GONE);
            longRangeLayout.setVisibility(View.GONE);
            batchSignLayout.setVisibility(View.GONE);
        } else {
            statusText.setText("");
            photoGraphEnd = false;
            photoButtonLayout.setVisibility(View.GONE);
        }

        if (pauseEnabled) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }

        // With the second camera as the default, the first radio is hidden and the second is
        // checked, so prepareCapture always reads false and photos go through manual capture and
        // confirmation.
        if (!defaultFrontCamera) {
            firstRadio.setVisibility(View.GONE);
            secondRadio.setChecked(true);
            secondRadio.setTextColor(getResources().getColor(R.color.appTheme));
        }

        // Only recolors the two radios; the checked state itself is read later by prepareCapture.
        firstRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    firstRadio.setTextColor(getResources().getColor(R.color.appTheme));
                    secondRadio.setTextColor(getResources().getColor(R.color.gray108));
                } else {
                    secondRadio.setTextColor(getResources().getColor(R.color.appTheme));
                    firstRadio.setTextColor(getResources().getColor(R.color.gray108));
                }
            }
        });
    }

    /**
     * procType travels with the socket callback, whose force-end dialog restarts startSign with
     * the same type.
     */
    final void initSignSocket(int procType) {
        AppLog.logDebug("initSignSocket webSocketUrl:" + webSocketUrl);
        SealRemoteApi.connectWebSocket(CameraAutoQunActivity.this, webSocketUrl, applyId, new SignStatusCallback(this, procType));
    }

    /**
     * Must run before loadParams and bindClickListeners, which use these views. The seal switcher
     * in the title bar is hidden when isSingleSeal is true.
     */
    private void initViews() {
        findViewById(R.id.rl_title_right).setOnClickListener(this);
        if (isSingleSeal()) {
            findViewById(R.id.rl_title_right).setVisibility(View.GONE);
        }
        sealNameView = findViewById(R.id.tv_seal_name);
        //按钮布局
        endSealButtonLayout = findViewById(R.id.seal_end_layout);
        //预览
        cameraContainer = findViewById(R.id.camera_preview_layout);
        previewLayout = findViewById(R.id.preview_layout);
        confirmLayout = findViewById(R.id.confirm_layout);
        photoButtonLayout = findViewById(R.id.photo_button_layout);
        signButtonLayout = findViewById(R.id.sign_button_layout);
        remoteSignLayout = findViewById(R.id.remote_sign_layout);
        longRangeLayout = findViewById(R.id.long_range_layout);
        batchSignLayout = findViewById(R.id.batch_sign_layout);
        cancelButton = findViewById(R.id.cancel_button);
        confirmButton = findViewById(R.id.confirm_button);
        pauseButton = findViewById(R.id.pause_button);
        statusLayout = findViewById(R.id.status_layout);
        statusText = findViewById(R.id.status_text);
        actionButtonText = findViewById(R.id.tv_control_button_text);
        usedCountText = findViewById(R.id.text_used_count);
        remainCountText = findViewById(R.id.text_remaining_count);
        crossSupportText = findViewById(R.id.text_cross_support);
        firstRadio = findViewById(R.id.left_radio);
        secondRadio = findViewById(R.id.right_radio);

    }

    /**
     * Fills the seal header from the loaded parameters: applyTimes -99 shows 无限制 and leaves 40000
     * for counting, while 5 simply shows 5. It then applies the cross and long-range button
     * visibility.
     */
    private void showSealInfo() {
        sealNameView.setText(sealName);

        if (applyTimes == -99) {
            applyTimes = 40000;
            remainCountText.setText("无限制");// 剩余可用次数
        } else {
            remainCountText.setText("" + applyTimes);// 剩余可用次数
        }
        usedCountText.setText("" + usedTimes);// 已用印次数

        sealDataList = new ArrayList<>();

        updateCrossLayout();
        updateLongRangeLayout();
    }

    /**
     * Batch flow (mode 2), reached from long_range_layout through bleSignFlag. batchSigning makes
     * each stamp notice start the next deduction until the batch button ends the loop.
     */
    private void signWithBatch() {
        if (!capturing) {
            if (AppConfig.connected) {
                if (crossSupported) {
                    remoteSignLayout.setVisibility(View.GONE);
                }
                hideSignLayouts();
                capturing = true;
                signMode = 2;
                loadingDialog.show();
                batchSigning = true;
                startSign(2, true);
            } else {
                showDisconnectDialog();
            }
        }
    }

    /**
     * Posts the processed photo JSON. Code "0" stores the image URL with seal code and name in
     * AppConfig.stampResult, broadcasts ZGJ_flag_type 5, records the upload and resets the view. A
     * failed request, a non-zero code or a parse error keeps the JSON for the retry dialog.
     */
    private void uploadPhotoRecord(String json) {
        HttpHelper2.uploadRecord(this, uploadBaseFileApi, json, token, loadingDialog, new HttpHelper2.RequestCallback() {
            @Override
            public void onFailure(String result) {
                showUploadFailDialog(json);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if (code.equals("0")) {
                        photoConfirmed = true;
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String imgUrl = object.getString("data");
                        dataBean.setImgUrl(imgUrl);
                        dataBean.setSuffixName(FileUtil.getFileSuffixFromFileName(imgUrl));
                        dataBean.setSealCode(sealCode);
                        dataBean.setSealName(sealName);
                        dataBean.setFileNameType(photoGraphEnd);
                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", dataBean);

                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);

                        // This entry is what makes resetSignView offer the end button and the
                        // continue label afterwards.
                        sealDataList.add(new AndroidToJsListBean.DataBean(photoGraphEnd, "", "", ""));
                        resetSignView();
                    } else {
                        ToastUtil.show(CameraAutoQunActivity.this, msg);
                        showUploadFailDialog(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoQunActivity.this, "解析异常");
                    showUploadFailDialog(json);
                }
            }
        });
    }

    /**
     * Manual flow (mode 0): after a successful deduction handleSignResult schedules the start
     * command, and the device's unlock notice asks the user to stamp by hand. prepareCapture runs
     * before the busy check, so the radios lock even when a flow is already running.
     */
    private void signWithManualUnlock() {
        prepareCapture();
        if (!capturing) {
            if (AppConfig.connected) {
                signMode = 0;
                actionButtonText.setText("拍照");
                hideSignLayouts();
                capturing = true;
                startSign(0, true);
            } else {
                showDisconnectDialog();
            }
        }
    }

    /**
     * Reaction to the device rejecting the cross-seal type: reports failure with 非法盖章 on
     * ACTION_ZGJ and resets the view.
     */
    private void sendInvalidSealResult() {
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_ZGJ);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        sendBroadcast(intent);
        ToastUtil.show(this, "非法盖章");
        resetSignView();
    }

    /*
     * 发送骑缝章命令
     * */
    private void sendSealType() {
        // The start command is scheduled only after this write succeeds, so the device receives
        // the seal type first; a failure stops the flow here.
        BleWriteUtils.write(bleDevice, "#SetUsedSealType=8$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                AppLog.logDebug("发送骑缝成功:" + HexUtils.bytesToHex(justWrite));
                delayedSealStart();
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                ToastUtil.show(CameraAutoQunActivity.this, "启动印章失败");
                // resetSignView touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetSignView();
                    }
                });
            }
        });
    }

    /**
     * remote_sign_layout, the only entry to mode 1, is visible only when the seal supports cross
     * stamping.
     */
    private void updateCrossLayout() {
        if (crossSupported) {
            crossSupportText.setText("支持");
            remoteSignLayout.setVisibility(View.VISIBLE);
        } else {
            crossSupportText.setText("不支持");
            remoteSignLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cross-seal flow (mode 1): after the deduction, handleSignResult sends the seal type and then
     * the start command. The later stamp notice runs a countdown of crossTime before the automatic
     * photo.
     */
    private void signWithBleUnlock() {
        prepareCapture();
        if (!capturing) {
            if (AppConfig.connected) {
                signMode = 1;
                actionButtonText.setText("拍照");
                statusText.setText("印控仪解锁中...");
                hideSignLayouts();
                capturing = true;
                startSign(1, true);
            } else {
                showDisconnectDialog();
            }
        }
    }

    /**
     * Handles the device's stamp report. It broadcasts success with a timestamp, clears the mode
     * flags, disables exitOnBack and switches photoGraphEnd to the post-stamp stage. It then
     * continues by mode: mode 1 counts down crossTime before capture, mode 0 captures at once, and
     * mode 2 either starts the next deduction or, once the batch is over, sends the end if
     * batchEndPending is set.
     */
    private void onSealUnused() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(AppConfig.ACTION_ZGJ);
                intent.putExtra("ZGJ_flag", true);
                intent.putExtra("ZGJ_flag_type", 0);
                intent.putExtra("ZGJ_flag_mesaage", new Timestamp(System.currentTimeMillis()));
                sendBroadcast(intent);
                resetSignFlags();
                exitOnBack = false;
                statusLayout.setVisibility(View.VISIBLE);
                photoGraphEnd = false;
                if (signMode == 1) {
                    // 倒计时结束后自动拍照
                    CountdownTimer.start(crossTime, new CountdownTimer.CountdownListener() {
                        @Override
                        public void getResult(boolean finished, String seconds) {
                            if (!finished) {
                                statusText.setText("盖章成功！\n请将摄像头对准已盖章文件\n" + seconds + "秒即将自动拍摄照片");
                                // At "0" the busy flag is cleared so checkPhotoReady can take the
                                // picture.
                                if (seconds.equals("0")) {
                                    statusText.setText("准备拍照中...");
                                    capturing = false;
                                    checkPhotoReady();
                                }
                            }
                        }
                    });
                } else if (signMode == 0) {
                    capturing = false;
                    checkPhotoReady();
                } else if (signMode == 2) {
                    // A stamp has now been reported, so a later press of the batch button ends the
                    // batch immediately.
                    batchReady = true;
                    if (batchSigning) {
                        startSign(2, true);
                        return;
                    }
                    capturing = false;
                    AppLog.logDebug("plStatus:" + batchEndPending);
                    // Ending deferred by the batch button: the seal-end command goes out now that
                    // the pending stamp is done.
                    if (batchEndPending) {
                        sendSealEnd();
                        resetSignView();
                    }
                }
            }
        });
    }

    /**
     * Type 8 carries the result of a connection started through BleConnectionHelper. When
     * objects[0] is true, the helper's device replaces bleDevice and notifications are subscribed
     * again on the new link; objects[1] is only logged. Type 7 only shows loading.
     */
    private void observeLiveEvents() {
        LiveEventBus.get(Common.KEY, LiveEvent.class).observe(this, new Observer<LiveEvent>() {
            @Override
            public void onChanged(LiveEvent event) {
                switch (event.getType()) {
                    case 8:
                        showLoading();
                        if (event.getObject() != null) {
                            Object[] objects = (Object[]) event.getObject();
                            if ((Boolean) objects[0]) {
                                bleDevice = BleConnectionHelper.getInstance().getBleDevice();
                                listenBleData();
                            }
                            AppLog.logDebug(objects[1].toString());
                        }
                        break;
                    case 7:
                        showLoading();
                        break;
                }
            }
        });
    }

    /**
     * Resets session state and counters for a newly chosen seal, including the batch flags and
     * signedCount, so counts start again from the new seal's usedTimes; the -99 rule matches
     * showSealInfo.
     */
    private void applySealData(SealBean.SealData sealData) {
        photoGraphEnd = true;
        exitOnBack = true;
        batchSigning = false;
        batchReady = true;
        capturing = false;
        signedCount = 0;

        sealName = sealData.getSealName();// 印章名称
        sealId = sealData.getSealId();// 印章ID
        receiveTimeout = false;

        applyTimes = sealData.getApplyTimes();// 剩余可用次数
        usedTimes = sealData.getUsedTimes();// 已用印次数
        AppConfig.macAddress = sealData.getInstrumentSn();// macAddress

        photoConfirmed = true;
        batchEndPending = false;

        sealNameView.setText(sealName);

        if (applyTimes == -99) {
            applyTimes = 40000;
            remainCountText.setText("无限制");// 剩余可用次数
        } else {
            remainCountText.setText("" + applyTimes);// 剩余可用次数
        }
        usedCountText.setText("" + usedTimes);// 已用印次数

        sealDataList = new ArrayList<>();

        resetSignView();
    }

    /**
     * Clears all three mode flags and the electricity query, so a later battery reply neither
     * starts a flow nor is broadcast.
     */
    private void resetSignFlags() {
        AppConfig.electricityQuery = false;
        AppConfig.manualSignFlag = false;
        AppConfig.lockSignFlag = false;
        AppConfig.bleSignFlag = false;
    }

    /**
     * Photo pipeline: save the raw bytes, rewrite the bitmap, compress with Luban, encode the
     * compressed file, wrap it with seal and apply data into JSON, then upload. A JSON processing
     * error or a Luban error leads to a retake through restartPreview, while an encoding failure
     * resets the whole view.
     */
    private void uploadCapturedPhoto() {

        AsyncTaskHelper.saveImageBytes(loadingDialog, photoData, new FileResultCallback() {
            @Override
            public void getResult(boolean success, String imagePath) {
                if (success) {
                    // The image is decoded and saved back to the same path with an angle of 0
                    // before compression.
                    BitmapUtil.saveBitmap(BitmapUtil.rotateBitmap(0, BitmapFactory.decodeFile(imagePath)), imagePath);

                    // Luban leaves files under 2048 KB uncompressed and writes its results into
                    // the .nomedia folder under the app directory.
                    Luban.with(CameraAutoQunActivity.this).load(imagePath).ignoreBy(2048)
                            .setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Empty paths and GIFs are passed through without compression.
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    statusText.setText("照片正在上传中...");
                                    loadingDialog.show();
                                }

                                @Override
                                public void onSuccess(int index, File file) {
                                    statusText.setText("");
                                    loadingDialog.dismiss();
                                    AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                                    AsyncTaskHelper.compressImage(loadingDialog, file, new AsyncTaskHelper.StringResultCallback() {
                                        @Override
                                        public void getResult(boolean compressed, String fileData) {
                                            if (compressed) {
                                                List list = new ArrayList();
                                                // The suffix is everything after the first dot, so
                                                // "abc.jpg" gives "jpg" and "a.b.jpg" gives "b.jpg".
                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(photoGraphEnd, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), fileData);
                                                dataBean.setApplyCode(applyCode);
                                                dataBean.setReplenishState(replenishState);
                                                if (AppConfig.currentBean != null && AppConfig.currentBean.getParamObj() != null && AppConfig.currentBean.getParamObj().getReplenishCode() != null) {
                                                    // jsToBean was set from AppConfig.currentBean in
                                                    // loadParams.
                                                    dataBean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                                }
                                                dataBean.setSealCode(sealCode);
                                                dataBean.setSealName(sealName);
                                                list.add(dataBean);
                                                AsyncTaskHelper.processJsonWithoutWrap(loadingDialog, list, new AsyncTaskHelper.StringResultCallback() {
                                                    @Override
                                                    public void getResult(boolean processed, String msg) {
                                                        if (processed) {
                                                            uploadPhotoRecord(msg);
                                                        } else {
                                                            ToastUtil.show(CameraAutoQunActivity.this, msg + ",请补拍重试");
                                                            restartPreview();
                                                        }
                                                    }
                                                });
                                            } else {
                                                ToastUtil.show(CameraAutoQunActivity.this, "此照片处理异常请重试");
                                                resetSignView();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int index, Throwable e) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    ToastUtil.show(CameraAutoQunActivity.this, "照片处理异常,请补拍重试");
                                    restartPreview();
                                }
                            })
                            .launch();

                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraAutoQunActivity.this, "照片处理异常");
                }
            }
        });
    }

    /**
     * Answers an electricity query by broadcasting flag_type 2 with the level in a JS response
     * JSON on ACTION_BLE. It runs on the UI thread because the notify callback calls it.
     */
    private void broadcastElectricity(String electricity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.electricityQuery = false;
                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                dataBean.setElectricity(electricity);
                String json = JsBridgeUtil.buildJsResponse("0", "success", dataBean);

                Intent intent = new Intent();
                intent.putExtra("flag_type", 2);
                intent.putExtra("data", json);

                intent.setAction(AppConfig.ACTION_BLE);
                sendBroadcast(intent);
            }
        });

    }

    /*
     * type=1，锁定设备，2 查询电量
     * */
    private void broadcastFlag(int flagType) {
        Intent intent = new Intent();
        intent.putExtra("flag_type", flagType);
        intent.setAction(AppConfig.ACTION_BLE);
        sendBroadcast(intent);
    }

    /**
     * Reports the lock with flag_type 1 and shows 设备已锁定. It is reached both after sending the
     * seal-end command and when the device announces SEALEND.
     */
    private void lockDevice() {
        broadcastFlag(1);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText("设备已锁定");
    }

    /**
     * Needs the views bound by initViews.
     */
    private void bindClickListeners() {
        endSealButtonLayout.setOnClickListener(this);
        signButtonLayout.setOnClickListener(this);
        remoteSignLayout.setOnClickListener(this);
        longRangeLayout.setOnClickListener(this);
        batchSignLayout.setOnClickListener(this);
        photoButtonLayout.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    /**
     * Shown when the remote check returns -1, using the message held in
     * SealPromptTexts.dialogMessage. The which values -2 and 0 go back to a retake; -1 reports
     * 终止用印, drops every BLE link and closes the screen.
     */
    final void showRetryConnectDialog() {
        waitingDialog = DialogHelper.showConfirmDialog(this, SealPromptTexts.dialogMessage, new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int which, String result) {
                waitingDialog.dismiss();
                switch (which) {
                    case -2:
                    case 0:
                        waitingDialog.dismiss();
                        restartPreview();
                        break;
                    case -1://终止用印

                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", false);

                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                        sendBroadcast(intent);

                        BleManager.getInstance().disconnectAllDevice();
                        finish();
                        break;
                }
            }
        });
    }

    /**
     *弹出蓝牙断开警告
     */
    final void showDisconnectDialog() {
        // Before the first stamp the cancel action leaves the session; after it, the cancel action
        // ends stamping with a success result.
        String cancelButton = exitOnBack ? "返回待用印" : "结束盖章";
        authAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancelButton, null, new String[]{"重新连接"}, this, AlertView.Style.Alert, new AlertActionListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    if (exitOnBack) {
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
                    // Any other position tries to reconnect the stored device.
                    reconnectBle();
                }
            }
        });
        authAlert.show();
    }


    /**
     * 等待授权
     */
    final void showWaitingAuthDialog() {
        // Waits for the approver named in remoteUserName while initSignSocket listens for the
        // answer. Closing it (which -1 or 0) asks the server to cancel the request when active is
        // true. It then closes the dialog, cancels the waiting call and resets, whether or not the
        // cancel succeeded.
        waitingDialog = DialogHelper.showWaitingDialog(this, "等待'" + remoteUserName + "'确认中", new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int which, String result) {
                switch (which) {
                    case -1:
                    case 0:
                        if (active) {
                            SealRemoteApi.updateBusinessStatus(CameraAutoQunActivity.this, applyId, token, loadingDialog, new SealRemoteApi.ResultCallback() {
                                @Override
                                public void getResult(boolean isSuccess, String ApiResult) {
                                    waitingDialog.dismiss();
                                    cancelWaiting();
                                    if (isSuccess) {
                                        resetSignView();
                                    } else {
                                        ToastUtil.show(CameraAutoQunActivity.this, "取消失败，" + ApiResult);
                                        resetSignView();
                                    }
                                }
                            }, sealId);
                        }
                        break;
                }
            }
        });
    }


    /**
     * Needs a live camera, so it works only between onResume and onPause. The loading dialog
     * covers the capture, and the preview stays stopped until resetSignView or restartPreview
     * starts it again.
     */
    private void takePicture() {
        loadingDialog.show();
        camera.takePicture(null, null, null, (data, pictureCamera) -> {
            photoData = data;
            camera.stopPreview();
            showPhotoConfirm();
        });
    }

    /**
     * Decides between manual confirmation and automatic upload. For example, at the post-stamp
     * stage with defaultFrontCamera true the photo uploads at once; without it, photoConfirmed
     * false turns cancel into a retake.
     */
    private void showPhotoConfirm() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (photoGraphEnd) {
            statusText.setText("确认使用此图片吗？");
            confirmLayout.setVisibility(View.VISIBLE);// 显示确认按钮
            previewLayout.setVisibility(View.GONE);// 隐藏相机
        } else {
            if (defaultFrontCamera) {
                uploadCapturedPhoto();
            } else {
                photoConfirmed = false;// 设置未确认
                statusText.setText("确认使用此图片吗？");
                confirmLayout.setVisibility(View.VISIBLE);// 显示确认按钮
                previewLayout.setVisibility(View.GONE);// 隐藏相机
            }
        }
    }

    private void sendSealOutCommand() {
        sendSealType();
    }

    /**
     * The callback keeps the type so it can resume startSign once authorization is granted.
     */
    private void requestRemoteSign(int type) {
        SealRemoteApi.checkRemoteAuth(this, token, applyId, loadingDialog, new SealCheckCallback(this, type), sealId);
    }

    /**
     * Requests the deduction for one stamp. A JSONException is only printed, so the post goes out
     * with whatever fields were added; the reply goes to handleSignResult.
     */
    private void requestSignType(int type) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", "" + type);
            jo.put("applyCode", applyCode);
            jo.put("deviceCode", SealTypes.typeQunjie);
            jo.put("useSealType", jsToBean.getParamObj().getUseSealType());
            jo.put("sealId", sealId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SealRemoteApi.requestPost(this, authDeductionApi, jo.toString(), token, loadingDialog, new SealRemoteApi.ResultCallback() {
            @Override
            public void getResult(boolean isSuccess, String ApiResult) {
                handleSignResult(isSuccess, ApiResult);
            }
        });
    }

    /**
     * Waits 1000 ms, then writes the start command; a write failure shows a toast and resets the
     * view on the UI thread. Success is silent because the device answers with its unlock notice.
     */
    private void delayedSealStart() {
        AppLog.logDebug("================================toSeal=========================");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleWriteUtils.write(bleDevice, "#C0ULK=1$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        ToastUtil.show(CameraAutoQunActivity.this, "启动印章失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetSignView();
                            }
                        });
                    }
                });
            }
        }, 1000);
    }

    /**
     * When isActive is false the user is asked to take the picture by hand. Automatic capture
     * waits 500 ms before takePicture, and the manual style shows the photo button.
     */
    private void checkPhotoReady() {
        if (!isActive()) {
            statusText.setText("请拍摄已盖章文件");
            photoButtonLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (defaultFrontCamera) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePicture();
                }
            }, 500);
        } else {
            statusText.setText("请拍摄已盖章文件");
            photoButtonLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     *弹出账号被登录警告
     */
    final void showAccountLoggedIn() {
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        // Unlike the other exits, this one returns result false.
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Reaction to the device's unlock notice. In batch mode the batch button becomes visible as
     * the way to end the batch, and batchReady stays false until the device reports the stamp.
     */
    private void showDeviceUnlocked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (signMode == 0) {
                    statusText.setText("设备已解锁，请手动完成盖章");
                } else if (signMode == 1) {
                    statusText.setText("设备已解锁，请手动完成盖章");
                } else if (signMode == 2) {//批量 - 解锁
                    statusText.setText("设备已解锁，请手动完成盖章");
                    batchSignLayout.setVisibility(View.VISIBLE);
                    batchReady = false;
                }
                signButtonLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The parameter holds the upload JSON, not a path. Each call replaces pendingUploadJson, so a
     * retry sends the latest JSON. The alert is built once with only the retry action, and if it
     * is already showing it is shown again after 1500 ms.
     */
    private void showUploadFailDialog(String imagePath) {
        pendingUploadJson = imagePath;
        if (uploadFailAlert == null) {
            uploadFailAlert = new AlertView("上传通知",
                    "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{"重新上传"},
                    this, AlertView.Style.Alert, new AlertActionListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
                        uploadPhotoRecord(pendingUploadJson);
                        uploadFailAlert.dismiss();
                    }
                }
            });
        }

        if (uploadFailAlert.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadFailAlert.show();
                }
            }, 1500);
        } else {
            uploadFailAlert.show();
        }

    }

    /**
     * Applies the deduction result. Code "0" counts the stamp and sends BLE commands by mode; "-2"
     * turns cross support off for this screen and resets; other codes show the server message. A
     * failed request with result "401" ends the session as a login conflict.
     */
    private void handleSignResult(boolean isSuccess, String ApiResult) {
        if (isSuccess) {
            ParsingBean bean = (ParsingBean) JsonUtil.getInstance().fromJson(ApiResult, ParsingBean.class);
            if (bean.getCode().equals("0")) {
                // For example, with usedTimes 3 and applyTimes 5, the first success shows 4 used
                // and 4 remaining.
                signedCount++;
                usedCountText.setText("" + (usedTimes + signedCount));
                applyTimes = applyTimes - 1;// 剩余可用次数-1
                remainCountText.setText("" + applyTimes);// 剩余可用次数
                // Mode 1 starts through the seal-type command, which then schedules the start;
                // modes 0 and 2 schedule the start directly.
                if (signMode == 1) {
                    if (crossSupported) {
                        sendSealOutCommand();
                    }
                } else if (signMode == 0) {
                    delayedSealStart();
                } else if (signMode == 2) {
                    delayedSealStart();
                }
            } else if (bean.getCode().equals("-2")) {
                crossSupported = false;
                resetSignView();
                ToastUtil.show(CameraAutoQunActivity.this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(this, bean.getMsg());
                resetSignView();
            }
        } else {
            if (ApiResult.equals("401")) {
                showAccountLoggedIn();
            } else {
                ToastUtil.show(this, ApiResult);
                resetSignView();
            }
        }
    }


    /**
     * Long-range mode shows only its own button, otherwise the normal sign button shows; the batch
     * button stays hidden either way until an unlock in batch mode.
     */
    private void updateLongRangeLayout() {
        if (longRangeSign) {
            signButtonLayout.setVisibility(View.GONE);
            longRangeLayout.setVisibility(View.VISIBLE);
            batchSignLayout.setVisibility(View.GONE);
        } else {
            signButtonLayout.setVisibility(View.VISIBLE);
            longRangeLayout.setVisibility(View.GONE);
            batchSignLayout.setVisibility(View.GONE);
        }
    }

    /**
     *重置用印界面
     */
    final void resetSignView() {
        // Returns the screen to idle after any flow ends or fails, and is also the common error
        // exit of the server and BLE callbacks.
        AppLog.logDebug("isPhotoGraphEnd:" + photoGraphEnd);
        signButtonLayout.setClickable(true);

        if (photoGraphEnd) {
            statusText.setText("");
            photoButtonLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("请拍摄待盖章文件");
            photoButtonLayout.setVisibility(View.GONE);
        }
        previewLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);

        updateCrossLayout();
        updateLongRangeLayout();


        photoData = null;
        capturing = false;

        // With uploads recorded, the end button appears, except in photo mode while still at the
        // pre-stamp stage. Without any uploads, photo mode hides all sign buttons so that a photo
        // comes first.
        if (sealDataList.size() > 0) {

            if (photoGraphMode && photoGraphEnd) {
                endSealButtonLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
            } else {
                endSealButtonLayout.setVisibility(View.VISIBLE);
            }

            actionButtonText.setText("继续拍照");

        } else {
            actionButtonText.setText("拍照");
            endSealButtonLayout.setVisibility(View.GONE);
            if (photoGraphMode) {
                signButtonLayout.setVisibility(View.GONE);
                remoteSignLayout.setVisibility(View.GONE);
                longRangeLayout.setVisibility(View.GONE);
                batchSignLayout.setVisibility(View.GONE);
            }

        }
        // -1 makes later device notices skip the mode steps in showDeviceUnlocked and
        // onSealUnused.
        signMode = -1;
        batchSigning = false;
        firstRadio.setClickable(true);
        secondRadio.setClickable(true);

        // The camera exists only while active, so the preview restarts only then.
        if (active) camera.startPreview();

        if (pauseEnabled) {
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retake after the stamp: restarts the preview and shows only the photo button. It needs a
     * live camera because startPreview is called without a check.
     */
    private void restartPreview() {
        camera.startPreview();
        photoData = null;
        previewLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        photoButtonLayout.setVisibility(View.VISIBLE);
        statusText.setText("请拍摄已盖章文件");

        signButtonLayout.setVisibility(View.GONE);
        remoteSignLayout.setVisibility(View.GONE);
        longRangeLayout.setVisibility(View.GONE);
        batchSignLayout.setVisibility(View.GONE);
        capturing = false;
    }

    /**
     * Tells a low-battery reply started by a sign button apart from a plain electricity query.
     */
    private boolean isAnySignMode() {
        return AppConfig.manualSignFlag || AppConfig.lockSignFlag || AppConfig.bleSignFlag;
    }

    /**
     * 取消申请授权请求
     */
    final void cancelWaiting() {
        if (waitingCall != null) {
            waitingCall.cancel();
            waitingCall = null;
        }
    }

    /**
     * 发送关闭盖章命令
     */
    private void sendSealEnd() {
        // Ends the seal session on the device; success locks it through lockDevice, and failure is
        // only logged.
        BleWriteUtils.write(bleDevice, "#SEALEND=0$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                AppLog.logDebug("印章已成功关闭!");
                lockDevice();
            }

            @Override
            public void onWriteFailure(final BleException exception) {
                AppLog.logDebug("印章关闭onWriteFailure:" + exception.toString());
            }
        });
    }


    /**
     * Subscribes to device notifications and routes each packet: first to the battery parser while
     * batteryQuerying is set, then through the command checks below. It must be called again after
     * a new connection, as LiveEvent type 8 does.
     */
    public void listenBleData() {
        BleManager.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe1-0000-1000-8000-00805f9b34fb", true, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        AppLog.logDebug("onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        AppLog.logDebug("onIndicateFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        showLoading();
                        // Packets are decoded with the platform default charset, and one reply can
                        // span several packets.
                        String packet = new String(data);
                        AppLog.logDebug("onDataResult1111：" + data);
                        if (batteryQuerying) {
                            // Status packets that arrive during the query are skipped so they do
                            // not enter the buffer.
                            if (packet.contains("sysstatu")) {
                                return;
                            }
                            // A packet equal to everything collected so far is treated as a repeat
                            // and dropped.
                            if (receivedData != "" && receivedData.equals(packet)) {
                                return;
                            }
                            receivedData += packet;
                            // A buffer ending in "=85$" gives the digits between the last "=" and
                            // the last "$", which is 85; non-digit text there makes
                            // Integer.valueOf throw.
                            if (receivedData.endsWith("$")) {
                                batteryQuerying = false;
                                int end = receivedData.lastIndexOf("$");
                                int eq = receivedData.lastIndexOf("=");
                                int batteryLevel = Integer.valueOf(receivedData.substring(eq + 1, end));
                                AppLog.logDebug("剩余电量：" + batteryLevel);
                                receivedData = "";
                                // A level of 10 or less blocks signing: a sign button gets the
                                // low-battery dialog, and an electricity query gets the level
                                // broadcast. Above 10, only goTask runs.
                                if (batteryLevel <= 10) {// 设备电量过低
                                    if (isAnySignMode()) {
                                        showLowBatteryDialog();
                                    } else if (AppConfig.electricityQuery) {
                                        broadcastElectricity("" + batteryLevel);
                                    }
                                } else {//设备电量充足
                                    goTask();
                                }

                            }
                        }

                        // Exact matches are tested before the contains checks, so a lone
                        // #SEALRECEOK$ is only logged, while a packet that merely contains it also
                        // counts as an unlock notice.
                        if (packet.equals("#SealUnlock$")) {// 可以使用印章
                            AppLog.logDebug("可以使用印章");
                            showDeviceUnlocked();
                        } else if (packet.equals("#SEALRECEOK$")) {
                            AppLog.logDebug("可以使用印章");
                        } else if (packet.contains("#SEALRECEOK$")) {
                            AppLog.logDebug("可以使用印章");
                            showDeviceUnlocked();
                        } else if (packet.equals("#SetUsedSealTypeOK$")) {//骑缝
                            AppLog.logDebug("骑缝成功");
                        } else if (packet.equals("#SetUsedSealTypeFAIL$")) {//骑缝

                            AppLog.logDebug("骑缝失败");
                            sendInvalidSealResult();
                        } else if (packet.contains("SEALEND=")) {// 锁定盖章广播
                            // The device announcing the end of a seal session locks it the same
                            // way the seal-end command does.
                            lockDevice();
                        } else if (packet.equals("#sealoutsuccess$")) {//有用章操作
                            // #sealoutsuccess$ is forwarded as flag_type 3 on ACTION_BLE.
                            Intent intent = new Intent();
                            intent.putExtra("flag_type", 3);
                            intent.setAction(AppConfig.ACTION_BLE);
                            sendBroadcast(intent);
                        } else if (packet.contains("UNUSED=")) {
                            // A stamp report counts only once it carries its closing "$".
                            if (packet.lastIndexOf("$") > -1) {
                                onSealUnused();
                            }
                        }
                    }
                });
    }


    /**
     * Called by BleDeviceManager on link loss.
     */
    @Override
    public void onBleDisconnected(BleDevice bleDevice) {
        showBleDisconnectDialog();
    }

    /**
     * Confirm leaves with isStopBack through returnResult. Cancel only closes the dialog, leaving
     * the mode flag set until resetSignFlags runs.
     */
    public void showLowBatteryDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("印章设备电量过低,请充电后再进行操作,是否返回待印用？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        returnResult();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Returning reports a stopped session. Reconnecting goes through BleConnectionHelper by
     * address, and the outcome arrives as LiveEvent type 8.
     */
    public void showBleDisconnectDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("蓝牙已断开")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("result", true);
                        intent.putExtra("isStopBack", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideLoadingDialog();
                        BleConnectionHelper.getInstance().connect(CameraAutoQunActivity.this, AppConfig.macAddress);
                    }
                })
                .create()
                .show();
    }


    @Override
    public void onClick(View view) {

        // Applies to every button handled here.
        if (!ClickFilter.isClickAllowed()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }

        int id = view.getId();
        if (id == R.id.rl_title_right) {
            // The seal list loaded by the base class hands the chosen seal to switchSeal.
            loadSealList(new BaseActivity.SealSelectListener() {
                @Override
                public void onSealSelected(SealBean.SealData sealData) {
                    switchSeal(sealData);
                }
            });
        } else if (id == R.id.sign_button_layout) {
            // Each sign button only sets its mode flag and queries the battery; the flow itself
            // starts from the battery reply in listenBleData.
            AppConfig.manualSignFlag = true;
            requestBattery();
        } else if (id == R.id.remote_sign_layout) {
            AppConfig.lockSignFlag = true;
            requestBattery();
        } else if (id == R.id.long_range_layout) {
            AppConfig.bleSignFlag = true;
            requestBattery();
        } else if (id == R.id.batch_sign_layout) {
            // batchReady true means the device has reported the stamp since the unlock, so the
            // batch ends now. Otherwise batchEndPending ends it after the next UNUSED notice.
            if (AppConfig.connected) {
                AppLog.logDebug("batchSigned:" + batchReady + " isBatchSigning:" + batchSigning);
                batchSigning = false;
                signMode = 2;
                if (batchReady) {
                    batchEndPending = false;
                    batchEnding = true;
                    sendSealEnd();
                    resetSignView();
                } else {
                    batchEndPending = true;
                    batchReady = true;
                    statusText.setText("设备已解锁，您还未盖章\n请盖章后结束本次批量盖章");
                }
            } else {
                showDisconnectDialog();
            }
        } else if (id == R.id.photo_button_layout) {
            // capturing blocks repeated taps while the picture callback is pending.
            if (!capturing) {
                takePicture();
                capturing = true;
            }
        } else if (id == R.id.confirm_button) {
            // Manual confirmation of the shown photo starts the upload pipeline.
            confirmLayout.setVisibility(View.INVISIBLE);
            loadingDialog.show();
            uploadCapturedPhoto();
        } else if (id == R.id.cancel_button) {
            // A photo still awaiting confirmation is retaken; otherwise the whole view resets.
            if (photoConfirmed) {
                resetSignView();
            } else {
                restartPreview();
            }
        } else if (id == R.id.seal_end_layout) {
            // Ending is refused while a flow is running, and confirming returns result true.
            if (!capturing) {
                AlertView alertView = new AlertView("提示", "确定结束盖章", "取消", null, new String[]{"确定"},
                        this, AlertView.Style.Alert, new AlertActionListener() {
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
        } else if (id == R.id.pause_button) {
            // Saving and returning goes through returnResult with isStopBack set.
            AlertDialogHelper.showAlert(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertView.Style.Alert, new AlertDialogHelper.AlertCallback() {
                @Override
                public void onAlertItem(int position) {
                    if (position != -1) {
                        returnResult();
                    }
                }
            });
        }
    }

    /**
     * Views are bound before loadParams fills them, and the device check comes last, so an early
     * finish still goes through the normal teardown in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_camera_test);

        BleDeviceManager.getInstance().addListener(this);
        observeLiveEvents();
        initViews();
        loadParams();
        registerSignReceiver();
        bindClickListeners();
        if (bleDevice == null) {
            Toast.makeText(this, "未连接蓝牙", Toast.LENGTH_SHORT).show();
            this.setResult(RESULT_CANCELED);
            finish();
            return;
        }
        listenBleData();

    }

    /**
     * Drops every BLE link and releases the camera if onPause has not already done so.
     */
    @Override
    protected void onDestroy() {
        BleDeviceManager.getInstance().removeListener(this);
        BleManager.getInstance().disconnectAllDevice();
        unregisterReceiver(signReceiver);
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        cancelWaiting();
        super.onDestroy();
    }

    /**
     * Opens camera 0 on every resume and rebuilds the preview and focus overlay. onPause removes
     * and releases them, so camera is null whenever the activity is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        camera = Camera.open(0);
        cameraPreview = new CameraPreview(this, camera, cameraContainer);
        overCameraView = new OverCameraView(this);
        cameraContainer.addView(cameraPreview);
        cameraContainer.addView(overCameraView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraContainer.removeView(cameraPreview);
        cameraContainer.removeView(overCameraView);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Clears the mode flags so that a battery reply arriving after leaving the screen starts no
     * flow.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetSignFlags();
    }

    /**
     * Tap to focus allows one attempt at a time. The 3000 ms timeout is posted even when no focus
     * starts (no camera, or busy), so focusing then stays true for 3 s and the timeout toast
     * appears.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!focusing) {
                float x = event.getX();
                float y = event.getY();
                focusing = true;
                if (camera != null && !capturing) {
                    overCameraView.focusAt(camera, autoFocusCallback, x, y);
                }
                CameraAutoQunActivity activity = this;
                focusTimeoutRunnable = () -> {
                    Toast.makeText(activity, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                    focusing = false;
                    overCameraView.setFocusColor(false);
                    overCameraView.hideFocus();
                };
                focusHandler.postDelayed(focusTimeoutRunnable, 3000);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Back is swallowed so the session ends only through its own dialogs and buttons; other keys
     * return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * With showLoading and remotePush both true, the remote authorization check runs first.
     * SealCheckCallback calls back with showLoading false once approval exists, which goes
     * straight to the deduction.
     */
    public void startSign(int type, boolean showLoading) {
        // 开启远程推送时先检查远程授权
        if (showLoading & remotePush) {
            if (AppConfig.connected) {
                requestRemoteSign(type);
            } else {
                showDisconnectDialog();
            }
        } else {
            requestSignType(type);
        }
    }


    /**
     * Handles ACTION_SIGN replies: "-100" reports 退出用印 and closes the screen, and any other state
     * is treated as a failed request and resets the view.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            String state = intent.getStringExtra("ZGJ_function_sign_flag");

            receiveTimeout = true;
            if ("-100".equals(state)) {

                Intent exitIntent = new Intent();
                exitIntent.setAction(AppConfig.ACTION_ZGJ);
                exitIntent.putExtra("ZGJ_flag", false);

                exitIntent.putExtra("ZGJ_flag_type", 0);
                exitIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(exitIntent);

                finish();

            } else {
                resetSignView();
                ToastUtil.show(CameraAutoQunActivity.this, "请求失败，请检查网络");
            }
        }
    }


}
