/*
 * Reports whether any of the given strings is null or empty, stopping at the first such string.
 */
package com.fenmevo.wisdomseal.utils;

import android.text.TextUtils;

public class InfoUtils {

	public static boolean checkEmpty(String...value) {
		for (String s : value) {
			if (TextUtils.isEmpty(s)) {
				return true;
			}
		}

		return false;
	}
}
