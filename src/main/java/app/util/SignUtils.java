/*
 * Computes request signatures. signJson takes the SDK manager's app secret, empty when unset, and
 * signs a JSON object's values with it. md5 produces the lowercase hex digest used as the
 * signature.
 */
package app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.common.YxdSDKManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 签名生成辅助类
 */
public abstract class SignUtils {

    /**
     * Returns 32 lowercase hex characters, or an empty string if MD5 or UTF-8 is unavailable.
     */
    public static String md5(String string) {
        String md5 = new String();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes("utf-8"));

            byte[] digesta = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digesta.length; i++) {

                int x = digesta[i];
                // Bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values under 16 get a
                // leading 0, so 10 gives "0a" and every byte takes two characters.
                if (x < 0)
                    x += 256;

                if (x < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(x));
            }
            md5 = sb.toString();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return md5;
    }

    public static String signJson(JSONObject jobj) {

        String secret = YxdSDKManager.getInstance().getAppSecret();
        return signParams(jobj, secret == null ? "" : secret);
    }

    /**
     * Only values are signed, not keys: the "sign" entry and null values are skipped, the secret
     * is added, and the list is sorted as strings and joined without separators. For {a:"2",
     * b:"1"} with secret "s", the hashed text is "12s". Equal values are all kept.
     */
    private static String signParams(JSONObject params, String secret) {
        Iterator it = params.keySet().iterator();
        List<String> list = new ArrayList<String>();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.equals("sign"))
                continue;
            if (params.getString(key) == null)
                continue;

            list.add(params.getString(key));

        }
        list.add(secret);
        Collections.sort(list);
        String join = TextUtils.join("", list);
        return md5(join);
    }
}
