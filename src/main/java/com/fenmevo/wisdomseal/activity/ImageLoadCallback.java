/*
 * Handles the download API's reply for one ImageLoadTask. A JSON body with code "0" and non-empty
 * data is Base64-decoded and turned into a bitmap. That bitmap goes to the task's publishImage for
 * caching and display. Other codes, empty data, bad JSON, undecodable bytes and HTTP failures
 * leave the ImageView unchanged and at most write a log line.
 */
package com.fenmevo.wisdomseal.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.TextUtil;

import org.json.JSONObject;

class ImageLoadCallback implements HttpHelper2.HttpCallback {
    final ImageLoadTask imageLoadTask;

    ImageLoadCallback(final ImageLoadTask imageLoadTask) {
        super();
        this.imageLoadTask = imageLoadTask;
    }

    @Override
    public void onSuccess(final String responseBody) {
        try {
            final JSONObject object = new JSONObject(responseBody);
            final String code = object.getString("code");
            if (code.equals("0")) {
                final String data = object.getString("data");
                if (!TextUtil.isEmpty(data)) {
                    final byte[] byteData = Base64Utils.decodeBase64(data);
                    AppLog.logDebug("============byte===========:" + byteData.length);
                    // decodeByteArray returns null for bytes that are not an image, and the next
                    // check catches that.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
                    if (bitmap != null) {
                        imageLoadTask.publishImage(bitmap);
                    } else {
                        AppLog.logDebug("===========Bitmap null===========");
                    }
                }
            }
        } catch (final Exception e) {
            AppLog.logDebug("postPhoto response:" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(final String message) {
    }
}
