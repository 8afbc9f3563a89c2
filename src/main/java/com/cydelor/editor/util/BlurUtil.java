/*
 * Blurs a bitmap by copying its ARGB pixels into an int array, running three rounds of a separable
 * box blur, and building a new ARGB_8888 bitmap from the result. Each round calls boxBlurRows
 * twice. The first pass blurs the rows and writes them transposed into a second buffer. The second
 * pass gets width and height swapped, so it blurs the original columns as rows and transposes them
 * back. The two arrays take turns as input and output, and pixels holds the upright image at the
 * end of every round.
 */
package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java.
 */
public class BlurUtil {
    /**
     * Half the window width: each output channel is the mean of 2 * 12 + 1 = 25 samples.
     */
    private static final int RADIUS = 12;
    private static final int PASSES = 3;

    /**
     * Returns a blurred copy of the same size; the source is left as it is. Three box blurs, each
     * across the rows and then the columns, come close to a Gaussian blur.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // After the first call, transposed holds width rows of height pixels each. The second call
        // swaps the sizes, so it walks the original columns and writes back into pixels in the
        // upright layout.
        for (int i = 0; i < PASSES; i++) {
            boxBlurRows(pixels, transposed, width, height);
            boxBlurRows(transposed, pixels, height, width);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of in (width x height) over RADIUS pixels to both sides in its row, the
     * edge pixel standing in for those past the edge, and writes the result transposed into out.
     */
    private static void boxBlurRows(int[] in, int[] out, int width, int height) {
        int size = 2 * RADIUS + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            // Primes the running sums for x = 0. The window runs from -12 to 12, and indices below
            // 0 are clamped to the first pixel, so that pixel is counted 13 times.
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Writes to column y of the transposed image, whose rows are height long. Integer
                // division truncates each mean, and a channel sum is at most 25 * 255, so each
                // mean fits its own byte.
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // Slides the window one step right for the next x: the pixel entering at x + 13
                // and the one leaving at x - 12 are clamped to the row's ends. Near the edges, the
                // border pixel is therefore added or removed instead.
                int added = in[row + Math.min(x + RADIUS + 1, width - 1)];
                int removed = in[row + Math.max(x - RADIUS, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }
}
