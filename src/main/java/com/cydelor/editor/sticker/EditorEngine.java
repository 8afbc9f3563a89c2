/*
 * Owns the photo and a StickerManager and stands between them and the display view. setImage,
 * apply and restore change which bitmap is shown and then fire the image-change listener, so the
 * view can refit and call setBoundary. The boundary then drives sticker placement, drawing and the
 * mapping in getResult. original and image are volatile because setImage may come from another
 * thread, while touches, drawing and boundary updates come from the view. After release the
 * bitmaps are recycled and getImage returns null.
 */
package com.cydelor.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.cydelor.editor.R;

/**
 * Edits stickers over one photo. The stickers live in screen coordinates over the photo's rect on
 * screen (the boundary that the display view hands over); getResult maps them onto the photo's
 * pixels. Until the boundary is set, addSticker and addText return false.
 */
public class EditorEngine {
    private Context context = null;
    private StickerManager stickerManager = null;
    /**
     * Handle icons decoded once here and passed to the manager; release recycles them.
     */
    private Bitmap deleteIcon = null, flipIcon = null, rotateIcon = null, scaleIcon = null;
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private int mode = 0;
    // The photo given to setImage, and the edited photo (the same until apply).
    private volatile Bitmap original = null, image = null;
    /**
     * The photo's rect in view coordinates, null until the display view sets it.
     */
    private RectF boundary = null;
    private boolean effectEnabled = true, showOriginal = false;
    private Runnable imageChangeListener = null;

