/*
 * Sends a request body by HTTP POST as JSON and returns the response body as one trimmed string,
 * or an empty string when the status is not 200 or any exception is thrown. postJson chooses an
 * HTTPS or plain HTTP branch from the URL prefix and gives both the same headers and 60-second
 * timeouts. When the shared static FaceVerifyUtils.resultText is non-empty, it is sent as a bearer
 * token. The open response reader is then passed to quickResponse, which joins its lines.
 */
package app.net;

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

import app.log.DebugLog;
import app.util.FaceVerifyUtils;
import app.util.LogUtils;
import app.util.StringUtil;

public abstract class HttpUtil {

    public static String postJson(String strUrl, String content) {
        LogUtils.logInfo("request:" + strUrl);
        HttpURLConnection conn = null;
        HttpsURLConnection conn_https = null;
        BufferedReader in = null;
        InputStream is = null;
        try {
            URL url = new URL(strUrl);
            // The prefix check is case-sensitive, so a URL starting "HTTPS" takes the plain
            // branch; that branch still works for it, because an HTTPS connection is also an
            // HttpURLConnection.
            boolean isHttps = strUrl.startsWith("https");
            if (isHttps) {
                // ---------------- HTTPS ----------------
                conn_https = (HttpsURLConnection) url.openConnection();
                if (Objects.nonNull(conn_https)) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // An empty key manager array means no client certificate is offered. The null
                    // trust managers make SSLContext fall back to the default installed trust
                    // store.
                    KeyManager[] keyManagers = {};
                    sslContext.init(keyManagers, null, new SecureRandom());  // first elem :  client key
                    conn_https.setSSLSocketFactory(sslContext.getSocketFactory());
                    // Additional HTTPS Param
                    conn_https.setUseCaches(true);
                    conn_https.setRequestMethod("POST");
                    conn_https.setConnectTimeout(1000 * 60);
                    conn_https.setReadTimeout(1000 * 60);
                    conn_https.setDoOutput(true);
                    conn_https.setDoInput(true);
                    // The token is read from static state on each call, so it must be set before
                    // any request that needs authorization is made.
                    if (!StringUtil.isEmpty(FaceVerifyUtils.resultText)) {
                        conn_https.setRequestProperty("Authorization", "Bearer " + FaceVerifyUtils.resultText);
                    }
                    conn_https.setRequestProperty("Content-Type", "application/json");
                    conn_https.setRequestProperty("Charset", "UTF-8");
                    conn_https.setRequestProperty("connection", "keep-alive");

                    // A null or empty body skips opening the output stream entirely, so the POST
                    // is sent with no payload.
                    if (content != null && content.length() != 0) {
                        // Encoded as UTF-8 to match the Charset header.
                        byte[] mydata = content.getBytes("UTF-8");
                        if (mydata != null && mydata.length > 0) {
                            OutputStream outputStream = conn_https.getOutputStream();
                            outputStream.write(mydata);
                            outputStream.flush();
                            outputStream.close();
                        }
                    }
                    // -----------------------------------
                    if (conn_https.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "";
                    } else {
                        is = conn_https.getInputStream();
                    }
                }
            } else {
                // ---------------- HTTP ----------------
                conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(true);
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(1000 * 60);
                // 60 s read timeout.
                conn.setReadTimeout(1000 * 60);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                if (!StringUtil.isEmpty(FaceVerifyUtils.resultText)) {
                    conn.setRequestProperty("Authorization", "Bearer " + FaceVerifyUtils.resultText);
                }
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                // connect() comes after all request properties are set, since headers cannot be
                // changed once the connection is open.
                conn.connect();

                if (content != null && content.length() != 0) {
                    byte[] mydata = content.getBytes("UTF-8");
                    if (mydata != null && mydata.length > 0) {
                        OutputStream outputStream = conn.getOutputStream();
                        outputStream.write(mydata);
                        outputStream.flush();
                        outputStream.close();
                    }
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                } else {
                    is = conn.getInputStream();
                }
            }
            // --------- reponse ---------
            in = new BufferedReader(new InputStreamReader(is));
            // The result is computed before the finally block closes the streams.
            return quickResponse(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                in.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // This line is reached only after an exception has been caught and printed.
        return "";
    }

    /**
     * Reads until end of stream and joins the lines with no separator, dropping line breaks. For
     * example, "{\n\"a\":1\n}" becomes "{\"a\":1}". The result is trimmed and logged; an empty
     * body yields "".
     */
    private static String quickResponse(BufferedReader reader) throws Exception {
        StringBuffer strBuff = new StringBuffer();
        String str = null;
        while ((str = reader.readLine()) != null) {
            strBuff.append(str);
        }
        str = "";
        if (strBuff.length() > 0) {
            str = new String(strBuff).trim();
        }
        DebugLog.e(">> response:", str);
        return str;
    }

}
