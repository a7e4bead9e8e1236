package com.qualetra.app.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qualetra.app.ServerConfig;
import com.qualetra.app.webview.util.ExternalUrlHandler;

public final class UrlUtils {
    public static final String HOME_PATH = "/main";
    public static final String LOGIN_PATH = "/public/member/login";
    public static final String TALK_PATH = "/front/talk/";

    private UrlUtils() {
    }

    public static String getHomePageUrl() {
        return ServerConfig.getHostHttpsUrl() + HOME_PATH;
    }

    /** The shop's home: its host with no path, "/" or "/main" (query allowed). */
    public static boolean isHomePageUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(AppUtils.makeHostUrl(url));
        if (!isShopHost(uri)) return false;
        String path = trimSlash(uri.getPath());
        return path.isEmpty() || path.equals(HOME_PATH);
    }

    /** Same host and same path; query, fragment, scheme and a trailing slash don't count. */
    public static boolean isSameHostPage(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return false;
        Uri ua = Uri.parse(AppUtils.makeHostUrl(a));
        Uri ub = Uri.parse(AppUtils.makeHostUrl(b));
        return ua.getHost() != null && ua.getHost().equalsIgnoreCase(ub.getHost())
                && trimSlash(ua.getPath()).equals(trimSlash(ub.getPath()));
    }

    /** The shop's login (simple auth) page, unless the current page is that page already. */
    public static boolean isSimpleAuthUrl(String url, String currentUrl) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(AppUtils.makeHostUrl(url));
        if (!isShopHost(uri) || uri.getPath() == null || !uri.getPath().startsWith(LOGIN_PATH)) return false;
        return !isSameHostPage(url, currentUrl);
    }

    /** Links the page marks as not for this web view ("appblank") and blank pages. */
    public static boolean isContainAppBlankUrl(String url) {
        return url != null && (url.contains("appblank") || url.equals("about:blank"));
    }

    /** A shop talk (chat) page. */
    public static boolean isTalkUrl(String url) {
        return url != null && url.contains(TALK_PATH);
    }

    /** Hands intent:, market:, tel:, mailto: and other app links to their apps; true when handled. */
    public static boolean isContainExternalScheme(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) return false;
        ExternalUrlHandler handler = ExternalUrlHandler.sharedManager(view.getContext());
        return handler.handleIntentScheme(url) || handler.handleMarketScheme(url) || handler.handlePhoneScheme(url)
                || handler.handleMailScheme(url) || handler.handlePaymentScheme(url, view);
    }

    /** A link (absolute or relative) to a page of the shop's own host. */
    public static boolean isShopUrl(String url) {
        return !TextUtils.isEmpty(url) && isShopHost(Uri.parse(AppUtils.makeHostUrl(url)));
    }

    private static boolean isShopHost(Uri uri) {
        String host = Uri.parse(ServerConfig.getHostHttpsUrl()).getHost();
        return host != null && host.equalsIgnoreCase(uri.getHost());
    }

    private static String trimSlash(String path) {
        if (path == null) return "";
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
