/*
 * Runs the phone-shield certificate flow against the service whose URL and AES key come from
 * EasySignSafetyAPI.getServicLicense(). mobileCertDownload chains a device-ID lookup, a seal
 * application and a certificate download, then stores a private key through
 * SharedPreferencesTools. Each network call runs in an AsyncTask: doInBackground AES-encrypts a
 * JSON body, builds and signs a query string with PostInfoUtils, requests it through
 * DeviceHttpHelper and decrypts the response field. onPostExecute then checks the code and sub_msg
 * fields and reports to a listener. Listeners travel from the public methods to the tasks through
 * static fields, which are the only state the calls share.
 */
package azt.com.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.bean.DownloadMobileCert;
import azt.com.bean.SEMobileCertBean;
import azt.com.mobile_interface.ApplyMobileSealResult;
import azt.com.mobile_interface.CurrentDeviceIDResult;
import azt.com.tools.httpHelper.DeviceHttpHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import codec.AesCodec;

/**
 * 手机盾帮助类
 */
public class SEMobileSSLRequestTools {
    /**
     * Listener for mobileCertDownload. It is held only until mobileSealApply copies it into a
     * local and clears this field.
     */
    private static MobileCertDownloadInterface applyInterface;
    /**
     * Set only while DownloadMobileCertAsyn is being constructed. The task copies it into its own
     * final field, so overlapping downloads each keep their own listener.
     */
    private static DownloadMobileCertInterface downloadMobileCertInterface;
    /**
     * GetDownloadMobileListAsyn reads this field when its result arrives, not when the task is
     * created. A second getDownloadMobileList call before the first finishes therefore makes both
     * results go to the newer listener.
     */
    private static GetDownloadMobileListInterface mobileListInterface;
    /**
     * GetMobileSignInfoAsyn.onPostExecute reads this field at result time, so it is shared the
     * same way as mobileListInterface.
     */
    private static GetMobileSignInfoInterface mobileSignInfoInterface;

    /**
     * 申领手机证书
     * @param associaterId    组织编码
     * @param certType 手机证书类型
     * @param applyInterface  回调接口
     */
    public static void mobileCertDownload(Activity activity, String associaterId, int certType, MobileCertDownloadInterface applyInterface) {
        // Stored statically so mobileSealApply can pick it up. That method clears the field at
        // once, before any asynchronous step.
        SEMobileSSLRequestTools.applyInterface = applyInterface;
        mobileSealApply(activity, associaterId, certType);
    }

    /**
     * Reports success and a message. On success the message is the trimmed certId from the
     * download reply.
     */
    public interface MobileCertDownloadInterface {
        void getResult(boolean isSuccess, String msg);
    }

    /**
     * 手机证书申请后进行下载
     */
    public static void downloadMobileCert(String p10, String keyPassword, String orgId, String deviceId, DownloadMobileCertInterface downloadMobileCertInterface) {
        // The order matters here. The task's field initializer copies this static listener during
        // construction, so clearing the static on the next line leaves this task's listener
        // intact.
        SEMobileSSLRequestTools.downloadMobileCertInterface = downloadMobileCertInterface;
        DownloadMobileCertAsyn asyn = new DownloadMobileCertAsyn();
        SEMobileSSLRequestTools.downloadMobileCertInterface = null;
        // The arguments become params in doInBackground, in order: service URL, user id, deviceId,
        // p10, keyPassword and orgId. The task reads p10 from index 3 and deviceId from index 2.
        asyn.execute(EasySignSafetyAPI.getServicLicense().getServiceUrl(),EasySignSafetyAPI.getUserId(), deviceId, p10, keyPassword,orgId);
    }

