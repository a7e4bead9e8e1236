package com.qualetra.app.network.data.search;

import java.util.ArrayList;

/** Search layer content: popular keywords and the ad corner of the brand shop (or the whole shop). */
public class SearchData {
    private ArrayList<String> popularKeywords;
    private ArrayList<SearchAdCorner> searchAdCorner;

    public ArrayList<String> getPopularKeywords() {
        return popularKeywords;
    }

    public ArrayList<SearchAdCorner> getSearchAdCorner() {
        return searchAdCorner;
    }
}
