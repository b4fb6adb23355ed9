/*
 * Re-exports three style resource IDs from R for loading and bottom dialogs.
 */
package core;

import com.nordenor.sign.R;

/** Styles of the SDK dialogs. */
public final class StyleRes {
    public static final int loadingDialog = R.style.sdk_loading_dialog;
    public static final int bottomDialog = R.style.sdk_bottom_dialog;
    public static final int bottomDialogAnimation = R.style.sdk_bottom_dialog_animation;
}
