/*
 * View holder for layout_popup_top in data-binding form. It finds the header area, close area and
 * close button once in the constructor and exposes them as final fields. It has no variables and
 * observes no fields, so setVariable and onFieldChange return false and the other binding hooks do
 * nothing.
 */
package com.qualetra.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.beanpole.R;

/** Binding of layout_popup_top, the header of the popup screens. It binds no variables. */
public class LayoutPopupTopBinding extends ViewDataBinding {
    @NonNull
    public final View viewPopupTopArea;
    @NonNull
    public final View viewPopupClose;
    @NonNull
    public final View btnPopupClose;

    private LayoutPopupTopBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 0 observed local fields, matching onFieldChange always returning false.
        super(component, root, 0);
        // Ids are looked up under the root this binding was given, which for
        // ActivityOptionSelectorBinding is the included header's view.
        viewPopupTopArea = root.findViewById(R.id.viewPopupTopArea);
        viewPopupClose = root.findViewById(R.id.viewPopupClose);
        btnPopupClose = root.findViewById(R.id.btnPopupClose);
        // Tags the root view with this binding so that it can later be found from the view.
        setRootTag(root);
    }

    @NonNull
    public static LayoutPopupTopBinding bind(@NonNull View root, @Nullable DataBindingComponent component) {
        // Each call builds a new binding.
        return new LayoutPopupTopBinding(component, root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // false: the layout declares no variable under any id.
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
        return false;
    }
}
