/*
 * A stamp stored either at a relative path, handled by the DefaultStamp loaders, or in a directory
 * starting with "/". For a directory, the presence of thumb.png decides whether the DefaultStamp
 * loaders are used or stamp.png is decoded directly. The path is the stamp's identity: equals and
 * toString use only the path.
 */
package com.cydelor.editor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melnetor.util.DebugUtil;
import com.melnetor.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class StampItem extends DefaultStamp {

    public StampItem(Context context, String path) {
        super(context, path);
    }

    /**
     * A relative path, or a directory that has thumb.png, uses loadSampledBitmap. A directory
     * without thumb.png decodes its stamp.png through decodeStamp.
     */
    public Bitmap getStampBitmap() {
        if (!path.startsWith("/")) {
            return loadSampledBitmap("stamp.png");
        } else {
            File file = new File(path + "/thumb.png");
            return !file.exists() ? decodeStamp() : loadSampledBitmap("stamp.png");
        }
    }

    @Override
    public String toString() {
        return path;
    }

    @Override
    public boolean equals(Object object) {
        // Two stamps are equal when their paths are equal, whatever else they hold.
        if (this == object) return true;
        if (null == object || !(object instanceof StampItem))
            return false;

        StampItem another = (StampItem) object;
        return path.equals(another.path);
    }

    /**
     * Reads path + "/stamp.png" with inSampleSize from getSampleSize; a sample size of 2 halves
     * each side. Any exception gives null, and the stream is closed in every case.
     */
    private Bitmap decodeStamp() {
        Bitmap bitmap = null;
        String fullName = path + "/stamp.png";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fullName);
            if (fin != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inSampleSize = getSampleSize();
                bitmap = BitmapFactory.decodeStream(fin, null, options);
            }
        } catch (Exception e) {
        } finally {
            IOUtil.closeQuietly(fin);
        }
        return bitmap;
    }

    /**
     * The file is treated as 320 dpi (xhdpi) and scaled to the screen density: a 100 px wide image
     * becomes 150 px on a 480 dpi screen. Running out of memory or any other failure gives null.
     */
    private Bitmap decodeStampScaled() {
        Bitmap bitmap = null;
        String fullName = path + "/stamp.png";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fullName);
            if (fin != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(fin, null, options);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        } finally {
            IOUtil.closeQuietly(fin);
        }
        return bitmap;
    }

    /**
     * For a relative path, the full stamp.png is used as the thumbnail and held through a weak
     * reference, so it is reloaded only after the collector clears it. For a directory, thumb.png
     * leads to the DefaultStamp thumbnail; without it, stamp.png is decoded at screen density.
     */
    @Override
    public Bitmap getThumbnail() {
        Bitmap bitmap;
        if (!path.startsWith("/")) {
            DebugUtil.startTrace("getThumbnail");
            if (thumbnailRef == null || thumbnailRef.get() == null) {
                Bitmap origin = loadBitmap("stamp.png");
                if (origin != null) {
                    thumbnailRef = new WeakReference<>(origin);
                }
            }
            DebugUtil.stopTrace("getThumbnail");

            // Gives null when loading failed and nothing is cached.
            if (thumbnailRef == null || thumbnailRef.get() == null) {
                bitmap = null;
            } else {
                bitmap = thumbnailRef.get();
            }
        } else {
            File file = new File(path + "/thumb.png");
            bitmap = !file.exists() ? decodeStampScaled() : super.getThumbnail();
        }
        return bitmap;
    }
}
