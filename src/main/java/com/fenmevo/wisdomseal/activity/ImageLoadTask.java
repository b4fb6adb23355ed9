/*
 * Fetches one seal image for the selection dialog off the UI thread. The image's tag JSON is
 * posted to the activity's downloadFileApi with its token, and the reply goes to
 * ImageLoadCallback, while doInBackground returns null. Progress values reach publishImage, which
 * caches the bitmap and runs SetImageRunnable on the UI thread.
 */
package com.fenmevo.wisdomseal.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenmevo.wisdomseal.utils.HttpHelper2;

import java.lang.ref.SoftReference;

class ImageLoadTask extends AsyncTask {
    final BaseActivity activity;
    final String imageUrl;
    final ImageView imageView;

    ImageLoadTask(final BaseActivity activity, final String imageUrl, final ImageView imageView) {
        super();
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
    }

    @Override
    protected Object doInBackground(final Object... array) {
        return this.loadImageInBackground();
    }

    protected Bitmap loadImageInBackground(final Void... array) {
        HttpHelper2.postJson(this.activity.getActivity(), this.activity.downloadFileApi, this.imageUrl, this.activity.token, new ImageLoadCallback(this));
        return null;
    }

    protected void onImageLoaded(final Bitmap bitmap) {
    }

    protected void publishImage(final Bitmap... progressValues) {
        super.onProgressUpdate((Object[]) progressValues);
        // The soft reference lets the bitmap be reclaimed under memory pressure, in which case
        // getCachedBitmap returns null and the image is fetched again.
        this.activity.bitmapCache.put(this.imageUrl, new SoftReference<Bitmap>(progressValues[0]));
        this.activity.runOnUiThread(new SetImageRunnable(this));
    }

    @Override
    protected void onPostExecute(final Object result) {
        this.onImageLoaded((Bitmap) result);
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        this.publishImage((Bitmap[]) values);
    }
}