    public EditorEngine(Context context) {
        this.context = context;
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_icon_delete);
        flipIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_icon_flip);
        rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_icon_rotate);
        scaleIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_icon_scale);
        stickerManager = new StickerManager(context, deleteIcon, flipIcon, rotateIcon, scaleIcon);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * May be called off the UI thread.
     */
    public void setImage(Bitmap bitmap) {
        original = bitmap;
        image = bitmap;
        notifyImageChanged();
    }

    /**
     * The edited photo, or null before setImage and after release.
     */
    public BitmapDrawable getImage() {
        // Reads the volatile field once, so the null check and the wrap see the same bitmap even
        // if another thread changes it.
        Bitmap bitmap = image;
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A full-size copy of the edited photo with the stickers drawn in, without frame or handles.
     */
    public Bitmap getResult() {
        Bitmap bitmap = image;
        if (bitmap == null) {
            return null;
        }
        // A mutable ARGB_8888 copy, so the edited photo itself is never drawn on.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (boundary != null && stickerManager.getCount() > 0) {
            Canvas canvas = new Canvas(result);
            // Turns on bitmap filtering for everything drawn, so stickers scaled up to the photo's
            // resolution are smoothed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            Matrix matrix = new Matrix();
            // Maps the on-screen boundary onto the whole bitmap, each axis on its own. E.g. a
            // 500×250 boundary over a 2000×1000 photo scales stickers by 4 and shifts them by the
            // boundary's corner.
            matrix.setRectToRect(boundary, new RectF(0, 0, result.getWidth(), result.getHeight()), Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
            // Only the last sticker can be selected.
            stickerManager.selectLast(false);
            stickerManager.drawAll(canvas);
        }
        return result;
    }

    /**
     * Makes result the edited photo; the stickers, now part of it, are cleared.
     */
    public void apply(Bitmap result) {
        // A null result is ignored, leaving the photo and the stickers as they were.
        if (result != null) {
            stickerManager.clear();
            image = result;
            notifyImageChanged();
        }
    }

    /**
     * True while there are stickers, or once a result was applied.
     */
    public boolean isModified() {
        // Compares references: apply makes image differ from original unless it is given that same
        // bitmap, and restore makes them equal again.
        return image != original || stickerManager.getCount() > 0;
    }

    /**
     * Back to the photo given to setImage, without stickers.
     */
    public void restore() {
        stickerManager.clear();
        image = original;
        notifyImageChanged();
    }

    /**
     * False hides the stickers.
     */
    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    /**
     * True shows the photo given to setImage without stickers; false ends that and turns the
     * stickers back on.
     */
    public void setShowOriginal(boolean show) {
        showOriginal = show;
        if (!show) {
            effectEnabled = true;
        }
    }

    /**
     * Clears the stickers and recycles both photos and the icons; afterwards getImage and
     * getResult return null.
     */
    public void release() {
        stickerManager.clear();
        // The edited bitmap is recycled only when it differs from original, so the shared bitmap
        // is recycled just once below.
        Bitmap edited = image;
        image = null;
        if (edited != null && edited != original) {
            edited.recycle();
        }
        if (original != null) {
            original.recycle();
            original = null;
        }
        deleteIcon.recycle();
        flipIcon.recycle();
        rotateIcon.recycle();
        scaleIcon.recycle();
    }

    /**
     * Removes all stickers.
     */
    public void clear() {
        stickerManager.clear();
    }

    public void setOnChangeListener(StickerManager.OnStickerChangeListener listener) {
        stickerManager.setOnChangeListener(listener);
    }

    public void setOnSelectListener(StickerManager.OnStickerSelectListener listener) {
        stickerManager.setOnSelectListener(listener);
    }

    /**
     * Edit mode shows the top sticker's frame and handles; leaving it hides them.
     */
    public void setEditMode(boolean editMode) {
        stickerManager.selectLast(editMode);
    }

    /**
     * Adds the bitmap as the top sticker, its longer side a third of the boundary's shorter side.
     */
    public boolean addSticker(Bitmap bitmap) {
        if (bitmap == null || boundary == null) {
            return false;
        }
        // E.g. a 600×400 boundary and a 200×100 bitmap give 400 / 3 / 200 ≈ 0.667, so the sticker
        // starts at about 133×67.
        float scale = Math.min(boundary.width(), boundary.height()) / 3 / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return stickerManager.addBitmapSticker(bitmap, scale);
    }

    public boolean addText(String text) {
        // Text stickers are added at scale 1, whatever the boundary's size.
        return stickerManager.addTextSticker(text, 1.0f);
    }

    public void selectLast(boolean selected) {
        stickerManager.selectLast(selected);
    }

    public void setLastColor(int color) {
        stickerManager.setLastColor(color);
    }

    public void setLastTypeface(Typeface typeface) {
        stickerManager.setLastTypeface(typeface);
    }

    /**
     * Run (on any thread) whenever the photo changes; the display view refits it.
     */
    public void setOnImageChangeListener(Runnable listener) {
        imageChangeListener = listener;
    }

    /**
     * The photo's rect on screen; the stickers stay within it.
     */
    public void setBoundary(RectF boundary) {
        this.boundary = boundary;
        // The same rect serves both as the stickers' placement boundary and as the limit on where
        // they can be moved.
        stickerManager.setBoundary(boundary);
        stickerManager.setLimitBounds(boundary);
    }

    /**
     * Draws the photo (the original while it is shown) into the boundary, and the stickers over
     * it unless they are hidden.
     */
    public void draw(Canvas canvas) {
        // While showOriginal is set the stickers are neither drawn nor touchable, since
        // handleTouch declines too.
        Bitmap photo = showOriginal ? original : image;
        if (photo == null || boundary == null) {
            return;
        }
        // Stretches the whole photo into the boundary; the display view sizes the boundary to the
        // photo's aspect.
        canvas.drawBitmap(photo, null, boundary, photoPaint);
        if (effectEnabled && !showOriginal) {
            stickerManager.drawAll(canvas);
        }
    }

    /**
     * A DOWN that no sticker takes deselects the selected one.
     */
    public boolean handleTouch(MotionEvent event) {
        // Touches are ignored while the original is shown, so stickers that cannot be seen cannot
        // be moved.
        if (showOriginal) {
            return false;
        }
        boolean handled = stickerManager.dispatchTouch(event);
        if (!handled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stickerManager.selectLast(false);
        }
        return handled;
    }

    private void notifyImageChanged() {
        // Copied to a local, so a listener replaced on another thread is read only once.
        Runnable listener = imageChangeListener;
        if (listener != null) {
            listener.run();
        }
    }
}
