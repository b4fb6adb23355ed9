/*
 * Draws a ring: a full grey track, a progress arc clockwise from the top, and the percentage
 * centred inside. Progress is kept between 0 and maxNum, and each setter triggers a redraw.
 */
package com.fenmevo.wisdomseal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（如视频压缩进度），中间显示百分比
 */
public class CircleBarView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxNum = 100f;
    private float progressNum;

    public CircleBarView(Context context) {
        this(context, null);
    }

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(6 * density);
        track.setColor(Color.LTGRAY);
        bar.setStyle(Paint.Style.STROKE);
        bar.setStrokeWidth(6 * density);
        bar.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(16 * density);
        text.setColor(Color.DKGRAY);
    }

    public void setMaxNum(float maxNum) {
        // Zero or a negative value falls back to 100, which keeps the divisions in onDraw from
        // using a non-positive maximum.
        this.maxNum = maxNum <= 0 ? 100f : maxNum;
        invalidate();
    }

    /** 设置进度；time 为动画时长（毫秒），0 立即显示 */
    public void setProgressNum(float progress, int time) {
        // Values are clamped to [0, maxNum], so 150 with a maximum of 100 shows a full ring at
        // 100%.
        progressNum = Math.max(0, Math.min(progress, maxNum));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by the stroke width so the thick stroke is not cut off at the view's
        // edges.
        float inset = track.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, track);
        // -90° starts at the top. With progress 25 and maximum 100 the sweep is 360 * 25 / 100 =
        // 90°, a quarter ring.
        canvas.drawArc(oval, -90, 360 * progressNum / maxNum, false, bar);
        // ascent is negative, so subtracting half of (ascent + descent) moves the baseline down
        // until the glyphs sit centred vertically.
        canvas.drawText(Math.round(100 * progressNum / maxNum) + "%", getWidth() / 2f,
                getHeight() / 2f - (text.ascent() + text.descent()) / 2, text);
    }
}
