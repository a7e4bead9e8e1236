package com.qualetra.app.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

/** Base of the screens' chrome clients; keeps the activity their dialogs and pickers belong to. */
public class WebChromeClientBase extends WebChromeClient {
    protected final Activity activity;

    public WebChromeClientBase(Activity activity) {
        this.activity = activity;
    }
}
