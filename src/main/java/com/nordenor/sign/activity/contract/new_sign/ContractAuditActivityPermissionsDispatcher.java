/*
 * Guards downFile behind both external storage permissions. downFileWithCheck runs it at once when
 * both are held, and otherwise asks the system using request code 1. The activity forwards the
 * answer to onRequestPermissionsResult here, which calls downFile only if every requested
 * permission was granted; a denial or an unknown request code does nothing.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ContractAuditActivityPermissionsDispatcher {

    private static final int REQUEST_DOWNFILE = 1;


    private static final String[] PERMISSION_DOWNFILE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};


    private ContractAuditActivityPermissionsDispatcher() {
    }

    static void downFileWithCheck(ContractAuditActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNFILE)) {
            target.downFile();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNFILE, REQUEST_DOWNFILE);
        }
    }


    static void onRequestPermissionsResult(ContractAuditActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOWNFILE:
                // For apps targeting below API 23, the permission state is checked again, and a
                // missing permission stops here before the grant results are read.
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNFILE)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.downFile();
                }
                break;
            default:
                break;
        }
    }
}
