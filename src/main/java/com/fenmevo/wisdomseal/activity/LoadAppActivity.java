/*
 * Hosts the app's web front end in a WebView and carries out the native work the page asks for:
 * runtime permissions, file and photo picking, face verification, QR scanning, payments, Bluetooth
 * seal devices and leaving the app. onCreate sets up the views, the WebView with the JSBean bridge
 * exposed as "android", Bluetooth and the broadcast receivers, the consent dialogs and the WeChat
 * API. Results come back through onActivityResult, the three inner broadcast receivers and the
 * payment LiveEvent observer. Each result is turned into a JSON string by JsBridgeUtil and passed
 * to a named JavaScript function, often the callback held in AppConfig.currentBean. File-chooser
 * callbacks wait in fields between the request and the result, so the request code that starts a
 * screen must match the branch in onActivityResult that answers it.
 */
package com.fenmevo.wisdomseal.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import capture.FileProviderConfig;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.lock.LockActivity;
import com.fenmevo.wisdomseal.app.WisdomApplication;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.nordenor.sign.data.UpdateBean;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.other.NetBroadcastReceiver;
import com.fenmevo.wisdomseal.pay.bean.PayCallback;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.DeviceIdUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GesturePasswordHelper;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.NetworkUtil;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.TextUtil2;
import com.fenmevo.wisdomseal.utils.KeyFileManager;
import com.aztinterface.AZTScanningInterface;
import com.ixreno.utils.ToastUtil;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.jeremyliao.liveeventbus.LiveEventBus;
import androidx.lifecycle.Observer;
import com.chiclam.android.receiver.ApkInstallReceiver;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.BleStateListen;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.fenmevo.wisdomseal.pay.bean.PayOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;

import config.AppConfig;
import config.AppPaths;
import engine.ImageEngine;
import permission.PermissionCheck;
import picker.PictureSelector2;
import app.attrs.DefaultUrlProvider;
import app.attrs.IpHolder;
import app.attrs.PermissionConfig;
import com.fenmevo.wisdomseal.BaseSetting;
import rx.functions.Action1;
import android.net.http.SslError;
import app.FaceVerifyManager;
import app.PayInstallChecker;
import app.SealTypes;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import statusbar.ToastHelper;


/**
 * Implements JSBean.QrCodeRalllback so that JSBean can start a scan through onQrCode and have the
 * result delivered to the JavaScript function it names.
 */
public class LoadAppActivity extends BaseActivity implements JSBean.QrCodeRalllback{

    /**
     * Every JavaScript callback in this class is sent to this view; onDestroy hands it to
     * PermissionConfig.releaseWebView.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView splashImage;
    /**
     * Exposed to the page as "android" in initWebView; the broadcast receivers and
     * onActivityResult call back into it.
     */
    private JSBean jsInterface;
    private AlertDialog permissionDialog;
    private ProgressDialog progressDialog;
    /**
     * Each receiver field is filled when it is registered and set back to null by
     * unregisterReceivers, which only unregisters fields that are non-null.
     */
    private BLEConncastReceiver bleReceiver = null;
    private ZGJBroadcastReceiver zgjReceiver = null;
    private OtherBroadcastReceiver otherReceiver = null;
    private NetBroadcastReceiver netReceiver = null;
    /**
     * Read from the launching intent's "isPlatform" extra; loadPlatformUrl uses it to choose
     * between the "platformUrl" extra and the stored or default address.
     */
    private boolean isPlatform;
    /**
     * Lets onPageFinished run the gesture-lock check only once per activity instance, on the first
     * page that finishes loading.
     */
    private boolean firstPageLoad = true;
    private boolean urlOverridden;
    /**
     * Time of the last back press on the root page; a second press within 2000 ms of it closes the
     * activity.
     */
    private Long lastBackTime = 0L;
    private UpdateBean updateBean = null;
    /**
     * Holds the same "permisss" text that hasPermissionFlag and savePermissionFlag write as a
     * literal, so the key must change in all three places together.
     */
    private final String permissionKey = "permisss";
    /**
     * Answered with a single Uri, or null, when request code 1001 returns, then cleared.
     */
    private ValueCallback uploadCallback;
    /**
     * Answered with FileChooserParams.parseResult for request code 1002, then cleared.
     */
    private ValueCallback uploadCallbackLollipop;
    /**
     * Set by the older openFileChooser entry point and handed to
     * FaceVerifyManager.startRemoteVerify when face verification runs with isNew true.
     */
    private ValueCallback openFileCallback;
    private String acceptType;
    /**
     * Set when onShowFileChooser routes a chooser to face verification; enterFaceVerify passes it
     * on to the H5 verify call.
     */
    private ValueCallback faceVerifyCallback;
    /**
     * Kept so openFilePicker can build its intent later; onShowFileChooser stores it before
     * requestStoragePermission, because openFilePicker reads it without a null check.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Main file-chooser callback, answered by the results for request codes 1212 and 2224 or with
     * null when permission is refused.
     */
    private ValueCallback fileChooserCallback;
    /**
     * Holds the go-to-settings dialog from showPermissionDialog so the buttons and onDestroy can
     * dismiss it.
     */
    AlertDialog agreementDialog;
    /**
     * Becomes true only when the album result for code 1212 delivers a file; every other chooser
     * path resets it to false.
     */
    public boolean fromAlbum = false;

    private int redirectCount;
    /**
     * Marks that the next result for code 2224 comes from the all-files-access settings screen
     * rather than the file picker, since both screens use the same code.
     */
    private boolean awaitingManageAccess;
    /**
     * JavaScript function name given by onQrCode, used when the scan result for code 99 or 12121
     * arrives.
     */
    String qrCallbackName;
    private ApkInstallReceiver apkInstallReceiver;
    /**
     * Static, so it outlives a single activity instance; initWebView registers it only while it is
     * null.
     */
    private static AZTScanningInterface.AztScanBroadcastReceiver scanReceiver;

    /**
     * True while the last web permission request came from an origin containing megvii.com; it
     * decides both whether onShowFileChooser goes to face verification and which verify call
     * enterFaceVerify makes.
     */
    private boolean isMegviiVerify = false;
    /**
     * Remembers the isNew argument so that, after a return from app settings with code 11,
     * requestCameraAndSome can be repeated in the same mode.
     */
    private boolean cameraAndSomeFlag;


    //region 微信APi
    private IWXAPI wxApi;

    /**
     * Kept so requestCamera can call grantTrtcPermission on the same client the WebView uses.
     */
    private ChromeClient chromeClient;

    /**
     * Starts AgreementActivity with a short key such as "agreement" or "privacy" in the "url"
     * extra, not a full address.
     */
    private void openAgreement(final String agreement) {
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("url", agreement);
        startActivity(intent);
    }

    //endregion

