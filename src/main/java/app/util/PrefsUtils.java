/*
 * Reads and writes values in the private "YXD" SharedPreferences file. String getters return ""
 * when a key is missing, and isTimeStampSet defaults to false. The "DeviceID" key holds the id
 * that DeviceIdUtils caches.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存辅助类
 */

public abstract class PrefsUtils {

	public static String getDeviceId(Context ctx) {
		return getPref(ctx, "DeviceID");
	}


	public static boolean isTimeStampSet(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return prefs.getBoolean("TimeStamp", false);
	}

	public static String getLoginName(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return prefs.getString("loginname", "");
	}

	public static String getPref(Context ctx, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public static void setDeviceId(Context ctx, String deviceId) {
		putPref(ctx, "DeviceID", deviceId);
	}

	public static void putPref(Context ctx, String key, String value) {
		SharedPreferences prefs = ctx.getSharedPreferences("YXD", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its boolean result is not checked
		// here.
		editor.commit();
	}

}
