/*
 * Reacts to the status codes pushed over the seal websocket for one sign type, and keeps the
 * activity's wait dialog, sealTimer and tip text in step with them.
 */
package com.fenmevo.wisdomseal.activity.sign;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;

import okhttp3.WebSocket;

class CameraAutoPlatformActivity2$SealStatusCallback implements SealRemoteApi.SocketCallback {
    final CameraAutoPlatformActivity2 activity;
    final int signType;

    CameraAutoPlatformActivity2$SealStatusCallback(final CameraAutoPlatformActivity2 activity, int signType) {
        this.activity = activity;
        this.signType = signType;
    }

    @Override
    public void onSocketResult(int status, WebSocket connection, String message) {
        // Status 0 stores the connection in sealTimer; statuses 1 and -1 later call
        // cancelSealTimer on it.
        if (status == 0) {
            this.activity.sealTimer = connection;
        } else if (status == 1) {
            this.activity.waitDialog.dismiss();
            this.activity.cancelSealTimer();
            this.activity.signWithMode(this.signType, 0, 0, true, false);
        } else if (status == -1) {
            this.activity.waitDialog.dismiss();
            this.activity.cancelSealTimer();
            this.activity.resetUi();
            this.activity.tipText.setText(message);
            AlertDialogHelper.showLandAlert(this.activity, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertViewLand.Style.Alert, new CameraAutoPlatformActivity2$SealStatusCallback$RevokeDialogCallback(this));
        } else if (status == -2) {
            this.activity.waitDialog.dismiss();
            this.activity.resetUi();
            this.activity.tipText.setText(message);
        }

    }
}
