/*
 * Concrete stamp adding nothing to the inherited path-based loading and identity.
 */
package com.cydelor.editor.stamp;

import android.content.Context;

public class DefaultStamp extends AbstractStamp {

    public DefaultStamp(Context context, String path) {
        super(context, path);
    }

}
