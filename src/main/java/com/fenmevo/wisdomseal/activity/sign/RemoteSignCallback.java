/*
 * Receives web socket results for a remote stamp request opened by initSignSocket and turns each
 * state into an action on the activity: keeping the socket, showing a failure, offering a new
 * authorization after a rejection, or continuing the stamp for the stored signType once approved.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.bigkoo.alertview.AlertView;

import okhttp3.WebSocket;

class RemoteSignCallback implements SealRemoteApi.SocketCallback {
    final CameraHlsdActivity activity;

    final int type;

    RemoteSignCallback(CameraHlsdActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onSocketResult(int state, WebSocket call, String msg) {
        switch (state) {
            // -3 and -2 close the waiting dialog and show the message on the reset screen while
            // the socket stays open; -1 also cancels the socket and asks through
            // RemoteSignRejectCallback. Unknown states are ignored.
            case -3:
            case -2:
                this.activity.progressDialog.dismiss();
                this.activity.resetView();
                this.activity.statusText.setText(msg);
                return;
            case -1:
                this.activity.progressDialog.dismiss();
                this.activity.cancelSignCall();
                this.activity.resetView();
                this.activity.statusText.setText(msg);
                AlertDialogHelper.showAlert(this.activity.getBaseContext(), "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertView.Style.Alert, new RemoteSignRejectCallback(this));
                return;
            case 0:
                this.activity.socketCall = call;
                return;
            // Approval continues with isFirst false, so doSign skips authorization and posts the
            // sign record, provided the device is still connected.
            case 1:
                this.activity.progressDialog.dismiss();
                this.activity.cancelSignCall();

                if (AppConfig.connected) {
                    this.activity.doSign(this.type, false);
                    return;
                } else {
                    this.activity.showDisconnectAlert();
                    return;
                }

            default:
                return;
        }
    }
}
