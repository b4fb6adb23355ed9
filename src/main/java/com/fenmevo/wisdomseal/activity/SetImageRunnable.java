/*
 * Runs on the UI thread after ImageLoadTask.publishImage and puts the bitmap just cached under the
 * task's imageUrl into the task's ImageView.
 */
package com.fenmevo.wisdomseal.activity;

import android.graphics.Bitmap;

import com.fenmevo.wisdomseal.utils.AppLog;

import java.lang.ref.SoftReference;

class SetImageRunnable implements Runnable {
    final ImageLoadTask task;

    SetImageRunnable(final ImageLoadTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        AppLog.logDebug("===========setImageBitmap===========");
        task.imageView.setImageBitmap((Bitmap) ((SoftReference) task.activity.bitmapCache.get(task.imageUrl)).get());
    }
}
