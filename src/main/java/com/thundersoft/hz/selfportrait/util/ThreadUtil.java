/*
 * Runs work off the calling thread while an optional modal spinner shows, and waits for such
 * threads. runWithProgress creates the dialog on the caller's thread and starts the job on a new
 * thread. That thread then posts the dismissal back through the given handler. joinQuietly can
 * then wait on the returned thread.
 */
package com.thundersoft.hz.selfportrait.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class ThreadUtil {

    /**
     * Runs job on a new thread. A progress dialog shows meanwhile, unless both texts are null, and
     * is dismissed through handler once the job ends.
     */
    public static Thread runWithProgress(Activity activity, String title, String message,
                                         final Runnable job, Handler handler) {
        // The dialog is indeterminate and not cancelable, so the user cannot close it before the
        // job ends. The handler is used only when a dialog exists, so it may be null when both
        // texts are null.
        final ProgressDialog dialog = title == null && message == null ? null
                : ProgressDialog.show(activity, title, message, true, false);
        final Handler dismissHandler = handler;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } finally {
                    if (dialog != null) {
                        dismissHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips a dialog that was already dismissed before this posted
                                // task ran.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    public static void joinQuietly(Thread thread) {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            // The wait ends early on interrupt, and the thread may still be running. Setting the
            // flag again lets the caller still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
