/*
 * View holder for activity_option_selector in data-binding form. The constructor looks up the
 * popup header, title and options list once and exposes them as final fields. The header gets its
 * own LayoutPopupTopBinding. Because the layout has no variables and observes no fields, every
 * binding hook is empty or returns false.
 */
package com.qualetra.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;

/** Binding of activity_option_selector. It binds no variables, it only holds the views. */
public class ActivityOptionSelectorBinding extends ViewDataBinding {
    @NonNull
    public final LayoutPopupTopBinding layoutPopupTop;
    @NonNull
    public final TextView textTitle;
    @NonNull
    public final RecyclerView recyclerOptions;

    private ActivityOptionSelectorBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // The 0 is the count of observed local fields, which agrees with onFieldChange never
        // reacting.
        super(component, root, 0);
        // The included header's root view is passed on, so the header's ids are looked up inside
        // that view.
        layoutPopupTop = LayoutPopupTopBinding.bind(root.findViewById(R.id.layoutPopupTop), component);
        textTitle = root.findViewById(R.id.textTitle);
        recyclerOptions = root.findViewById(R.id.recyclerOptions);
        // Tags the root view with this binding so that it can later be found from the view.
        setRootTag(root);
    }

    @NonNull
    public static ActivityOptionSelectorBinding bind(@NonNull View root, @Nullable DataBindingComponent component) {
        // Each call builds a new binding and reuses none.
        return new ActivityOptionSelectorBinding(component, root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // false tells the caller that this layout does not know the variable id.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending, because executeBindings has no work to do.
        return false;
    }
}
