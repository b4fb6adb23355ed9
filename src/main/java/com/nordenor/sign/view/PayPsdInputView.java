/*
 * A numeric password field capped at six digits that calls a registered listener each time the
 * text reaches exactly six.
 */
package com.nordenor.sign.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** 6 位签章密码输入框，输满 6 位时回调 */
public class PayPsdInputView extends EditText {

    private static final int LENGTH = 6;
    private onCompleteListener listener;

    public interface onCompleteListener {
        void onComplete(String content);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These calls override any inputType set in XML, and setFilters replaces any XML maxLength
        // filter.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires again each time a sixth digit is re-entered after a deletion; nothing
                // happens if no listener is set yet.
                if (s.length() == LENGTH && listener != null) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    /**
     * Stores the listener, replacing any earlier one; the password arrives later through
     * onComplete.
     */
    public void getCompletePassword(onCompleteListener listener) {
        this.listener = listener;
    }
}
