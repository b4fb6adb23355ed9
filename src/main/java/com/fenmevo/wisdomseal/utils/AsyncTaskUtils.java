/*
 * Runs file encoding, JSON conversion, file writes, HTTP requests and BLE seal-device commands on
 * AsyncTask background threads, then returns each result on the main thread through a callback
 * interface. Each public entry point stores its dialog and callback in static fields and starts
 * one task class, whose onPostExecute reads those fields again, so a second call before the first
 * task finishes replaces the dialog and callback the first will use. Flags such as mirror, rotate,
 * delete and signTime are static too and must be set before the call they should affect. Device
 * commands go through the TTCBLEManage singleton and their JSON replies are parsed into ZGJBean.
 */
package com.fenmevo.wisdomseal.utils;

import bitmap.BitmapUtil;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.data.Constants;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.interfaceutils.GetResult;
import com.shjysoft.zgj.TTCBLEManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 异步获取文件及数组Base64
 */
public class AsyncTaskUtils {
    /**
     * Shared by every task and dismissed when a task finishes; entry points that take no dialog
     * leave the previously stored one in place, so that one can still be dismissed.
     */
    private static Dialog loadingView;
    private static GetBase64String getBase64String;
    private static GetResult resultInterface;
    /**
     * ZGJControl uses zgjResult and ZGJControlWithShowQR uses showQRResult, so the two device task
     * kinds do not overwrite each other's callback.
     */
    private static GetZGJResult zgjResult, showQRResult;
    /**
     * Not reset after a run, so once enabled, deletion of deletFile repeats after every successful
     * encode until isDeleteFile(false, ...) is called.
     */
    private static boolean isDeleteFile;
    private static File deletFile;
    /**
     * Chosen by toJsString or beanToJSON just before ToJsStringAsy starts, and read only when that
     * task runs.
     */
    private static boolean isToJs = true;
    private static boolean toMirrorFile;   //是否镜像翻转
    private static Activity mActivity;
    /**
     * Cleared in the background after every encode, whether or not rotation succeeded, so it must
     * be set again for each rotated image.
     */
    public static boolean isAngle;   //是否旋转90度
    /**
     * Multiplied by 1000 before it reaches the timed device calls; for example, 3 becomes 3000.
     */
    private static int signTime;
    /**
     * Written by SaveFileAsyn on the background thread and read back in its onPostExecute to
     * report the saved path.
     */
    private static String imagePath;

