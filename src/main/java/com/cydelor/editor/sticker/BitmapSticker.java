/*
 * A sticker that draws one bitmap through the base-class transform matrix, clipped to the bounds
 * when bounds exist. Copies share the same bitmap object and take their transform and other
 * attributes through copyAttributes. Flipping renders a mirrored bitmap and replaces the
 * reference.
 */
package com.cydelor.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapSticker extends Sticker {
	private Bitmap bitmap = null;
	protected Paint paint = null;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
	
	@Override
	public Sticker copy() {
		return duplicate();
	}
	
	public BitmapSticker(Bitmap bitmap) {
		// Rejecting null here means draw and the size getters never see a null bitmap.
		if (bitmap == null) {
			throw new NullPointerException();
		}

		this.bitmap = bitmap;
		
		paint = new Paint();
		paint.setAntiAlias(true);		
	}
	
	@Override
	public void draw(Canvas canvas) {
		// save and restore keep the bounds clip from affecting anything drawn later on the same
		// canvas.
		canvas.save();

		RectF bounds = getBounds();
		if (bounds != null) {
			canvas.clipRect(bounds);
		}
		canvas.drawBitmap(bitmap, getMatrix(), paint);
        
        canvas.restore();        
	}
	
    @Override
    public void flip(boolean vertical, boolean horizontal) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
        Matrix matrix = new Matrix();

        // The scale pivots on the bitmap center; for example, with a width of 200 and horizontal
        // set, x maps to 200 - x.
        matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, width / 2f, height / 2f);

        // ARGB_8888 keeps transparent areas of the sticker transparent after flipping.
        Bitmap flippedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flippedBitmap);
        canvas.drawBitmap(bitmap, matrix, null);

        // The old bitmap is not recycled: a duplicate may still draw it.
        bitmap = flippedBitmap;
    }
	
	@Override
	public int getContentWidth() {
		return bitmap.getWidth();
	}
	
	@Override
	public int getContentHeight() {
		return bitmap.getHeight();
	}
	
	public BitmapSticker duplicate() {
		BitmapSticker result = new BitmapSticker(this.bitmap);
		copyAttributes(this, result);
		
		return result;
	}
}
