/*
 * Base class for items drawn over an image, placing content of getContentWidth x getContentHeight
 * through one Matrix. setBounds must run before contains, which needs localRect, and it sets the
 * pivot center on its first call. translate moves both the matrix and the tracked center, so
 * rotate and scale pivot on the sticker's current middle. Subclasses supply size, drawing and
 * copying, and copyAttributes carries over the shared state.
 */
package com.cydelor.editor.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;

@SuppressWarnings("SuspiciousNameCombination")
public abstract class Sticker {
    private Matrix matrix = null;
    /**
     * Pivot for rotate and scale; it starts at the content middle and changes only through
     * translate, not when later setBounds calls remap the matrix.
     */
    private float centerX = 0.0f, centerY = 0.0f;
    /**
     * Untransformed content area that contains tests touch points against.
     */
    private RectF localRect = null;
    private RectF bounds = null;

    protected Sticker() {
        matrix = new Matrix();
    }

    public void setBounds(RectF bounds) {
        if (this.bounds != null) {
            // Map the previous bounds onto the new ones.
            Matrix mm = new Matrix();
            // FILL scales each axis separately, e.g. bounds 100 x 50 going to 200 x 200 scale x by
            // 2 and y by 4.
            mm.setRectToRect(this.bounds, bounds, Matrix.ScaleToFit.FILL);
            matrix.postConcat(mm);
        } else {
            centerX = getContentWidth() / 2.0f;
            centerY = getContentHeight() / 2.0f;
        }

        this.bounds = bounds;
        // Rebuilt on every call so hit tests follow the current content size.
        localRect = new RectF(0, 0, getContentWidth(), getContentHeight());
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);

        centerX += dx;
        centerY += dy;
    }


    public void rotate(float degree) {
        matrix.postRotate(degree, centerX, centerY);
    }

    public void scale(float x, float y) {
        matrix.postScale(x, y, centerX, centerY);
    }

    /**
     * Default for optional features; TextSticker overrides setColor and setTypeface but not flip.
     */
    public void flip(boolean vertical, boolean horizon) {
        throw new RuntimeException("Not Supported.");
    }

    public void setColor(int color) {
        throw new RuntimeException("Not Supported.");
    }

    public void setTypeface(Typeface typeface) {
        throw new RuntimeException("Not Supported.");
    }

    public boolean contains(float x, float y) {
        // Maps the touch point back into content space through the inverse matrix, so hit tests
        // follow rotation and scale; e.g. after translate(50, 0), point (60, 10) maps to (10, 10),
        // inside 100 x 40 content.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float points[] = new float[2];
        points[0] = x;
        points[1] = y;
        inverse.mapPoints(points);
        return localRect.contains(points[0], points[1]);
    }

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public abstract void draw(Canvas canvas);

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract Sticker copy();

    protected void copyAttributes(Sticker s, Sticker ss) {
        // Matrix values go into the copy's own matrix and both rects are new objects, so
        // transforming the copy leaves the original unchanged.
        ss.matrix.set(s.matrix);
        ss.centerX = s.centerX;
        ss.centerY = s.centerY;
        ss.bounds = s.bounds == null ? null : new RectF(s.bounds);
        ss.localRect = s.localRect == null ? null : new RectF(s.localRect);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
