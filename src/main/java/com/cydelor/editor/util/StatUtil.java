/*
 * Passes each editor event name straight to the single App instance's logEvent.
 */
package com.cydelor.editor.util;

import android.content.Context;

import com.melnetor.faceeditor.App;

/**
 * Analytics for the editor screens.
 */
public class StatUtil {

    /**
     * Records an analytics event; it is logged through the app's analytics call.
     */
    public static void onEvent(Context context, String event) {
        App.getInstance().logEvent(event);
    }
}
