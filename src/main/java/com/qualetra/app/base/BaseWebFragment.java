/*
 * Base for fragments that host one MWebview. A subclass hands a view and its clients to
 * initWebView and then calls loadPage, and each public helper acts only while the webView field is
 * set. releaseWebView stops, destroys and clears the view, and onDestroyView calls it, so later
 * calls do nothing. The inner clients send every link back through loadPage, refresh the barcode
 * after each finished page, and show JavaScript dialogs through the fragment's own dialog methods.
 */
package com.qualetra.app.base;

import android.animation.ObjectAnimator;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualetra.app.BarcodeHelper;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.webview.util.MWebview;

/**
 * Fragment that shows one web page. Its WebView exists only between initWebView and
 * releaseWebView, so every public call does nothing outside that span.
 */
public abstract class BaseWebFragment extends BaseDialogFragment {
    /**
     * Set by initWebView and cleared by releaseWebView; each public method treats null as "no
     * view".
     */
    protected MWebview webView;

    protected void initWebView(MWebview webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        this.webView = webView;
        // requireContext throws when the fragment is not attached, so this must run from
        // onCreateView or later.
        AppUtils.initWebView(requireContext(), webView, webViewClient, webChromeClient);
    }

    /** Loads url in this page with the app's request headers. */
    protected void loadPage(String url, String referrer) {
        // Unlike the public helpers, this does not check webView for null, so it may only be
        // called between initWebView and releaseWebView. The headers carry the referrer and the
        // instance id read from preferences.
        Logger.d("BaseWebFragment", "++ loadPage() " + url);
        String instanceId = PreferenceManager.sharedManager(webView.getContext()).getInstanceId();
        webView.loadUrl(url, AppUtils.getWebRequestHeader(referrer, instanceId));
    }

    public void loadScript(String script) {
        if (webView != null) {
            AppUtils.loadScript(webView, script);
        }
    }

    public void reloadView() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void moveScrollTop() {
        if (webView != null) {
            // Animates scrollY down to 0 over 200 ms instead of jumping there.
            ObjectAnimator.ofInt(webView, "scrollY", 0).setDuration(200L).start();
        }
    }

    public String getCurrentUrl() {
        return webView == null ? null : webView.getUrl();
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
            // resumeTimers is process-wide in WebView, so it also restarts timers of other
            // WebViews that were paused.
            webView.resumeTimers();
        }
    }

    public void releaseWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Clearing the field after destroy turns a second call, such as the one from
            // onDestroyView, into a no-op.
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView before the superclass tears down the fragment's view.
        releaseWebView();
        super.onDestroyView();
    }

    /** Loads every link in place, with the current page as referrer. */
    public class BaseWebViewClient extends WebViewClient {
        public BaseWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link goes through loadPage so it gets the same headers, with the page being
            // left as referrer; returning true stops the WebView from loading the link itself.
            loadPage(url, view.getUrl());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A new BarcodeHelper is built from the view's context after every finished page.
            new BarcodeHelper(view.getContext()).updateBarcode();
        }
    }

    /** The page's alert, confirm and prompt as the fragment's dialogs. */
    public class BaseWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true in each handler tells the WebView the dialog is handled here, so the
            // fragment's dialog has to confirm or cancel result.
            showJsAlert(view.getContext(), message, result);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            showJsConfirm(view.getContext(), message, result);
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            showJsPrompt(view.getContext(), message, defaultValue, result);
            return true;
        }
    }
}
