/*
 * Two static checks: whether this app's own process is currently in the foreground, and whether a
 * gesture lock value has been saved.
 */
package com.nordenor.sign.tool;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppTool {
	
	/**
	 * 判断app是否在前台运行
	 * @param context
	 * @return 在前台运行返回true，反之返回false
	 */
	public static boolean isAppOnFreground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		// The process name must equal the application package name, so only the process named
		// exactly after the package counts; a null process list is treated as not in the
		// foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
    public static boolean checkHaveLock(Context mContext) {
        // 已保存手势密码即视为已设置锁
        String gestureMd5 = YqtSharedPreferencesTools.getGesturesMd5(mContext);
        // Only a null stored value means no lock is set.
        if (gestureMd5 == null) {
            return false;
        } else {
            return true;
        }
    }

}
