/*
 * ImageView that previews rotation and mirroring by drawing through its own matrix, which onDraw
 * concatenates onto the canvas. rotate() and the mirror toggles rebuild a target matrix from
 * rotation, fitScale and the mirror flags, and pass it to MatrixAnimator. The animator rewrites
 * the view's matrix in place on its thread and calls onMatrixChanged to repaint. A two-finger
 * gesture moves and turns the same matrix directly and adds its turn to rotation. The caller reads
 * the result back through getRotate, getMirrorX and getMirrorY.
 */
package com.cydelor.editor.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RotateImageView extends AppCompatImageView implements MatrixAnimator.MatrixListener {

    /**
     * Shared with the animator thread; both the writes and onDraw hold this object's lock.
     */
    protected Matrix matrix = null; // 用来缩放移动图片的矩阵
    protected int imageWidth;
    protected int imageHeight;
    /**
     * Finger positions from the previous event, so each move is measured against the event before
     * it and not against the touch-down.
     */
    protected float touchX0;
    protected float touchY0;
    protected float touchX1;
    protected float touchY1;
    private boolean gestureStarted = false;
    protected MatrixAnimator animator = null;

    /**
     * Degrees. rotate() keeps this in 0..359. The gesture path adds its turn rounded to whole
     * degrees and keeps the rest in twist, so that no move's fraction of a degree is lost.
     */
    private int rotation = 0;
    private float twist = 0f;
    private boolean mirrorX = false;
    private boolean mirrorY = false;

    /**
     * Equals 1 at 0 or 180 degrees; at a quarter turn, rotate() sets it so the turned picture fits
     * the view.
     */
    private float fitScale = 1f;

    public RotateImageView(Context context) {
        super(context);
        init();
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        matrix = new Matrix();
        animator = new MatrixAnimator();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm must be non-null; its size feeds the fit calculation in rotate().
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while an animation runs, so the gesture never writes the matrix at
        // the same time as the animator thread.
        if (animator.isRunning()) {
            return false;
        }

        boolean redraw = false;

        // 先把事件交给父类处理，父类已处理时自身的手势不予处理
        if (super.onTouchEvent(event)) {
            return true;
        }

        // Only events with exactly two pointers move the picture; one finger, or three or more,
        // change nothing.
        switch (event.getPointerCount()) {
            case 2:
                if (gestureStarted) {
                    gestureStarted = false;
                }
                redraw = handleMultiTouch(event);
                break;
            default:
                break;
        }
        if (redraw) {
            invalidate();
        }
        // The first finger's down is kept, so that the later two-finger events reach this view.
        return redraw || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    protected boolean handleMultiTouch(MotionEvent event) {
        // Masking drops the pointer-index bits, so a second finger's down and up match the POINTER
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: // 辅点被按下
                touchX0 = event.getX(0);
                touchY0 = event.getY(0);
                touchX1 = event.getX(1);
                touchY1 = event.getY(1);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX0 = event.getX(0);
                float moveY0 = event.getY(0);
                float moveX1 = event.getX(1);
                float moveY1 = event.getY(1);
                // The shift of the midpoint is the average of both fingers' shifts. If finger 0
                // moves 10 px right and finger 1 moves 20 px right, the picture moves 15 px.
                float deltaMidX = (moveX0 - touchX0 + moveX1 - touchX1) / 2;
                float deltaMidY = (moveY0 - touchY0 + moveY1 - touchY1) / 2;
                matrix.postTranslate(deltaMidX, deltaMidY);
                float rotateAngle = calculateAngle(moveX0, moveY0, moveX1, moveY1);
                // Turning about the current midpoint keeps the picture under the fingers.
                matrix.postRotate(rotateAngle, (moveX0 + moveX1) / 2, (moveY0 + moveY1) / 2);
                // Three moves of 0.4 degrees: twist 0.4 adds 0 to rotation; twist 0.8 adds 1 and
                // leaves -0.2; twist 0.2 adds 0.
                twist += rotateAngle;
                rotation += Math.round(twist);
                twist -= Math.round(twist);

                touchX0 = moveX0;
                touchY0 = moveY0;
                touchX1 = moveX1;
                touchY1 = moveY1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp();
                break;
        }
        return true;
    }

    private void onPointerUp() {
    }

    /**
     * Example of the wrap: 270 + 90 + 360 = 720, and 720 % 360 = 0. At a quarter turn, baseScale
     * is the image-to-view size ratio used for the upright fit, and the local fitScale is the same
     * ratio for the turned picture. For an 800x400 image in a 1000x500 view, baseScale is 800/1000
     * = 0.8 and the turned ratio is 400/1000 = 0.4, so the field fitScale becomes 0.5. The view
     * must already be laid out, since its width and height are used.
     */
    public void rotate(int angle) {
        rotation = (rotation + angle + 360) % 360;

        float scaleX = 1f;
        if (rotation % 180 == 90) {
            float imgRatio = (float) (imageWidth) / (float) (imageHeight);
            float viewRatio = (float) (getWidth()) / (float) (getHeight());
            float baseScale = 1f;
            if (imgRatio > viewRatio) {
                baseScale = (float) (imageHeight) / (float) (getHeight());
            } else {
                baseScale = (float) (imageWidth) / (float) (getWidth());
            }

            float fitScale = 1f;
            float turnedImgRatio = (float) (imageHeight) / (float) (imageWidth);
            if (turnedImgRatio > viewRatio) {
                fitScale = (float) (imageWidth) / (float) (getHeight());
            } else {
                fitScale = (float) (imageHeight) / (float) (getWidth());
            }

            scaleX = fitScale / baseScale;
        }
        // The local fitScale above is separate from this field, which takes scaleX.
        fitScale = scaleX;
        applyTransform();
    }

    /**
     * Mirroring is applied before rotation in applyTransform. After a quarter turn, the screen's
     * horizontal flip therefore corresponds to the picture's vertical axis, so the other flag is
     * toggled.
     */
    public void toggleMirrorX() {
        if (rotation % 180 == 0) {
            mirrorX = !mirrorX;
        } else {
            mirrorY = !mirrorY;
        }
        applyTransform();
    }

    public void toggleMirrorY() {
        if (rotation % 180 == 0) {
            mirrorY = !mirrorY;
        } else {
            mirrorX = !mirrorX;
        }
        applyTransform();
    }

    /**
     * Built from the identity each time, so any gesture translation or free turn is dropped and
     * the animation returns the picture to its centred pose. Each post call applies after the one
     * before it: move the view centre to the origin, scale, mirror, rotate, then move back.
     */
    private void applyTransform() {
        float dx = -getWidth() / 2f;
        float dy = -getHeight() / 2f;

        Matrix matrix = new Matrix();
        matrix.postTranslate(dx, dy);
        matrix.postScale(fitScale, fitScale);
        matrix.postScale(mirrorX ? -1f : 1f, mirrorY ? -1f : 1f);
        matrix.postRotate(rotation);
        matrix.postTranslate(-dx, -dy);
        animateTo(matrix);
    }

    /**
     * 根据两个点的坐标获得夹角角度
     */
    private float calculateAngle(float moveX0, float moveY0, float moveX1, float moveY1) {
        double a = 0;
        double b = 0;

		/*
         * 上一次的角度a
		 */
        a = Math.atan((double) (touchY0 - touchY1) / (double) (touchX0 - touchX1));
        if (touchX0 - touchX1 < 0) {
            a += Math.PI;
        }
		/*
		 * 当前角度b
		 */
        b = Math.atan((double) (moveY0 - moveY1) / (double) (moveX0 - moveX1));
        if (moveX0 - moveX1 < 0) {
            b += Math.PI;
        }

        double rotateAngle = b - a;
        rotateAngle = 180 * rotateAngle / Math.PI;
        return (float) rotateAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The animator thread writes this matrix in place, holding its lock.
        synchronized (matrix) {
            canvas.concat(matrix);
        }
        super.onDraw(canvas);
    }

    /**
     * The view's own matrix is passed as the start, so the animator writes the matrix that onDraw
     * uses. Starting again stops any running animation first.
     */
    private void animateTo(Matrix target) {
        animator.start(matrix, target, this);
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // postInvalidate is used because this runs on the animator thread.
        postInvalidate();
    }

    public int getRotate() {
        return rotation;
    }

    public boolean getMirrorX() {
        // Reported in the turned picture's axes, as on screen and as ImageUtil.rotateAndMirror
        // takes them: this undoes the swap made by toggleMirrorX/Y after a quarter turn.
        return rotation % 180 == 0 ? mirrorX : mirrorY;
    }

    public boolean getMirrorY() {
        return rotation % 180 == 0 ? mirrorY : mirrorX;
    }
}
