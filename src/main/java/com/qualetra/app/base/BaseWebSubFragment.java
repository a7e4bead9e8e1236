/*
 * Routes link navigations in a sub-screen WebView. For each URL, the inner SubWebViewClient
 * decides whether to block it, post it as an app event, hand it to the base client, or open
 * another screen and maybe finish the Activity. initWebView installs a touch listener that records
 * lastTouchTime. The client compares that and startTime with the current time to judge whether a
 * navigation was started by the user or was an automatic redirect. When the stored login type is
 * -1, every URL left after the early checks goes to the base client. The host Activity is cast to
 * BaseGnbActivity to get the current page URL, close popups and open URLs.
 */
package com.qualetra.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualetra.app.MainActivity;
import com.qualetra.app.activity.BaseGnbActivity;
import com.qualetra.app.activity.SimpleAuthViewActivity;
import com.qualetra.app.utils.AnalyticsTracker;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.utils.UrlUtils;
import com.qualetra.app.utils.WebViewEvents;
import com.qualetra.app.webview.OnWebTouchListener;
import com.qualetra.app.webview.util.WebConfig;
import com.qualetra.app.webview.util.MWebview;
import events.WebViewEvent;

public class BaseWebSubFragment extends BaseWebFragment {
    private final String logTag = "BaseWebSubFragment";
    /**
     * Set once when the fragment object is built and never updated here, so the redirect windows
     * are measured from fragment creation, not from each page load.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Written only by the touch listener from initWebView. It stays 0 until the first touch, so
     * the 150 ms tap rules cannot fire before then.
     */
    private long lastTouchTime;
    protected int loadCount = 0;

