package com.qualetra.app.network.data.search;

import java.util.ArrayList;

/** Words matching the typed keyword. */
public class AutoCompleteData {
    private ArrayList<String> words;

    public ArrayList<String> getWords() {
        return words;
    }
}
