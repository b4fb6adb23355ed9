/*
 * Runs a stamping session: camera preview, server authorization of each stamp, the seal device
 * driven through SealBleManager, and document photos that are compressed, uploaded and reported by
 * broadcast. A mode tap sets an AppConfig.signMode flag; goTask starts signType 0, 1 (cross) or 2
 * (batch), and doSign either asks for remote authorization, answered through SignResultCallback
 * and RemoteSignCallback, or posts the sign record. onSignResult starts the device stamp on a
 * worker thread, and onSignSucceeded requests the next batch stamp or moves to the after-stamp
 * photo. The capturing, signType, photoGraphEnd and batch flags are shared by these callbacks, and
 * resetView returns them and the views to idle.
 */
package com.fenmevo.wisdomseal.activity.sign;

import app.SealTypes;
import listener.FileResultCallback;
import config.AppConfig;
import config.AppPaths;
import config.SealPromptTexts;
import connector.BleConnector;
import dialog.DialogHelper;
import bitmap.BitmapUtil;
import listener.AlertActionListener;
import seal.SealBleManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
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

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.camera.CameraPreview;
import com.fenmevo.wisdomseal.activity.view.OverCameraView;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.bigkoo.alertview.AlertView;
import com.ixreno.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.CompressionPredicate;

