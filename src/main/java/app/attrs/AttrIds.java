package app.attrs;

import com.nordenor.sign.R;

/** Attribute sets of the shell's custom views. */
public class AttrIds {
    /** doc.view.CheckBox: 0 border, 1 normal, 2 size, 3 icon, 4 disabled, 5 hideWhenUnchecked, 6 inset, 7 active. */
    public static final int[] checkBox = R.styleable.SdkCheckBox;
}
