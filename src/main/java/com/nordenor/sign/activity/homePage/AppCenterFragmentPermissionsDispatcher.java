/*
 * Gates two AppCenterFragment actions behind Android runtime permissions, using the
 * permissions.dispatcher helpers. Each *WithCheck method runs its action at once when every listed
 * permission is already held. Otherwise it asks the fragment to request them under a fixed request
 * code: 2 for the local-file action, 3 for scan. The fragment must forward its permission result
 * to onRequestPermissionsResult, which matches the code and reruns the action only if every result
 * was granted. The local-file action's isAdmin argument waits in a static pending request between
 * the two calls; scan keeps no state.
 */
package com.nordenor.sign.activity.homePage;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class AppCenterFragmentPermissionsDispatcher {
    private static final int REQUEST_TOLOCALFILEACTIVITY = 2;
    private static final String[] PERMISSION_TOLOCALFILEACTIVITY = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Holds the one in-flight local-file request so isAdmin survives until the result arrives. A
     * second request made before the result overwrites it.
     */
    private static GrantableRequest PENDING_TOLOCALFILEACTIVITY;
    private static final int REQUEST_TOSCAN = 3;
    private static final String[] PERMISSION_TOSCAN = new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private AppCenterFragmentPermissionsDispatcher() {
    }

    static void toLocalFileActivityWithCheck(AppCenterFragment target, boolean isAdmin) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_TOLOCALFILEACTIVITY)) {
            target.toLocalFileActivity(isAdmin);
        } else {
            PENDING_TOLOCALFILEACTIVITY = new AppCenterFragmentPermissionsDispatcher.ToLocalFileActivityPermissionRequest(target, isAdmin);
            target.requestPermissions(PERMISSION_TOLOCALFILEACTIVITY, 2);
        }
    }

    static void toScanWithCheck(AppCenterFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_TOSCAN)) {
            target.toScan();
        } else {
            target.requestPermissions(PERMISSION_TOSCAN, 3);
        }
    }

    static void onRequestPermissionsResult(AppCenterFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Apps targeting API 23 or later trust grantResults directly. For older targets
                // the permissions are first re-checked with the system; if they are still missing,
                // the pending request is left in place rather than cleared.
                if (target.getActivity().getApplicationInfo().targetSdkVersion >= 23 || PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_TOLOCALFILEACTIVITY)) {
                    if (PermissionUtils.verifyPermissions(grantResults) && PENDING_TOLOCALFILEACTIVITY != null) {
                        PENDING_TOLOCALFILEACTIVITY.grant();
                    }

                    // Cleared after any handled code-2 result, granted or denied, so a later
                    // result cannot replay an old request.
                    PENDING_TOLOCALFILEACTIVITY = null;
                }
                break;
            case 3:
                if (target.getActivity().getApplicationInfo().targetSdkVersion >= 23 || PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_TOSCAN)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.toScan();
                    }
                }
            default:
        }
    }

    private static final class ToLocalFileActivityPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so a waiting request does not keep a destroyed fragment alive. proceed and
         * grant then do nothing once the fragment has been collected.
         */
        private final WeakReference<AppCenterFragment> weakTarget;
        private final boolean isAdmin;

        private ToLocalFileActivityPermissionRequest(AppCenterFragment target, boolean isAdmin) {
            this.weakTarget = new WeakReference<>(target);
            this.isAdmin = isAdmin;
        }

        public void proceed() {
            AppCenterFragment target = this.weakTarget.get();
            if (target != null) {
                target.requestPermissions(AppCenterFragmentPermissionsDispatcher.PERMISSION_TOLOCALFILEACTIVITY, 2);
            }
        }

        public void grant() {
            AppCenterFragment target = this.weakTarget.get();
            if (target != null) {
                target.toLocalFileActivity(this.isAdmin);
            }
        }

        public void cancel() {
        }
    }
}
