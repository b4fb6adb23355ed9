package app.seal.cert;

import com.nordenor.sign.R;

/** Drawables of the SDK screens (title-bar icons, option backgrounds). */
public final class AppRes {
    public static final int certDrawable = R.drawable.yxd_ic_cert;
    public static final int ic_back = R.drawable.yxd_ic_back;
    public static final int leftIcon = R.drawable.yxd_ic_back;
    public static final int option_normal_bg = R.drawable.yxd_option_normal;
    public static final int option_selected_bg = R.drawable.yxd_option_selected;
    public static final int sealIcon = R.drawable.yxd_ic_back;
    public static final int titleBankCardAuth = R.drawable.yxd_ic_back;
    public static final int titleBar = R.drawable.yxd_ic_back;
    public static final int titleIcon = R.drawable.yxd_ic_back;
    public static final int title_bar_icon = R.drawable.yxd_ic_back;
}
