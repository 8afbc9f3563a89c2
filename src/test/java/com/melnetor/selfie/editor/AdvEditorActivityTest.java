/*
 * Drives AdvEditorActivity under Robolectric with a temporary single-colour JPEG as its data, and
 * reads the screen by sampling the centre pixel of the photo and of the undo and redo icons. The
 * shared EditorEngine singleton holds the edit history. edited() adds a state with
 * engine.setBitmap, then pauses and resumes the activity, after which the screen must show that
 * state. Loading runs off the main thread, so await polls the main looper until a condition holds.
 * The tests cover permission, back prompts, tool launches, saving for share and the result passed
 * on from the share screen.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.editor.crop.CropActivity;
import com.cydelor.editor.font.TextEditActivity;
import com.cydelor.editor.rotate.RotateActivity;
import com.cydelor.editor.stamp.StampActivity;
import com.cydelor.share.ui.activity.ShareActivity;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;
import com.vipcmr.bestcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdvEditorActivityTest {
    /**
     * The same permission is granted or denied in open and named in the results passed to
     * onRequestPermissionsResult.
     */
    private static final String STORAGE = Manifest.permission.READ_MEDIA_IMAGES;
    /**
     * The tests rely on this being the engine the activity reads, so states set here reach the
     * screen.
     */
    private final EditorEngine engine = EditorEngine.getInstance(RuntimeEnvironment.getApplication());
    /**
     * Kept so that edited() can pause and resume the activity that open() built.
     */
    private ActivityController<AdvEditorActivity> controller;

    private static Uri image(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("src", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the single colour close enough for near(), which allows each channel
        // to differ by less than 8.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private AdvEditorActivity open(Uri uri, boolean granted) {
        // The grant or denial is in place before setup() creates the activity, so the activity
        // sees it from its first lifecycle step.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvEditorActivity.class).setData(uri);
        controller = Robolectric.buildActivity(AdvEditorActivity.class, intent).setup();
        return controller.get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 10 ms for up to 10 seconds of wall time, idling the main looper each round
        // so that results posted by background work are delivered; on timeout the test fails with
        // "timed out" instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Bitmap shown(Activity activity, int id) {
        // Returns null while the view has no drawable; a drawable that is not a BitmapDrawable
        // throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static boolean near(int expected, int actual) {
        // Alpha is ignored; each colour channel must differ by less than 8, which absorbs JPEG
        // rounding.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    private static boolean showing(Activity activity, int id, int color) {
        Bitmap bitmap = shown(activity, id);
        // Samples only the centre pixel, for example (20, 15) in a 40 by 30 photo; no bitmap
        // counts as not showing.
        return bitmap != null && near(color, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** Loads a red photo, then adds a green state as a tool would and comes back to the screen. */
    private AdvEditorActivity edited() throws Exception {
        final AdvEditorActivity activity = open(image(40, 30, Color.RED), true);
        // Waiting for the red photo ensures the first history state exists before green is pushed.
        await(() -> showing(activity, R.id.photo, Color.RED));
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // Pushes green as a second history state, the way a tool screen would before returning.
        engine.setBitmap(green);
        // After this pause and resume the photo must show green; undoAndRedoStepThroughHistory
        // starts from that state.
        controller.pause().resume();
        return activity;
    }

    @Test
    public void opensPhotoDecodedWithin1600() throws Exception {
        final AdvEditorActivity activity = open(image(3000, 1000, Color.BLUE), true);
        await(() -> shown(activity, R.id.photo) != null);
        Bitmap bitmap = shown(activity, R.id.photo);
        // 3000 by 1000 must come back as 1500 by 500: halving both sides (3000 / 2 = 1500, 1000 /
        // 2 = 500) is the first step that fits within 1600 and keeps the 3:1 shape.
        assertEquals(1500, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        assertTrue(showing(activity, R.id.photo, Color.BLUE));
        // The index is 0 even if other tests left states in the shared engine, so opening a photo
        // starts the history over.
        assertEquals(0, engine.getCurrentIndex());
    }

    @Test
    public void noUriOrRefusedPermissionCloses() throws Exception {
        // Without a data URI the activity must finish during setup.
        assertTrue(open(null, true).isFinishing());

        AdvEditorActivity refused = open(image(8, 8, Color.RED), false);
        // Without permission the activity asks for it with request code 10, and the answers below
        // reuse that code.
        assertEquals(10, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(10, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.request_for_external_storage_permission_denied),
                ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        final AdvEditorActivity granted = open(image(8, 8, Color.RED), false);
        // While permission is pending nothing is decoded, so the photo view is still empty.
        assertNull(shown(granted, R.id.photo));
        granted.onRequestPermissionsResult(10, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> showing(granted, R.id.photo, Color.RED));
        assertFalse(granted.isFinishing());
    }

    @Test
    public void undoAndRedoStepThroughHistory() throws Exception {
        AdvEditorActivity activity = edited();
        // Enabled undo and redo icons must show blue 0x1E88E5 and green 0x43A047; a disabled icon
        // must show some other colour, which is how the checks tell the states apart.
        int undoOn = Color.rgb(0x1E, 0x88, 0xE5), redoOn = Color.rgb(0x43, 0xA0, 0x47);
        assertTrue(showing(activity, R.id.previous, undoOn));
        assertFalse(showing(activity, R.id.next, redoOn));

        // Undo returns to the red state and leaves undo unavailable and redo available.
        activity.findViewById(R.id.previous).performClick();
        assertTrue(showing(activity, R.id.photo, Color.RED));
        assertFalse(showing(activity, R.id.previous, undoOn));
        assertTrue(showing(activity, R.id.next, redoOn));

        // Redo returns to green and makes undo available again.
        activity.findViewById(R.id.next).performClick();
        assertTrue(showing(activity, R.id.photo, Color.GREEN));
        assertTrue(showing(activity, R.id.previous, undoOn));
    }

    @Test
    public void holdingOriginShowsTheOriginal() throws Exception {
        AdvEditorActivity activity = open(image(8, 8, Color.RED), true);
        // With only the opened photo there is no edit, so the origin button is disabled; this is
        // checked right after setup, without waiting for decoding.
        assertFalse(activity.findViewById(R.id.editor_origin).isEnabled());
        activity = edited();
        ImageView origin = (ImageView) activity.findViewById(R.id.editor_origin);
        assertTrue(origin.isEnabled());
        // Holding the button down shows the original red photo, and releasing it returns to green;
        // the touch lands at (0, 0) of the button.
        origin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(showing(activity, R.id.photo, Color.RED));
        origin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(showing(activity, R.id.photo, Color.GREEN));
    }

    @Test
    public void backPromptsOnlyForUnsavedEdits() throws Exception {
        final AdvEditorActivity plain = open(image(8, 8, Color.RED), true);
        // Waits for the photo so that back is pressed on a loaded screen with no edits, which must
        // finish without a prompt.
        await(() -> shown(plain, R.id.photo) != null);
        plain.findViewById(R.id.back).performClick();
        assertTrue(plain.isFinishing());

        AdvEditorActivity activity = edited();
        // With an unsaved green state, back must show the quit confirmation; cancel dismisses it
        // and keeps the activity open.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.edt_lnl_quitmsg),
                ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        dialog.findViewById(R.id.confirm_button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The confirm click goes through the dialog object taken earlier; confirming must finish
        // the activity.
        activity.onBackPressed();
        dialog.findViewById(R.id.confirm_button_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolsOpenForResultAndOkRefreshesPhoto() throws Exception {
        AdvEditorActivity activity = edited();
        ShadowActivity shadow = shadowOf(activity);
        // Each tool button must start its own screen for result with request code 1;
        // getNextStartedActivityForResult removes the entry, so each click is checked against its
        // own start.
        int[] ids = {R.id.rotate, R.id.crop, R.id.stamp, R.id.text};
        Class<?>[] screens = {RotateActivity.class, CropActivity.class, StampActivity.class, TextEditActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(1, started.requestCode);
        }
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Simulates a tool's result: blue goes into the engine, and receiveResult matches the crop
        // intent to the request made for it and delivers RESULT_OK; the photo must then show blue.
        engine.setBitmap(blue);
        shadow.receiveResult(new Intent(activity, CropActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(showing(activity, R.id.photo, Color.BLUE));
    }

    @Test
    public void shareSavesOpensShareScreenAndPassesHomeOn() throws Exception {
        final AdvEditorActivity activity = edited();
        ExifInterface exif = new ExifInterface(activity.getIntent().getData().getPath());
        // Marks the source as rotated 90 degrees; the saved copy's MediaStore insert must carry
        // orientation 90.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        activity.findViewById(R.id.share).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // Saving runs off the main thread, so the share screen's start is awaited; peek leaves the
        // entry in place for the get below.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        // Share uses request code 2, unlike the tools' code 1.
        assertEquals(2, started.requestCode);
        assertTrue(started.intent.getStringExtra("shareImagePath").endsWith(".jpg"));
        // The share intent's data URI must open through the content resolver to the saved image,
        // which holds the current green state, not the red source.
        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(started.intent.getData()));
        assertTrue(near(Color.GREEN, saved.getPixel(4, 4)));
        // The first insert recorded by the resolver's shadow is taken as the saved image's row.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(90, (int) values.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));

        // The current state is saved, so back closes at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // Return type 2 from the share screen must be passed on unchanged as this activity's own
        // result, with RESULT_OK.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 2));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2, shadow.getResultIntent().getIntExtra("shareActivityReturnType", -1));
    }
}
