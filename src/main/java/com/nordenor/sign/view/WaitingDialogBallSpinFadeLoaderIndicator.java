/*
 * Draws eight white balls on a circle inside the bounds, each with an alpha chosen by its index
 * and the current step, so the brightest ball moves one place per step.
 */
package com.nordenor.sign.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/** 八个小球围成一圈，亮度依次转动 */
public class WaitingDialogBallSpinFadeLoaderIndicator extends WaitingDialogIndicator {

    private static final int BALLS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaitingDialogBallSpinFadeLoaderIndicator() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        // Balls have a fifth of the circle's radius and their centres sit radius - ball from the
        // middle, so they reach the bounds edge without crossing it.
        float ball = radius / 5;
        for (int i = 0; i < BALLS; i++) {
            double angle = 2 * Math.PI * i / BALLS;
            // Alpha goes from 255 down to 59 in steps of 28; at step 0 ball 0 is 255 and ball 7 is
            // 59, at step 1 ball 7 becomes 255.
            paint.setAlpha(255 - ((i + step) % BALLS) * 28);
            canvas.drawCircle(bounds.exactCenterX() + (float) Math.cos(angle) * (radius - ball),
                    bounds.exactCenterY() + (float) Math.sin(angle) * (radius - ball), ball, paint);
        }
    }
}
