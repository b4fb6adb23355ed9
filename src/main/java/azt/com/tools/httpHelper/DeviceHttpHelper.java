/*
 * Sends an HTTP POST with an optional JSON body and returns the response body as one trimmed
 * string. It returns "" on a non-200 status or on any exception. request serializes a map through
 * gsonUtil, while requestString sends a ready-made string. Both methods branch on the URL prefix:
 * "https" URLs get a freshly initialized TLS context, and all other URLs use a plain
 * HttpURLConnection. Response lines are joined without separators.
 */
package azt.com.tools.httpHelper;

import azt.com.tools.gsonUtil;
import android.util.Log;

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


public class DeviceHttpHelper {
    public static String request(String url, HashMap<String, String> para) {
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            String jsonString = "";
            URL u = new URL(url);
            if (url.startsWith("https")) {
                HttpsURLConnection connHttps = (HttpsURLConnection) u.openConnection();
                SSLContext sslcontext = null;
                if (Objects.nonNull(connHttps)) {
                    sslcontext = SSLContext.getInstance("TLS");
                    // An empty KeyManager array means no client certificate is offered. Null trust
                    // managers make the SSLContext use the platform's default trust managers.
                    sslcontext.init(new KeyManager[0], null, new java.security.SecureRandom());
                    connHttps.setSSLSocketFactory(sslcontext.getSocketFactory());
                    connHttps.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                    connHttps.setUseCaches(true);
                    connHttps.setRequestMethod("POST");
                    connHttps.setConnectTimeout(60 * 1000);
                    connHttps.setReadTimeout(60 * 1000);
                    connHttps.setDoOutput(true);
                    connHttps.setDoInput(true);
                    connHttps.setRequestProperty("Content-Type", "application/json");
                    connHttps.setRequestProperty("Charset", "UTF-8");
                    connHttps.setRequestProperty("connection", "keep-alive");
                    // The body is written only when the map has entries, so a null or empty map
                    // sends a POST with no body.
                    if (para != null && para.size() != 0) {
                        // The map is serialized as a JSON object, for example {"a":"1"}, which is
                        // 9 bytes in UTF-8.
                        byte[] bytesToken = (gsonUtil.getInstance().toJson(para)).getBytes("UTF-8");
                        if (bytesToken != null && bytesToken.length > 0) {
                            OutputStream reqStream = connHttps.getOutputStream();
                            reqStream.write(bytesToken);
                            reqStream.flush();
                            reqStream.close();
                        }
                    }
                    // Only status 200 counts as success; 201, 204 or any error status return "".
                    // Calling getResponseCode also sends the request if it has not been sent yet.
                    if (connHttps.getResponseCode() == 200) {
                        is = connHttps.getInputStream();
                    } else {
                        return "";
                    }
                }
            } else {
                conn = (HttpURLConnection) u.openConnection();
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                // This plain-HTTP path of request waits 180 s for connect and read, three times
                // the 60 s used everywhere else in this class.
                conn.setConnectTimeout(180 * 1000);
                conn.setReadTimeout(180 * 1000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                // connect() opens the socket before the body is written. The output stream is
                // still available afterwards because the request is only sent once the response is
                // asked for.
                conn.connect();

                if (para != null && para.size() != 0) {
                    byte[] bytesToken = (gsonUtil.getInstance().toJson(para)).getBytes("UTF-8");
                    if (bytesToken != null && bytesToken.length > 0) {
                        OutputStream reqStream = conn.getOutputStream();
                        reqStream.write(bytesToken);
                        reqStream.flush();
                        reqStream.close();
                    }
                }

                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                } else {
                    Log.i("hexy", "code-->" + conn.getResponseCode());
                    return "";
                }
            }
            StringBuffer buffer = new StringBuffer();
            // The reader decodes with the platform default charset, not with the charset from the
            // response.
            br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // readLine drops line terminators, so a body of "a\nb" is returned as "ab".
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            // An empty body leaves jsonString as "", the same value the method returns on failure.
            if (buffer.length() > 0) {
                jsonString = new String(buffer).trim();
            }
            return jsonString;

        } catch (Exception e) {
            // Any failure, such as a malformed URL, an I/O error or a TLS error, is printed, and
            // control falls through to the final return "".
            e.printStackTrace();
        } finally {
            // Exceptions thrown while closing are swallowed, so they cannot escape after a
            // successful return.
            try {
                if (is != null)
                    is.close();
                if (br != null)
                    br.close();
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Works like request, except the body is the given string encoded as UTF-8 without
     * serialization. The plain-HTTP path uses 60 s timeouts and does not log non-200 codes.
     */
    public static String requestString(String url, String para) {
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            String jsonString = "";
            URL u = new URL(url);
            if (url.startsWith("https")) {
                HttpsURLConnection connHttps = (HttpsURLConnection) u.openConnection();
                SSLContext sslcontext = null;
                if (Objects.nonNull(connHttps)) {
                    sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(new KeyManager[0], null, new java.security.SecureRandom());
                    connHttps.setSSLSocketFactory(sslcontext.getSocketFactory());
                    connHttps.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                    connHttps.setUseCaches(true);
                    connHttps.setRequestMethod("POST");
                    connHttps.setConnectTimeout(60 * 1000);
                    connHttps.setReadTimeout(60 * 1000);
                    connHttps.setDoOutput(true);
                    connHttps.setDoInput(true);
                    connHttps.setRequestProperty("Content-Type", "application/json");
                    connHttps.setRequestProperty("Charset", "UTF-8");
                    connHttps.setRequestProperty("connection", "keep-alive");
                    // A null or zero-length string skips the body entirely.
                    if (para != null && para.length() != 0) {
                        byte[] bytesToken = (para)
                                .getBytes("UTF-8");
                        if (bytesToken != null && bytesToken.length > 0) {
                            OutputStream reqStream = connHttps.getOutputStream();
                            reqStream.write(bytesToken);
                            reqStream.flush();
                            reqStream.close();
                        }
                    }
                    if (connHttps.getResponseCode() == 200) {
                        is = connHttps.getInputStream();
                    } else {
                        return "";
                    }
                }

            } else {
                conn = (HttpURLConnection) u.openConnection();
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(60 * 1000);
                conn.setReadTimeout(60 * 1000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                conn.connect();

                if (para != null && para.length() != 0) {
                    byte[] bytesToken = (para)
                            .getBytes("UTF-8");
                    if (bytesToken != null && bytesToken.length > 0) {
                        OutputStream reqStream = conn.getOutputStream();
                        reqStream.write(bytesToken);
                        reqStream.flush();
                        reqStream.close();
                    }
                }

                // Here, as on the HTTPS path, any status other than 200 returns "" without
                // logging.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                } else {
                    return "";
                }
            }
            StringBuffer buffer = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            if (buffer.length() > 0) {
                jsonString = new String(buffer).trim();
            }
            return jsonString;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (br != null)
                    br.close();
            } catch (Exception ignored) {
            }
        }
        // This line is reached only after an exception, because every other path returns earlier.
        return "";
    }
}
