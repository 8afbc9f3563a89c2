/*
 * Text sticker whose size comes from the font: width is the widest line times 1.2, and height is
 * line count times 1.2 times descent minus ascent. setBounds fits the font size to the bounds
 * width before the base class records the bounds, so localRect matches the fitted size. draw clips
 * to the bounds, applies the matrix and draws a centered StaticLayout. setTypeface refits the size
 * and shifts the sticker so its middle stays put.
 */
package com.cydelor.editor.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextSticker extends Sticker {
    private String text = null;
    private TextPaint paint = null;

    /**
     * Pads both width and height by 20%; draw divides by it to center the text in the extra
     * height.
     */
    private float lineSpacingMultiplier = 1.2f;

    public TextSticker(String text) {
        this.text = text;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setBounds(RectF bounds) {
        fitTextSize(bounds);
        super.setBounds(bounds);
    }

    // Grows the text size until the text spans at least 40% of the bounds width. Text without a
    // line (empty, or only line breaks) has no width to grow, so it keeps the starting size.
    private void fitTextSize(RectF bounds) {
        // E.g. bounds 900 wide start the size at 50 and grow it by 4 until the widest line times
        // 1.2 reaches 360.
        float w = bounds.width();
        float ws = w * 0.4f;

        paint.setTextSize(w / 18);
        while (getContentWidth() < ws && getContentHeight() > 0) {
            paint.setTextSize(paint.getTextSize() + 4);
        }
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getContentWidth() {
        int width = 0;
        if (!TextUtils.isEmpty(text)) {
            // split drops trailing empty pieces, so text ending in a line break counts no extra
            // line.
            String sa[] = text.split("\\n");
            for (String s : sa) {
                int w = (int) paint.measureText(s);
                if (w > width) width = w;
            }
            // The int result truncates, e.g. a 300.5 px line gives 300, then 360.
            width *= lineSpacingMultiplier;
        }
        return width;
    }

    @Override
    public int getContentHeight() {
        int height = 0;
        if (!TextUtils.isEmpty(text)) {
            String sa[] = text.split("\\n");
            // E.g. 2 lines with ascent -40 and descent 10 give 2 * 1.2 * 50 = 120.
            height = (int) (sa.length * lineSpacingMultiplier * (paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent));
        }
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        RectF bounds = getBounds();
        if (bounds != null)
            canvas.clipRect(bounds);
        canvas.concat(getMatrix());
        // The layout width already includes the 20% padding, so lines fit without wrapping and are
        // centered in it.
        StaticLayout layout = new StaticLayout(text, paint, getContentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // Half of the padding added to the height, e.g. (120 - 120 / 1.2) / 2 = 10, so the text
        // sits with equal space above and below.
        float hh = (getContentHeight() - getContentHeight() / lineSpacingMultiplier) / 2;
        canvas.translate(0, hh);
        layout.draw(canvas);
        canvas.translate(-bounds.width() / 2, -bounds.height() / 2 + hh);

        canvas.restore();
    }

    @Override
    public Sticker copy() {
        return duplicate();
    }

    public TextSticker duplicate() {
        // Only text, size, color and typeface are carried over from the paint.
        TextSticker ss = new TextSticker(text);
        ss.paint.setTextSize(paint.getTextSize());
        ss.paint.setColor(paint.getColor());
        ss.paint.setTypeface(paint.getTypeface());
        copyAttributes(this, ss);

        return ss;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // setBounds with the current bounds refits the font size and remaps the matrix onto
        // identical bounds, then translate moves by half the size change, e.g. width 300 becoming
        // 360 shifts x by -30, keeping the middle in place.
        float ow = getContentWidth();
        float oh = getContentHeight();

        paint.setTypeface(typeface);

        setBounds(getBounds());

        float nw = getContentWidth();
        float nh = getContentHeight();

        translate((ow - nw) / 2, (oh - nh) / 2);

    }
}
