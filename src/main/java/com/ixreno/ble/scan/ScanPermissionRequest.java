/*
 * Carries a permission request so the caller can repeat it after showing a rationale. It keeps the
 * permissions and request code along with the activity or fragment that LeScanner supplied, and
 * proceed re-asks through that host. The result then arrives at that host's permission callback,
 * as the first request did.
 */
package com.ixreno.ble.scan;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class ScanPermissionRequest {

    private Activity activity;
    private Fragment fragment;
    private final String[] permissions;
    private final int requestCode;

    private ScanPermissionRequest(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Each package constructor sets exactly one host, so proceed issues a single request under the
     * original code. LeScanner.onRequestPermissionsResult therefore still accepts its result.
     */
    public void proceed() {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    ScanPermissionRequest(Activity activity, String[] permissions, int requestCode) {
        this(permissions, requestCode);
        this.activity = activity;
    }

    ScanPermissionRequest(Fragment fragment, String[] permissions, int requestCode) {
        this(permissions, requestCode);
        this.fragment = fragment;
    }
}
