/*
 * Tests the rotate screen on a 40x20 four-colour photo. Turn and mirror buttons or a two-finger
 * twist change the on-screen matrix. Confirm writes the turned photo into the shared engine, and
 * cancel leaves the engine as it was. After any quarter turn the result is 20x40, and its four
 * corner colours show which turn and mirror were applied. await and quadrants are shared with the
 * crop tests.
 */
package com.cydelor.editor.rotate;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cydelor.editor.R;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RotateActivityTest {
    private final EditorEngine engine = EditorEngine.getInstance(RuntimeEnvironment.getApplication());

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps and runs the main looper each time, so work
        // posted from background threads lands. It fails if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Red, green on top, blue, yellow below. */
    public static Bitmap quadrants(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                b.setPixel(x, y, y < h / 2 ? (x < w / 2 ? RED : GREEN) : (x < w / 2 ? BLUE : YELLOW));
        return b;
    }

    /** 40x20 quadrants; then the rotate screen, loaded. */
    private Activity open() throws Exception {
        engine.clear();
        engine.setBitmap(quadrants(40, 20));
        final Activity a = Robolectric.buildActivity(RotateActivity.class).setup().get();
        // A set drawable marks the photo as loaded.
        await(() -> ((ImageView) a.findViewById(R.id.view_rotate)).getDrawable() != null);
        return a;
    }

    /** The rotate screen, opened and clicked. */
    private Activity run(int... buttons) throws Exception {
        final Activity a = open();
        for (int id : buttons) a.findViewById(id).performClick();
        await(a::isFinishing);
        return a;
    }

    /**
     * The corners are given in the order top-left, top-right, bottom-left, bottom-right. The size
     * check already requires a quarter turn.
     */
    private static void assertCorners(Bitmap b, int... colors) {
        assertEquals(20, b.getWidth());
        assertEquals(40, b.getHeight());
        assertEquals(colors[0], b.getPixel(0, 0));
        assertEquals(colors[1], b.getPixel(19, 0));
        assertEquals(colors[2], b.getPixel(0, 39));
        assertEquals(colors[3], b.getPixel(19, 39));
    }

    @Test
    public void rightTurnAndMirrorConfirmedWritesTheTurnedBitmapAndUndoRestores() throws Exception {
        Activity a = run(R.id.btn_rotate_right, R.id.btn_rotate_mirrorx, R.id.btn_rotate_sure);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A clockwise quarter turn then a left-right mirror on screen is a transpose.
        assertCorners(engine.getBitmap(false), RED, BLUE, GREEN, YELLOW);
        // Undo gives back the photo 40 wide.
        assertEquals(40, engine.undo().getWidth());
    }

    /** An event in window coordinates with one or two fingers at xy = {x0, y0, x1, y1}. */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Pointer ids 0 to n − 1 match their index, x and y precision are 1, and every other field
        // is 0.
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingerTwistThroughTheWindowTurnsThePhoto() throws Exception {
        Activity a = open();
        RotateImageView view = a.findViewById(R.id.view_rotate);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // These are the window coordinates of the view centre, because the events go through the
        // activity's window dispatch.
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        // Fingers left and right of the centre move to above and below it: a slow clockwise
        // twist, in 180 moves of half a degree.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 50, y));
        // The second finger goes down, with index 1 placed in the pointer-index bits of the
        // action.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 50, y, x + 50, y));
        for (int i = 1; i <= 180; i++) {
            // Finger 0 runs from 180° to 270° around the centre while finger 1 stays opposite. At
            // i = 180, finger 0 is at (x, y − 50), straight above the centre, which is a clockwise
            // quarter with y pointing down.
            double t = Math.toRadians(180 + i / 2.0);
            float dx = (float) (50 * Math.cos(t)), dy = (float) (50 * Math.sin(t));
            a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx, y + dy, x - dx, y - dy));
        }
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y - 50, x, y + 50));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y - 50));
        assertFalse(view.matrix.isIdentity());

        a.findViewById(R.id.btn_rotate_sure).performClick();
        await(a::isFinishing);
        // A clockwise turn brings the old bottom-left blue to the top-left and red to the
        // top-right.
        assertCorners(engine.getBitmap(false), BLUE, RED, YELLOW, GREEN);
    }

    @Test
    public void leftTurnConfirmed() throws Exception {
        run(R.id.btn_rotate_left, R.id.btn_rotate_sure);
        // A counter-clockwise turn brings the old top-right green to the top-left and the old
        // bottom-left blue to the bottom-right.
        assertCorners(engine.getBitmap(false), GREEN, YELLOW, RED, BLUE);
    }

    @Test
    public void cancelLeavesTheEngine() throws Exception {
        Activity a = run(R.id.btn_rotate_left, R.id.btn_rotate_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancel keeps index 0 and the untouched photo, 40 wide.
        assertEquals(0, engine.getCurrentIndex());
        assertEquals(40, engine.getBitmap(false).getWidth());
    }
}
