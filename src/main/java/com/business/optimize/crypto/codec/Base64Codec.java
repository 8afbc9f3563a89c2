/*
 * Turns bytes into Base64 text through Android's Base64 class, with no line breaks inserted, even
 * in long output.
 */
package com.business.optimize.crypto.codec;

import android.util.Base64;

public class Base64Codec {
    /**
     * Base64 text of data on a single line.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
