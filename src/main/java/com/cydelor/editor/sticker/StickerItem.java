/*
 * Wraps a Sticker with selection, a frame and four handles, and turns raw touch events into moves,
 * resizes, rotations and taps. On DOWN, hitTest records a mode from the handles (only while
 * selected) or from the body; later MOVE, POINTER and UP events act on that mode until UP or
 * CANCEL resets it to NONE. touchSlop tells taps from drags, and the handle and the press time
 * decide what a tap means. Deletion, duplication and reselection are reported to the
 * StickerActionListener rather than done here. geometry and corners recompute the screen position
 * from the sticker's matrix on each call, so the frame and the handle hit areas always follow the
 * current transform.
 */
package com.cydelor.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cydelor.editor.R;
import com.melnetor.util.DimenUtil;

/**
 * One sticker over the photo, in screen coordinates and clipped to its boundary. While selected
 * it shows a frame with its handles at the corners: delete (top left), flip (top right), rotate
 * (bottom right) and scale (bottom left); a text sticker has the delete handle only.
 * <p>
 * Touches: drag the body to move it (its centre stays within the limit bounds); drag the rotate
 * handle to turn and scale it about its centre, the scale handle to scale it; tap delete or flip;
 * tap the selected sticker to select it again; hold the body half a second to duplicate it; two
 * fingers turn and scale it.
 */
public class StickerItem {
    /**
     * Callbacks for the actions this item reports instead of carrying out itself.
     */
    public interface StickerActionListener {
        void onStickerDelete(StickerItem sticker);

        void onStickerDuplicate(StickerItem sticker);

        void onStickerSelect(StickerItem sticker);
    }

    /**
     * Touch modes; DELETE and FLIP act only as taps, on UP.
     */
    private static final int NONE = 0, DRAG = 1, ROTATE = 2, SCALE = 3, DELETE = 4, FLIP = 5, PINCH = 6;
    /**
     * Milliseconds from DOWN to UP after which a tap on the body counts as a hold.
     */
    private static final long DUPLICATE_PRESS_TIME = 500;

    private Context context = null;
    private Sticker sticker = null;
    private Bitmap deleteIcon = null, flipIcon = null, rotateIcon = null, scaleIcon = null;
    private FrameDrawable frame = null;
    private RectF limitBounds = null;
    private StickerActionListener listener = null;
    private boolean selected = false;
    /**
     * Ranges 0 to 255; below 255 the sticker is drawn through an offscreen layer.
     */
    private int alpha = 255;
    /**
     * The system's scaled touch slop, in pixels.
     */
    private int touchSlop = 0;

    private int mode = NONE;
    /**
     * wasSelected keeps the selection state at DOWN, so a tap reselects only a sticker that was
     * already selected. moved turns true once the finger leaves the slop or a second finger lands.
     */
    private boolean wasSelected = false, moved = false;
    /**
     * downX and downY mark the DOWN point for the slop test; lastX and lastY mark the previous
     * point for deltas; lastDistance and lastAngle hold the previous two-finger span and
     * direction.
     */
    private float downX, downY, lastX, lastY, lastDistance, lastAngle;

    public StickerItem(Context context, Bitmap bitmap, Bitmap deleteIcon, Bitmap flipIcon,
                       Bitmap rotateIcon, Bitmap scaleIcon) {
        this(context, new BitmapSticker(bitmap), deleteIcon, flipIcon, rotateIcon, scaleIcon);
    }

    public StickerItem(Context context, String text, Bitmap deleteIcon, Bitmap flipIcon,
                       Bitmap rotateIcon, Bitmap scaleIcon) {
        this(context, new TextSticker(text), deleteIcon, flipIcon, rotateIcon, scaleIcon);
    }