    //region 申请权限
    private void showPermissionDialog(int flag) {
        // Non-cancelable dialog: the positive button opens the app's settings page with flag as
        // the request code, so onActivityResult can repeat the request (11 repeats
        // requestCameraAndSome, 12 repeats requestCamera); the negative button closes the
        // activity.
        agreementDialog = new AlertDialog.Builder(this)
                .setTitle("权限申请提示").setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is cleared before openAppSettings so a later
                        // showPermissionDialog starts from a fresh dialog.
                        if (agreementDialog != null && agreementDialog.isShowing()){
                            agreementDialog.dismiss();
                        }
                        agreementDialog = null;
                        openAppSettings(flag);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (agreementDialog != null && agreementDialog.isShowing()){
                            agreementDialog.dismiss();
                        }
                        agreementDialog = null;
                        // The isFinishing check keeps finish from running twice when the activity
                        // is already closing.
                        if(!isFinishing()) finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Drives the page-load progress UI, answers permission requests from web pages, auto-confirms
     * JavaScript dialogs and decides where a page's file chooser goes.
     */
    public class ChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The splash image is only ever hidden here, so it disappears for good once any page
            // first reaches 100 and stays hidden on later loads.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                splashImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            AppLog.logDebug("===========onPermissionRequest "+request.getOrigin().toString());
            // Origins containing megvii.com are granted every requested resource at once, with no
            // runtime-permission prompt, and isMegviiVerify is set so the next file chooser is
            // sent to face verification.
            if (request.getOrigin().toString().contains("megvii.com")) {
                AppLog.logDebug("===========走旷视=======");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isMegviiVerify = true;
                        request.grant(request.getResources());
                    }
                });
            } else {
                // Any other origin is stored in pendingRequest and only granted after camera,
                // microphone and storage permissions are all given; origins that FaceVerifyManager
                // recognises go through grantTrtcPermission instead of the grant below.
                isMegviiVerify = false;
                pendingRequest = request;
                requestPermissions(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (isTencentRequest()) {
                                AppLog.logDebug("===========走腾讯=======");
                                grantTrtcPermission();
                                return;
                            }
                            // The grant is only made above API 21; on API 21 itself the request is
                            // neither granted nor denied.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.grant(request.getResources());
                                    }
                                });
                            }
                        } else {
                            // On refusal only a toast is shown; the web request is not denied, so
                            // the page gets no answer to it.
                            ToastUtil.show(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                        }
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        private boolean isMegviiRequest() {
            // True only for a stored pendingRequest whose origin contains megvii.com; origins
            // granted at once in onPermissionRequest are never stored in pendingRequest.
            return pendingRequest != null && pendingRequest.getOrigin() != null && pendingRequest.getOrigin().toString().contains("megvii.com");
        }

        private boolean isTencentRequest() {
            // Reads pendingRequest without a null check; onPermissionRequest sets it just before
            // asking for permissions, and this is only called from that path.
            return pendingRequest.getOrigin() != null && FaceVerifyManager.getInstance().isTencentOrigin(pendingRequest.getOrigin().toString());
        }

        /**
         * Grants every resource of the stored request above API 21; when no request is stored, it
         * steps back in the page history instead. requestCamera also calls this once the camera is
         * already allowed.
         */
        public void grantTrtcPermission() {
            AppLog.logDebug("enterTrtcFaceVerify");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (pendingRequest != null && pendingRequest.getOrigin() != null) {
                    if (pendingRequest != null) {
                        pendingRequest.grant(pendingRequest.getResources());
                        pendingRequest.getOrigin();
                        return;
                    }
                } else if (pendingRequest == null && webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AppLog.logDebug("============onJsAlert===========");
            // Alerts and confirms are confirmed without showing anything; returning true tells
            // WebView the dialog is handled, and a confirm() call in the page always receives
            // true.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AppLog.logDebug("============onJsConfirm===========");
            result.confirm();
            return true;

        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            AppLog.logDebug("WebViewActivity openFileChooser-------");
            openFileCallback = uploadFile;
            LoadAppActivity.this.acceptType = acceptType;
            if (FaceVerifyManager.getInstance().interceptFileChooser(null, null, LoadAppActivity.this.acceptType)) {
                requestCameraAndSome(true);
                return;
            }
            if (isMegviiRequest()) {
                return;
            }
            fromAlbum = false;
            openFileChooserFlow();
        }

        /**
         * Shows the usage notice, then 1000 ms later on a main-thread Handler asks for camera,
         * phone-state and storage permissions before opening the album picker.
         */
        public void openFileChooserFlow() {
            showPermissionNotice(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissions(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            // When granted, the picker allows one image and returns with code
                            // 1212, where onActivityResult answers fileChooserCallback with a file
                            // Uri or null.
                            if (granted) {
                                //选择
                                PictureSelector2
                                        .from(getActivity())
                                        .choose(MimeType.ofImage(), false)
                                        .countable(true)
                                        .capture(false)
                                        .captureStrategy(new FileProviderConfig(true,
                                                "com.nordenor.sign.fileprovider",
                                                "test"))
                                        .maxSelectable(1)
                                        .restrictOrientation(1)
                                        .thumbnailScale(0.85f)
                                        .imageEngine(new ImageEngine())
                                        .setOnSelectedListener((selectedUris, selectedPaths) -> {
                                        })
                                        .gridExpectedSize(260)
                                        .originalEnable(true)
                                        .autoHideToolbarOnSingleTap(true)
                                        .maxOriginalSize(1)
                                        .showPreview(true)
                                        .setOnCheckedListener(isChecked -> Log.e(">>", "onCheck: isChecked=" + isChecked))
                                        .forResult(1212);
                            } else {

                                /**
                                 * 当拒绝了权限，要去申请权限的时候，会调用这里
                                 */
                                ToastUtil.show(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                                // On refusal the chooser callback is answered with null and
                                // cleared, so the page receives no file and the same field is not
                                // answered again later.
                                if (fileChooserCallback != null) {
                                    fileChooserCallback.onReceiveValue(null);
                                    fileChooserCallback = null;
                                }
                            }
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }, 1000);
        }

        /**
         * The latest non-megvii.com web permission request, kept so grantTrtcPermission can grant
         * it after the runtime prompt.
         */
        private PermissionRequest pendingRequest;

        /**
         * Always returns true, so WebView waits for the stored callback. Face-verification
         * choosers go to requestCameraAndSome(false); other choosers are routed by the page URL to
         * either the album flow or the storage permission and system picker.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
            AppLog.logDebug("-------WebViewActivity 、 onShowFileChooser-------："+webView.getUrl());
            // Either the last permission origin contained megvii.com or FaceVerifyManager claims
            // this chooser; both cases share one callback field and one permission request.
            if (isMegviiVerify || FaceVerifyManager.getInstance().interceptFileChooser(webView, fileChooserParams, null)) {
                AppLog.logDebug(isMegviiVerify?"-------旷视H5刷脸-------":"-------腾讯H5刷脸-------");
                faceVerifyCallback = filePathCallback;
                LoadAppActivity.this.fileChooserParams = fileChooserParams;
                FaceVerifyManager.getInstance().setFileCallback(faceVerifyCallback);
                requestCameraAndSome(false);
                return true;
            }
            fileChooserCallback = filePathCallback;
            if(IpHolder.isIpUrl(webView.getUrl())&&webView.getUrl().contains("pendingFill")||webView.getUrl().contains("bizId")){
                fromAlbum = false;
                openFileChooserFlow();
            } else if (webView.getUrl().contains("createContract")||webView.getUrl().contains("inType")) {
                // 跳转文档提示申请存储权限
                LoadAppActivity.this.fileChooserParams = fileChooserParams;
                // "createContract" or "inType" pages get the system file picker via storage
                // permission; the params are stored first because openFilePicker needs them.
                requestStoragePermission();
            }else{
                fromAlbum = false;
                openFileChooserFlow();
            }
            return true;

        }

    }

    /**
     * With isNew true, remote verification uses the older chooser's callback and acceptType;
     * otherwise the H5 verify call depends on isMegviiVerify. It returns true only when
     * startRemoteVerify does, and its caller ignores the value.
     */
    public boolean enterFaceVerify(boolean isNew) {
        Log.d(">>", "enterOldFaceVerify");
        if (isNew) {
            if (FaceVerifyManager.getInstance().startRemoteVerify(openFileCallback, acceptType, getActivity())) {
                return true;
            }
        } else {
            if (isMegviiVerify) {
                FaceVerifyManager.getInstance().startLegacyH5Verify(webView, faceVerifyCallback, getActivity(), fileChooserParams);
            } else {
                FaceVerifyManager.getInstance().startH5Verify(webView, faceVerifyCallback, getActivity(), fileChooserParams);
            }
        }
        return false;
    }

    private void openFilePicker() {
        Intent pickerIntent = fileChooserParams.createIntent();
        pickerIntent.putExtra(Intent.ACTION_GET_CONTENT, true);
        pickerIntent.setType("*/*");
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(pickerIntent, 2224);
    }

    /**
     * After storage permission, API 30 and above without all-files access go first to the settings
     * screen with code 2224 and awaitingManageAccess set; the result handler then opens the picker
     * or answers null.
     */
    public void requestStoragePermission() {
        RxPermissions.getInstance(LoadAppActivity.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            /**
                             * 申请权限之后会调用这里
                             */
                            if (Build.VERSION.SDK_INT >= 30) { // Android 11 及以上版本
                                // Environment.isExternalStorageManager exists only from API 30,
                                // which is why the check sits behind the SDK test.
                                if (!Environment.isExternalStorageManager()) { // 检查是否获得所有文件管理权限
                                    Intent manageIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    manageIntent.setData(Uri.parse("package:" + getPackageName()));
                                    awaitingManageAccess = true;
                                    startActivityForResult(manageIntent, 2224);
                                } else {
                                    openFilePicker(); // 已有所有文件管理权限，直接打开文件选择器
                                }
                            } else { // Android 10 及以下版本
                                openFilePicker();
                            }
                        } else {

                            /**
                             * 当拒绝了权限，要去申请权限的时候，会调用这里
                             */
                            ToastUtil.show(LoadAppActivity.this, "用户未授权相关权限");
                            // On refusal the chooser callback is answered with null and cleared.
                            if (fileChooserCallback != null) {
                                fileChooserCallback.onReceiveValue(null);
                                fileChooserCallback = null;
                            }
                        }
                    }
                });
    }
    /**
     * On grant it calls enterFaceVerify in the given mode; on refusal it cancels verification and
     * shows the settings dialog with code 11, whose return repeats this request with the saved
     * flag.
     */
    public void requestCameraAndSome(boolean isNew) {
        Log.d(">>", "requestCameraAndSomePermissionsNew:" + isNew);
        cameraAndSomeFlag = isNew;
        RxPermissions.getInstance(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            enterFaceVerify(isNew);
                        } else {
                            FaceVerifyManager.getInstance().cancelVerify();
                            requestPermissionAgain(11);
                        }
                    }
                });
    }

    /**
     * When the camera is not yet allowed, API 23 and above ask through ActivityCompat with code 12
     * (both rationale branches make the same call), while older versions show the settings dialog
     * with code 12; when already allowed, the stored web request is granted.
     */
    public void requestCamera() {
        int permission = checkPermissionState(Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.d(">>", "checkSelfPermission false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    Log.d(">>", "shouldShowRequestPermissionRationale true");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            12);
                } else {
                    Log.d(">>", "shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            12);
                }
            } else {
                requestPermissionAgain(12);
            }
        } else {
            Log.d(">>", "checkSelfPermission true");
            chromeClient.grantTrtcPermission();
        }
    }

    /**
     * RxPermissions emits a single Boolean that is true only when every listed permission is
     * granted.
     */
    public void requestPermissions(Action1 action, String... permissions) {
        RxPermissions.getInstance(this).request(permissions).subscribe(action);
    }

    /**
     * Returns a PackageManager permission constant; below API 23 it asks the package manager
     * directly, since runtime checks do not exist there.
     */
    private int checkPermissionState(String Permission) {
        int currentAPIVersion; // 获取的错误码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            currentAPIVersion = PermissionCheck.checkSelf(this, Permission);
            Log.d(">>", "checkSdkPermission >=23 " + currentAPIVersion + " permission=" + Permission);
        } else {
            currentAPIVersion = this.getPackageManager().checkPermission(Permission, this.getPackageName());
            Log.d(">>", "checkSdkPermission <23 =" + currentAPIVersion + " permission=" + Permission);
        }

        return currentAPIVersion;
    }
    /**
     * Time of the last payment-link handling or throttled URL; ordinary URLs do not update it.
     */
    private long lastClickTime = 0;

    /**
     * Any URL seen within 1000 ms of lastClickTime is consumed (returns true) and restarts the
     * timer; for example, a WeChat link at 0 ms, a URL at 600 ms and one at 1400 ms are both
     * blocked, and a URL at 2500 ms passes. Payment links open the matching app; everything else
     * returns false.
     */
    private boolean handleCustomScheme(String url) {
        // 防重复点击
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }

        // 处理微信支付链接
        if (url.startsWith("weixin://wap/pay?")) {
            // If WeChat is missing, the page steps back so it is not left on the payment redirect.
            lastClickTime = System.currentTimeMillis();
            if (PayInstallChecker.isWeChatInstalled(getActivity())) {
                openExternalUrl(url);
            } else {
                ToastUtil.show(getActivity(), "未安装微信");
                webView.goBack(); // 返回上一页
            }
            return true;
        }
        // 处理支付宝链接
        else if (url.startsWith("alipays://platformapi/startApp?")) {
            lastClickTime = System.currentTimeMillis();
            if (++redirectCount > 1) {
                webView.goBack(); // 重复跳转时回退
                redirectCount = 0;
                return true;
            }

            // Without the app installed, an install prompt is shown and the URL is still consumed.
            if (PayInstallChecker.isAlipayInstalled(getActivity())) {
                openExternalUrl(url);
            } else {
                PayInstallChecker.showInstallDialog(getActivity());
            }
            return true;
        }

        return false;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK starts the payment app in its own task.
     */
    private void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the settings dialog; flag becomes the request code used on return.
     */
    private void requestPermissionAgain(final int flag) {
        showPermissionDialog(flag);
    }

    /**
     * Creates one non-cancelable dialog lazily and reuses it for every show and dismiss.
     */
    private void createProgressDialog(){
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("请稍后...");
        }
    }

    /**
     * 跳转到系统设置界面应用详情
     * @param flag 标记：是申请的哪个权限
     */
    private void openAppSettings(int flag) {
        // Starts the settings screen only if something can handle the intent; when nothing
        // resolves, no result returns and the request is never repeated.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivityForResult(intent, flag);
        }
    }

    /**
     * Shows the shared dialog only when it is not already on screen, so repeated broadcasts do not
     * stack dialogs.
     */
    private void showProgressDialog(){
        createProgressDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            AppLog.logDebug("progressDialogShow...");
        }
    }

    public void dismissProgressDialog(){
        // The isFinishing check avoids dismissing against a window that is going away.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            AppLog.logDebug("progressDialogDismiss...");
        }
    }

    /**
     *  显示用户使用说明
     */
    public void showPermissionNotice(boolean flag) {
        // Only platform 1 shows the notice. Any previous notice is always closed first, and with
        // flag true the notice is shown and recorded so hasPermissionFlag turns false afterwards.
        if (BaseSetting.widsomSeal_App_platform == 1) {
            if (permissionDialog != null) permissionDialog.dismiss();
            if (flag) {
                savePermissionFlag();
                permissionDialog = new AlertDialog.Builder(LoadAppActivity.this).create();
                permissionDialog.show();
                // The custom layout is set after show(), since an AlertDialog builds its window
                // content during show and would replace an earlier setContentView.
                permissionDialog.getWindow().setContentView(R.layout.dialog_permission_tip);
                TextView textView = permissionDialog.getWindow().findViewById(R.id.permission_tip_text);

                textView.setText("【权限使用说明】：\n正在向您获取这些权限，同意后，将用于以下用途：IMEI、IMSI、设备MAC地址、软件安装列表、位置、联系人、图片、音视频、软件安装列表,MAC地址,ANDROID ID、以便向提供契合需要的产品服务，用于一签通App主体功能。");

                permissionDialog.getWindow().findViewById(R.id.btn_known).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissionDialog.dismiss();
                    }
                });

            }
        }
    }


    /**
     *  关闭用户使用说明
     */
    public void dismissPermissionDialog(){
        // Posted to the UI thread so callers on other threads can close it; onResume calls it when
        // returning from a permission screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(permissionDialog != null) permissionDialog.dismiss();
            }
        });
    }

    //endregion

    //region 支付结果处理

    /**
     * 支付结果（微信 18、支付宝 19）交给页面
     */
    private final Observer<LiveEvent> payObserver = new Observer<LiveEvent>() {
        // 实现onChanged方法，当收到LiveEvent事件时会触发该方法
        @Override
        public void onChanged(LiveEvent liveEvent) {
            // 显示Toast提示框，内容为事件的值
            ToastUtil.show(getActivity(), liveEvent.getObject().toString());
            // 根据事件类型判断支付方式，并调用相应的支付回调方法
            switch (liveEvent.getType()) {
                // Every event is shown as a toast first, but only types 18 and 19 are passed to
                // the page; other types stop after the toast.
                case 18: // 微信支付
                    payCallback("微信支付", liveEvent.getObject().toString());
                    break;
                case 19: // 支付宝支付
                    payCallback("支付宝", liveEvent.getObject().toString());
                    break;
            }
        }
    };

    final void payCallback(String payType, String result) {
        // The response code is always "0"; the payment result text travels inside PayCallback to
        // the page's "getPayCallback" function.
        String msg = JsBridgeUtil.buildResponse("0", payType, new PayCallback(result));
        String[] strings = {msg};
        JsBridgeUtil.callJs(webView, "getPayCallback", strings);
    }

    /**
     * Returns true when nothing is stored under "permisss", that is, before savePermissionFlag has
     * ever run.
     */
    public boolean hasPermissionFlag() {
        return TextUtils.isEmpty(PrefsStore.getStringValue(this,
                "permisss"));
    }

    /**
     * Stores a non-empty value so hasPermissionFlag returns false from then on, which stops
     * checkPermissionDialog from showing the notice again.
     */
    public void savePermissionFlag() {
        PrefsStore.putString(this,
                "permisss", "permisss");
    }


    public void openDeviceList() {
        startActivity(new Intent(getActivity(), DeviceListActivity.class));
    }

    /**
     * Empty colors are ignored; others are parsed on the UI thread, and Color.parseColor throws
     * for text it cannot read, for example "2778FF" without the leading '#'.
     */
    public void setStatusBarColor(String color) {
        if (!TextUtil.isEmpty(color)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.setStatusBarColor(getActivity(), Color.parseColor(color));
                }
            });
        }
    }
    //endregion



    //region 文件读取权限

    public void checkPermissionDialog() {
        // Shows the usage notice only while no flag is stored, so it appears the first time and
        // not after.
        boolean flag = hasPermissionFlag();
        showPermissionNotice(flag);
    }

    /**
     * Steps back in the page history while possible; on the root page a first press shows a toast
     * and a second within 2000 ms closes the activity, for example presses at 10000 and 11500
     * close it, while 10000 and 12500 only toast twice.
     */
    public void onBackPressedExit() {
        if (!this.webView.canGoBack()) {
            if (this.lastBackTime + 2000L > System.currentTimeMillis()) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            // The timestamp is updated on every root press, so a third press counts from the
            // second.
            this.lastBackTime = System.currentTimeMillis();
        }else {
            this.webView.goBack(); // 执行返回上一个页面
        }
    }
    //endregion

    private void onResumeHook() {
    }


    //region webview
    private void initWebView() {
        // Page files may use file access, but pages loaded from file URLs cannot reach other files
        // or origins; ";appPlatform" is appended to the user agent so the page can tell it runs
        // inside the app.
        WebSettings settings;
        isPlatform = getIntent().getBooleanExtra("isPlatform", false);
        settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes each load fetch from the network rather than the cache.
        settings.setCacheMode(settings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUserAgentString(settings.getUserAgentString() + ";appPlatform");
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        this.chromeClient = new ChromeClient();
        this.webView.setWebChromeClient(chromeClient);

        FaceVerifyManager.getInstance().init(this.webView,getApplicationContext());

        WebClient webClient = new WebClient();
        this.webView.setWebViewClient(webClient);
        this.webView.requestFocus();
        this.jsInterface = new JSBean(this, this.webView, this);
        // The interface is added before loadPlatformUrl because WebView only exposes it to pages
        // loaded after the call.
        this.webView.addJavascriptInterface(this.jsInterface, "android");

        // Registered once per process; unregisterReceivers sets it back to null so a later
        // instance registers it again.
        if (scanReceiver == null) {
            scanReceiver = AZTScanningInterface.registerScanReceiver(this);
        }

        // Runs last so the chrome client, view client and bridge are all in place before the first
        // page starts.
        loadPlatformUrl();
    }

    /**
     * Set when a broadcast switches the server address and the page is reloaded.
     */
    private boolean isAddressSwitched = false;


    private void loadPlatformUrl() {
        // Offline starts show a bundled error page for the current platform; these loads bypass
        // loadUrl, so IpHolder keeps its previous value.
        if (NetworkUtil.isConnected(this)) {
            if (this.isPlatform) {
                String platformUrl = getIntent().getStringExtra("platformUrl");
                AppLog.logDebug("platformUrl：" + platformUrl);
                loadUrl(platformUrl);
            } else {
                // A stored, non-empty "ipConfig" address wins over DefaultUrlProvider.
                String ip = PrefsStore.getString(this, "ipConfig");
                if (ip.isEmpty()) {
                    AppLog.logDebug("platformUrl：" + DefaultUrlProvider.getUrl());
                    loadUrl(DefaultUrlProvider.getUrl());
                } else {
                    AppLog.logDebug("platformUrl：" + ip);
                    loadUrl(ip);
                }
            }
        } else {
            if (BaseSetting.widsomSeal_App_platform == 1) // 一签通
                webView.loadUrl("file:///android_asset/main/requestError.html"); // 打开自定义错误页面
            else // 智慧印章
                webView.loadUrl("file:///android_asset/main/requestErrorLand.html"); // 打开自定义错误页面
        }
    }

    /**
     * 压缩图片后上传，并把结果回调给页面
     */
    private void compressAndUpload(String photoPath, boolean withOriginal) {
        // Compression output goes to a ".nomedia" folder under AppPaths.baseDir, created here if
        // missing, so the compressed copies stay out of the media gallery.
        File noMediaDir = new File(AppPaths.baseDir, ".nomedia");
        if (!noMediaDir.exists()) {
            noMediaDir.mkdirs();
        }
        // Luban leaves files of 2048 KB or less uncompressed and the filter skips empty paths and
        // GIFs; each result then runs through quality compression and JSON wrapping before the
        // current bean's callback is called.
        Luban.with(this).load(photoPath).ignoreBy(2048).setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                }).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onError(int index, Throwable e) {
                        // Errors dismiss the shared BaseActivity loading dialog and send code "1"
                        // with the exception message.
                        BaseActivity.loadingDialog.dismiss();
                        String msg = JsBridgeUtil.buildJsResponse("1", e.getMessage(), "");
                        Log.i("imgupload", msg);
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        // A parameter type of "1" turns on rotation fixing before quality
                        // compression.
                        if (AppConfig.currentBean.getParamObj() != null
                                && !TextUtil.isEmpty(AppConfig.currentBean.getParamObj().getType())
                                && AppConfig.currentBean.getParamObj().getType().equals("1")) {
                            AsyncTaskHelper.setFixRotation(true);
                        }
                        // With withOriginal true the source photo is marked for deletion after
                        // compression; otherwise no file is marked.
                        if (withOriginal) {
                            AsyncTaskHelper.setDeleteAfterCompress(true, new File(photoPath));
                        } else {
                            AsyncTaskHelper.setDeleteAfterCompress(false, null);
                        }
                        int platformType = BaseSetting.widsomSeal_App_platform;
                        AsyncTaskHelper.compressImageWithQuality(false, BaseActivity.loadingDialog, file, new AsyncTaskHelper.StringResultCallback() {
                            @Override
                            public void getResult(boolean success, String result) {
                                if (success) {
                                    // The extension is everything after the first dot, so
                                    // "photo.v2.jpg" gives "v2.jpg".
                                    AsyncTaskHelper.processJsonWithWrap(BaseActivity.loadingDialog,
                                            new AndroidToJsListBean.DataBean(1,
                                                    file.getName().substring(file.getName().indexOf(".") + 1),
                                                    file.getName(), result),
                                            new AsyncTaskHelper.StringResultCallback() {
                                                @Override
                                                public void getResult(boolean saved, String message) {
                                                    if (saved) {
                                                        // Only files inside the ".nomedia" folder, the
                                                        // compressed copies, are deleted once the page has
                                                        // the data; a file outside it is left alone.
                                                        if (file.getAbsolutePath().contains(".nomedia")) {
                                                            KeyFileManager.deleteRecursively(file);
                                                        }
                                                        JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), message);
                                                        return;
                                                    }
                                                    String[] strings = {JsBridgeUtil.buildJsResponse("1", message, "")};
                                                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                                                }
                                            });
                                    return;
                                }
                                String msg = JsBridgeUtil.buildJsResponse("1", result, "");
                                Log.i("imgupload", msg);
                                String[] strings = {msg};
                                JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        hideLoadingDialog();
                    }
                }).launch();
    }


    private void showSealDialog() {
        // Platform 1 on a first run shows the consent dialog; any other case marks SealTypes as
        // enabled and starts the app straight away.
        if (BaseSetting.widsomSeal_App_platform == 1 && PrefsStore.isFirstMarkWithAgreement(this)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("欢迎使用一签通！\n");
            ssb.append("我们将通过\n《用户协议》和《隐私政策》，帮助您了解我们提供的服务、我们如何处理个人信息以及您享有的权利。我们会严格按照相关法律法规要求，采取\n各种安全措施来保护您的个人信息，我们重视青少年/儿童的个人信息保护。点击“同意”按钮，表示您已知情并同意以上协议和以下约定。" +
                    "\n1.为了保障软件的安全运行和账户安全，我们会申请收集您的设备信息（包括如IMEI,MEID,GUID,IMSI,MAC地址,Android ID,SIM序列号,设备序列号,已安装app信息或运行中的进程信息）蓝牙信息\n" +
                    "2.上传或拍摄图片、视频、需要使用您的存储、相机、麦克风权限。\n3.我们可能会申请位置权限，用于为您提供应用内所需的功能。\n" +
                    "4.第三方SDK收集个人信息详细情况如下：\n"+
                    "4.1产品：【百度定位SDK】\n第三方收集个人信息的目的：获取手机定位；\n4.2产品：【个推SDK】\n收集类型：设备信息(IMEI/MEID/Android_ID/IMSI/GUID/MAC地址)\n隐私政策链接:https://docs.getui.com/privacy/" +
                    "\n4.3产品：【腾讯BuglySDK】\n收集类型：设备信息(IMEI/MEID/Android_ID/IMSI/GUID/MAC地址)\n隐私政策链接:http://tcysysres.tcy365.com/m/thirdserve/bugly.html/" +
                    "\n5.我们尊重您的选择权，您可以访问，修改，删除您的个人信息并管理您的授权，我们也为您提供注销，投诉渠道。");
            ClickableSpan agreementSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAgreement("agreement");
                }
            };
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAgreement("privacy");
                }
            };
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2778FF"));
            // The end offsets add 6 because each bracketed title, brackets included, is six
            // characters long.
            ssb.setSpan(colorSpan, ssb.toString().indexOf("《用户协议》"), ssb.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(agreementSpan, ssb.toString().indexOf("《用户协议》"), ssb.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(colorSpan, ssb.toString().indexOf("《隐私政策》"), ssb.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(privacySpan, ssb.toString().indexOf("《隐私政策》"), ssb.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Colors the span from "包括" to the end of "麦克风权限", which is five characters, hence the
            // +5.
            ssb.setSpan(colorSpan, ssb.toString().indexOf("包括"), ssb.toString().indexOf("麦克风权限") + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            AlertDialog dialog = new AlertDialog.Builder(LoadAppActivity.this).create();
            dialog.show();
            dialog.setCancelable(false);
            dialog.getWindow().setContentView(R.layout.d_fy_t);
            TextView title = dialog.getWindow().findViewById(R.id.title);
            TextView permission = dialog.getWindow().findViewById(R.id.permission_context);
            title.setText("个人信息保护提示");
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            permission.setMovementMethod(LinkMovementMethod.getInstance());
            permission.setText(ssb);

            //同意
            dialog.getWindow().findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    startAppAfterConsent();
                }
            });
            dialog.getWindow().findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showPrivacyDialog();
                }
            });

        } else {
            // Only this non-consent path sets SealTypes.enabled before starting.
            SealTypes.enabled = true;
            startAppAfterConsent();
        }
    }

    private void showPrivacyDialog() {
        // Second chance after the first dialog is refused: the same layout with the permission
        // section hidden shows a shorter policy text; agreeing starts the app, while exiting kills
        // the process.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("根据政策要求，您需要同意《用户协议》和《隐私政策》，我们才能为您提供服务，同时我们会保护您的个人信息安全。");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreement("agreement");
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreement("privacy");
            }
        };
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2778FF"));
        spannableString.setSpan(colorSpan, spannableString.toString().indexOf("《用户协议》"), spannableString.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementSpan, spannableString.toString().indexOf("《用户协议》"), spannableString.toString().indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, spannableString.toString().indexOf("《隐私政策》"), spannableString.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, spannableString.toString().indexOf("《隐私政策》"), spannableString.toString().indexOf("《隐私政策》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        AlertDialog dialog = new AlertDialog.Builder(LoadAppActivity.this).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.d_fy_t);
        TextView title = dialog.getWindow().findViewById(R.id.title);
        dialog.getWindow().findViewById(R.id.permission_layout).setVisibility(View.GONE);
        TextView tv = dialog.getWindow().findViewById(R.id.policy_context);
        tv.setVisibility(View.VISIBLE);
        title.setText("欢迎使用一签通");
        tv.setText(spannableString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        Window window = dialog.getWindow();
        ((TextView) window.findViewById(R.id.yes)).setText("同意");
        ((TextView) window.findViewById(R.id.no)).setText("退出应用");

        //同意
        window.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startAppAfterConsent();
            }
        });
        window.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                killApp();
                finish();
            }
        });
    }

    private void startAppAfterConsent() {
        // Order matters: the first-time notice, then clearing the first-run mark so consent is not
        // asked again, then the application's onAgreed hook, then the update check through the
        // bridge.
        checkPermissionDialog();
        PrefsStore.clearFirstMark(this);
        WisdomApplication.getInstance().onAgreed();
        jsInterface.initUpdate();
    }


    private void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void findViews() {
        this.webView = findViewById(R.id.wv_load_app);
        this.splashImage = findViewById(R.id.iv_splash);
        this.progressBar = findViewById(R.id.pb_progress);
        // Platform 2 swaps in its own splash image; other platforms keep the layout's image.
        if (BaseSetting.widsomSeal_App_platform == 2)
            this.splashImage.setImageResource(R.mipmap.splash_screen);
    }

    private void loadUrl(String url) {
        // Records the address in IpHolder before loading; onShowFileChooser checks page URLs with
        // IpHolder.isIpUrl.
        IpHolder.setIp(url);
        this.webView.loadUrl(url);
    }

    //endregion

    //region 广播
    public class BLEConncastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // flag_type defaults to 0 when missing, so such an intent triggers a Bluetooth
                // connect; values outside 0 to 3 are ignored.
                if (intent.getAction().equals(AppConfig.ACTION_BLE)) {
                    int type = intent.getIntExtra("flag_type", 0);
                    switch (type) {
                        case 0:
                            jsInterface.connectBLE();
                            break;
                        case 1:
                            jsInterface.sendCallbackMethods("0", "锁章成功", "",
                                    "lockSealCallback");
                            break;
                        case 2:
                            String data = intent.getStringExtra("data");
                            jsInterface.EbatvalCallback(data);
                            break;
                        case 3:
                            jsInterface.uninDeivice();
                            break;
                    }
                }
            }
        }

    }

    /**
     * 注册广播
     */
    private void registerReceivers() {

        // Registers the Bluetooth, seal and other receivers for their app-internal actions; it
        // runs from initBle.
        IntentFilter bleIntent;
        bleReceiver = new BLEConncastReceiver();
        bleIntent = new IntentFilter();
        bleIntent.addAction(AppConfig.ACTION_BLE);
        registerAppReceiver(bleReceiver, bleIntent);

        zgjReceiver = new ZGJBroadcastReceiver();
        IntentFilter zgjIntent = new IntentFilter();
        zgjIntent.addAction(AppConfig.ACTION_ZGJ);
        registerAppReceiver(zgjReceiver, zgjIntent);

        otherReceiver = new OtherBroadcastReceiver();
        IntentFilter otherFilter = new IntentFilter();
        otherFilter.addAction(AppConfig.ACTION_OTHER);
        registerAppReceiver(otherReceiver, otherFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a receiver flag is required, and RECEIVER_NOT_EXPORTED keeps other apps from
        // sending these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public class ZGJBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLog.logInfo("enter LoadAppActivity.ZGJBroadcastReceiver onReceive");
            // Extras are tested in a fixed order and the first non-empty one wins: LOGIN,
            // imagePath, the address-switch key, dialog, then ZGJ_flag_type; an intent carrying
            // both imagePath and dialog only sends the photo.
            String isLogin = intent.getStringExtra("LOGIN");
            if(!TextUtil.isEmpty(isLogin))
            {
                isLogin = intent.getStringExtra("LOGIN");
                jsInterface.sendCallback1("1", isLogin, "authLoginAppCallback");
                return;
            }

            String path = intent.getStringExtra("imagePath");
            if(!TextUtil.isEmpty(path))
            {
                AppLog.logDebug("============KEY_IMAGE_PATH=============" + path);
                jsInterface.sendPhoto(path);
                return;
            }

            // The extra only triggers the reload; the address itself is read again from the stored
            // "ipConfig", falling back to DefaultUrlProvider when empty.
            String dialogUpdateURL = intent.getStringExtra(SealTypes.notifyUrlKey);
            if (!TextUtil.isEmpty(dialogUpdateURL)) {
                isAddressSwitched = true;
                String ip = PrefsStore.getString(getActivity(), "ipConfig");
                AppLog.logDebug("切换地址：" + ip);
                if (ip.isEmpty()) {
                    AppLog.logDebug("切换地址 platformUrl：" + DefaultUrlProvider.getUrl());
                    loadUrl(DefaultUrlProvider.getUrl());
                } else {
                    AppLog.logDebug("重新加载：" + ip);
                    webView.loadUrl(ip);
                    loadUrl(ip);
                }
                return;
            }

            String dgStatus = intent.getStringExtra("dialog");
            AppLog.logDebug("dgStatus:"+dgStatus);
            if (!TextUtil.isEmpty(dgStatus)) {
                // "1" hides the progress dialog and any other non-empty value shows it.
                if (dgStatus.equals("1"))
                    dismissProgressDialog(); // 进度消失
                else
                    showProgressDialog(); // 进度显示
                return;
            }

            // A missing type defaults to 0 and a missing flag to false, so a bare intent reports a
            // failed stamp (code "1") to the current bean's callback.
            int flag_type = intent.getIntExtra("ZGJ_flag_type", 0);
            boolean flag = intent.getBooleanExtra("ZGJ_flag", false);
            String message = intent.getStringExtra("ZGJ_flag_mesaage");

            switch (flag_type) {
                case 0:
                    //盖章
                    String stampResult = buildStampResult(flag, message);
                    String[] strings = {stampResult};
                    AppLog.logDebug("====盖章:" + stampResult);
                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(),
                            strings);
                    break;
                // Both branches use the same builder and differ only in the success flag and log
                // text; the result goes to "platformCallback".
                case 2:
                    //印控台盖章/终止用印
                    String platformResult;
                    if (flag) {
                        platformResult = buildStampResult(true, message);
                       AppLog.logDebug("====印控台盖章成功:" + platformResult);
                    } else {
                        platformResult = buildStampResult(false, message);
                        AppLog.logDebug("=============印控台终止用印================：" + platformResult);
                    }
                    JsBridgeUtil.callJs(webView, getPlatformCallbackName(),
                            platformResult);
                    break;
                // On success the stored AppConfig.stampResult string is passed to
                // "thumbnailCallback" unchanged.
                case 5:
                    if (flag) {
                        AppLog.logDebug("====手机，印控台已上传后台后传照片数据:" + AppConfig.stampResult);
                        JsBridgeUtil.callJs(webView, "thumbnailCallback", AppConfig.stampResult);
                    }
                    break;
                case 11:
                    if (flag) {
                        // Both counts default to 0 when absent and are sent with type "2" to
                        // "longRangeCallback"; a false flag sends nothing.
                        int all_time = intent.getIntExtra("allUsedTimes", 0); // 全部的章数
                        int batch_time = intent.getIntExtra("batchTime", 0);
                        int times = all_time;
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        dataBean.setType("2");
                        dataBean.setAllUsedTimes(times);
                        dataBean.setBatchUsedTimes(batch_time);
                        String longRangeResult = JsBridgeUtil.buildJsResponse("0", "success", dataBean);
                        String[] longRangeArgs = {longRangeResult};
                        JsBridgeUtil.callJs(webView, "longRangeCallback", longRangeArgs);
                    }
                    break;
            }
        }
    }


    public class OtherBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Type defaults to 0: with other_flag true the message extra goes to the page
            // unchanged, otherwise a gesture-check error is built.
            int flag_type = intent.getIntExtra("other_flag_type", 0);
            boolean flag = intent.getBooleanExtra("other_flag", false);

            if (flag_type == 0){
                String response;
                if (flag) {
                    response = intent.getStringExtra("other_flag_message");
                } else {
                    response = JsBridgeUtil.buildJsResponse("1", "手势密码校验错误", "");
                }
                JsBridgeUtil.callJs(webView, "checkGesturePasswordCallback", response);
            } else if (flag_type == 1) {
                String[] args = {JsBridgeUtil.buildJsResponse("0","","")};
                JsBridgeUtil.callJs(webView, "userNameLoginCallback", args);
            } else if (flag_type == -1) { // 空操作类型,不做任何回调

            } else if (flag_type == 2) {
                String info = intent.getStringExtra("other_message");
                String[] args = {info};
                JsBridgeUtil.callJs(webView, "NoticeCallback", args);
            } else if (flag_type == 66) {
                // Delivers the application's pendingMessage to the current bean's callback and
                // then clears it, so it is sent once.
                String[] args = {WisdomApplication.getInstance().pendingMessage};
                JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), args);
                WisdomApplication.getInstance().pendingMessage = null;
            }
        }
    }

    //endregion

    //region 授权

    private String buildStampResult(boolean flag, String message) {
        // Maps the success flag to response code "0" or "1" and always attaches an empty DataBean.
        return JsBridgeUtil.buildJsResponse(flag ? "0" : "1",
                message, new AndroidToJsListBean.DataBean());
    }

    public String getPlatformCallbackName() {
        return "platformCallback";
    }

    //endregion


    //region LifeCircle

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code. Code 23 is handled before logging; codes 2222 to 2224 are
        // handled before FaceVerifyManager sees the result; every other code is offered to
        // FaceVerifyManager first and only reaches the branches below when it declines.
        super.onActivityResult(requestCode, resultCode, data);
        // The auth flow is restarted whatever the result code.
        if (requestCode == 23) {
            jsInterface.gotoAuth(AppConfig.currentBean);
            return;
        }
        AppLog.logInfo("onActivityResult:" + "resultCode:" + resultCode + " requestCode:" + requestCode);

        // Return from the all-files-access screen: with access the PDF flow opens, without it the
        // page gets an error; below API 30 nothing is sent.
        if (requestCode == 2223) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) { // 获得所有文件管理权限
                    jsInterface.openPEF(AppConfig.currentBean);
                } else {
                    jsInterface.sendCallback("1", "用户未授权相关权限", "");
                }
            }
        } else if (requestCode == 2222) {
            // A non-empty "pdf" extra picks the PDF screen, otherwise the document screen; below
            // API 30 nothing is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11（API 30）及以上版本
                if (Environment.isExternalStorageManager()) {
                    if (data != null && !TextUtil.isEmpty(data.getStringExtra("pdf"))) {
                        jsInterface.gotoPDF();
                    } else {
                        jsInterface.gotoDocActivity();
                    }
                } else {
                    jsInterface.sendCallback("1", "用户未授权相关权限", "");
                }
            }
        } else if (requestCode == 2224) { // 文件选择回调
            // This 2224 result comes from the settings screen: the picker is opened only if access
            // was granted, otherwise the chooser gets null.
            if (awaitingManageAccess) {
                awaitingManageAccess = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                    openFilePicker();
                } else {
                    fileChooserCallback.onReceiveValue(null);
                }
                return;
            }
            // 用户没有选择文件（例如取消了选择）时回调 null
            if (resultCode == RESULT_OK&&data!=null) {
                // 多选情况
                if (data.getClipData() != null) {
                    // Multi-select results arrive as ClipData and are all passed in order; a
                    // single pick arrives as getData.
                    ClipData clipData = data.getClipData();
                    Uri[] uris = new Uri[clipData.getItemCount()];
                    for(int i = 0; i < clipData.getItemCount(); i ++){
                        Uri uri = clipData.getItemAt(i).getUri();
                        uris[i] = uri;
                    }
                    fileChooserCallback.onReceiveValue(uris);
                } else if (data.getData() != null) {
                    Uri uri = data.getData();
                    fileChooserCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    fileChooserCallback.onReceiveValue(null);
                }
            }else{
                fileChooserCallback.onReceiveValue(null);
            }
            return;
        } else {

            // A true return means FaceVerifyManager consumed this result, so nothing below runs.
            if (FaceVerifyManager.getInstance().handleVerifyResult(requestCode, resultCode, data)) {
                AppLog.logDebug(isMegviiVerify ? "-------旷视刷脸回调-------" : "-------腾讯H5刷脸回调-------");
                return;
            }

            // Codes 12 and 11 are the settings-return codes from showPermissionDialog and simply
            // repeat the original permission request.
            if (requestCode == 12) {
                AppLog.logDebug("onActivityResult camera");
                requestCamera();
            } else if (requestCode == 11) {
                AppLog.logDebug("onActivityResult cameraAndSome");
                requestCameraAndSome(cameraAndSomeFlag);
            }else if (requestCode == 1212) { // 相册返回（取消时页面得到 null）
                AppLog.logInfo("onActivityResult for REQUEST_CODE_ALBUM");
                List<String> outputList = resultCode == RESULT_OK ? PictureSelector2.obtainPathResult(data) : null;
                if (outputList != null && outputList.size() > 0) {
                    // 创建 File 对象
                    File file = new File(outputList.get(0));
                    // 转换为 Uri
                    Uri fileUri = Uri.fromFile(file);
                    fromAlbum = true;
                    fileChooserCallback.onReceiveValue(new Uri[]{fileUri});
                }else {
                    fromAlbum = false;
                    fileChooserCallback.onReceiveValue(null);
                }
                fileChooserCallback = null;
            } else if (requestCode == 1001) {
                if (uploadCallback != null) {
                    Uri uri = null;
                    if (data != null && resultCode == RESULT_OK) uri = data.getData();
                    uploadCallback.onReceiveValue(uri);
                    uploadCallback = null;
                }
            } else if (requestCode == 1002) {
                if (this.uploadCallbackLollipop != null) {
                    this.uploadCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    this.uploadCallbackLollipop = null;
                }
            } else if (requestCode == 99 || requestCode == 12121) {
                // Codes 99 and 12121 both carry an HmsScan; a null value sends nothing, an empty
                // value sends the error text, otherwise the trimmed text goes to qrCallbackName.
                if (data != null && data.getParcelableExtra("SCAN_RESULT") != null) {
                    HmsScan scanResult = data.getParcelableExtra("SCAN_RESULT"); // 返回值对象
                    AppLog.logDebug(scanResult.getOriginalValue() + " " + scanResult.getScanType());
                    AppLog.logDebug(qrCallbackName);
                    // 显示扫描识别结果信息
                    if (scanResult.getOriginalValue() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtil.isEmpty(scanResult.getOriginalValue())){
                                    AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean("",scanResult.getOriginalValue().trim(),"");
                                    String msg = JsBridgeUtil.buildJsResponse("0", "success", data);
                                    String[] strings = {msg};
                                    JsBridgeUtil.callJs(webView, qrCallbackName, strings);
                                }else {
                                    String msg = JsBridgeUtil.buildJsResponse("1", "扫码信息获取失败", "");
                                    String[] strings = {msg};
                                    JsBridgeUtil.callJs(webView, qrCallbackName, strings);
                                }
                            }
                        });
                    }
                }
            } else if (requestCode == AppConfig.REQUEST_FRONT_PHOTO) {
                // The photo path from "frontPhotoFile" is compressed with withOriginal true, so
                // the source file is deleted after compression; no data means the user backed out.
                if (data != null) {
                    compressAndUpload(data.getStringExtra("frontPhotoFile"), true);
                } else {
                    String message = JsBridgeUtil.buildJsResponse("1", "退出拍照/相册", "");
                    String[] strings = {message};
                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                }
            } else if (requestCode == AppConfig.REQUEST_FILE_INFO) {
                if (data != null) {
                    FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
                    File file = new File(fileInfo.getFileLocalPath());
                    // maxSize is read as whole megabytes; for example, a 5 MB limit and a file of
                    // 5,767,168 bytes (5.5 MB) is refused. A non-numeric limit makes
                    // Integer.parseInt throw.
                    if (AppConfig.currentBean.getParamObj().getMaxSize() != null) {
                        int maxSize = Integer.parseInt(AppConfig.currentBean.getParamObj().getMaxSize());
                        double fileLength = file.length() / 1024.0 / 1024.0;
                        AppLog.logDebug("===========maxSize=========:" + maxSize);
                        AppLog.logDebug("===========flength=========:" + fileLength);
                        if (fileLength > maxSize) {
                            String msg = JsBridgeUtil.buildJsResponse("1", "文件超出大小限制，应小于" + maxSize + "M", "");
                            String[] strings = {msg};
                            JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                            return;
                        }
                    }
                    // Uploads the file with its suffix and annex value; success forwards the
                    // result string unchanged, failure wraps it with code "1".
                    AsyncTaskHelper.encodeAndUpload(null, fileInfo.getFileLocalPath(), file.getName(),
                            JsBridgeUtil.getFileSuffix(file.getName()), AppConfig.currentBean.getParamObj().getAnnex(),
                            new AsyncTaskHelper.StringResultCallback() {
                                @Override
                                public void getResult(boolean success, String result) {
                                    if (success) {
                                        JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), result);
                                        return;
                                    }
                                    String[] strings = {JsBridgeUtil.buildJsResponse("1", result, "")};
                                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                                }
                            });
                } else {
                    String message = JsBridgeUtil.buildJsResponse("1", "退出文件选择", "");
                    String[] strings = {message};
                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                }
            } else if (requestCode == AppConfig.REQUEST_STAMP_PHOTO) {
                // "result" true reports success, to "pauseCallback" when isStopBack is set and to
                // "getStampPhotoCallback" otherwise; stampResult is cleared in every case with
                // data, while no data sends nothing.
                if (data != null) {
                    boolean exception = data.getBooleanExtra("result", false);
                    boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                    if (exception) {
                        if (isStopBack) {
                            String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                            String[] strings = {msg};
                            JsBridgeUtil.callJs(webView, "pauseCallback", strings);
                        } else {
                            String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                            String[] strings = {msg};
                            JsBridgeUtil.callJs(webView, "getStampPhotoCallback", strings);
                        }
                        AppConfig.stampResult = "";
                    } else {
                        String msg = JsBridgeUtil.buildJsResponse("1", "照片获取异常", "");
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, "getStampPhotoCallback", strings);
                        AppConfig.stampResult = "";
                    }
                }
            } else if (requestCode == AppConfig.REQUEST_PICKUP_PHOTO) {
                if (data != null) {
                    if (data.getBooleanExtra("result", false)) {
                        String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, "pickupPhotographyCallback", strings);
                    } else {
                        String msg = JsBridgeUtil.buildJsResponse("100", "取消补拍", "");
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, "pickupPhotographyCallback", strings);
                    }
                }
            } else if (requestCode == AppConfig.REQUEST_STAMP_PLATFORM) {
                // Unlike the branch above, a stop-back success leaves AppConfig.stampResult in
                // place; only normal success and failure clear it.
                if (data != null) {
                    boolean exception = data.getBooleanExtra("result", false);
                    boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                    if (exception) {
                        if (isStopBack) {
                            String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                            AppLog.logDebug("getStampPlatformPhotoCallback:" + msg);
                            JsBridgeUtil.callJs(webView, "pauseCallback", msg);
                        } else {
                            String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                            AppLog.logDebug("getStampPlatformPhotoCallback:" + msg);
                            JsBridgeUtil.callJs(webView, "getStampPlatformPhotoCallback", msg);
                            AppConfig.stampResult = "";
                        }
                    } else {
                        String msg = JsBridgeUtil.buildJsResponse("1", "照片获取异常", "");
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, "getStampPlatformPhotoCallback", strings);
                        AppConfig.stampResult = "";
                    }
                }
            } else if (requestCode == AppConfig.REQUEST_PHOTO_CALLBACK) {
                // On success the stored stampResult string is sent as is, then cleared.
                if (data != null) {
                    boolean exception = data.getBooleanExtra("result", false);
                    if (exception) {
                        JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), AppConfig.stampResult);
                        AppConfig.stampResult = "";
                    } else {
                        String msg = JsBridgeUtil.buildJsResponse("1", "照片获取异常", "");
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                        AppConfig.stampResult = "";
                    }
                } else {
                    String message = JsBridgeUtil.buildJsResponse("1", "退出拍照/相册", "");
                    String[] strings = {message};
                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), strings);
                }
            } else if (requestCode == AppConfig.REQUEST_STAMP) {
                // Same handling as the stamp-photo branch, including clearing stampResult on every
                // result with data.
                if (data != null) {
                    boolean exception = data.getBooleanExtra("result", false);
                    boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                    if (exception) {
                        if (isStopBack) {
                            String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                            String[] strings = {msg};
                            JsBridgeUtil.callJs(webView, "pauseCallback", strings);
                        } else {
                            String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                            String[] strings = {msg};
                            JsBridgeUtil.callJs(webView, "getStampPhotoCallback", strings);
                        }
                        AppConfig.stampResult = "";
                    } else {
                        String msg = JsBridgeUtil.buildJsResponse("1", "照片获取异常", "");
                        String[] strings = {msg};
                        JsBridgeUtil.callJs(webView, "getStampPhotoCallback", strings);
                        AppConfig.stampResult = "";
                    }
                }
            } else if (requestCode == AppConfig.REQUEST_GESTURE) {
                if (data != null) {
                    boolean exception = data.getBooleanExtra("Flag", false);
                    String deviceID = DeviceIdUtils.getDeviceId(this);

                    // The error is sent only when Flag is false and the device id is empty; every
                    // other combination sends the returned password with the device id.
                    if (!exception && TextUtil.isEmpty(deviceID)) {
                        String message = JsBridgeUtil.buildJsResponse("1", "手势密码设置异常", "");
                        String[] strings = {message};
                        JsBridgeUtil.callJs(webView, "setGestureCallback", strings);
                    } else {
                        String gesturePassword = data.getStringExtra("data");

                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        dataBean.setGesturePassword(gesturePassword);
                        dataBean.setFacilityId(deviceID);
                        String response = JsBridgeUtil.buildJsResponse("0", "success", dataBean);
                        String[] strings = {response};
                        JsBridgeUtil.callJs(webView, "setGestureCallback", strings);
                    }
                } else {
                    String message = JsBridgeUtil.buildJsResponse("1", "退出手势密码设置", "");
                    String[] strings = {message};
                    JsBridgeUtil.callJs(webView, "setGestureCallback", strings);
                }
            } else if (requestCode == AppConfig.REQUEST_TAKE_PHOTO) {
                // A reply is sent only when data came back and the bridge reports at least one
                // photo taken; otherwise the page hears nothing.
                AppLog.logDebug("onActivityResult data = " + (data == null) + "jsBeanPicNum = " + (jsInterface.getTakePicNum()));
                if (data != null && jsInterface.getTakePicNum() > 0) {
                    String msg = JsBridgeUtil.buildJsResponse("0", "success", "");
                    String[] strings = {msg};
                    JsBridgeUtil.callJs(webView, "endTakePhotoCallback", strings);
                }
            }
        }
    }

    /**
     * Order matters: views must exist before initWebView, initBle registers the receivers the
     * bridge relies on, showSealDialog may start the app at once, and the payment observer is
     * bound to this activity's lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main_fy);
        findViews();
        initWebView();
        AppLog.logInfo(MegLiveManager.getInstance().getVersion());
        initBle();
        showSealDialog();
        // 注册到微信
        registerWxApp();
        LiveEventBus.get(Common.KEY, LiveEvent.class).observe(this, payObserver);

        // The download receiver is kept only in a local variable, so the apkInstallReceiver field
        // stays null.
        ApkInstallReceiver receiver = new ApkInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters receivers, closes the settings dialog and releases the WebView, then kills the
     * process, so anything that must run on destroy has to come before killProcess.
     */
    @Override
    protected void onDestroy() {

        unregisterReceivers(); // 注销广播

        if (agreementDialog != null) {
            if (agreementDialog.isShowing()){
                agreementDialog.dismiss();
            }
            agreementDialog = null;
        }

        if (apkInstallReceiver != null) {
            unregisterReceiver(apkInstallReceiver);
        }

        if (this.webView != null) {
            PermissionConfig.releaseWebView(webView);
        }


        AppLog.logDebug("==============onDestroy==============");
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
        System.exit(0); // 退出程序
    }


    public void launchMiniProgram(String oriId, String subPath, String publishType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = oriId;
        req.path = subPath;
        // publishType must be a decimal integer, since Integer.parseInt throws otherwise.
        req.miniprogramType = Integer.parseInt(publishType);
        wxApi.sendReq(req);
    }

    public void weChatPay(PayOrderInfo info) {
        // Copies the order fields into the WeChat request unchanged; the payObserver reports
        // results that arrive as LiveEvent type 18.
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.sign = info.getSign();
        wxApi.sendReq(req);
    }


    /**
     * 初始化微信api
     */
    private void registerWxApp() {
        // Registers the app id at once and again whenever WeChat sends its refresh broadcast; from
        // API 34 the receiver must say whether it is exported, and it is, since the broadcast
        // comes from another app.
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 收到微信刷新广播时重新注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), android.content.Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
    }

    /**
     * Only non-null receivers are unregistered, each then set to null; an exception stops the
     * remaining calls.
     */
    private void unregisterReceivers() {
        try {
            if (bleReceiver != null) {
                unregisterReceiver(bleReceiver);
                bleReceiver = null;
            }
            if (zgjReceiver != null) {
                unregisterReceiver(zgjReceiver);
                zgjReceiver = null;
            }
            if (otherReceiver != null) {
                unregisterReceiver(otherReceiver);
                otherReceiver = null;
            }
            if (scanReceiver != null) {
                AZTScanningInterface.unregisterScanReceiver(this, scanReceiver);
                scanReceiver = null;
            }
            if (netReceiver != null) {
                unregisterReceiver(netReceiver);
                netReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // A "Receiver not registered" error is swallowed and clears the scan, seal and other
            // receiver fields; any other IllegalArgumentException is rethrown.
            if (e.getMessage().contains("Receiver not registered")) {
                scanReceiver = null;
                zgjReceiver = null;
                otherReceiver = null;
            } else {
                throw e;
            }
        }
    }

    /**
     * 蓝牙初始化
     */
    private void initBle() {
        // Bluetooth setup: a disconnect clears AppConfig.connected, and the app receivers are
        // registered here, so registerReceivers only runs through initBle.
        TTCBLEManage.getInstance().withContext(this).create();
        TTCBLEManage.getInstance().setBleStateListen(new BleStateListen() {
            @Override
            public void bluetoothDisconnect(String msg) {
                AppConfig.connected = false;
            }
        });
        registerReceivers();
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackPressedExit; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedExit();
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.logDebug("===========onNewIntent===============");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls BaseActivity's showLoading each time the activity pauses.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeHook();
        // Closes the usage notice when coming back, for example from a permission prompt.
        dismissPermissionDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pending active update is applied once and the flag cleared so the next stop does not
        // repeat it.
        if (AppConfig.pendingActiveUpdate) {
            setActive(true);
            AppConfig.pendingActiveUpdate = false;
        }
    }


    // 处理扫码
    @Override
    public void onQrCode(String callBackName) {
        // Code 99 is matched in onActivityResult, which sends the scan text to the stored callback
        // name.
        qrCallbackName = callBackName;
        ScanUtil.startScan(LoadAppActivity.this, 99, new HmsScanAnalyzerOptions.Creator().create());
    }


    /**
     * Handles page lifecycle, load errors and URL routing for payment, phone, mail and SMS links.
     */
    public class WebClient extends WebViewClient {
        public void handleSslError(WebView webView, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finished page of this instance, even an error page, triggers the
            // gesture-lock check on platform 1; later pages never do.
            if (LoadAppActivity.this.firstPageLoad) {
                LoadAppActivity.this.firstPageLoad = false;
                if (BaseSetting.widsomSeal_App_platform == 1) {
                    gotoLockActivity();
                }
            }


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppLog.logInfo("onPageFinished:" + view.getUrl());
            urlOverridden = false;
            // Resets the Alipay redirect count at each page start.
            redirectCount = 0;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 检查错误是否由主框架引起（如网络不可用或 404 错误）
            if (request.isForMainFrame()) {
                // Only main-frame errors are replaced by the bundled error page; failed images or
                // scripts are ignored.
                String loadUrl;
                loadUrl ="file:///android_asset/main/";

                if (BaseSetting.widsomSeal_App_platform == 1) {
                    loadUrl = loadUrl + "requestError.html";
                    // 一签通
                } else {
                    loadUrl = loadUrl + "requestErrorLand.html";
                    // 智慧印章
                }
                LoadAppActivity.this.webView.loadUrl(loadUrl); // 动态构建错误页面 URL
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            AppLog.logDebug("shouldOverrideUrlLoading 1:" + url);
            if (handleCustomScheme(url)) {
                return true; // 已处理，阻止 WebView 加载
            }

            // 处理电话和邮件等协议
            if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }


            // WebViewClient's default here calls the String overload below with the same URL, so
            // ordinary URLs pass through handleCustomScheme a second time.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.logDebug("shouldOverrideUrlLoading 2:" + url);
            // Marks that this overload ran; onPageStarted resets the flag for the next page.
            urlOverridden = true;
            if (handleCustomScheme(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }
    //endregion

    //region 去登录手势校验

    private void gotoLockActivity() {
        // Opens LockActivity only when the device authorization check reports authorized;
        // otherwise nothing happens.
        GesturePasswordHelper.checkDeviceAuthorization(this, new GesturePasswordHelper.AuthCallback() {
            @Override
            public void onResult(boolean authorized, String message, ParsingBean data) {
                if (authorized) {
                    Intent intent = new Intent(LoadAppActivity.this, LockActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    //endregion
}
