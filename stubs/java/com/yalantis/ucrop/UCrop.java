/*
 * Stand-in for uCrop as forked by PictureSelector (com.yalantis.ucrop), which no registry serves:
 * the members this app calls. start() opens UCropActivity, which crops the middle of the source
 * image to the requested aspect ratio (no interactive frame), saves it as JPEG to the destination
 * and returns it the way PictureSelector reads a crop result (MediaStore.EXTRA_OUTPUT).
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UCrop {

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";

    private final Intent intent = new Intent();
    private final Bundle extras = new Bundle();
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        intent.setClass(context, UCropActivity.class);
        intent.putExtras(extras);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** 裁剪参数（只有宽高比影响结果） */
    public static class Options {
        private final Bundle bundle = new Bundle();

        public Bundle getOptionBundle() {
            return bundle;
        }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("hideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean("freeStyleCrop", enabled);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean("showCropFrame", show);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean("showCropGrid", show);
        }

        public void isCropDragSmoothToCenter(boolean smooth) {
            bundle.putBoolean("dragSmoothToCenter", smooth);
        }

        public void isForbidSkipMultipleCrop(boolean forbid) {
            bundle.putBoolean("forbidSkipCrop", forbid);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat("maxScaleMultiplier", multiplier);
        }
    }
}
