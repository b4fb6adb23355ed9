/*
 * Checks the storage read and write permissions before ContractLastActivity.download runs. If both
 * are held, downloadWithCheck calls download at once. Otherwise it stores the call's arguments in
 * the static PENDING_DOWNLOAD and requests the permissions. The activity must pass its
 * onRequestPermissionsResult to this class, which replays the stored call when every permission is
 * granted and then clears it.
 */
package com.nordenor.sign.activity.contract;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ContractLastActivityPermissionsDispatcher {
    private static final int REQUEST_DOWNLOAD = 0;

    private static final String[] PERMISSION_DOWNLOAD = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Only one pending download is held. A second downloadWithCheck before the result arrives
     * replaces the first.
     */
    private static GrantableRequest PENDING_DOWNLOAD;

    private ContractLastActivityPermissionsDispatcher() {}

    static void downloadWithCheck(ContractLastActivity target,String identity,int type) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOAD)) {
            target.download(identity,type);
        } else {
            PENDING_DOWNLOAD = new DownloadPermissionRequest(target,identity,type);
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOAD, REQUEST_DOWNLOAD);
        }
    }

    static void onRequestPermissionsResult(ContractLastActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOWNLOAD:
                // For target SDKs below 23, grantResults are not relied on. If the permissions are
                // still missing, this returns without granting and without clearing
                // PENDING_DOWNLOAD.
                if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOAD)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DOWNLOAD != null) {
                        PENDING_DOWNLOAD.grant();
                    }
                }
                PENDING_DOWNLOAD = null;
                break;
            default:
                break;
        }
    }

    private static final class DownloadPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so a pending request does not keep a destroyed activity alive. grant and
         * proceed do nothing once the activity is collected.
         */
        private final WeakReference<ContractLastActivity> weakTarget;

        private final String contractFileId;
        private final int openType;
        private DownloadPermissionRequest(ContractLastActivity target,String identity,int type) {
            this.weakTarget = new WeakReference<ContractLastActivity>(target);
            contractFileId=identity;
            openType=type;
        }

        @Override
        public void proceed() {
            ContractLastActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOAD, REQUEST_DOWNLOAD);
        }

        @Override
        public void grant() {
            ContractLastActivity target = weakTarget.get();
            if (target == null) return;
            target.download(contractFileId,openType);
        }

        @Override
        public void cancel() {
        }
    }
}
