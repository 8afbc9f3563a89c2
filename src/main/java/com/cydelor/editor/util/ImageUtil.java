/*
 * Both operations hand the work to Bitmap.createBitmap, one with a pixel rectangle and one with a
 * transform Matrix.
 */
package com.cydelor.editor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Bitmap operations of the crop and rotate screens. Each returns a new bitmap and leaves its input
 * as it is.
 */
public class ImageUtil {

    /**
     * The part of bitmap inside rect, which is in the bitmap's pixel coordinates; null without a
     * bitmap.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rect) {
        if (bitmap == null) {
            return null;
        }
        // Each edge is rounded on its own, and width and height come from the rounded edges. For
        // example, a rect from 10.4 to 20.6 gives left 10 and width 21 - 10 = 11.
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        return Bitmap.createBitmap(bitmap, left, top, Math.round(rect.right) - left,
                Math.round(rect.bottom) - top);
    }

    /**
     * Turns bitmap clockwise by degrees, then mirrors the turned picture left to right (mirrorX)
     * and top to bottom (mirrorY), as RotateImageView shows it and reports its flags.
     */
    public static Bitmap rotateAndMirror(Bitmap bitmap, int degrees, boolean mirrorX, boolean mirrorY) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // postRotate followed by postScale applies the turn first and then the mirror, in the
        // turned picture's axes. Passing filter true smooths the pixels for angles that aren't
        // multiples of 90.
        matrix.postRotate(degrees);
        matrix.postScale(mirrorX ? -1f : 1f, mirrorY ? -1f : 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
