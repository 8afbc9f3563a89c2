/*
 * Reads an image's EXIF orientation tag and turns it into clockwise degrees. Every failure,
 * including an unreadable Uri, yields 0 instead of an exception.
 */
package com.melnetor.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

public class ExifUtil {

    /**
     * The clockwise rotation (0, 90, 180 or 270) that the image's EXIF orientation asks for; 0 when
     * there is none or it can't be read. Before Android 7 only file Uris can be read.
     */
    public static int getRotationDegree(Uri uri, Context context) {
        InputStream in = null;
        try {
            ExifInterface exif;
            // From API 24, ExifInterface accepts a stream, so any Uri the resolver can open works.
            // Before that, only a file path can be read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                exif = new ExifInterface(in);
            } else if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also land here and give 0, so mirroring in
                // the tag is not reported.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            // in is still null on the file-path and early-return paths, which closeQuietly
            // accepts.
            IOUtil.closeQuietly(in);
        }
    }
}
