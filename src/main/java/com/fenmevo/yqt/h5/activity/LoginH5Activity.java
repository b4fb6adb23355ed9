/*
 * Hosts the app's H5 page in a WebView and connects it to Android. onCreate sets up the WebView
 * clients and a JS object named "android", registers a scan broadcast receiver kept in a static
 * field, shows a one-time consent dialog and starts an update check. The start page loads at once
 * when consent is already saved, or later when the user taps the launch view. File-chooser
 * callbacks from the page wait in fields until onActivityResult or onRequestPermissionsResult
 * answers and clears them. Page permission requests and choosers tied to a fixed request origin go
 * through camera, audio and storage checks before WBH5FaceVerifySDK takes over.
 */
package com.fenmevo.yqt.h5.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenmevo.yqt.h5.R;
import com.fenmevo.yqt.h5.bean.JSBean;
import com.fenmevo.yqt.h5.bean.UpdateBean;
import com.fenmevo.yqt.h5.utils.PermissionsUtil;
import com.fenmevo.yqt.h5.utils.SharedPreferencesTools;
import com.fenmevo.yqt.h5.utils.ToastTool;
import com.fenmevo.yqt.h5.utils.UpdateManager;
import com.fenmevo.yqt.h5.utils.UpdateUtil;
import com.fenmevo.yqt.h5.utils.WBH5FaceVerifySDK;
import com.fenmevo.yqt.h5.utils.YqtSharedPreferencesTools;
import com.fenmevo.yqt.h5.utils.http.HttpSender;
import com.fenmevo.yqt.h5.yqtinterface.OnHttpResListener;
import com.aztinterface.AZTScanningInterface;
import com.jaeger.library.StatusBarUtil;

import org.xutils.common.Callback;

import rx.functions.Action1;

/**
 * 类描述:h5界面
 */
