/*
 * A row view whose child views are looked up once in onFinishInflate, so its setters only work on
 * a row inflated from its layout. The icon is a StateListDrawable built from two drawable
 * resources. Both selection setters just toggle the view's selected state, which the drawable
 * follows.
 */
package com.cydelor.video;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vipcmr.bestcamera.R;

/**
 * A music row of layout video_music_item: icon, name and a progress bar over the icon. A selected
 * row shows its pressed icon.
 */
public class VideoMusicItemView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private ProgressBar progressBar;

    public VideoMusicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.music_icon);
        nameView = findViewById(R.id.music_name);
        progressBar = findViewById(R.id.music_progress);
    }

    public void setIcon(int normal, int pressed) {
        StateListDrawable icon = new StateListDrawable();
        // States are matched in the order they were added: selected or pressed picks the pressed
        // image. The empty state set matches everything, so it must stay last.
        icon.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(pressed));
        icon.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressed));
        icon.addState(new int[0], getResources().getDrawable(normal));
        iconView.setImageDrawable(icon);
    }

    public void setMusicName(int resId) {
        nameView.setText(resId);
    }

    /**
     * Selection of the mute and original sound rows.
     */
    public void setTopTwoSelect(boolean selected) {
        setSelected(selected);
    }

    /**
     * Selection of the track rows.
     */
    public void setAfterOneIconSelector(boolean selected) {
        setSelected(selected);
    }

    public void setProgressBarVisible(boolean show) {
        // Uses GONE rather than INVISIBLE, so the hidden bar takes no space in the row.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
