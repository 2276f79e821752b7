package com.brideno.core.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a BaseAdapter: binds one item of the adapter's data source.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T obj, int position);
}
