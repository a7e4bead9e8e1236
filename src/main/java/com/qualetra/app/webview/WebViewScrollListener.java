/*
 * Receives an MWebview's new and old scroll offsets on each change.
 */
package com.qualetra.app.webview;

import android.view.View;

public interface WebViewScrollListener {
    void onScrollChanged(View view, int x, int y, int oldx, int oldy);
}
