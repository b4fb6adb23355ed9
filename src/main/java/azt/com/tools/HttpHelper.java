/*
 * Sends one blocking POST with 15-second connect and read timeouts and reads the whole answer into
 * memory. Any status other than 200, and any exception, gives null, so callers cannot tell a
 * server error from a network failure. Android forbids this call on the main thread, so callers
 * must run it on a worker.
 */
package azt.com.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a text body (the SDK sends Base64 JSON) and returns the answer as UTF-8 text, or null when
 * the request fails.
 */
public class HttpHelper {

    public static String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body throws here. The exception is caught below, so that case also
                // returns null.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success. A 201 or 204 also returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                return data.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
