/*
 * Closes a Closeable, ignoring null and any IOException from close, so it can sit in finally
 * blocks without replacing the earlier result.
 */
package com.melnetor.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with
        }
    }
}
