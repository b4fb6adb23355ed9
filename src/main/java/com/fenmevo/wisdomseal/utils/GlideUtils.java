/*
 * Loads a remote image into an ImageView with Glide, sending an access token header with the
 * request and showing the loading drawable both while the request runs and when it fails.
 */
package com.fenmevo.wisdomseal.utils;

import android.content.Context;
import android.widget.ImageView;

import com.fenmevo.wisdomseal.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideUtils {

    private static final String CONTENT_TYPE_JSON = "application/json";

    public static void loadImage(Context cxt, String url, String token, String detailuu, ImageView imageView) {
        // An empty url returns early without touching imageView, so whatever it showed before
        // stays.
        if (TextUtil.isEmpty(url)) {
            return;
        }

        GlideUrl urlGlide = new GlideUrl(url.trim(),
                new LazyHeaders.Builder()
                        .addHeader("access_token",token)
                        .addHeader("Accept", CONTENT_TYPE_JSON).build());

        Glide.with(cxt)
                .load(urlGlide)
                .placeholder(R.drawable.bg_placeholder_loading)
                .error(R.drawable.bg_placeholder_loading)
                .into(imageView);


    }
}
