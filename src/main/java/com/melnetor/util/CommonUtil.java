/*
 * Edits the list of new filter ids, which is stored as one string in the private preferences file
 * filter_prefs.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonUtil {

    private static final String PREFS = "filter_prefs";
    private static final String KEY_NEW_FILTER_IDS = "new_filter_ids";

    /**
     * Removes id from the stored ';'-separated list of new filter ids.
     */
    public static void removeNewFilterId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An absent key gives an empty string, which splits into one empty entry that the length
        // check drops. For example, "a;b;a;" with id a leaves "b;": every copy of a is removed and
        // the trailing ';' is kept.
        String[] ids = prefs.getString(KEY_NEW_FILTER_IDS, "").split(";");
        StringBuilder kept = new StringBuilder();
        for (String each : ids) {
            if (each.length() > 0 && !each.equals(id)) {
                kept.append(each).append(';');
            }
        }
        prefs.edit().putString(KEY_NEW_FILTER_IDS, kept.toString()).apply();
    }
}