    /**
     * dialogDismiss checks this activity, so ZGJControl cannot dismiss its dialog until an
     * activity is set here.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Dismisses the shared dialog only when it exists and is showing, so repeated calls do no
     * harm.
     */
    public static void dismissDialog() {
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    /**
     * Encodes the file to base64 off the main thread and delivers it to callback on the main thread. Any
     * mirror, rotate or delete flags set beforehand apply to this run.
     */
    public static void fileToBase(Dialog dialog, File file, GetBase64String callback) {
        loadingView = dialog;
        getBase64String = callback;
        new FileToBase64Asy().execute(file);
    }

    /**
     * Sets isAngle before delegating, so with isFlag true the image is rotated 90 degrees before
     * it is encoded.
     */
    public static void fileToBase(boolean isFlag, Dialog dialog, File file, GetBase64String callback) {
        isAngle = isFlag;
        fileToBase(dialog, file, callback);
    }

    public static void setIsAngle(boolean isFlag) {
        isAngle = isFlag;
    }

    public static void isDeleteFile(boolean delete, File file) {
        isDeleteFile = delete;
        deletFile = file;
    }

    public static void toMirrorRotation(boolean mirror) {
        toMirrorFile = mirror;
    }

    /**
     * Wraps the object in the JS response envelope with code "0" and message "success".
     */
    public static void toJsString(Dialog dialog, Object obj, GetBase64String callback) {
        loadingView = dialog;
        getBase64String = callback;
        isToJs = true;
        new ToJsStringAsy().execute(obj);
    }

    /**
     * Serializes the object to plain JSON without the JS envelope.
     */
    public static void beanToJSON(Dialog dialog, Object obj, GetBase64String callback) {
        loadingView = dialog;
        getBase64String = callback;
        isToJs = false;
        new ToJsStringAsy().execute(obj);
    }

    /**
     * 文件编码为base64并封装为jsbean字符串数据
     *
     * @param dialog 加载框
     * @param param  参数
     */
    public static void fileToJsString(Dialog dialog, String param, String notifyID, String fileName, String processID, GetBase64String callback) {
        loadingView = dialog;
        getBase64String = callback;
        // FileToStringAsy reads its strings by position as path, fileName, notifyID, processID,
        // which is a different order from this method's parameters.
        new FileToStringAsy().execute(param, fileName, notifyID, processID);
    }

    /**
     * 众铖捷控制接口回调
     *
     * @param dialog 加载框
     * @param what   蓝牙指令
     */
    public static void toZGJControl(Dialog dialog, int what, GetZGJResult callback) {
        loadingView = dialog;
        zgjResult = callback;
        new ZGJControl().execute(what);
    }

    /**
     * Stores no dialog, so dialogDismiss acts on whatever dialog an earlier call left in
     * loadingView.
     */
    public static void toZGJControl(int what, GetZGJResult callback) {
        zgjResult = callback;
        new ZGJControl().execute(what);
    }


    public static void setSignTime(int time) {
        signTime = time;
    }

    private static void dialogDismiss() {
        // Skips the dismiss when no activity is set or it is destroyed; otherwise the dismiss is
        // posted to that activity's UI thread.
        if (null != mActivity && loadingView != null && !mActivity.isDestroyed()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != loadingView && loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The command is passed on as the QR display duration, with 0 replaced by 100.
     */
    public static void toZGJControlWithShowQR(int what, GetZGJResult callback) {
        showQRResult = callback;
        new ZGJControlWithShowQR().execute(what);
    }

    /**
     * base is decoded from base64 and written to fileName under the app's pdf folder; the written
     * path comes back through callback.
     */
    public static void getPDFFileView(String base, String fileName, GetResult callback) {
        resultInterface = callback;
        new WritePDFAsyn().execute(base, fileName);
    }

    public static void getUpdateMessage(String url, String json, GetResult callback) {
        resultInterface = callback;
        new UpdateAppAsyn().execute(url, json);
    }


    static class FileToStringAsy extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String param = strings[0];
            String fileName = strings[1];
            String notifyCpl = strings[2];
            String processId = strings[3];
            // Reads the whole file into memory, encodes it as base64 and places it in the data
            // bean beside the name and IDs.
            byte[] bytes = FileUtil.readFileByte(param);
            String base64 = com.fenmevo.sdk.common.Base64Utils.getFromBASE64StringEncode(bytes);
            return JsToUtils.androidToJsBean("0", "success", new AndroidToJsListBean.DataBean(fileName, notifyCpl, base64, processId));
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadingView != null) {
                loadingView.dismiss();
            }
            // An empty result is reported as failure with a fixed message; any other string is
            // passed on as success.
            if (s.isEmpty()) {
                getBase64String.getResult(false, "数据处理异常");
            } else {
                getBase64String.getResult(true, s);
            }
            super.onPostExecute(s);
        }
    }

