/*
 * Shows the LNB web page in a WebView inside a sliding panel and hands every URL the page tries to
 * load to the hosting screen, which the client casts to BaseGnbActivity. loadUrl sends the page
 * with request headers built from the referer. open and close slide the panel by lnb_width as the
 * native drawer does, but close leaves the view INVISIBLE. destroy detaches and destroys the
 * WebView.
 */
package com.qualetra.app.widgets.lnbweb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.beanpole.R;
import com.qualetra.app.activity.BaseGnbActivity;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;

/**
 * Side drawer showing the LNB web page. Its links open on the screen (app:// commands go to the
 * screen's handleWebToApp), closing the drawer.
 */
public class LnbWebLayout extends FrameLayout {
    private static final String TAG = "LnbWebLayout";
    private final ViewGroup layoutPanel;
    private final WebView webView;
    /**
     * Set at the start of open and close, so isOpened reports the requested state even while the
     * panel is still moving.
     */
    private boolean opened;

    public LnbWebLayout(Context context) {
        this(context, null);
    }

    public LnbWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_lnb_web, this, true);
        layoutPanel = findViewById(R.id.layoutLnbWebPanel);
        webView = findViewById(R.id.lnbWebView);
        findViewById(R.id.viewLnbWebDim).setOnClickListener(v -> close(true));
        findViewById(R.id.btnLnbWebClose).setOnClickListener(v -> close(true));
        AppUtils.initWebView(context, webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "++ shouldOverrideUrlLoading() url = " + url);
                // The context must be a BaseGnbActivity; any other context throws
                // ClassCastException on the first link.
                BaseGnbActivity screen = (BaseGnbActivity) getContext();
                if (url.startsWith("app://")) {
                    screen.handleWebToApp(url);
                } else {
                    close(false);
                    screen.openUrl(url);
                }
                // Returning true keeps the WebView from navigating itself, so the drawer never
                // leaves the page it loaded.
                return true;
            }
        }, null);
    }

    public void loadUrl(String url, String referer) {
        Logger.d(TAG, "++ loadUrl() url = " + url);
        webView.loadUrl(url, AppUtils.getWebRequestHeader(referer, null));
    }

    /**
     * WebView.getUrl gives null before any page has been loaded.
     */
    public String getCurrentWebViewUrl() {
        return webView.getUrl();
    }

    public void reload() {
        webView.reload();
    }

    public void open() {
        opened = true;
        setVisibility(VISIBLE);
        layoutPanel.setTranslationX(-getResources().getDimensionPixelSize(R.dimen.lnb_width));
        layoutPanel.animate().translationX(0f);
    }

    public boolean isOpened() {
        return opened;
    }

    /** Hidden but kept laid out (INVISIBLE), so the page stays loaded. */
    public void close(boolean animate) {
        opened = false;
        if (!animate) {
            setVisibility(INVISIBLE);
            return;
        }
        layoutPanel.animate().translationX(-getResources().getDimensionPixelSize(R.dimen.lnb_width))
                .withEndAction(() -> setVisibility(INVISIBLE));
    }

    public void destroy() {
        // The WebView is taken out of the panel before it is destroyed.
        layoutPanel.removeView(webView);
        webView.destroy();
    }
}
