/*
 * Opens links that belong to other apps. Each handle method checks its own scheme and returns
 * false for URLs it does not own, so callers chain them with || and stop at the first that claims
 * the URL. Once a method claims a URL it returns true even when no app could open it. Every launch
 * goes through start, which returns false instead of throwing when no activity matches.
 * sharedManager makes a new instance on each call, holding the given context.
 */
package com.qualetra.app.webview.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qualetra.app.utils.Logger;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Links that belong to other apps: intent:, market:, tel:, mailto: and app schemes (payment apps). */
public class ExternalUrlHandler {
    private static final String TAG = "ExternalUrl";
    /** Schemes the web view loads itself (or the app handles as app://). */
    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "app", "javascript", "about", "data", "file", "blob");

    private final Context context;

    private ExternalUrlHandler(Context context) {
        this.context = context;
    }

    public static ExternalUrlHandler sharedManager(Context context) {
        return new ExternalUrlHandler(context);
    }

    /** intent://...#Intent;...;end: the named app, else its fallback URL, else its store page. */
    public boolean handleIntentScheme(String url) {
        if (url == null || !url.startsWith("intent:")) return false;
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            Logger.e(TAG, "bad intent url " + url);
            // A malformed intent URL is still reported as handled after logging, so the chain
            // stops here.
            return true;
        }
        // The browsable category and the cleared component and selector limit the launch to
        // activities that accept browsable links, not a component named inside the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        // Fallbacks run in order: the app itself, then browser_fallback_url, then the store page
        // for the intent's package. When none of these applies, nothing opens but the URL is still
        // claimed.
        if (start(context, intent)) return true;
        String fallback = intent.getStringExtra("browser_fallback_url");
        if (!TextUtils.isEmpty(fallback)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
        } else if (!TextUtils.isEmpty(intent.getPackage())) {
            // For example, package com.example.app gives the store query "id=com.example.app".
            openStore(context, "id=" + intent.getPackage());
        }
        return true;
    }

    /** market://details?id=...: the store app, else the store web page. */
    public boolean handleMarketScheme(String url) {
        if (url == null || !url.startsWith("market:")) return false;
        Uri uri = Uri.parse(url);
        if (!start(context, new Intent(Intent.ACTION_VIEW, uri))) {
            // The market URL's query, such as "id=...", is passed as it is to the store web page.
            openStore(context, uri.getEncodedQuery());
        }
        return true;
    }

    public boolean handlePhoneScheme(String url) {
        if (url == null || !url.startsWith("tel:")) return false;
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        return true;
    }

    public boolean handleMailScheme(String url) {
        if (url == null || !url.startsWith("mailto:")) return false;
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        return true;
    }

    /** Any other app scheme (card, bank and pay apps): handed to that app; view gives the context when none was given. */
    public boolean handlePaymentScheme(String url, WebView view) {
        if (TextUtils.isEmpty(url)) return false;
        String scheme = Uri.parse(url).getScheme();
        // Schemes are compared in lower case, so "HTTPS" is also left to the web view. A URL with
        // no scheme, such as a relative link, is not claimed either.
        if (scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT))) return false;
        // context comes from the constructor, so view supplies one only when that was null.
        Context ctx = context != null ? context : (view != null ? view.getContext() : null);
        if (!start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            Logger.e(TAG, "no app for " + scheme);
        }
        return true;
    }

    private static void openStore(Context context, String query) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query)));
    }

    private static boolean start(Context context, Intent intent) {
        if (context == null) return false;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only ActivityNotFoundException is turned into false; other exceptions from startActivity
        // reach the caller.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no activity for " + intent.getData());
            return false;
        }
    }
}
