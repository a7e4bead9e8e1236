/*
 * Keeps its own list: setItems clears it, copies in the new items (null means empty) and redraws
 * every row. Binding hands each holder the item at its position. Later changes to the list passed
 * in are not seen until setItems runs again.
 */
package com.qualetra.app.widgets.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** RecyclerView adapter over a list of items, each bound by its row holder. */
public abstract class ItemListAdapter<T, VH extends ItemViewHolder<T>> extends RecyclerView.Adapter<VH> {
    private final ArrayList<T> items = new ArrayList<>();

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
