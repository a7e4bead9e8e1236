/*
 * Serializable data for an option selector: a title, the current value and the selectable items.
 * It can travel in Intent extras because OptionSelectorItem is also Serializable.
 */
package com.qualetra.app.network.data.selector;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionSelectorData implements Serializable {
    private String title;
    /**
     * The constructor always overwrites this "" default, so current is null when the caller passes
     * null.
     */
    private String current = "";
    private ArrayList<OptionSelectorItem> itemList;

    public OptionSelectorData(String title, String current, ArrayList<OptionSelectorItem> itemList) {
        this.title = title;
        this.current = current;
        this.itemList = itemList;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrent() {
        return current;
    }

    /**
     * Returns the caller's own list, so selection changes made on its items are shared.
     */
    public ArrayList<OptionSelectorItem> getItemList() {
        return itemList;
    }
}