    public class SubWebViewClient extends BaseWebViewClient {
        private String lastUrl = "";
        public SubWebViewClient() {
            super();
            Logger.d("++ SubMyWebViewClient()");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(logTag, ">> ShouldOverrideUrlLoading : " + url);

            // An empty URL is swallowed so the WebView does not try to load it.
            if( TextUtils.isEmpty(url) ) return true;

            Activity activity = getActivity();
            // With no Activity there is nowhere to route, so the WebView loads the URL itself.
            if (activity == null) return false;

            BaseGnbActivity baseGnbActivity = (BaseGnbActivity) activity;
            // The page URL the host reports as current; used as the referrer and in the same-page
            // and simple-auth checks.
            String loadedDetailUrl = baseGnbActivity.getCurrentPageUrl();
            Logger.i(logTag, "loadedDetailUrl : " + loadedDetailUrl);
            AnalyticsTracker.event_appLink(url);
            // Taken once and shared by every timing comparison below.
            long endTime = System.currentTimeMillis();
            //------- InAppEvent
            if (AppUtils.isInAppEvent(context, url)) {   //-- App Url Check InApp
                Uri uri = Uri.parse(url);
                String eventName = uri.getQueryParameter("eventName");
                // Cart and wishlist events refresh the host's counts when a countUpdater exists;
                // any in-app event URL is then consumed.
                if (("af_add_to_cart".equals(eventName) ||
                        "af_add_to_wishlist".equals(eventName)) &&
                        ((BaseGnbActivity)BaseWebSubFragment.this.requireActivity()).countUpdater != null) {
                    ((BaseGnbActivity)BaseWebSubFragment.this.requireActivity()).countUpdater.refreshCount();
                }
                return true;
            }
            if (UrlUtils.isContainAppBlankUrl(url)) {
                Logger.d(">> contain App BlankUrl return true - shouldOverride true : block");
                return true;
            }
            if (url.startsWith("app://")) {   //-- App Scheme
                WebViewEvents.postWebViewEvent(WebViewEvent.WebViewEventType.TYPE_SCHEME, url);
                return true;
            }
            // A Play Store app link goes to the base client before the external-scheme check can
            // claim it.
            if (url.startsWith("https://play.app.goo.gl") && url.contains("https://play.google.com")) {   // AppLink - Play Store.
                return super.shouldOverrideUrlLoading(view, url);
            }
            if (UrlUtils.isContainExternalScheme(view, url)) return true;//외부 브라우저로 띄울 url 로 시작하는 스키마면 true or false

            // Means opposite things in the two branches below: true marks an automatic redirect in
            // the simple-auth branch, but a user-started navigation in the general branch.
            boolean isRedirect;
            // Leaving the login page for an order/new URL sets the static MainActivity.isRefresh
            // flag.
            if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains("public/member/login") && !TextUtils.isEmpty(url)) {
                if (url.contains("order/new")) {
                    MainActivity.isRefresh = true;
                }
            }
            PreferenceManager pManager = PreferenceManager.sharedManager(context);
            int loginType = pManager.getLoginType();
            // Logged-out (-1): every remaining URL is handled by the base client in this WebView.
            if (loginType == -1) {  //--Logout 상태는 수동에서만 gnb tab 처리하고, 자동 이동은 현 webview에서 처리.
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Logger.d(logTag, ">> webView.getUrl() = " + webView.getUrl());
                Logger.d(logTag, ">> loadedDetailUrl = " + loadedDetailUrl);
                Logger.d(logTag, ">> url = " + url);
                if (activity instanceof BaseGnbActivity) { //-- SubActivity.
                    int redirectDelayTime = WebConfig.getInstance().getRedirectDelay();
                    // Open popups are closed before any routing decision.
                    baseGnbActivity.closeAllPopup(true);
                    String hostUrl = toHostUrl(url);

                    // Simple-auth URLs open a separate screen, unless this context already is
                    // SimpleAuthViewActivity.
                    if (!(context instanceof SimpleAuthViewActivity) && UrlUtils.isSimpleAuthUrl(hostUrl, loadedDetailUrl)) { //-- 간편인증
                        // With a delay of 1000, a fragment created 1200 ms ago gives startTime >
                        // now - 1500, so true. One created 1600 ms ago gives false.
                        isRedirect = startTime > endTime - redirectDelayTime - 500;
                        Logger.v(logTag, "Base-WEB ShouldOverrideUrlLoading : Simple Login (IsRedirect = " + isRedirect + ") [" + url + "]");
                        if (isRedirect) { // a touch just before loading means the user navigated, not a redirect
                            Logger.v(logTag, "time : " + (endTime - lastTouchTime));
                            if (endTime - lastTouchTime < 150L) {
                                isRedirect = false;
                            }
                        }
                        boolean bFinish = false;
                        if (view != null && !TextUtils.isEmpty(view.getUrl())) {
                            // For these link or gateway page URLs, the current screen is finished
                            // once the simple-auth screen is started.
                            if ((view.getUrl().contains("/s/")) || (view.getUrl().contains("/partnerGate/serviceId/")) || (view.getUrl().contains("/applink/")) || (view.getUrl().contains("/link/"))) {
                                bFinish = true;
                                Logger.d(logTag, ">> finish() url = " + view.getUrl());
                            }
                        }

                        PageNavigator.openSimpleAuth(context, hostUrl, loadedDetailUrl, isRedirect, bFinish);

                        if (bFinish) {
                            activity.finish();
                        }
                        return true;
                    }

                    // With a delay of 1000, a fragment created 3000 ms ago gives true. One created
                    // 400 ms ago gives false, unless a touch came within 150 ms.
                    isRedirect = startTime < endTime - redirectDelayTime;
                    Logger.d(logTag, ">> isNotRedirect = " + isRedirect);
                    if (!isRedirect) {
                        Logger.v(logTag, "time : " + (endTime - lastTouchTime));
                        if (endTime - lastTouchTime < 150L) {
                            isRedirect = true;
                        }
                    }
                    Logger.d(logTag, ">> isNotRedirect = " + isRedirect);
                    if (isRedirect) {
                        // Same host page: load hostUrl in this WebView instead of opening a new
                        // screen.
                        if (UrlUtils.isSameHostPage(hostUrl, loadedDetailUrl)) { //-- same host URL.
                            Logger.d(logTag, "IsSame LoadedDetailUrl URL - Reload");
                            return super.shouldOverrideUrlLoading(view, hostUrl);
                        }
                        // Going from the order form to an order view page stays in this WebView.
                        if (loadedDetailUrl.endsWith("/secured/order/new") && url.contains("/secured/order/") && url.endsWith("/view")) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        // Picks the target screen from hostUrl: a /community URL, a path
                        // containing /i/, or a last path segment equal to "good". Anything else is
                        // opened by the host Activity with the referrer.
                        if (!TextUtils.isEmpty(hostUrl) && hostUrl.contains("/community")) {
                            PageNavigator.openCommunityScreen(context, hostUrl, loadedDetailUrl);
                        } else if (!TextUtils.isEmpty(hostUrl) && hostUrl.contains("/i/") && Uri.parse(hostUrl).getPath().contains("/i/")) {
                            PageNavigator.openBigEventScreen(context, hostUrl, loadedDetailUrl);
                        } else if (!TextUtils.isEmpty(hostUrl) && Uri.parse(hostUrl).getPath().contains("good") && Uri.parse(hostUrl).getLastPathSegment().equalsIgnoreCase("good")) {
                            PageNavigator.openDetailScreen(context, hostUrl, loadedDetailUrl);
                        } else {
                            baseGnbActivity.openUrlWithReferrer(hostUrl, loadedDetailUrl);
                        }
                        // The same finish rule as the simple-auth branch, checked after the new
                        // screen has been started.
                        if (!TextUtils.isEmpty(view.getUrl())) {
                            Logger.d(logTag, "++ view.getUrl() = " + view.getUrl());
                            if ((view.getUrl().contains("/s/")) || (view.getUrl().contains("/partnerGate/serviceId/")) || (view.getUrl().contains("/applink/")) || (view.getUrl().contains("/link/"))) {
                                Logger.d(logTag, ">> finish() url = " + view.getUrl());
                                activity.finish();
                            }

                        }

                        return true;
                    } else {
                        // A navigation judged automatic stays in this WebView.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Runs the base WebView setup first, then adds the touch recorder.
     */
    @SuppressLint("JavascriptInterface")
    protected void initWebView(final MWebview webView, final WebViewClient webviewClient, WebChromeClient webchromeClient) {
        super.initWebView(webView, webviewClient, webchromeClient);
        Logger.d("++ initWebView()");
        // Each touch refreshes the timestamp that the client's 150 ms rules compare against.
        webView.setOnTouchListener(new OnWebTouchListener() {
            public void onTouch() {
                lastTouchTime = System.currentTimeMillis();
            }
        });
    }
}
