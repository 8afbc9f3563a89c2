/*
 * Adapter over the stamp packs from StampRepository. It builds each category's view once and
 * caches it in itemViews, so the bar in EditorViewStamp and the selection state use the same view
 * objects. setSelectedPosition moves the selected flag between cached views and reports whether a
 * new category became selected.
 */
package com.cydelor.editor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydelor.editor.R;

import java.util.ArrayList;
import java.util.List;

public class StampCategoryAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<StampPack> categories = new ArrayList<>();
    /**
     * Sized to the category count on the first getView call. setSelectedPosition reads views from
     * here, so a position must have been built by getView before it is selected.
     */
    private View[] itemViews = null;
    private int selectedPosition = -1;

    public StampCategoryAdapter(Context context) {
        this.context = context;
        loadCategories();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (itemViews == null) {
            itemViews = new View[getCount()];
        }

        View v = itemViews[position];
        if (v == null) {
            v = inflater.inflate(R.layout.edit_stamp_cate_item, null);
            // The id is the position, matching the id EditorViewStamp sets.
            v.setId(position);

            v.setTag(getItem(position));
            ImageView iv = v.findViewById(R.id.stamp_cate_image);
            Bitmap bitmap = categories.get(position).getThumbnail();
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            } else {
                // A category without a thumbnail still gets a view, hidden as GONE, so positions
                // stay aligned with categories.
                v.setVisibility(View.GONE);
            }
            // The cache holds the item's root, so a later call returns the same view; its selected
            // state reaches the inner rl_image_item, whose background shows it.
            itemViews[position] = v;
        }
        return v;
    }

    /**
     * Example with 2 selected: passing 2 returns false and changes nothing; passing 3 deselects 2,
     * selects 3 and returns true; passing -1 deselects 2 and returns false.
     */
    public boolean setSelectedPosition(int selectedPosition) {
        if (selectedPosition != this.selectedPosition) {
            if (this.selectedPosition >= 0) {
                itemViews[this.selectedPosition].setSelected(false);
            }
            this.selectedPosition = selectedPosition;
            if (selectedPosition >= 0) {
                itemViews[selectedPosition].setSelected(true);
                return true;
            }
        }
        return false;
    }

    private void loadCategories() {
        // Runs in the constructor, so getCount is valid before any view is built.
        categories = StampRepository.getStampPacks(context);
    }
}
