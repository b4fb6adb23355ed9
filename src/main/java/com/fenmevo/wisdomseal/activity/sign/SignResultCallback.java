/*
 * Handles the server's answer to the authorization check started by startBluetoothSign, for the
 * signType it was created with. "0" proceeds with the stamp, "1" restores the default stamp tip
 * and sends a mobile notice handled by SignRetryCallback, "2" opens the waiting dialog and the web
 * socket, and "-1" asks whether to stop; other codes do nothing.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.SealPromptTexts;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;

class SignResultCallback implements SealRemoteApi.ResultCallback {
    final CameraHlsdActivity activity;

    final int type;

    SignResultCallback(CameraHlsdActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void getResult(boolean state, String message) {
        if (state) {
            if (message.equals("0")) {
                AppLog.logDebug("已经同意远程盖章");

                // isFirst false makes this second pass through doSign post the sign record instead
                // of checking authorization again.
                this.activity.doSign(this.type, false);
                return;
            }
            if (message.equals("1")) {
                SealPromptTexts.stampTip = SealPromptTexts.defaultStampTip;
                CameraHlsdActivity activity = this.activity;
                SealRemoteApi.mobileNotice(activity, this.type, activity.token, activity.signSessionId, BaseActivity.loadingDialog, new SignRetryCallback(this), this.activity.sealId);
                return;
            } else if (message.equals("2")) {
                this.activity.showWaitingConfirm();
                this.activity.initSignSocket(this.type);
                return;
            } else {
                if (message.equals("-1")) {
                    this.activity.showStopSealDialog();
                    return;
                }
                return;
            }
        }
        // A failed request with "401" ends the session through showAccountLoggedOut; any other
        // failure resets the screen and shows the message in the status text.
        if (message.equals("401")) {
            this.activity.showAccountLoggedOut();
            return;
        }
        this.activity.resetView();
        this.activity.statusText.setText(message);
    }
}
