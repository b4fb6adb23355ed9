/*
 * Sends a JSON body by HTTP POST and returns the response body as a string. request posts a
 * ready-made JSON string, while requestJson first turns a string map into JSON with JsonUtil. Both
 * choose the connection type by whether the URL starts with "https", set every header before the
 * connection opens, write the body, and read the reply only when the status is 200. Any other
 * status, and any exception, leave the result as "", so callers cannot tell a failure from an
 * empty reply. Neither method keeps state between calls.
 */
package com.fenmevo.wisdomseal.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public class HttpHelper {

    /**
     * Timeouts differ by scheme: 60 * 1000 = 60000 ms for https and 60 * 3 * 1000 = 180000 ms for
     * plain http, for both connecting and reading.
     */
    public static String request(String url, String jsonStr) {
        String result = "";
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            URL aURL = new URL(url);
            // The check is case-sensitive, so a URL beginning with "HTTPS" takes the plain branch.
            // The cast there still works because the HTTPS connection class extends
            // HttpURLConnection, but this branch's socket factory and shorter timeouts are then
            // not applied.
            if (url.startsWith("https")) {
                // https协议连接
                HttpsURLConnection urlConnection = (HttpsURLConnection) aURL.openConnection();
                if (urlConnection instanceof HttpsURLConnection) {

                    // 使用系统默认的证书校验
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // An empty KeyManager array presents no client certificate, and a null trust
                    // manager array makes the context use the platform's default trust store.
                    sslContext.init(new KeyManager[0], null,
                            new SecureRandom());
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                    urlConnection.setUseCaches(true);
                    // These settings must all be made before the connection opens, which happens
                    // implicitly here at getOutputStream or getResponseCode.
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setConnectTimeout(60 * 1000);
                    urlConnection.setReadTimeout(60 * 1000);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    urlConnection.setRequestProperty("connection", "keep-alive");

                    if (jsonStr != null) {
                        // getBytes() with no argument uses the platform default charset, which on
                        // Android is UTF-8, matching the Charset header.
                        byte[] bytes = jsonStr.getBytes();
                        // An empty string writes no body at all, so the request goes out as a POST
                        // with no content.
                        if (bytes != null && bytes.length > 0) {
                            OutputStream oStream = urlConnection.getOutputStream();
                            oStream.write(bytes);
                            oStream.flush();
                            oStream.close();
                        }
                    }
                    // If no body was written, getResponseCode opens the connection itself. It then
                    // blocks until the status line arrives or the read timeout passes.
                    int code = urlConnection.getResponseCode();
                    // Only exactly 200 counts, so 201 or 204 also give "".
                    if (HttpURLConnection.HTTP_OK == code) {
                        stream = urlConnection.getInputStream();
                        StringBuffer buffer = new StringBuffer();
                        reader = new BufferedReader(new InputStreamReader(
                                stream));
                        String str = null;
                        // readLine strips line endings and the lines are appended with no
                        // separator, so a multi-line reply such as "{\n}" comes back as "{}".
                        while ((str = reader.readLine()) != null) {
                            buffer.append(str);
                        }

                        if (buffer.length() > 0) {
                            result = new String(buffer).trim();
                        }
                    }
                }
            } else {
                HttpURLConnection urlConnection = (HttpURLConnection) aURL.openConnection();
                urlConnection.setUseCaches(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60 * 3 * 1000);
                urlConnection.setReadTimeout(60 * 3 * 1000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Charset", "utf-8");
                urlConnection.setRequestProperty("connection", "keep-alive");

                // Here the connection is opened explicitly, after all properties are set.
                // getOutputStream is still allowed afterwards because doOutput was enabled before
                // connecting.
                urlConnection.connect();
                if (jsonStr != null) {
                    byte[] bytes = jsonStr.getBytes();
                    if (bytes != null && bytes.length > 0) {
                        OutputStream oStream = urlConnection.getOutputStream();
                        oStream.write(jsonStr.getBytes());
                        oStream.flush();
                        oStream.close();
                    }
                }
                int code = urlConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code) {
                    stream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(
                            stream));
                    String str = null;
                    while ((str = reader.readLine()) != null) {
                        buffer.append(str);
                    }

                    if (buffer.length() > 0) {
                        result = new String(buffer).trim();
                    }
                }

            }
        } catch (Exception e) {
            // The exception is only printed, so result keeps "" and the caller sees the same value
            // as for a non-200 reply.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed before the reader that wraps it, and any error while
                // closing is dropped.
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Follows the same flow, timeouts and result rules as request; only the body differs, being
     * built from values by JsonUtil.
     */
    public static String requestJson(String url, HashMap<String, String> values) {
        String result = "";
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            URL aURL = new URL(url);
            if (url.startsWith("https")) {
                // https协议连接
                HttpsURLConnection urlConnection = (HttpsURLConnection) aURL.openConnection();
                if (urlConnection instanceof HttpsURLConnection) {

                    // 使用系统默认的证书校验
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(new KeyManager[0], null,
                            new SecureRandom());
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                    urlConnection.setUseCaches(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setConnectTimeout(60 * 1000);
                    urlConnection.setReadTimeout(60 * 1000);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    urlConnection.setRequestProperty("connection", "keep-alive");
                    // A null or empty map sends no body, so the server receives a POST without
                    // content rather than "{}".
                    if (values != null && values.size() != 0) {
                        // HashMap has no defined iteration order, so field order in the JSON may
                        // differ from the order the entries were put in.
                        String json = JsonUtil.getInstance().toJson(values);
                        byte[] bytes = json.getBytes();
                        if (bytes != null && bytes.length > 0) {
                            OutputStream oStream = urlConnection.getOutputStream();
                            oStream.write(bytes);
                            oStream.flush();
                            oStream.close();
                        }
                    }
                    int code = urlConnection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == code) {
                        stream = urlConnection.getInputStream();
                        StringBuffer buffer = new StringBuffer();
                        reader = new BufferedReader(new InputStreamReader(
                                stream));
                        String str = null;
                        while ((str = reader.readLine()) != null) {
                            buffer.append(str);
                        }

                        if (buffer.length() > 0) {
                            result = new String(buffer).trim();
                        }
                    }
                }
            } else {
                HttpURLConnection urlConnection = (HttpURLConnection) aURL.openConnection();
                urlConnection.setUseCaches(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(60 * 3 * 1000);
                urlConnection.setReadTimeout(60 * 3 * 1000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Charset", "utf-8");
                urlConnection.setRequestProperty("connection", "keep-alive");

                // As in request, the plain branch connects explicitly before writing the body.
                urlConnection.connect();
                if (values != null && values.size() != 0) {
                    String json = JsonUtil.getInstance().toJson(values);
                    byte[] bytes = json.getBytes();
                    if (bytes != null && bytes.length > 0) {
                        OutputStream oStream = urlConnection.getOutputStream();
                        oStream.write(bytes);
                        oStream.flush();
                        oStream.close();
                    }
                }
                int code = urlConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code) {
                    stream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(
                            stream));
                    String str = null;
                    while ((str = reader.readLine()) != null) {
                        buffer.append(str);
                    }

                    if (buffer.length() > 0) {
                        result = new String(buffer).trim();
                    }
                }

            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the method returns "".
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
