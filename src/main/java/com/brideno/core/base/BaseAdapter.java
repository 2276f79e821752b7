/*
 * Keeps the rows in dataSource, reports its size as the item count, and passes each position's
 * item to the holder's bind. setDataSource replaces the whole list and redraws every row.
 */
package com.brideno.core.base;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, each bound by its BaseHolder.
 */
public abstract class BaseAdapter<T, H extends BaseHolder> extends RecyclerView.Adapter<H> {
    protected LayoutInflater inflater;
    /**
     * Starts empty, so the count is 0 before any data arrives.
     */
    protected List<T> dataSource = new ArrayList<>();

    public BaseAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setDataSource(List<T> dataSource) {
        // The caller's list is stored as it is, so its later edits show only after a notify.
        this.dataSource = dataSource;
        // Redraws every row, with no per-item change animations.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return dataSource.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(H holder, int position) {
        // Unchecked because H is bounded by the raw BaseHolder type.
        holder.bind(dataSource.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }
}
