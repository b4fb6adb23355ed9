package com.aztinterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import azt.com.scan.MobileSSIDMipcaActivityCapture;
import scanner.ScanResultCallback;

/**
 * Stand-in for the vendor scanning SDK (not served). startScan opens the app's scan screen
 * (MobileSSIDMipcaActivityCapture); its answer, the broadcast "MipcaActivityCapture_function",
 * goes to the caller's callback as (true, "0000", text) or (false, "1010", reason).
 */
public class AZTScanningInterface {
    private static final String ACTION = "MipcaActivityCapture_function";
    private static ScanResultCallback pending;

    public static void startScan(Activity activity, ScanResultCallback callback) {
        pending = callback;
        final Context app = activity.getApplicationContext();
        ContextCompat.registerReceiver(app, new AztScanBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.unregisterReceiver(this);
                super.onReceive(context, intent);
            }
        }, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        activity.startActivity(new Intent(activity, MobileSSIDMipcaActivityCapture.class));
    }

    public static AztScanBroadcastReceiver registerScanReceiver(Context context) {
        AztScanBroadcastReceiver receiver = new AztScanBroadcastReceiver();
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    public static void unregisterScanReceiver(Context context, AztScanBroadcastReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /** Hands the scan screen's answer to the callback of the last startScan, once. */
    public static class AztScanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanResultCallback callback = pending;
            pending = null;
            if (callback == null) {
                return;
            }
            boolean ok = intent.getBooleanExtra("Flag", false);
            String text = intent.getStringExtra("MipcaActivityCapture_result");
            callback.onResult(ok, ok ? "0000" : "1010", ok ? text : "用户取消扫码");
        }
    }
}
