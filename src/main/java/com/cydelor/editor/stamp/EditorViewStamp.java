/*
 * Stamp editing panel. Categories from StampCategoryAdapter form the bottom bar, and a
 * three-column grid opens above it with the chosen category's stamps. Tapping a category opens its
 * grid, or closes it if that category is already selected. Tapping a stamp adds its bitmap as a
 * sticker through the engine, enables the original button, closes the grid, and records the stamp
 * in recentStamps. The engine's change listener removes entries for removed stickers and disables
 * the original button when no stickers remain. pauseDisplay rebuilds the bar, re-selecting the
 * category whose path equals selectedCategory.
 */
package com.cydelor.editor.stamp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.App;
import com.melnetor.util.DimenUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.editor.EditorViewBase;
import com.cydelor.editor.R;
import com.cydelor.editor.sticker.EditorEngine;
import com.cydelor.editor.sticker.StickerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorViewStamp extends EditorViewBase implements View.OnClickListener, StampAdapter.OnItemClickListener {
    public static final String STAMP_ICON_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.CandySelfieNewIcon/";
    private StampCategoryAdapter categoryAdapter = null;
    private StampPack currentCategory = null;
    private View stampListPanel = null;
    private RecyclerView stampList = null;
    private ImageView loadingView = null;
    /**
     * Path of the open category; empty when no list is shown, so buildCategoryBar selects nothing.
     */
    private String selectedCategory = "";
    /**
     * Filled only while keepViews is true, keyed by the lowercased category name.
     */
    Map<String, View> categoryViews = new HashMap<>();
    private boolean pendingLoad = false;
    /**
     * One entry per sticker that was added, in sticker order, so a sticker index maps to its
     * entry.
     */
    private List<String> recentStamps = new ArrayList<>();
    private boolean autoShow = true;
    int scrollIndex = 0;
    /**
     * Used as the loop counter of buildCategoryBar, so after a build it equals the category count.
     */
    int categoryIndex = 0;
    private boolean keepViews = false;
    ValueAnimator animator = null;

    public EditorViewStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public EditorViewStamp(Context context, EditorEngine stickerEngine) {
        super(context, stickerEngine);
        setupViews();
    }

    private void setupViews() {
        inflate(getContext(), R.layout.editor_panel_stamp_bottom, bottomPanel);
        bindButtons();

        // Inflated without a parent, then added with a rule placing it above the bottom panel; it
        // starts hidden.
        stampListPanel = inflate(getContext(), R.layout.editor_panel_stamp_list, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        stampListPanel.setVisibility(View.GONE);
        // A tap on the list panel's empty area or on the bottom bar closes the grid.
        OnClickListener clickHandler = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStampList();
            }
        };
        stampListPanel.setOnClickListener(clickHandler);
        bottomPanel.setOnClickListener(clickHandler);
        addView(stampListPanel, layoutParams);

        stampList = findViewById(R.id.stamp_list);
        stampList.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        stampList.setVerticalFadingEdgeEnabled(false);

        loadingView = findViewById(R.id.iv_stamp_loading);

        buildCategoryBar();
        originalButton.setVisibility(View.GONE);
        originalButton.setBackgroundResource(R.drawable.but_original_disable);
        originalButton.setEnabled(false);

        engine.setOnChangeListener(new StickerManager.OnStickerChangeListener() {
            @Override
            public void onRemoved(int stickerIndex) {
                if (EditorViewStamp.this.recentStamps != null) {
                    // Removing a sticker with no matching entry changes nothing; with two entries,
                    // index 2 is ignored.
                    if (EditorViewStamp.this.recentStamps.size() <= 0) return;
                    if (stickerIndex >= EditorViewStamp.this.recentStamps.size()) return;
                    EditorViewStamp.this.recentStamps.remove(stickerIndex);
                }
            }

            @Override
            public void onAdded(int stickerIndex) {
                try {
                    if (EditorViewStamp.this.recentStamps != null) {
                        // Appends a copy of the entry at stickerIndex. An index with no entry
                        // throws, and the catch drops the exception.
                        EditorViewStamp.this.recentStamps.add(EditorViewStamp.this.recentStamps.get(stickerIndex));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onEmpty() {
                originalButton.setBackgroundResource(R.drawable.but_original_disable);
                originalButton.setEnabled(false);
            }
        });
    }


    @Override
    public boolean handleBack() {
        // Back first closes an open grid and consumes the event; only with no grid open does it go
        // to the base class.
        if (stampListPanel.getVisibility() == View.VISIBLE) {
            hideStampList();
            categoryAdapter.setSelectedPosition(-1);
            return true;
        } else {
            return super.handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        cancelAnimator();
        // Category views carry their StampPack as a tag. A view without a tag logs an event,
        // closes the grid and sends message 1000 to the handler.
        if (v.getTag() == null) {
            App.getInstance().logEvent("adstampshopedit_new");
            hideStampList();
            handler.sendEmptyMessage(1000);
        } else {
            // Returns true only when a different category becomes selected; tapping the selected
            // one again closes the grid.
            if (categoryAdapter.setSelectedPosition(v.getId())) {
                showCategory((StampPack) v.getTag());
            } else {
                hideStampList();
            }
        }
    }

    private void buildCategoryBar() {
        LinearLayout categoryBar = bottomPanel.findViewById(R.id.stamp_cate_list);
        categoryBar.removeAllViews();
        categoryAdapter = new StampCategoryAdapter(context);
        // Each category tile is 80 dp wide.
        int width = DimenUtil.dpToPx(context, 80.0F);
        categoryViews.clear();
        for (categoryIndex = 0; categoryIndex < categoryAdapter.getCount(); categoryIndex++) {
            View v = categoryAdapter.getView(categoryIndex, null, categoryBar);

            v.setTag(categoryAdapter.getItem(categoryIndex));
            // The id is the adapter position, which onClick passes to setSelectedPosition.
            v.setId(categoryIndex);
            v.setOnClickListener(this);
            try {
                if (keepViews) {
                    categoryViews.put(((StampPack) categoryAdapter.getItem(categoryIndex)).getName().toLowerCase(), v);
                }
            } catch (Exception e) {
            }

            categoryBar.addView(v, width, LayoutParams.MATCH_PARENT);
            String path = ((StampPack) categoryAdapter.getItem(categoryIndex)).path;
            // Restores the highlight of the open category after a rebuild.
            if (selectedCategory.equals(path)) {
                categoryAdapter.setSelectedPosition(categoryIndex);
            }
        }
    }

    /**
     * Any exception from cancelling is dropped; the field is cleared so that a second call does
     * nothing.
     */
    public void cancelAnimator() {
        try {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        } catch (Exception e) {
        }
    }

    private void showCategory(StampPack category) {
        selectedCategory = category.path;
        stampListPanel.setVisibility(VISIBLE);
        // A new adapter is made for each opening, so the grid always shows the tapped category.
        StampAdapter stampAdapter = new StampAdapter(context, category);
        stampList.setAdapter(stampAdapter);
        stampAdapter.setOnItemClickListener(this);
        stampList.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        currentCategory = category;
    }

    private void hideStampList() {
        stampListPanel.setVisibility(GONE);
        categoryAdapter.setSelectedPosition(-1);
        selectedCategory = "";
    }

    @Override
    public void onItemClick(View view, int position) {
        StampItem item = (StampItem) view.getTag();
        final Bitmap srcBitmap = item.getStampBitmap();
        // A stamp whose bitmap cannot be loaded is ignored, and the grid stays open.
        if (item == null || srcBitmap == null) {
            return;
        }

        // Edit mode is off while the sticker is added and is turned back on only when the add
        // succeeds.
        engine.setEditMode(false);
        boolean added = engine.addSticker(srcBitmap);
        if (added) {
            engine.setEditMode(true);
            displayView.invalidate();
            originalButton.setBackgroundResource(R.drawable.resume_btn_select);
            originalButton.setEnabled(true);
        } else {
            // When the engine refuses the sticker, a limit message is shown and edit mode stays
            // off.
            ToastUtil.show(context, R.string.edt_tst_stamp_exceed_limit);
        }
        hideStampList();

        if (added && currentCategory != null) {
            // Recorded as "<category name>/<position>", for example "<name>/3", only for a stamp
            // that became a sticker, so the entries keep the stickers' order.
            String stampTag = currentCategory.getName() + "/" + position;
            recentStamps.add(stampTag);
            Log.d("tp_onevent", "onItemClick " + stampTag);
        }

    }

    @Override
    public void pauseDisplay() {
        // The bar is rebuilt before the base class pauses.
        com.cydelor.editor.util.StatUtil.onEvent(getContext(), "sFUstampKe");
        buildCategoryBar();
        super.pauseDisplay();
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        recentStamps.size();
    }

}
