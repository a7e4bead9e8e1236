package com.qualetra.app.webview.util;

import com.qualetra.app.ServerConfig;

import java.util.HashMap;
import java.util.Map;

/** Web settings of the running app: the shop page URLs it opens and values pages hand over (recent goods image). */
public final class WebConfig {
    /** How long after a page starts a link counts as that page's redirect, not a tap (ms). */
    public static final int REDIRECT_DELAY_MS = 1000;

    private static WebConfig instance;
    private final Map<String, String> values = new HashMap<>();

    private WebConfig() {
    }

    public static synchronized WebConfig getInstance() {
        if (instance == null) {
            instance = new WebConfig();
        }
        return instance;
    }

    public int getRedirectDelay() {
        return REDIRECT_DELAY_MS;
    }

    public synchronized void putString(String key, String value) {
        values.put(key, value);
    }

    /** The stored value, else the shop page a "url_" key names, else "". */
    public synchronized String getString(String key) {
        String value = values.get(key);
        if (value != null) return value;
        String path = defaultPath(key);
        return path == null ? "" : ServerConfig.getHostHttpsUrl() + path;
    }

    private static String defaultPath(String key) {
        switch (key) {
            case "url_login":
                return "/public/member/login";
            case "url_search_now":
                return "/public/search/search/view";
            case "url_fnb_mypage":
                return "/secured/mypage/myPage";
            default:
                return null;
        }
    }
}
