/*
 * Lets the user pick a rectangle of a bitmap by dragging a window drawn over it. resetWindow fits
 * the bitmap into the padded view and places the window. It runs on every size change and whenever
 * the bitmap or the aspect settings change, so imageRect, scale and window always describe the
 * current layout. A DOWN picks the dragged edges once; each MOVE then either shifts the window or
 * resizes it through resizeFree or resizeFixed, all clamped to imageRect. getTransformRectF
 * divides the view-space window by scale to report the crop in bitmap pixels, and onDraw dims
 * everything outside the window.
 */
package com.cydelor.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the padding with a crop window over it. A touch near an edge or a
 * corner drags it, a touch inside the window moves it; the window always stays inside the image,
 * and at a fixed aspect ratio keeps that ratio.
 */
public class CropImageView extends View {

    /**
     * Bit flags for the dragged edges; a corner combines two, e.g. LEFT | TOP is 3. MOVE is never
     * combined with an edge.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private Bitmap bitmap = null;
    /** Where the bitmap is drawn, in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop window, in view coordinates. */
    private final RectF window = new RectF();
    /**
     * View pixels per bitmap pixel, set by resetWindow; getTransformRectF divides by it to get
     * back to bitmap pixels.
     */
    private float scale = 1f;

    /** 0: no guidelines, 1: guidelines while touched, 2: guidelines always. */
    private int guidelines = 0;
    private boolean fixedAspectRatio = false;
    private int aspectX = 1;
    private int aspectY = 1;

