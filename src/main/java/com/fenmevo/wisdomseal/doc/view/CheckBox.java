/*
 * Draws an animated round check box into the view's padded square, blending a directly drawn
 * active disc with two offscreen bitmaps. One bitmap holds a normal- or disabled-colour disc whose
 * cleared centre shrinks as progress rises. The other holds either the first line of the text or
 * the icon, revealed from the centre outward by a clearing ring. Checking or unchecking either
 * jumps progress to its end value or animates it through the setProgress property setter. The
 * paints are static and shared by every instance, so colours and stroke widths are set again just
 * before each use.
 */
package com.fenmevo.wisdomseal.doc.view;

import app.attrs.AttrIds;
import app.common.ScreenUtils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

public class CheckBox extends View {

    /**
     * Static, so every CheckBox uses the same paint objects; any per-instance colour or width must
     * be set right before drawing.
     */
    private static TextPaint textPaint;
    private static Paint circlePaint;
    private static Paint clearPaint;
    private static Paint ringPaint;
    private static Paint borderPaint;

    private boolean checked;
    /**
     * Runs from 0 to 1: the first half fills the background disc and the second half reveals the
     * overlay.
     */
    private float progress;
    private ObjectAnimator animator;


    private Bitmap bgBitmap;
    private Canvas bgCanvas;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;

    private int normalColor;
    private int activeColor;
    private int disabledColor;
    private int borderColor;
    private int size;
    private boolean inset;

    private Drawable icon;
    private int checkOffset;
    private boolean drawBackground;
    private boolean hideWhenUnchecked;

    private StaticLayout textLayout;
    private float textWidth;
    private float textBottom;
    private float textLeft;

