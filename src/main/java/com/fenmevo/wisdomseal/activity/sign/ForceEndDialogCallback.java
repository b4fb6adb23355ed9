/*
 * Handles the force-end dialog raised through a SignStatusCallback: cancelling reports 终止用印 on
 * ACTION_ZGJ and closes the activity, while any other choice retries the same sign type.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;

import android.content.Intent;

import com.fenmevo.wisdomseal.utils.AlertDialogHelper;

class ForceEndDialogCallback implements AlertDialogHelper.AlertCallback {


    final SignStatusCallback owner;

    ForceEndDialogCallback(SignStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAlertItem(int position) {
        if (position == -1) {

            Intent intent = new Intent();
            intent.setAction(AppConfig.ACTION_ZGJ);
            intent.putExtra("ZGJ_flag", false);

            intent.putExtra("ZGJ_flag_type", 0);
            intent.putExtra("ZGJ_flag_mesaage", "终止用印");
            owner.activity.sendBroadcast(intent);
            owner.activity.finish();
        } else {
            // Mode 0 is set before startSign, which repeats the remote authorization check because
            // showLoading is true.
            owner.activity.signMode = 0;
            owner.activity.startSign(owner.signType, true);
        }
    }
}
