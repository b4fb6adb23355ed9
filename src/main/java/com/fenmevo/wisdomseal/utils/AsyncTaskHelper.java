/*
 * Runs app work off the UI thread with AsyncTask subclasses: saving image bytes, writing decoded
 * PDF data, posting data over HTTP, compressing and Base64-encoding images, encoding objects to
 * bridge JSON, reading a file into a bridge payload, and sending numbered commands to the seal
 * through TTCBLEManage. Each public starter stores its callback, and often a dialog, in static
 * fields and then executes a new task. The task's doInBackground does the work, and its
 * onPostExecute runs on the UI thread, where most tasks dismiss the dialog and report to the
 * stored callback. Callbacks, dialog and option flags are shared statics, so setters such as
 * setFixRotation, setDeleteAfterCompress, setStampDelay and setActivity must run before the
 * starter they affect. A task reports to whatever callback the field holds when it finishes.
 */
package com.fenmevo.wisdomseal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import bitmap.BitmapUtil;
import config.AppConfig;
import config.AppPaths;
import listener.FileResultCallback;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.shjysoft.zgj.TTCBLEManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 异步任务辅助类
 * 封装常用的异步任务模式：文件处理、JSON数据处理、设备通信等
 */
public abstract class AsyncTaskHelper {

    /**
     * One-shot rotation flag for ImageCompressTask, which clears it on every run whether or not
     * rotation succeeded; compressImageWithQuality sets it for a single call.
     */
    public static boolean rotate90;

    /**
     * Receives results from compression, JSON encoding and Base64DataTask; each starter overwrites
     * it, so a task reports to whichever callback is stored when its onPostExecute runs.
     */
    private static StringResultCallback callback;
    /**
     * Device-command callback, replaced by both device starters; it may be null, which the command
     * task checks before calling it.
     */
    private static ZgjResultCallback zgjCallback;
    /**
     * Shared progress dialog; starters that take a dialog replace it, while startDeviceCommand,
     * writePdf and transferData leave the previous one in place.
     */
    private static Dialog progressDialog;
    /**
     * Written by SaveImageTask on the background thread and read in its onPostExecute, so it holds
     * the path of the last save attempt even when writing failed.
     */
    private static String savedImagePath;
    /**
     * Receives results from SaveImageTask, PdfWriteTask and DataTransferTask.
     */
    private static FileResultCallback fileCallback;

    /**
     * Chooses between the bridge envelope and plain JSON in ResponseEncodeTask; each processJson
     * starter sets it before executing.
     */
    private static boolean wrapResponse = true;
    /**
     * Delay in seconds, multiplied by 1000 for device calls that take milliseconds; for example
     * setStampDelay(3) sends 3000 for commands 6, 13, 24 and 26, and the value stays until
     * changed.
     */
    private static int stampDelaySeconds;

    /**
     * Deleted after a successful compression only when deleteAfterCompress is true; the task
     * resets neither, so the pair stays active for later compressions.
     */
    private static File tempFile;
    private static boolean deleteAfterCompress;
    /**
     * When true, the next compression mirrors the image first and then clears this flag.
     */
    private static boolean fixRotation;
    /**
     * Used only to detect a destroyed Activity before a device-command result is delivered.
     */
    private static Activity activity;

    // ====================== 任务类定义 ======================

