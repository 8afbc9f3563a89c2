/*
 * An ImageView fixed to FIT_CENTER when constructed, so the picture keeps its aspect ratio and any
 * spare space is split evenly on both sides.
 */
package com.melnetor.selfie.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the whole bitmap, scaled to fit the view and centred.
 */
public class ScaledImageView extends ImageView {

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
