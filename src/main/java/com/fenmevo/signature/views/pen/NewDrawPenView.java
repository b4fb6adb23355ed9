/*
 * SignaturePad variant with a single fixed pen width, a code-based clear, and an export of the
 * strokes cropped to their inked area.
 */
package com.fenmevo.signature.views.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import com.fenmevo.signature.views.SignaturePad;

/** 毛笔签名板：笔宽可调，可判断是否已签，导出裁去空白的笔迹图 */
public class NewDrawPenView extends SignaturePad {

    public NewDrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPenSize(int size) {
        // Setting both bounds to the same size makes the stroke width exactly that many dp.
        setMinWidth(size);
        setMaxWidth(size);
    }

    /** 0：清空画布 */
    public void setCanvasCode(int code) {
        if (code == 0) {
            clear();
        }
    }

    public boolean getHasDraw() {
        return hasDraw;
    }

    /** 裁去四周空白（留 blank 像素边）的透明底笔迹图；未签时为 null */
    public Bitmap clearBlank(int blank) {
        Bitmap strokes = getStrokes();
        if (strokes == null || !hasDraw) {
            return null;
        }
        int w = strokes.getWidth(), h = strokes.getHeight();
        // The box starts empty, with left and top past the far edge and right and bottom at -1, so
        // the first inked pixel sets all four sides.
        int left = w, top = h, right = -1, bottom = -1;
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            strokes.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if (Color.alpha(row[x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // No pixel with nonzero alpha was found, so there is nothing to crop.
        if (right < 0) {
            return null;
        }
        // The margin is clamped to the bitmap; for example, ink from x 10 to 90 with blank 20 on a
        // pad 100 wide keeps columns 0 to 99.
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(w - 1, right + blank);
        bottom = Math.min(h - 1, bottom + blank);
        return Bitmap.createBitmap(strokes, left, top, right - left + 1, bottom - top + 1);
    }
}
