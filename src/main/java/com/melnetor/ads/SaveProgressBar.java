/*
 * Progress bar with a percent label. startProgress animates it from 0 to 100 on a worker thread,
 * posting each step through the Handler, and then calls the registered ProgressFinishListener.
 */
package com.melnetor.ads;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.res.R;

public class SaveProgressBar extends LinearLayout {

    private TextView percentText;
    private ProgressBar progressBar;

    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that built
     * the view.
     */
    private Handler handler = new Handler();

    private ProgressFinishListener callback;

    public SaveProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.save_progress_bar, this);

        percentText = findViewById(R.id.tv_progress_no);
        progressBar = findViewById(R.id.pb_progress_bar);
    }

    /**
     * Touches views, so it must run on that looper's thread; startProgress reaches it only through
     * handler.
     */
    public void updateProgress(int progress) {
        percentText.setText(progress+"%");
        progressBar.setProgress(progress);
    }

    public void startProgress() {
        // Each call starts its own thread, so overlapping calls run side by side and their posted
        // updates interleave.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 101 steps of 40 ms take about 4040 ms. An interrupt is printed and the loop
                // carries on.
                for (int progress = 0; progress <= 100; progress++) {
                    final int finalProgress = progress;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(finalProgress);
                        }
                    });

                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the background thread, not the UI thread. The last posted update may not
                // have been drawn yet when onFinished runs. The callback is read once, since
                // clearCallback may run on the UI thread meanwhile.
                ProgressFinishListener finished = callback;
                if (finished!=null)
                    finished.onFinished();
            }
        }).start();
    }

    public void setCallback(ProgressFinishListener callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Sets the label and bar back to zero without stopping a running startProgress thread; that
     * thread's later posts overwrite this.
     */
    public void resetProgress() {
        percentText.setText("0%");
        progressBar.setProgress(0);
    }

    public interface ProgressFinishListener {
        void onFinished();
    }
}
