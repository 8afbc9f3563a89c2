/*
 * Sits between the editor's panels and draws whatever the engine draws. updateBoundary computes
 * the photo's fitted rect from the view size, the clip offset and the engine's current bitmap. It
 * runs whenever any of these may change: on size change, on setClipOffset, on resume and, through
 * a posted task, when the engine reports a new photo. The engine receives a boundary only when the
 * rect actually differs, so repeated calls cost no more than a redraw. Touches go straight to the
 * engine, and pause sends it a synthetic cancel.
 */
package com.cydelor.editor.stamp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.editor.sticker.EditorEngine;

/**
 * Shows the engine's photo, fitted into the space between the editor's panels, with its stickers,
 * and sends touches to the engine. Once it has a size, a photo and the clip offset, it hands the
 * engine the photo's rect on screen as the stickers' boundary.
 */
public class FacePointDisplayView extends View {
    private EditorEngine engine = null;
    /**
     * No boundary is computed until setClipOffset has been called once, even when both offsets are
     * zero.
     */
    private boolean clipSet = false;
    private int clipX = 0, clipY = 0;
    /**
     * The last rect handed to the engine, null until then; it lets unchanged updates be skipped.
     */
    private RectF photoRect = null;

    /**
     * A single instance, so the listener posts the same task every time.
     */
    private final Runnable boundaryTask = new Runnable() {
        @Override
        public void run() {
            updateBoundary();
        }
    };

    public FacePointDisplayView(Context context) {
        super(context);
    }

    public FacePointDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEngine(EditorEngine engine) {
        this.engine = engine;
        if (engine != null) {
            // The photo may arrive on another thread; the refit runs on the UI thread.
            engine.setOnImageChangeListener(new Runnable() {
                @Override
                public void run() {
                    post(boundaryTask);
                }
            });
        }
    }

    /**
     * x and y are the differences between the panels facing each other (top minus bottom for y):
     * the larger panel's excess is cut from its side, so the photo is centred between them. With
     * an empty top panel the photo fills exactly the space above the bottom panel.
     */
    public void setClipOffset(int x, int y) {
        clipX = x;
        clipY = y;
        clipSet = true;
        updateBoundary();
    }

    public void resume() {
        updateBoundary();
    }

    /**
     * Ends a sticker gesture in progress.
     */
    public void pause() {
        if (engine != null) {
            // A synthetic CANCEL goes to the engine along the same path a real one would take.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            engine.handleTouch(cancel);
            cancel.recycle();
            invalidate();
        }
    }

    /**
     * The display has nothing of its own to close: false.
     */
    public boolean handleBack() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBoundary();
    }

    private void updateBoundary() {
        if (engine != null && engine.getImage() != null && clipSet && getWidth() > 0 && getHeight() > 0) {
            Bitmap bitmap = engine.getImage().getBitmap();
            // A positive offset moves the start right or down, and either sign shrinks the space
            // by its size. E.g. height 1000 and clipY -200 give top 0 and height 800, so the
            // bottom 200 px are cut.
            float left = Math.max(0, clipX), top = Math.max(0, clipY);
            float width = getWidth() - Math.abs(clipX), height = getHeight() - Math.abs(clipY);
            // A centred fit-inside: a 2000×1000 photo in a 1000×800 space gives scale 0.5, drawn
            // 1000×500 with 150 px above and below.
            float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            RectF rect = new RectF(left + (width - w) / 2, top + (height - h) / 2, left + (width + w) / 2, top + (height + h) / 2);
            // RectF.equals compares the four edges, and a null photoRect never matches, so the
            // first rect is always sent.
            if (!rect.equals(photoRect)) {
                photoRect = rect;
                // A copy is passed, so the engine and this view never hold the same RectF object.
                engine.setBoundary(new RectF(rect));
            }
        }
        // Redraws even when no rect could be computed yet.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (engine != null) {
            engine.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (engine == null) {
            return false;
        }
        engine.handleTouch(event);
        invalidate();
        // Every gesture is claimed, so its MOVE and UP arrive here too.
        return true;
    }
}
