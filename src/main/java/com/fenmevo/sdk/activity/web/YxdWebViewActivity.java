/*
 * Hosts one WebView that loads the URL held by YxdSDKManager, exposes a JSToNative bridge under
 * the name "android", and handles what the page asks of the device: external URL schemes, camera
 * and microphone grants, and file uploads. PageWebViewClient routes navigation and swaps in a
 * bundled error page when the main frame fails. FileChooserChromeClient receives page permission
 * and file-chooser requests and sends them to the activity's picker, direct camera-capture or
 * face-verification paths. Those paths park the page's ValueCallbacks in fields that
 * onActivityResult, onRequestPermissionsResult and onResume later answer or cancel. A denied
 * permission leads to a settings dialog, and returning from settings re-enters the same request
 * method through onActivityResult.
 */
package com.fenmevo.sdk.activity.web;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.common.JSToNative;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import capture.FileProviderConfig;
import core.DeviceIdUtils;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import app.seal.cert.ResIdSetOne;
import engine.ImageEngine;
import listener.CheckListener;
import listener.SelectionListener;
import permission.PermissionCheck;
import picker.PictureSelector2;

import app.util.LogUtils;
import app.util.ToastUtils;
import util.WebViewUtils;

import rx.functions.Action1;

/**
 * webView通用
 */
