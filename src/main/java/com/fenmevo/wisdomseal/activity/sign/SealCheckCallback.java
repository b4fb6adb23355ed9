/*
 * Continues startSign after the server's remote authorization check, branching on the returned
 * status for the sign type it was created with.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.SealPromptTexts;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;

class SealCheckCallback implements SealRemoteApi.ResultCallback {

    final CameraAutoQunActivity activity;
    final int signType;

    SealCheckCallback(CameraAutoQunActivity activity, int type) {
        this.activity = activity;
        this.signType = type;
    }


    @Override
    public void getResult(boolean isSuccess, String ApiResult) {
        if (isSuccess) {
            // "0" means approval exists, so startSign runs again with showLoading false and skips
            // this check. "1" sends a mobile notice with the default dialog text, "2" waits for
            // the approver over the web socket, and "-1" offers the retry dialog.
            if (ApiResult.equals("0")) {// 已经同意远程盖章
                AppLog.logDebug("已经同意远程盖章");
                activity.startSign(signType, false);
            } else if (ApiResult.equals("1")) {
                SealPromptTexts.dialogMessage = SealPromptTexts.defaultMessage;
                SealRemoteApi.mobileNotice(activity, signType, activity.token, activity.applyId, BaseActivity.loadingDialog, new AuthRetryCallback(this), activity.sealId);
            } else if (ApiResult.equals("2")) {
                activity.showWaitingAuthDialog();
                activity.initSignSocket(signType);
            } else if (ApiResult.equals("-1")) {
                activity.showRetryConnectDialog();
            }
        } else {
            // Result "401" ends the session as a login conflict, as in handleSignResult.
            if (ApiResult.equals("401")) {
                activity.showAccountLoggedIn();
            } else {
                activity.resetSignView();
                activity.statusText.setText(ApiResult);

            }
        }
    }
}
