/*
 * A TextView subclass whose two constructors store the context and call init, which has an empty
 * body.
 */
package com.fenmevo.wisdomseal.doc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontTextView extends TextView {
    private Context context;

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
    }

    public IconFontTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }
}
