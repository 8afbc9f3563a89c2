/*
 * A filter row whose children are found in onFinishInflate, so its setters need the row inflated
 * from filter_item first. The name and thumbnail are set separately from the FilterItem that
 * setFilter stores. showSelected and showUnselected pair the selected state with an amber or
 * transparent background. clearNew reports whether the badge was visible, so a caller can act only
 * on the first clear.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vipcmr.bestcamera.R;

/**
 * A filter row of layout filter_item: thumbnail, name and a "new" badge. The selected row is
 * highlighted.
 */
public class FilterListItemView extends LinearLayout {

    private ImageView thumbView;
    private TextView nameView;
    private View newBadge;
    private FilterItem filter;

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = findViewById(R.id.filter_thumb);
        nameView = findViewById(R.id.filter_name);
        newBadge = findViewById(R.id.filter_new);
    }

    public void setFilterName(String name) {
        nameView.setText(name);
    }

    public void setFilterThumb(Bitmap thumb) {
        thumbView.setImageBitmap(thumb);
    }

    public void setFilter(FilterItem filter) {
        this.filter = filter;
    }

    public void showSelected() {
        setSelected(true);
        // Opaque amber in ARGB. The background isn't tied to the selected state, so showUnselected
        // has to reset it to transparent.
        setBackgroundColor(0xFFFFA000);
    }

    public void showUnselected() {
        setSelected(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setAsNew() {
        newBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the "new" badge; true when it was shown.
     */
    public boolean clearNew() {
        boolean wasNew = newBadge.getVisibility() == View.VISIBLE;
        // GONE also frees the badge's space in the row.
        newBadge.setVisibility(View.GONE);
        return wasNew;
    }
}
