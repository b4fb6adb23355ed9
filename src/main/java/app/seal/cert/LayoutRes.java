/*
 * Maps the names SDK screens and dialogs use to layout resource ids from the R class of
 * com.nordenor.sign, so SDK code refers to LayoutRes constants rather than to R directly. Each
 * field holds the id of its R entry, so a renamed or removed layout file breaks the build in this
 * class rather than at the call sites.
 */
package app.seal.cert;

import com.nordenor.sign.R;

/** Layouts of the SDK screens. */
public final class LayoutRes {
    /**
     * Field names mix camelCase and snake_case. Callers use them as written, so renaming one means
     * renaming every reference to it.
     */
    public static final int activityDeviceSeal = R.layout.yxd_activity_device_seal;
    public static final int activityLocalFileSign = R.layout.yxd_local_file_sign;
    public static final int activityUnionPaycard = R.layout.yxd_union_paycard;
    public static final int activity_auth_type = R.layout.yxd_auth_type;
    public static final int activity_cert_detail = R.layout.yxd_cert_detail;
    public static final int activity_web_view = R.layout.yxd_web_view;
    public static final int agreementLayout = R.layout.yxd_agreement;
    public static final int cartItem = R.layout.yxd_cart_item;
    public static final int certItem = R.layout.yxd_cert_item;
    public static final int changeSignPassword = R.layout.yxd_change_sign_password;
    public static final int changeSignPasswordJudge = R.layout.yxd_change_sign_password_judge;
    public static final int dialogAlert = R.layout.yxd_dialog_alert;
    public static final int dialogFileActions = R.layout.yxd_dialog_file_actions;
    public static final int dialogScan = R.layout.yxd_dialog_scan;
    public static final int dialogSignPwd = R.layout.yxd_dialog_sign_pwd;
    public static final int dialog_pwd_input = R.layout.yxd_dialog_pwd_input;
    public static final int dialog_signpwd_input = R.layout.yxd_dialog_signpwd_input;
    public static final int easy_sign_activity_qrseal_detail = R.layout.yxd_qrseal_detail;
    public static final int easy_sign_custom_dialog = R.layout.yxd_custom_dialog;
    public static final int fileItem = R.layout.yxd_file_item;
    public static final int payPasswordDialog = R.layout.yxd_pay_password_dialog;
    public static final int sealListActivity = R.layout.yxd_seal_list;
    public static final int sealItem = R.layout.yxd_seal_item;
    /**
     * DialogHelper.initDialog sets this as the content of every loading dialog, so pointing it at
     * another layout changes all of them.
     */
    public static final int loadingDialog = R.layout.yxd_loading_dialog;
}
