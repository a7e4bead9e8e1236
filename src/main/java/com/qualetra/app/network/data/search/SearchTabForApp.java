/*
 * Read-only model of the search scope a page sends: brand shop id, brand shop number, tab type and
 * tab, each kept as a raw string.
 */
package com.qualetra.app.network.data.search;

/** Search scope a page sends (searchTabForApp JSON). */
public class SearchTabForApp {
    private String brndShopId;
    private String brandShopNo;
    private String tabType;
    private String tab;

    public String getBrndShopId() {
        return brndShopId;
    }

    public String getBrandShopNo() {
        return brandShopNo;
    }

    public String getTabType() {
        return tabType;
    }

    public String getTab() {
        return tab;
    }
}
