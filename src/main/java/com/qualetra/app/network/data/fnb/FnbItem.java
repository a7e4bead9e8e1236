/*
 * Read-only model of one bottom-bar item: label, icon URL, target link, popup code, and the
 * click-logging URL and parameters.
 */
package com.qualetra.app.network.data.fnb;

/** One FNB (bottom bar) item. popupCd "brandshop"/"ctgryTab" open the web LNB with outptLinkUrl. */
public class FnbItem {
    private String name;
    private String imgUrl;
    private String outptLinkUrl;
    /**
     * Starts as an empty string, so an item whose popupCd is never set reads back "" rather than
     * null.
     */
    private String popupCd = "";
    private String nClickLoggingUrl;
    private String nClickLoggingParams;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOutptLinkUrl() {
        return outptLinkUrl;
    }

    public String getPopupCd() {
        return popupCd;
    }

    public String getNClickLoggingUrl() {
        return nClickLoggingUrl;
    }

    public String getNClickLoggingParams() {
        return nClickLoggingParams;
    }
}
