/*
 * Keeps an ordered list of StickerItems in which list order is z-order: the last item is drawn on
 * top and is the first to be offered a touch. Adding requires a boundary and is capped at
 * MaxStickerCount. Touch dispatch stops at the first sticker that handles the event, and an
 * ACTION_DOWN moves that sticker to the end of the list. The manager registers itself as each
 * item's action listener, then handles delete and duplicate itself and forwards select to an
 * optional listener.
 */
package com.cydelor.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.melnetor.util.ToastUtil;
import com.cydelor.editor.R;

import java.util.ArrayList;
import java.util.List;

public class StickerManager implements StickerItem.StickerActionListener {
	private OnStickerChangeListener changeListener;
	private OnStickerSelectListener selectListener;
	private Context context = null;

	private List<StickerItem> stickers = null;

	private Bitmap deleteIcon = null;
	private Bitmap flipIcon = null;
	private Bitmap rotateIcon = null;
	private Bitmap scaleIcon = null;
	/**
	 * Both rectangles are pushed to every existing sticker when set, and new stickers receive them
	 * in addSticker.
	 */
	private RectF boundary = null;
	private RectF limitBounds = null;

	public interface OnStickerChangeListener {
		void onAdded(int index);

		void onRemoved(int index);

		void onEmpty();
	}

	public interface OnStickerSelectListener {
		void onSelect(StickerItem sticker);
	}

	public StickerManager(Context context, Bitmap deleteIcon, Bitmap flipIcon,
			Bitmap rotateIcon, Bitmap scaleIcon) {
		this.context = context;
		this.deleteIcon = deleteIcon;
		this.flipIcon = flipIcon;
		this.rotateIcon = rotateIcon;
		this.scaleIcon = scaleIcon;

		stickers = new ArrayList<StickerItem>();
	}

	public void setOnChangeListener(OnStickerChangeListener listener) {
		changeListener = listener;
	}

	public void setOnSelectListener(OnStickerSelectListener listener) {
		selectListener = listener;
	}

	public void setBoundary(RectF boundary) {
		this.boundary = boundary;

		for (StickerItem sticker : stickers) {
			sticker.setBoundary(this.boundary);
		}
	}

	public void setLimitBounds(RectF bounds) {
		this.limitBounds = bounds;

		for (StickerItem sticker : stickers) {
			sticker.setLimitBounds(this.limitBounds);
		}
	}

	public boolean addBitmapSticker(Bitmap bitmap, float scale) {
		return this.addSticker(bitmap, null, scale);
	}

	public boolean addTextSticker(String text, float scale) {
		return this.addSticker(null, text, scale);
	}

	/**
	 * Returns false when MaxStickerCount stickers already exist or no boundary has been set. Text
	 * stickers get only the delete icon. The new item is appended, so it draws on top, but it is
	 * not selected here.
	 */
	private boolean addSticker(Bitmap bitmap, String text, float scale) {
		boolean result = false;

		if (getCount() < StickerManager.MaxStickerCount && boundary != null) {
			StickerItem item = null;
			
			if (bitmap != null) {
				item = new StickerItem(context, bitmap, deleteIcon, flipIcon, rotateIcon, scaleIcon);
			} else {
				item = new StickerItem(context, text, deleteIcon, null, null, null);
			}
			
			item.setBoundary(boundary);
			// The same factor is applied to both axes, so the sticker keeps its aspect ratio.
			item.setScale(scale, scale);
			item.setLimitBounds(limitBounds);
			item.setActionListener(this);

			stickers.add(item);
			result = true;
		}

		return result;
	}

	/**
	 * The setLast methods act on the end of the list, which is the newest or the most recently
	 * touched sticker, and do nothing when the list is empty.
	 */
	public void selectLast(boolean selected) {
		StickerItem sticker = getLastSticker();
		if (sticker != null) {
			sticker.setSelected(selected, selected);
		}
	}

	public void setLastAlpha(int alpha) {
		StickerItem sticker = getLastSticker();
		if (sticker != null) {
			sticker.setAlpha(alpha);
		}
	}
	
