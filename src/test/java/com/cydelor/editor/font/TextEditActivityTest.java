/*
 * Tests the text sticker screen. It opens with a placeholder text sticker over a grey photo, and a
 * tap on that sticker starts a blurred entry screen for result. The returned text, font, colour
 * and confirm then decide what the shared engine keeps. The tests hand each result back themselves
 * through receiveResult or onActivityResult. The static start helper is shared with the stamp
 * tests.
 */
package com.cydelor.editor.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydelor.editor.EditorViewBaseTest;
import com.cydelor.editor.R;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {
    /**
     * This is the extra that carries the text to the entry screen and back.
     */
    private static final String KEY = "extra_text_string";
    private TextEditActivity a;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A 200x200 grey photo in the engine; then the screen, started, its loading dialog gone. */
    public static <T extends Activity> T start(Class<T> screen) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        // The engine is reset and seeded before the screen is built so that the screen loads this
        // photo.
        EditorEngine.getInstance(null).clear();
        EditorEngine.getInstance(null).setBitmap(photo);
        T a = Robolectric.buildActivity(screen).setup().get();
        // Runs main looper tasks and waits up to 500 times at 10 ms for the loading dialog to
        // close. The screen must have shown a dialog, or getLatestDialog returns null here.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private void start() throws Exception {
        a = start(TextEditActivity.class);
    }

    /** Taps the middle of the photo, where the text sticker sits, and returns the entry opened. */
    private IntentForResult tapText() {
        View v = a.findViewById(R.id.editor_display_view);
        // The photo is centred in the area above the bottom panel, and the sticker starts at that
        // centre.
        float x = v.getWidth() / 2f, y = (v.getHeight() - a.findViewById(R.id.editor_panel_bottom).getHeight()) / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The tap must have started the entry screen for result, and the returned record holds its
        // intent.
        IntentForResult entry = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextEditBlurActivity.class.getName(), entry.intent.getComponent().getClassName());
        return entry;
    }

    private Bitmap shot() {
        return EditorViewBaseTest.shot(a.findViewById(R.id.editor_display_view));
    }

    @Test
    public void tappedTextOpensBlurredEntryWhoseTextReplacesIt() throws Exception {
        start();
        IntentForResult entry = tapText();
        // The entry opens with the placeholder string.
        assertEquals(a.getString(R.string.adv_editor_text_add), entry.intent.getStringExtra(KEY));

        Activity blur = Robolectric.buildActivity(TextEditBlurActivity.class, entry.intent).setup().get();
        // The entry screen shows a backdrop image and fills its field with the passed text.
        assertNotNull(((ImageView) blur.findViewById(R.id.image)).getDrawable());
        EditText edit = (EditText) blur.findViewById(R.id.edittext);
        assertEquals(entry.intent.getStringExtra(KEY), edit.getText().toString());
        edit.setText("Hello");
        blur.findViewById(R.id.btn_crop_sure).performClick();
        // The entry's result code and intent are replayed into the text screen by hand.
        shadowOf(a).receiveResult(entry.intent, shadowOf(blur).getResultCode(), shadowOf(blur).getResultIntent());
        idle();
        entry = tapText();
        assertEquals("Hello", entry.intent.getStringExtra(KEY));

        // An empty returned text is ignored, so the sticker keeps "Hello".
        shadowOf(a).receiveResult(entry.intent, Activity.RESULT_OK, new Intent().putExtra(KEY, ""));
        idle();
        assertEquals("Hello", tapText().intent.getStringExtra(KEY));
    }

    @Test
    public void lineBreakOnlyTextLeavesTheScreenWorkingAndPausingEndsADrag() throws Exception {
        start();
        View v = a.findViewById(R.id.editor_display_view);
        float y = (v.getHeight() - a.findViewById(R.id.editor_panel_bottom).getHeight()) / 2f;
        // The drag grabs the placeholder sticker at the photo centre.
        EditorViewBaseTest.assertPauseEndsTheDrag(a, v, v.getWidth() / 2f, y);
        // Request code 1 brings back a text that is only a line break; confirm must still close
        // the screen.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(KEY, "\n"));
        idle();
        a.findViewById(R.id.editor_button_confirm).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fontAndColourRestyleAndConfirmDrawsTheText() throws Exception {
        start();
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(KEY, "Hello"));
        idle();
        // Each restyle is checked by a change in the rendered display; the third entry of the font
        // list is the one clicked.
        Bitmap before = shot();
        ((RecyclerView) a.findViewById(R.id.editor_text_recyclerview)).getChildAt(2).performClick();
        Bitmap font = shot();
        assertFalse(before.sameAs(font));
        ((ColorSeekBar) a.findViewById(R.id.color_seekbar)).setProgress(9);
        assertFalse(font.sameAs(shot()));

        a.findViewById(R.id.editor_button_confirm).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The photo is plain grey, so an exact red pixel can only come from the text drawn after
        // colour step 9.
        Bitmap photo = EditorEngine.getInstance(null).getBitmap(false);
        int[] pixels = new int[200 * 200];
        photo.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        boolean red = false;
        for (int p : pixels) red |= p == Color.RED;
        assertTrue(red);
    }

    @Test
    public void colourBarShowsItsTrackAndTheWhiteThumbOnTheWhitePanel() throws Exception {
        start();
        View bar = a.findViewById(R.id.color_seekbar);
        // The bar is drawn over white to match the white panel it sits on.
        Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        bar.draw(new Canvas(b));
        // The track colour is sampled at the middle of the bar on the centre row.
        int y = bar.getHeight() / 2, track = b.getPixel(bar.getWidth() / 2, y);
        assertFalse(track == Color.WHITE);
        // The thumb of white sits at the left end, over the track: it needs an edge of its own.
        boolean thumbEdge = false;
        // Scans the first 2 × paddingLeft columns of the centre row for a colour that is neither
        // white nor the track.
        for (int x = 0; x < bar.getPaddingLeft() * 2; x++) {
            thumbEdge |= b.getPixel(x, y) != Color.WHITE && b.getPixel(x, y) != track;
        }
        assertTrue(thumbEdge);
    }

    @Test
    public void confirmWithOnlyThePlaceholderChangesNothing() throws Exception {
        start();
        a.findViewById(R.id.editor_button_confirm).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // With only the placeholder, confirm cancels and the engine stays at index 0.
        assertEquals(0, EditorEngine.getInstance(null).getCurrentIndex());
    }
}
