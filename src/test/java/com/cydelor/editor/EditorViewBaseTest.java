/*
 * Drives the sticker screen end to end under Robolectric. Each test seeds the shared engine
 * singleton with a plain photo, builds the screen and waits for it to load. It can also add a
 * half-red sticker, and then sends touch events to the display view. Results are read back by
 * rendering the view into a bitmap and measuring its pure red pixels, so positions come from the
 * red half's area and centroid rather than from internal state. The snapshot helper and the pause
 * check are public so the text screen tests can reuse them.
 */
package com.cydelor.editor;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.editor.stamp.StampActivity;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The sticker jobs through the stamp screen: a blue 200x100 photo, a 20x20 sticker red left, green right. */
@RunWith(RobolectricTestRunner.class)
public class EditorViewBaseTest {
    /**
     * This is the same singleton the screen reads, so the test can seed the photo before the
     * screen starts and inspect the saved result after it ends.
     */
    private final EditorEngine shared = EditorEngine.getInstance(RuntimeEnvironment.getApplication());
    private Activity activity;
    private EditorViewBase view;

    private void start(boolean sticker) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shared.clear();
        shared.setBitmap(photo);
        activity = Robolectric.buildActivity(StampActivity.class).setup().get();
        view = (EditorViewBase) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The image loads off the main thread, so the loop polls up to 300 times at 10 ms. Then
        // the paused main looper runs 1.5 s of queued work so that layout and posted callbacks
        // finish.
        for (int i = 0; i < 300 && view.engine.getImage() == null; i++) Thread.sleep(10);
        idle(1500);
        if (sticker) {
            Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            for (int x = 0; x < 10; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, Color.RED);
            // addSticker returns true once the sticker is accepted; later steps find it only
            // through its red half.
            assertTrue(view.engine.addSticker(b));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(View v, long t, int action, double x, double y) {
        // Every event has down time 0 and the given event time, so the gap between down and up
        // sets the press length: 50 ms is a tap and 600 ms is a hold.
        v.dispatchTouchEvent(obtain(0, t, action, (float) x, (float) y, 0));
    }

    private void tap(double x, double y) {
        touch(view.displayView, 0, ACTION_DOWN, x, y);
        touch(view.displayView, 50, ACTION_UP, x, y);
    }

    public static Bitmap shot(View v) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Drags the sticker at (x, y) and pauses the screen halfway: a move after the pause moves nothing. */
    public static void assertPauseEndsTheDrag(Activity a, View display, double x, double y) {
        display.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, (float) x, (float) y, 0));
        Bitmap held = shot(display);
        display.dispatchTouchEvent(obtain(0, 50, ACTION_MOVE, (float) x + 30, (float) y, 0));
        Bitmap dragged = shot(display);
        assertFalse(held.sameAs(dragged));
        // callActivityOnPause runs the screen's pause handling without finishing it, and the next
        // move must leave the picture as it was.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        display.dispatchTouchEvent(obtain(0, 100, ACTION_MOVE, (float) x + 60, (float) y, 0));
        assertTrue(dragged.sameAs(shot(display)));
    }

    /** Red pixels on screen: count, mean x, mean y. */
    private double[] red() {
        Bitmap b = shot(view.displayView);
        int w = b.getWidth(), p[] = new int[w * b.getHeight()];
        b.getPixels(p, 0, w, 0, 0, w, b.getHeight());
        double n = 0, sx = 0, sy = 0;
        // Only exact Color.RED counts, so blended edge pixels are left out. With no red, n is 0
        // and both means are NaN, so callers then read only the count.
        for (int i = 0; i < p.length; i++) if (p[i] == Color.RED) { n++; sx += i % w; sy += i / w; }
        return new double[]{n, sx / n, sy / n};
    }

    @Test
    public void dragFlipAndRotateHandle() throws Exception {
        start(true);
        double[] r = red();
        // The red half covers s by s/2 pixels, so s = sqrt(2n), and its centroid lies s/4 left of
        // the sticker centre. The handles sit 12 px beyond each corner. Example: 200 red pixels
        // give s = 20, cx is 5 right of the red mean, and d = 22.
        double s = Math.sqrt(2 * r[0]), cx = r[1] + s / 4, cy = r[2], d = s / 2 + 12;
        touch(view.displayView, 0, ACTION_DOWN, cx, cy);
        touch(view.displayView, 50, ACTION_MOVE, cx + 30, cy);
        touch(view.displayView, 100, ACTION_UP, cx + 30, cy);
        cx += 30;
        assertEquals(cx - s / 4, red()[1], 2);
        // The top-right handle moves the red centroid from s/4 left of the centre to s/4 right of
        // it.
        tap(cx + d, cy - d); // flip: red goes right
        assertEquals(cx + s / 4, red()[1], 2);
        // Rotate handle from the bottom right corner a quarter turn on, 1.5 times as far out.
        touch(view.displayView, 0, ACTION_DOWN, cx + d, cy + d);
        touch(view.displayView, 50, ACTION_MOVE, cx - 1.5 * d, cy + 1.5 * d);
        touch(view.displayView, 100, ACTION_UP, cx - 1.5 * d, cy + 1.5 * d);
        double[] t = red();
        assertEquals(1.5, Math.sqrt(t[0] / r[0]), 0.1);
        assertEquals(cx, t[1], 2);
        assertEquals(cy + 1.5 * s / 4, t[2], 3);
    }

    @Test
    public void holdDuplicatesAndDeleteHandleDeletes() throws Exception {
        start(true);
        double[] r = red();
        // o is the offset, along both axes, between a duplicate and the sticker it was made from.
        double s = Math.sqrt(2 * r[0]), cx = r[1] + s / 4, cy = r[2], d = s / 2 + 12, o = 16;
        touch(view.displayView, 0, ACTION_DOWN, cx, cy);
        touch(view.displayView, 600, ACTION_UP, cx, cy);
        // A 600 ms press duplicates the sticker, and the copy overlaps the first, so the red count
        // grows by more than half again but not double.
        assertTrue(red()[0] > 1.5 * r[0]);
        tap(cx + o + d, cy + o - d); // the copy's flip handle: the first still draws its own bitmap
        assertTrue(red()[0] > r[0]);
        tap(cx + o - d, cy + o - d); // the copy's delete handle
        // Deleting the copy leaves exactly the first sticker's red count.
        assertEquals(r[0], red()[0], 0);
        tap(cx - s / 4, cy); // selects the first
        // This is the first sticker's top-left delete handle.
        tap(cx - d, cy - d);
        assertEquals(0, red()[0], 0);
        // With no sticker left, confirm is no longer offered.
        assertFalse(view.canConfirm());
    }

    @Test
    public void pausingTheScreenEndsADrag() throws Exception {
        start(true);
        double[] r = red();
        assertPauseEndsTheDrag(activity, view.displayView, r[1], r[2]);
    }

    @Test
    public void holdingCompareHidesTheStickers() throws Exception {
        start(true);
        // The button is enabled first so that the press reaches it.
        view.originalButton.setEnabled(true);
        touch(view.originalButton, 0, ACTION_DOWN, 1, 1);
        // While the button is held only the photo shows; releasing it brings the stickers back.
        assertEquals(0, red()[0], 0);
        touch(view.originalButton, 50, ACTION_UP, 1, 1);
        assertTrue(red()[0] > 0);
    }

    @Test
    public void confirmDrawsTheStickerIntoThePhotoOrClosesUnchanged() throws Exception {
        start(true);
        activity.findViewById(R.id.editor_button_confirm).performClick();
        idle(10);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap b = shared.getBitmap(false);
        assertEquals(200, b.getWidth());
        // The sticker is drawn at the photo centre in photo pixels: red left of x = 100, green
        // right of it, and the photo's blue untouched farther out.
        assertEquals(Color.RED, b.getPixel(90, 50));
        assertEquals(Color.GREEN, b.getPixel(110, 50));
        assertEquals(Color.BLUE, b.getPixel(150, 50));
        start(false);
        activity.findViewById(R.id.editor_button_confirm).performClick();
        idle(10);
        // Without a sticker, confirm closes the screen as cancelled, and the engine's index stays
        // 0.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, shared.getCurrentIndex());
    }

    @Test
    public void cancelGoesBackAndRestores() throws Exception {
        start(true);
        activity.findViewById(R.id.editor_button_cancel).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
        assertFalse(view.canConfirm());
        // Cancel also removes the sticker from the display and leaves the engine at index 0.
        assertEquals(0, red()[0], 0);
        assertEquals(0, shared.getCurrentIndex());
    }
}
