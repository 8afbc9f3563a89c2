/*
 * Drives ShareActivity under Robolectric with a saved JPEG's file URI as its data, in one sequence
 * on one activity. The photo view must show that image, the progress text must move off 0% and the
 * ad title must be filled. The send button must start an intent that wraps an ACTION_SEND carrying
 * the same URI. The home button must then finish the activity with RESULT_OK and return type 2.
 */
package com.cydelor.share.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.vipcmr.bestcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Reads a TextView's text by view id; a view of another type throws ClassCastException, and an
     * id absent from the layout throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPhotoAndAdSendsItAndHomeReturnsType2() throws Exception {
        File file = File.createTempFile("saved", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 20 by 10 bitmap is written so that the width check below can tell the decoded
        // photo by its size alone.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(uri);
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // inflated and the photo view can be read at once.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView photo = (ImageView) activity.findViewById(R.id.share_photo);
        assertEquals(20, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // The save progress counts up and the native ad fills the ad view.
        for (int i = 0; i < 200 && text(activity, R.id.tv_progress_no).equals("0%"); i++) {
            // Polls up to 200 times, about two seconds: the sleep lets background work advance,
            // and idling the main looper delivers any progress update it has posted to the view.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals("0%", text(activity, R.id.tv_progress_no));
        assertFalse(text(activity, R.id.tv_title).isEmpty());

        activity.findViewById(R.id.share_send).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
        // checks below look inside it rather than at the started intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.share_home).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Using -1 as the default makes a missing shareActivityReturnType extra fail the check
        // instead of passing by chance.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("shareActivityReturnType", -1));
    }
}
