package com.cydelor.editor.rotate;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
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

    /** 40x20 quadrants; then the rotate screen, loaded, clicked. */
    private Activity run(int... buttons) throws Exception {
        engine.clear();
        engine.setBitmap(quadrants(40, 20));
        final Activity a = Robolectric.buildActivity(RotateActivity.class).setup().get();
        await(() -> ((ImageView) a.findViewById(R.id.view_rotate)).getDrawable() != null);
        for (int id : buttons) a.findViewById(id).performClick();
        await(a::isFinishing);
        return a;
    }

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
        assertEquals(40, engine.undo().getWidth());
    }

    @Test
    public void leftTurnConfirmed() throws Exception {
        run(R.id.btn_rotate_left, R.id.btn_rotate_sure);
        assertCorners(engine.getBitmap(false), GREEN, YELLOW, RED, BLUE);
    }

    @Test
    public void cancelLeavesTheEngine() throws Exception {
        Activity a = run(R.id.btn_rotate_left, R.id.btn_rotate_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(0, engine.getCurrentIndex());
        assertEquals(40, engine.getBitmap(false).getWidth());
    }
}
