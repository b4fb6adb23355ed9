/*
 * Handles the reply of a seal authorization request for one sign type and routes the activity by
 * the result code. On success, "0" signs directly, "1" switches the prompt texts to remote mode
 * and sends a mobile notice whose reply goes to AuthResultCallback, "2" waits for seal
 * confirmation and requests its status, and "-1" shows the unlock dialog. Other success codes do
 * nothing.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.SealPromptTexts;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;

class CameraAutoPlatformActivity2$SealAuthCallback implements SealRemoteApi.ResultCallback {
    final CameraAutoPlatformActivity2 activity;
    final int signType;

    CameraAutoPlatformActivity2$SealAuthCallback(CameraAutoPlatformActivity2 activity, int signType) {
        this.activity = activity;
        this.signType = signType;
    }

    @Override
    public void getResult(boolean success, String result) {
        if (success) {
            if (result.equals("0")) {
                this.activity.signWithMode(this.signType, 0, 0, true, false);
            } else if (result.equals("1")) {
                SealPromptTexts.mode = SealPromptTexts.remoteMode;
                CameraAutoPlatformActivity2 target = this.activity;
                SealRemoteApi.mobileNotice(target, this.signType, target.token, target.applyId, BaseActivity.appKey, new CameraAutoPlatformActivity2$SealAuthCallback$AuthResultCallback(this), this.activity.sealId);
            } else if (result.equals("2")) {
                this.activity.waitForSealConfirm();
                this.activity.requestSealStatus(this.signType);
            } else if (result.equals("-1")) {
                this.activity.showUnlockDialog();
            }
        } else if (result.equals("401")) {
            this.activity.showAccountLoggedElsewhere();
        } else {
            this.activity.resetUi();
            this.activity.tipText.setText(result);
        }

    }
}
