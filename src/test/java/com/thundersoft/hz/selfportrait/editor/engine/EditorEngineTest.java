/*
 * Checks EditorEngine's history through its singleton: three states pushed with setBitmap, undo
 * and redo moving the current state, and a new state dropping the redo branch. getBitmap(true)
 * must give the first state and getBitmap(false) the current one. A bitmap it returns may be
 * recycled without harming the history.
 */
package com.thundersoft.hz.selfportrait.editor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorEngineTest {

    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void historyUndoRedoAndANewStateDropsRedo() {
        EditorEngine engine = EditorEngine.getInstance(RuntimeEnvironment.getApplication());
        // The engine is shared, so clear() empties any history left behind before indexes are
        // counted.
        engine.clear();
        engine.setBitmap(filled(Color.RED));
        engine.setBitmap(filled(Color.GREEN));
        engine.setBitmap(filled(Color.BLUE));

        assertEquals(Color.GREEN, engine.undo().getPixel(0, 0));
        assertEquals(Color.RED, engine.undo().getPixel(0, 0));
        assertFalse(engine.canUndo());
        assertEquals(Color.GREEN, engine.redo().getPixel(0, 0));

        engine.setBitmap(filled(Color.WHITE));
        assertFalse(engine.canRedo());
        // Red, green, then white, which replaced blue, leaves white at index 2.
        assertEquals(2, engine.getCurrentIndex());
        assertEquals(Color.RED, engine.getBitmap(true).getPixel(0, 0));

        // What getBitmap hands out is the caller's to recycle.
        engine.getBitmap(false).recycle();
        assertEquals(Color.WHITE, engine.getBitmap(false).getPixel(0, 0));
        assertTrue(engine.canUndo());
    }
}
