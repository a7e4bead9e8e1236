/*
 * Read-only model of one GNB main tab: its label, target URL and whether it is the selected tab.
 */
package com.qualetra.app.network.data.intro;

public class MainTabs {
    private String name;
    private String outptLinkUrl;
    private boolean selectedYn;

    public String getName() {
        return name;
    }

    public String getOutptLinkUrl() {
        return outptLinkUrl;
    }

    public boolean isSelectedYn() {
        return selectedYn;
    }
}
