/*
 * LeScanner gets an app ready for Bluetooth LE scanning and then runs timed scans. requestScan
 * stores the callback and request code in static fields and picks a permission pair by SDK level.
 * If both are already granted, onPermissionGranted checks Bluetooth and, below Android 12, the GPS
 * location provider before reporting onReady; otherwise it requests the pair, and the host's
 * result must be forwarded to onRequestPermissionsResult. startScan sets the listener on a lazily
 * built singleton and starts a scan that a main-thread handler stops after SCAN_PERIOD. Scan
 * results are wrapped in LeScanResult and passed to the listener.
 */
package com.ixreno.ble.scan;

import compat.PermissionChecker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * LE 扫描器
 */
@SuppressLint("MissingPermission")
public final class LeScanner {

    /**
     * Request code sent with the enable-Bluetooth intent in requestEnableBluetooth, so that
     * activity result can be told apart from others.
     */
    public static final int REQUEST_ENABLE_BT = 233;
    private static final String TAG = "LeScanner";
    /**
     * Milliseconds, as used by postDelayed, so each scan stops itself 5 seconds after it starts.
     */
    private static final int SCAN_PERIOD = 5000;
    /**
     * Shared by every caller, so the most recent requestScan wins; permission results carrying any
     * other code are ignored.
     */
    private static int mRequestCode;
    private static LeScanner mLeScanner;
    /**
     * Static and overwritten by each requestScan; onPermissionGranted returns silently while it is
     * null.
     */
    private static ScanRequestCallback mScanRequestCallback;

