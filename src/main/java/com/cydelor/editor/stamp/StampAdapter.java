/*
 * Shows the items of one stamp pack as clickable thumbnails in a RecyclerView. The item list is
 * read once from the pack in the constructor. Each bound view gets its item as tag and its
 * thumbnail, and clicks are forwarded with the bound position to the listener set through
 * setOnItemClickListener.
 */
package com.cydelor.editor.stamp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.editor.R;

import java.util.List;

public class StampAdapter extends RecyclerView.Adapter<StampAdapter.StampViewHolder> {

    private LayoutInflater inflater = null;
    private StampPack stampPack = null;
    private List<StampItem> stamps = null;
    Object lock = new Object();
    private Context context;

    public StampAdapter(Context context, StampPack stampPack) {
        this.context = context;
        this.stampPack = stampPack;
        inflater = LayoutInflater.from(context);
        try {
            // Any failure while loading the pack is swallowed, leaving stamps null.
            this.stamps = stampPack.getItems();
        } catch (Exception exc) {
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    public static class StampViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public StampViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.stamp_image);
        }
    }

    @Override
    public void onBindViewHolder(StampViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return stamps.size();
    }

    public StampViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_face_stamp_item, null);

        StampViewHolder holder = new StampViewHolder(view);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItemViewHolder(StampViewHolder holder, final int position) {
        // Logged at error level on every bind.
        Log.e("tp_thread", "position = " + position);
        final ImageView imageView = holder.image;
        // The tag lets code holding only the view recover which item it shows.
        imageView.setTag(stamps.get(position));
        imageView.setImageBitmap(stamps.get(position).getThumbnail());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, not looked up when the click
                // happens.
                if (listener != null) listener.onItemClick(v, position);
            }
        });
    }
}
