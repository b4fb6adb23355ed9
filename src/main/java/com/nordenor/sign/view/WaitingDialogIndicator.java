/*
 * Base drawable for step-driven loading animations: nextStep bumps the frame counter and
 * invalidates, and each subclass draws the frame its step selects.
 */
package com.nordenor.sign.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** 加载动画：step 每次加一，draw 按 step 画出当前一帧 */
public abstract class WaitingDialogIndicator extends Drawable {

    protected int step;

    public void nextStep() {
        step++;
        invalidateSelf();
    }

    @Override
    public abstract void draw(Canvas canvas);

    /**
     * Alpha and colour filters are ignored; subclasses manage their own paint.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
