package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the XXPermissions library (not served by any registry). It does the real work on
 * Android's own API: permissions already held are reported at once; the others are asked for
 * through a headless fragment and the answer goes to the callback (granted ones to onGranted,
 * refused ones to onDenied, "never" when Android will not ask again).
 */
public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (!isGranted(activity, name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    /** Opens the app's page in the system settings, where the user can grant what was refused. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    static boolean isGranted(Activity activity, String name) {
        return Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks Android once, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {

        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(permissions, 1);
            } else {
                onRequestPermissionsResult(1, permissions, new int[permissions.length]);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    if (Build.VERSION.SDK_INT >= 23 && activity != null
                            && !activity.shouldShowRequestPermissionRationale(names[i])) {
                        never = true;
                    }
                }
            }
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback == null) {
                return;
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, never);
            }
        }
    }
}
