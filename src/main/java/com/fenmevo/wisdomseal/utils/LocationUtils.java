/*
 * Gets one location fix from the network provider, or from GPS when that is off, then turns it
 * into a text address and reports it once. A process-wide instance keeps the current
 * LocationManager and listener, so a new request or release() cancels the one still pending.
 * Missing permission or no enabled provider is reported at once with zero coordinates, an empty
 * address and ok = false.
 */
package com.fenmevo.wisdomseal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * 定位：取一次当前位置（网络或 GPS）并解析成地址
 */
public class LocationUtils {

    /**
     * Process-wide singleton. Its manager and pending fields are shared by every caller.
     */
    public static final LocationUtils INSTANCE = new LocationUtils();

    public interface LocationCallback {
        void onLocation(double latitude, double longitude, String address, boolean ok);
    }

    private LocationManager manager;
    /**
     * The listener of the request still waiting for a fix, or null when none is waiting.
     */
    private LocationListener pending;

    private LocationUtils() {
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(final Context context, final LocationCallback callback) {
        // The request continues if either fine or coarse location permission is granted, and fails
        // only when both are denied.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocation(0, 0, "", false);
            return;
        }
        // Any earlier request still waiting is cancelled, so at most one listener is registered.
        release();
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is preferred. GPS is used only when network is disabled, and null
        // means neither is available.
        String provider = manager == null ? null
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            callback.onLocation(0, 0, "", false);
            return;
        }
        pending = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener is released before calling back, so a callback that starts a new
                // request does not have it cancelled afterwards.
                release();
                callback.onLocation(location.getLatitude(), location.getLongitude(), address(context, location), true);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // A single update is requested, and it is delivered on the main looper whichever thread
        // called this method.
        manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
    }

    private static String address(Context context, Location location) {
        try {
            // Asks for at most one result in Chinese locale and uses its first address line. Any
            // exception, no result, or a result with no lines gives "".
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            AppLog.logError("geocoder:" + e);
        }
        return "";
    }

    /** 取消还没有结果的定位 */
    public void release() {
        // Safe to call with nothing pending. pending is cleared either way.
        if (manager != null && pending != null) {
            manager.removeUpdates(pending);
        }
        pending = null;
    }
}
