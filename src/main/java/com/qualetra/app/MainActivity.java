package com.qualetra.app;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.UrlUtils;

/**
 * The launcher and home screen: loads the home page of the configured host (or the URL it was
 * opened with) and, like every page screen, asks for the page's GNB/LNB/FNB data when it starts.
 */
public class MainActivity extends BaseWebviewActivity {

    /** The FNB diver animation has played in this process. */
    public static boolean FNB_LOTTIE_ANIMATION_PLAY = false;
    /** The home reloads the next time it is shown (login left towards an order, openHomePage(.., true)). */
    public static boolean isRefresh = false;

    private boolean pageRequested;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_brand_main;
    }

    @Override
    public void applyIntent(Intent intent) {
        super.applyIntent(intent);
        if (TextUtils.isEmpty(currentPageUrl)) {
            currentPageUrl = UrlUtils.getHomePageUrl();
        }
    }

    @Override
    public void changeUrl(String url) {
        pageRequested = true;
        super.changeUrl(url);
    }

    /** A deep link (kakao / app scheme) is loaded by the base; otherwise the home page. */
    @Override
    protected void startWebView() {
        super.startWebView();
        if (!pageRequested) {
            changeUrl(currentPageUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(BaseStackActivity.EXTRA_URL)) {
            applyIntent(intent);
            changeUrl(currentPageUrl);
        }
    }

    @Override
    public boolean needsRefresh() {
        return isRefresh;
    }

    @Override
    public void setRefreshPending(boolean pending) {
        isRefresh = pending;
    }

    @Override
    public void onPopupClosed() {
        playFnbAnimation();
    }

    @Override
    public void onBackPressed() {
        if (handleBackPress()) {
            return;
        }
        if (webView != null && webView.canGoBack() && !UrlUtils.isHomePageUrl(webView.getUrl())) {
            webView.goBack();
        } else {
            handleDoubleBackExit();
        }
    }

    @Override
    public boolean handleAppScheme(String linkUrl) {
        return false;
    }

    @Override
    public boolean handleRedirectUrl(WebView view, String changedUrl) {
        return false;
    }

    @Override
    public boolean handleOverrideUrl(WebView view, String changedUrl) {
        return false;
    }

    @Override
    protected void onGnbStatus(int status) {
    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs tabItem) {
        String currentUrl = getBaseUrl();
        // The page's own tab (current URL already contains the tab URL) is the same page: no reload.
        if (tabItem != null && !TextUtils.isEmpty(tabItem.getOutptLinkUrl())
                && !(currentUrl != null && currentUrl.contains(tabItem.getOutptLinkUrl()))) {
            changeUrl(tabItem.getOutptLinkUrl());
        }
    }
}
