package com.qualetra.app.network.data.search;

import java.util.ArrayList;

/** Words matching the typed keyword. */
public class AutoCompleteData {
    private String keyword;
    private ArrayList<String> words;

    public String getKeyword() {
        return keyword;
    }

    public ArrayList<String> getWords() {
        return words;
    }
}
