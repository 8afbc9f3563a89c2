/*
 * RecyclerView adapter that lists FilterItem rows, highlights the selected one and marks as new
 * those whose key appears in a ';'-separated id string. A row click stores the clicked item as the
 * selection. If the row was shown as new, it drops that key from the adapter's string and through
 * CommonUtil. It then reports the row to the listener and rebinds every row so only the new
 * selection looks selected. selectFilter sets the selection from code the same way.
 */
package com.melnetor.selfie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.filter.FilterItem;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.util.CommonUtil;
import com.vipcmr.bestcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

    private List<FilterItem> filters = new ArrayList<>();
    private final OnFilterClickListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Compared with equals on every bind; null leaves every row unselected.
     */
    private FilterItem selectedFilter;
    /**
     * Keys of filters to badge as new; shrinks through removeNewFilterId as rows are clicked.
     */
    private String newFilterIds;

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterListItemView filterItem;

        FilterViewHolder(View itemView) {
            super(itemView);
            // The root of R.layout.filter_item must be a FilterListItemView or this cast throws.
            filterItem = (FilterListItemView) itemView;
        }
    }

    public FilterListAdapter(Context context, List<FilterItem> filters, String newIds, OnFilterClickListener
            listener) {
        this.filters = filters;
        this.newFilterIds = newIds;
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        holder.filterItem.setFilterName(filters.get(position).getName());
        holder.filterItem.setFilterThumb(filters.get(position).getThumbnail());
        // The tag carries the FilterItem that the click handler reads back as the new selection.
        holder.filterItem.setTag(filters.get(position));
        // The view id carries the adapter position, which the click handler uses to index filters
        // and passes to the listener.
        holder.filterItem.setId(position);
        holder.filterItem.setFilter(filters.get(position));

        if (selectedFilter != null && selectedFilter.equals(filters.get(position))) {
            holder.filterItem.showSelected();
        } else {
            holder.filterItem.showUnselected();
        }
        // newFilterIds must be non-null. The key must be one of its ';'-separated ids.
        if (Arrays.asList(newFilterIds.split(";")).contains(filters.get(position).getKey())) {
            // new
            holder.filterItem.setAsNew();
        } else {
            // not new
            holder.filterItem.clearNew();
        }

        holder.filterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFilter = (FilterItem) v.getTag();
                FilterListItemView filterItem = (FilterListItemView) v;
                // The key is removed only when clearNew returns true.
                if (filterItem.clearNew()) {
                    // mark not new
                    removeNewFilterId(selectedFilter.getKey());
                    CommonUtil.removeNewFilterId(context, selectedFilter.getKey());
                }
                listener.onItemClick(v.getId(), filters.get(v.getId()));
                // A full rebind is needed so the row selected before also redraws as unselected.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    /**
     * position must lie within filters. Unlike a click, this neither calls the listener nor clears
     * the new mark.
     */
    public void selectFilter(int position) {
        selectedFilter = filters.get(position);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list without id, dropping every copy of it. Example: "a;b;c" less "b" gives
     * "a;c;". The trailing ';' adds no empty key on the next split, because split drops trailing
     * empty strings.
     */
    private void removeNewFilterId(String id) {
        String[] ids = newFilterIds.split(";");
        String s = "";
        for (int i = 0; i < ids.length; i++) {
            if (!ids[i].equals(id)) {
                s += ids[i] + ";";
            }
        }
        newFilterIds = s;
    }

    /**
     * Receives the clicked row's position, read from its view id, and its FilterItem.
     */
    public interface OnFilterClickListener {
        void onItemClick(int position, FilterItem filter);
    }
}