    static class DownloadMobileCertAsyn extends AsyncTask<String, Void, String> {
        private final DownloadMobileCertInterface downloadMobileCertInterface = SEMobileSSLRequestTools.downloadMobileCertInterface;

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. Returns the decrypted response text, the string "0001"
            // passed through from getPostInfoSign, or null when the reply is empty or a JSON step
            // throws.
            String path ;
            try {
                path = params[0];
                JSONObject object = new JSONObject();
                object.put("account", params[1]);
                object.put("p10", params[3]);
                object.put("deviceId", params[2]);
                //设置用户类型
                object.put("userType", EasySignSafetyAPI.getUserType());
                object.put("keyPassword", params[4]);
                object.put("orgId", params[5]);

                //设置重签
                object.put("renewal", "0");
                //设置加密
                String json = AesCodec.encrypt(object.toString(), EasySignSafetyAPI.getServicLicense().getAesSecretkey());

                // getPostUrlInfo builds the query string for the named API method around the
                // encrypted JSON, and getPostInfoSign signs it. A result of exactly "0001" is
                // returned as is, and onPostExecute reports it as a signature failure.
                String postinfo = PostInfoUtils.getPostUrlInfo("account.mobileCert.download.cert", json);
                postinfo = PostInfoUtils.getPostInfoSign(postinfo);
                if (postinfo.equals("0001")) {
                    return postinfo;
                }
                // The whole request travels in the URL query, with null as the second argument. An
                // empty or null reply becomes null, which onPostExecute reports as a data request
                // error.
                String resultData = DeviceHttpHelper.request(path + "?" + postinfo, null);
                if (TextUtils.isEmpty(resultData)) {
                    return null;
                }

                // The reply is JSON whose response field holds the AES-encrypted payload. A
                // missing field throws JSONException, which is caught below and gives null.
                JSONObject jsonObject = new JSONObject(resultData);
                String response = jsonObject.getString("response");
                return AesCodec.decrypt(response, EasySignSafetyAPI.getServicLicense().getAesSecretkey());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Runs on the main thread. Null here covers both an empty HTTP reply and a JSON error
            // in doInBackground, and both get the same generic message.
            if (TextUtils.isEmpty(response)) {
                downloadMobileCertInterface.getResult(false, "数据请求错误", null);
                return;
            }
            if (response.equals("0001")) {
                downloadMobileCertInterface.getResult(false, "签名验签失败", null);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // code and sub_msg must both be present, or getString throws and the listener
                // receives the exception message. Only code "0" counts as success.
                String code = jsonObject.getString("code");
                String msg_sub = jsonObject.getString("sub_msg");
                if (code.equals("0")) {
                    // On success the four fields are copied into a map. If any one is missing, the
                    // JSONException turns the success into a failure report.
                    HashMap<String, String> mobileCert_download = new HashMap<>();
                    mobileCert_download.put("dataType", jsonObject.getString("dataType"));
                    mobileCert_download.put("signCert", jsonObject.getString("signCert"));
                    mobileCert_download.put("certId", jsonObject.getString("certId"));
                    mobileCert_download.put("associaterId", jsonObject.getString("associaterId"));
                    downloadMobileCertInterface.getResult(true, msg_sub, mobileCert_download);
                } else {
                    downloadMobileCertInterface.getResult(false, msg_sub, null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                downloadMobileCertInterface.getResult(false, e.getMessage(), null);
            }
        }
    }

    /**
     * Delivers the map of dataType, signCert, certId and associaterId on success, and null on
     * every failure path.
     */
    public interface DownloadMobileCertInterface {
        void getResult(boolean isSuccess, String msg, HashMap<String, String> mobileCert_download);
    }

    public static void getDownloadMobileList(String deviceId, GetDownloadMobileListInterface mobileListInterface){
        SEMobileSSLRequestTools.mobileListInterface = mobileListInterface;
        new GetDownloadMobileListAsyn().execute(EasySignSafetyAPI.getServicLicense().getServiceUrl(),EasySignSafetyAPI.getUserId(), EasySignSafetyAPI.getUserType(), deviceId);
    }

    /**
     * Queries the certificates this device may download. Its params are the service URL, user id,
     * user type and deviceId, in that order.
     */
    static class GetDownloadMobileListAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String path ;
            try {
                path = params[0];
                JSONObject object = new JSONObject();
                object.put("account", params[1]);
                object.put("userType", params[2]);
                object.put("deviceId", params[3]);
                //设置加密
                String json = AesCodec.encrypt(object.toString(), EasySignSafetyAPI.getServicLicense().getAesSecretkey());

                String postinfo = PostInfoUtils.getPostUrlInfo("mobileCert.query.allowDownload",json);
                postinfo = PostInfoUtils.getPostInfoSign(postinfo);
                if (postinfo.equals("0001")) {
                    return postinfo;
                }
                String resultData = DeviceHttpHelper.request(path + "?" +postinfo,null);
                if(TextUtils.isEmpty(resultData)){
                    return null;
                }

                JSONObject jsonObject = new JSONObject(resultData);
                String response = jsonObject.getString("response");
                return AesCodec.decrypt(response, EasySignSafetyAPI.getServicLicense().getAesSecretkey());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (TextUtils.isEmpty(response)) {
                mobileListInterface.getResult(false, "数据请求错误", null);
                return;
            }
            if(response.equals("0001")){
                mobileListInterface.getResult(false, "签名验签失败", null);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");
                String msg_sub = jsonObject.getString("sub_msg");
                if (code.equals("0")) {
                    // certList is read as a JSON string and parsed by Gson into DownloadMobileCert
                    // objects. An empty list is reported as a failure with its own message, so a
                    // success call always carries at least one entry.
                    String certList = jsonObject.getString("certList");
                    List<DownloadMobileCert> list = new Gson().fromJson(certList,new TypeToken<List<DownloadMobileCert>>() {
                    }.getType());
                    if(list.size() == 0){
                        mobileListInterface.getResult(false,"此用户暂无印模",null);
                        return;
                    }
                    mobileListInterface.getResult(true, msg_sub, list);
                }else{
                    mobileListInterface.getResult(false, msg_sub, null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mobileListInterface.getResult(false, e.getMessage(), null);
            }
        }
    }

    /**
     * The list is non-null only when isSuccess is true.
     */
    public interface GetDownloadMobileListInterface {
        void getResult(boolean isSuccess, String msg, List<DownloadMobileCert> list);
    }

    /**
     * Copies the listener into a final local and clears the static before any asynchronous work.
     * The nested callbacks then keep this listener even if mobileCertDownload is called again.
     */
    private static void mobileSealApply(Activity activity, String associaterId, int certType) {
        final MobileCertDownloadInterface applyInterface = SEMobileSSLRequestTools.applyInterface;
        SEMobileSSLRequestTools.applyInterface = null;
        //获取设备码
        EasySignSafetyAPI.currentDeviceID(activity, new CurrentDeviceIDResult() {
            @Override
            public void getResult(String code, String message, String deviceID) {
                // Only code "0000" continues the chain. Any other code forwards the device-ID
                // message to the listener and stops.
                if (code.equals("0000")) {
                    //申领手机印模
                    EasySignSafetyAPI.applyMobileSeal(activity, certType, new ApplyMobileSealResult() {
                        @Override
                        public void getResult(boolean isSuccess, String msg, String[] info) {
                            // info[2] is sent as p10 and info[1] as keyPassword. info[0] is what
                            // saveFirstPrivateKey stores after a successful download. The
                            // associaterId argument is sent as orgId.
                            if (isSuccess) {
                                SEMobileSSLRequestTools.downloadMobileCert(info[2], info[1], associaterId, deviceID, new DownloadMobileCertInterface() {
                                    @Override
                                    public void getResult(boolean isSuccess, String msg, HashMap<String, String> mobileCert_download) {
                                        if (isSuccess) {
                                            // The storage key joins the trimmed associaterId and
                                            // certId from the server reply with no separator; for
                                            // example, "ORG1 " and " 42" give "ORG142". If saving
                                            // fails, the listener gets a storage error even though
                                            // the download succeeded.
                                            String key = mobileCert_download.get("associaterId").trim() + mobileCert_download.get("certId").trim();
                                            if(SharedPreferencesTools.saveFirstPrivateKey(activity, key, info[0])){
                                                applyInterface.getResult(true, mobileCert_download.get("certId").trim());
                                            }else{
                                                applyInterface.getResult(false, "存储异常");
                                            }

                                        } else {
                                            applyInterface.getResult(false, msg);
                                        }
                                    }
                                });

                            } else {
                                applyInterface.getResult(false, msg);
                            }
                        }
                    });
                } else {
                    applyInterface.getResult(false, message);
                }
            }
        });
    }

    /**
     * associaterId is sent to the server as sealCode. The account value is read from
     * EasySignSafetyAPI inside the task rather than passed in.
     */
    public static void getMobileSignInfo(String deviceId, String associaterId, GetMobileSignInfoInterface mobileSignInfoInterface){
        SEMobileSSLRequestTools.mobileSignInfoInterface = mobileSignInfoInterface;
        new GetMobileSignInfoAsyn().execute(EasySignSafetyAPI.getServicLicense().getServiceUrl(),deviceId, associaterId);
    }

    /**
     * Its params are the service URL, deviceId and associaterId. It follows the same encrypt,
     * sign, request and decrypt steps as the other two tasks.
     */
    static class GetMobileSignInfoAsyn extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String path ;
            try {
                path = params[0];
                JSONObject object = new JSONObject();
                object.put("account", EasySignSafetyAPI.getUserId());
                object.put("deviceId", params[1]);
                object.put("sealCode", params[2]);
                //设置加密
                String json = AesCodec.encrypt(object.toString(), EasySignSafetyAPI.getServicLicense().getAesSecretkey());

                String postinfo = PostInfoUtils.getPostUrlInfo("account.mobileCert.signature.cert",json);
                postinfo = PostInfoUtils.getPostInfoSign(postinfo);
                if (postinfo.equals("0001")) {
                    return postinfo;
                }
                String resultData = DeviceHttpHelper.request(path + "?" +postinfo,null);
                if(TextUtils.isEmpty(resultData)){
                    return null;
                }

                JSONObject jsonObject = new JSONObject(resultData);
                String response = jsonObject.getString("response");
                return AesCodec.decrypt(response, EasySignSafetyAPI.getServicLicense().getAesSecretkey());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (TextUtils.isEmpty(response)) {
                mobileSignInfoInterface.getResult(false, "数据请求错误", null);
                return;
            }
            if(response.equals("0001")){
                mobileSignInfoInterface.getResult(false, "签名验签失败", null);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");
                String msg_sub = jsonObject.getString("sub_msg");
                if (code.equals("0")) {
                    // On code "0" Gson maps the whole decrypted response onto SEMobileCertBean,
                    // not just a sub-field.
                    SEMobileCertBean bean = new Gson().fromJson(response,new TypeToken<SEMobileCertBean>() {
                    }.getType());
                    mobileSignInfoInterface.getResult(true, msg_sub, bean);
                }else{
                    mobileSignInfoInterface.getResult(false, msg_sub, null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mobileSignInfoInterface.getResult(false, e.getMessage(), null);
            }
        }
    }

    public interface GetMobileSignInfoInterface {
        void getResult(boolean isSuccess, String msg, SEMobileCertBean bean);
    }
}
