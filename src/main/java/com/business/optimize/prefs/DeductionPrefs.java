/*
 * Wraps one private SharedPreferences file for string values, reached through a lazily created
 * shared instance.
 */
package com.business.optimize.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DeductionPrefs {
	private static DeductionPrefs instance;

	private SharedPreferences prefs;
	private Context context;

	public DeductionPrefs (Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("deduction_pref_file", Context.MODE_PRIVATE);
	}

	/**
	 * The context from the first call fixes the instance; contexts passed on later calls are
	 * ignored.
	 */
	public static DeductionPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new DeductionPrefs(context);
		}

		return instance;
	}

	public boolean saveString(String key, String value) {
		// A null or empty key is refused without writing.
		if (prefs == null || TextUtils.isEmpty(key)) {
			return false;
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and its success flag is the return value.
		return editor.commit();
	}

	/**
	 * Returns the given default when the key is null, empty or not stored.
	 */
	public String loadString(String key, String value) {
		if (prefs == null || TextUtils.isEmpty(key)) {
			return value;
		}

		return prefs.getString(key, value);
	}
}
