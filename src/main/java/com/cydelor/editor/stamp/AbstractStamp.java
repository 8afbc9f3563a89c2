/*
 * Represents a stamp as a directory path and loads images from it, trying the file system for
 * absolute paths and the app assets otherwise. Bitmaps are decoded either with density scaling
 * from an extra-high-density source or with a sample size that subclasses can change. The
 * thumbnail is cached behind a weak reference, so it is reloaded after garbage collection.
 * Equality, hash code and string form all derive from the path.
 */
package com.cydelor.editor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melnetor.util.DebugUtil;
import com.melnetor.util.IOUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class AbstractStamp {

    public String path = null;
    protected Context context = null;
    /**
     * Weak so the cached thumbnail can be reclaimed under memory pressure; getThumbnail reloads it
     * when it has been cleared.
     */
    protected WeakReference<Bitmap> thumbnailRef = null;

    public AbstractStamp(Context context, String path) {
        super();
        this.context = context;
        this.path = path;
    }

    public Bitmap getThumbnail() {
        DebugUtil.startTrace("getThumbnail");
        // A failed load leaves the reference untouched, so the decode is tried again on the next
        // call.
        if (thumbnailRef == null || thumbnailRef.get() == null) {
            Bitmap bitmap = loadBitmap("thumb.png");
            if (bitmap != null)
                this.thumbnailRef = new WeakReference<Bitmap>(bitmap);
        }
        DebugUtil.stopTrace("getThumbnail");
        return (this.thumbnailRef != null && this.thumbnailRef.get() != null) ? this.thumbnailRef
                .get() : null;
    }

    public int getSampleSize() {
        // Used as inSampleSize by loadSampledBitmap; 1 decodes at full size, and an override
        // returning 2 would halve each dimension.
        return 1;
    }

    protected InputStream openStream(String path) {

        InputStream in = null;

        // A file-system miss for an absolute path falls through to the assets; when both fail,
        // both warnings are logged and null is returned.
        if (path.startsWith("/"))
            try {
                in = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                DebugUtil.log("Template", "Warning: Can not find file: " + path);
            }
        if (in == null)
            try {
                in = context.getAssets().open(path);
            } catch (IOException e) {
                DebugUtil.log("Template", "Warning: Can not find file: " + path);
            }
        return in;
    }

    public Bitmap loadBitmap(String fileName) {
        Bitmap bitmap = null;
        String path = this.path;
        path += "/" + fileName;
        InputStream in = null;
        try {
            in = openStream(path);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The image is treated as extra-high density (320 dpi) and scaled to the screen,
                // so a 100-pixel-wide file decodes 150 pixels wide on a 480 dpi device.
                options.inScaled = true;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = context.getResources()
                        .getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
        } finally {
            IOUtil.closeQuietly(in);
        }
        return bitmap;
    }

    public Bitmap loadSampledBitmap(String fileName) {
        Bitmap bitmap = null;
        String path = this.path;
        path += "/" + fileName;
        InputStream in = null;
        try {
            in = openStream(path);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = this.getSampleSize();
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
        } finally {
            IOUtil.closeQuietly(in);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null || !(object instanceof AbstractStamp))
            return false;
        return path.equals(((AbstractStamp) object).path);
    }

    @Override
    public String toString() {
        // Keeps the text from the last slash on, slash included, so the path stamps/2 prints as
        // /2.
        return path.substring(path.lastIndexOf('/'));
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

}