    /**
     * 文件存储任务
     * 在后台线程将字节数组写入文件，完成后在 UI 线程回调结果
     */
    static class SaveImageTask extends AsyncTask<byte[], Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(byte[]... params) {
            FileOutputStream fos = null;
            try {
                // The target folder is named .nomedia and is created as a directory when absent;
                // if it cannot be created, opening the stream throws and the task returns false.
                File picFile = new File(AppPaths.baseDir, ".nomedia");
                if (!picFile.exists()) {
                    picFile.mkdirs();
                }
                // The file is named from TimeUtil's timestamp, as IMG_<timestamp>.jpg inside that
                // folder.
                savedImagePath = picFile.getAbsolutePath() + File.separator + "IMG_" + TimeUtil.getTimeStamp() + ".jpg";
                File file = new File(savedImagePath);

                try {
                    fos = new FileOutputStream(file);
                    // Only the first byte array passed to execute is written.
                    fos.write(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logDebug("SaveFileAsyn:" + e);
                    // Returning here still runs the finally block, which closes the stream if it
                    // was opened.
                    return false;
                }
            } finally {
                // 确保流能够被关闭
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppLog.logDebug("IOException:" + e);
                        // A close failure returns false from finally, which replaces any earlier
                        // return value.
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed only if still showing; the callback then gets the success
            // flag and savedImagePath.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            fileCallback.getResult(result, savedImagePath);
            super.onPostExecute(result);
        }
    }

    /**
     * PDF写入任务
     * 将Base64编码的PDF数据解码后写入文件
     */
    static class PdfWriteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the Base64 payload and params[1] the file name, in the order writePdf
            // passes them.
            String fileName = params[1];
            AppLog.logDebug("========fileName=====：" + fileName);

