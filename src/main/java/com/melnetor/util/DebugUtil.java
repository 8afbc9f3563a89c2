/*
 * Keeps start times by name in one shared map, guarded by the class lock, and logs the elapsed
 * milliseconds when the same name is stopped.
 */
package com.melnetor.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing traces and debug logs. A trace logs how long passed between its start and its stop.
 */
public class DebugUtil {
    private static final String TAG = "DebugUtil";
    private static final Map<String, Long> traces = new HashMap<>();

    public static synchronized void startTrace(String name) {
        // elapsedRealtime keeps counting through deep sleep and isn't moved by wall-clock changes.
        // Starting a name again overwrites its earlier start.
        traces.put(name, SystemClock.elapsedRealtime());
    }

    public static synchronized void stopTrace(String name) {
        // Because remove takes the start out of the map, each start logs at most once, and a stop
        // with no start is ignored.
        Long start = traces.remove(name);
        if (start != null) {
            Log.d(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
