package com.fenmevo.wisdomseal.activity.sign;

import com.fenmevo.wisdomseal.utils.SealRemoteApi;

/**
 * Reply to the mobile notice. Success waits for confirmation and fetches status for the same
 * signType. "401" forces logout; other failures reset and show the text.
 */
class CameraAutoPlatformActivity$SealAuthCallback$AuthResultCallback implements SealRemoteApi.ResultCallback {
    final CameraAutoPlatformActivity$SealAuthCallback owner;

    CameraAutoPlatformActivity$SealAuthCallback$AuthResultCallback(CameraAutoPlatformActivity$SealAuthCallback owner) {
        this.owner = owner;
    }

    @Override
    public void getResult(boolean success, String result) {
        if (success) {
            this.owner.activity.showWaitingConfirmDialog();
            CameraAutoPlatformActivity$SealAuthCallback callback = this.owner;
            callback.activity.fetchSignStatus(callback.signType);
        } else if (result.equals("401")) {
            this.owner.activity.forceLogout();
        } else {
            this.owner.activity.resetSignState();
            this.owner.activity.statusText.setText(result);
        }

    }
}
