/*
 * Freehand signature view that draws touch strokes into an offscreen bitmap and repaints that
 * bitmap in onDraw. onSizeChanged creates the bitmap and its canvas, onTouchEvent adds strokes,
 * and clear erases them. Touches are ignored until the view has a size. One paint draws every
 * stroke, with a width equal to the dp midpoint of the min and max widths.
 */
package com.fenmevo.signature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 手写签名板：手指划过处画线，可换笔色、笔宽，可清空和导出图片 */
public class SignaturePad extends View {

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSignedListener listener;
    private float minWidth = 2;
    private float maxWidth = 6;
    private float lastX, lastY;
    /**
     * Set once any move or release is drawn and reset by clear; subclasses use it to tell a blank
     * pad from a signed one.
     */
    protected boolean hasDraw;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        updateStrokeWidth();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private void updateStrokeWidth() {
        // For example, the defaults 2 and 6 give 4 dp, which is 12 px at density 3.
        paint.setStrokeWidth(dp((minWidth + maxWidth) / 2));
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
        updateStrokeWidth();
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        updateStrokeWidth();
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    public void clear() {
        if (bitmap != null) {
            // Erasing to transparent keeps the bitmap and its canvas, so drawing continues without
            // a new allocation.
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        hasDraw = false;
        invalidate();
        if (listener != null) {
            listener.onClear();
        }
    }

    /** 白底签名图 */
    public Bitmap getSignatureBitmap() {
        // The size is at least 1x1 so createBitmap does not fail before layout; in that case the
        // result is plain white.
        Bitmap out = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        return out;
    }

    /** 透明底的笔迹图 */
    protected Bitmap getStrokes() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each resize makes a new bitmap and copies the old strokes to its top-left corner, so
        // shrinking crops them. A zero size keeps the current bitmap.
        if (w > 0 && h > 0) {
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
            if (old != null) {
                bitmapCanvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapCanvas == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                if (listener != null) {
                    listener.onStartSigning();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint to the new point is the
                // end, which smooths the line; for example, last (0,0) and now (10,4) end the
                // segment at (5,2).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                // Each move redraws the whole path since touch-down over the strokes already in
                // the bitmap.
                bitmapCanvas.drawPath(path, paint);
                hasDraw = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                hasDraw = true;
                if (listener != null) {
                    listener.onSigned();
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave lastX and lastY
                // unchanged.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
