/*
 * Holds the name of the search button's action-logging function.
 */
package com.qualetra.app.network.data.intro;

public class SearchBtn {
    private String actionLoggingFunc;

    public String getActionLoggingFunc() {
        return actionLoggingFunc;
    }
}
