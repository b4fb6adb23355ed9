/*
 * Builds JSON requests for certificate operations from the fields of an EasySignSafetyObject,
 * posts them to the service URL that object holds, and returns the server's reply as a string.
 * Five public methods put version, account, password, businessId and method at the top level, put
 * the call data in a nested bizContent object, and post a Base64Utils-transformed body to
 * /api/gateway.do. toGetCert and toGetInfo instead post to /uclient/cert-operation: jsonAnalysis
 * wraps a CryptoUtils-encrypted body in Easysign tags, and resultJsonAnalysis unwraps the reply.
 * All network I/O goes through post, and each public method returns an empty string when an
 * exception reaches its catch.
 */
package azt.com.tools;

import app.util.CryptoUtils;
import com.fenmevo.sdk.common.Base64Utils;
import android.content.Context;
import android.os.Build;

import azt.com.bean.EasySignSafetyObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The class holds only static methods and no fields. Each call blocks on network I/O inside post,
 * so it belongs on a background thread.
 */
public class HttpSSLTools {
    /**
     * 查询证书列表
     */
    public static String getCertList(Context context, EasySignSafetyObject easySignSafetyObject) {
        // Queries the certificate list for the user and device in the given object. deviceName is
        // the device model from Build.MODEL, passed through the GBK Base64Utils helper, not the
        // object's own device name.
        try {
            JSONObject object = new JSONObject();
            object.put("version", easySignSafetyObject.getVersion());
            object.put("businessId", easySignSafetyObject.getBusinessId());
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("method", "user.ud.cert.list.query");
            JSONObject bizContent = new JSONObject();
            bizContent.put("clientUserId", easySignSafetyObject.getUserId());
            bizContent.put("deviceId", easySignSafetyObject.getDeviceId());
            bizContent.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(android.os.Build.MODEL));
            object.put("bizContent", bizContent);
            // The JSON text is passed through getFromBASE64EncodeStr before posting. The
            // GBK-decoded reply from post is handed straight to getFromBASE64StringUtf, and post
            // gives null there when the request fails.
            return Base64Utils.getFromBASE64StringUtf(post(easySignSafetyObject.getServiceUrl()+ "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(object.toString()), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so an empty string from this method marks a failure
        // raised inside it.
        return "";
    }

    /**
     * 证书认证
     */
    public static String getSignResult(EasySignSafetyObject easySignSafetyObject, String businessId, String p7bData) {
        // Unlike the other gateway calls, businessId comes from the argument rather than the
        // object, and bizContent carries only the caller's p7bData.
        try {
            JSONObject object = new JSONObject();
            object.put("version", easySignSafetyObject.getVersion());
            object.put("businessId", businessId);
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("method", "user.ukey.cert.authc");
            JSONObject bizContent = new JSONObject();
            bizContent.put("p7bData", p7bData);
            object.put("bizContent", bizContent);
            return Base64Utils.getFromBASE64StringUtf(post(easySignSafetyObject.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(object.toString()), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the request envelope for the cert-operation endpoint. The JSON text is encrypted with
     * CryptoUtils and placed between the same begin and end tags that resultJsonAnalysis looks for
     * in the reply.
     */
    private static String jsonAnalysis(JSONObject object) {
        return "<EasysignBegin>" + CryptoUtils.encryptString(object.toString()) + "<EasysignEnd>";
    }

    /**
     * http请求
     */
    private static String post(String path, String data, String contenttype) {
        // Sends data as the body of a POST to path and returns the whole response body decoded as
        // GBK, or null if anything throws. The connection is disconnected in finally on both
        // paths.
        HttpURLConnection httpURLConnection = null;
        try {
            URL loginUrl = new URL(path);
            httpURLConnection = (HttpURLConnection) loginUrl.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.addRequestProperty("Content-Type", contenttype);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            // A PrintWriter over the raw stream encodes the body with the platform default
            // charset. The body must be flushed and closed before getInputStream, which completes
            // the request and waits for the reply.
            PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
            out.write(data);
            out.flush();
            out.close();
            // HttpURLConnection throws here for error statuses such as 404 or 500. Those replies
            // therefore end in the catch, and the method returns null instead of the error body.
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
            // Copies the reply in 1024-byte chunks until read returns -1; a 2500-byte reply takes
            // three reads of 1024, 1024 and 452 bytes.
            byte buf[] = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                dataOut.write(buf, 0, n);
                dataOut.flush();
            }
            dataOut.close();
            in.close();
            // The bytes are decoded as GBK, so this must match the encoding of the server's
            // replies or non-ASCII text comes out garbled.
            return dataOut.toString("gbk");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Takes the text strictly between the first begin tag and the first end tag, then decrypts it.
     * A null response throws NullPointerException. A reply with no tags gives substring(14, -1),
     * since -1 plus the 15-character begin tag is 14, and that throws. Either way the exception
     * reaches the caller's catch, which returns an empty string.
     */
    private static String resultJsonAnalysis(String response) {
        String beginTag = "<EasysignBegin>";
        String endTag = "<EasysignEnd>";
        response = response.substring(response.indexOf(beginTag) + beginTag.length(), response.indexOf(endTag));
        return CryptoUtils.decryptString(response);
    }


    /**
     * 注销证书
     */
    public static String revokeCert(EasySignSafetyObject easySignSafetyObject) {
        // Unlike getCertList, deviceName comes from the object rather than Build.MODEL. It and the
        // revoke reason both go through the same GBK Base64Utils helper before the JSON is built.
        try {
            JSONObject object = new JSONObject();
            object.put("version", easySignSafetyObject.getVersion());
            object.put("businessId", easySignSafetyObject.getBusinessId());
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("method", "user.ud.cert.revoke");
            JSONObject bizContent = new JSONObject();
            bizContent.put("clientUserId", easySignSafetyObject.getUserId());
            bizContent.put("deviceId", easySignSafetyObject.getDeviceId());
            bizContent.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(easySignSafetyObject.getDeviceName()));
            bizContent.put("revokeReason", Base64Utils.getFromBASE64ByteGBKEncode(easySignSafetyObject.getRevokeReason()));
            object.put("bizContent", bizContent);
            return Base64Utils.getFromBASE64StringUtf(post(easySignSafetyObject.getServiceUrl()+ "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(object.toString()), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //测试提交PC数据
    public static String testCommit(EasySignSafetyObject easySignSafetyObject, String pcData) {
        // Sends pcData with method temporary.put.pc.data under a constant uuid value; testGet
        // sends the same constant.
        try {
            JSONObject object = new JSONObject();
            object.put("version", easySignSafetyObject.getVersion());
            object.put("method", "temporary.put.pc.data");
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("businessId", easySignSafetyObject.getBusinessId());
            JSONObject bizContent = new JSONObject();
            bizContent.put("uuid", "1234567890");
            bizContent.put("pcData", pcData);
            object.put("bizContent", bizContent);
            return Base64Utils.getFromBASE64StringUtf(post(easySignSafetyObject.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(object.toString()), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    //测试获取手机数据
    public static String testGet(EasySignSafetyObject easySignSafetyObject) {
        // Sends only the constant uuid in bizContent, using method temporary.get.mobile.data.
        try {
            JSONObject object = new JSONObject();
            object.put("version", easySignSafetyObject.getVersion());
            object.put("method", "temporary.get.mobile.data");
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("businessId", easySignSafetyObject.getBusinessId());
            JSONObject bizContent = new JSONObject();
            bizContent.put("uuid", "1234567890");
            object.put("bizContent", bizContent);
            return Base64Utils.getFromBASE64StringUtf(post(easySignSafetyObject.getServiceUrl() + "/api/gateway.do", Base64Utils.getFromBASE64EncodeStr(object.toString()), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 申请证书
     */
    public static String toGetCert(Context context, EasySignSafetyObject easySignSafetyObject, String pubkey, String prikeySection) {
        // Posts a certificate application with opEvent 1 to /uclient/cert-operation. deviceId
        // comes from InfoUtil and deviceName from Build.MODEL rather than from the object, and the
        // call data sits in certApplyVO instead of bizContent.
        try {
            JSONObject object = new JSONObject();
            object.put("opEvent", "1");
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("ip", easySignSafetyObject.getIp());
            object.put("mac", easySignSafetyObject.getMac());
            object.put("version", easySignSafetyObject.getVersion());
            object.put("osVersion", easySignSafetyObject.getOsVersion());
            object.put("termainal", "android");

            JSONObject certApplyVO = new JSONObject();
            certApplyVO.put("businessId", easySignSafetyObject.getBusinessId());
            certApplyVO.put("deviceId", InfoUtil.getPhoneIMEI(context));
            certApplyVO.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(android.os.Build.MODEL));
            certApplyVO.put("userType", "1");
            certApplyVO.put("userName", easySignSafetyObject.getUserName());
            certApplyVO.put("idNumber", easySignSafetyObject.getIdNumber());
            certApplyVO.put("clientUserId", easySignSafetyObject.getUserId());
            certApplyVO.put("prikeySection", prikeySection);
            certApplyVO.put("pubkey", pubkey);
            // certAlgm 0 maps to SM2 and 1 maps to RSA. Any other value leaves the certAlgm key
            // out of certApplyVO entirely.
            if (easySignSafetyObject.getCertAlgm() == 0) {
                certApplyVO.put("certAlgm", "SM2");
            }else if (easySignSafetyObject.getCertAlgm() == 1) {
                certApplyVO.put("certAlgm", "RSA");
            }
            certApplyVO.put("accessPwd", easySignSafetyObject.getAccessPwd());
            // The years field is always the JSON number 1, not a string.
            certApplyVO.put("years",1);
            object.put("certApplyVO", certApplyVO);
            // Both request and reply pass through the Easysign tag envelope. If post fails it
            // yields null, and resultJsonAnalysis turns that into an exception caught below.
            return resultJsonAnalysis(post(easySignSafetyObject.getServiceUrl() + "/uclient/cert-operation", jsonAnalysis(object), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same envelope and endpoint as toGetCert, but with opEvent 2 and a getSignCertVO
     * object. That object holds identity fields and accessPwd, with no key material.
     */
    public static String toGetInfo(Context context,EasySignSafetyObject easySignSafetyObject) {
        try {
            JSONObject object = new JSONObject();
            object.put("opEvent", "2");
            object.put("account", easySignSafetyObject.getAccout());
            object.put("password", easySignSafetyObject.getPassword());
            object.put("ip", easySignSafetyObject.getIp());
            object.put("mac", easySignSafetyObject.getMac());
            object.put("version", easySignSafetyObject.getVersion());
            object.put("osVersion", easySignSafetyObject.getOsVersion());
            object.put("termainal", "android");

            JSONObject getSignCertVO = new JSONObject();
            getSignCertVO.put("businessId", easySignSafetyObject.getBusinessId());
            getSignCertVO.put("deviceId", InfoUtil.getPhoneIMEI(context));
            getSignCertVO.put("deviceName", Base64Utils.getFromBASE64ByteGBKEncode(android.os.Build.MODEL));
            getSignCertVO.put("clientUserId", easySignSafetyObject.getUserId());
            getSignCertVO.put("accessPwd", easySignSafetyObject.getAccessPwd());
            object.put("getSignCertVO", getSignCertVO);
            return resultJsonAnalysis(post(easySignSafetyObject.getServiceUrl() + "/uclient/cert-operation", jsonAnalysis(object), "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
