/*
 * Builds where the editor writes photos: a fixed folder under the shared public Pictures
 * directory, and inside it a file name made from a millisecond timestamp, so saving twice in the
 * same millisecond gives the same path.
 */
package com.thundersoft.hz.selfportrait.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PathUtil {

    /**
     * The folder in the pictures folder where the editor saves its photos.
     */
    public static String getImageFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PhotoEditor").getAbsolutePath();
    }

    /**
     * A JPEG path in the image folder named from the time, for example IMG_20240131_235959_123.jpg.
     */
    public static String getImagePath(long dateTaken) {
        // Locale.US keeps the digits ASCII whatever the device language, and the time is formatted
        // in the default time zone.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(dateTaken));
        return getImageFolder() + File.separator + name + ".jpg";
    }
}
