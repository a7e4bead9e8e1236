/*
 * Supplies the rows of the option picker list: one view type, inflated from item_option_selector
 * and held by OptionViewHolder. bind shows the option name, marks it with the text's selected
 * state and a check view when the item is selected, and passes the item to the click listener on
 * tap.
 */
package com.qualetra.app.widgets.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beanpole.R;
import com.qualetra.app.interfaces.IClickItemListener;
import com.qualetra.app.network.data.selector.OptionSelectorItem;
import com.qualetra.app.widgets.base.ItemListAdapter;
import com.qualetra.app.widgets.base.ItemViewHolder;

/** Option rows: the name, with the current option marked; a tap hands the item to the listener. */
public class OptionSelectorAdapter extends ItemListAdapter<OptionSelectorItem, ItemViewHolder<OptionSelectorItem>> {
    /**
     * Called on every row tap with no null check, so it must not be null.
     */
    private final IClickItemListener<OptionSelectorItem> listener;

    public OptionSelectorAdapter(IClickItemListener<OptionSelectorItem> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder<OptionSelectorItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_selector, parent, false);
        return new OptionViewHolder(view);
    }

    /**
     * An inner, non-static class so the rows reach the adapter's listener.
     */
    private class OptionViewHolder extends ItemViewHolder<OptionSelectorItem> {
        private final TextView textName;
        private final View viewCheck;

        OptionViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textOptionName);
            viewCheck = itemView.findViewById(R.id.viewOptionCheck);
        }

        @Override
        public void bind(final OptionSelectorItem item) {
            textName.setText(item.getName());
            textName.setSelected(item.isSelected());
            // INVISIBLE rather than GONE keeps the check's space, so names stay aligned whether
            // checked or not.
            viewCheck.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
            // Set again on every bind, so a reused row reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(item);
                }
            });
        }
    }
}
