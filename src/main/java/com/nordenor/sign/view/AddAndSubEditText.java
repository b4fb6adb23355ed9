/*
 * A plain EditText subclass with only the constructor used when inflating from layout XML.
 */
package com.nordenor.sign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 合同查询的输入框 */
public class AddAndSubEditText extends EditText {

    public AddAndSubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
