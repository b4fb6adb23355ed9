/*
 * Draws a filled circle with a short string centred inside it, on top of whatever the TextView
 * itself renders. The three constructors all call init for default colours, the setters replace
 * the colours or string, and onDraw reads those fields on each pass. The circle's diameter is the
 * view's width, and the text is always 50 px monospace.
 */
package com.nordenor.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextCircleView extends TextView {
    /**
     * One Paint is shared by the circle and the text, so onDraw sets the style and colour again
     * before each of the two draws.
     */
    private Paint mPaint;
    String textCircle = "";
    int colorBackground;
    int colorText;


    public TextCircleView(Context context) {
        super(context);
        init();
    }

    public TextCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the defaults of a blue fill and white text, which stay until a setter replaces them.
     */
    public void init() {
        mPaint = new Paint();
        colorBackground=Color.parseColor("#5995F5");
        colorText=Color.parseColor("#ffffff");
    }
    /**
     * The setters only store values, which are used the next time onDraw runs.
     */
    public void setColorText(int colorText) {
        this.colorText = colorText;
    }

    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
    }
    public void setTextCircle(String textCircle) {
        this.textCircle = textCircle;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre uses half the width on both axes, so a width of 100 gives radius 50 at (50,
        // 50).
        int  radius=getWidth()/2;
        int  centerX=getWidth()/2;
        int  centerY=getWidth()/2;

        //设置实心圆
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(colorBackground);
        mPaint.setAntiAlias(true);
        //设置边框宽度;
        mPaint.setStrokeWidth(1.5f);
        // radius 为圆半径
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        // 设置画笔宽度
        mPaint.setStrokeWidth(1);
        // 设置文字大小
        mPaint.setTextSize(50);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.MONOSPACE);
        mPaint.setColor(colorText);
        mPaint.setTextAlign(Paint.Align.CENTER);
        //计算baseLine
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centres the glyphs vertically: with top -40 and bottom 10, (10 - 40) / 2 is -15, so the
        // baseline is centerY + 15.
        int baseline = centerY - (fontMetrics.bottom + fontMetrics.top) / 2;
        canvas.drawText(textCircle, (centerX), baseline, mPaint);
    }
}
