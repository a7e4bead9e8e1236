package com.qualetra.app.widgets.search;

/**
 * Typing (auto-complete) and submit of the search layout.
 */
public interface SearchListener {
    void onKeywordChanged(String keyword);

    /** isAutoComplete: the keyword was picked from the auto-complete list. */
    void onSearch(String keyword, boolean isAutoComplete);
}
