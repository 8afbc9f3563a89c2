/*
 * Exercises the crop screen on a four-colour 400x200 photo. Presets set the crop window, finger
 * drags move the window or its edges and corners, and confirm or cancel decides what the shared
 * engine keeps. Touches are given in bitmap pixels and mapped to view coordinates. The window is
 * read back in bitmap pixels with a total tolerance of 2 px.
 */
package com.cydelor.editor.crop;

import static android.graphics.Color.GREEN;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.R;
import com.cydelor.editor.rotate.RotateActivityTest;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    private final EditorEngine engine = EditorEngine.getInstance(RuntimeEnvironment.getApplication());
    private Activity a;
    private CropImageView view;

    /** Starts the crop screen on 400x200: red, green on top, blue, yellow below. */
    private void start() throws Exception {
        engine.clear();
        engine.setBitmap(RotateActivityTest.quadrants(400, 200));
        a = Robolectric.buildActivity(CropActivity.class).setup().get();
        view = (CropImageView) a.findViewById(R.id.CropImageView);
        // The free-ratio button turning selected marks the screen as loaded.
        RotateActivityTest.await(() -> a.findViewById(R.id.btn_crop_free).isSelected());
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** A finger drag between two points given in bitmap pixels (the image fills the width). */
    private void drag(float x0, float y0, float x1, float y1) {
        int p = view.getPaddingLeft();
        // The image is scaled to fill the width inside the padding and is centred vertically.
        // Example: a view 1080 wide with padding 40 gives s = 2.5 and an image 500 px high,
        // starting (height − 500) / 2 from the top.
        float s = (view.getWidth() - 2f * p) / 400, top = (view.getHeight() - 200 * s) / 2;
        float[] xy = {x0, y0, x1, y1, x1, y1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], p + xy[2 * i] * s, top + xy[2 * i + 1] * s, 0));
    }

    private void assertWindow(float left, float top, float right, float bottom) {
        RectF r = view.getTransformRectF();
        // The four edge errors together must stay within 2, and the failure message prints the
        // expected rectangle.
        assertEquals(new RectF(left, top, right, bottom).toString(), 0, Math.abs(r.left - left)
                + Math.abs(r.top - top) + Math.abs(r.right - right) + Math.abs(r.bottom - bottom), 2);
    }

    @Test
    public void cropAtARatioAfterAMoveWritesTheWindowAndUndoRestores() throws Exception {
        start();
        click(R.id.btn_crop_1_1);
        // The largest 1:1 square in 400x200 is 200 wide and centred.
        assertWindow(100, 0, 300, 200);
        // A drag from inside the window 1000 px to the right stops at the image edge and leaves
        // 200..400. That area is the top-right quadrant in green and the bottom-right one in
        // yellow.
        drag(200, 100, 1200, 100);
        click(R.id.btn_crop_sure);
        RotateActivityTest.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap cropped = engine.getBitmap(false);
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertEquals(GREEN, cropped.getPixel(0, 0));
        assertEquals(YELLOW, cropped.getPixel(199, 199));
        // Undo returns the uncropped photo, 400 wide.
        assertEquals(400, engine.undo().getWidth());
    }

    @Test
    public void edgesAndCornersDragInsideTheImageFreeOrAtTheRatio() throws Exception {
        start();
        drag(400, 100, 150, 100);
        // The right edge comes in to 150, and dragging the left edge outward is clamped at 0.
        drag(0, 100, -300, 100);
        assertWindow(0, 0, 150, 200);

        // 150 px is under the minimum of 200: a toast, and the screen stays.
        click(R.id.btn_crop_sure);
        RotateActivityTest.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.adv_editor_crop_rect_0), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        click(R.id.btn_crop_4_3);
        // 4:3 at full height is 266.7 wide, centred at (400 − 266.7) / 2 = 66.7 from the left.
        assertWindow(66.7f, 0, 333.3f, 200);
        // Dragging the bottom-right corner by −100, −50 keeps 4:3 and gives 200 by 150.
        drag(333.3f, 200, 233.3f, 150);
        assertWindow(66.7f, 0, 266.7f, 150);
        // Pulled far outside the image, the corner grows only until the window meets the image
        // height.
        drag(266.7f, 150, 900, 900);
        assertWindow(66.7f, 0, 333.3f, 200);

        click(R.id.btn_crop_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancel leaves the engine at index 0.
        assertEquals(0, engine.getCurrentIndex());
    }
}
