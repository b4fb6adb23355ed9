/*
 * Builds a request URL from a base URL, a fixed charset and method, an app_id and a URL-encoded
 * biz_content. It also builds a "key=value&..." string of parameters sorted by key, with pairs
 * that InfoCheckUtils.checkEmpty flags left out.
 */
package com.nordenor.sign.tool;

import azt.com.tools.InfoCheckUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PostInfoUtils {
    /**
     * 根据Biz_content获取URL
     */
    public static String getPostUrlInfo(String tsiUrl, String sigdatakey, String biz_content) {
        // Stays null only if the encoder rejects "utf-8", which every Java platform supports.
        String url = null;

        String query = "?charset="
                + "UTF-8" + "&method=mobile.seal&app_id=" + sigdatakey;

        try {
            url = tsiUrl + query
                    + "&biz_content="
                    + URLEncoder.encode(biz_content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * @param params 形成hash值字符串
     */
    public static String getHashContent(Map<String, String> params) {
        StringBuffer bContent = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting the keys makes the output independent of the map's iteration order.
        Collections.sort(keys);
        int i = 0;
        for (int k = 0; k < keys.size(); k++) {
            String key = keys.get(k);
            String value = params.get(key);
            if (InfoCheckUtils.checkEmpty(key, value)) {
                continue;
            }
            // i counts appended pairs rather than keys, so no leading "&" appears even when the
            // first keys are skipped.
            bContent.append((i == 0 ? "" : "&") + key + "=" + value);
            i++;
        }
        return bContent.toString();
    }

}
