/*
 * Performs one blocking HTTP call with HttpURLConnection and returns the body as a UTF-8 string. A
 * non-null params map makes it a form-encoded POST; otherwise it is a plain GET. Every failure,
 * from a bad URL to a non-200 status, returns "", so an empty result cannot be told apart from an
 * error.
 */
package com.nordenor.sign.httpHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 同步 HTTP 请求（在子线程调用）：params 不为 null 时以表单 POST，否则 GET；失败返回 "" */
public class HttpHelper {

    public static String request(String url, Map<String, ?> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 30 s for connecting and 30 s for each wait on incoming data.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (params != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Keys and values are URL-encoded as UTF-8, with null values sent empty; for
                    // example, {a="x y", b=null} gives "a=x+y&b=". The order follows the map's
                    // iteration order.
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8"));
                }
                // The method and doOutput are set before getOutputStream, which starts the
                // request.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // Any other status, including 201 or 204, returns "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
