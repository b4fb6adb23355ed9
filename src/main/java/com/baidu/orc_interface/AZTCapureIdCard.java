/*
 * Drives two camera flows and three server calls. takePhotoIdCard and generalTakePhoto start
 * CameraActivity for a result under request codes 102 and 123. The host activity must forward its
 * onActivityResult to the matching set...Result method, which reads the saved photo and passes it
 * to the callback as Base64. The detect and auth methods validate a DetectBean, then run an
 * AsyncTask that Base64-encodes a JSON body, posts it and decodes the Base64 reply. Each callback
 * sits in a static field until onPostExecute reads it, so a later call to the same method replaces
 * the callback a pending task will report to.
 */
package com.baidu.orc_interface;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.fenmevo.sdk.common.Base64Utils;
import com.nordenor.sign.tool.FileUtil;

import azt.com.tools.HttpHelper;
import azt.com.tools.InfoCheckUtils;
import azt.com.tools.gsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AZTCapureIdCard {

    private static final int REQUEST_CODE_CAMERA = 102;// 用于身份证拍照识别
    private static final int REQUEST_CODE_BUSINESS_LICENSE = 123;// 用于通用拍照

    /**
     * One static callback per flow. It is assigned at the start of each public method and read
     * later from result handlers or onPostExecute.
     */
    private static TakePhotoIdCardResult photoIdCardResult;
    private static DetectIdCardResult idCardResult;
    private static GeneralTakePhotoResult generalResult;
    private static DetectBusinessResult businessResult;
    private static AuthBusinessResult authBusinessResult;

    @SuppressWarnings("deprecation")
    public static void takePhotoIdCard(Activity activity, int sideType) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // The result handlers recompute this path with the same FileUtil call, which is how they
        // find the captured image.
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(activity.getApplication()).getAbsolutePath());
        // sideType 0 requests the front and 1 the back; any other value starts the camera with no
        // contentType extra.
        if (sideType == 0) {

            intent.putExtra("contentType",
                    "IDCardFront");

        } else if (sideType == 1) {

            intent.putExtra("contentType",
                    "IDCardBack");
        }
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @SuppressWarnings("deprecation")
    public static void setTakePhotoIdCardResult(Activity activity, int requestCode, int resultCode, Intent data, TakePhotoIdCardResult callback) {
        photoIdCardResult = callback;
        // Results for other request codes, cancelled captures or null data are ignored, and the
        // callback is stored but never called.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK &&
                null != data) {

            String contentType = data.getStringExtra("contentType");
            String filePath = FileUtil.getSaveFile(activity.getApplicationContext())
                    .getAbsolutePath();

            // An empty contentType, or one matching neither side name, produces no callback at
            // all.
            if (!TextUtils.isEmpty(contentType)) {
                String image = Base64Utils.getFromBASE64StringEncode(FileUtil.readFileByte(filePath));
                if (image == null) {
                    // A failed Base64 conversion is reported with side -1 and no image; on success
                    // the side is 0 for front or 1 for back.
                    photoIdCardResult.getResult(false, -1, null);
                } else if ("IDCardFront".equals(
                        contentType)) {
                    photoIdCardResult.getResult(true, 0, image);

                } else if ("IDCardBack".equals(contentType)) {
                    photoIdCardResult.getResult(true, 1, image);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void generalTakePhoto(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(activity.getApplication()).getAbsolutePath());
        intent.putExtra("contentType",
                "general");
        activity.startActivityForResult(intent, REQUEST_CODE_BUSINESS_LICENSE);
    }

    @SuppressWarnings("deprecation")
    public static void setGeneralTakePhotoResult(Activity activity, int requestCode, int resultCode, Intent data, GeneralTakePhotoResult callback) {
        generalResult = callback;
        // Unlike the ID-card handler, contentType is not checked, so any OK result under code 123
        // reads the file.
        if (requestCode == REQUEST_CODE_BUSINESS_LICENSE && resultCode == Activity.RESULT_OK && null != data) {
            String filePath = FileUtil.getSaveFile(activity.getApplicationContext())
                    .getAbsolutePath();
            String image = Base64Utils.getFromBASE64StringEncode(FileUtil.readFileByte(filePath));
            if (image == null) {
                generalResult.getResult(false, null);
            } else {
                generalResult.getResult(true, image);
            }
        }
    }

    /**
     * 调用扫描身份证接口
     */
    public static void detectIdCardImage(DetectBean bean, DetectIdCardResult callback) {
        idCardResult = callback;
        // The URL, account, password and front image are required, and the callback fails at once
        // without a request. The back image is optional and is added only when present.
        if (InfoCheckUtils.checkEmpty(bean.getServiceUrl(), bean.getAccount(), bean.getPassword(), bean.getIdcardFrontImg())) {
            idCardResult.getResult(false, "传入参数有误", null);
        } else {
            // doInBackground runs off the main thread and onPostExecute runs on it, so the
            // callback is invoked on the main thread.
            new DetectIdCard().execute(bean);
        }
    }

    /**
     * 调用扫描营业执照接口
     */
    public static void detectBusinessLicense(DetectBean bean, DetectBusinessResult callback) {
        businessResult = callback;
        // Business-license detection additionally requires the license image and project number.
        if (InfoCheckUtils.checkEmpty(bean.getServiceUrl(), bean.getAccount(), bean.getPassword(), bean.getLicenseImg(), bean.getProjectNo())) {
            businessResult.getResult(false, "传入参数有误", null);
        } else {
            new DetectBusiness().execute(bean);
        }
    }

    /**
     * 调用营业执照认证接口
     */
    public static void authBusinessLicense(DetectBean bean, AuthBusinessResult callback) {
        authBusinessResult = callback;
        // Only the URL and license JSON are checked here; companyAuthType is read unchecked in
        // doInBackground.
        if (InfoCheckUtils.checkEmpty(bean.getServiceUrl(), bean.getLicenseJson())) {
            authBusinessResult.getResult(false, "传入参数有误", null);
        } else {
            new AuthBusiness().execute(bean);
        }
    }

    static class DetectIdCard extends AsyncTask<DetectBean, Void, String> {
        @Override
        protected String doInBackground(DetectBean... params) {
            Map<String, String> map = new HashMap<>();
            map.put("account", params[0].getAccount());
            map.put("password", params[0].getPassword());
            map.put("idcardFrontImg", params[0].getIdcardFrontImg());
            if (InfoCheckUtils.checkEmpty(params[0].getIdcardBackImg()) == false) {
                map.put("idcardBackImg", params[0].getIdcardBackImg());
            }
            // The field map is serialized to JSON and the whole JSON text is Base64-encoded to
            // form the request body.
            String requestBody = Base64Utils.getFromBASE64EncodeStr(gsonUtil.getInstance().toJson(map));
            return HttpHelper.request(params[0].getServiceUrl() + "/auth/idcardimgquery", requestBody);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or empty reply from HttpHelper is treated as a network error before any
                // decoding.
                if (InfoCheckUtils.checkEmpty(result)) {
                    idCardResult.getResult(false, "网络请求有误", null);
                } else {
                    // The reply is Base64-decoded to JSON; code "0" passes the raw "data" string
                    // to the callback, and any other code passes the server message.
                    String responseJson = Base64Utils.getFromBASE64StringUtf(result);
                    String code = gsonUtil.getInstance().getValue(responseJson, "code").toString();
                    String message = gsonUtil.getInstance().getValue(responseJson, "message").toString();
                    if (code.equals("0")) {
                        JSONObject json = new JSONObject(responseJson);
                        String data = json.getString("data");
                        idCardResult.getResult(true, "", data);
                    } else {
                        idCardResult.getResult(false, message, null);
                    }
                }

            } catch (JSONException e) {
                // Only JSON parsing errors are turned into a callback failure here.
                idCardResult.getResult(false, "数据解析异常", null);
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    static class DetectBusiness extends AsyncTask<DetectBean, Void, String> {

        @Override
        protected String doInBackground(DetectBean... params) {
            Map<String, String> map = new HashMap<>();
            map.put("account", params[0].getAccount());
            map.put("password", params[0].getPassword());
            map.put("projectNo", params[0].getProjectNo());
            map.put("licenseImg", params[0].getLicenseImg());
            // Same envelope as the ID-card request, but posted to /auth/ocrLicense with projectNo
            // and licenseImg.
            String requestBody = Base64Utils.getFromBASE64EncodeStr(gsonUtil.getInstance().toJson(map));
            return HttpHelper.request(params[0].getServiceUrl() + "/auth/ocrLicense", requestBody);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (InfoCheckUtils.checkEmpty(result)) {
                    businessResult.getResult(false, "网络请求有误", null);
                } else {
                    String responseJson = Base64Utils.getFromBASE64StringUtf(result);
                    String code = gsonUtil.getInstance().getValue(responseJson, "code").toString();
                    String message = gsonUtil.getInstance().getValue(responseJson, "message").toString();
                    if (code.equals("0")) {
                        JSONObject json = new JSONObject(responseJson);
                        String data = json.getString("data");
                        businessResult.getResult(true, "", data);
                    } else {
                        businessResult.getResult(false, message, null);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                businessResult.getResult(false, "数据解析异常", null);
            }
            super.onPostExecute(result);
        }
    }

    static class AuthBusiness extends AsyncTask<DetectBean, Void, String> {

        @Override
        protected String doInBackground(DetectBean... params) {
            // The caller's license JSON is sent as is, only Base64-encoded, with no account fields
            // added.
            String requestBody = Base64Utils.getFromBASE64EncodeStr(params[0].getLicenseJson());
            String uri = null;
            // Type "2" selects the V4 verify endpoint; every other value, including empty, selects
            // V3.
            if (params[0].getCompanyAuthType().equals("2")) {
                uri = params[0].getServiceUrl() + "/auth/companyVerifyV4";
            } else {
                uri = params[0].getServiceUrl() + "/auth/companyVerifyV3";
            }
            return HttpHelper.request(uri, requestBody);
        }

        @Override
        protected void onPostExecute(String result) {
            if (InfoCheckUtils.checkEmpty(result)) {
                authBusinessResult.getResult(false, "网络请求有误", null);
            } else {
                String responseJson = Base64Utils.getFromBASE64StringUtf(result);
                try {
                    JSONObject json = new JSONObject(responseJson);
                    String code = json.getString("code");
                    String message = json.getString("message");
                    // Codes "1000" and "1004" defer to sub_code: "9001" reports success with
                    // sub_msg as data, any other sub_code reports sub_msg as the failure message.
                    // All remaining codes report the top-level message.
                    if (code.equals("1000") || code.equals("1004")) {
                        String subMessage = json.getString("sub_msg");
                        String subCode = json.getString("sub_code");
                        if (subCode.equals("9001")) {
                            authBusinessResult.getResult(true, "", subMessage);
                        } else {
                            authBusinessResult.getResult(false, subMessage, "");
                        }
                    } else {
                        authBusinessResult.getResult(false, message, null);
                    }
                } catch (JSONException e) {
                    // Parse failures here pass an empty string as data, whereas the other failure
                    // paths pass null.
                    authBusinessResult.getResult(false, "数据解析异常", "");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

}