public class YxdWebViewActivity extends YXDBaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private JSToNative jsBridge;
    /**
     * Kept as a field so that permission results can call enterTrtcFaceVerify on the same instance
     * that holds pendingRequest.
     */
    private FileChooserChromeClient chromeClient;
    /**
     * Callback for direct camera or video capture (request codes 40 and 41). onActivityResult
     * answers it. A new chooser first releases any leftover one with null, so the page never waits
     * on two at once.
     */
    private ValueCallback uploadCallback;
    public boolean useAcceptTypes = false;
    /**
     * When true, both chooser paths skip the image picker and launch a capture intent chosen from
     * the accept type.
     */
    private boolean useAcceptTypes2 = false;
    /**
     * Callback waiting on the image picker. onActivityResult answers it for REQUEST_CODE_ALBUM;
     * otherwise onResume releases it with null.
     */
    private ValueCallback fileCallback;  //选中的文件结果
    /**
     * Chooser callback saved when pendingRequest's origin matches the verification origin;
     * enterOldModeFaceVerify hands it to DeviceIdUtils.recordVideo.
     */
    private ValueCallback permissionCallback;
    /**
     * Set to true only after the album result delivered a Uri, so onResume can tell a completed
     * pick from one the user left without choosing.
     */
    public boolean hasFileResult = false;
    /**
     * Absolute path of the last file from createImageFile. At API M and below it is rewritten with
     * a "file:" prefix so it can be parsed back into a Uri.
     */
    private String photoPath;
    /**
     * Album and settings-return codes are matched in onActivityResult's switch, while 40 and 41
     * are used as literal codes for capture. Keeping them all distinct sends each result to a
     * single branch.
     */
    public final static int REQUEST_CODE_ALBUM = 1212;
    private final static int REQUEST_CODE_CAMERA = 42;
    private final static int REQUEST_CODE_CAMERA_SOME = 43;
    /**
     * Content Uri of the capture target on versions above M. It is returned to the page when the
     * camera app sends back no data.
     */
    private Uri photoUri;
    /**
     * Holds the flag passed to requestCameraAndSomePermissions so that it survives the
     * asynchronous permission round trip and reaches enterOldModeFaceVerify.
     */
    private boolean needsCameraPermission;
    /**
     * Chooser params saved on the verification path. Both enterOldModeFaceVerify and the
     * useAcceptTypes2 branch of onShowFileChooser read them.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Both fields receive the callback from the three-argument openFileChooser; pendingCallback is
     * the one passed to recordVideoLegacy.
     */
    private ValueCallback pendingCallback;
    private ValueCallback legacyCallback;
    /**
     * Accept type handed to recordVideoLegacy and to launchCaptureIntent on the legacy chooser
     * path.
     */
    private String acceptType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initWebView, because that method looks up the progress bar
        // and WebView by id.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_web_view);
        LogUtils.logInfo("=========onCreate=========");
        initWebView();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo("=========onDestroy=========");
        // Drops the login action registered under this key with the SDK manager, then tears the
        // WebView down before the activity itself is destroyed.
        YxdSDKManager.getInstance().romeveAction("reveiver_login");//移除登录回调
        if (webView != null) {
            WebViewUtils.destroy(webView);
        }
        super.onDestroy();
    }

    /**
     * Order matters here: settings and both clients are installed before loadUrl, so the first
     * page already runs with JavaScript, the custom user agent and the error and chooser handling.
     */
    private void initWebView() {
        progressBar = findViewById(IdRes.progress_bar);
        webView = findViewById(IdRes.web_view);
        WebSettings settings = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // JavaScript is required both for the page and for the bridge added at the end of this
        // method.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        WebView.setWebContentsDebuggingEnabled(true);

        // Appends ";android" to the stock user agent so that served pages can detect this host.
        String userAgent = settings.getUserAgentString() + ";android";
        settings.setUserAgentString(userAgent);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images, that
        // strict mode would block.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setMediaPlaybackRequiresUserGesture(false);//无需用户操作即可播放媒体
        chromeClient = new FileChooserChromeClient();
        webView.setWebChromeClient(chromeClient);

        //设置WebViewClient
        webView.setWebViewClient(new PageWebViewClient());
        // Hands the fully configured view to DeviceIdUtils before the first load starts.
        DeviceIdUtils.getInstance().setupWebView(webView, getApplicationContext());
        LogUtils.logInfo("url:" + YxdSDKManager.getInstance().getUrl());
        webView.loadUrl(YxdSDKManager.getInstance().getUrl());
        // The bridge reports string commands. "refresh" reloads the SDK URL, and "goBack" reports
        // the exit string to the SDK callback and then finishes the activity. Any other type is
        // ignored.
        jsBridge = new JSToNative(this, webView, new JSToNative.WebViewCallBack() {

            @Override
            public void callBack(String type) {
                switch (type) {
                    case "refresh":
                        reloadPage();
                        break;
                    case "goBack":
                        YxdSDKManager.getInstance().getSDKCallback("退出");
                        finish();
                        break;
                }
            }
        });
        // The bridge is reachable from page scripts as window.android.
        webView.addJavascriptInterface(jsBridge, "android");
    }


    /**
     * Handles navigation inside the WebView: intercepts app schemes and replaces failed main-frame
     * loads with a bundled error page.
     */
    private class PageWebViewClient extends WebViewClient {
        /**
         * 加载页面资源
         */
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 资源加载完毕
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.e(">>","shouldOverrideUrlLoading");
            final String url = request.getUrl().toString();
            Log.e(">>","url:" + request.getUrl());

            try {
                if (url.startsWith("weixin") ||
                        url.startsWith("weixin")) { //如果是微信Url,弹窗提示打开微信
                    // The WeChat intent is launched only after the user confirms in the dialog. If
                    // no installed app handles the scheme, ActivityNotFoundException is caught and
                    // a toast is shown instead.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("打开微信")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK starts the target app in its own task rather than
                                    // on top of this activity's stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse(url));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.create().show();
                } else if (url.startsWith("tel:")) { // 跳转到拨号
                    Log.e(">>","tel...");
                    // ACTION_VIEW on a tel: Uri opens the dialer with the number filled in,
                    // without placing the call, so no CALL_PHONE permission is involved.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    //加载网页页面
                    return super.shouldOverrideUrlLoading(view, request);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return true;
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a main-frame failure replaces the page; failed images or scripts leave the
            // current page in place.
            if (request.isForMainFrame()){
                view.loadUrl("file:///android_asset/main/requestError.html");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The WebView calls this older overload on versions below M. On M and above the
            // request-based overload already handled the error, and loading the error page here
            // too would load it twice.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //在上面回调 onReceivedError 方法处理
            } else {
                view.loadUrl("file:///android_asset/main/requestError.html");
            }

        }

    }


    /**
     * Receives WebView requests for device access, page dialogs, progress and file choosing, and
     * dispatches them to the activity's permission and capture methods.
     */
    public class FileChooserChromeClient extends WebChromeClient {
        /**
         * Last permission request received from the page. Its origin also decides whether a
         * chooser goes down the face-verification path.
         */
        private PermissionRequest pendingRequest;
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            ToastUtils.showCenteredToast(getActivity(), "进入onPermissionRequest");
            LogUtils.logInfo(("===========onPermissionRequest " + request.getOrigin()));
            pendingRequest = request;
            requestPermissions(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        // The grant runs on the main thread, not on whichever thread delivers the
                        // Action1 result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enterTrtcFaceVerify();
                            }
                        });
                    } else {
                        ToastUtils.showToast(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                    }
                }
            }, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        /**
         * Grants the page every resource it originally asked for. If no request is pending, it
         * steps back in WebView history instead. PermissionRequest exists only from Lollipop,
         * hence the version guard.
         */
        public void enterTrtcFaceVerify() {
            LogUtils.logInfo(("enterTrtcFaceVerify"));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (pendingRequest != null && pendingRequest.getOrigin() != null) {
                    LogUtils.logInfo(("enterTrtcFaceVerify getOrigin()!=null"));
                    if (pendingRequest != null) {
                        pendingRequest.grant(pendingRequest.getResources());
                        pendingRequest.getOrigin();
                    }
                } else if (pendingRequest == null) {
                    LogUtils.logInfo(("enterTrtcFaceVerify request==null"));
                    if (webView != null) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                } else {
                    LogUtils.logInfo(("enterTrtcFaceVerify getOrigin()is null" + pendingRequest.getOrigin().toString()));
                }
            }
        }
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Confirms every JavaScript confirm and alert at once without showing UI. Returning
            // true tells the WebView not to show its own dialog, so page scripts see confirm()
            // return true.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A value of 100 means the load finished and the bar is hidden. Any other value keeps
            // it visible and shows the current percentage.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback callback, FileChooserParams fileChooserParams) {
            LogUtils.logInfo("-------WebViewActivity 、 onShowFileChooser-------：" + webView.getUrl());
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            if (pendingRequest != null && pendingRequest.getOrigin() != null && pendingRequest.getOrigin().toString().contains("https://kyc.qcloud.com")) {
                YxdWebViewActivity.this.fileChooserParams = fileChooserParams;
                permissionCallback = callback;
                requestCameraAndSomePermissions(false);
            } else {
                if (useAcceptTypes2) {
                    uploadCallback = callback;
                    // The accept types come from the saved field, not from this call's parameter,
                    // and only the first type picks the capture intent.
                    String[] acceptTypes = YxdWebViewActivity.this.fileChooserParams.getAcceptTypes();
                    launchCaptureIntent(acceptTypes[0]);
                } else {
                    hasFileResult = false;
                    fileCallback = callback;
                    requestPickerPermissions();
                }
            }
            return true;
        }

        //以下兼容不同android版本
        public void openFileChooser(ValueCallback callback, String acceptType) {
            fileCallback = callback;
            hasFileResult = false;
        }

        /**
         * Older-WebView counterpart of onShowFileChooser with the same three-way routing. It keeps
         * the callback in pendingCallback and legacyCallback and uses the acceptType field instead
         * of chooser params.
         */
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType,
                                    String capture) {
            LogUtils.logInfo("WebViewActivity openFileChooser-------");
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            pendingCallback = callback;
            legacyCallback = callback;
            if (pendingRequest != null && pendingRequest.getOrigin() != null && pendingRequest.getOrigin().toString().contains("https://kyc.qcloud.com")) {
                requestCameraAndSomePermissions(false);
            } else {
                if (useAcceptTypes2) {
                    launchCaptureIntent(YxdWebViewActivity.this.acceptType);
                } else {
                    hasFileResult = false;
                    requestPickerPermissions();
                }
            }
        }
    }

    /**
     * Starts DeviceIdUtils' video recording. With true it uses the legacy callback and acceptType;
     * with false it uses the WebView, permissionCallback and the saved chooser params. The boolean
     * result comes straight from DeviceIdUtils, and the callers here do not use it.
     */
    public boolean enterOldModeFaceVerify(boolean useAcceptType) { //进入旧人脸核身
        LogUtils.logInfo(("=======enterOldModeFaceVerify======:" + useAcceptType));
        LogUtils.logInfo(("enterOldFaceVerify"));
        if (useAcceptType) {
            return DeviceIdUtils.getInstance().recordVideoLegacy(pendingCallback, acceptType, this);
        }
        return DeviceIdUtils.getInstance().recordVideo(webView, permissionCallback, this, fileChooserParams);
    }

    public void reloadPage() {
        // Shows the bar at 1 right away, so there is feedback before the first onProgressChanged
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(1);
        webView.loadUrl(YxdSDKManager.getInstance().getUrl());
    }

    /**
     * Needs camera, microphone and storage all granted before recording. If any is missing, the
     * system request's answer arrives in onRequestPermissionsResult under
     * REQUEST_CODE_CAMERA_SOME.
     */
    public void requestCameraAndSomePermissions(boolean useAcceptType) {
        LogUtils.logInfo(("requestCameraAndSomePermissionsNew"));
        this.needsCameraPermission = useAcceptType;

        if (checkSelfPermissionCompat(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermissionCompat(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermissionCompat(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            enterOldModeFaceVerify(this.needsCameraPermission);
        } else {
            LogUtils.logInfo(("checkSelfPermissionNew false"));

            // Below M there are no runtime requests, so the user is sent toward the settings
            // screen. Coming back from settings re-runs this method through onActivityResult.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                promptPermissionSettings(REQUEST_CODE_CAMERA_SOME);
                return;
            }
            // Both rationale branches issue the same request and differ only in what they log.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.logInfo(("shouldShowRequestPermissionRationale false"));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_CAMERA_SOME);

            } else {
                LogUtils.logInfo(("shouldShowRequestPermissionRationale true"));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_CAMERA_SOME);
            }
        }
    }

    /**
     * Camera-only version of the flow above. When the camera is granted, it finishes by granting
     * the page's pending request through enterTrtcFaceVerify.
     */
    public void requestCameraPermission() {
        LogUtils.logInfo(("requestCameraPermission"));
        if (checkSelfPermissionCompat(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.logInfo(("checkSelfPermission true"));
            chromeClient.enterTrtcFaceVerify();
        } else {
            LogUtils.logInfo(("checkSelfPermission false"));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                promptPermissionSettings(REQUEST_CODE_CAMERA);
                return;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                LogUtils.logInfo(("shouldShowRequestPermissionRationale true"));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            } else {
                LogUtils.logInfo(("shouldShowRequestPermissionRationale false"));
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Once camera, phone state and storage are granted, opens PictureSelector2 for exactly one
     * image, with capture, compression and crop enabled. The picked path comes back in
     * onActivityResult under REQUEST_CODE_ALBUM. If permission is denied, only a toast is shown
     * and fileCallback stays pending.
     */
    public void requestPickerPermissions() { //进入文件选择器前请求所需权限
        requestPermissions(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    PictureSelector2.with(getActivity())
                            .choose(MimeType.ofImage(), false)
                            .capture(true)
                            .compress(true)
                            .fileProvider(new FileProviderConfig(
                                    true,
                                    "com.zhihu.matisse.fileprovider",
                                    "test"))
                            .maxSelectable(1)
                            .minSelectable(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new ImageEngine())
                            .setOnSelectedListener(new SelectionListener() {
                                @Override
                                public void onSelected(List uriList, List pathList) {

                                }
                            })
                            .thumbnailSize(getResources().
                                    getDimensionPixelSize(ResIdSetOne.resId))
                            .crop(true)
                            .rotate(true)
                            .spanCount(1)
                            .showOriginal(true)
                            .setOnCheckedListener(new CheckListener() {
                                @Override
                                public void onCheck(boolean isChecked) {
                                    Log.e(">>", "onCheck: isChecked=" + isChecked);
                                }
                            })
                            .forResult(REQUEST_CODE_ALBUM);
                } else {
                    ToastUtils.showToast(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void launchCaptureIntent(String acceptType) {
        if (acceptType.equals("image/*")) {
            Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (imageCapture.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // Creating the file also sets photoPath. If creation fails, photoFile stays
                    // null and no EXTRA_OUTPUT is attached on the newer-version branch.
                    photoFile = createImageFile();
                    imageCapture.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    Log.e("TAG", "Unable to create Image File", ex);
                }
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    if (photoFile != null) {
                        photoUri = FileProvider.getUriForFile(getActivity(),
                                "com.zhihu.matisse.fileprovider",
                                photoFile);
                        imageCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    }
                } else {
                    if (photoFile != null) {
                        // Example: the path /x/JPEG_a.jpg becomes "file:/x/JPEG_a.jpg", which
                        // Uri.parse later turns into a file-scheme Uri for the page.
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        imageCapture = null;
                    }
                }
            }
            startActivityForResult(imageCapture, 40);
        } else if (acceptType.equals("video/*")) {
            Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(i, 41);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.logInfo("onActivityResult:resultCode:" + resultCode + " requestCode:" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                if (resultCode == RESULT_OK) {
                    LogUtils.logInfo("onActivityResult for REQUEST_CODE_ALBUM");
                    // Only the first picked path is used; it is wrapped as a file Uri in a
                    // one-element array, the form the Lollipop chooser callback expects.
                    List<String> result = PictureSelector2.obtainResult(intent);
                    if (result != null && result.size() > 0) {
                        Uri resultUri = Uri.fromFile(new File(result.get(0)));
                        hasFileResult = true;
                        fileCallback.onReceiveValue(new Uri[]{resultUri});
                    } else {
                        hasFileResult = false;
                        fileCallback.onReceiveValue(null);
                    }
                    // Cleared after answering so that onResume, which runs after this method, does
                    // not answer the same callback again with null.
                    fileCallback = null;
                }
                break;
            case REQUEST_CODE_CAMERA:
                LogUtils.logInfo("onActivityResult camera");
                requestCameraPermission();
                break;
            case REQUEST_CODE_CAMERA_SOME:
                LogUtils.logInfo("onActivityResult cameraAndSome");
                requestCameraAndSomePermissions(false);
                break;
            case DeviceIdUtils.VIDEO_REQUEST:
                LogUtils.logInfo("onActivityResult recordVideo");
                if (DeviceIdUtils.getInstance().onRecordVideoResult(requestCode, resultCode, intent)) {
                    return;
                }
                break;
        }


        // Stays null when capture was cancelled; passing null tells the WebView the chooser was
        // dismissed.
        Uri[] results = null;
        if (requestCode == 40 || requestCode == 41) {
            //Check if response is positive
            if (resultCode == RESULT_OK) {
                if (requestCode == 40) {
                    if (intent != null && intent.getData() != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            results = new Uri[]{data};
                        }
                    } else {
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                            results = new Uri[]{photoUri};
                        } else {
                            if (photoPath != null) {
                                Uri imageUri = Uri.parse(photoPath);
                                results = new Uri[]{imageUri};
                            }
                        }
                    }
                } else if (requestCode == 41) {
                    results = new Uri[]{intent.getData()};
                }
            }
            uploadCallback.onReceiveValue(results);
            uploadCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private File createImageFile() throws IOException {
        // The name is "JPEG_", then a yyyyMMdd_HHmmss timestamp, then "_"; createTempFile adds a
        // unique suffix and ".jpg". The file sits in the app-specific pictures folder, and
        // photoPath is set as a side effect.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logInfo(("onRequestPermissionsResult"));
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LogUtils.logInfo(("onRequestPermissionsResult grant"));
                        chromeClient.enterTrtcFaceVerify();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        LogUtils.logInfo(("onRequestPermissionsResult deny"));
                        promptPermissionSettings(REQUEST_CODE_CAMERA);
                    } else {
                        LogUtils.logInfo(("拒绝权限并且之前没有点击不再提醒"));
                        showPermissionDeniedToast();
                    }
                }

                break;
            case REQUEST_CODE_CAMERA_SOME:
                // The results follow the request order camera, microphone, storage, and the first
                // denied one decides the message. Example: camera granted and microphone denied
                // with "don't ask again" shows the recording-permission toast, then the settings
                // dialog.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                                LogUtils.logInfo(("onRequestPermissionsResult all grant"));
                                enterOldModeFaceVerify(needsCameraPermission);
                            } else {
                                // sdcard
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    LogUtils.logInfo(("onRequestPermissionsResult  sdcard deny"));
                                    showPermissionDeniedToast();
                                } else {
                                    Toast.makeText(this, "请前往设置->应用->权限中打开存储权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                                    LogUtils.logInfo(("onRequestPermissionsResult  sdcard shouldShowRequest false"));
                                    promptPermissionSettings(REQUEST_CODE_CAMERA_SOME);
                                }
                            }
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                                LogUtils.logInfo(("onRequestPermissionsResult  record deny"));
                                showPermissionDeniedToast();
                            } else {
                                Toast.makeText(this, "请前往设置->应用->权限中打开录制权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                                promptPermissionSettings(REQUEST_CODE_CAMERA_SOME);
                            }
                        }
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            LogUtils.logInfo(("onRequestPermissionsResult  camera deny"));
                            showPermissionDeniedToast();
                        } else {
                            Toast.makeText(this, "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                            promptPermissionSettings(REQUEST_CODE_CAMERA_SOME);
                        }
                    }
                }
                break;
        }

    }

    /**
     * From M on, delegates to PermissionCheck. Below M, it asks PackageManager, which reflects
     * what the manifest granted at install time.
     */
    private int checkSelfPermissionCompat(String permission) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = PermissionCheck.checkSelf(this, permission);
            LogUtils.logInfo(("checkSdkPermission >=23 " + result + " permission=" + permission));
            return result;
        } else {
            result = getPackageManager().checkPermission(permission, getPackageName());
            LogUtils.logInfo(("checkSdkPermission <23 =" + result + " permission=" + permission));
            return result;
        }
    }

    /**
     * Used when a runtime request can no longer show the system dialog, or below M. The request
     * code travels with it so that returning from settings re-runs the right check.
     */
    private void promptPermissionSettings(int requestCode) { //拒绝点击不再提醒之后 提示去打开权限
        showPermissionDialog(requestCode);
    }

    AlertDialog permissionDialog;
    /**
     * The dialog cannot be cancelled by back or outside taps, so the user must choose. Confirm
     * opens the app settings, cancel only dismisses, and the field is cleared either way.
     */
    private void showPermissionDialog(final int requestCode) {
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("权限申请提示")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionDialog = null;
                        openAppSettings(requestCode);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionDialog = null;

                    }
                }).setCancelable(false)
                .show();
    }

    private void openAppSettings(int permissionCode) { // 打开App应用权限相关界面
        // Opens the details page for this package. The resolveActivity check avoids
        // ActivityNotFoundException when no settings app answers.
        Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intnt = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        if (getPackageManager().resolveActivity(intnt, 0) != null) {
            startActivityForResult(intnt, permissionCode);
        }
    }

    private void showPermissionDeniedToast() {
        Toast.makeText(this, "用户拒绝了权限,退出刷脸", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo("onResume");
        // onActivityResult runs before onResume, so a delivered album result has already cleared
        // fileCallback. If the user came back without picking, the page's chooser is released with
        // null so it can be opened again.
        if (fileCallback != null && !hasFileResult) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Only when no earlier page remains does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
