/*
 * Answers the rejection alert. Index -1 broadcasts a stop on ACTION_ZGJ and finishes the activity.
 * Any other choice sets signType to 0 and restarts authorisation with doSign(type, true), where
 * type is the one RemoteSignCallback kept.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;

import android.content.Intent;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;

class RemoteSignRejectCallback implements AlertDialogHelper.AlertCallback {
    final RemoteSignCallback parent;

    RemoteSignRejectCallback(RemoteSignCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onAlertItem(int index) {
        if (index == -1) {
            Intent intent = new Intent();
            intent.setAction(AppConfig.ACTION_ZGJ);
            intent.putExtra("ZGJ_flag", false);
            intent.putExtra("ZGJ_flag_type", 0);
            intent.putExtra("ZGJ_flag_mesaage", "终止用印");
            this.parent.activity.sendBroadcast(intent);
            this.parent.activity.finish();
            return;
        }
        this.parent.activity.signType = 0;
        this.parent.activity.doSign(this.parent.type, true);
    }
}
