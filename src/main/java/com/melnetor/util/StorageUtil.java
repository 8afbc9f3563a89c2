/*
 * Saves edited photos: prepare makes the image folder, and insertImage writes a JPEG and registers
 * it in MediaStore, taking one of two paths by API level. On Android 10 and later, the row is
 * inserted first as pending, the JPEG goes through the resolver's stream, and the row is then
 * marked done. Earlier, the file is written directly and the row is inserted afterwards with its
 * path and size. On any failure, the error is logged, a row already made is deleted, and null is
 * returned.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.thundersoft.hz.selfportrait.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StorageUtil {
    private static final String TAG = "StorageUtil";

    /**
     * Makes the folder that PathUtil's image paths lie in.
     */
    public static void prepare() {
        // mkdirs also makes missing parent folders and has no effect when the folder already
        // exists.
        new File(PathUtil.getImageFolder()).mkdirs();
    }

    /**
     * Writes bitmap as a JPEG at path and records it in MediaStore with its date, location and
     * rotation. Returns the new content Uri, or null when writing or recording fails. From Android
     * 10 on, apps may not name the file of a record, so the record is made for path's folder and
     * name and the JPEG is written through its Uri.
     */
    public static Uri insertImage(ContentResolver resolver, String path, long dateTaken,
                                  Location location, int degree, Bitmap bitmap) {
        File file = new File(path);
        String name = file.getName();
        ContentValues values = new ContentValues();
        // path must end in an extension: the title is the part before the last dot, so IMG_1.jpg
        // gives IMG_1.
        values.put(ImageColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(ImageColumns.DISPLAY_NAME, name);
        values.put(ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // Stored as the record's orientation; the pixels are written as given.
        values.put(ImageColumns.ORIENTATION, degree);
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        Uri uri = null;
        OutputStream out = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                // RELATIVE_PATH is the folder below the external storage root. For example, root
                // /storage/emulated/0 and path /storage/emulated/0/Pictures/Edit/a.jpg give
                // Pictures/Edit, so path must lie under that root.
                values.put(ImageColumns.RELATIVE_PATH, file.getParent().substring(root.length() + 1));
                // The pending flag keeps the row hidden from other apps while the bytes are
                // written.
                values.put(ImageColumns.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out = resolver.openOutputStream(uri);
                write(bitmap, out);
                values.clear();
                values.put(ImageColumns.IS_PENDING, 0);
                // Clearing the flag publishes the finished image.
                resolver.update(uri, values, null, null);
                return uri;
            }
            out = new FileOutputStream(file);
            write(bitmap, out);
            // Before Android 10, the record points at the file through DATA. SIZE is read after
            // write has closed the file, so it is the full length.
            values.put(ImageColumns.DATA, path);
            values.put(ImageColumns.SIZE, file.length());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "failed to save " + path, e);
            if (uri != null) {
                // Only the Android 10 path can have made a row by this point, and it is removed so
                // no empty entry is left.
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            // write may already have closed out; closing a Closeable again has no effect.
            IOUtil.closeQuietly(out);
        }
    }

    private static void write(Bitmap bitmap, OutputStream out) throws Exception {
        // Quality 95 of 100. A false result from compress is turned into an exception so that the
        // caller's cleanup runs.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
            throw new Exception("JPEG compression failed");
        }
        out.close();
    }
}
