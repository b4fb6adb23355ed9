/*
 * Handles the reply to the mobile notice sent from SealCheckCallback. Success opens the waiting
 * dialog and the status socket for the stored sign type. A "401" failure ends the screen as logged
 * in elsewhere, and any other failure resets the view and shows the message.
 */
package com.fenmevo.wisdomseal.activity.sign;

import com.fenmevo.wisdomseal.utils.SealRemoteApi;

class AuthRetryCallback implements SealRemoteApi.ResultCallback {

    final SealCheckCallback owner;

    AuthRetryCallback(SealCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void getResult(boolean isSuccess, String ApiResult) {
        if (isSuccess) {
            owner.activity.showWaitingAuthDialog();

            owner.activity.initSignSocket(owner.signType);
        } else {
            if (ApiResult.equals("401")) {
                owner.activity.showAccountLoggedIn();
            } else {
                owner.activity.resetSignView();
                owner.activity.statusText.setText(ApiResult);
            }
        }
    }
}
