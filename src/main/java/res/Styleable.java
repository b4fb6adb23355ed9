/*
 * Re-exports the generated R.styleable entries of PayPsdInputView under a fixed class. The int[]
 * lists the attributes to pass to obtainStyledAttributes, and each int constant is the index of
 * one attribute in the TypedArray that call returns.
 */
package res;

import com.nordenor.sign.R;

/** Attributes of the SDK views. */
public final class Styleable {
    public static final int[] PayPsdInputView = R.styleable.PayPsdInputView;
    /**
     * Index constants are positions in the array above, so they are read only from a TypedArray
     * obtained with that array.
     */
    public static final int PayPsdInputView_boxColor = R.styleable.PayPsdInputView_boxColor;
    public static final int PayPsdInputView_cornerRadius = R.styleable.PayPsdInputView_cornerRadius;
    public static final int PayPsdInputView_displayMode = R.styleable.PayPsdInputView_displayMode;
    public static final int PayPsdInputView_dividerWidth = R.styleable.PayPsdInputView_dividerWidth;
    public static final int PayPsdInputView_dotColor = R.styleable.PayPsdInputView_dotColor;
    public static final int PayPsdInputView_dotRadius = R.styleable.PayPsdInputView_dotRadius;
    public static final int PayPsdInputView_lineColor = R.styleable.PayPsdInputView_lineColor;
    public static final int PayPsdInputView_passwordLength = R.styleable.PayPsdInputView_passwordLength;
    public static final int PayPsdInputView_selectedColor = R.styleable.PayPsdInputView_selectedColor;
}
