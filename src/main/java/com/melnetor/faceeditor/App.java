/*
 * A process-wide singleton that holds a context assigned from outside and logs analytics events to
 * logcat under the tag App.
 */
package com.melnetor.faceeditor;

import android.content.Context;
import android.util.Log;

/**
 * Holds the application context for code that has no context of its own.
 */
public class App {
    private static final App instance = new App();

    /**
     * Public and never set here, so it must be assigned before AppConfig reads or writes any
     * setting.
     */
    public Context context;

    public static App getInstance() {
        return instance;
    }

    /**
     * The analytics call: it logs the event.
     */
    public void logEvent(String event) {
        Log.i("App", "event " + event);
    }
}
