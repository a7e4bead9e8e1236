/*
 * Read-only model of one GNB more-menu entry: its label, target URL and whether it is selected.
 */
package com.qualetra.app.network.data.intro;

public class MoreMenu {
    private String name;
    private String outptLinkUrl;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getOutptLinkUrl() {
        return outptLinkUrl;
    }

    public boolean isSelected() {
        return selected;
    }
}
