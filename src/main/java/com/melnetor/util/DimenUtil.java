/*
 * Converts dp to whole pixels using the display density; for example, 8 dp at density 1.5 gives
 * 12.
 */
package com.melnetor.util;

import android.content.Context;

public class DimenUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