	public void setLastTypeface(Typeface typeface) {
		StickerItem sticker = getLastSticker();
		if (sticker != null) {
			sticker.setTypeface(typeface);
		}
	}

	public void setLastColor(int color) {
		StickerItem sticker = getLastSticker();
		if (sticker != null) {
			sticker.setColor(color);
		}
	}

	private StickerItem getLastSticker() {
		StickerItem sticker = null;

		// Returns null for an empty list, so callers must check the result.
		int size = stickers.size();
		if (size < 1) {
		} else {
			sticker = stickers.get(size - 1);
		}
		
		return sticker;
	}

	public int getCount() {
		return stickers == null ? 0 : stickers.size();
	}

	public void clear() {
		// Each sticker is released before the list is emptied, and no change listener is notified.
		for (StickerItem sticker : stickers) {
			sticker.release();
		}

		stickers.clear();
	}

	public void drawAll(Canvas canvas) {
		for (StickerItem sticker : stickers) {
			sticker.draw(canvas);
		}
	}

	public boolean dispatchTouch(MotionEvent event) {
		boolean result = false;

		int size = stickers.size();
		if (size >= 1) {
			if (event.getPointerCount() == 1) {
				// Stickers are tried from the top down; for example, when stickers at indexes 1
				// and 2 overlap the touch point, index 2 is asked first.
				for (int i = size - 1; i >= 0; i--) {
					StickerItem sticker = stickers.get(i);

					if (sticker.handleTouch(event)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							selectSticker(sticker, true);
							break;
						}

						result = true;
						
						break;
					}
				}
			} else { // in case of: multi-pointer touching
				// With two or more pointers, only the top sticker receives the event, which lets a
				// pinch act on the current selection.
				StickerItem sticker = stickers.get(size - 1);					
				if (sticker.handleTouch(event)) {
					sticker.setSelected(false, true);
					result = true;
				}
			}
		}

		return result;
	}

	private void selectSticker(StickerItem sticker, boolean selected) {
		if (selected) {
			// Removing and re-adding moves the sticker to the end of the list; for example,
			// selecting A in [A, B, C] gives [B, C, A] with only A selected.
			stickers.remove(sticker);

			for (StickerItem aSticker : stickers) {
				aSticker.setSelected(false, false);
			}

			stickers.add(sticker);

			sticker.setSelected(true, true);
		} else {
			sticker.setSelected(false, false);
		}
	}

	/**
	 * Applied by both addSticker and onStickerDuplicate.
	 */
	public static final int MaxStickerCount = 10;

	@Override
	public void onStickerDelete(StickerItem sticker) {
		// The index is taken before removal, so the listener receives the position the sticker
		// held, or -1 if it was not in the list. onEmpty fires only after the last sticker is
		// gone.
		int index = stickers.indexOf(sticker);
		if (changeListener != null) {
			changeListener.onRemoved(index);
		}

		stickers.remove(sticker);

		if (changeListener != null && stickers.size() == 0) {
			changeListener.onEmpty();
		}
	}

	@Override
	public void onStickerDuplicate(StickerItem sticker) {
	    // At the cap, the original stays selected, a limit toast is shown and no copy is made.
	    if (getCount() >= MaxStickerCount) {
			sticker.setSelected(true, true);
	    	
	        ToastUtil.show(context, R.string.edt_tst_stamp_exceed_limit);
	    	return;
	    }
		
		// The current top sticker is deselected, and the copy is then appended above it and
		// selected.
		selectLast(false);
		
		StickerItem duplicatedSticker = sticker.duplicate();
		stickers.add(duplicatedSticker);
		duplicatedSticker.setSelected(true, true);
		
		// onAdded receives indexOf(sticker), the position of the sticker that was copied.
		int index = stickers.indexOf(sticker);
		if (changeListener != null) {
			changeListener.onAdded(index);
		}
	}

	@Override
	public void onStickerSelect(StickerItem sticker) {
		if (selectListener != null) {
			selectListener.onSelect(sticker);
		}
	}
}
