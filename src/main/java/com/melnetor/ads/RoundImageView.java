/*
 * Clips each draw of an ImageView to a rounded rectangle the size of the view, rebuilding the path
 * on every draw so it follows size changes.
 */
package com.melnetor.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnetor.util.DimenUtil;

/**
 * An ImageView whose picture is clipped to rounded corners of 8 dp.
 */
public class RoundImageView extends ImageView {

    private final float radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted to pixels once, in the constructor. For example, 8 dp at density 2 gives a 16
        // px corner radius.
        radius = DimenUtil.dpToPx(context, 8F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore confine the clip to this view's own drawing. Without restore, the clip
        // would stay on the canvas for whatever draws afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
