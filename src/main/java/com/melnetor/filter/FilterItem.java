/*
 * An immutable value for one filter. equals and hashCode both use only the key, so items with the
 * same key but different names or thumbnails count as one in sets and maps.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;

/**
 * One filter in a list: its key, shown name and thumbnail. Two items with the same key are equal.
 */
public class FilterItem {

    private final String key;
    private final String name;
    private final Bitmap thumbnail;

    public FilterItem(String key, String name, Bitmap thumbnail) {
        this.key = key;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof FilterItem && key.equals(((FilterItem) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
