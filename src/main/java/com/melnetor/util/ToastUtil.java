/*
 * Posts a short toast to the main thread's Handler, so any thread may call it.
 */
package com.melnetor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shows a short toast on the main thread, whichever thread calls.
     */
    public static void show(final Context context, final int resId) {
        // Posting always defers the toast, even when called on the main thread. The application
        // context is used, so the toast doesn't need the caller's activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
