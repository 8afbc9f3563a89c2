/*
 * A compound view that shows an image, a text label and a "new" badge, all inflated from one
 * layout into this frame. When built from XML, the styled attributes choose the image and the
 * text, and decide whether the text is shown at all. Selection state is passed down to the image
 * and the text so that their state-based drawables can react to it.
 */
package com.cydelor.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class EditorItem extends FrameLayout {
    protected ImageView imageView = null;
    protected ImageView newIconView = null;
    protected TextView textView = null;
    /**
     * Records the last resource id given to setImage, and stays 0 until setImage is called.
     */
    protected int imageResId = 0;

    public EditorItem(Context context) {
        super(context);
        initViews();
    }

    public EditorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

        // Attributes that are absent read as 0, so a missing textColor keeps the label visible.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.Item);
        int imgId = styles.getResourceId(R.styleable.Item_image, 0);
        int txtId = styles.getResourceId(R.styleable.Item_text, 0);
        // This is read as a resource id, but setTxtColor only checks whether it is zero.
        int color = styles.getResourceId(R.styleable.Item_textColor, 0);
        setTxtColor(color, txtId);

        setImage(imgId);
        // The TypedArray is recycled after every value has been read from it, and must not be used
        // after this call.
        styles.recycle();
    }

    private void initViews() {
        // The layout must be inflated before any setter runs, because every setter dereferences
        // the child views found here.
        inflate(getContext(), R.layout.editor_item_main, this);
        imageView = findViewById(R.id.editor_main_btn_image);
        textView = findViewById(R.id.editor_main_btn_text);
        newIconView = findViewById(R.id.editor_image_new_icon);
    }

    // The text is only shown when no color resource is given
    public void setTxtColor(int colorId, int txtId) {
        if (colorId == 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(txtId);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setImage(int resId) {
        imageResId = resId;
        imageView.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Forwarding the flag lets the children's selector drawables and text colors switch along
        // with this frame.
        imageView.setSelected(selected);
        textView.setSelected(selected);
    }
    
    public void setNewImageVisible(){
    	newIconView.setVisibility(View.VISIBLE);
    }
}
