/*
 * Shortcuts to the shared DeductionPrefs instance: reads default to null, and the save's success
 * flag is dropped.
 */
package com.business.optimize.prefs;

import android.content.Context;

public class DeductionPrefsUtil {
	public static String getString (Context context, String key) {
		return DeductionPrefs.getInstance(context).loadString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		DeductionPrefs.getInstance(context).saveString(key, value);
	}
}
