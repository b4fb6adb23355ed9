/*
 * Gives the seal screens shared state and flows, all fed by the seal parameters that onCreate
 * copies from AppConfig.currentBean. onCreate also puts a new loading dialog in a static field
 * that every instance shares, and onResume recreates it unless one is showing. Images go from
 * checkPermissionAndPick through openPictureSelector, ImageCropEngine and uploadPhoto back to a
 * ResultCallback, and videos go from compressVideo to uploadVideo. Video and postPhotoWithCallback
 * results are stored in AppConfig.stampResult and announced by a broadcast. Switching seals runs
 * loadSealList, then showSealSelectDialog, then applyInternetPermission, and ends in a
 * SealSelectListener.
 */
package com.fenmevo.wisdomseal.activity;

import config.AppConfig;
import config.AppPaths;

import check.ContextChecker;
import listener.FileResultCallback;
import dialog.DialogHelper;
import app.SealTypes;
import bitmap.BitmapUtil;
import settings.AppSettings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ImageBean;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ResultBean;
import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.bean.UPImage;
import com.fenmevo.wisdomseal.bean.UploadImage;
import com.fenmevo.wisdomseal.data.UploadResult;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.DialogUtils;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.GesturePasswordHelper;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.ImageEngineProvider;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.utils.JsonUtil;
import com.fenmevo.wisdomseal.utils.KeyFileManager;
import com.fenmevo.wisdomseal.utils.LubanCompressEngine;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.fenmevo.wisdomseal.utils.ThreadManager;
import com.fenmevo.wisdomseal.utils.TimeUtil;
import com.ixreno.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.huawei.hms.framework.common.StringUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vincent.videocompressor.VideoCompress;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Base for the seal screens. It reads seal parameters from AppConfig.currentBean in onCreate and
 * provides image pick, crop and upload, video upload, and the seal selection dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares one dialog. The most recent onCreate, or an onResume that
     * finds it missing or hidden, replaces it with a dialog bound to that activity, and the
     * helpers below all use it.
     */
    public static Dialog loadingDialog;
    public String sealKey, uploadVideoUrl;
    public boolean active = true, isPhotoGraph = false, isDefaultCamera = true;
    /**
     * Most of these are copied from the current bean's param object by initSealParams. They stay
     * null when that bean or its param object is missing.
     */
    public String sealId, extraToken, uploadBaseFileApi, authDeductionApi, sealCode, sealName, applyCode, uploadType, sealListInfoApi, downloadFileApi, uploadApi, filePath;
    public String token;
    /**
     * Raw image bytes that compressImageData writes to a file. They must be set before that method
     * runs.
     */
    public byte[] imageData;
    public boolean isLoading = false, isCropping = false, isUploading = false, isCompressing = false;
    public boolean isLoaded;
    public boolean useFileTypeOne = true;
    public boolean showAnimation = true, isRetrying = false, isBackEnabled = true;
    public int sealCount = 1;
    public JsToBean jsBean;
    /**
     * Gains one DataBean for each postPhotoWithCallback response whose code is "0" and whose data
     * is not empty.
     */
    public List uploadedList = new ArrayList();
    /**
     * Chooses in showSealDialog between the lazily built ProgressDialog and a new shared loading
     * dialog.
     */
    private boolean useProgressDialog = false;
    private ProgressDialog progressDialog;
    /**
     * Seal dialog pages in the same order as the seal list data, so a page index also indexes that
     * list. SealPagerAdapter and loadPageImage both read it.
     */
    private final List pageViews = new ArrayList();
    /**
     * Index of the seal page shown in the dialog. It is reset to 0 each time the dialog is built.
     */
    private int currentPage = 0;
    private AlertDialog sealDialog;
    /**
     * Crop aspect ratio set by openPictureSelector and read by buildCropOptions. It keeps its last
     * value, 0 at first, when no ratio string is supplied.
     */
    private int aspectRatioX;
    private int aspectRatioY;
    /**
     * Maps an image view's tag string to a SoftReference of its bitmap. ImageLoadTask fills it,
     * getCachedBitmap reads it and onDestroy empties it.
     */
    final Map bitmapCache = new HashMap();
    public boolean fileNameType = true;
    public AlertDialog pendingDialog = null;
    public boolean uploadSuccess = true;
    /**
     * Only logged here.
     */
    public int uploadCount = 0;

    /**
     * onResult receives a response string for both outcomes of uploadPhoto, since its upload
     * failures are wrapped as a code "1" response. onCancel reports a cancelled pick or denied
     * permissions.
     */
    public interface ResultCallback {
        void onResult(String result);

        void onCancel(String message);
    }

    /**
     * Uses a fixed ratio with a frame and no grid, no free-style resizing, zoom up to 100x, and
     * cropping that can't be skipped. The ratio fields must already be set, which
     * openPictureSelector does before the picker opens.
     */
    private UCrop.Options buildCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        options.setShowCropFrame(true);
        options.setShowCropGrid(false);
        options.withAspectRatio((float) this.aspectRatioX, (float) this.aspectRatioY);
        options.isCropDragSmoothToCenter(false);
        options.isForbidSkipMultipleCrop(true);
        options.setMaxScaleMultiplier(100.0F);
        return options;
    }

    /**
     * PictureSelector calls this after an image is chosen. It starts a UCrop screen that writes a
     * time-named JPEG into the sandbox directory.
     */
    public class ImageCropEngine implements CropEngine {

        @Override
        public void onStartCrop(Fragment fragment, LocalMedia currentLocalMedia, ArrayList<LocalMedia> dataSource, int requestCode) {
            String currentCropPath = currentLocalMedia.getAvailablePath();
            // Content and http paths are parsed as they are, and plain file paths are wrapped with
            // Uri.fromFile so UCrop always gets a URI.
            Uri inputUri = !PictureMimeType.isContent(currentCropPath) && !PictureMimeType.isHasHttp(currentCropPath) ? Uri.fromFile(new File(currentCropPath)) : Uri.parse(currentCropPath);
            String fileName = DateUtils.getCreateFileName("CROP_") + ".jpg";
            Uri destinationUri = Uri.fromFile(new File(BaseActivity.this.getSandboxDir(), fileName));
            UCrop.Options options = BaseActivity.this.buildCropOptions();
            // Paths of every selected item, passed for multi-crop. With a maximum of one selection
            // the list holds one path.
            ArrayList<String> dataCropSource = new ArrayList();

            for(int i = 0; i < dataSource.size(); ++i) {
                LocalMedia media = dataSource.get(i);
                dataCropSource.add(media.getAvailablePath());
            }

            UCrop uCrop = UCrop.of(inputUri, destinationUri, dataCropSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    // Preview thumbnails are loaded at 180x180, and only when ContextChecker
                    // accepts the context.
                    if (ContextChecker.isContextValid(context)) {
                        ((RequestBuilder)Glide.with(context).load(url).override(180, 180)).into(imageView);
                    }

                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, UCropImageEngine.OnCallbackListener call) {
                }
            });
            // The crop result returns to the picker fragment under requestCode, and the picker
            // then delivers it to openPictureSelector's result listener.
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    /**
     * Returns the app's external files directory plus "Sandbox" and a trailing separator, creating
     * the directory if needed. The caller can therefore append a file name directly.
     */
    private String getSandboxDir() {
        File externalFilesDir = this.getExternalFilesDir("");
        File targetFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        return targetFile.getAbsolutePath() + File.separator;
    }

    /**
     * The ratio string is split on the dot into integers x and y. "1.80" gives 16:9, "1.20" or
     * "1.5" gives 16:4 (5 < 30), and "1.45" or "2.3" gives 1:1. A malformed string is logged and
     * the previous ratio is kept.
     */
    private void openPictureSelector(final WebView webView, final ResultCallback callback) {
        try {
            String[] ratioParts;
            if (!TextUtil.isEmpty(AppConfig.currentBean.getParamObj().getAspectRatio())) {
                ratioParts = AppConfig.currentBean.getParamObj().getAspectRatio().split("\\.");
                WindowManager windowManager = (WindowManager)webView.getContext().getSystemService("window");
                // The display size is only logged and has no effect on the crop.
                AppLog.logDebug("goPictureSelector1：width" + windowManager.getDefaultDisplay().getWidth() + " height:" + windowManager.getDefaultDisplay().getHeight());
                int x = Integer.parseInt(ratioParts[0]);
                int y = Integer.parseInt(ratioParts[1]);
                AppLog.logDebug("goPictureSelector1：x:" + x + " y:" + y);
                if (x == 1 && y > 60) {
                    this.aspectRatioX = 16;
                    this.aspectRatioY = 9;
                } else if (x == 1 && y < 30) {
                    this.aspectRatioX = 16;
                    this.aspectRatioY = 4;
                } else {
                    this.aspectRatioX = 1;
                    this.aspectRatioY = 1;
                }
            }
        } catch (Exception e) {
            AppLog.logDebug("goPictureSelector1：" + e);
            e.printStackTrace();
        }

        // Single selection of one image with no camera tile, Luban compression and the crop engine
        // above. The picked path is then uploaded through uploadPhoto.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setCompressEngine(new LubanCompressEngine()).setImageEngine(ImageEngineProvider.getEngine()).setSelectionMode(1).setMaxSelectNum(1).setCropEngine(new ImageCropEngine()).isDisplayCamera(false).forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // With a single selection, the first entry is the only one.
                String path = ((LocalMedia)result.get(0)).getAvailablePath();
                AppLog.logDebug("======path:" + path);
                BaseActivity.this.uploadPhoto(webView, new File(path), callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel("取消获取图片");
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Posted to the UI thread so background callbacks can call it. DialogUtils.dismissSafely
     * decides what happens on a null or hidden dialog.
     */
    public void hideLoadingDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissSafely(BaseActivity.loadingDialog);
            }
        });
    }

    /**
     * Does nothing while no loading dialog exists. Otherwise showing is posted to the UI thread.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showSafely(BaseActivity.loadingDialog);
                }
            });
        }

    }

    /**
     * Same as hideLoadingDialog, but with an explicit null and isShowing check instead of
     * DialogUtils.
     */
    public void dismissLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.loadingDialog != null && BaseActivity.loadingDialog.isShowing()) {
                    BaseActivity.loadingDialog.dismiss();
                }

            }
        });
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Returns null both when the key was never cached and when the garbage collector has cleared
     * the soft reference. Either way the caller reloads the image.
     */
    public Bitmap getCachedBitmap(String imageUrl) {
        SoftReference softRef = (SoftReference) this.bitmapCache.get(imageUrl);
        return softRef != null ? (Bitmap) softRef.get() : null;
    }

    /**
     * The result depends only on this activity, not on the bean.
     */
    public String getPlatformId(JsToBean bean) {
        return SealTypes.getSealType(this);
    }

    /**
     * Returns without a request when no seal-list API is configured. On code "0" with at least one
     * seal the selection dialog opens, and on "999" the server message is shown and the activity
     * finishes. Other codes are ignored, and a request failure only shows its message.
     */
    public void loadSealList(final SealSelectListener listener) {
        if (TextUtil.isEmpty(this.sealListInfoApi)) {
            return;
        }
        SealRemoteApi.getSealList(this, this.sealListInfoApi, this.token, this.applyCode, loadingDialog, new SealRemoteApi.SealListCallback() {
            @Override
            public void onSealList(SealBean bean) {
                String code = bean.getCode();

                switch (code) {
                    case "0":
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            BaseActivity.this.showSealSelectDialog(bean, listener);
                        }
                        break;
                    case "999":
                        ToastUtil.show(BaseActivity.this.getApplication(), bean.getMsg());
                        BaseActivity.this.finish();
                        break;
                }

            }

            @Override
            public void onSealListFail(String msg) {
                ToastUtil.show(BaseActivity.this.getApplication(), msg);
            }
        });
    }

    /**
     * Compresses the file, then sends one UPImage without wrapping. jsBean must be set, because
     * the internet code is read from it.
     */
    public void uploadSealImage(final File file, final AsyncTaskHelper.StringResultCallback callback) {
        AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
        AsyncTaskHelper.compressImage(loadingDialog, file, new AsyncTaskHelper.StringResultCallback() {
            @Override
            public void getResult(boolean success, String result) {
                if (success) {
                    List<UPImage> imageList = new ArrayList();
                    UPImage uPImage = new UPImage();
                    uPImage.setApplyCode(BaseActivity.this.applyCode);
                    // isDefaultCamera is true only when the defaultCamera parameter was "2", so
                    // "2" here maps to use-file-type "1".
                    uPImage.setUseFileType(BaseActivity.this.isDefaultCamera ? "1" : "2");
                    uPImage.setFileName(file.getName());
                    uPImage.setFileBase(result);
                    // Needs jsBean, which initSealParams sets only when AppConfig.currentBean and its
                    // paramObj were present.
                    uPImage.setInternetCode(BaseActivity.this.jsBean.getParamObj().getInternetCode());
                    uPImage.setSealCode(BaseActivity.this.sealCode);
                    imageList.add(uPImage);
                    UploadImage uploadImage = new UploadImage(imageList);
                    AsyncTaskHelper.processJsonWithoutWrap(BaseActivity.loadingDialog, uploadImage, callback);
                } else {
                    // A compression failure reaches the caller as a fixed message, and nothing is
                    // uploaded.
                    callback.getResult(false, "此照片处理异常请重试");
                }

            }
        });
    }

    /**
     * Opens this package's system details page so the user can grant permissions there. NEW_TASK
     * lets the settings screen start in its own task.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.getPackageName()));
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    /**
     * 安卓原生相机和相册
     */
    public void checkPermissionAndPick(final WebView webView, int tag, final ResultCallback callback) {
        // tag 0 opens the in-app camera with AppConfig.REQUEST_PHOTO_CALLBACK. Any other tag asks for
        // camera and storage permissions before opening the gallery.
        if (tag == 0) {
            MyCameraXActivity.startCameraForResult(BaseActivity.this, AppConfig.REQUEST_PHOTO_CALLBACK);
        } else {
            // RxPermissions emits a single Boolean that is true only if all three permissions were
            // granted. On any denial the callback is cancelled and the app's settings page opens.
            RxPermissions.getInstance(this).request(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        BaseActivity.this.openPictureSelector(webView, callback);
                    } else {
                        callback.onCancel("用户拒绝了该权限，而且选中『不再询问』");
                        BaseActivity.this.openAppSettings();
                    }

                }
            });
        }

    }

    /**
     * 初始化加载弹窗
     */
    private void showSealDialog() {
        // The progress branch only builds the ProgressDialog; showProgress is what shows it. The
        // other branch replaces the static loadingDialog with one bound to this activity.
        if (useProgressDialog) {
            createProgressDialog();
        } else {
            loadingDialog = new Dialog(this, 2131821092);
            DialogHelper.setupDialog(this, loadingDialog);
        }
    }

    /**
     * 从JS获取参数
     */
    private void initSealParams() {
        // Without a current bean or param object, every field stays as it was and jsBean stays
        // null. The loading dialog below is still created in both cases.
        if (AppConfig.currentBean != null && AppConfig.currentBean.getParamObj() != null) {
            this.sealId = AppConfig.currentBean.getParamObj().getSealId();
            this.sealCode = AppConfig.currentBean.getParamObj().getSealCode();
            this.sealName = AppConfig.currentBean.getParamObj().getSealName();
            this.applyCode = AppConfig.currentBean.getParamObj().getApplyCode();
            this.token = AppConfig.currentBean.getParamObj().getToken();
            this.sealCount = AppConfig.currentBean.getParamObj().getSealCount();
            // Both flags are string comparisons: defaultCamera "2" sets isDefaultCamera, and
            // photoGraph "1" sets isPhotoGraph.
            this.isDefaultCamera = AppConfig.currentBean.getParamObj().getDefaultCamera().equals("2");
            this.isPhotoGraph = AppConfig.currentBean.getParamObj().getPhotoGraph().equals("1");
            this.sealListInfoApi = AppConfig.currentBean.getParamObj().getSealListInfoApi();
            this.downloadFileApi = AppConfig.currentBean.getParamObj().getDownloadFileApi();

            this.uploadBaseFileApi = AppConfig.currentBean.getParamObj().getUploadBaseFileApi();
            this.authDeductionApi = AppConfig.currentBean.getParamObj().getAuthDeductionApi();
            AppLog.logDebug("sealName:" + this.sealName + " sealId:" + this.sealId + "sealCount:" + this.sealCount);

            // jsBean holds the same object as AppConfig.currentBean, so later changes to that bean
            // are visible through jsBean.
            this.jsBean = AppConfig.currentBean;
            this.uploadVideoUrl = jsBean.getParamObj().getUploadVideo();
        }

        // Runs whether or not parameters were found.
        this.showSealDialog();
    }

    /**
     * Builds the non-cancelable dialog only once, so repeated calls reuse the same instance.
     */
    private void createProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("设备连接中...");
        }


    }

    /**
     * Acts only on a showing dialog and only while the activity is not finishing.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the dialog on first use and shows it once. A call while it is already showing does
     * nothing.
     */
    public void showProgress() {
        createProgressDialog();
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    private void loadImage(String imageUrl, ImageView view) {
        AppLog.logDebug("===============loadImage==============");
        // The URL argument is the tag string set in showSealSelectDialog, which is the JSON of an
        // ImageBean.
        new ImageLoadTask(this, imageUrl, view).execute(new Void[0]);
    }

    /**
     * True when no seal ID is set or at most one seal is allowed. For example, sealId "A" with
     * sealCount 2 gives false.
     */
    public boolean isSingleSeal() {
        return TextUtil.isEmpty(this.sealId) || this.sealCount <= 1;
    }

    /**
     * Asks the server to approve the chosen seal before the listener hears about it. The URL is
     * the permission API plus "/" and the internet code, and the body is {"internetCode": ...}.
     */
    private void applyInternetPermission(final SealSelectListener listener, final SealBean.SealData internetBean) {
        if (internetBean == null) {
            ToastUtil.show(this.getApplication(), "data数据为空");
        } else {
            String sealInternetPermissionUrl = AppConfig.currentBean.getParamObj().getSealInternetPermissionApi();
            JSONObject object = new JSONObject();

            try {
                object.put("internetCode", internetBean.getInternetCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHelper2.postJsonWithDialog(this, sealInternetPermissionUrl + "/" + internetBean.getInternetCode(), object.toString(), this.token, loadingDialog, new HttpHelper2.HttpCallback() {
                @Override
                public void onFailure(String message) {
                    ToastUtil.show(BaseActivity.this.getApplication(), message);
                }

                @Override
                public void onSuccess(String response) {
                    AppLog.logError(response);
                    ResultBean resultBean = (ResultBean) JsonUtil.getInstance().fromJson(response, ResultBean.class);
                    if (resultBean != null) {
                        // Only code "0" passes the seal to the listener. Other codes show the
                        // server message, and a reply that can't be parsed shows a fixed message.
                        if (resultBean.getCode().equals("0")) {
                            listener.onSealSelected(internetBean);
                        } else {
                            ToastUtil.show(BaseActivity.this.getApplication(), resultBean.getMsg());
                        }
                    } else {
                        ToastUtil.show(BaseActivity.this.getApplication(), "internetPermission返回数据解析异常");
                    }

                }
            });
        }
    }

    /**
     * 上传视频
     */
    private void uploadVideo(final String path) {
        // With no upload URL the user gets a toast, and no result or broadcast is produced.
        if (TextUtil.isEmpty(this.uploadVideoUrl)) {
            ToastUtil.show(this, "uploadVideoUrl为空，上传失败");
        } else {
            AppLog.logInfo("===========开始上传============:" + this.uploadVideoUrl);
            AppLog.logDebug("uploadVideo path:" + path);
            AppLog.logDebug("fileSize:" + FileUtil.FormetFileSize(new File(path).length()));
            // The upload runs on a background thread, so the callbacks below may also run off the
            // UI thread.
            ThreadManager.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    HttpHelper2.uploadFile(BaseActivity.this, BaseActivity.this.token, BaseActivity.this.uploadVideoUrl, path, BaseActivity.this.applyCode, BaseActivity.this.uploadType, null, new HttpHelper2.HttpCallback() {
                        @Override
                        public void onFailure(String message) {
                            AppLog.logDebug("uploadVideo onFailure:" + message);
                            BaseActivity.this.notifyVideoFailure(message);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                AppLog.logDebug("uploadVideo onResponse:" + response);
                                JSONObject object = new JSONObject(response);
                                String code = object.getString("code");
                                // The value is unused, but getString throws when "msg" is missing,
                                // so such a reply takes the parse-failure path.
                                object.getString("msg");

                                // Only code "0" sets a result and broadcasts. Any other code ends
                                // with neither.
                                if (code.equals("0")) {
                                    //删除缓存文件夹
                                    KeyFileManager.deleteRecursively(new File(AppPaths.baseDir));
                                    AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean();
                                    // The returned data.filePath becomes the image URL marked as a
                                    // video. A missing field throws and takes the failure path.
                                    String filePath = object.getJSONObject("data").getString("filePath");
                                    bean.setImgUrl(filePath);
                                    bean.setFileNameType(fileNameType);
                                    bean.setIsVideo("1");
                                    // The result is parked in AppConfig.stampResult and
                                    // announced by a ZGJ_flag_type 5 broadcast, the same pair
                                    // postPhotoWithCallback uses.
                                    AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", bean);
                                    //发送广播通知页面
                                    Intent resultIntent = new Intent();
                                    resultIntent.setAction(AppConfig.ACTION_ZGJ);
                                    resultIntent.putExtra("ZGJ_flag", true);
                                    resultIntent.putExtra("ZGJ_flag_type", 5);
                                    sendBroadcast(resultIntent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                BaseActivity.this.notifyVideoFailure("解析异常");
                            }

                        }
                    });
                }
            });
        }

    }

    /**
     * Stores a code "1" response with an empty DataBean and sends the same type 5 broadcast as a
     * success. The receiver reads AppConfig.stampResult in both cases.
     */
    private void notifyVideoFailure(String msg) {
        AppConfig.stampResult = JsBridgeUtil.buildJsResponse("1", msg, new AndroidToJsListBean.DataBean());
        Intent resultIntent = new Intent();
        resultIntent.setAction(AppConfig.ACTION_ZGJ);
        resultIntent.putExtra("ZGJ_flag", true);
        resultIntent.putExtra("ZGJ_flag_type", 5);
        sendBroadcast(resultIntent);
    }

    /**
     * 显示印章选择弹窗
     */
    public void showSealSelectDialog(SealBean storeCodeBean, SealSelectListener listener) {
        // Rebuilds the whole dialog on every call. Pages, radio buttons and listeners are created
        // fresh from the seal list.
        AppLog.logDebug("sealId:" + this.sealId);
        List<SealBean.SealData> data = storeCodeBean.getData();
        // Dismisses any earlier dialog so two selection dialogs never stack.
        if (this.sealDialog != null) {
            this.sealDialog.dismiss();
        }

        this.currentPage = 0;
        this.pageViews.clear();
        int position = 0;
        this.sealDialog = (new AlertDialog.Builder(this, 2131821090)).create();
        this.sealDialog.setCancelable(false);
        // The content layout is set on the window after show(), and the views below are found in
        // that window.
        this.sealDialog.show();
        this.sealDialog.getWindow().setContentView(2131427419);
        final ViewPager viewPager = this.sealDialog.getWindow().findViewById(2131231664);
        final RadioGroup rdg = this.sealDialog.getWindow().findViewById(2131231250);
        final Button okButton = this.sealDialog.getWindow().findViewById(2131230906);
        final TextView selectedTextView = this.sealDialog.getWindow().findViewById(2131231253);
        // The project number goes into every page's image request.
        final String projectNo = AppConfig.currentBean.getParamObj().getProjectNo();

        for (int i = 0; i < data.size(); i++) {
            final SealBean.SealData item = data.get(i);
            View menu_item_sign = LayoutInflater.from(this).inflate(2131427441, (ViewGroup) null);
            TextView tvSealTimeRemain = menu_item_sign.findViewById(2131231619);
            TextView tvSealTimeAll = menu_item_sign.findViewById(2131231635);
            final ImageView imageView = menu_item_sign.findViewById(2131231153);
            TextView tvSealTitle = menu_item_sign.findViewById(2131231618);
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(2131427520, (ViewGroup) null);
            rdg.addView(radioButton);
            tvSealTitle.setText(item.getSealName());
            // The first text shows remaining uses and the second shows uses so far. For example,
            // applyTimes 10 and usedTimes 3 show 7 and 3.
            tvSealTimeRemain.setText("" + (item.getApplyTimes() - item.getUsedTimes()));
            tvSealTimeAll.setText("" + item.getUsedTimes());
            final String sealImg = item.getSealImg();
            ImageBean bean = new ImageBean(sealImg, projectNo);
            // The tag JSON is both the request body sent to downloadFileApi and the bitmap cache
            // key.
            imageView.setTag(JsonUtil.getInstance().toJson(bean));
            this.pageViews.add(menu_item_sign);
            // The seal matching the current sealId becomes the starting page, gets its image
            // loaded right away and has its radio button checked. If none matches, currentPage
            // stays 0.
            if (StringUtils.strEquals(item.getSealId(), this.sealId)) {
                this.currentPage = position;
                this.loadPageImage(position);
                radioButton.setChecked(true);
            }

            ++position;
        }

        final BaseActivity.SealPagerAdapter sealPagerAdapter = new BaseActivity.SealPagerAdapter();
        SealBean.SealData shownSeal = storeCodeBean.getData().get(this.currentPage);
        // If the starting seal is the current one, the selected label is shown in place of the OK
        // button.
        if (StringUtils.strEquals(shownSeal.getSealId(), this.sealId)) {
            // The OK button is hidden while the shown seal is already the current one.
            okButton.setVisibility(View.INVISIBLE);
            selectedTextView.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            selectedTextView.setVisibility(View.GONE);
        }

        rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 由单选按钮的 id 推算页码
                final int posi = (checkedId - 1) % BaseActivity.this.pageViews.size();
                viewPager.setCurrentItem(posi);
                SealBean.SealData checkedSeal = storeCodeBean.getData().get(posi);
                AppLog.logDebug("posi:" + posi + "data.getSealId()：" + checkedSeal.getSealId());
                if (StringUtils.strEquals(checkedSeal.getSealId(), BaseActivity.this.sealId)) {
                    // currentPage changes here only when the checked seal is the current one.
                    // onPageSelected updates it for every page.
                    BaseActivity.this.currentPage = posi;
                    okButton.setVisibility(View.INVISIBLE);
                    selectedTextView.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.VISIBLE);
                    selectedTextView.setVisibility(View.GONE);
                }

            }
        });
        View selectClose = this.sealDialog.getWindow().findViewById(2131231151);
        selectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.this.sealDialog.dismiss();
            }
        });
        viewPager.setAdapter(sealPagerAdapter);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logDebug("getCurrentItem:" + viewPager.getCurrentItem());
                BaseActivity.this.sealDialog.dismiss();
                // Closes the dialog first. The listener fires only after the server accepts the
                // seal shown on the current page.
                BaseActivity.this.applyInternetPermission(listener, data.get(viewPager.getCurrentItem()));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Images load lazily as pages are selected, and the matching radio button is
                // checked to keep both controls in step.
                BaseActivity.this.currentPage = position;
                BaseActivity.this.loadPageImage(BaseActivity.this.currentPage);
                AppLog.logDebug(">>onPageSelected:" + BaseActivity.this.currentPage);
                if (rdg.getChildAt(position) != null) {
                    ((RadioButton) rdg.getChildAt(position)).setChecked(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page count taken when the dialog is built, used by both arrow buttons below.
        final int size = this.pageViews.size();
        AppLog.logTrace(">>mposition:" + this.currentPage);
        viewPager.setCurrentItem(this.currentPage);
        this.sealDialog.getWindow().findViewById(2131231154).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page left becomes -1 and the pager stays put, so the left arrow
                // stops at the start and does not wrap.
                int left = viewPager.getCurrentItem() - 1;
                if (left == size) {
                    left = 0;
                }

                if (left > -1) {
                    viewPager.setCurrentItem(left, true);
                }

            }
        });
        this.sealDialog.getWindow().findViewById(2131231162).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right arrow wraps around. With 3 pages, moving from page 2 gives 3, which
                // equals size and becomes 0.
                int right = viewPager.getCurrentItem() + 1;
                if (right == size) {
                    right = 0;
                }

                viewPager.setCurrentItem(right, true);
            }
        });
    }

    /**
     * Reads the request JSON from the page image's tag. A cached bitmap is shown at once, and
     * otherwise an ImageLoadTask is started.
     */
    public void loadPageImage(int position) {
        View view = (View) this.pageViews.get(position);
        final ImageView imageView = view.findViewById(2131231153);
        if (imageView.getTag() != null) {
            String imageUrl = imageView.getTag().toString();
            Bitmap cachedBitmap = this.getCachedBitmap(imageUrl);
            if (cachedBitmap == null) {
                this.loadImage(imageUrl, imageView);
            } else {
                imageView.setImageBitmap(cachedBitmap);
            }
        }

    }

    /**
     * The pages are prebuilt views, so instantiateItem returns the view itself as the page key.
     * That makes the identity check in isViewFromObject match, and destroyItem only detaches the
     * view.
     */
    public class SealPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return BaseActivity.this.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) BaseActivity.this.pageViews.get(position), 0);
            return BaseActivity.this.pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) BaseActivity.this.pageViews.get(position));
        }
    }

    /**
     * 处理拍照数据并压缩
     */
    public void compressImageData(final OnCompressListener listener) {
        AsyncTaskHelper.saveImageBytes(loadingDialog, this.imageData, new FileResultCallback() {
            @Override
            public void getResult(boolean success, String path) {
                if (success) {
                    // The decoded bitmap goes through BitmapUtil.rotateBitmap with 0 and is saved
                    // over the same path before compression.
                    BitmapUtil.saveBitmap(BitmapUtil.rotateBitmap(0, BitmapFactory.decodeFile(path)), path);
                    // 压缩到 .nomedia 目录，跳过 gif
                    Luban.with(BaseActivity.this.getActivity()).load(path).ignoreBy(2048).setTargetDir(AppPaths.baseDir + File.separator + ".nomedia").filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String filePath) {
                            return !TextUtils.isEmpty(filePath) && !filePath.toLowerCase().endsWith(".gif");
                        }
                    }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(int index, Throwable e) {
                            BaseActivity.this.dismissLoading();
                            listener.onError(index, e);
                        }

                        @Override
                        public void onSuccess(int index, File file) {
                            // The listener runs before the loading dialog closes on success. On
                            // error the dialog is closed first.
                            listener.onSuccess(index, file);
                            BaseActivity.this.dismissLoading();
                        }

                        @Override
                        public void onStart() {
                            BaseActivity.loadingDialog.show();
                        }
                    }).launch();
                    // Returning here leaves the toast below for a failed save only.
                    return;
                }
                // Reached only when the image bytes could not be saved to a file.
                BaseActivity.this.dismissLoading();
                ToastUtil.show(BaseActivity.this.getActivity(), "照片处理异常");
            }
        });
    }

    /**
     * 上传拍照
     */
    public void uploadPhoto(final WebView webView, final File file, final ResultCallback callback) {
        // A compression failure goes straight to the page's JS callback and clears
        // JSBean.isUploadImage. It does not reach the ResultCallback.
        AsyncTaskHelper.compressImage(loadingDialog, file, new AsyncTaskHelper.StringResultCallback() {
            @Override
            public void getResult(boolean success, String result) {
                if (success) {
                    AsyncTaskHelper.StringResultCallback uploadCallback = new AsyncTaskHelper.StringResultCallback() {
                        @Override
                        public void getResult(boolean success, String result) {
                            if (success) {
                                // Only files inside a .nomedia folder, such as compressImageData's
                                // output, are deleted after a successful upload. Files picked from
                                // the gallery are kept.
                                if (file.getAbsolutePath().contains(".nomedia")) {
                                    KeyFileManager.deleteRecursively(file);
                                }

                                callback.onResult(result);
                            } else {
                                String failResult = JsBridgeUtil.buildStringResponse("1", result, "");
                                callback.onResult(failResult);
                            }

                        }
                    };
                    // The type argument is everything after the first dot in the name. "photo.jpg"
                    // gives "jpg", "a.b.jpg" gives "b.jpg", and a name without a dot gives the
                    // whole name.
                    AsyncTaskHelper.processJsonWithWrap(BaseActivity.loadingDialog, new AndroidToJsListBean.DataBean(1, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), result), uploadCallback);
                } else {
                    String failMsg = JsBridgeUtil.buildStringResponse("1", result, "");
                    String[] params = new String[]{failMsg};
                    JsBridgeUtil.callJs(webView, AppConfig.currentBean.getCallback(), params);
                    JSBean.isUploadImage = false;
                }

            }
        });
    }

    /**
     * 上传照片
     */
    public void postPhoto(final String base64) {
        // Sends without a callback, so only the stored result and broadcast report a success.
        this.postPhotoWithCallback(base64, (HttpHelper2.HttpCallback) null);
    }

    public void postPhotoWithCallback(final String base64, final HttpHelper2.HttpCallback callback) {
        AppLog.logDebug("postPhoto:" + base64);
        // The endpoint must be non-empty and match Patterns.WEB_URL. Otherwise nothing is sent,
        // and only a non-null callback hears about it.
        if (!TextUtil.isEmpty(this.uploadBaseFileApi) && Patterns.WEB_URL.matcher(this.uploadBaseFileApi).matches()) {
            HttpHelper2.postJsonWithDialog(this, this.uploadBaseFileApi, base64, this.token, loadingDialog, new HttpHelper2.HttpCallback() {
                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        // Network failures and non-"0" codes hand the callback the original
                        // payload rather than an error message.
                        callback.onFailure(base64);
                    }

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // Newlines and tabs are removed before parsing, and this trimmed text is
                        // what the callback receives on success.
                        String trim = response.replaceAll("\n", "").replaceAll("\t", "");
                        JSONObject object = new JSONObject(trim);
                        String code = object.getString("code");
                        if (!code.equals("0")) {
                            if (callback != null) {
                                callback.onFailure(base64);
                                return;
                            }
                        } else {
                            BaseActivity.this.uploadSuccess = true;
                            String data = object.getString("data");
                            if (!TextUtil.isEmpty(data)) {
                                // "data" is parsed as a list, and only the first entry's file URL
                                // is used. An empty list throws and ends in the catch below.
                                List<UploadResult> uploadResults = JsonUtil.getInstance().fromJsonList(data, UploadResult.class);
                                AppLog.logDebug("===========上传成功=========" + BaseActivity.this.uploadCount);
                                if (uploadResults != null) {
                                    UPImage upImage = new UPImage();
                                    upImage.setUseFileType(BaseActivity.this.useFileTypeOne ? "1" : "2");
                                    upImage.setSealCode(BaseActivity.this.sealCode);
                                    upImage.setFileName(BaseActivity.this.sealName);
                                    upImage.setApplyCode(BaseActivity.this.applyCode);
                                    upImage.setInternetCode(BaseActivity.this.jsBean.getParamObj().getInternetCode());
                                    upImage.setFileUrl(uploadResults.get(0).getFileUrl());
                                    AppConfig.stampResult = JsBridgeUtil.buildImageResponse("0", "", upImage);
                                    //发送广播通知页面
                                    Intent resultIntent = new Intent();
                                    resultIntent.setAction(AppConfig.ACTION_ZGJ);
                                    resultIntent.putExtra("ZGJ_flag", true);
                                    resultIntent.putExtra("ZGJ_flag_type", 5);
                                    sendBroadcast(resultIntent);
                                }

                                BaseActivity baseActivity = BaseActivity.this;
                                // Adds one entry for each non-empty data reply, even if the list
                                // failed to parse.
                                baseActivity.uploadedList.add(new AndroidToJsListBean.DataBean(baseActivity.useFileTypeOne, "", "", ""));
                            }

                            if (callback != null) {
                                callback.onSuccess(trim);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.logDebug("postPhoto response:" + e);
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure("解析异常");
                            return;
                        }
                    }

                }
            });
        } else if (callback != null) {
            callback.onFailure("uploadUrl解析异常:" + this.uploadBaseFileApi);
        }
    }

    /**
     * 视频压缩
     */
    public void compressVideo(String originalVideoPath) {
        // Compresses into a time-stamped mp4 under the cache dir. Only onSuccess() acts, by uploading that
        // file; the other callbacks do nothing.
        final String compressVideoPath = FileUtil.getCacheDirPath() + "/WisdomSeal/Video/" + TimeUtil.getTimeStamp() + "_videoCompress.mp4";
        VideoCompress.compressVideoMedium(originalVideoPath, compressVideoPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float percent) {
            }

            @Override
            public void onSuccess() {
                BaseActivity.this.uploadVideo(compressVideoPath);
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * The activity is marked inactive only when the app has gone to the background and the
     * orientation setting is 1.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppLog.logDebug("===onStop=======");
        if (!GesturePasswordHelper.isAppInForeground(this) && AppSettings.screenOrientation == 1) {
            this.active = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another activity may have replaced the shared dialog. Recreating it here binds it to
        // this activity unless one is showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            this.showSealDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops only the soft references. Image tasks that are still running can add entries
        // afterwards.
        this.bitmapCache.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only when the app's orientation setting is 1.
        if (AppSettings.screenOrientation == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Registers this activity with AsyncTaskHelper before any compression or upload can run.
        AsyncTaskHelper.setActivity(this);
        // This also creates the shared loading dialog, so loadingDialog belongs to this activity
        // after onCreate.
        this.initSealParams();
    }

    /**
     * Called only after applyInternetPermission gets code "0" for the chosen seal.
     */
    public interface SealSelectListener {
        void onSealSelected(SealBean.SealData sealData);
    }
}
