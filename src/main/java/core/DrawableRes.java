package core;

import com.nordenor.sign.R;

/** Drawables of the SDK file actions. */
public final class DrawableRes {
    public static final int verifySignIcon = R.drawable.yxd_ic_verify_sign;
}
