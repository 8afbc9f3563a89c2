/*
 * Process-wide cache of the eight bundled fonts. getFonts loads them from assets when the list is
 * empty and returns the same list on later calls.
 */
package com.cydelor.editor.font;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FontRepository {
    private static List<Font> fonts = new ArrayList<>();

    private static void loadFonts(Context context){
        // Cleared first so a reload cannot duplicate entries; each folder under font/ must hold
        // typeface.ttf and thumb.png for FontItem.
        fonts.clear();
        fonts.add(new FontItem(context,"font/1TimeNewRoman","1TimeNewRoman"));
        fonts.add(new FontItem(context,"font/2Consolas","2Consolas"));
        fonts.add(new FontItem(context,"font/3AbrilFatface","3AbrilFatface"));
        fonts.add(new FontItem(context,"font/4Pacifico","4Pacifico"));
        fonts.add(new FontItem(context,"font/5Akronim","5Akronim"));
        fonts.add(new FontItem(context,"font/6FacileSans","6FacileSans"));
        fonts.add(new FontItem(context,"font/7Frijole","7Frijole"));
        fonts.add(new FontItem(context,"font/8Lobster","8Lobster"));
    }

    public static List<Font> getFonts(Context context){
        if(fonts.size() == 0){
            loadFonts(context);
        }
        return fonts;
    }
}