public class LoginH5Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds only the permission-warning dialog from showWarningDialog, so onDestroy can dismiss
     * it; the consent dialog in initDip is a separate local variable.
     */
    AlertDialog dialog;
    private static final String TAG = ">>";
    private WebView yqtWeb;//h5的webview
    private View beginView;//进入的启动界面
    private JSBean jsBean;//调用js的bean类

    /**
     * onActivityResult uses these two codes to tell which pending chooser callback receives the
     * picked image.
     */
    private static final int FILECHOOSER_NORMAL_REQ_CODE = 1001;//适配Android 5.0以下
    private static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 1002;//适配Android 5.0+
    /**
     * Single-Uri callback from the three-argument openFileChooser; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    /**
     * Callback for the image picker that onShowFileChooser opened; a new chooser first answers any
     * older one with null, so the page is never left waiting on two.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Latest onShowFileChooser callback, used by the face-verify recording path;
     * onRequestPermissionsResult answers it with null on denial.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;

    /**
     * Callback and accept type kept for recordVideoForApiBelow21 when the three-argument chooser
     * goes to face verification.
     */
    private ValueCallback<Uri> uploadMsg;
    private String acceptType;

    /**
     * Each code serves both as a runtime permission request code and as the request code for
     * returning from the app settings screen.
     */
    private static final int PERMISSION_QUEST_CAMERA_RECORD_VERIFY = 11;
    private static final int PERMISSION_QUEST_TRTC_CAMERA_VERIFY = 12;
    /**
     * Remembered across the system permission dialog so onRequestPermissionsResult picks the same
     * recording branch that started the request.
     */
    private boolean belowApi21;
    /**
     * Kept so requestCameraPermission can reach enterTrtcFaceVerify and the pending
     * PermissionRequest it holds.
     */
    private MyChromeWebClient webViewClient;
    private UpdateBean up = null;
    /**
     * Welcome overlay, hidden once page progress reaches 100.
     */
    private View welcomeLin;

    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWeb must run before initDip, because initDip may call load right away on the WebView
        // that initWeb configures.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_wb);
        StatusBarUtil.setColorForSwipeBack(this, Color.parseColor("#2778FF"), 0);
        yqtWeb = findViewById(R.id.yqt_webview);
        welcomeLin = findViewById(R.id.welcome_lin);
        beginView = findViewById(R.id.iv_begin);
        beginView.setOnClickListener(this);
        initWeb();//初始化WebView

        // The receiver field is static, so the null check skips registering again while an earlier
        // instance still holds it; onDestroy unregisters it and sets it back to null.
        if (scanBroadcastReceiver == null) {
            //注册扫码广播
            scanBroadcastReceiver = AZTScanningInterface.registerScanCallback(this);
        }
        initDip();
        //初始化版本更新
        initUpdate();
    }

    /**
     * Picks the start URL: with no active network, or one that is not available, it loads the
     * default address; otherwise it uses the stored ipConfig value and falls back to the default
     * when that is empty.
     */
    private void load() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo == null || !activeInfo.isAvailable()) {
            yqtWeb.loadUrl("https://portal.example/web/index.html");
        }else{
            String ipConfig = YqtSharedPreferencesTools.getStorage(this,"ipConfig");
            // isEmpty is called on the stored value directly, so getStorage must return a non-null
            // string here.
            if(ipConfig.isEmpty()){
                yqtWeb.loadUrl("https://portal.example/web/index.html");
            }else{
                yqtWeb.loadUrl(ipConfig);
            }
        }
    }

    /**
     * With consent still pending, builds the agreement text with two clickable links and shows it
     * in a non-cancelable dialog; the launch view stays visible, so the page loads only after the
     * user taps it. Otherwise it hides the launch view and loads the page at once.
     */
    private void initDip() {
        if (SharedPreferencesTools.getFirstMarkWithAgreement(this)) {
            // 获取SpannableString对象
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("欢迎使用一签通！\n");
            builder.append("为了更好的保障您的个人利益，在使用本产品前，请您审慎阅读《用户协议》和《隐私政策》，帮助您了解我们提供的服务、了解本产品应用权限申请的使用说明情况，我们会严格按照相关法律法规要求安全措施来保护您的个人信息。【说明】:拍照、本地图片、电话等权限使用说明：扫码签章功能、人脸识别功能,用于一签通App主体功能点击“同意”按钮，表示您已知情并同意以上协议，开始使用我们的产品和服务！");
            //设置部分文字点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    intent.putExtra("key", "userAgreement");
                    intent.setClass(LoginH5Activity.this, AgreementActivity.class);
                    startActivity(intent);
                }
            };
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    intent.putExtra("key", "privacy");
                    intent.setClass(LoginH5Activity.this, AgreementActivity.class);
                    startActivity(intent);
                }
            };

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#2778FF"));
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#2778FF"));

            // Span ranges come from indexOf on the built text; each marker appears once, so the
            // first match is the link. For example, "《用户协议》" has length 6, so the span covers six
            // characters from its index. If a marker were removed from the message, indexOf would
            // return -1 and setSpan would throw.
            builder.setSpan(foregroundColorSpan, builder.toString().indexOf("《用户协议》"), builder.toString().indexOf("《用户协议》") + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(clickableSpan, builder.toString().indexOf("《用户协议》"), builder.toString().indexOf("《用户协议》") + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(foregroundColorSpan1, builder.toString().indexOf("《隐私政策》"), builder.toString().indexOf("《隐私政策》") + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(clickableSpan1, builder.toString().indexOf("《隐私政策》"), builder.toString().indexOf("《隐私政策》") + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // show() runs before the window is edited, so the width, gravity and custom layout set
            // next replace what the AlertDialog built while showing.
            dialog.show();
            Window window = dialog.getWindow();
            Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // Width is 95% of the screen; on a 1080 px-wide display, (int)(1080 * 0.95) gives 1026
            // px.
            p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
            p.gravity = Gravity.CENTER;
            window.setAttributes(p); // 设置生效

            // Not cancelable, so back or an outside tap cannot close the dialog without a choice.
            dialog.setCancelable(false);

            dialog.getWindow().setContentView(R.layout.agreement_hint_dialog);
            TextView tv_title = dialog.getWindow().findViewById(R.id.tv_title);
            TextView tv_message = dialog.getWindow().findViewById(R.id.tv_message);
            tv_title.setText("个人信息保护提示");
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());  // 这句添加了，点击才有效果
            tv_message.setText(builder);
            // Agree only saves the consent flag; the page still loads through the launch-view tap.
            dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    initAll();
                }
            });
            // Declining ends the app entirely through destoryAll.
            dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    destoryAll();
                }
            });
        } else {
            beginView.setVisibility(View.GONE);
            load();
        }
    }

    /**
     * Saves the first-launch flag so later launches take initDip's direct-load branch.
     */
    private void initAll() {
        SharedPreferencesTools.saveFirstMarkWithAgreement(this);
    }

    /**
     * Static, so it is shared by every instance of this activity and outlives any single one until
     * onDestroy clears it.
     */
    private static AZTScanningInterface.AztScanBroadcastReceiver scanBroadcastReceiver;

    /**
     * Finishes this activity and then kills the app's own process, so nothing keeps running after
     * the user declines.
     */
    private void destoryAll() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initUpdate() {
        // The manager must exist before updateApp, because the success callback uses
        // mUpdateManager.
        mUpdateManager = new UpdateManager(this);
        updateApp(UpdateUtil.getUpdateInfo(this));
    }

    /**
     * Configures the WebView: JavaScript and DOM storage on, no cache, popups opened by script
     * allowed, and ";appPlatform" appended to the user agent so pages can detect the app.
     */
    private void initWeb() {
        yqtWeb.setWebViewClient(new myWebViewClient());
        yqtWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = yqtWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);//开启本地localStorage
        webSettings.setMixedContentMode(0);//支持https和http同时加载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不缓存
        //支持通过js打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + ";appPlatform");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webViewClient = new MyChromeWebClient();
        yqtWeb.setWebChromeClient(webViewClient);
        // The face-verify SDK applies its WebView settings after the ones above, so its values win
        // where both set the same option.
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(yqtWeb, getApplicationContext());

        jsBean = new JSBean(this, yqtWeb);
        // Exposes jsBean to page scripts under the name "android", letting the page call into the
        // app through that object.
        yqtWeb.addJavascriptInterface(jsBean, "android");
    }

    @Override
    public void onClick(View v) {
        // Only the launch view is handled; each tap calls load again and reloads the start page.
        int id = v.getId();
        if (id == R.id.iv_begin) {
            //初始化加载URL
            load();
        }
    }

    /**
     * Keeps the latest PermissionRequest from the page; its origin also decides how the file
     * choosers below are routed.
     */
    public class MyChromeWebClient extends WebChromeClient {
        private PermissionRequest request;

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            Log.e(TAG, "onPermissionRequest");
            this.request = request;

            PermissionsUtil.requestRxPermissions(LoginH5Activity.this, new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        enterTrtcFaceVerify();
                    } else {
                        ToastTool.showLongToast(LoginH5Activity.this, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                        request.deny();
                    }
                }
            }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //Android版本低于5.0时，会调用的是应用默认的浏览器的文件选择器:

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        }

        /**
         * If the last permission request came from the fixed verify origin, the callback and
         * accept type are saved and the camera, audio and storage check starts. Otherwise an image
         * picker opens and its result returns under FILECHOOSER_NORMAL_REQ_CODE.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Log.e(TAG, "openFileChooser:" + valueCallback);

            if (this.request != null && this.request.getOrigin() != null && this.request.getOrigin().toString().contains("https://kyc.qcloud.com")) {
                uploadMsg = valueCallback;
                LoginH5Activity.this.acceptType = acceptType;
                requestCameraAndSomePermissions(false);
            } else {
                filePathCallbackNormal = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_NORMAL_REQ_CODE);
            }
        }

        // For Android > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            Log.e(TAG, "onShowFileChooser:" + filePathCallback);
            filePathCallback = uploadMsg;
            LoginH5Activity.this.fileChooserParams = fileChooserParams;

            if (this.request != null && this.request.getOrigin() != null && this.request.getOrigin().toString().contains("https://kyc.qcloud.com")) {
                requestCameraAndSomePermissions(false);
            } else {

                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
                filePathCallbackLollipop = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_LOLLIPOP_REQ_CODE);
            }
            return true;
        }


        /**
         * Runs only on API 21 and up. With a stored request that has an origin, it grants all
         * resources the request asked for. With no request at all, it steps back in WebView
         * history if possible. A request whose origin is null triggers neither branch.
         */
        public void enterTrtcFaceVerify() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null && request.getOrigin() != null) {
                    if (request != null) {
                        request.grant(request.getResources());
                        request.getOrigin();
                    }
                } else {
                    //request为null时就正常返回
                    if (request == null && yqtWeb != null && yqtWeb.canGoBack()) {
                        yqtWeb.goBack();
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The welcome overlay is hidden on the first load that reaches 100 and nothing here
            // shows it again.
            if (newProgress == 100) {
                welcomeLin.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Sends updateInfo to the update endpoint. On success, the update dialog appears only when the
     * parsed code is "0" and version is "1", using the returned message, URL and new version.
     * Error, cancel and finish callbacks do nothing, so a failed check has no visible effect.
     */
    private void updateApp(String updateInfo) {
        HttpSender httpSender = new HttpSender("https://updates.example/checkAuthAndCheckUpgrade", "app更新", updateInfo, this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                up = UpdateUtil.parsingUpdateData(result);
                if (up.code.equals("0")) {
                    if (up.version.equals("1")) {
                        mUpdateManager.checkUpdateInfo(up.versionMessage, up.versionUrl1, up.newVersion, new UpdateManager.UpdateCancelCallback() {
                            @Override
                            public void cancelCallback() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result1) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Update);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The face-verify SDK gets the result first; if it consumes it, nothing else runs.
        super.onActivityResult(requestCode, resultCode, intent);
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, intent)) {
            return;
        }

        // These two codes arrive when the user comes back from the settings screen, so the
        // matching permission flow is checked again.
        if (requestCode == PERMISSION_QUEST_TRTC_CAMERA_VERIFY) {
            //webview打开活体识别权限处理
            Log.d(TAG, "onActivityResult camera");
            requestCameraPermission();
        } else if (requestCode == PERMISSION_QUEST_CAMERA_RECORD_VERIFY) {
            Log.d(TAG, "onActivityResult cameraAndSome");
            //上传、录制视频并上传功能
            requestCameraAndSomePermissions(false);
        }

        if (requestCode == FILECHOOSER_NORMAL_REQ_CODE) {
            if (filePathCallbackNormal == null) {
                return;
            }
            // A cancelled pick gives resultCode other than RESULT_OK, so null is delivered; the
            // callback must still be answered and cleared so the page's chooser can open again.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            filePathCallbackNormal.onReceiveValue(result);
            filePathCallbackNormal = null;
        } else if (requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE) {
            if (filePathCallbackLollipop == null)
                return;
            // parseResult returns the picked Uris, or null when the result is not OK or has no
            // data.
            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallbackLollipop = null;
        }
    }

    /**
     * On API 23 and up, uses the runtime check; below that, it asks the package manager, where
     * permissions are granted at install. Either way the result is PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    private int checkSdkPermission(String permission) {
        int hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
            hasPermission = ContextCompat.checkSelfPermission(this, permission);
            Log.d(TAG,
                    "checkSdkPermission >=23 " + hasPermission + " permission=" + permission);
        } else {
            hasPermission = this.getPackageManager().checkPermission(permission, getPackageName());
            Log.d(TAG,
                    "checkSdkPermission <23 =" + hasPermission + " permission=" + permission);
        }
        return hasPermission;
    }

    /**
     * When camera, audio and storage are all granted, recording starts through
     * enterOldModeFaceVerify. Otherwise, on API 23 and up, all three are requested under
     * PERMISSION_QUEST_CAMERA_RECORD_VERIFY, and the answer comes back in
     * onRequestPermissionsResult. Both rationale branches make the same request. Below API 23 the
     * settings dialog appears instead.
     */
    public void requestCameraAndSomePermissions(boolean belowApi21) {
        Log.d(TAG, "requestCameraAndSomePermissionsNew");
        this.belowApi21 = belowApi21;
        if (checkSdkPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED//拍照权限
                && checkSdkPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED//录音权限
                && checkSdkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED//存储权限
        ) {
            if (enterOldModeFaceVerify(belowApi21)) {
                return;
            }
        } else {
            Log.d(TAG, "checkSelfPermissionNew false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!showRequest) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
                } else {
                    Log.d(TAG, "shouldShowRequestPermissionRationale true");
                    //用户之前拒绝过，再次提醒用户开启
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
                }
            } else {
                openAppDetail(PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
            }
        }
    }

    /**
     * Hands the saved callback to the SDK recording entry that matches the API level flag; returns
     * true only when the SDK takes over.
     */
    public boolean enterOldModeFaceVerify(boolean belowApi21) {
        if (belowApi21) {
            if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, acceptType, this)) {
                return true;
            }
        } else {
            if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(yqtWeb, filePathCallback, this, fileChooserParams)) {
                return true;
            }
        }
        return false;
    }

    private void openAppDetail(final int requestCode) {
        showWarningDialog(requestCode);
    }

    /**
     * Confirm opens the app's settings screen under requestCode, so onActivityResult checks again
     * on return. Cancel finishes the activity. Both buttons clear the field so onDestroy does not
     * touch a closed dialog.
     */
    private void showWarningDialog(final int requestCode) {
        dialog = new AlertDialog.Builder(this).setTitle("权限申请提示").setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到权限设置界面
                if (LoginH5Activity.this.dialog != null && LoginH5Activity.this.dialog.isShowing()) {
                    LoginH5Activity.this.dialog.dismiss();
                }
                LoginH5Activity.this.dialog = null;
                enterSettingActivity(requestCode);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //退出当前界面
                if (LoginH5Activity.this.dialog != null && LoginH5Activity.this.dialog.isShowing()) {
                    LoginH5Activity.this.dialog.dismiss();
                }
                LoginH5Activity.this.dialog = null;
                if (!isFinishing()) {
                    finish();
                }
            }
        }).setCancelable(false).show();
    }

    /**
     * Shows a toast that the permission was refused and finishes the activity unless it is already
     * finishing.
     */
    private void askPermissionError() {
        Toast.makeText(this, "用户拒绝了权限,退出刷脸", Toast.LENGTH_SHORT).show();
        if (!isFinishing()) {
            finish();
        }
    }

    private void enterSettingActivity(int requestCode) {
        Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // The resolve check avoids ActivityNotFoundException; when no settings screen exists,
        // nothing opens and the flow stops here.
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.e(TAG, "shouldOverrideUrlLoading");
            final String url = request.getUrl().toString();
            Log.e(TAG, "url:" + request.getUrl());
            try {
                if (url.startsWith("weixin") || url.startsWith("weixin")) {
                    new AlertDialog.Builder(LoginH5Activity.this).setTitle("提示").setMessage("打开微信").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent in = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);

                        }
                    }).create().show();
                    return true;
                } else if (url != null && url.startsWith("tel:")) {
                    Log.e(TAG, "tel...");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }

            } catch (Exception e) {
                Toast.makeText(LoginH5Activity.this, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error cancels the load, so the page does not display.
            handler.cancel();  //证书校验失败时不继续加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the system never handles it directly; goBack decides
        // whether to step back or finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();//返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 返回前一个页面
     */
    public void goBack() {
        // Steps back through WebView history first; only with no history left does back close the
        // activity.
        if (yqtWeb.canGoBack()) {// 表示按返回键时的操作
            yqtWeb.goBack();// 后退
        } else {
            finish();
        }
    }

    //H5拉起播放视频，请求的权限
    public void requestCameraPermission() {
        // Only the camera is needed. If it is already granted, the chrome client grants the page's
        // pending request directly. Otherwise the camera is requested under
        // PERMISSION_QUEST_TRTC_CAMERA_VERIFY. onRequestPermissionsResult returns early for that
        // code, so a runtime grant alone does not continue to enterTrtcFaceVerify; only a return
        // from settings calls this method again.
        if (checkSdkPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkSelfPermission false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale true");
                    //用户之前拒绝过，再次提醒用户开启
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_QUEST_TRTC_CAMERA_VERIFY);
                } else {
                    Log.d(TAG, "shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            PERMISSION_QUEST_TRTC_CAMERA_VERIFY);
                }
            } else {
                openAppDetail(PERMISSION_QUEST_TRTC_CAMERA_VERIFY);
            }
        } else {
            Log.d(TAG, "checkSelfPermission true");
            webViewClient.enterTrtcFaceVerify();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_QUEST_CAMERA_RECORD_VERIFY) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            enterOldModeFaceVerify(belowApi21);
        } else if (belowApi21) {
            if (uploadMsg != null) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
            }
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the warning dialog before the window goes away, then unregisters the static
        // scan receiver and sets it to null so the next instance registers again.
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (scanBroadcastReceiver != null) {
            AZTScanningInterface.scanCallbackDestory(this, scanBroadcastReceiver);
            scanBroadcastReceiver = null;
        }
    }
}
