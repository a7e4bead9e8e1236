package com.qualetra.app.network.data.search;

/** One ad of the search layer; a click opens linkUrl (AdSearchListener.onAdSearchUrl). */
public class SearchAdCorner {
    private String name;
    private String imgUrl;
    private String linkUrl;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
