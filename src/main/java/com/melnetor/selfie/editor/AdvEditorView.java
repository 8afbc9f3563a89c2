/*
 * Editor screen layout holding the photo, the tool buttons, the previous and next arrows, and a
 * hold-to-compare original button. AdvEditorActivity registers itself as click handler for the
 * tools and arrows and pushes bitmaps through setImage. It reflects undo and redo availability
 * through the three set-enable methods. The original button has its own touch listener and reads
 * the original and current bitmaps straight from the EditorEngine singleton.
 */
package com.melnetor.selfie.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.thundersoft.hz.selfportrait.editor.engine.EditorEngine;
import com.vipcmr.bestcamera.R;

public class AdvEditorView extends RelativeLayout {

    private ScaledImageView photoView; // 照片

    private ImageView previousButton; // 向前
    private ImageView nextButton; // 向后
    private ImageView originButton; // 原图

    public AdvEditorView(Context context) {
        super(context);
        // Inflates activity_adv_editor into this layout itself, so the lookups below find its
        // children.
        inflate(context, R.layout.activity_adv_editor, this);
        initViews();
    }

    private void initViews() {
        photoView = findViewById(R.id.photo);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        originButton = findViewById(R.id.editor_origin);

        originButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing shows the original bitmap and releasing restores the current one.
                // Returning true consumes the press so that ACTION_UP, or ACTION_CANCEL when the
                // touch is taken away, reaches this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        photoView.setImageBitmap(EditorEngine.getInstance(getContext()).getBitmap(true));
                        originButton.setImageResource(R.drawable.but_original_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        photoView.setImageBitmap(EditorEngine.getInstance(getContext()).getBitmap(false));
                        originButton.setImageResource(R.drawable.but_original_normal);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap is ignored and the current image stays.
        if (photoView != null && bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
    }

    /**
     * The original button is not wired here; its touch listener in initViews handles it.
     */
    public void setOnClickListener(AdvEditorActivity listener) {
        findViewById(R.id.rotate).setOnClickListener(listener);
        findViewById(R.id.crop).setOnClickListener(listener);
        findViewById(R.id.stamp).setOnClickListener(listener);
        findViewById(R.id.text).setOnClickListener(listener);
        findViewById(R.id.back).setOnClickListener(listener);
        previousButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        findViewById(R.id.share).setOnClickListener(listener);

        // Ripple backgrounds are set only on Lollipop and later; older versions keep the layout's
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.rotate).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.crop).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.stamp).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.text).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.back).setBackgroundResource(R.drawable.ripple_round);
            findViewById(R.id.share).setBackgroundResource(R.drawable.ripple_round);

            if (previousButton != null)
                previousButton.setBackgroundResource(R.drawable.ripple_round);
            if (nextButton != null)
                nextButton.setBackgroundResource(R.drawable.ripple_round);
        }
    }

    /**
     * Only the image changes; the button stays clickable, and the activity checks canUndo before
     * acting on it.
     */
    public void setPreviousEnable(boolean enable) {
        if (enable) {
            previousButton.setImageResource(R.drawable.editor_previous_select);
        } else {
            previousButton.setImageResource(R.drawable.editor_previous_enable);
        }
    }

    /**
     * As with previous, only the image changes and the activity checks canRedo.
     */
    public void setNextEnable(boolean enable) {
        if (enable) {
            nextButton.setImageResource(R.drawable.editor_next_select);
        } else {
            nextButton.setImageResource(R.drawable.editor_next_enable);
        }
    }

    public void setOriginEnable(boolean enable) {
        // Disabling also stops the compare touch listener, since Android calls an OnTouchListener
        // only on an enabled view.
        originButton.setEnabled(enable);
        if (enable) {
            originButton.setImageResource(R.drawable.but_original_normal);
        } else {
            originButton.setImageResource(R.drawable.but_original_disable);
        }
    }
}
