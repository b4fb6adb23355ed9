/*
 * Acts on the button chosen in the dialog shown when a remote seal request is refused.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;

import android.content.Intent;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;

class CameraAutoPlatformActivity2$SealStatusCallback$RevokeDialogCallback implements AlertDialogHelper.AlertCallback {
    final CameraAutoPlatformActivity2$SealStatusCallback owner;

    CameraAutoPlatformActivity2$SealStatusCallback$RevokeDialogCallback(CameraAutoPlatformActivity2$SealStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAlertItem(int which) {
        // A value of -1 broadcasts ACTION_ZGJ with flag false, type 2 and a stop message, then
        // exits the activity. Any other value calls signWithMode again for the owner's sign type,
        // with the last argument true.
        if (which == -1) {
            Intent intent = new Intent();
            intent.setAction(AppConfig.ACTION_ZGJ);
            intent.putExtra("ZGJ_flag", false);
            intent.putExtra("ZGJ_flag_type", 2);
            intent.putExtra("ZGJ_flag_mesaage", "终止用印");
            this.owner.activity.sendBroadcast(intent);
            this.owner.activity.exitActivity();
        } else {
            CameraAutoPlatformActivity2$SealStatusCallback callback = this.owner;
            callback.activity.signWithMode(callback.signType, 0, 0, true, true);
        }

    }
}
