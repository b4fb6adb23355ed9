/*
 * Runs one POST request on a fresh background thread and reports back through HttpCallback. send()
 * calls onProgress on the caller's thread. post() then writes the body as UTF-8 and reads the
 * whole reply, with the mode choosing only the Content-Type header. Any exception or non-200
 * status becomes onError, and onFinished always follows on the main looper.
 */
package com.fenmevo.sdk.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.LogUtils;
import callback.HttpCallback;

/**
 * Sends one request of the SDK off the main thread and answers on it. AZT mode posts the body as
 * JSON, Post mode as plain text (the scan-signing gateway takes Base64). A status other than 200
 * is an error.
 */
public class HttpSender {

    public enum HttpMode {AZT, Post}

    /**
     * A main-looper handler, so every callback after onProgress runs on the UI thread, whichever
     * thread started the request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String title;
    private final String body;
    private final HttpCallback callback;

    public HttpSender(String url, String title, String body, Context context, HttpCallback callback) {
        this.url = url;
        this.title = title;
        this.body = body;
        this.callback = callback;
    }

    public void send(final HttpMode mode) {
        callback.onProgress(title);
        new Thread(() -> {
            try {
                final String result = post(mode == HttpMode.AZT ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
                LogUtils.logInfo(title + " <- " + result);
                MAIN.post(() -> {
                    callback.onSuccess(result);
                    callback.onFinished(title);
                });
            } catch (final Exception e) {
                LogUtils.logInfo(title + " failed: " + e);
                MAIN.post(() -> {
                    callback.onError(e, false);
                    callback.onFinished(title);
                });
            }
        }, "HttpSender").start();
    }

    private String post(String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                // A null body is sent as an empty string, so the request still carries a
                // zero-length payload.
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status other than 200 is thrown, including other 2xx codes such as 201 or 204,
            // and reaches onError with its status and URL.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                // Chunks are collected into one buffer before decoding, so a multi-byte UTF-8
                // character split across two 4096-byte reads still decodes correctly.
                return data.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
