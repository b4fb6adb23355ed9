/*
 * Hosts a WaitingDialogIndicator drawable and animates it with a self-reposting Runnable that
 * advances one step and redraws every 100 ms while the view is shown. Attaching starts the loop,
 * detaching stops it, and each draw fits the drawable to the padded area.
 */
package com.nordenor.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** 显示一个加载动画（WaitingDialogIndicator），可见时每 100 毫秒换一帧 */
public class WaitingDialogAVLoadingIndicator extends View {

    private WaitingDialogIndicator indicator;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // When the view is hidden the loop ends without reposting; only a later
            // onAttachedToWindow starts it again.
            if (indicator != null && isShown()) {
                indicator.nextStep();
                invalidate();
                postDelayed(this, 100);
            }
        }
    };

    public WaitingDialogAVLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(WaitingDialogIndicator indicator) {
        this.indicator = indicator;
        // The indicator must be non-null; the callback routes its invalidateSelf to this view.
        indicator.setCallback(this);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from running two loops.
        removeCallbacks(tick);
        postDelayed(tick, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            indicator.draw(canvas);
        }
    }
}
