/*
 * Picker entry that draws its preview into an ImageView and supplies the typeface for text.
 */
package com.cydelor.editor.font;

import android.graphics.Typeface;
import android.widget.ImageView;

public interface Font{
    public void showThumb(ImageView imageView);
    public Typeface getTypeface();
}
