/*
 * Text-sticker panel that builds a font list and a color bar under the editor's display and drives
 * the shared EditorEngine to add, restyle and select the last text sticker. Font taps reach the
 * adapter listener, which calls addTextSticker while addMode is true and applyFont after that.
 * Color bar moves go to applyColor. addMode turns false once a sticker is added and back to true
 * when the engine reports it is empty, which also restores the placeholder text. Selecting a
 * sticker sends message 12296 to the handler, and the host answers through setText with the new
 * text.
 */
package com.cydelor.editor.font;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.cydelor.editor.EditorViewBase;
import com.cydelor.editor.R;
import com.cydelor.editor.sticker.EditorEngine;
import com.cydelor.editor.sticker.StickerItem;
import com.cydelor.editor.sticker.StickerManager;

public class EditorViewText extends EditorViewBase {
    private String text;
    private RecyclerView fontRecyclerView;
    private ColorSeekBar colorSeekBar;
    /**
     * Font index and color copied onto every new sticker; both keep their values when the sticker
     * set empties, so the next sticker reuses the last choices.
     */
    private int selectedFontIndex = 0, selectedColor = Color.WHITE;
    /**
     * True while no sticker exists, so the first font tap creates a sticker instead of restyling
     * one.
     */
    private boolean addMode = true;

    private FontAdapter fontAdapter = new FontAdapter(new FontAdapter.OnFontSelectedListener() {
        @Override
        public void onFontSelected(int position) {
            selectedFontIndex = position;
            if (addMode) {
                addTextSticker();
            } else {
                applyFont();
            }

        }
    });

    /**
     * Posted by addTextSticker every 100 ms until engine.addText succeeds.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            addTextSticker();
        }
    };

    public EditorViewText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews();
    }

    public EditorViewText(Context context, EditorEngine editorEngine) {
        super(context, editorEngine);
        setupViews();
    }

    private void setupViews() {
        // The panel layout must be inflated into bottomPanel first, or the findViewById calls for
        // the recycler view and color bar below find nothing.
        inflate(getContext(), R.layout.editor_panel_text_bottom, bottomPanel);
        bindButtons();
        setupRecyclerView();
        text = context.getResources().getString(R.string.adv_editor_text_add);
        originalButton.setVisibility(View.GONE);
        originalButton.setBackgroundResource(R.drawable.but_original_disable);
        originalButton.setEnabled(false);
        // When the engine empties, the view returns to its starting state: the restore button is
        // disabled, the placeholder text is back and no font is highlighted.
        engine.setOnChangeListener(new StickerManager.OnStickerChangeListener() {
            @Override
            public void onEmpty() {
                originalButton.setBackgroundResource(R.drawable.but_original_disable);
                originalButton.setEnabled(false);
                addMode = true;
                text = context.getResources().getString(R.string.adv_editor_text_add);
                fontAdapter.clearSelection();
            }

            @Override
            public void onAdded(int i) {

            }

            @Override
            public void onRemoved(int i) {

            }
        });

        engine.setOnSelectListener(new StickerManager.OnStickerSelectListener() {
            @Override
            public void onSelect(StickerItem item) {
                handler.sendEmptyMessage(12296);
            }
        });

        colorSeekBar = findViewById(R.id.color_seekbar);
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("ColorSeekBar", "SeekBar:" + progress);
                selectedColor = colorSeekBar.getColor(progress);
                // Swaps in the thumb drawn for this palette position, so the handle matches the
                // color it picks.
                colorSeekBar.setThumb(colorSeekBar.getThumb(context, progress));
                applyColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    private void setupRecyclerView() {
        fontRecyclerView = findViewById(R.id.editor_text_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setSmoothScrollbarEnabled(false);
        fontRecyclerView.setLayoutManager(linearLayoutManager);
        fontRecyclerView.setVerticalFadingEdgeEnabled(false);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    @Override
    public boolean handleBack() {
        return super.handleBack();
    }

    @Override
    public void resumeDisplay() {
        // Binds the font list each time the display resumes; FontRepository reads assets only
        // while its list is empty.
        fontAdapter.loadFonts(context);
        super.resumeDisplay();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Clears all stickers before adding, so new text replaces the existing sticker instead of
        // adding a second one.
        engine.clear();
        addTextSticker();
    }


    public void addTextSticker() {
        // Deselects the current last sticker first. On success the new sticker becomes the last
        // one, gets the stored color and font, and is selected.
        engine.selectLast(false);
        if (engine.addText(text)) {
            engine.setLastColor(selectedColor);
            engine.setLastTypeface(fontAdapter.getTypeface(selectedFontIndex));
            engine.selectLast(true);
            displayView.invalidate();
            originalButton.setBackgroundResource(R.drawable.resume_btn_select);
            originalButton.setEnabled(true);
            addMode = false;
        } else {
            // Text could not be added yet, retry shortly
            if (handler != null) {
                handler.postDelayed(refreshRunnable, 100);
            }
        }
    }

    public void applyFont() {

        // A font without a typeface is ignored, and the sticker keeps its current font.
        if (fontAdapter.getTypeface(selectedFontIndex) == null) {
            return;
        }
        engine.setLastTypeface(fontAdapter.getTypeface(selectedFontIndex));
        engine.selectLast(true);
        displayView.invalidate();
        originalButton.setBackgroundResource(R.drawable.resume_btn_select);
        originalButton.setEnabled(true);


    }

    public void applyColor() {
        // Restyles only the last sticker, which is the one addTextSticker created.
        engine.setLastColor(selectedColor);
        engine.selectLast(true);
        displayView.invalidate();
        originalButton.setBackgroundResource(R.drawable.resume_btn_select);
        originalButton.setEnabled(true);
    }

    public void release() {
        if (handler != null) {
            // Drops a pending retry so addTextSticker does not run after release.
            handler.removeCallbacks(refreshRunnable);
        }
        // Calls showThumb(null) on each font; FontItem skips a null view.
        fontAdapter.clearThumbs();
    }


    @Override
    protected void onConfirm() {
        // Nothing was entered beyond the placeholder text
        if (context.getResources().getString(R.string.adv_editor_text_add).equals(text)) {
            // With only the placeholder text the panel closes without confirming; TextEditActivity
            // answers 4098 by finishing.
            handler.sendEmptyMessage(4098);
        } else {
            super.onConfirm();
        }
    }
}
