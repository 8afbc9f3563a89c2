/*
 * Checks that BlurUtil.blur returns a blurred copy of the same size: a bitmap that is black on the
 * left and white on the right comes back grey on both sides of the edge, and the source stays
 * black there.
 */
package com.cydelor.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurUtilTest {

    @Test
    public void blurredCopySoftensAnEdgeAndKeepsSize() {
        Bitmap source = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        int[] white = new int[30 * 30];
        Arrays.fill(white, Color.WHITE);
        // With offset 0, stride 30, x 30, y 0 and a 30 by 30 area, this paints columns 30 to 59
        // white, so the edge lies between columns 29 and 30, next to the sampled columns 28 and
        // 31.
        source.setPixels(white, 0, 30, 30, 0, 30, 30);
        Bitmap blurred = BlurUtil.blur(null, source);

        assertEquals(60, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
        int left = Color.red(blurred.getPixel(28, 15)), right = Color.red(blurred.getPixel(31, 15));
        assertTrue(left > 0 && left < 255 && right > 0 && right < 255);
        assertEquals(Color.BLACK, source.getPixel(28, 15));
    }
}
