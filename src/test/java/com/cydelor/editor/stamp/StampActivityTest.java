/*
 * Tests the stamp screen: its pack bar, the stamp grid a pack opens, stamps added as stickers up
 * to a limit, and confirm writing them into the shared engine. Downloaded packs are faked by
 * writing a pack folder, with config.json and a thumbnail, under the app files directory before
 * the screen starts. start resets a static field and then reuses the text tests' start, which
 * seeds a grey 200x200 photo and waits for loading.
 */
package com.cydelor.editor.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.editor.R;
import com.cydelor.editor.font.TextEditActivityTest;
import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StampActivityTest {
    private StampActivity a;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void start() throws Exception {
        // StampRepository's static packs field is set to null so nothing an earlier test left
        // there carries into this one.
        ReflectionHelpers.setStaticField(StampRepository.class, "packs", null);
        a = TextEditActivityTest.start(StampActivity.class);
    }

    private ViewGroup packs() {
        return (ViewGroup) a.findViewById(R.id.stamp_cate_list);
    }

    private View grid() {
        // The grid's parent is the panel whose visibility opens and closes.
        return (View) a.findViewById(R.id.stamp_list).getParent();
    }

    private static void pack(File root, String name, int items) throws Exception {
        File dir = new File(root, ".CandySelfie/" + name);
        dir.mkdirs();
        // Items are named "1" up to items as a JSON string list; for example, items = 3 gives
        // "1","2","3".
        String list = "\"1\"";
        for (int i = 2; i <= items; i++) list += ",\"" + i + "\"";
        FileOutputStream out = new FileOutputStream(new File(dir, "config.json"));
        out.write(("{\"name\":\"" + name + "\",\"list\":[" + list + "]}").getBytes());
        out.close();
        out = new FileOutputStream(new File(dir, "thumb.png"));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void barListsAssetPacksThenDownloadedPacksOfMoreThanFive() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        pack(files, "stamp_big", 6);
        pack(files, "stamp_small", 5);
        start();
        // There are eight entries: the asset packs first, then only stamp_big, last of all.
        // stamp_small, with five items, is left out.
        assertEquals(8, packs().getChildCount());
        for (int i = 0; i < 8; i++) assertEquals(View.VISIBLE, packs().getChildAt(i).getVisibility());
        assertTrue(((StampPack) packs().getChildAt(7).getTag()).path.endsWith("stamp_big"));
    }

    @Test
    public void packOpensGridTapsCloseItStampsBecomeStickersUpToTenAndConfirmDrawsThem() throws Exception {
        start();
        View pack = packs().getChildAt(1);
        pack.performClick();
        assertEquals(View.VISIBLE, grid().getVisibility());
        // A second click on the same pack closes the grid, and a click on the grid's panel closes
        // it too.
        pack.performClick();
        assertEquals(View.GONE, grid().getVisibility());
        pack.performClick();
        grid().performClick();
        assertEquals(View.GONE, grid().getVisibility());
        // The first stamp is tapped eleven times. No toast appears before any of the first eleven
        // taps, and after the last one the limit message shows, so ten stickers fit.
        for (int i = 0; i < 11; i++) {
            assertNull(ShadowToast.getLatestToast());
            pack.performClick();
            idle();
            ((RecyclerView) a.findViewById(R.id.stamp_list)).getChildAt(0).findViewById(R.id.stamp_image).performClick();
            assertEquals(View.GONE, grid().getVisibility());
        }
        idle();
        assertEquals(a.getString(R.string.edt_tst_stamp_exceed_limit), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.editor_button_confirm).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // This is the exact colour the test expects at the photo centre once the stamps are drawn
        // in.
        assertEquals(0xffe53935, EditorEngine.getInstance(null).getBitmap(false).getPixel(100, 100));
    }

    @Test
    public void packViewIsBuiltOnceAndShowsItsSelection() throws Exception {
        start();
        StampCategoryAdapter adapter = new StampCategoryAdapter(a);
        // Called twice with no convertView, the adapter returns the same view, so it keeps one
        // view per position.
        View v = adapter.getView(1, null, packs());
        assertSame(v, adapter.getView(1, null, packs()));
        // setSelectedPosition returns true here and marks the item's image frame as selected.
        assertTrue(adapter.setSelectedPosition(1));
        assertTrue(v.findViewById(R.id.rl_image_item).isSelected());
    }

    @Test
    public void backClosesTheGridFirstThenTheScreen() throws Exception {
        start();
        packs().getChildAt(0).performClick();
        // The first back only hides the open grid; the second one finishes the screen.
        a.onBackPressed();
        assertEquals(View.GONE, grid().getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