    /**
     * Bound to the main looper, so the auto-stop runs on the main thread whichever thread started
     * the scan.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks in the stop path can cancel the exact pending
     * auto-stop.
     */
    private Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    private OnLeScanListener mOnScanListener;
    /**
     * Guards both directions: a start while scanning and a stop while idle are both no-ops.
     */
    private boolean mScanning;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (mOnScanListener != null) {
                LeScanResult result = new LeScanResult(device, rssi, scanRecord);
                mOnScanListener.onLeScan(result);
            }
        }

    };
    /**
     * One shared instance, because stopScan must receive the same callback object that startScan
     * registered.
     */
    private NewScanCallback mScanCallback = new NewScanCallback();

    private LeScanner() {
    }

    /**
     * Lazily created without synchronization; the instance then lives for the whole process.
     */
    private static LeScanner getInstance() {
        if (mLeScanner == null) {
            mLeScanner = new LeScanner();
        }
        return mLeScanner;
    }

    /**
     * 是否有 Fine 权限
     *
     * @param context 上下文
     * @return true：有权限
     */
    public static boolean hasFineLocationPermission(Context context) {
        int fineLocationStatus = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return fineLocationStatus == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否有定位权限
     *
     * @param context 上下文
     * @return true：有权限
     */
    public static boolean hasLocationPermission(Context context) {
        // Either location permission is enough for this check to pass.
        boolean fineLocationGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return fineLocationGranted || coarseLocationGranted;
    }

    /**
     * 蓝牙是否开启
     *
     * @param context 上下文
     * @return true: 已开启
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bleManager.getAdapter().isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        // Only the GPS provider counts, so a device with only network location on returns false,
        // as does a null manager.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The checks run in a fixed order: Bluetooth first, then location service, then onReady. The
     * first failing check reports its own callback and ends the flow, so exactly one callback
     * fires.
     */
    private static void onPermissionGranted(Context context) {
        if (mScanRequestCallback == null) {
            return;
        }

        if (!isBluetoothEnabled(context)) {
            mScanRequestCallback.onBluetoothDisabled();
            return;
        }

        // From Android 12 (S) on, requestScan asks for Bluetooth permissions instead of location,
        // so the location service is not required.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (!isLocationEnabled(context)) {
                mScanRequestCallback.onLocationServiceDisabled();
                return;
            }
        }

        mScanRequestCallback.onReady();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // Both results are needed; a cancelled request delivers an empty array and is ignored
        // here.
        if (requestCode != mRequestCode || grantResults.length < 2) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "用户允许了权限");
            onPermissionGranted(activity);
        } else {
            // If either permission can still show a rationale, the user has not chosen "don't ask
            // again", so the callback gets a ScanPermissionRequest with the same permissions and
            // code to retry. Otherwise the denial is permanent and onPermissionDenied fires.
            boolean showRequestPermission0 = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
            boolean showRequestPermission1 = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[1]);

            if (showRequestPermission0 || showRequestPermission1) {
                Log.e(TAG, "用户拒绝了权限，需要向用户说明使用该权限的理由");
                if (mScanRequestCallback != null) {
                    ScanPermissionRequest request = new ScanPermissionRequest(activity, permissions, requestCode);
                    mScanRequestCallback.shouldShowPermissionRationale(request);
                }
            } else {
                Log.e(TAG, "用户拒绝了权限且不再提醒");
                if (mScanRequestCallback != null) {
                    mScanRequestCallback.onPermissionDenied();
                }
            }
        }
    }

    public static void requestEnableBluetooth(Activity activity) {
        // The user's answer returns to the activity's onActivityResult under REQUEST_ENABLE_BT.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    public static void requestEnableLocation(Activity activity) {
        // Started without a result code, so the location state can only be re-checked afterwards,
        // for example with isLocationEnabled.
        Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(enableBtIntent);
    }

    /**
     * 请求权限
     *
     * @param activity    上下文
     * @param requestCode 请求码
     * @param callback    请求回调
     */
    public static void requestScan(Activity activity, int requestCode, ScanRequestCallback callback) {
        // Replaces any earlier callback and code, so only the latest request receives results.
        LeScanner.mScanRequestCallback = callback;
        LeScanner.mRequestCode = requestCode;

        String[] requestPerms = new String[2];
        // Below S the pair is coarse and fine location; from S on it is BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            requestPerms[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
            requestPerms[1] = Manifest.permission.ACCESS_FINE_LOCATION;
        } else {
            requestPerms[0] = Manifest.permission.BLUETOOTH_SCAN;
            requestPerms[1] = Manifest.permission.BLUETOOTH_CONNECT;
        }
        // Despite their names, these hold the states of requestPerms[0] and requestPerms[1], so on
        // S and later they are the Bluetooth permissions.
        int fineLocationStatus = PermissionChecker.checkSelfPermission(activity, requestPerms[0]);
        int coarseLocationStatus = PermissionChecker.checkSelfPermission(activity, requestPerms[1]);
        if (fineLocationStatus == PackageManager.PERMISSION_GRANTED
                && coarseLocationStatus == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(activity);
        } else {
            // Nothing else calls onPermissionGranted, so the activity must pass its permission
            // result to LeScanner.onRequestPermissionsResult for the flow to go on.
            ActivityCompat.requestPermissions(activity, requestPerms, requestCode);
        }
    }

    /**
     * 请求权限
     *
     * @param fragment    上下文
     * @param requestCode 请求码
     * @param callback    请求回调
     */
    public static void requestScan(Fragment fragment, int requestCode, ScanRequestCallback callback) {
        // Same flow as the Activity overload; requireActivity throws IllegalStateException if the
        // fragment is not attached.
        LeScanner.mScanRequestCallback = callback;
        LeScanner.mRequestCode = requestCode;

        String[] requestPerms = new String[2];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            requestPerms[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
            requestPerms[1] = Manifest.permission.ACCESS_FINE_LOCATION;
        } else {
            requestPerms[0] = Manifest.permission.BLUETOOTH_SCAN;
            requestPerms[1] = Manifest.permission.BLUETOOTH_CONNECT;
        }
        int fineLocationStatus = PermissionChecker.checkSelfPermission(fragment.requireActivity(), requestPerms[0]);
        int coarseLocationStatus = PermissionChecker.checkSelfPermission(fragment.requireActivity(), requestPerms[1]);
        if (fineLocationStatus == PackageManager.PERMISSION_GRANTED
                && coarseLocationStatus == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(fragment.requireActivity());
        } else {
            // The result reaches the fragment's own onRequestPermissionsResult, which should
            // forward it to the Fragment overload below.
            fragment.requestPermissions(requestPerms, requestCode);
        }
    }

    /**
     * 请求权限回调
     *
     * @param fragment    上下文
     * @param requestCode 请求码
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || grantResults.length < 2) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "用户允许了权限");
            onPermissionGranted(fragment.requireActivity());
        } else {
            // The rationale is asked of the fragment so that a retry through ScanPermissionRequest
            // can be issued from the same fragment.
            boolean showRequestPermission0 = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            boolean showRequestPermission1 = fragment.shouldShowRequestPermissionRationale(permissions[1]);

            if (showRequestPermission0 || showRequestPermission1) {
                Log.e(TAG, "用户拒绝了权限，需要向用户说明使用该权限的理由");
                if (mScanRequestCallback != null) {
                    ScanPermissionRequest request = new ScanPermissionRequest(fragment, permissions, requestCode);
                    mScanRequestCallback.shouldShowPermissionRationale(request);
                }
            } else {
                Log.e(TAG, "用户拒绝了权限且不再提醒");
                if (mScanRequestCallback != null) {
                    mScanRequestCallback.onPermissionDenied();
                }
            }
        }
    }

    public static void startAppDetailsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // A "package:" URI with this app's package name opens its details page, where denied
        // permissions can be granted by hand.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);

        activity.startActivity(intent);
    }

    /**
     * 请求扫描
     *
     * @param listener 扫描监听器
     */
    public static void startScan(OnLeScanListener listener) {
        // The listener is replaced even when a scan is already running; then scanLeDevice(true)
        // does nothing, but later results go to the new listener.
        getInstance().mOnScanListener = listener;
        getInstance().scanLeDevice(true);
    }

    public static void stopScan() {
        // Calling this while idle does nothing and reports no onScanStop.
        getInstance().scanLeDevice(false);
    }

    private void scanLeDevice(final boolean enable) {
        // Every start and stop goes through the API 21 scanner path.
        scanLeDeviceWithApi21(enable);
    }

    private void scanLeDeviceWithApi18(final boolean enable) {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (enable && mBluetoothAdapter.isEnabled() && !mScanning) {
            mScanning = true;
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);

            if (mOnScanListener != null) {
                mOnScanListener.onScanStart();
            }
        }

        if (!enable && mScanning) {
            mHandler.removeCallbacks(mStopScan);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;

            if (mOnScanListener != null) {
                mOnScanListener.onScanStop();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scanLeDeviceWithApi21(final boolean enable) {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When the adapter is off or a scan is already running, the start is silently skipped and
        // onScanStart is not called.
        if (enable && mBluetoothAdapter.isEnabled() && !mScanning) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            // Returns before mScanning is set, so a later start can try again.
            if (scanner == null) {
                Log.e(TAG, "scanner is null");
                return;
            }

            mScanning = true;
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);

            // No filters means every advertisement is reported. A report delay of 0 delivers each
            // result at once through onScanResult instead of in batches.
            scanner.startScan(null, new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setReportDelay(0).build(), mScanCallback);

            if (mOnScanListener != null) {
                mOnScanListener.onScanStart();
            }
        }

        if (!enable && mScanning) {
            // Cancels the pending auto-stop. Otherwise, after a stop at 2 s and a restart, the old
            // runnable would end the new scan at 5 s.
            mHandler.removeCallbacks(mStopScan);
            // The scanner can be null if Bluetooth went off mid-scan. The state is still reset and
            // onScanStop still reported.
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            mScanning = false;

            if (mOnScanListener != null) {
                mOnScanListener.onScanStop();
            }
        }
    }

    /**
     * Turns results from the API 21 scanner into LeScanResult objects for the listener.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class NewScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (mOnScanListener != null) {
                ScanRecord scanRecord = result.getScanRecord();
                if (scanRecord == null) {
                    return;
                }
                LeScanResult scanResult = new LeScanResult(result.getDevice(), result.getRssi(), scanRecord.getBytes());
                mOnScanListener.onLeScan(scanResult);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.i(TAG, "onBatchScanResults() - " + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            switch (errorCode) {
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    Log.e(TAG, "SCAN_FAILED_ALREADY_STARTED");
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    Log.e(TAG, "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    Log.e(TAG, "SCAN_FAILED_INTERNAL_ERROR");
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    Log.e(TAG, "SCAN_FAILED_FEATURE_UNSUPPORTED");
                    break;
                default:
                    Log.e(TAG, "onScanFailed() - unknown error: " + errorCode);
                    break;
            }
            if (mOnScanListener != null) {
                mOnScanListener.onScanFailed(errorCode);
            }
        }
    }
}
