/*
 * Holds the state a seal device handler shares: the host activity, the callback that receives
 * results, a tag string, two public flags that subclasses set, and a lazily built progress dialog
 * that subclasses show and dismiss around device work.
 */
package com.fenmevo.wisdomseal.manager;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fenmevo.wisdomseal.manager.Seal.SealCallback;

public class SealSource {

    public Activity mActivity;
    private ProgressDialog mProgressDialog;
    public boolean isHandBack = false;
    public boolean isResetConn = false;

    private String sealTag;

    public SealSource(Activity activity, SealCallback callback, String sealTag) {
        this.mActivity = activity;
        setSealTag(sealTag);
        setSealCallback(callback);
    }

    /**
     * Builds the dialog once and reuses it; back press and outside touches cannot cancel it, so
     * only ProgressDialogDismiss closes it.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("设备连接中...");

        }
    }

    public void ProgressDialogShow() {
        initProgressDialog();
        // Skips showing while the activity is finishing, since a dialog on a finishing activity's
        // window can fail.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void ProgressDialogDismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public String getSealTag() {
        return sealTag;
    }

    public void setSealTag(String sealTag) {
        this.sealTag = sealTag;
    }

    private SealCallback callback;

    public SealCallback getSealCallback() {
        return callback;
    }

    public void setSealCallback(SealCallback callback) {
        this.callback = callback;
    }

    private boolean isFinishing() {
        return mActivity.isFinishing();
    }

}
