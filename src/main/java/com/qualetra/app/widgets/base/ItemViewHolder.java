/*
 * List row base: subclasses fill their views in bind, called by ItemListAdapter.
 */
package com.qualetra.app.widgets.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A list row that shows one item. */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
