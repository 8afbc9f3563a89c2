/*
 * Animates a Matrix from one set of values to another on its own thread, in 20 eased steps about
 * 15 ms apart. start() copies the nine values of both matrices, then run() writes interpolated
 * values into the "from" matrix itself, holding that matrix's lock, and calls the listener after
 * each write. The last write is always the exact end values. If start() is called while an
 * animation is running, the old run is stopped first, so only one thread writes the shared arrays.
 */
package com.cydelor.editor.rotate;

import android.graphics.Matrix;

import com.thundersoft.hz.selfportrait.util.ThreadUtil;

public class MatrixAnimator implements Runnable {

    /**
     * Number of interpolation steps; with the 15 ms sleep per step, one animation lasts roughly
     * 300 ms.
     */
    private static final int STEP = 20;

    private Thread animThread = null;
    /**
     * Volatile because stop() clears it on the caller's thread while run() polls it on the
     * animator thread.
     */
    private volatile boolean running = false;

    /**
     * The start matrix is written in place, so the caller sees its own matrix move toward the end
     * values.
     */
    private Matrix targetMatrix = null;
    private MatrixListener listener = null;

    private float deltaValues[] = new float[9];
    private float startValues[] = new float[9];
    private float endValues[] = new float[9];
    private float currentValues[] = new float[9];

    public boolean isRunning() {
        return running;
    }

    // from is start matrix, to is end matrix
    public void start(Matrix from, Matrix to, MatrixListener listener) {
        // The old run is halted before the arrays below are refilled, so its loop cannot mix old
        // and new values.
        if (running) {
            stop();
        }

        this.listener = listener;
        running = true;
        this.targetMatrix = from;
        from.getValues(startValues);
        to.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            deltaValues[i] = endValues[i] - startValues[i];
        }

        animThread = new Thread(this);
        animThread.start();
    }

    public void stop() {
        running = false;
        animThread.interrupt();
        ThreadUtil.joinQuietly(animThread);
        animThread = null;
    }

    @Override
    public void run() {
        int step = 0;
        while (step < STEP) {
            if (!running) {
                return;
            }

            step++;
            // The eased factor is s = 1 - (0.05 * remaining)^3. Step 1 leaves 19 steps: 1 - 0.95^3
            // ≈ 0.14. Step 10 gives 1 - 0.5^3 = 0.875, and step 20 gives 1. Motion is fast at
            // first and slow near the end. Because 0.05 is 1/20, s reaches exactly 1 only while
            // STEP stays 20.
            double s = STEP - step;
            s = 1 - Math.pow(0.05 * s, 3);

            for (int i = 0; i < 9; i++) {
                currentValues[i] = startValues[i] + (float) (deltaValues[i] * s);
            }

            // The view draws this matrix on the UI thread, holding its lock.
            synchronized (targetMatrix) {
                targetMatrix.setValues(currentValues);
            }
            if (listener != null) {
                listener.onMatrixChanged(targetMatrix);
            }

            // An interrupt from stop() ends the run here, leaving the matrix at the last
            // interpolated step rather than at endValues.
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }

        // Writing endValues directly removes any float rounding left by the last interpolated
        // step.
        synchronized (targetMatrix) {
            targetMatrix.setValues(endValues);
        }
        if (listener != null) {
            listener.onMatrixChanged(targetMatrix);
        }

        // Cleared only on a natural finish; an early return leaves the flag as stop() set it.
        running = false;
    }

    /**
     * Called on the animator thread, so an implementation must not touch views directly;
     * RotateImageView uses postInvalidate.
     */
    public static interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }
}
