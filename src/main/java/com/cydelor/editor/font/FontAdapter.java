/*
 * Binds a list of Font entries to a horizontal picker, drawing each preview and showing a cover
 * over the item at selectedPosition. A tap on an item whose typeface is loaded moves the
 * selection, passes the position to OnFontSelectedListener and rebinds every item so the cover
 * moves. loadFonts must run before getTypeface, which indexes the current list directly.
 */
package com.cydelor.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.editor.R;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {
    /**
     * Starts at 0 so the first font is highlighted; clearSelection sets -1, which matches no
     * position and hides every cover.
     */
    private int selectedPosition = 0;
    private OnFontSelectedListener listener;
    private List<Font> fonts = new ArrayList<>();

    public FontAdapter(OnFontSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_recyclerview_item, parent, false);
        return new FontRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FontRecyclerViewHolder recyclerViewHolder = (FontRecyclerViewHolder)holder;
        // Resets the thumbnail first so a recycled view does not keep the previous item's preview;
        // the font then draws its own preview over it.
        recyclerViewHolder.showLoading();
        if(selectedPosition != position) {
            recyclerViewHolder.selectCover.setVisibility(View.INVISIBLE);
        }else{
            recyclerViewHolder.selectCover.setVisibility(View.VISIBLE);
        }
        Font font = fonts.get(position);
        font.showThumb(recyclerViewHolder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only fonts with a loaded typeface can be selected
                if (fonts.get(position).getTypeface() != null) {
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onFontSelected(position);
                    }
                    // Rebinds all items, since both the old and the new selection covers need
                    // updating.
                    FontAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public static class FontRecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selectCover;
        ImageView tagNew;

        public FontRecyclerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageview);
            selectCover = itemView.findViewById(R.id.select_cover);
            tagNew = itemView.findViewById(R.id.tag_new);
        }
        public void showLoading(){
            thumbnail.setImageResource(R.drawable.editor_font_loading);
        }
    }

    public void loadFonts(Context context){
        fonts = FontRepository.getFonts(context);
        // Replaces the whole list and redraws; with an empty list getItemCount returns 0 and no
        // items are shown.
        notifyDataSetChanged();
    }

    public static interface OnFontSelectedListener{
        public void onFontSelected(int index);
    }

    public Typeface getTypeface(int index){
        return fonts.get(index).getTypeface();
    }

    public void clearSelection(){
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void clearThumbs(){
        for(Font font : fonts){
            font.showThumb(null);
        }
    }
}
