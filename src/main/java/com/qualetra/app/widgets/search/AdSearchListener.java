package com.qualetra.app.widgets.search;

/**
 * Click on an entry of the search ad corner.
 */
public interface AdSearchListener {
    void onAdSearchUrl(String url);
}