    private boolean attached;
    /**
     * Direction of the last animation, used to mirror progress for the shrink effect so it plays
     * at the start of either direction.
     */
    private boolean forward = true;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the styled array; any that are missing fall back to
        // the defaults given here, for example 22dp for size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.checkBox);
        normalColor = typedArray.getColor(1, getResources().getColor(2131034426));
        activeColor = typedArray.getColor(7, getResources().getColor(2131034427));
        disabledColor = typedArray.getColor(4, getResources().getColor(2131034477));
        borderColor = typedArray.getColor(0, Color.WHITE);
        size = typedArray.getDimensionPixelSize(2, ScreenUtils.dpToPx(22));
        hideWhenUnchecked = typedArray.getBoolean(5, false);
        icon = typedArray.getDrawable(3);
        inset = typedArray.getBoolean(6, false);
        typedArray.recycle();
        initDrawing();
    }

    /**
     * ObjectAnimator with a single end value starts from the current getProgress value, so a
     * reversal mid-animation continues from where it is instead of jumping.
     */
    private void animateTo(boolean checked) {
        Log.e("donm","1111111111111111111111111"+checked);
        forward = checked;
        cancelAnimation();
        animator = ObjectAnimator.ofFloat(this, "progress", checked ? 1.0f : 0.0f);
        animator.setDuration(300);
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void initDrawing() {
        // Paints are built once, on the first instance, because circlePaint is only null until
        // then.
        if (circlePaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(ScreenUtils.dpToPx(16));
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            clearPaint.setColor(0);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            ringPaint.setColor(0);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ScreenUtils.dpToPx(28));
            ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(ScreenUtils.dpToPx(2));
        }

        // Set per instance because borderPaint is shared; onDraw sets it again for the same
        // reason.
        borderPaint.setColor(borderColor);

        setCheckOffset(ScreenUtils.dpToPx(1));
        setDrawBackground(true);


        // Both bitmaps are sized from size here. setSize afterwards recreates them at the new size.
        bgBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        bgCanvas = new Canvas(bgBitmap);


        overlayBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        overlayCanvas = new Canvas(overlayBitmap);
    }

    /**
     * Animates only while attached to a window; otherwise, or without animation, any running
     * animator is cancelled and progress jumps to 0 or 1.
     */
    public void refreshProgress(boolean withAnimation) {
        if (attached && withAnimation) {
            animateTo(checked);
        } else {
            cancelAnimation();
            setProgress(checked ? 1.0f : 0.0f);
        }
    }

    /**
     * A repeated value returns early, leaving visibility and progress untouched. When the box is
     * hidden on uncheck, onDraw exits at once, so no reverse animation is seen.
     */
    public void setChecked(boolean value, boolean withAnimation) {
        if (value == checked) {
            return;
        }
        checked = value;
        if (!checked) {
            if (hideWhenUnchecked) {
                setVisibility(View.INVISIBLE);
            }
        } else {
            setVisibility(View.VISIBLE);
        }
        refreshProgress(withAnimation);
    }

    /**
     * Kept from code shrinking because ObjectAnimator finds this getter and setProgress by
     * reflection from the "progress" name.
     */
    @Keep
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while not visible, or while unchecked at progress 0 with no background.
        if (getVisibility() != View.VISIBLE || !drawBackground && progress == 0) {
            return;
        }
        bgBitmap.eraseColor(0);
        // Half of the inner size; rad is the smaller half so the circle fits the padded square,
        // with x and y as its top-left corner.
        float centerX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        float centerY = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        float rad = Math.min(centerX, centerY);
        float x = getPaddingLeft() + centerX - rad;
        float y = getPaddingTop() + centerY - rad;
        // Splits progress into two halves: at 0.25 progressCircle is 0.5 and progressCheck is 0;
        // at 0.75 progressCircle is 1 and progressCheck is 0.5.
        float progressCircle = progress >= 0.5f ? 1.0f : progress / 0.5f;
        float progressCheck = progress < 0.5f ? 0 : (progress - 0.5f) / 0.5f;

        float progressToUse = 0;

        // Unchecking runs progress from 1 toward 0, so mirroring makes progressToUse rise from 0
        // in both directions.
        if (!forward) {
            progressToUse = 1.0f - progress;
        } else {
            progressToUse = progress;
        }


        float circleRad = rad;


        // The circle briefly shrinks and grows back during the first part of the animation
        float crossOffset = ScreenUtils.dpToPx(2);
        // At 0.1 the offset is 2dp*0.1/0.2 = 1dp; at 0.3 tp is 0.5, so again 1dp; from 0.4 on
        // circleRad stays equal to rad.
        if (progressToUse < 0.2f) {
            crossOffset = ScreenUtils.dpToPx(2) * progressToUse / 0.2f;
            circleRad -= crossOffset;
        } else if (progressToUse < 0.4f) {
            float tp = (progressToUse - 0.2f) / 0.2f;
            crossOffset = ScreenUtils.dpToPx(2) - ScreenUtils.dpToPx(2) * tp;
            circleRad -= crossOffset;
        }


        // The active disc and its border are drawn straight onto the view canvas, 1dp inside the
        // possibly shrunk radius, and show wherever the bitmaps above stay transparent.
        if (drawBackground) {
            circlePaint.setColor(activeColor);

            canvas.drawCircle(x + rad, y + rad, circleRad - ScreenUtils.dpToPx(1), circlePaint);

            borderPaint.setColor(borderColor);
            canvas.drawCircle(x + rad, y + rad, circleRad - ScreenUtils.dpToPx(1), borderPaint);
        }


        circlePaint.setColor(isEnabled() ? normalColor : disabledColor);
        // Fills the disc in the normal or disabled colour, 1.2dp smaller when inset.
        bgCanvas.drawCircle(rad, rad, inset ? (rad - ScreenUtils.dpToPx(1.2f)) : rad, circlePaint);

        // CLEAR punches out the centre: at progressCircle 0 the whole disc is erased, at 0.5 a
        // hole of half the radius remains, and at 1 nothing is erased.
        bgCanvas.drawCircle(rad, rad, inset ? (rad - ScreenUtils.dpToPx(1.2f)) * (1.0f - progressCircle) : rad * (1.0f - progressCircle), clearPaint);


        canvas.drawBitmap(bgBitmap, x, y, null);

        overlayBitmap.eraseColor(0);
        if (textLayout != null) {
            overlayCanvas.save();
            // Places the first text line around the bitmap centre using its width and bottom.
            overlayCanvas.translate(rad - textWidth / 2, rad - textBottom / 2);
            textLayout.draw(overlayCanvas);
            overlayCanvas.restore();
        } else if (icon != null) {
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            // Centred on the measured view size rather than on rad, then shifted down by
            // checkOffset.
            int left = (getMeasuredWidth() - w) / 2;
            int top = (getMeasuredHeight() - h) / 2;
            icon.setBounds(left, top + checkOffset, left + w, top + h + checkOffset);
            icon.draw(overlayCanvas);
        }

        // The stroke is rad wide, so it erases from radius r - rad/2 to r + rad/2. At
        // progressCheck 0 that covers 0 to rad and hides the whole overlay; at 0.5 it covers
        // 0.5rad to 1.5rad, leaving the inner half visible; at 1 it lies outside the disc.
        ringPaint.setStrokeWidth(rad);
        overlayCanvas.drawCircle(rad, rad, rad / 2.0f + rad * progressCheck, ringPaint);

        canvas.drawBitmap(overlayBitmap, x, y, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    public void setCheckOffset(int offset) {
        checkOffset = offset;
    }

    public void setDrawBackground(boolean value) {
        drawBackground = value;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    @Keep
    public void setProgress(float value) {
        progress = value;
        invalidate();
    }

    /**
     * Recreates both bitmaps at the new square size, dropping the old ones.
     */
    public void setSize(int value) {
        size = value;
        bgBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        bgCanvas = new Canvas(bgBitmap);
        overlayBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        overlayCanvas = new Canvas(overlayBitmap);
        invalidate();
    }

    /**
     * Null or empty text leaves any earlier layout in place. The text is laid out 100dp wide and
     * only the first line's metrics are used; a layout with no lines is discarded.
     */
    public void setText(String value) {
        if (!TextUtils.isEmpty(value)) {
            textLayout = new StaticLayout(value, textPaint, ScreenUtils.dpToPx(100), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            if (textLayout.getLineCount() > 0) {
                textLeft = textLayout.getLineLeft(0);
                textWidth = textLayout.getLineWidth(0);
                textBottom = textLayout.getLineBottom(0);
                invalidate();
                return;
            }
            textLayout = null;
        }
    }
}
