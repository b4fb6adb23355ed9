/*
 * Sends a POST request to a URL and returns the response body as one trimmed string, through two
 * static methods that differ only in the Content-Type headers they set. Each method picks an HTTPS
 * or plain HTTP connection from the URL prefix, turns the params map into JSON with the shared
 * Gson instance, writes that as the body, and reads the reply only on status 200. A non-200
 * status, any exception and an empty body all yield "", so callers cannot tell these cases apart.
 */
package azt.com.tools.httpHelper;

import azt.com.tools.gsonUtil;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * Http请求操作类
 */

public class HttpHelp {


    /**
     * 发送请求
     *
     * @param request_url 请求地址
     * @param params      请求参数
     * @return 返回内容
     */
    public static String request(String request_url, HashMap<String, String> params) {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        BufferedReader reader = null;
        StringBuffer resultBuffer = null;
        String tempLine = null;
        // Cleared on a non-200 status so the method returns "" before trying to read a body.
        boolean isSuccessful = true;
        String result = "";
        try {
            url = new URL(request_url);
            if (request_url.startsWith("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                // If this test failed, in would stay null while isSuccessful stays true, so
                // building the reader below would throw and the catch would return "".
                if (Objects.nonNull(https)) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // null trust managers: the platform's default certificate checks apply
                    sc.init(new KeyManager[0], null, new SecureRandom());
                    https.setSSLSocketFactory(sc.getSocketFactory());
                    https.setUseCaches(true);
                    https.setRequestMethod("POST");
                    // 60000 ms for both connecting and reading.
                    https.setConnectTimeout(60 * 1000);
                    https.setReadTimeout(60 * 1000);
                    https.setDoOutput(true);
                    https.setDoInput(true);
                    https.setRequestProperty("Charset", "UTF-8");
                    https.setRequestProperty("connection", "keep-alive");
                    // With null or empty params no body is written and the POST goes out empty;
                    // otherwise Gson turns a map {a=1} into the text {"a":"1"}.
                    if (params != null && params.size() != 0) {
                        String json = gsonUtil.getInstance().toJson(params);
                        // Encoded as UTF-8 to match the Charset header.
                        byte[] data = json.getBytes("UTF-8");
                        if (data != null && data.length > 0) {
                            OutputStream outStream = https.getOutputStream();
                            outStream.write(data);
                            outStream.flush();
                            outStream.close();
                        }
                    }
                    // This branch never calls connect(); getOutputStream or getResponseCode opens
                    // the connection implicitly. Only 200 counts as success, so 201 or 204 also
                    // give "".
                    if (https.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = https.getInputStream();
                    } else {
                        isSuccessful = false;
                    }
                } else {
                    in = null;
                }
            } else {
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(true);
                connection.setRequestMethod("POST");
                // Plain HTTP waits 3 * 60 * 1000 = 180000 ms to connect and to read, three times
                // the HTTPS value.
                connection.setConnectTimeout(3 * 60 * 1000);
                connection.setReadTimeout(3 * 60 * 1000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Declares a form-encoded body, while the bytes written below are the JSON text of
                // params.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "utf-8");
                connection.setRequestProperty("connection", "keep-alive");
                // All headers and setDoOutput(true) are set before connect(), since changing them
                // after connecting throws IllegalStateException; getOutputStream is still allowed
                // afterwards.
                connection.connect();
                if (params != null && params.size() != 0) {
                    String json = gsonUtil.getInstance().toJson(params);
                    byte[] data = json.getBytes("UTF-8");
                    if (data != null && data.length > 0) {
                        OutputStream outStream = connection.getOutputStream();
                        outStream.write(data);
                        outStream.flush();
                        outStream.close();
                    }
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
                } else {
                    isSuccessful = false;
                }
            }

            // Exits early so a failed status never reaches the reader; the finally block still
            // runs, but in is null, so it closes nothing.
            if (isSuccessful == false) {
                return "";
            }

            resultBuffer = new StringBuffer();
            // InputStreamReader without a charset decodes with the platform default charset, not
            // necessarily the UTF-8 used for the request body.
            reader = new BufferedReader(new InputStreamReader(in));
            // readLine drops line terminators, so a body of "{\n \"a\":1\n}" is joined to "{
            // \"a\":1}".
            while ((tempLine = reader.readLine()) != null) {
                resultBuffer.append(tempLine);
            }

            // Only a non-empty body is copied and trimmed; otherwise result keeps its initial "".
            if (resultBuffer != null && resultBuffer.length() > 0) {
                result = new String(resultBuffer).trim();
            }
        } catch (Exception e) {
            // Malformed URLs, TLS setup errors, timeouts and I/O failures all land here and are
            // reported only by the printed stack trace.
            e.printStackTrace();
            return "";
        } finally {
            // Both streams are closed only when a response stream was obtained; a failure while
            // closing is swallowed so it cannot replace the returned value.
            if (in != null) {
                try {
                    in.close();
                    reader.close();
                    in = null;
                    reader = null;
                } catch (Exception e) {
                    in = null;
                    reader = null;
                }
            }
        }
        // Holds the trimmed body, or "" when the body was empty.
        return result;
    }

    /**
     * 发送请求
     *
     * @param request_url 请求地址
     * @param params      请求参数
     * @return 返回内容
     */
    public static String requestJson(String request_url, HashMap<String, String> params) {
        // Follows the same flow as request; the difference is that both branches here send
        // application/json as the Content-Type.
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        BufferedReader reader = null;
        StringBuffer resultBuffer = null;
        String tempLine = null;
        boolean isSuccessful = true;
        String result = "";
        try {
            url = new URL(request_url);
            // Same case-sensitive scheme choice as in request.
            if (request_url.startsWith("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                if (Objects.nonNull(https)) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // null trust managers: the platform's default certificate checks apply
                    sc.init(new KeyManager[0], null, new SecureRandom());
                    https.setSSLSocketFactory(sc.getSocketFactory());
                    https.setUseCaches(true);
                    https.setRequestMethod("POST");
                    // 60000 ms for both connecting and reading.
                    https.setConnectTimeout(60 * 1000);
                    https.setReadTimeout(60 * 1000);
                    https.setDoOutput(true);
                    https.setDoInput(true);
                    // Unlike request, the HTTPS branch here declares the body type, which matches
                    // the Gson JSON written below.
                    https.setRequestProperty("Content-Type", "application/json");
                    https.setRequestProperty("Charset", "UTF-8");
                    https.setRequestProperty("connection", "keep-alive");
                    if (params != null && params.size() != 0) {
                        String json = gsonUtil.getInstance().toJson(params);
                        // Encoded as UTF-8 to match the Charset header.
                        byte[] data = json.getBytes("UTF-8");
                        if (data != null && data.length > 0) {
                            OutputStream outStream = https.getOutputStream();
                            outStream.write(data);
                            outStream.flush();
                            outStream.close();
                        }
                    }
                    if (https.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = https.getInputStream();
                    } else {
                        isSuccessful = false;
                    }
                } else {
                    in = null;
                }
            } else {
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(true);
                connection.setRequestMethod("POST");
                // Plain HTTP again waits up to 180000 ms to connect and to read.
                connection.setConnectTimeout(3 * 60 * 1000);
                connection.setReadTimeout(3 * 60 * 1000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Charset", "utf-8");
                connection.setRequestProperty("connection", "keep-alive");
                // As in request, headers and setDoOutput must be set before connect().
                connection.connect();
                if (params != null && params.size() != 0) {
                    String json = gsonUtil.getInstance().toJson(params);
                    byte[] data = json.getBytes("UTF-8");
                    if (data != null && data.length > 0) {
                        OutputStream outStream = connection.getOutputStream();
                        outStream.write(data);
                        outStream.flush();
                        outStream.close();
                    }
                }
                // Any status other than 200 returns "" without reading the error body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
                } else {
                    isSuccessful = false;
                }
            }

            if (isSuccessful == false) {
                return "";
            }

            resultBuffer = new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(in));
            // Lines are joined without separators, so pretty-printed JSON arrives as one line and
            // still parses, because JSON strings cannot hold raw line breaks.
            while ((tempLine = reader.readLine()) != null) {
                resultBuffer.append(tempLine);
            }

            if (resultBuffer != null && resultBuffer.length() > 0) {
                result = new String(resultBuffer).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns "" on any exception, the same value as a non-200 status or an empty body.
            return "";
        } finally {
            // Closing and swallowing of close errors match request.
            if (in != null) {
                try {
                    in.close();
                    reader.close();
                    in = null;
                    reader = null;
                } catch (Exception e) {
                    in = null;
                    reader = null;
                }
            }
        }
        // Trimmed response text, or "" when nothing was read.
        return result;
    }
}
