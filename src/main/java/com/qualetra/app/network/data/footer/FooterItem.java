package com.qualetra.app.network.data.footer;

/** Footer link. type: 0 web popup, 1 in-app page, 2 external browser, 3 dialer (linkUrl is the number). */
public class FooterItem {
    private String name;
    private int type;
    private String linkUrl;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
