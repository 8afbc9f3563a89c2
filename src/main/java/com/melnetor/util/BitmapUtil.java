/*
 * Loads bitmaps from a content Uri or an HTTP URL, turning every failure into a null result.
 * decodeUri reads the image twice through decode: once for its size only, then for the pixels at
 * the chosen sample size. Each read opens and closes its own stream.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /**
     * Decodes the image at uri, sampled down by powers of two until it fits within maxWidth by
     * maxHeight. Null when it can't be read.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        // Sizes are not positive when the bounds-only pass could not read the image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Rounds each sampled size up and doubles the sample size until both sides fit. For 4000
        // by 3000 within 1024: size 2 gives 2000, which is too wide; size 4 gives 1000 and 750,
        // which both fit, so sampleSize is 4.
        while ((options.outWidth + sampleSize - 1) / sampleSize > maxWidth
                || (options.outHeight + sampleSize - 1) / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return decode(uri, context, options);
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // In the bounds pass this returns null by design and only fills in options.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Downloads and decodes the image at url; null on any failure.
     */
    public static Bitmap loadFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // For an HTTP error status, getInputStream throws, which ends in the null result.
            connection = (HttpURLConnection) new URL(url).openConnection();
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtil.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
