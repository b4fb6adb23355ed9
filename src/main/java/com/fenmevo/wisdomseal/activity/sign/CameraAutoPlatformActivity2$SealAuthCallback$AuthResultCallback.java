/*
 * Handles the reply to the remote-seal notice sent by the owning SealAuthCallback. On success it
 * waits for confirmation and requests the seal status for the owner's sign type. A "401" failure
 * shows the logged-elsewhere message, and any other failure resets the UI and shows the returned
 * text.
 */
package com.fenmevo.wisdomseal.activity.sign;

import com.fenmevo.wisdomseal.utils.SealRemoteApi;

class CameraAutoPlatformActivity2$SealAuthCallback$AuthResultCallback implements SealRemoteApi.ResultCallback {
    final CameraAutoPlatformActivity2$SealAuthCallback owner;

    CameraAutoPlatformActivity2$SealAuthCallback$AuthResultCallback(CameraAutoPlatformActivity2$SealAuthCallback owner) {
        this.owner = owner;
    }

    @Override
    public void getResult(boolean success, String result) {
        if (success) {
            this.owner.activity.waitForSealConfirm();
            CameraAutoPlatformActivity2$SealAuthCallback callback = this.owner;
            callback.activity.requestSealStatus(callback.signType);
        } else if (result.equals("401")) {
            this.owner.activity.showAccountLoggedElsewhere();
        } else {
            this.owner.activity.resetUi();
            this.owner.activity.tipText.setText(result);
        }

    }
}
