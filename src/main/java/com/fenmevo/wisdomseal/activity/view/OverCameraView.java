/*
 * Draws a tap-to-focus box over a camera preview and aims the Camera API's autofocus at the tapped
 * spot. focusAt shows the box, maps the touch into the camera's -1000..1000 focus-area space, then
 * starts autofocus, hiding the box if a camera call throws. onDraw paints only while focusVisible
 * is set, and the paint colour persists across draws.
 */
package com.fenmevo.wisdomseal.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;

public class OverCameraView extends View {

    private Paint paint;
    private final float cornerLength = 40;

    private RectF focusRect;
    private boolean focusVisible = false;

    public OverCameraView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        focusRect = new RectF();
    }

    public void hideFocus() {
        focusVisible = false;
        invalidate();
    }

    /**
     * The 200-pixel square is centred on the touch and may extend past the view edges.
     */
    public void showFocus(float x, float y) {
        focusRect.set(x - 100f, y - 100f, x + 100f, y + 100f);
        focusVisible = true;
        invalidate();
    }

    /**
     * 在触摸点显示对焦框，并让相机对该区域对焦（相机支持对焦区域时）
     */
    public void focusAt(Camera camera, Camera.AutoFocusCallback callback, float x, float y) {
        showFocus(x, y);
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // Maps view pixels onto -1000..1000: on a 1080-wide view, x = 540 gives 0 and x =
                // 1080 gives 1000.
                int cx = (int) (x / getWidth() * 2000 - 1000);
                int cy = (int) (y / getHeight() * 2000 - 1000);
                // Clamping keeps the area legal, so a tap at the right edge (cx = 1000) gives
                // right = 1000, not 1100.
                Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                        Math.min(1000, cx + 100), Math.min(1000, cy + 100));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            // Stops any focus run still in progress before starting one for the new area.
            camera.cancelAutoFocus();
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            hideFocus();
        }
    }

    /**
     * The colour stays for every later draw until this is called again.
     */
    public void setFocusColor(boolean focused) {
        paint.setColor(focused ? Color.GREEN : Color.RED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusVisible) {
            float l = focusRect.left, t = focusRect.top, r = focusRect.right, b = focusRect.bottom;
            canvas.drawLine(l, t, l, t + cornerLength, paint);
            canvas.drawLine(l, t, l + cornerLength, t, paint);
            canvas.drawLine(r, t, r - cornerLength, t, paint);
            canvas.drawLine(r, t, r, t + cornerLength, paint);
            canvas.drawLine(l, b, l, b - cornerLength, paint);
            canvas.drawLine(l, b, l + cornerLength, b, paint);
            canvas.drawLine(r, b, r - cornerLength, b, paint);
            canvas.drawLine(r, b, r, b - cornerLength, paint);
        }
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
}