            String pdfDir = FileUtil.getCacheDirPath() + "/WisdomSeal/pdf/";
            String filePath = pdfDir + fileName;
            // Rejects a null name and any name that resolves outside the pdf folder: "a.pdf"
            // passes, while "../a.pdf" or an empty name, which resolves to the folder itself,
            // returns null.
            if (fileName == null || !isInsideDir(new File(pdfDir), new File(filePath))) {
                return null;
            }
                // Decoding happens on this background thread, and a write that reports failure
                // also yields null.
                if (FileUtil.writeFile(filePath, Base64Utils.decodeBase64(params[0]))) {
                    return filePath;
                }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty path maps to failure with a fixed message; otherwise the callback
            // gets the written path. No dialog is touched here.
            if (TextUtils.isEmpty(result)) {
                fileCallback.getResult(false, "文件写入失败");
            } else {
                fileCallback.getResult(true, result);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 数据传输任务
     * 在后台线程执行数据传输请求
     */
    static class DataTransferTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL and params[1] the body, as transferData passes them.
            return HttpUtil.post(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Null and empty responses are both reported as a transfer failure.
            if (!TextUtils.isEmpty(result)) {
                fileCallback.getResult(true, result);
            } else {
                fileCallback.getResult(false, "数据传输异常");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 图片压缩任务
     * 在后台线程执行图片压缩、旋转校正和Base64编码
     */
    static class ImageCompressTask extends AsyncTask<File, Void, String> {

        @Override
        protected String doInBackground(File... params) {
            String base64Result = null;
            File imageFile = params[0];

            // 处理图片方向，修正可能存在的旋转问题
            boolean success = true;
            // Mirroring runs once per setFixRotation(true), because the flag is cleared right
            // after.
            if (fixRotation) {
                success = BitmapUtil.mirrorImage(imageFile);
                fixRotation = false;
            }

            // When both steps run, success reflects only the rotation, since this assignment
            // replaces the mirror result.
            if (rotate90) {
                success = BitmapUtil.rotateImage(90, imageFile);
            }

            // Cleared on every run, so a rotation request never carries over to the next
            // compression.
            rotate90 = false;

            // 图片处理后执行压缩流程
            if (success) {
                // compressImage returns a path; its size is logged in kilobytes by integer
                // division, so a file under 1024 bytes logs 0, and the file is then read as
                // Base64.
                String imagePath = BitmapUtil.compressImage(imageFile.getPath());
                File compressedFile = new File(imagePath);
                AppLog.logDebug("压缩图片路径：" + compressedFile.length() / 1024 + "kb");
                base64Result = BitmapUtil.readFileAsBase64(compressedFile);
            } else {
                // 图片处理失败时仍按原图路径压缩
                String imagePath = BitmapUtil.compressImage(params[0].getPath());
                File originalFile = new File(imagePath);
                AppLog.logDebug("压缩图片路径：" + originalFile.length() / 1024 + "kb");
                base64Result = BitmapUtil.readFileAsBase64(originalFile);
            }

            // Base64编码成功后尝试清理遗留的临时数据文件
            if (base64Result != null && !base64Result.isEmpty()) {
                // Cleanup needs a non-empty Base64 result, the delete flag and a non-null file;
                // the file removed is tempFile, not the compressed image.
                if (deleteAfterCompress && tempFile != null) {
                    KeyFileManager.deleteRecursively(tempFile);
                }
            }

            return base64Result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A stored dialog is dismissed without a showing check; a null or empty result is
            // reported as a processing failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null && !result.isEmpty()) {
                callback.getResult(true, result);
            } else {
                callback.getResult(false, "数据处理异常");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * JS响应编码任务
     * 将数据对象封装成前端可消费的JSON
     */
    static class ResponseEncodeTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // wrapResponse is read only when this runs in the background, so a later processJson
            // call made before then switches the mode for this task too.
            if (wrapResponse) {
                // Wraps params[0] in the bridge envelope with code "0" and message "success".
                return JsBridgeUtil.buildJsResponse("0", "success", params[0]);
            } else {
                // Plain serialization of params[0], with no envelope.
                return JsonUtil.getInstance().toJson(params[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.isEmpty()) {
                callback.getResult(false, "数据处理异常");
            } else {
                callback.getResult(true, result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 设备通信任务
     * 处理智能印章的各种操作命令（连接、断开、开关章盖、盖章等）
     * 异步执行设备指令，完成后回调通知调用方
     */
    static class DeviceCommandTask extends AsyncTask<Integer, Void, ZGJBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ZGJBean doInBackground(Integer... params) {
            // params[0] is the command code; codes not handled below, for example 8, 9, 10 or 18,
            // leave json null.
            AppLog.logDebug("[AsyncTaskUtils] ZGJControl doInBackground: " + params[0]);
            String json = null;

            // 根据命令类型分发到相应的设备操作方法
            if (params[0] == 0) {
                try {
                    AppLog.logDebug("connectDevice----macAddress:" + AppConfig.macAddress);
                    json = TTCBLEManage.getInstance().connectDevice(AppConfig.macAddress, AppConfig.lefty.getAppKey());
                    AppLog.logDebug("ZGJControl conn json:" + json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (params[0] == 1) {
                json = TTCBLEManage.getInstance().outStretchSeal();
            } else if (params[0] == 2) {
                json = TTCBLEManage.getInstance().openLid();
            } else if (params[0] == 3 || params[0] == 4) {
                json = TTCBLEManage.getInstance().commonStamp();
            } else if (params[0] == 5) {
                // Renames the seal with the name held in AppConfig.currentBean's parameter object.
                json = TTCBLEManage.getInstance().updateSealName(AppConfig.currentBean.getParamObj().getSealName());
            } else if (params[0] == 6) {
                // stampDelaySeconds is converted to milliseconds here and for codes 13, 24 and 26.
                json = TTCBLEManage.getInstance().stampWithTime(stampDelaySeconds*1000);
            } else if (params[0] == 7) {
                json = TTCBLEManage.getInstance().stampWithshockDetection();
            } else if (params[0] == 11) {
                json = TTCBLEManage.getInstance().infraredDetection();
            } else if (params[0] == 12) {
                json = TTCBLEManage.getInstance().infraredStamp();
            } else if (params[0] == 13 ) {
                // Codes 13 and 24 both issue infraredStampWithTime with the same delay.
                json = TTCBLEManage.getInstance().infraredStampWithTime(stampDelaySeconds*1000);
            } else if (params[0] == 14) {
                json = TTCBLEManage.getInstance().continuedStamp();
            } else if (params[0] == 15) {
                json = TTCBLEManage.getInstance().closeExitSeal(100L);
            } else if (params[0] == 16) {
                json = TTCBLEManage.getInstance().openShockDetect() ;
            } else if (params[0] == 17) {
                json = TTCBLEManage.getInstance().closeShockDetect() ;
            } else if (params[0] == -1) {
                // Disconnect is skipped when no MAC address is stored; returning null makes
                // onPostExecute report failure.
                if (TextUtil.isEmpty(AppConfig.macAddress)) {
                    return null;
                }
                json = TTCBLEManage.getInstance().disConnectDevice();
            } else if (params[0] == 19 ) {
                // Codes 19 and 20 call handlerLock with 1 and 0, and codes 21 and 22 do the same
                // with autoLock.
                json = TTCBLEManage.getInstance().handlerLock(1);
            } else if (params[0] == 20 ) {
                json = TTCBLEManage.getInstance().handlerLock(0);
            } else if (params[0] == 21 ) {
                json = TTCBLEManage.getInstance().autoLock(1);
            } else if (params[0] == 22 ) {
                json = TTCBLEManage.getInstance().autoLock(0);
            } else if (params[0] == 23 ) {
                json = TTCBLEManage.getInstance().useLockComplete();
            } else if (params[0] == 24 ) {
                json = TTCBLEManage.getInstance().infraredStampWithTime(stampDelaySeconds*1000);
            }else if (params[0] == 25 ) {
                json = TTCBLEManage.getInstance().longPressOutTime(1);
            }else if (params[0] == 26 ) {
                json = TTCBLEManage.getInstance().setLongPressTime(stampDelaySeconds*1000);
            }else if (params[0] == 27 ) {
                json = TTCBLEManage.getInstance().showQrCodeWithString(10000);
            }

            // The device reply is JSON text, parsed into ZGJBean with fastjson.
            return JSON.parseObject(json, ZGJBean.class);
        }

        @Override
        protected void onPostExecute(ZGJBean result) {
            // Activity已销毁时在UI线程关闭对话框
            dismissDialogOnDestroyed();
            if (result != null) {
                AppLog.logDebug("zgjResult--->" + result.getContent());
                AppLog.logDebug("zgjResult getErrorCode--->" + result.getErrorCode());
                if (zgjCallback != null) {
                    // Status "1" or "1103" counts as success; any other status, including null, is
                    // passed on as failure together with the bean.
                    boolean success = TextUtils.equals(result.getStatus(), "1") || TextUtils.equals(result.getStatus(), "1103");
                    zgjCallback.getResult(success, result);
                }
            } else {
                // A null bean, from a skipped disconnect or a missing reply, becomes a placeholder
                // whose content says failure.
                ZGJBean bean = new ZGJBean();
                bean.setContent("失败");
                if (zgjCallback != null) {
                    zgjCallback.getResult(false, bean);
                }
            }
            super.onPostExecute(result);
        }
    }


    // ====================== 回调接口定义 ======================

    public interface StringResultCallback {
        /**
         * success separates a result string from a failure message; both arrive on the UI thread
         * from onPostExecute.
         */
        void getResult(boolean success, String result);
    }

    public interface ZgjResultCallback {
        /**
         * On failure the bean is either the device reply or a placeholder, so it is never null.
         */
        void getResult(boolean success, ZGJBean result);
    }

    // ====================== 公开工具方法 ======================

    public static void writePdf(final String base64Data, String fileName,
                                FileResultCallback callback) {
        // No dialog is involved; only the file callback is replaced before the task starts.
        fileCallback = callback;
        new PdfWriteTask().execute(base64Data, fileName);
    }

    public static void saveImageBytes(Dialog dialog, final byte[] imageBytes,
                                       FileResultCallback callback) {
        progressDialog = dialog;
        fileCallback = callback;
        new SaveImageTask().execute(imageBytes);
    }

    public static void transferData(final String url, final String data,
                                     FileResultCallback callback) {
        fileCallback = callback;
        new DataTransferTask().execute(url, data);
    }

    public static void compressImage(Dialog dialog, File imageFile,
                                      StringResultCallback callback) {
        progressDialog = dialog;
        AsyncTaskHelper.callback = callback;
        new ImageCompressTask().execute(imageFile);
    }

    public static void compressImageWithQuality(boolean rotate90, Dialog dialog,
                                                 File imageFile, StringResultCallback callback) {
        // Sets the one-shot rotation flag and delegates; the task clears the flag once it has run.
        AsyncTaskHelper.rotate90 = rotate90;
        compressImage(dialog, imageFile, callback);
    }

    public static void processJsonWithWrap(Dialog dialog, Object data,
                                            StringResultCallback callback) {
        progressDialog = dialog;
        AsyncTaskHelper.callback = callback;
        wrapResponse = true;
        new ResponseEncodeTask().execute(data);
    }

    public static void processJsonWithoutWrap(Dialog dialog, Object data,
                                               StringResultCallback callback) {
        progressDialog = dialog;
        AsyncTaskHelper.callback = callback;
        wrapResponse = false;
        new ResponseEncodeTask().execute(data);
    }

    public static void dismissProgress() {
        // Dismisses whichever dialog was stored last, through DialogUtils.
        DialogUtils.dismissSafely(progressDialog);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." segments and symbolic links before the comparison.
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops sibling prefixes: with base /c/pdf, /c/pdf2/a.pdf does
            // not match, and /c/pdf itself is excluded.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private static void dismissDialogOnDestroyed() {
        // Needs both a stored Activity from setActivity and a stored dialog.
        if (activity != null && progressDialog != null) {
            if (activity.isDestroyed()) {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                // Runnable at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    public static void startDeviceCommand(int commandCode, ZgjResultCallback callback) {
        // Leaves progressDialog unchanged, so a dialog from an earlier call is the one
        // dismissDialogOnDestroyed may close.
        zgjCallback = callback;
        new DeviceCommandTask().execute(commandCode);
    }

    public static void startDeviceCommandWithDialog(Dialog dialog, int commandCode,
                                                     ZgjResultCallback callback) {
        progressDialog = dialog;
        zgjCallback = callback;
        new DeviceCommandTask().execute(commandCode);
    }

    /**
     * 标记压缩完成后是否删除临时文件
     */
    public static void setDeleteAfterCompress(boolean shouldDelete, File fileToDelete) {
        // Both values persist until this is called again, because ImageCompressTask reads them
        // without clearing.
        deleteAfterCompress = shouldDelete;
        tempFile = fileToDelete;
    }

    public static void setFixRotation(boolean shouldFix) {
        fixRotation = shouldFix;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    /**
     * 设置延时盖章类指令使用的时长
     */
    public static void setStampDelay(final int delaySeconds) {
        stampDelaySeconds = delaySeconds;
    }

    /**
     * 读取文件并Base64编码,加入要包含的字段，用于js回调
     */
    public static void encodeAndUpload(Dialog dialog, String pzlxCode, String pzlxName, String fileName,
                                        final String base64Data, StringResultCallback callback) {
        progressDialog = dialog;
        AsyncTaskHelper.callback = callback;
        // Arguments go in the order pzlxCode, fileName, pzlxName, base64Data, which is the params
        // order Base64DataTask reads.
        new Base64DataTask().execute(pzlxCode, fileName, pzlxName, base64Data);
    }

    static class Base64DataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            // The file at params[0] is read, and its bytes are encoded without line breaks.
            final byte[] bytes = FileUtil.readFileByte(params[0]);
            data = Base64Utils.encodeBytesBase64(bytes);
            // The bean takes params[1], params[2], the encoded data, params[3] and null, in that
            // order; buildDataResponse wraps it with code "0".
            AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(params[1], params[2], data, params[3], null);
            return JsBridgeUtil.buildDataResponse("0", "success", dataBean);
        }

        @Override
        protected void onPostExecute(String result) {
            // A stored dialog is dismissed unconditionally; an empty result is then reported as a
            // processing failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.isEmpty()) {
                callback.getResult(false, "数据处理异常");
            } else {
                callback.getResult(true, result);
            }
            super.onPostExecute(result);
        }
    }
}
