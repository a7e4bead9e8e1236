/*
 * Serializable selector choice. Only the constructor sets its code and name. Selection starts
 * false and can be changed only through setSelected.
 */
package com.qualetra.app.network.data.selector;

import java.io.Serializable;

public class OptionSelectorItem implements Serializable {
    private String typeCode;
    private String name;
    private boolean selected;

    public OptionSelectorItem(String typeCode, String name) {
        this.typeCode = typeCode;
        this.name = name;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The selected flag is serialized along with the item, so it survives being passed through an
     * Intent.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