public class CameraHlsdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw list that counts uploaded photos: uploadPhoto adds one entry after each accepted upload,
     * and resetView only checks whether it is non-empty, showing the close button and the
     * continue-photo text once a photo has gone up. initSealInfo and applySealData replace it with
     * an empty list, so switching seal starts the count again.
     */
    List uploadedPhotos;
    private int crossTime;
    private JsToBean jsToBean;
    /**
     * Registered in onCreate for AppConfig.ACTION_SIGN and unregistered in onDestroy.
     */
    private ZGJToSignBroadcastReceiver signReceiver;
    String signSessionId;
    private String webSocketUrl;
    private String remoteUserName;
    private String replenishState;
    private FrameLayout previewContainer;
    private LinearLayout captureLayout;
    private RelativeLayout confirmLayout;
    private LinearLayout photoHintLayout;
    private LinearLayout signModeLayout, crossLayout, longRangeLayout, batchEndLayout;
    private TextView sealNameView;
    private AlertView uploadFailAlert;
    private String failedPhotoPath;
    private Button retakeButton, confirmButton;
    /**
     * Set by RemoteSignCallback when the socket reports state 0; cancelSignCall cancels and clears
     * it on approval, rejection, withdrawal from the waiting dialog and in onDestroy.
     */
    WebSocket socketCall;
    private Button unlockButton;
    private OverCameraView focusView;
    private Camera camera;
    /**
     * Latest three-second focus timeout posted by onTouchEvent; autoFocusCallback removes it when
     * the camera reports first, so the timeout toast appears only when focus did not finish in
     * time.
     */
    private Runnable focusTimeoutTask;
    private LinearLayout closeButtonLayout;
    /**
     * JPEG bytes from the last takePicture callback; compressAndUpload writes them to a file, and
     * resetView and resetCaptureView clear them.
     */
    private byte[] pictureData;
    /**
     * Set when a stamp or photo starts and cleared by resetView, resetCaptureView or
     * onSignSucceeded. The three start methods, the photo hint tap and the close button return
     * early while it is true, and onTouchEvent starts no focus, so a second tap does not start
     * another flow over a running one.
     */
    private boolean capturing;
    /**
     * True from a touch until the focus callback or the timeout clears it; touches in between are
     * ignored.
     */
    private boolean focusing;
    private RelativeLayout statusLayout;
    TextView statusText;
    private TextView captureButtonText;
    private TextView applyTimesView, usedCountView;
    private TextView crossSupportView;
    private RadioButton localModeRadio, remoteModeRadio;

    private final Handler handler = new Handler();
    /**
     * Chooses the photo step. While true, onPhotoTaken asks for confirmation and resetView shows
     * the photo hint; it starts true, initSignParams sets it false outside photoGraphMode,
     * onSignSucceeded sets it false and applySealData sets it true again. Its value is also copied
     * into each uploaded bean as the file name type.
     */
    private boolean photoGraphEnd = true;
    /**
     * Picks where a retake or a failed photo step goes: true returns to resetView and the full
     * idle screen, false to resetCaptureView, which keeps only the after-stamp photo controls.
     * onPhotoTaken sets it false for a confirmed after-stamp photo and a successful upload sets it
     * true.
     */
    private boolean canReturnToPrevious = true;
    /**
     * Stamps left as reported by the session or by the chosen seal; -99 is replaced by 40000 and
     * shown as unlimited, and each accepted stamp in onSignResult lowers it by one.
     */
    private int remainingTimes = 0;
    /**
     * Stamps accepted since the session or seal started; added to usedTimes for the used count
     * label.
     */
    private int signedCount = 0;
    private boolean photoGraphMode = false;
    /**
     * Set from the session, where "2" gives true, and then from localModeRadio each time a stamp
     * starts. When true, an after-stamp photo is taken automatically 500 ms after the stamp and
     * uploaded without confirmation; when false the user shoots and confirms it.
     */
    private boolean frontCamera = true;
    private boolean ifCross = false;
    private boolean longRangeSign = false;
    private boolean remotePush = false;
    private boolean ifPause = false;

    /**
     * Chooses the disconnect alert's cancel label and action: true broadcasts an exit on
     * ACTION_ZGJ and finishes, false finishes with result true. onSignSucceeded clears it after
     * the first stamp and applySealData sets it again.
     */
    private boolean returnLaterMode = true;
    /**
     * True while a batch runs; onSignSucceeded requests the next stamp only while it is set, and
     * the batch end tap and resetView clear it.
     */
    private boolean batchSigning = false;
    /**
     * Read by the batch end tap: true resets the screen at once, false makes the tap wait for one
     * more stamp through batchEndPending. It starts true and onSignSucceeded and applySealData set
     * it true.
     */
    private boolean batchSigned = true;
    /**
     * Current flow: 0 stamp then photo, 1 seal stamp that is cross stamped when ifCross, 2 batch,
     * -1 idle after resetView. onSignResult and onSignSucceeded branch on this field rather than
     * on the value passed to doSign.
     */
    int signType = 0;
    /**
     * Called by the camera when a focus attempt from onTouchEvent ends, whether it succeeded or
     * not; it clears focusing, hides the marker and cancels the pending timeout so its toast does
     * not appear.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
            focusView.setFocusColor(false);
            focusView.hideFocus();
            handler.removeCallbacks(focusTimeoutTask);
        }
    };
    private int usedTimes = 0;
    /**
     * Set when the batch end tap comes before the current stamp has landed; onSignSucceeded then
     * resets the screen after that stamp instead of requesting another.
     */
    private boolean batchEndPending = false;
    private boolean batchUnlocked = false;
    private boolean responseTimedOut = false;
    /**
     * The what value timeoutHandler reacts to; messages with any other value are ignored.
     */
    private final int timeoutMessageWhat;
    private final Handler timeoutHandler;
    private AlertView returnAlert;
    /**
     * Holds the stop dialog or the waiting dialog, whichever was shown last; RemoteSignCallback
     * dismisses it and onDestroy dismisses it when set.
     */
    androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on that thread.
     */
    public CameraHlsdActivity() {
        timeoutMessageWhat = 1001;
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // A timeout dismisses the loading dialog, marks the response as timed out and
                // returns the screen to idle through resetView before asking the user to check the
                // network.
                if (message.what == timeoutMessageWhat) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    responseTimedOut = true;
                    resetView();
                    ToastUtil.show(CameraHlsdActivity.this, "响应超时，请检查网络");
                }
            }
        };
        returnAlert = null;
        progressDialog = null;
    }

    /**
     * 用印业务数据的初始化
     */
    private void initSignParams() {

        // Reads the session from AppConfig.currentBean and writes straight into views, so bindViews
        // must run first. deviceConnected is assumed true on entry.
        AppConfig.connected = true;

        // An empty MAC address in the session keeps the AppConfig.macAddress already set.
        if (!TextUtils.isEmpty(AppConfig.currentBean.getParamObj().getMacAddress())) {
            AppConfig.macAddress = AppConfig.currentBean.getParamObj().getMacAddress();
        }
        signSessionId = AppConfig.currentBean.getParamObj().getId();
        webSocketUrl = AppConfig.currentBean.getParamObj().getWebSocketUrl();
        remoteUserName = AppConfig.currentBean.getParamObj().getRemoteUserName();
        replenishState = AppConfig.currentBean.getParamObj().getReplenishState();
        uploadBaseFileApi = AppConfig.currentBean.getParamObj().getUploadUrl();
        remainingTimes = AppConfig.currentBean.getParamObj().getUseTimes();
        // Session flags are strings compared with equals, so each must be non-null; a boolean is
        // true only for an exact "1", except frontCamera, which needs "2".
        photoGraphMode = AppConfig.currentBean.getParamObj().getPhotoGraph().equals("1");
        frontCamera = AppConfig.currentBean.getParamObj().getDefaultCamera().equals("2");
        longRangeSign = AppConfig.currentBean.getParamObj().getLongRangeSign().equals("1");
        ifCross = AppConfig.currentBean.getParamObj().getIfCross().equals("1");
        remotePush = AppConfig.currentBean.getParamObj().getRemotePush().equals("1");
        ifPause = AppConfig.currentBean.getParamObj().getIfPause().equals("1");
        // The assignment also caches the session bean in jsToBean, which postSignRequest and
        // compressAndUpload read later, so this line must run before any stamp.
        crossTime = (jsToBean = AppConfig.currentBean).getParamObj().getCrossTime();
        usedTimes = AppConfig.currentBean.getParamObj().getUsedTimes();

        // initSealInfo reads remainingTimes and usedTimes, so it follows their assignment.
        initSealInfo();

        closeButtonLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);

        // In photoGraphMode the session opens on a before-stamp photo and every start layout stays
        // hidden until resetView shows them after an upload; otherwise photoGraphEnd turns false
        // and the layouts set by initSealInfo remain.
        if (photoGraphMode) {
            statusText.setText("请拍摄待盖章文件");
            photoHintLayout.setVisibility(View.VISIBLE);
            signModeLayout.setVisibility(View.GONE);
            crossLayout.setVisibility(View.GONE);
            longRangeLayout.setVisibility(View.GONE);
            batchEndLayout.setVisibility(View.GONE);

        } else {
            statusText.setText("");
            photoGraphEnd = false;
            photoHintLayout.setVisibility(View.GONE);
        }

        if (ifPause) {
            unlockButton.setVisibility(View.VISIBLE);
        } else {
            unlockButton.setVisibility(View.GONE);
        }
        // A false frontCamera at start hides the local option and checks the remote one, so
        // lockCaptureMode later reads false from localModeRadio.
        if (!frontCamera) {
            localModeRadio.setVisibility(View.GONE);
            remoteModeRadio.setChecked(true);
            remoteModeRadio.setTextColor(getResources().getColor(2131034207));
        }
        // Only localModeRadio has a listener; its checked state decides the text colors of both
        // buttons, the checked one taking the first color resource and the other the second.
        localModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    localModeRadio.setTextColor(getResources().getColor(2131034207));
                    remoteModeRadio.setTextColor(getResources().getColor(2131034478));

                } else {
                    remoteModeRadio.setTextColor(getResources().getColor(2131034207));
                    localModeRadio.setTextColor(getResources().getColor(2131034478));
                }
            }
        });
    }


    /**
     * Opens the web socket for the session; RemoteSignCallback keeps the socket and, on approval,
     * calls doSign for the same signType with isFirst false.
     */
    final void initSignSocket(int signType) {
        AppLog.logDebug("initSignSocket webSocketUrl:" + webSocketUrl);
        SealRemoteApi.connectWebSocket(this, webSocketUrl, signSessionId, new RemoteSignCallback(this, signType));
    }

    /**
     * Receives AppConfig.ACTION_SIGN broadcasts, which end the session or reset the screen.
     */
    private void registerSignReceiver() {
        this.signReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_SIGN);
        registerReceiver(this.signReceiver, filter);
    }

    /**
     * Must run before initSignParams and bindListeners, both of which use these view fields.
     */
    private void bindViews() {
        findViewById(2131231537).setOnClickListener(this);
        // With a single seal, the view whose click loads the seal list is hidden; its click
        // listener stays set.
        if (isSingleSeal()) {
            findViewById(2131231537).setVisibility(View.GONE);
        }
        this.sealNameView = findViewById(2131231623);
        this.closeButtonLayout = findViewById(2131230965);
        this.previewContainer = findViewById(2131230923);
        this.captureLayout = findViewById(2131231221);
        this.confirmLayout = findViewById(2131231508);
        this.photoHintLayout = findViewById(2131231507);
        this.signModeLayout = findViewById(2131231536);
        this.crossLayout = findViewById(2131231534);
        this.longRangeLayout = findViewById(2131231532);
        this.batchEndLayout = findViewById(2131231533);
        this.retakeButton = findViewById(2131230907);
        this.confirmButton = findViewById(2131230908);
        this.unlockButton = findViewById(2131230904);
        this.statusLayout = findViewById(2131230924);
        this.statusText = findViewById(2131230925);
        this.captureButtonText = findViewById(2131231626);
        this.usedCountView = findViewById(2131230849);
        this.applyTimesView = findViewById(2131230848);
        this.crossSupportView = findViewById(2131230846);
        this.localModeRadio = findViewById(2131231355);
        this.remoteModeRadio = findViewById(2131231357);
    }

    /**
     * Fills the seal labels and start layouts at session start. A remaining count of -99 becomes
     * 40000 with the label unlimited; after one stamp onSignResult lowers it to 39999 and shows
     * that number.
     */
    private void initSealInfo() {
        this.sealNameView.setText(this.sealName);
        if (this.remainingTimes == -99) {
            this.remainingTimes = 40000;
            this.applyTimesView.setText("无限制");
        } else {
            this.applyTimesView.setText(this.remainingTimes + "");
        }
        this.usedCountView.setText(this.usedTimes + "");
        this.uploadedPhotos = new ArrayList();
        updateCrossView();
        updateModeViews();
    }

    /**
     * Starts a batch for signModeC. Only batchEndLayout stays visible so the user can stop, and
     * batchSigning is set before doSign so onSignSucceeded keeps requesting stamps; without a
     * connection the disconnect alert appears instead.
     */
    private void resumeSigning() {
        if (this.capturing) {
            return;
        }
        if (AppConfig.connected) {
            if (this.ifCross) {
                this.crossLayout.setVisibility(View.GONE);
            }
            hideSignControls();
            this.batchEndLayout.setVisibility(View.VISIBLE);
            this.capturing = true;
            this.signType = 2;
            loadingDialog.show();
            this.batchSigning = true;

            doSign(2, true);
        } else {
            showDisconnectAlert();
        }
    }

    /**
     * Posts the prepared upload body with the token; a transport failure, a code other than "0" or
     * an unparsable reply each open the upload failure alert, which retries with the same string.
     */
    private void uploadPhoto(String photoPath) {
        HttpHelper2.postJsonWithDialog(this, uploadBaseFileApi, photoPath, token, loadingDialog, new HttpHelper2.HttpCallback() {
            @Override
            public void onFailure(String body) {
                showUploadFailed(photoPath);
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonAll = new JSONObject(body);
                    String jsonCode = jsonAll.getString("code");
                    String jsonMessage = jsonAll.getString("msg");
                    // On code "0" the returned data is the image URL; it is wrapped with the seal
                    // into AppConfig.stampResult and announced with ZGJ_flag_type 5 on ACTION_ZGJ,
                    // then the photo is counted and the screen reset. canReturnToPrevious is set
                    // true first, so a later retake goes back to the full screen.
                    if (jsonCode.equals("0")) {
                        canReturnToPrevious = true;
                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();

                        String imgUrl = jsonAll.getString("data");
                        bean.setImgUrl(imgUrl);
                        bean.setSuffixName(FileUtil.getFileSuffixFromFileName(imgUrl));
                        bean.setSealCode(sealCode);
                        bean.setSealName(sealName);
                        bean.setFileNameType(photoGraphEnd);

                        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", bean);

                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);

                        sendBroadcast(intent);

                        // Only the list size is read elsewhere, so the entry carries just the
                        // photoGraphEnd flag.
                        uploadedPhotos.add(new AndroidToJsListBean.DataBean(photoGraphEnd, "", "", ""));
                        resetView();
                    } else {
                        ToastUtil.show(CameraHlsdActivity.this, jsonMessage);
                        showUploadFailed(photoPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraHlsdActivity.this, "解析异常");
                    showUploadFailed(photoPath);
                }
            }
        });
    }

    /**
     * Reached through goTask from the signModeLayout tap and runs on the UI thread.
     * lockCaptureMode runs before the capturing check, so the radios are locked and frontCamera
     * refreshed even when a flow is already running.
     */
    private void startPhotoSign() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lockCaptureMode();
                if (capturing) {
                    return;
                }
                if (AppConfig.connected) {
                    signType = 0;
                    captureButtonText.setText("拍照");
                    hideSignControls();
                    capturing = true;
                    doSign(0, true);
                } else {
                    showDisconnectAlert();
                }

            }
        });

    }

    /**
     * Shows the cross layout and its supported label only while ifCross is true; an onSignResult
     * code of "-2" turns it false so the next resetView hides it.
     */
    private void updateCrossView() {
        if (ifCross) {
            this.crossSupportView.setText("支持");
            crossLayout.setVisibility(View.VISIBLE);
            return;
        }

        this.crossSupportView.setText("不支持");
        crossLayout.setVisibility(View.GONE);
    }

    /**
     * Cross stamp start for signModeB; same guard and connection check as startPhotoSign but on
     * the calling thread, with signType 1 and a stamping status text.
     */
    private void startSealSign() {
        lockCaptureMode();
        if (this.capturing) {
            return;
        }
        if (AppConfig.connected) {
            this.signType = 1;
            this.captureButtonText.setText("拍照");
            this.statusText.setText("盖章中...");
            hideSignControls();
            this.capturing = true;
            doSign(1, true);
            return;
        }
        showDisconnectAlert();
    }

    /**
     * Puts the session into its start state for a newly chosen seal: batch, capture, counter and
     * timeout flags return to their initial values, seal name, id, counts and device MAC come from
     * the result, and a -99 count becomes 40000 as in initSealInfo. resetView then redraws the
     * screen.
     */
    private void applySealData(SealBean.SealData result) {
        this.photoGraphEnd = true;
        this.returnLaterMode = true;
        this.batchSigning = false;
        this.batchSigned = true;
        this.capturing = false;
        this.signedCount = 0;
        this.sealName = result.getSealName();
        this.sealId = result.getSealId();
        this.responseTimedOut = false;
        this.remainingTimes = result.getApplyTimes();
        this.usedTimes = result.getUsedTimes();
        AppConfig.macAddress = result.getInstrumentSn();

        this.canReturnToPrevious = true;
        this.batchEndPending = false;
        this.sealNameView.setText(this.sealName);
        if (this.remainingTimes == -99) {
            this.remainingTimes = 40000;
            this.applyTimesView.setText("无限制");
        } else {
            this.applyTimesView.setText(this.remainingTimes + "");
        }
        this.usedCountView.setText(this.usedTimes + "");
        this.uploadedPhotos = new ArrayList();
        resetView();
    }

    /**
     * Clears the three mode flags set by onClick, so goTask does not pick a stale mode; runs after
     * each stamp success and in onStop.
     */
    private void resetSignFlags() {
        AppConfig.signModeA = false;
        AppConfig.signModeB = false;
        AppConfig.signModeC = false;
    }

    /**
     * Photo pipeline: the bytes are saved to a file, compressed by Luban, passed through
     * compressImage, wrapped with apply and seal data into a one-item list, turned into a request
     * string by processJsonWithoutWrap and handed to uploadPhoto. Each step runs in a callback of
     * the previous one, and a failure before the upload ends with a toast and resetView or
     * resetCaptureView.
     */
    private void compressAndUpload() {
        AsyncTaskHelper.saveImageBytes(loadingDialog, this.pictureData, new FileResultCallback() {
            @Override
            public void getResult(boolean success, String path) {
                if (success) {
                    // The saved file is decoded, passed through rotateBitmap with 0 degrees and
                    // written back to the same path before compression.
                    BitmapUtil.saveBitmap(BitmapUtil.rotateBitmap(0, BitmapFactory.decodeFile(path)), path);

                    // Luban writes into a .nomedia folder under AppPaths.baseDir; inputs below the
                    // ignoreBy threshold of 2048 are not compressed by Luban.
                    Luban.with(CameraHlsdActivity.this).load(path).ignoreBy(2048).setTargetDir(AppPaths.baseDir + File.separator + ".nomedia").filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String imagePath) {

                            // Empty paths and GIF files, in any letter case, are excluded from
                            // compression.
                            return !TextUtils.isEmpty(imagePath) && !imagePath.toLowerCase().endsWith(".gif");
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                            statusText.setText("照片正在上传中...");
                            loadingDialog.show();
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(CameraHlsdActivity.this, "此照片处理异常请重试");
                            // canReturnToPrevious decides the fallback: true goes back to the full
                            // idle screen, false keeps the after-stamp photo controls for a
                            // retake.
                            if (canReturnToPrevious) {
                                resetView();
                            } else {
                                resetCaptureView();
                            }
                        }

                        @Override
                        public void onSuccess(int index, File file) {
                            statusText.setText("");
                            loadingDialog.dismiss();
                            AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
                            AsyncTaskHelper.compressImage(loadingDialog, file, new AsyncTaskHelper.StringResultCallback() {
                                @Override
                                public void getResult(boolean success, String compressedPath) {
                                    if (success) {
                                        List<AndroidToJsListBean.DataBean> list = new ArrayList<>();
                                        // The suffix is everything after the first dot of the
                                        // compressed file name: "abc.jpg" gives "jpg", "a.b.jpg"
                                        // gives "b.jpg", and a name without a dot gives the whole
                                        // name because indexOf returns -1.
                                        AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(photoGraphEnd,
                                                file.getName().substring(file.getName().indexOf(".") + 1),
                                                file.getName(),
                                                compressedPath);

                                        bean.setApplyCode(applyCode);
                                        bean.setReplenishState(replenishState);
                                        JsToBean signParams = AppConfig.currentBean;
                                        // The null checks read AppConfig.currentBean, while the
                                        // value comes from jsToBean, which initSignParams cached
                                        // from it.
                                        if (signParams != null
                                                && signParams.getParamObj() != null
                                                && AppConfig.currentBean.getParamObj().getReplenishCode() != null) {
                                            bean.setReplenishCode(jsToBean.getParamObj().getReplenishCode());
                                        }
                                        bean.setSealCode(sealCode);
                                        bean.setSealName(sealName);

                                        list.add(bean);
                                        // A failure to build the request keeps the after-stamp
                                        // photo controls through resetCaptureView; success passes
                                        // the built string to uploadPhoto as its photoPath.
                                        AsyncTaskHelper.processJsonWithoutWrap(loadingDialog, list, new AsyncTaskHelper.StringResultCallback() {
                                            @Override
                                            public void getResult(boolean success, String msg) {
                                                if (success) {
                                                    uploadPhoto(msg);
                                                } else {
                                                    ToastUtil.show(CameraHlsdActivity.this, msg + ",请补拍重试");
                                                    resetCaptureView();
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(CameraHlsdActivity.this, "此照片处理异常请重试");
                                        resetView();
                                    }


                                }
                            });

                        }
                    }).launch();
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(CameraHlsdActivity.this, "照片处理异常");
                    if (canReturnToPrevious) {
                        resetView();
                    } else {
                        resetCaptureView();
                    }
                }
            }
        });
    }

    /**
     * Returns result true with isStopBack true; reached from the unlock button's save-and-return
     * choice.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        closeSign();
    }

    /**
     * Runs on the UI thread because runQrSign and checkSignResultAsync call it from worker
     * threads. It announces the stamp with ZGJ_flag_type 0 and a timestamp, clears the mode flags
     * and turns photoGraphEnd false, so the next photo is the after-stamp one.
     */
    private void onSignSucceeded() {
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
                // From now on the disconnect alert's cancel finishes with a result instead of
                // broadcasting an exit.
                returnLaterMode = false;
                statusLayout.setVisibility(View.VISIBLE);
                photoGraphEnd = false;
                int mode = signType;
                // Types 0 and 1 continue to the after-stamp photo. Type 2 requests the next stamp
                // while batchSigning; after that it resets only when the batch end button left
                // batchEndPending set. For -1 nothing happens.
                if (mode != 0 && mode != 1) {
                    if (mode == 2) {
                        batchSigned = true;
                        if (batchSigning) {
                            doSign(2, true);
                        } else {
                            capturing = false;
                            AppLog.logDebug("plStatus:" + batchEndPending);
                            if (batchEndPending) {
                                onBatchPending();
                                resetView();
                            }
                        }
                    }
                } else {
                    capturing = false;

                    checkPhotoSign();
                }
            }
        });
    }

    private void bindListeners() {
        this.closeButtonLayout.setOnClickListener(this);
        this.signModeLayout.setOnClickListener(this);
        this.crossLayout.setOnClickListener(this);
        this.longRangeLayout.setOnClickListener(this);
        this.batchEndLayout.setOnClickListener(this);
        photoHintLayout.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.unlockButton.setOnClickListener(this);
        this.retakeButton.setOnClickListener(this);
    }

    /**
     * Asks whether to stop stamping, using the current SealPromptTexts.stampTip. Index -2 or 0
     * keeps the session and returns to the after-stamp photo controls; -1 broadcasts a stop on
     * ACTION_ZGJ, calls close on SealBleManager and finishes; other indexes only dismiss the
     * dialog.
     */
    final void showStopSealDialog() {
        this.progressDialog = DialogHelper.showConfirmDialog(this, SealPromptTexts.stampTip, new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int index, String msg) {

                progressDialog.dismiss();
                if (index == -2 || index == 0) {
                    progressDialog.dismiss();
                    resetCaptureView();
                    return;
                }
                if (index == -1) {
                    Intent intent = new Intent();
                    intent.setAction(AppConfig.ACTION_ZGJ);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 0);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    sendBroadcast(intent);
                    SealBleManager.getInstance().close();
                    CameraHlsdActivity.this.finish();

                }
            }
        });
    }

    /**
     * Shown when a stamp step finds AppConfig.connected false. Position -1 is the cancel button,
     * whose label and action follow returnLaterMode; the reconnect button goes to onReturnLater.
     */
    final void showDisconnectAlert() {
        String cancelText = this.returnLaterMode ? "返回待用印" : "结束盖章";
        this.returnAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancelText, null, new String[]{"重新连接"}, this, AlertView.Style.Alert, new AlertActionListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {
                    if (CameraHlsdActivity.this.returnLaterMode) {
                        Intent intent = new Intent();
                        intent.setAction(AppConfig.ACTION_ZGJ);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        CameraHlsdActivity.this.sendBroadcast(intent);
                        CameraHlsdActivity.this.finish();
                        return;
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", true);
                    CameraHlsdActivity.this.setResult(RESULT_OK, resultIntent);
                    CameraHlsdActivity.this.finish();
                    return;
                }
                CameraHlsdActivity.this.onReturnLater();
            }
        });
        this.returnAlert.show();
    }

    /**
     * Waiting dialog shown while the remote user named by the session decides. Index -1 or 0
     * withdraws the request through updateBusinessStatus when the activity is active; either
     * outcome dismisses the dialog, cancels the socket and resets the screen, and a failure also
     * shows the reason.
     */
    final void showWaitingConfirm() {

        this.progressDialog = DialogHelper.showWaitingDialog(this, "等待'" + this.remoteUserName + "'确认中", new DialogHelper.DialogCallback() {
            @Override
            public void onResult(int index, String msg) {
                if (index != -1 && index != 0) {
                    return;
                }
                if (CameraHlsdActivity.this.active) {
                    SealRemoteApi.updateBusinessStatus(CameraHlsdActivity.this, CameraHlsdActivity.this.signSessionId, token, loadingDialog, new SealRemoteApi.ResultCallback() {
                        @Override
                        public void getResult(boolean state, String message) {
                            CameraHlsdActivity.this.progressDialog.dismiss();
                            CameraHlsdActivity.this.cancelSignCall();
                            if (state) {
                                CameraHlsdActivity.this.resetView();
                            } else {
                                ToastUtil.show(CameraHlsdActivity.this, "取消失败，" + message);
                                CameraHlsdActivity.this.resetView();
                            }
                        }
                    }, CameraHlsdActivity.this.sealId);
                }
            }
        });
    }

    /**
     * Entry point for callers: requests camera, phone state and storage permissions and starts the
     * activity for a result only when RxPermissions reports all granted; a refusal starts nothing.
     */
    public static void launch(final Activity activity, final int requestCode) {
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean grant) {
                        if (grant) {
                            Intent intent = new Intent(activity, CameraHlsdActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    /**
     * Shows the loading dialog and captures a JPEG; the callback stores the bytes, stops the
     * preview, which resetView or resetCaptureView start again, and hands over to onPhotoTaken.
     */
    private void takePhoto() {
        loadingDialog.show();
        this.camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                pictureData = data;
                CameraHlsdActivity.this.camera.stopPreview();
                onPhotoTaken();
            }
        });
    }

    /**
     * 拍摄结束时的初始化操作
     */
    private void onPhotoTaken() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The confirm step appears while photoGraphEnd is true or when frontCamera is false; only
        // an after-stamp photo with frontCamera true goes straight to compressAndUpload.
        if (photoGraphEnd) {
            statusText.setText("确认使用此图片吗？");

            confirmLayout.setVisibility(View.VISIBLE);
            captureLayout.setVisibility(View.GONE);
            return;
        } else {
            if (frontCamera) {
                compressAndUpload();
            } else {
                canReturnToPrevious = false;
                statusText.setText("确认使用此图片吗？");
                confirmLayout.setVisibility(View.VISIBLE);
                captureLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 骑缝盖章
     */
    private void runQrSign() {
        // Cross stamp on a worker thread: the command frame is built from crossTime and sent with
        // sealWithCommand; only a true result reaches onSignSucceeded, and a false one leaves the
        // screen as it is.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String crossTimeText = crossTime + "";

                // The cross time is padded to an even number of hex digits inside the EE...FF frame
                String command = "EE" + "00000100" + ((crossTimeText.length() % 2 != 0) ? "0" + crossTimeText : crossTimeText) + "FF";
                AppLog.logDebug("===============骑缝=============：" + command);
                boolean sealed = SealBleManager.getInstance().sealWithCommand(command);

                if (sealed) {
                    onSignSucceeded();
                }
            }
        }).start();
    }

    private void startBluetoothSign(int signType) {
        // First pass of a remotePush stamp: asks the server whether remote stamping is authorized
        // for this session and seal; SignResultCallback handles the answer for this signType.
        SealRemoteApi.checkRemoteAuth(this, this.token, this.signSessionId, loadingDialog, new SignResultCallback(this, signType), this.sealId);
    }

    /**
     * Sends the sign record to authDeductionApi; onSignResult handles the answer.
     */
    private void postSignRequest(int signType) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", signType + "");
            object.put("applyCode", this.applyCode);
            object.put("deviceCode", SealTypes.typeHlsd);
            object.put("useSealType", this.jsToBean.getParamObj().getUseSealType());//签章类型
            object.put("sealId", this.sealId);
            // The batch counters follow the signType field, which the start methods set to the
            // value passed in; for a batch both are sent as 0.
            if (this.signType == 2) {
                object.put("allUsedTimes", 0);
                object.put("batchUsedTimes", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SealRemoteApi.requestPost(this, authDeductionApi, object.toString(), this.token, loadingDialog, new SealRemoteApi.ResultCallback() {
            @Override
            public void getResult(boolean state, String message) {
                onSignResult(state, message);
            }
        });
    }


    private void checkSignResultAsync() {
        // Device stamp for signTypes 0 and 2 on a worker thread, since doSeal's result is awaited;
        // a false result never reaches onSignSucceeded and the screen stays as it is.
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean sealed = SealBleManager.getInstance().doSeal();

                if (sealed) {
                    onSignSucceeded();
                }
            }
        }).start();

    }

    private void checkPhotoSign() {
        // Runs after a stamp of type 0 or 1. An inactive activity only shows the manual photo
        // hint; with frontCamera the photo is taken automatically after 500 ms, otherwise the user
        // takes it.
        if (!isActive()) {
            statusText.setText("请拍摄已盖章文件");
            photoHintLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (frontCamera) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePhoto();
                }
            }, 500L);
        } else {
            statusText.setText("请拍摄已盖章文件");
            photoHintLayout.setVisibility(View.VISIBLE);
        }
    }

    final void showAccountLoggedOut() {
        // Used for a 401 answer: finishes with result false after a toast saying the account was
        // logged in elsewhere.
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onSignResult(boolean state, String message) {
        // Handles the server answer to the sign record. Code "0" counts the stamp and lets
        // signType choose the device step; "-2" turns cross stamping off, any other code shows its
        // message, and a failed request with message "401" ends the session while other failures
        // reset the screen.
        dismissLoading();
        if (state) {
            ParsingBean bean = (ParsingBean) JsonUtil.getInstance().fromJson(message, ParsingBean.class);
            if (bean.getCode().equals("0")) {
                this.signedCount++;
                // The label is usedTimes plus this session's stamps: with 5 used before, a second
                // success here shows 7, and remainingTimes drops by one per success, from 10 to 8
                // over those two.
                this.usedCountView.setText((this.usedTimes + this.signedCount) + "");
                this.remainingTimes--;
                this.applyTimesView.setText(this.remainingTimes + "");
                int currentSignType = this.signType;
                if (currentSignType == 1) {
                    if (this.ifCross) {
                        runQrSign();
                        return;
                    }
                } else if (currentSignType == 0) {

                    checkSignResultAsync();
                    return;
                } else if (currentSignType == 2) {

                    checkSignResultAsync();
                    return;
                }

                return;
            } else if (bean.getCode().equals("-2")) {
                this.ifCross = false;
                resetView();
                ToastUtil.show(this, "当前系统不支持使用骑缝用印");
                return;
            } else {

                ToastUtil.show(this, bean.getMsg());
                resetView();
                return;
            }

        }
        if (message.equals("401")) {
            showAccountLoggedOut();
            return;
        }
        ToastUtil.show(this, message);
        resetView();
    }

    /**
     * 上传失败
     */
    private void showUploadFailed(String photoPath) {
        // Built on the first failure and reused afterwards. Its retry button calls uploadPhoto
        // with the photoPath of the latest failure.
        this.failedPhotoPath = photoPath;
        if (this.uploadFailAlert == null) {
            this.uploadFailAlert = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{"重新上传"}, this, AlertView.Style.Alert, new AlertActionListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
                        uploadPhoto(failedPhotoPath);
                        uploadFailAlert.dismiss();
                    }
                }
            });
        }
        // An alert that is still showing is shown again after 1500 ms instead of at once.
        if (this.uploadFailAlert.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadFailAlert.show();
                }
            }, 1500L);
        } else {
            this.uploadFailAlert.show();
        }
    }

    private void updateModeViews() {
        // longRangeSign chooses which start layout appears: the batch layout when true, the
        // photo-stamp layout when false; batchEndLayout stays hidden either way until
        // resumeSigning shows it.
        if (longRangeSign) {
            signModeLayout.setVisibility(View.GONE);
            longRangeLayout.setVisibility(View.VISIBLE);
            batchEndLayout.setVisibility(View.GONE);

        } else {
            signModeLayout.setVisibility(View.VISIBLE);
            longRangeLayout.setVisibility(View.GONE);
            batchEndLayout.setVisibility(View.GONE);
        }
    }

    final void resetView() {
        // Return to idle after a finished, failed or cancelled step: restores layouts from the
        // current flags, clears pictureData, capturing and batchSigning, sets signType to -1,
        // unlocks the radios and restarts the preview. onSignResult, uploads, timeouts, the
        // receiver and both callback classes rely on it.
        AppLog.logDebug("isPhotoGraphEnd:" + photoGraphEnd);
        signModeLayout.setClickable(true);
        if (photoGraphEnd) {
            statusText.setText("");
            photoHintLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("请拍摄待盖章文件");
            photoHintLayout.setVisibility(View.GONE);
        }

        captureLayout.setVisibility(View.VISIBLE);

        confirmLayout.setVisibility(View.GONE);

        updateCrossView();

        updateModeViews();
        this.pictureData = null;
        this.capturing = false;
        // Close button: shown after at least one upload, except in photoGraphMode while
        // photoGraphEnd is true; with no upload in photoGraphMode the start layouts are hidden
        // again so a before-stamp photo comes first.
        if (this.uploadedPhotos.size() > 0) {

            if (photoGraphMode && photoGraphEnd) {
                closeButtonLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
            } else {
                closeButtonLayout.setVisibility(View.VISIBLE);
            }
            this.captureButtonText.setText("继续拍照");
        } else {
            this.captureButtonText.setText("拍照");
            closeButtonLayout.setVisibility(View.GONE);
            if (photoGraphMode) {

                signModeLayout.setVisibility(View.GONE);
                crossLayout.setVisibility(View.GONE);
                longRangeLayout.setVisibility(View.GONE);
                batchEndLayout.setVisibility(View.GONE);

            }
        }
        this.signType = -1;

        this.batchSigning = false;
        this.localModeRadio.setClickable(true);
        this.remoteModeRadio.setClickable(true);

        // The preview is restarted only while the activity is active.
        if (active) {

            this.camera.startPreview();
        }
        if (ifPause) {
            unlockButton.setVisibility(View.VISIBLE);
        }
    }

    private void resetCaptureView() {
        // Retake path for an after-stamp photo: restarts the preview and shows the photo hint and
        // capture controls with every start layout hidden, so the stamped document is photographed
        // before anything else starts.
        this.camera.startPreview();
        this.pictureData = null;
        this.captureLayout.setVisibility(View.VISIBLE);
        this.confirmLayout.setVisibility(View.GONE);

        this.statusLayout.setVisibility(View.VISIBLE);
        this.photoHintLayout.setVisibility(View.VISIBLE);

        this.statusText.setText("请拍摄已盖章文件");

        this.signModeLayout.setVisibility(View.GONE);
        this.crossLayout.setVisibility(View.GONE);
        this.longRangeLayout.setVisibility(View.GONE);
        this.batchEndLayout.setVisibility(View.GONE);

        this.capturing = false;
    }

    final void cancelSignCall() {
        // Cancels and forgets the stored socket; a later call finds null and does nothing.
        WebSocket call = this.socketCall;
        if (call != null) {
            call.cancel();
            this.socketCall = null;
        }
    }

    private void onBatchPending() {
    }

    /**
     * 切换待用印
     */
    private void switchSeal(SealBean.SealData result) {
        // A seal without an instrument serial is not switched; the screen stays on the current
        // seal.
        if (TextUtil.isEmpty(result.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        // Same device and still connected: only the session data changes, and only when the seal
        // id differs; choosing the current seal again does nothing.
        if (result.getInstrumentSn().equals(AppConfig.macAddress) && AppConfig.connected) {
            if (!this.sealId.equals(result.getSealId())) {
                applySealData(result);
            }
            return;
        }

        // Other device or no connection: the state is reset, SealBleManager is closed and
        // initialized again for the new MAC address, and each listener event dismisses the loading
        // dialog; a disconnect also opens showBluetoothDisconnected.
        applySealData(result);
        hideLoadingDialog();
        //关闭蓝牙
        SealBleManager.getInstance().close();
        AppConfig.macAddress = result.getInstrumentSn();
        //初始化蓝牙
        SealBleManager.getInstance().init(this, new SealBleManager.StateListener() {
            @Override
            public void onConnect(boolean isConnected) {
                dismissLoading();
            }

            @Override
            public void onDeviceClosed(boolean isd) {
                dismissLoading();
            }

            @Override
            public void onDisConnect(boolean isConnected) {
                Log.i("disConnect", String.valueOf(isConnected));
                dismissLoading();
                showBluetoothDisconnected();

            }

            @Override
            public void onNotFoundDevice(boolean isFound) {
                dismissLoading();
            }

            @Override
            public void onVibration(boolean isVibration) {
                dismissLoading();
            }
        });
    }

    private void onReturnLater() {
    }

    /**
     * 隐藏签章控件
     */
    private void hideSignControls() {
        photoHintLayout.setVisibility(View.GONE);
        signModeLayout.setVisibility(View.GONE);
        crossLayout.setVisibility(View.GONE);
        longRangeLayout.setVisibility(View.GONE);
        batchEndLayout.setVisibility(View.GONE);
        closeButtonLayout.setVisibility(View.GONE);
    }

    /**
     * 结束盖章
     */
    private void closeSign() {
        finish();
    }

    /**
     * 锁定拍照模式
     */
    private void lockCaptureMode() {
        // Copies the radio choice into frontCamera when a stamp starts and disables both radios
        // until resetView enables them again.
        this.frontCamera = localModeRadio.isChecked();
        this.captureButtonText.setText("拍照");
        this.localModeRadio.setClickable(false);
        this.remoteModeRadio.setClickable(false);
    }

    /**
     * 用印
     */
    private void goTask() {
        // The first set flag wins in the order A, B, C; onClick sets one flag per tap, and
        // resetSignFlags clears them after a success and in onStop.
        hideLoadingDialog();
        AppLog.logDebug("----goTask---");
        statusText.setText("");
        if (AppConfig.signModeA) {
            startPhotoSign();
        } else if (AppConfig.signModeB) {
            startSealSign();
        } else if (AppConfig.signModeC) {
            resumeSigning();
        }
    }



    public void showBluetoothDisconnected() {
        // Back finishes with result true and isStopBack true; reconnect asks BleConnector to
        // connect to the current AppConfig.macAddress.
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
                        BleConnector.getInstance().connect(CameraHlsdActivity.this, AppConfig.macAddress);
                    }
                })
                .create()
                .show();
    }

    public void doSign(int signType, boolean isFirst) {
        // Entry of every stamp request. With isFirst true and remotePush set, authorization is
        // requested first and the callbacks return here with isFirst false, which goes straight to
        // postSignRequest; each batch repeat passes true again, so with remotePush every batch
        // stamp is authorized afresh. The single & evaluates both booleans but gives the same
        // result as &&.
        if (isFirst & this.remotePush) {
            if (AppConfig.connected) {
                startBluetoothSign(signType);
            } else {
                showDisconnectAlert();
            }
        } else {
            postSignRequest(signType);
        }

    }


    @Override
    public void onClick(View view) {
        // Too-fast taps only show a toast. The ids match the views bound in bindViews: seal
        // switch, the three start layouts, batch end, photo hint, confirm, retake, close and
        // unlock.
        if (!ClickFilter.isClickAllowed()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        int id = view.getId();
        if (id == 2131231537) {
            loadSealList(new BaseActivity.SealSelectListener() {
                @Override
                public void onSealSelected(SealBean.SealData result) {
                    CameraHlsdActivity.this.switchSeal(result);
                }
            });
        } else if (id == 2131231536) {
            // Each start layout sets its own mode flag and goTask picks the flow: signModeLayout
            // photo stamp, crossLayout cross stamp, longRangeLayout batch.
            AppConfig.signModeA = true;
            goTask();
        } else if (id == 2131231534) {
            AppConfig.signModeB = true;
            goTask();
        } else if (id == 2131231532) {
            AppConfig.signModeC = true;
            goTask();
        } else if (id == 2131231533) {
            // batchEndLayout stops the batch loop in onSignSucceeded. If batchSigned, the view
            // resets at once; otherwise batchEndPending makes the next successful stamp reset it.
            if (AppConfig.connected) {
                AppLog.logDebug("batchSigned:" + batchSigned + " isBatchSigning:" + batchSigning);
                batchSigning = false;
                this.signType = 2;
                if (batchSigned) {
                    batchEndPending = false;
                    batchUnlocked = true;
                    onBatchPending();
                    resetView();
                } else {
                    batchEndPending = true;
                    batchSigned = true;
                    statusText.setText("设备已解锁，您还未盖章\n请盖章后结束本次批量盖章");
                }
            } else {
                showDisconnectAlert();
            }
        } else if (id == 2131231507) {
            // Photo hint tap captures unless a step is running; capturing is set right after the
            // call, before the picture callback arrives.
            if (!this.capturing) {
                takePhoto();
                this.capturing = true;
            }
        } else if (id == 2131230908) {
            // The confirm buttons become invisible but keep their space while the photo is
            // processed.
            this.confirmLayout.setVisibility(View.INVISIBLE);
            loadingDialog.show();
            compressAndUpload();
        } else if (id == 2131230907) {
            // Retake follows canReturnToPrevious, like the photo error paths.
            if (this.canReturnToPrevious) {
                resetView();
                return;
            } else {
                resetCaptureView();
                return;
            }
        } else if (id == 2131230965) {
            // Close is ignored while capturing; confirming finishes with result true.
            if (!this.capturing) {
                AlertView alert = new AlertView("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new AlertActionListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("result", true);
                            CameraHlsdActivity.this.setResult(RESULT_OK, intent);
                            CameraHlsdActivity.this.finish();
                        }
                    }
                });
                alert.show();
            }
        } else if (id == 2131230904) {
            // The save-and-return choice finishes through finishWithResult.
            AlertDialogHelper.showAlert(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertView.Style.Alert, new AlertDialogHelper.AlertCallback() {
                @Override
                public void onAlertItem(int index) {
                    if (index != -1) {
                        CameraHlsdActivity.this.finishWithResult();
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views are bound before initSignParams fills them and before bindListeners
        // attaches to them.
        AppLog.logDebug("===============" + this.getClass().getSimpleName() + "================");
        setContentView(2131427362);
        bindViews();
        initSignParams();
        registerSignReceiver();
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        // Releases the device link, receiver, camera, dialog and socket before the base class
        // teardown.
        SealBleManager.getInstance().close();
        unregisterReceiver(signReceiver);
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        cancelSignCall();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens camera 0 on the first resume and adds a preview and focus overlay to
        // previewContainer. The camera is released only in onDestroy.
        if (this.camera == null) {
            this.camera = Camera.open(0);
            CameraPreview cameraPreview = new CameraPreview(this, this.camera, this.previewContainer);
            this.focusView = new OverCameraView(this);
            this.previewContainer.addView(cameraPreview);
            this.previewContainer.addView(this.focusView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mode flags are cleared when the screen leaves view, so a return does not resume a stale
        // mode.
        resetSignFlags();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN starts focusing, and only when no focus attempt is pending.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        if (this.focusing) {
            return super.onTouchEvent(event);
        }
        float touchX = event.getX();
        float touchY = event.getY();
        this.focusing = true;
        // The timeout is posted even when no focus started because the camera is missing or a
        // capture runs; focusing then stays true for three seconds.
        if (this.camera != null && !this.capturing) {

            this.focusView.focusAt(this.camera, this.autoFocusCallback, touchX, touchY);
        }
        this.focusTimeoutTask = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraHlsdActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                focusing = false;
                focusView.setFocusColor(false);
                focusView.hideFocus();
            }
        };
        this.handler.postDelayed(this.focusTimeoutTask, 3000L);

        return super.onTouchEvent(event);
    }

    /**
     * Other keys return false without reaching super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed
        return keyCode == KeyEvent.KEYCODE_BACK;
    }


    /**
     * 接收签章状态的广播接收类
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_SIGN broadcast ends the wait: the loading dialog closes and
            // responseTimedOut is set. The ZGJ_function_sign_flag string extra must be present;
            // "-100" broadcasts an exit on ACTION_ZGJ and finishes, anything else resets the
            // screen with a network toast.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String flag = intent.getStringExtra("ZGJ_function_sign_flag");
            responseTimedOut = true;
            if (flag.equals("-100")) {
                Intent exitIntent = new Intent();
                exitIntent.setAction(AppConfig.ACTION_ZGJ);
                exitIntent.putExtra("ZGJ_flag", false);
                exitIntent.putExtra("ZGJ_flag_type", 0);
                exitIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(exitIntent);
                finish();
                return;
            }
            resetView();
            ToastUtil.show(CameraHlsdActivity.this, "请求失败，请检查网络");
        }

    }

}