    /** The edges being dragged (LEFT | TOP ...) or MOVE, 0 when untouched. */
    private int dragged = 0;
    /** Touch point minus the dragged edge, so the edge does not jump to the finger. */
    private float offsetX;
    private float offsetY;
    /**
     * How close, in pixels, a touch must come to an edge to grab it.
     */
    private final float touchSlop;
    /**
     * The smallest window side a free resize allows; resizeFixed widens it by the ratio when the
     * ratio exceeds 1.
     */
    private final float minSize;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by the display density, so at density 2 the touch
        // slop is 48 px and the minimum size 32 px.
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 16 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    /**
     * The window resets to fit the new bitmap; if the view has no size yet, this waits for
     * onSizeChanged.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Fixing the ratio sets the window anew at that ratio; freeing it keeps the window. */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetWindow();
        }
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        if (fixedAspectRatio) {
            resetWindow();
        }
    }

    /**
     * The window in the bitmap's pixel coordinates, rounded to whole pixels.
     */
    public RectF getTransformRectF() {
        // Subtracts the image's offset and divides by scale, e.g. with scale 0.5 and
        // imageRect.left 40, a window.left of 90 maps to pixel 100.
        RectF r = new RectF(Math.round((window.left - imageRect.left) / scale),
                Math.round((window.top - imageRect.top) / scale),
                Math.round((window.right - imageRect.left) / scale),
                Math.round((window.bottom - imageRect.top) / scale));
        // The result is cut to the bitmap's bounds; RectF.intersect leaves r unchanged if the two
        // do not overlap at all.
        if (bitmap != null) {
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetWindow();
    }

    /**
     * Fits the image into the view and sets the window to the whole image, or to the largest
     * centred window of the fixed ratio.
     */
    private void resetWindow() {
        // The space inside the padding; before layout it is zero or negative, and then nothing is
        // reset.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        // The smaller ratio fits the whole bitmap: a 1000×500 bitmap in a 400×400 space gives
        // scale 0.4. It is drawn 400×200 and centred, with 100 px above and below.
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float iw = bitmap.getWidth() * scale;
        float ih = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (w - iw) / 2;
        float top = getPaddingTop() + (h - ih) / 2;
        imageRect.set(left, top, left + iw, top + ih);
        window.set(imageRect);
        if (fixedAspectRatio) {
            // ww is the widest window of that ratio that fits, e.g. a 400×200 image at 16:9 gives
            // ww = min(400, 355.6) = 355.6 and wh = 200.
            float ratio = (float) aspectX / aspectY;
            float ww = Math.min(iw, ih * ratio);
            float wh = ww / ratio;
            window.set(imageRect.centerX() - ww / 2, imageRect.centerY() - wh / 2,
                    imageRect.centerX() + ww / 2, imageRect.centerY() + wh / 2);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap imageRect is unset, so touches are not taken.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that hits neither an edge nor the inside is declined, so the rest of that
                // gesture is never delivered to this view.
                dragged = edgesAt(x, y);
                if (dragged == 0) {
                    return false;
                }
                // The offsets are relative to the grabbed edge; for MOVE they are relative to the
                // top-left corner, which offsetTo later places.
                offsetX = x - ((dragged & LEFT) != 0 || dragged == MOVE ? window.left : window.right);
                offsetY = y - ((dragged & TOP) != 0 || dragged == MOVE ? window.top : window.bottom);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    // The upper limit is the image edge minus the window size, so the whole window
                    // stays inside, e.g. an image spanning 0 to 400 with a window 100 wide clamps
                    // left to 0 to 300.
                    float left = clamp(x - offsetX, imageRect.left, imageRect.right - window.width());
                    float top = clamp(y - offsetY, imageRect.top, imageRect.bottom - window.height());
                    window.offsetTo(left, top);
                } else if (fixedAspectRatio) {
                    // Both resize paths get the finger position minus the DOWN offset, which is
                    // where the dragged edge should go.
                    resizeFixed(x - offsetX, y - offsetY);
                } else if (dragged != 0) {
                    resizeFree(x - offsetX, y - offsetY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing dragged also hides the guidelines in mode 1 on the next draw.
                dragged = 0;
                invalidate();
                return true;
        }
        return true;
    }

    /** The edges within reach of (x, y), the closer one of two opposite; else MOVE inside. */
    private int edgesAt(float x, float y) {
        int edges = 0;
        // A touch counts for the left or right edge only within the window's height plus the slop,
        // and likewise for top and bottom, so a touch far beside the window grabs nothing.
        boolean alongX = y > window.top - touchSlop && y < window.bottom + touchSlop;
        boolean alongY = x > window.left - touchSlop && x < window.right + touchSlop;
        float dl = Math.abs(x - window.left);
        float dr = Math.abs(x - window.right);
        float dt = Math.abs(y - window.top);
        float db = Math.abs(y - window.bottom);
        // Of two opposite edges the nearer one wins; on a narrow window both can be within reach,
        // e.g. a 30 px window with a 48 px slop.
        if (alongX && Math.min(dl, dr) < touchSlop) {
            edges |= dl < dr ? LEFT : RIGHT;
        }
        if (alongY && Math.min(dt, db) < touchSlop) {
            edges |= dt < db ? TOP : BOTTOM;
        }
        // MOVE is chosen only when no edge is within reach, so near the border resizing takes
        // precedence over moving.
        if (edges == 0 && window.contains(x, y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Moves the dragged edges to (ex, ey), inside the image and no closer than minSize. */
    private void resizeFree(float ex, float ey) {
        // Each clamp keeps the edge inside imageRect and at least minSize from its opposite edge,
        // e.g. with window.right 300 and minSize 32, left cannot pass 268.
        if ((dragged & LEFT) != 0) {
            window.left = clamp(ex, imageRect.left, window.right - minSize);
        }
        if ((dragged & RIGHT) != 0) {
            window.right = clamp(ex, window.left + minSize, imageRect.right);
        }
        if ((dragged & TOP) != 0) {
            window.top = clamp(ey, imageRect.top, window.bottom - minSize);
        }
        if ((dragged & BOTTOM) != 0) {
            window.bottom = clamp(ey, window.top + minSize, imageRect.bottom);
        }
    }

    /**
     * Resizes at the fixed ratio about the opposite edges of the dragged ones. An edge dragged
     * alone keeps the window centred across it, shifted as far as needed to stay inside.
     */
    private void resizeFixed(float ex, float ey) {
        // w and h are the sizes the finger asks for along each dragged axis, 0 along an axis not
        // dragged. maxW and maxH are the room from the anchored edge to the image's far side, or
        // the whole image along an undragged axis.
        float ratio = (float) aspectX / aspectY;
        boolean horizontal = (dragged & (LEFT | RIGHT)) != 0;
        boolean vertical = (dragged & (TOP | BOTTOM)) != 0;
        float w = !horizontal ? 0 : (dragged & LEFT) != 0 ? window.right - ex : ex - window.left;
        float h = !vertical ? 0 : (dragged & TOP) != 0 ? window.bottom - ey : ey - window.top;
        float maxW = !horizontal ? imageRect.width()
                : (dragged & LEFT) != 0 ? window.right - imageRect.left : imageRect.right - window.left;
        float maxH = !vertical ? imageRect.height()
                : (dragged & TOP) != 0 ? window.bottom - imageRect.top : imageRect.bottom - window.top;
        // The larger request wins, expressed as a width, and the shorter side is kept at least
        // minSize, e.g. ratio 2 and minSize 32 give w ≥ 64, so h ≥ 32.
        w = Math.max(Math.max(w, h * ratio), minSize * Math.max(1f, ratio));
        // The width is then capped so that both width and height fit the room, e.g. maxW 300, maxH
        // 100 and ratio 2 cap w at 200.
        w = Math.min(w, Math.min(maxW, maxH * ratio));
        h = w / ratio;

        // The dragged edge moves while its opposite edge stays put. Along an undragged axis the
        // new size is centred on the old centre and then clamped into the image.
        float left = (dragged & LEFT) != 0 ? window.right - w : (dragged & RIGHT) != 0 ? window.left
                : clamp(window.centerX() - w / 2, imageRect.left, imageRect.right - w);
        float top = (dragged & TOP) != 0 ? window.bottom - h : (dragged & BOTTOM) != 0 ? window.top
                : clamp(window.centerY() - h / 2, imageRect.top, imageRect.bottom - h);
        window.set(left, top, left + w, top + h);
    }

    /**
     * If min exceeds max, min wins.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The null source rect draws the whole bitmap, scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Four bands dim the image outside the window: full-width strips above and below it, then
        // side strips only as tall as the window, so no area is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, dimPaint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, dimPaint);
        // Mode 2 always shows the thirds; mode 1 shows them only while an edge or the window is
        // dragged.
        if (guidelines == 2 || guidelines == 1 && dragged != 0) {
            for (int i = 1; i < 3; i++) {
                // i = 1 and i = 2 place lines at one third and two thirds of the window.
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
                canvas.drawLine(window.left, y, window.right, y, guidePaint);
            }
        }
        canvas.drawRect(window, borderPaint);
    }
}
