/*
 * Draws a 3×3 grid of dots from the top-left corner and colours a dot when the path string
 * contains its digit. Digit '1' + i marks dot i, counted row by row.
 */
package com.fenmevo.wisdomseal.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势设置时的小九宫格，点亮路径中的点（"1"-"9"，按行排列）
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells are square, sized to the shorter side, so in a non-square view part of the longer
        // side stays empty.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // Order in the path does not matter, and neither do repeats. "159" lights dots 0, 4
            // and 8, the diagonal from top-left to bottom-right.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setColor(on ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
            // Dot i sits in column i % 3 and row i / 3, at the centre of its cell, with a radius
            // of a quarter cell.
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell / 4, paint);
        }
    }
}
