/*
 * Web view screen whose pages drive the GNB and FNB: each page start requests GNB data for its URL
 * and moves the FNB to it. The custom GNB is enabled only when the referrer comes from the my-page
 * URL set in WebConfig. Back steps through web history before leaving, and a child page that
 * returns a reload flag closes this screen and passes the flag to its caller.
 */
package com.qualetra.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.webview.util.WebConfig;

/**
 * 간편인증 벤더 전용 웹뷰
 */
public class SimpleAuthViewActivity extends BaseWebviewActivity implements View.OnClickListener {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_simple_auth_view;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected boolean isCustomGnbEnabled() {
        // No referrer, or no configured url_fnb_mypage, gives false; otherwise the referrer's host
        // URL must begin with the my-page URL.
        if (TextUtils.isEmpty(referrer)) {
            return false;
        }

        final String referrerUrl = AppUtils.makeHostUrl(referrer);

        final String myPageUrl = WebConfig.getInstance().getString("url_fnb_mypage");
        final boolean isMyPage = (!TextUtils.isEmpty(myPageUrl) && referrerUrl.startsWith(myPageUrl));
        if (isMyPage) {
            Logger.i("WEBURL", "IgnoreRedirect - MY_PAGE");
        }

        return isMyPage;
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
    }

    /**
     * With a null web view nothing is set up; otherwise the web view gets AuthWebClient, the
     * chrome client and a JavaScriptBridge that pages reach as androidJavaScript.
     */
    @Override
    protected void initWebView(final WebView webView) {

        if (webView == null) {
            Logger.d(">> WebView instance is null");
            return;
        } else {
            Logger.d(">>  initial homepage");
            AppUtils.initWebView(hostActivity, webView, new AuthWebClient(), new ChromeClientImpl(this));
            webView.addJavascriptInterface(new JavaScriptBridge(webView), "androidJavaScript");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_PAGE returning OK with key_reload_screen true closes this screen and passes the
        // reload flag on. Any other result goes to the base handling.
        if (requestCode == PageNavigator.REQUEST_PAGE && RESULT_OK == resultCode) {
            if (data != null) {
                boolean reloadYn = data.getBooleanExtra("key_reload_screen", false);
                if (reloadYn) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("key_reload_screen", true);
                    setResult(RESULT_OK, resultIntent);
                    closeWithResult(resultIntent);
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page-start hook that runs the base handling first, then updates GNB data and the FNB URL for
     * the new page; it uses fnbLayout without a null check, so the FNB must exist before the first
     * page starts.
     */
    public class AuthWebClient extends WebViewClientImpl {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SimpleAuthViewActivity.this.requestGnbData(url);
            SimpleAuthViewActivity.this.fnbLayout.setCurrentUrl(url, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous web page while there is one, and leaves the screen only at the
        // start of history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
