package com.qualetra.app;

public final class UrlConst {
    /** Path of the start page (after the host); a launch link may set it, empty means the home. */
    public static String ADD_URL = "";

    private UrlConst() {
    }
}
