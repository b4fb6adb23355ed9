/*
 * Draws a fixed-length payment password entry as a row of cells on an EditText, showing a filled
 * dot for each typed character instead of the text itself. Layout attributes are read and paints
 * are built once in the constructor, cell geometry is recomputed in onSizeChanged, and onDraw
 * renders either bordered boxes with a highlighted current cell or underlines, depending on the
 * display mode. onTextChanged updates the fill count and current index and calls the listener once
 * the text reaches the configured length. A length filter caps input at that length, and the caret
 * is kept pinned to the end.
 */
package com.fenmevo.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import res.Styleable;

/**
 * 支付密码输入框
 */
public class PayPsdInputView extends EditText {

    private PasswordCompleteListener listener;

    /** 圆点的半径 */
    private int dotRadius=10;
    /** 当前使用的密码长度 */
    private int passwordLength=6;
    /** 圆点颜色 */
    private int dotColor=Color.BLACK;
    /** 线条颜色 */
    private int lineColor=Color.GRAY;
    /** 边框颜色 */
    private int borderColor=Color.GRAY;
    private int dividerWidth=2;
    /** 盒子颜色 */
    private int boxColor=Color.GRAY;
    /** 选中的颜色 */
    private int selectedColor=Color.BLUE;
    /** 宽度和高度 */
    private int viewHeight, viewWidth;
    /** 下划线的长度 */
    private int lineLength;
    /** 半个格子的宽度 */
    private float halfCell;
    /** 一个格子的宽度 */
    private int cellWidth;
    /** Y轴中心 */
    private float centerY;
    /** 线的x坐标 */
    private float lineX;
    /** 内部填充的个数 */
    private int filledCount=0;

    /** 画笔 */
    private Paint dotPaint, linePaint, borderPaint, dividerPaint;

    /** 圆角矩形的边界 */
    private RectF fullRect = new RectF();
    /** 单独一个格子的边界 */
    private RectF cellRect = new RectF();

    // constants
    private static final int MODE_BOX = 0x00;
    private static final int MODE_LINE = 0x01;

    private int displayMode = MODE_BOX;

    // data and cache
    private int cornerRadius = 0;
    /** 期望的密码 */
    private String expectedPassword = null;
    /** 默认在第0的位置 */
    private int activeIndex = 0;
    private Context context;

