package com.fenmevo.wisdomseal.activity.sign;

import config.BaseData2;

import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;

/**
 * Routes one seal authorization reply for signType. On success, "0" signs, "1" sends a mobile
 * notice, "2" waits and polls, "-1" ends; other values do nothing. On failure, "401" logs out and
 * other text is shown.
 */
class CameraAutoPlatformActivity$SealAuthCallback implements SealRemoteApi.ResultCallback {
    final CameraAutoPlatformActivity activity;
    final int signType;

    CameraAutoPlatformActivity$SealAuthCallback(CameraAutoPlatformActivity activity, int signType) {
        this.activity = activity;
        this.signType = signType;
    }

    @Override
    public void getResult(boolean success, String result) {
        if (success) {
            if (result.equals("0")) {
                this.activity.signSeal(this.signType, 0, 0, true, false);
            } else if (result.equals("1")) {
                // Remote mode is set before the notice is sent, so it stays set even if the notice
                // fails.
                BaseData2.mode = BaseData2.remoteMode;
                CameraAutoPlatformActivity target = this.activity;
                SealRemoteApi.mobileNotice(target, this.signType, target.token, target.paramId, BaseActivity.loadingDialog, new CameraAutoPlatformActivity$SealAuthCallback$AuthResultCallback(this), this.activity.sealId);
            } else if (result.equals("2")) {
                this.activity.showWaitingConfirmDialog();
                this.activity.fetchSignStatus(this.signType);
            } else if (result.equals("-1")) {
                this.activity.showEndSignDialog();
            }
        } else if (result.equals("401")) {
            this.activity.forceLogout();
        } else {
            this.activity.resetSignState();
            this.activity.statusText.setText(result);
        }

    }
}
