/*
 * Draws a bitmap stretched into the bounds rectangle. When the bitmap carries a nine-patch chunk,
 * it is drawn as a nine-patch instead, so its fixed edges keep their size while the middle
 * stretches.
 */
package com.cydelor.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;

public class FrameDrawable {
	private RectF bounds = null;
	private Bitmap bitmap = null;
	private NinePatch ninePatch = null;

	public FrameDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap.getNinePatchChunk() != null) ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
	}
	
	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		
		bitmap = null;
	}

	/**
	 * setBounds must be called before draw, because both paths draw into bounds.
	 */
	public void draw(Canvas canvas) {
		if (ninePatch != null) {
			ninePatch.draw(canvas, bounds);			
		} else if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, bounds, null);
		}
	}

}
