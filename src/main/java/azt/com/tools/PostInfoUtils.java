/*
 * Prepares the signed query strings used by SEMobileSSLRequestTools. getPostUrlInfo builds the
 * parameters from the license returned by EasySignSafetyAPI.getServicLicense(), and
 * getPostInfoSign then appends a sign computed over that string.
 */
package azt.com.tools;

import com.fenmevo.sdk.common.Base64Utils;
import android.text.TextUtils;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;

import com.signverifys.aztSignVerify;

public class PostInfoUtils {

    public static String getPostInfoSign(String postUrl) {
        //获取签名
        String sign = "";
        // A trimmed signType of "RSA" selects one set of mode arguments for aztSignVerify, and any
        // other value selects another. In both branches the sign is first checked against
        // platPubkey; when that check is false, "0001" is returned instead of a URL, and callers
        // test for that value.
        if (EasySignSafetyAPI.getServicLicense().getSignType().trim().equals("RSA")) {
            sign = aztSignVerify.a(Base64Utils.getFromBASE64ByteEncodeByte(postUrl),
                    EasySignSafetyAPI.getServicLicense().getUserPrikey().trim().getBytes(), 0, 0);
            if (!aztSignVerify.b(Base64Utils.getFromBASE64ByteEncodeByte(postUrl),
                    EasySignSafetyAPI.getServicLicense().getPlatPubkey().trim().getBytes(), sign.getBytes(),0)) {
                return "0001";
            }
        }else{
            sign = aztSignVerify.a(Base64Utils.getFromBASE64ByteEncodeByte(postUrl),
                    EasySignSafetyAPI.getServicLicense().getUserPrikey().trim().getBytes(), 3, 1);
            if (!aztSignVerify.b(Base64Utils.getFromBASE64ByteEncodeByte(postUrl),
                    EasySignSafetyAPI.getServicLicense().getPlatPubkey().trim().getBytes(), sign.getBytes(),3)) {
                return "0001";
            }
        }
        postUrl += "&sign=" + sign.trim();
        return postUrl;
    }

    public static String getPostUrlInfo(String method, String bizContent) {
        String url = "app_id=" + EasySignSafetyAPI.getServicLicense().getAppId() + "&app_token=" + EasySignSafetyAPI.getServicLicense().getAppToken()
                + "&app_token_type=1";
        String urlContent = "&format=json&method="+method +"&sign_type="
                + EasySignSafetyAPI.getServicLicense().getSignType() + "&timestamp=" + TimeUtils.getESASendTime()
                + "&version=" + "1.0";
        // An empty or null bizContent drops both biz_content and encrypt_type=AES, while charset
        // and the common tail are always added.
        if (!TextUtils.isEmpty(bizContent)) {
            url += "&biz_content=" + bizContent + "&charset=UTF-8&encrypt_type=AES" + urlContent;
        }else{
            url += "&charset=UTF-8" + urlContent;
        }

        return url;
    }


}
