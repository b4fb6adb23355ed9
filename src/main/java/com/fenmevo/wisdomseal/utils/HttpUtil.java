/*
 * Sends a POST request with a JSON body to a URL and returns the response body as one trimmed
 * string, or an empty string when the status is not 200 or any exception occurs. URLs beginning
 * with "https" get an HttpsURLConnection with its own TLS context and 60-second timeouts, and all
 * others get a plain HttpURLConnection with 180-second timeouts. Both branches leave the response
 * stream in is, which the shared tail then reads line by line.
 */
package com.fenmevo.wisdomseal.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public abstract class HttpUtil {

    public static String post(String url, String params) {
        String result = "";
        URL mURL;
        BufferedReader in = null;
        InputStream is = null;
        OutputStream os;
        try {
            mURL = new URL(url);
            // The prefix test is case-sensitive, so only a lowercase "https" selects the TLS
            // branch.
            if (url.startsWith("https")) {
                HttpsURLConnection connection = (HttpsURLConnection) mURL.openConnection();
                if (Objects.nonNull(connection)) {
                    // A fresh TLS context replaces the connection's socket factory; the empty key
                    // manager array means no client certificate is offered.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // 使用系统默认的证书校验
                    sslContext.init(new KeyManager[0], null, new SecureRandom());
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                    connection.setUseCaches(true);
                    connection.setRequestMethod("POST");
                    // 设置连接的超时时间
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    // DoOutput设置是否向httpConnection输出, DoInput设置是否从httpConnection读入
                    // setDoInput的默认值就是true
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // 设置通用标头信息字段
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("connection", "keep-alive");
                    // A null or empty params sends no body at all; otherwise the string is encoded
                    // with the platform default charset, which is UTF-8 on Android.
                    if (params != null) {
                        byte[] writebytes = params.getBytes();
                        if (writebytes != null && writebytes.length > 0) {
                            os = connection.getOutputStream();
                            os.write(writebytes);
                            os.flush();
                            os.close();
                        }
                    }
                    // Only status 200 is read; any other code, including other 2xx codes such as
                    // 201, disconnects and yields an empty string, the same value a failure gives.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                    } else {
                        connection.disconnect();
                        return "";
                    }
                } else {
                    is = null;
                }
            } else {
                HttpURLConnection httpconn = (HttpURLConnection) mURL.openConnection();
                httpconn.setUseCaches(true);
                httpconn.setRequestMethod("POST");
                // 设置连接主机超时（单位：毫秒）
                httpconn.setConnectTimeout(180 * 1000);
                // 设置从主机读取数据超时（单位：毫秒）
                httpconn.setReadTimeout(180 * 1000);
                httpconn.setDoOutput(true);
                httpconn.setDoInput(true);
                httpconn.setRequestProperty("Content-Type", "application/json");
                // 设置通用标头信息字段
                httpconn.setRequestProperty("Charset", "utf-8");
                httpconn.setRequestProperty("connection", "keep-alive");
                // The connection is opened explicitly here, while the HTTPS branch leaves that to
                // getOutputStream or getResponseCode, which open it themselves.
                httpconn.connect(); // 连接
                if (params != null) {
                    byte[] writebytes = params.getBytes();
                    if (writebytes != null && writebytes.length > 0) {
                        os = httpconn.getOutputStream();
                        os.write(writebytes);
                        os.flush();
                        os.close();
                    }
                }
                if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = httpconn.getInputStream();
                } else {
                    httpconn.disconnect();
                    return "";
                }
            }

            // readLine drops line terminators, so a body of "{", "\"ok\":1" and "}" on three lines
            // comes back as {"ok":1}, and a body of only whitespace gives an empty string.
            StringBuffer sb = new StringBuffer();
            String readLine;
            in = new BufferedReader(new InputStreamReader(is));
            while ((readLine = in.readLine()) != null) {
                sb.append(readLine);
            }
            if (sb.length() > 0) {
                result = (new String(sb)).trim();
            }

        } catch (Exception e) {
            // Malformed URLs, I/O errors and TLS setup errors all end here, so callers cannot tell
            // them apart from a non-200 reply.
            e.printStackTrace();
            return "";
        } finally {
            try {
                is.close();
                in.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

}
