package com.qualetra.app.utils;

import de.greenrobot.event.EventBus;
import events.WebViewEvent;

public final class WebViewEvents {
    private WebViewEvents() {
    }

    /** Posts a WebViewEvent carrying KEY_URL to the page screen (BaseWebviewActivity.onEvent). */
    public static void postWebViewEvent(WebViewEvent.WebViewEventType type, String url) {
        WebViewEvent event = new WebViewEvent(type);
        event.data.put(WebViewEvent.WebViewEventKey.KEY_URL, url);
        EventBus.getDefault().post(event);
    }
}
