/*
 * Font whose typeface and preview bitmap are read once in the constructor and then handed out
 * unchanged. Its identity is the name passed as fileName, which both toString and equals use.
 */
package com.cydelor.editor.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melnetor.util.IOUtil;

import java.io.InputStream;

public class FontItem implements Font{
    private Typeface typeface;
    private Bitmap thumb;
    private boolean ready = false;
    private String name;

    // Loads typeface.ttf and thumb.png from the given assets folder
    public FontItem(Context context, String path, String fileName){
        this.typeface = Typeface.createFromAsset(context.getAssets(),  path+"/typeface.ttf");
        name = fileName;
        InputStream inputStream = null;
        // If the thumbnail fails to open or decode, the typeface is kept and thumb stays null, so
        // showThumb clears the image view.
        try {
            inputStream = context.getAssets().open(path+"/thumb.png");
            this.thumb = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            IOUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public void showThumb(ImageView imageView) {
        if(imageView != null) {
            imageView.setImageBitmap(thumb);
        }
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public String toString(){
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares against the other object's toString, so two items built with the same name are
        // equal; an empty name never equals anything.
        return TextUtils.isEmpty(name) ? false :  name.equals(obj.toString());
    }
}
