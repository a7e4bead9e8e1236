/*
 * Hosts event pages in a WebView that reuses the shared WebView setup and closes itself when a
 * navigation leaves certain pages. initWebView extends the user agent, then hands the view to
 * AppUtils.initWebView with BigEventWebViewClient and ChromeClientImpl. BigEventWebViewClient
 * leaves each URL decision to WebViewClientImpl and adds only the close step.
 */
package com.qualetra.app.activity

import android.app.Activity
import android.webkit.WebView
import com.beanpole.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualetra.app.network.data.intro.MainTabs
import com.qualetra.app.utils.AppPrefs
import com.qualetra.app.utils.AppUtils
import com.qualetra.app.utils.Logger

class WebViewBigEventActivity : BaseWebviewActivity() {
    private val logTag = "WebViewBigEventActivity"

    override fun getContentLayoutId(): Int = R.layout.activity_webview_big_event

    override fun onMainTabSelected(
        position: Int,
        tabInfo: MainTabs?
    ) {
    }

    override fun onGnbStatus(status: Int) {
        // NOP
    }

    override fun handleAppScheme(url: String?): Boolean {
        return false
    }

    override fun handleOverrideUrl(
        view: WebView?,
        url: String?
    ): Boolean {
        return false
    }

    override fun handleRedirectUrl(
        view: WebView?,
        url: String?
    ): Boolean {
        return false
    }

    override fun initWebView(webView: WebView?) {
        if (webView == null)
            return
        val webSettings = webView.getSettings()
        // The suffix is appended to the existing agent, so with app version 1.2.3 the agent ends
        // with the user_agent string followed by "/app_version_1.2.3/".
        webSettings.userAgentString =
            webSettings.userAgentString +
                    getString(R.string.user_agent) +
                    "/app_version_" + AppPrefs.sharedManager(this).getAppVersion() + "/"
        webSettings.allowContentAccess = true

        // WebView 공통 설정
        AppUtils.initWebView(
            this,
            webView,
            BigEventWebViewClient(),
            ChromeClientImpl(this)
        )
        // 자바스크립트 인터페이스 등록
        webView.addJavascriptInterface(
            JavaScriptBridge(webView),
            "androidJavaScript"
        )
    }

    inner class BigEventWebViewClient : WebViewClientImpl() {

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            Logger.d(logTag, "ShouldOverrideUrlLoading : $url")
            val overrideResult = super.shouldOverrideUrlLoading(view, url)
            // Runs only when the base client reports the URL as handled, and matches the markers
            // against view.url, the page being left, not the requested url.
            if (view != null && overrideResult == true) {
                Logger.d("++ view.getUrl() = " + view.getUrl())
                if ((view.url!!.contains("/s/") || view.url!!.contains("/i/s/")
                            || view.url!!.contains("/partnerGate/serviceId/")
                            || view.url!!.contains("/applink/") || view.url!!.contains("/link/"))
                ) {
                    try {
                        // finish() runs only when the host is an Activity that is not already
                        // finishing; otherwise this falls through to the log and still returns the
                        // base result.
                        if (hostActivity is Activity) {
                            if (!hostActivity.isFinishing) {
                                finish()
                                return overrideResult
                            }
                        }
                        Logger.d(">> already finish")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failure while closing is reported to Crashlytics, and the base result
                        // is returned unchanged.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                }
            }
            return overrideResult
        }
    }

}
