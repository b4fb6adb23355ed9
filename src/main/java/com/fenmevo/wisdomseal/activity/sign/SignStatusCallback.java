/*
 * Receives status updates from the socket opened by initSignSocket. Status 0 hands over the socket
 * so cancelWaiting can close it. Status 1 closes the waiting dialog and starts the deduction
 * without a second check. Status -1 resets and offers to ask again through ForceEndDialogCallback,
 * while -2 and -3 reset and show the message.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;
import com.fenmevo.wisdomseal.utils.SealRemoteApi;
import com.bigkoo.alertview.AlertView;

import okhttp3.WebSocket;

class SignStatusCallback implements SealRemoteApi.SocketCallback {

    final CameraAutoQunActivity activity;
    final int signType;

    SignStatusCallback(CameraAutoQunActivity activity, int signType) {
        this.activity = activity;
        this.signType = signType;
    }

    @Override
    public void onSocketResult(int signStatus, WebSocket webSocket, String message) {
        switch (signStatus){
            case 0:
                activity.waitingCall = webSocket;
                break;
            case 1://授权操作
                // Expects showWaitingAuthDialog to have set waitingDialog before any status other
                // than 0 arrives.
                activity.waitingDialog.dismiss();
                activity.cancelWaiting();
                if (AppConfig.connected) {
                    activity.startSign(signType, false);
                } else {
                    activity.showDisconnectDialog();
                }
                break;
            case -1:
                activity.waitingDialog.dismiss();
                activity.cancelWaiting();
                activity.resetSignView();
                activity.statusText.setText(message);
                AlertDialogHelper.showAlert(activity.getBaseContext(),
                        "提示",
                        "您远程盖章申请已被拒绝，是否重新获取授权",
                        "终止用印",
                        "重新获取授权",
                        AlertView.Style.Alert,
                        new ForceEndDialogCallback(this));
                break;
            // These two statuses keep the socket in waitingCall; it is cancelled later by
            // cancelWaiting, for example in onDestroy.
            case -2:
            case -3:
                activity.waitingDialog.dismiss();
                activity.resetSignView();
                activity.statusText.setText(message);
                break;
        }
    }
}
