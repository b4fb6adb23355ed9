package com.fenmevo.wisdomseal.activity.sign;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;

import okhttp3.WebSocket;

/**
 * Status 0 only stores the connection on the activity. Statuses 1 and -1 dismiss the dialog and
 * cancel the upload call, and 1 then signs. Status -2 dismisses without cancelling.
 */
class CameraAutoPlatformActivity$SealStatusCallback implements SealRemoteApi.SocketCallback {
    final CameraAutoPlatformActivity activity;
    final int signType;

    CameraAutoPlatformActivity$SealStatusCallback(final CameraAutoPlatformActivity activity, int signType) {
        this.activity = activity;
        this.signType = signType;
    }

    @Override
    public void onSocketResult(int status, WebSocket connection, String message) {
        if (status == 0) {
            this.activity.signedItems = connection;
        } else if (status == 1) {
            this.activity.confirmDialog.dismiss();
            this.activity.cancelUploadCall();
            this.activity.signSeal(this.signType, 0, 0, true, false);
        } else if (status == -1) {
            this.activity.confirmDialog.dismiss();
            this.activity.cancelUploadCall();
            this.activity.resetSignState();
            this.activity.statusText.setText(message);
            // After a rejection the user either ends the signing or asks for authorization again.
            AlertDialogHelper.showLandAlert(this.activity, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertViewLand.Style.Alert, new CameraAutoPlatformActivity$SealStatusCallback$RevokeDialogCallback(this));
        } else if (status == -2) {
            this.activity.confirmDialog.dismiss();
            this.activity.resetSignState();
            this.activity.statusText.setText(message);
        }

    }
}
