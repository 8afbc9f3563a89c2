/*
 * Maps seek bar positions to a fixed palette of colors. Progress i selects colorValues[i] and the
 * thumb drawable thumbResIds[i], so the two arrays must stay the same length and order. The
 * constructor sizes the range to cover every palette entry and shows the first entry's thumb.
 * Callers read the color and swap the thumb whenever progress changes.
 */
package com.cydelor.editor.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.cydelor.editor.R;

public class ColorSeekBar extends AppCompatSeekBar {

    /**
     * Hex color strings that getColor parses with Color.parseColor; index 0 is where the bar
     * starts.
     */
    private final String[] colorValues={"#ffffff","#cccccc","#808080","#404040","#362f2d","#000000",
                "#be8145","#800000","#cc0000","#ff0000","#ff5500","#ff8000","#ffbf00",
                "#a8e000","#6cbf00","#008c00","#80d4ff","#0095ff","#0066cc","#001a66",
                "#3c0066","#75008c","#ff338f","#ffbfd4"};
    // One thumb drawable per entry of colorValues, same order
    private final int[] thumbResIds={R.drawable.arrow1,R.drawable.arrow2,R.drawable.arrow3,
                        R.drawable.arrow4,R.drawable.arrow5,R.drawable.arrow6,
                        R.drawable.arrow7,R.drawable.arrow8,R.drawable.arrow9,
                        R.drawable.arrow10,R.drawable.arrow11,R.drawable.arrow12,
                        R.drawable.arrow13,R.drawable.arrow14,R.drawable.arrow15,
                        R.drawable.arrow16,R.drawable.arrow17,R.drawable.arrow18,
                        R.drawable.arrow19,R.drawable.arrow20,R.drawable.arrow21,
                        R.drawable.arrow22,R.drawable.arrow23,R.drawable.arrow24};

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress runs from 0 to length-1, so with 24 entries the bar has positions 0 through 23,
        // and each one is a valid index into both arrays.
        setMax(colorValues.length-1);
        setThumb(getThumb(context,0));
    }

    /**
     * Expects i within 0..getMax(); an index outside the palette throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getColor(int i){
        return Color.parseColor(colorValues[i]);
    }

    public Drawable getThumb(Context context,int i){
        return context.getResources().getDrawable(thumbResIds[i]);
    }
    
}
