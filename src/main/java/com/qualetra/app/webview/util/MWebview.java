/*
 * A WebView that forwards every scroll change, after the normal handling, to a single optional
 * listener. A new listener replaces the old one, and null stops the reports.
 */
package com.qualetra.app.webview.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.qualetra.app.webview.WebViewScrollListener;

/** The app's WebView: reports its scrolling to one WebViewScrollListener. */
public class MWebview extends WebView {
    private WebViewScrollListener scrollListener;

    public MWebview(Context context) {
        super(context);
    }

    public MWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(WebViewScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's own scroll handling is done before the listener hears of
        // it; l and t are the new horizontal and vertical offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