    private StickerItem(Context context, Sticker sticker, Bitmap deleteIcon, Bitmap flipIcon,
                        Bitmap rotateIcon, Bitmap scaleIcon) {
        this.context = context;
        this.sticker = sticker;
        this.deleteIcon = deleteIcon;
        this.flipIcon = flipIcon;
        this.rotateIcon = rotateIcon;
        this.scaleIcon = scaleIcon;
        // Each item decodes its own frame, since release recycles it.
        frame = new FrameDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_frame));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The first call centres the sticker on the boundary; later calls map it onto the new one.
     */
    public void setBoundary(RectF boundary) {
        // Null bounds mean the sticker was never placed.
        boolean first = sticker.getBounds() == null;
        sticker.setBounds(new RectF(boundary));
        if (first) {
            // Translates by the boundary's centre minus half the content size, e.g. 200×100
            // content and a boundary centred at (500, 400) translate by (400, 350).
            sticker.translate(boundary.centerX() - sticker.getContentWidth() / 2f,
                    boundary.centerY() - sticker.getContentHeight() / 2f);
        }
    }

    public void setScale(float sx, float sy) {
        sticker.scale(sx, sy);
    }

    public void setLimitBounds(RectF bounds) {
        limitBounds = bounds;
    }

    public void setActionListener(StickerActionListener listener) {
        this.listener = listener;
    }

    /**
     * selected shows the frame and handles; active false also ends the gesture in progress.
     */
    public void setSelected(boolean selected, boolean active) {
        this.selected = selected;
        if (!active) {
            mode = NONE;
        }
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setTypeface(Typeface typeface) {
        sticker.setTypeface(typeface);
    }

    public void setColor(int color) {
        sticker.setColor(color);
    }

    /**
     * A copy set off by 16 dp, with the same listener and limits; it shares the sticker's bitmap.
     */
    public StickerItem duplicate() {
        // The icons are shared with this item, while the new item's constructor decodes its own
        // frame.
        StickerItem item = new StickerItem(context, sticker.copy(), deleteIcon, flipIcon, rotateIcon, scaleIcon);
        item.limitBounds = limitBounds;
        item.listener = listener;
        item.alpha = alpha;
        // drag keeps the copy's centre within limitBounds, so near an edge the offset can come out
        // smaller than 16 dp.
        float offset = DimenUtil.dpToPx(context, 16);
        item.drag(offset, offset);
        return item;
    }

    public void release() {
        frame.recycle();
    }

    public void draw(Canvas canvas) {
        // A layer applies alpha to the whole sticker at once; the single restore undoes either
        // kind of save.
        if (alpha < 255) {
            canvas.saveLayerAlpha(null, alpha);
        } else {
            canvas.save();
        }
        sticker.draw(canvas);
        canvas.restore();

        if (selected) {
            // The frame is laid out unrotated around the centre and the canvas is turned by the
            // sticker's angle, so the frame follows the sticker's rotation.
            float[] g = geometry();
            canvas.save();
            canvas.rotate(g[4], g[0], g[1]);
            frame.setBounds(frameRect(g));
            frame.draw(canvas);
            canvas.restore();

            // Handles are drawn upright at the rotated corners, not turned with the frame.
            float[] c = corners(g);
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, flipIcon, c[2], c[3]);
            drawIcon(canvas, rotateIcon, c[4], c[5]);
            drawIcon(canvas, scaleIcon, c[6], c[7]);
        }
    }

    /**
     * True when the touch is this sticker's: a DOWN on its body or on one of its handles, and the
     * rest of that gesture.
     */
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN outside the body and the handles leaves mode NONE and is declined, and
                // every later event of that gesture is declined too.
                mode = hitTest(x, y);
                wasSelected = selected;
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                return mode != NONE;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger counts only if the first one landed on this sticker.
                if (mode == NONE) {
                    return false;
                }
                mode = PINCH;
                // Setting moved means a pinch never ends as a tap.
                moved = true;
                lastDistance = distance(event);
                lastAngle = angle(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return false;
                }
                // Within the touch slop a press is still a tap.
                moved = moved || Math.hypot(x - downX, y - downY) > touchSlop;
                // Until the slop is passed, DRAG, ROTATE and SCALE do nothing, but lastX and lastY
                // still update, so the first real move starts from the latest point rather than
                // the DOWN point.
                if (mode == DRAG && moved) {
                    drag(x - lastX, y - lastY);
                } else if ((mode == ROTATE || mode == SCALE) && moved) {
                    turn(x, y, mode == ROTATE);
                } else if (mode == PINCH && event.getPointerCount() > 1) {
                    // Reached only with at least two pointers; after a POINTER_UP the mode is DRAG
                    // instead.
                    float distance = distance(event), angle = angle(event);
                    // Scaling is skipped when either span is zero, which would divide by zero or
                    // collapse the sticker.
                    if (lastDistance > 0 && distance > 0) {
                        sticker.scale(distance / lastDistance, distance / lastDistance);
                    }
                    // Turns by the change in direction of the line between the first two pointers,
                    // e.g. from 10° to 25° rotates by 15°.
                    sticker.rotate(angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    // The finger that stays drags on.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    // Moving the last point to the remaining finger keeps the sticker from jumping
                    // by the distance between the two fingers on the next MOVE.
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    mode = DRAG;
                }
                return mode != NONE;

            case MotionEvent.ACTION_UP: {
                int done = mode;
                mode = NONE;
                // Only a gesture that stayed within the slop counts as a tap; the press time then
                // separates a hold from a short tap.
                if (done != NONE && !moved) {
                    tap(done, event.getEventTime() - event.getDownTime());
                }
                return done != NONE;
            }

            case MotionEvent.ACTION_CANCEL: {
                int done = mode;
                // CANCEL ends the gesture without any tap.
                mode = NONE;
                return done != NONE;
            }
        }
        return false;
    }

    private void tap(int handle, long pressTime) {
        if (handle == DELETE) {
            listener.onStickerDelete(this);
        } else if (handle == FLIP) {
            sticker.flip(false, true);
        } else if (handle == DRAG && pressTime >= DUPLICATE_PRESS_TIME) {
            // A hold is checked before reselection, so holding an already selected sticker
            // duplicates it instead of reselecting it.
            listener.onStickerDuplicate(this);
        } else if (handle == DRAG && wasSelected) {
            listener.onStickerSelect(this);
        }
    }

    private int hitTest(float x, float y) {
        // Handles answer only while the sticker is selected. They are tested in this order, so
        // overlapping areas go to delete, then flip, rotate and scale, with the body last.
        if (selected) {
            float[] c = corners(geometry());
            if (hits(deleteIcon, c[0], c[1], x, y)) return DELETE;
            if (hits(flipIcon, c[2], c[3], x, y)) return FLIP;
            if (hits(rotateIcon, c[4], c[5], x, y)) return ROTATE;
            if (hits(scaleIcon, c[6], c[7], x, y)) return SCALE;
        }
        return sticker.contains(x, y) ? DRAG : NONE;
    }

    // A handle takes touches within one icon size of its centre.
    private boolean hits(Bitmap icon, float cx, float cy, float x, float y) {
        // The radius is the icon's larger side, twice its half-size, e.g. a 48×48 icon takes
        // touches within 48 px of its centre.
        return icon != null && Math.hypot(x - cx, y - cy) <= Math.max(icon.getWidth(), icon.getHeight());
    }

    private void drag(float dx, float dy) {
        if (limitBounds != null) {
            float cx = sticker.getCenterX(), cy = sticker.getCenterY();
            // Clamps the new centre into limitBounds and turns it back into a delta, e.g. centre x
            // 590, dx +30 and a right limit of 600 give dx 10.
            dx = Math.max(limitBounds.left, Math.min(limitBounds.right, cx + dx)) - cx;
            dy = Math.max(limitBounds.top, Math.min(limitBounds.bottom, cy + dy)) - cy;
        }
        sticker.translate(dx, dy);
    }

    // Follows the handle from (lastX, lastY) to (x, y): scales by the change of its distance from
    // the centre and, with rotate, turns by the change of its angle.
    private void turn(float x, float y, boolean rotate) {
        float cx = sticker.getCenterX(), cy = sticker.getCenterY();
        // d0 and d1 are the handle's old and new distances from the centre; moving from 100 to 150
        // px away scales by 1.5.
        double d0 = Math.hypot(lastX - cx, lastY - cy), d1 = Math.hypot(x - cx, y - cy);
        // A zero distance, from a touch on the centre itself, skips scaling so nothing divides by
        // zero or shrinks to nothing.
        if (d0 > 0 && d1 > 0) {
            sticker.scale((float) (d1 / d0), (float) (d1 / d0));
        }
        if (rotate) {
            // The difference between the two atan2 angles, converted to degrees, is the turn about
            // the centre.
            sticker.rotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)));
        }
    }

    /**
     * Uses pointers 0 and 1 only, even when more fingers are down.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * The sticker on screen: centre x, centre y, width, height and angle in degrees.
     */
    private float[] geometry() {
        int w = sticker.getContentWidth(), h = sticker.getContentHeight();
        // Maps the content's top-left, top-right and bottom-left corners and its centre through
        // the sticker's matrix.
        float[] p = {0, 0, w, 0, 0, h, w / 2f, h / 2f};
        sticker.getMatrix().mapPoints(p);
        // Width and height are the lengths of the mapped top and left edges, so they include
        // scaling; the angle is the direction of the mapped top edge.
        return new float[]{p[6], p[7], (float) Math.hypot(p[2] - p[0], p[3] - p[1]),
                (float) Math.hypot(p[4] - p[0], p[5] - p[1]),
                (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]))};
    }

    // The unrotated frame: the sticker with half a handle of room around it.
    private RectF frameRect(float[] g) {
        // Pads every side by half the delete icon's width; the other icons' sizes do not affect
        // the frame.
        float pad = deleteIcon != null ? deleteIcon.getWidth() / 2f : 0;
        return new RectF(g[0] - g[2] / 2 - pad, g[1] - g[3] / 2 - pad, g[0] + g[2] / 2 + pad, g[1] + g[3] / 2 + pad);
    }

    // The frame's corners on screen: top left, top right, bottom right, bottom left.
    private float[] corners(float[] g) {
        RectF r = frameRect(g);
        float[] c = {r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
        Matrix rotation = new Matrix();
        // Turns the corners by the sticker's angle about its centre, matching the canvas rotation
        // used for the frame in draw.
        rotation.setRotate(g[4], g[0], g[1]);
        rotation.mapPoints(c);
        return c;
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy) {
        if (icon != null) {
            // Draws the icon unrotated and centred on (cx, cy).
            canvas.drawBitmap(icon, cx - icon.getWidth() / 2f, cy - icon.getHeight() / 2f, null);
        }
    }
}