    static class ToJsStringAsy extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... objects) {
            // isToJs is read when this background method runs, not when the task was created.
            if (isToJs) {
                return JsToUtils.androidToJs("0", "success", objects[0]);
            } else {
                return JsonUtil.getInstance().toJson(objects[0]);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadingView != null) {
                loadingView.dismiss();
            }
            if (s.isEmpty()) {
                getBase64String.getResult(false, "数据处理异常");
            } else {
                getBase64String.getResult(true, s);
            }
            super.onPostExecute(s);
        }
    }

    /**
     * 图片转base64工具类
     */
    static class FileToBase64Asy extends AsyncTask<File, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(File... files) {
            String ret = "";
            boolean isTo = true;
            File mFile = files[0];

            // The mirror flag is cleared only after a mirror was requested, so it applies to
            // exactly one encode.
            if (toMirrorFile) {
                isTo = BitmapUtil.mirrorImage(mFile);    //镜像翻转
                toMirrorFile = false;
            }
            if (isAngle) {
                // If mirroring failed but rotation succeeds, isTo ends up true, because rotation
                // overwrites the mirror result.
                isTo = BitmapUtil.rotateImage(90, mFile);   //旋转90度
            }
            isAngle = false;    //不论是否成功，都设置为false,保证下次使用区分

            // Both branches read the same file, so a failed mirror or rotate still produces base64
            // of the file in its current state.
            if (isTo) {
                ret = BitmapUtil.readFileAsBase64(mFile);
            } else {
                ret = BitmapUtil.readFileAsBase64(files[0]);
            }
            // The file is deleted only after a non-empty encode, so a failed read keeps the file.
            if (!ret.isEmpty() && isDeleteFile) {
                if (deletFile != null) {
                    KeyFileManager.deleteRecursively(deletFile);
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            if (loadingView != null) {
                loadingView.dismiss();
            }
            if (s.isEmpty()) {
                getBase64String.getResult(false, "数据处理异常");
            } else {
                getBase64String.getResult(true, s);
            }
            super.onPostExecute(s);
        }
    }

    public interface GetBase64String {
        void getResult(boolean isBack, String content);
    }


    static class ZGJControl extends AsyncTask<Integer, Void, ZGJBean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ZGJBean doInBackground(Integer... command) {
            AppLog.logDebug("[AsyncTaskUtils] ZGJControl doInBackground: " + command[0]);
            String zgjcontent = null;
            // Each integer code selects one device operation; codes 3 and 4 both request a common
            // stamp, and a code that matches no branch leaves zgjcontent null.
            if (command[0] == 0) {
                try {
                    AppLog.logDebug("connectDevice----macAddress:" + RequestConfiger.macAddress);
                    // Connecting uses the stored MAC address and app key; an exception is only
                    // printed, leaving the content null.
                    zgjcontent = TTCBLEManage.getInstance().connectDevice(RequestConfiger.macAddress, RequestConfiger.lefty.getAppKey());
                    AppLog.logDebug("ZGJControl conn json:" + zgjcontent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (command[0] == 1) {
                zgjcontent = TTCBLEManage.getInstance().outStretchSeal();
            } else if (command[0] == 2) {
                zgjcontent = TTCBLEManage.getInstance().openLid();
            } else if (command[0] == 3) {
                zgjcontent = TTCBLEManage.getInstance().commonStamp();   //普通压印
            } else if (command[0] == 4) {
                zgjcontent = TTCBLEManage.getInstance().commonStamp();   //普通压印
            } else if (command[0] == 5) {   //修改印章名称
                zgjcontent = TTCBLEManage.getInstance().updateSealName(RequestConfiger.jsToBean.getParamObj().getSealName());
            } else if (command[0] == 6) {   //抖动压印
                // Timed stamp duration comes from signTime; a signTime of 2 passes 2000.
                zgjcontent = TTCBLEManage.getInstance().stampWithTime(signTime * 1000);
            } else if (command[0] == 7) {   //震动盖章
                zgjcontent = TTCBLEManage.getInstance().stampWithshockDetection();
            } else if (command[0] == 11) {   //红外检测
                zgjcontent = TTCBLEManage.getInstance().infraredDetection();
            } else if (command[0] == 12) {   //红外
                zgjcontent = TTCBLEManage.getInstance().infraredStamp();
            } else if (command[0] == 13) {   //红外抖动
                zgjcontent = TTCBLEManage.getInstance().infraredStampWithTime(signTime * 1000);
            } else if (command[0] == 14) {   //持续用印
                zgjcontent = TTCBLEManage.getInstance().continuedStamp();
            } else if (command[0] == 15) {
                // Passes a fixed 100L to closeExitSeal.
                zgjcontent = TTCBLEManage.getInstance().closeExitSeal(100L);
            } else if (command[0] == 16) {  //开启震动检测
                zgjcontent = TTCBLEManage.getInstance().openShockDetect();
            } else if (command[0] == 17) {   //关闭震动检测
                zgjcontent = TTCBLEManage.getInstance().closeShockDetect();
            } else if (command[0] == -1) {
                // With no stored MAC address, disconnect is skipped and null is returned, which
                // onPostExecute turns into a failure bean.
                if (TextUtil.isEmpty(RequestConfiger.macAddress)) {
                    return null;
                }
                zgjcontent = TTCBLEManage.getInstance().disConnectDevice();
            } else if (command[0] == 19) {   //开启手柄锁定
                zgjcontent = TTCBLEManage.getInstance().handlerLock(1);
            } else if (command[0] == 20) {   //关闭手柄锁定
                zgjcontent = TTCBLEManage.getInstance().handlerLock(0);
            } else if (command[0] == 21) {   //开启自动锁定
                zgjcontent = TTCBLEManage.getInstance().autoLock(1);
            } else if (command[0] == 22) {   //关闭自动锁定
                zgjcontent = TTCBLEManage.getInstance().autoLock(0);
            } else if (command[0] == 23) {   //手柄使用完成
                zgjcontent = TTCBLEManage.getInstance().useLockComplete();
            } else if (command[0] == 24) {   //手柄红外盖章
                zgjcontent = TTCBLEManage.getInstance().infraredStampWithTime(signTime * 1000);
            } else if (command[0] == 25) {   //手柄长按
                zgjcontent = TTCBLEManage.getInstance().longPressOutTime(1);
            } else if (command[0] == 26) {   //手柄长按模式时间
                zgjcontent = TTCBLEManage.getInstance().setLongPressTime(signTime * 1000);
            } else if (command[0] == 27) {   //展示码接口
                // Shows the QR code with 1000 * 10, so 10000 is passed.
                zgjcontent = TTCBLEManage.getInstance().showQrCodeWithString(1000 * 10);
            }
            // The device reply is JSON, parsed into ZGJBean here on the background thread.
            return JSON.parseObject(zgjcontent, ZGJBean.class);
        }

        @Override
        protected void onPostExecute(ZGJBean zgjBean) {
            // Posted to the UI thread through the stored activity, so the dialog can close even
            // when loadingView was stored by an earlier call.
            dialogDismiss();
            if (zgjBean != null) {
                AppLog.logDebug("zgjResult--->" + zgjBean.getContent());
                AppLog.logDebug("zgjResult getErrorCode--->" + zgjBean.getErrorCode());
                if (zgjResult != null) {
                    // Success means the reply's status field equals "1"; any other status goes to
                    // the callback as failure together with the bean.
                    if (zgjBean != null && TextUtils.equals(zgjBean.getStatus(), "1")) {   //返回成功
                        zgjResult.getResult(true, zgjBean);
                    } else {
                        zgjResult.getResult(false, zgjBean);
                    }
                }
            } else {
                // With no parsed reply, a bean whose content is "失败" is created so the callback
                // still gets a non-null bean.
                zgjBean = new ZGJBean();
                zgjBean.setContent("失败");
                zgjResult.getResult(false, zgjBean);
            }
            super.onPostExecute(zgjBean);
        }
    }

    /**
     * 众诚捷接口是否成功，需要先在接口返回的数据中判断
     * content ,解析成ZGJBean中的ZGJContentBean
     */
    public interface GetZGJResult {
        void getResult(boolean isSuccess, ZGJBean zgjBean);
    }


    /**
     * 设备展示二维码
     */
    static class ZGJControlWithShowQR extends AsyncTask<Integer, Void, ZGJBean> {


        @Override
        protected ZGJBean doInBackground(Integer... command) {
            Log.e("hexy", "[AsyncTaskUtils] ZGJControlWithShowQR");

            String zgjcontent = null;
            // Code 0 becomes 100; any other value is passed unchanged as the display argument.
            if (command[0] == 0) {
                zgjcontent = TTCBLEManage.getInstance().showQrCodeWithString(100);

            } else {
                zgjcontent = TTCBLEManage.getInstance().showQrCodeWithString(command[0]);
            }
            return JSON.parseObject(zgjcontent, ZGJBean.class);
        }

        @Override
        protected void onPostExecute(ZGJBean zgjBean) {


            // Unlike ZGJControl, this task dismisses no dialog, and with no parsed reply it passes
            // a null bean to the failure callback.
            if (showQRResult != null) {
                Log.i("hexy", "zgjResult--->" + (zgjBean != null ? zgjBean.getContent() : null));
                if (zgjBean != null && TextUtils.equals(zgjBean.getStatus(), "1")) {   //返回成功
                    showQRResult.getResult(true, zgjBean);
                } else {
                    showQRResult.getResult(false, zgjBean);
                }
            }
            super.onPostExecute(zgjBean);
        }
    }

    static class WritePDFAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The PDF folder is fixed under the SD path; fileName is appended directly, so a name
            // like "../x.pdf" would point outside it.
            String folder = FileUtil.getSDPath() + "/WisdomSeal/pdf/";
            String url = folder + strings[1];
            // For example, "../x.pdf" resolves outside the folder, so null is returned and the
            // callback receives "文件写入失败".
            if (!isInsideFolder(folder, url)) {
                return null;
            }
            boolean isWrite = FileUtil.writeFile(url, com.fenmevo.sdk.common.Base64Utils.getFromBASE64Byte(strings[0]));
            if (isWrite) {
                return url;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (TextUtils.isEmpty(s)) {
                resultInterface.getResult(false, "文件写入失败");
            } else {
                resultInterface.getResult(true, s);
            }
            super.onPostExecute(s);
        }

        private static boolean isInsideFolder(String folder, String path) {
            try {
                String dir = new File(folder).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                // Both paths are canonicalized and the folder is given a trailing separator before
                // the prefix test, so a sibling such as "pdf2" does not count as inside "pdf"; any
                // IOException counts as outside.
                return target.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
    }

    static class UpdateAppAsyn extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Sends json to url; an empty or null response is reported as "数据传输异常".
            return HttpHelper.request(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            if (TextUtils.isEmpty(s)) {
                resultInterface.getResult(false, "数据传输异常");
            } else {
                resultInterface.getResult(true, s);
            }
            super.onPostExecute(s);
        }
    }

    static class SaveFileAsyn extends AsyncTask<byte[], Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(byte[]... datas) {
            // Images go into a directory named .nomedia under the camera path, created with its
            // parents if it is missing.
            File file = new File(Constants.cameraPath, ".nomedia");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is "IMG_" plus the current timestamp plus ".jpg", and it is stored in the
            // static imagePath for onPostExecute.
            imagePath = file.getAbsolutePath() + File.separator + "IMG_" + TimeUtil.getTimeStamp() + ".jpg";
            File uploadFile = new File(imagePath);

            FileOutputStream outStream = null;
            boolean written = false;
            try {
                outStream = new FileOutputStream(uploadFile);
                outStream.write(datas[0]);
                written = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                        // Reports written only when the stream also closes without error; a failed
                        // open or a failed close falls through to false.
                        return written;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (loadingView != null && loadingView.isShowing()) {
                loadingView.dismiss();
            }
            // The path is passed even on failure, so callers should check the boolean before using
            // it.
            resultInterface.getResult(aBoolean, imagePath);
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Saves data as a jpg and reports the saved path through callback.
     */
    public static void getSaveFile(Dialog dialog, byte[] data, GetResult callback) {
        // Stores dialog and callback in the shared fields that SaveFileAsyn reads when it
        // finishes.
        loadingView = dialog;
        resultInterface = callback;
        new SaveFileAsyn().execute(data);
    }
}
