/*
 * Draws a 3×3 preview grid whose dots are filled for each digit in the path string, sized from the
 * view's shorter side and anchored at its top-left.
 */
package com.nordenor.sign.view.signatureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 设置手势时的小点阵提示：路径中的数字 1-9（行优先）对应的点变为实心 */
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
        // Dot i sits at row i / 3, column i % 3; path "159" fills (0,0), (1,1) and (2,2), and the
        // order or repetition of digits makes no difference.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.rgb(0x33, 0x99, 0xFF) : Color.GRAY);
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), radius, paint);
        }
    }
}
