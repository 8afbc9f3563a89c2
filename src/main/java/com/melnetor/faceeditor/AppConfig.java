/*
 * Lazily creates one AppConfig and reads and writes booleans in the private preferences file
 * app_config. The preferences are looked up through App's context each time, so App.context must
 * be set before the first read or write.
 */
package com.melnetor.faceeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its shared preferences and reached through App's context.
 */
public class AppConfig {
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_SCROLL_ANIMATION = "scroll_animation_value_220_";
    private static AppConfig instance = null;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * True until false is stored under scroll_animation_value_220_.
     */
    public boolean isScrollAnimationEnabled() {
        return getPreferences().getBoolean(KEY_SCROLL_ANIMATION, true);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read right after sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    // Fetched on each use, so the context that App holds at that moment is the one used.
    private SharedPreferences getPreferences() {
        return App.getInstance().context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
