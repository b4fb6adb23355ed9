/*
 * Provides file path helpers. createDir makes the directory and its parents and returns the File
 * whether or not mkdirs succeeded. getCacheDirPath needs YxdSDKManager to hold an app context, and
 * fileExists checks whether a path exists.
 */
package app.util;

import com.fenmevo.sdk.common.YxdSDKManager;

import java.io.File;

/**
 * 路径辅助类
 */

public abstract class PathUtils {

	public static File createDir(String dir) {
		File f = new File(dir);
		f.mkdirs();
		return f;
	}

	public static String getCacheDirPath() {
		return YxdSDKManager.getInstance().getAppContext().getCacheDir().getAbsolutePath();
	}

	public static boolean fileExists(String soTargetPath) {
		File f = new File(soTargetPath);
		return f.exists();
	}

}
