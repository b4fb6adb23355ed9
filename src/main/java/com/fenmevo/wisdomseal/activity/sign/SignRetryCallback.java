/*
 * Continues after the mobile notice. On success it shows the waiting dialog and opens the approval
 * WebSocket with the parent's signType; on failure, 401 logs out and anything else resets the
 * screen and shows the message.
 */
package com.fenmevo.wisdomseal.activity.sign;

import com.fenmevo.wisdomseal.utils.SealRemoteApi;

class SignRetryCallback implements SealRemoteApi.ResultCallback {
    final SignResultCallback parent;

    SignRetryCallback(SignResultCallback signResultCallback) {
        this.parent = signResultCallback;
    }

    @Override
    public void getResult(boolean isUpdate, String msg) {
        if (isUpdate) {
            this.parent.activity.showWaitingConfirm();
            this.parent.activity.initSignSocket(this.parent.type);
            return;
        }
        if (msg.equals("401")) {
            this.parent.activity.showAccountLoggedOut();
            return;
        }
        this.parent.activity.resetView();

        this.parent.activity.statusText.setText(msg);
    }
}
