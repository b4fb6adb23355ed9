/*
 * Stand-in for uCrop as forked by PictureSelector (com.yalantis.ucrop), which no registry serves:
 * the members this app calls.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 裁剪界面加载图片
 */
public interface UCropImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