    /**
     * readAttributes must run before initPaints, because the paints copy the colors and divider
     * width from the fields at creation time. The length filter also uses the passwordLength value
     * read from the attributes.
     */
    public PayPsdInputView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initPaints();

        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);

        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
    }

    /**
     * 绘制边界 := 方格
     * @param canvas
     */
    private void drawBorderAndDividers(Canvas canvas){
        // The border covers the whole view. The loop then draws passwordLength-1 vertical dividers
        // at the cell boundaries, for example at x=100, 200, …, 500 for a width of 600 and a
        // length of 6.
        canvas.drawRoundRect(fullRect, cornerRadius, cornerRadius, borderPaint);
        for(int i=0;i<passwordLength-1;i++){
            canvas.drawLine(cellWidth*(i+1), 0, cellWidth*(i+1), viewHeight, dividerPaint);
        }
    }

    /**
     * 绘制下划线
     * @param canvas
     */
    private void drawUnderlines(Canvas canvas){
        for(int i=0;i<passwordLength;i++){
            // The line is centred on cell i, at halfCell times (2i+1). It is drawn along the
            // bottom edge with total width lineLength.
            lineX = halfCell+2*halfCell*i;
            canvas.drawLine(lineX-lineLength/2, viewHeight, lineX+lineLength/2, viewHeight, linePaint);
        }
    }

    /** 绘制被选中的视图 */
    private void drawSelectedBox(Canvas canvas, int currentIndex){
        // activeIndex equals passwordLength once every cell is filled, so no cell is highlighted
        // in that state.
        if( currentIndex>passwordLength-1 ){
            return;
        }
        cellRect.set(currentIndex*cellWidth, 0, (currentIndex+1)*cellWidth, viewHeight);
        canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, createPaint(3, Paint.Style.STROKE,
                selectedColor));
    }

    /**
     * 绘制点 := 密码样式
     * @param canvas
     */
    private void drawDots(Canvas canvas){
        for(int i=0;i<filledCount;i++){
            // Dots are centred horizontally in each of the first filledCount cells and vertically
            // in the view.
            canvas.drawCircle(halfCell+2*halfCell*i, centerY, dotRadius, dotPaint);
        }
    }

    /**
     * 读取属性
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {
        // Styleable.PayPsdInputView属性列表
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PayPsdInputView);
        // Each attribute falls back to the field's initializer value when it is absent from the
        // layout.
        passwordLength = a.getInt(Styleable.PayPsdInputView_passwordLength, passwordLength);
        dotColor = a.getColor(Styleable.PayPsdInputView_dotColor, dotColor);
        lineColor = a.getColor(Styleable.PayPsdInputView_lineColor, lineColor);
        dotRadius = a.getDimensionPixelOffset(Styleable.PayPsdInputView_dotRadius, dotRadius);
        dividerWidth = a.getDimensionPixelSize(Styleable.PayPsdInputView_dividerWidth, dividerWidth);
        boxColor = a.getColor(Styleable.PayPsdInputView_boxColor, boxColor);
        displayMode = a.getInt(Styleable.PayPsdInputView_displayMode, displayMode);
        cornerRadius = a.getDimensionPixelOffset(Styleable.PayPsdInputView_cornerRadius, cornerRadius);
        selectedColor = a.getColor(Styleable.PayPsdInputView_selectedColor, selectedColor);
        a.recycle();
    }

    /**
     * 创建画笔，并设置颜色、风格
     */
    private Paint createPaint(int width, Paint.Style style, int color){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * 初始化画笔
     */
    private void initPaints(){
        dotPaint = createPaint(5, Paint.Style.FILL, dotColor);
        linePaint = createPaint(2, Paint.Style.FILL, lineColor);
        borderPaint = createPaint(3, Paint.Style.STROKE, boxColor);
        dividerPaint = createPaint(dividerWidth, Paint.Style.FILL, boxColor);
    }

    /**
     * 输入密码完成
     */
    public void setOnCompleteListener(PasswordCompleteListener l){
        listener = l;
    }

    /**
     * 获取密码 String
     */
    public String getPasswordString(){
        // Surrounding whitespace is trimmed before the password is returned or passed to the
        // listener.
        return getText().toString().trim();
    }

    @Override
    protected void onDraw(Canvas canvas){
        switch (displayMode) {
            case MODE_BOX:
                drawBorderAndDividers(canvas);
                drawSelectedBox(canvas, activeIndex);
                break;
            case MODE_LINE:
                drawUnderlines(canvas);
                break;
        }
        drawDots(canvas);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any collapsed caret is moved back to the end of the text, so edits can only happen by
        // appending or deleting at the end, which keeps activeIndex aligned with the cells.
        if(selStart == selEnd){
            setSelection(getText().length());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // These use integer division. For example, w=605, h=101 and length 6 give cellWidth=100,
        // halfCell=50, centerY=50 and lineLength=605/8=75, leaving 5 pixels unused on the right.
        cellWidth = w / passwordLength;
        halfCell = w / passwordLength / 2;
        centerY = h / 2;
        lineLength = w / (passwordLength + 2);

        fullRect.set(0,0,w,h);
    }

    /**
     * CharSequence：文本的记录器
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count){
        super.onTextChanged(text, start, before, count);
        // The next cell to highlight is the position after the change. Typing the third digit
        // gives start=2, count=1, so activeIndex is 3; deleting it gives start=2, count=0, so
        // activeIndex is 2.
        activeIndex = start+count;
        filledCount = text.toString().length();
        if(expectedPassword != null && filledCount==passwordLength){
            // expectedPassword 从未被赋值，此分支不可达
            if(TextUtils.equals(expectedPassword, getPasswordString())){
                getPasswordString();
                throw null;
            } else {
                throw null;
            }
        } else if(listener != null && filledCount==passwordLength){
            listener.onComplete(getPasswordString());
        }
        // This forces a redraw so the dots and the highlighted cell reflect the new text.
        invalidate();
    }

    /**
     * 密码输入完成 := 密码输入完成的回调
     */
    public interface PasswordCompleteListener{
        void onComplete(String pwd);
    }
}
