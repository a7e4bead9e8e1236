package com.qualetra.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.beanpole.R
import com.qualetra.app.BaseStackActivity
import com.qualetra.app.MainActivity
import com.qualetra.app.activity.BrandMainTabActivity
import com.qualetra.app.activity.BrandMainWebViewActivity
import com.qualetra.app.activity.CategoryListActivity
import com.qualetra.app.activity.DetailActivity
import com.qualetra.app.activity.SimpleAuthViewActivity
import com.qualetra.app.activity.WebViewBigEventActivity
import com.qualetra.app.activity.WebViewCommunityActivity
import com.qualetra.app.activity.WebViewPopupActivity
import com.qualetra.app.activity.WebViewScreenActivity
import com.qualetra.app.webview.util.ExternalUrlHandler

/**
 * Opens each screen with the launch extras BaseStackActivity.applyIntent reads (url, referrer,
 * flags). Request codes: 1200 pages and in-app pages, 1201 popups, 1300 detail, 1400 simple auth,
 * 1500 payment, 1600 community, 1700 big event (BaseGnbActivity.onActivityResult).
 */
object PageNavigator {
    const val REQUEST_PAGE = 1200
    const val REQUEST_POPUP = 1201
    const val REQUEST_DETAIL = 1300
    const val REQUEST_SIMPLE_AUTH = 1400
    const val REQUEST_PAYMENT = 1500
    const val REQUEST_COMMUNITY = 1600
    const val REQUEST_BIG_EVENT = 1700

    /** Short and partner links: the brand screen opens them without asking for its GNB data. */
    private val ENTRY_LINK_PATHS = arrayOf("/s/", "/partnerGate/serviceId/", "/applink/", "/link/")

    /**
     * Home with the stack cleared; withRefresh makes the home reload its data when shown,
     * isFromWebView (a page's home link) makes it load the home page again.
     */
    @JvmStatic
    @JvmOverloads
    fun openHomePage(context: Context, withRefresh: Boolean = false, isFromWebView: Boolean = false) {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        if (isFromWebView) {
            intent.putExtra(BaseStackActivity.EXTRA_URL, UrlUtils.getHomePageUrl())
        }
        if (withRefresh) {
            MainActivity.isRefresh = true
        }
        start(context, intent, -1)
    }

    /** A home URL with its own parameters: the home loads that URL, the stack cleared. */
    @JvmStatic
    fun openHomeMainWithParameter(context: Context, url: String?) {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra(BaseStackActivity.EXTRA_URL, url)
        start(context, intent, -1)
    }

    /**
     * Any link: other apps for non-web schemes, then home, community, big event, detail and
     * simple auth, else one of the page screens (see pageScreenFor).
     */
    @JvmStatic
    fun openPage(context: Context, url: String?, clearStack: Boolean, forceReload: Boolean, referrer: String?) {
        if (TextUtils.isEmpty(url)) return
        if (url!!.contains("#appblank")) {
            openWebExternal(context, url.replace("#appblank", ""))
            return
        }
        val linkUrl = AppUtils.makeHostUrl(url)
        val uri = Uri.parse(linkUrl)
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            if (scheme == "tel") openDialScreen(context, linkUrl) else openExternalScheme(context, linkUrl)
            return
        }
        val path = uri.path ?: ""
        when {
            UrlUtils.isHomePageUrl(linkUrl) -> openHomeMainWithParameter(context, linkUrl)
            path.contains("/community") -> openCommunityScreen(context, linkUrl, referrer)
            path.contains("/i/") -> openBigEventScreen(context, linkUrl, referrer)
            "good".equals(uri.lastPathSegment, ignoreCase = true) -> openDetailScreen(context, linkUrl, referrer)
            UrlUtils.isSimpleAuthUrl(linkUrl, referrer) -> openSimpleAuth(context, linkUrl, referrer, false)
            else -> {
                val intent = pageIntent(context, pageScreenFor(uri, clearStack), linkUrl, referrer)
                intent.putExtra(BaseStackActivity.EXTRA_FORCE_RELOAD, forceReload)
                if (clearStack) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                start(context, intent, REQUEST_PAGE)
            }
        }
    }

    /**
     * Category lists (links opened with the stack cleared, or carrying dspCtgryNo) -> CategoryListActivity;
     * brand mains (last segment "main") and short/partner links -> BrandMainTabActivity, which
     * turns into tabs when its GNB data has them; any other page -> BrandMainWebViewActivity.
     */
    private fun pageScreenFor(uri: Uri, clearStack: Boolean): Class<out Activity> {
        val path = uri.path ?: ""
        return when {
            clearStack || !TextUtils.isEmpty(uri.getQueryParameter("dspCtgryNo")) -> CategoryListActivity::class.java
            "main".equals(uri.lastPathSegment, ignoreCase = true)
                    || ENTRY_LINK_PATHS.any { path.contains(it) } -> BrandMainTabActivity::class.java
            else -> BrandMainWebViewActivity::class.java
        }
    }

    /** Footer "in-app page": the screen without its splash. */
    @JvmStatic
    fun openWebPage(context: Context, url: String?, forceReload: Boolean) {
        if (TextUtils.isEmpty(url)) return
        val intent = pageIntent(context, WebViewScreenActivity::class.java, AppUtils.makeHostUrl(url), null)
        intent.putExtra("key_param_data", false)
        intent.putExtra(BaseStackActivity.EXTRA_FORCE_RELOAD, forceReload)
        start(context, intent, REQUEST_PAGE)
    }

    /** Bundle: title, url, key_full_screen. */
    @JvmStatic
    fun openWebPopup(context: Context, extras: Bundle) {
        val intent = Intent(context, WebViewPopupActivity::class.java)
        intent.putExtras(extras)
        intent.putExtra(BaseStackActivity.EXTRA_URL, AppUtils.makeHostUrl(extras.getString(BaseStackActivity.EXTRA_URL)))
        start(context, intent, REQUEST_POPUP)
        slideUp(context)
    }

    /** Payment pages run full screen in the popup screen; the result comes back as 1500. */
    @JvmStatic
    fun openPaymentScreen(context: Context, url: String?) {
        if (TextUtils.isEmpty(url)) return
        val intent = Intent(context, WebViewPopupActivity::class.java)
        intent.putExtra(BaseStackActivity.EXTRA_URL, AppUtils.makeHostUrl(url))
        intent.putExtra("key_full_screen", true)
        start(context, intent, REQUEST_PAYMENT)
        slideUp(context)
    }

    @JvmStatic
    fun openDetailScreen(context: Context, url: String?, referrer: String?) {
        start(context, pageIntent(context, DetailActivity::class.java, url, referrer), REQUEST_DETAIL)
    }

    @JvmStatic
    fun openCommunityScreen(context: Context, url: String?, referrer: String?) {
        start(context, pageIntent(context, WebViewCommunityActivity::class.java, url, referrer), REQUEST_COMMUNITY)
    }

    @JvmStatic
    fun openBigEventScreen(context: Context, url: String?, referrer: String?) {
        start(context, pageIntent(context, WebViewBigEventActivity::class.java, url, referrer), REQUEST_BIG_EVENT)
    }

    /**
     * The login (simple auth) screen. isRedirect: opened by a page redirect, so back reports
     * key_redirect_auth; isFinish: the caller closes itself, so the screen opens the target itself.
     */
    @JvmStatic
    @JvmOverloads
    fun openSimpleAuth(context: Context, url: String?, referrer: String?, isRedirect: Boolean, isFinish: Boolean = false) {
        val intent = pageIntent(context, SimpleAuthViewActivity::class.java, url, referrer)
        intent.putExtra(BaseStackActivity.EXTRA_REDIRECT_AUTH, isRedirect)
        intent.putExtra(BaseStackActivity.EXTRA_FINISHED, isFinish)
        start(context, intent, REQUEST_SIMPLE_AUTH)
    }

    /** The browser (or the app that owns the link). */
    @JvmStatic
    fun openWebExternal(context: Context, url: String?) {
        if (TextUtils.isEmpty(url)) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        start(context, intent, -1)
    }

    @JvmStatic
    fun openDialScreen(context: Context, telUrl: String?) {
        if (TextUtils.isEmpty(telUrl)) return
        val tel = if (telUrl!!.startsWith("tel:")) telUrl else "tel:$telUrl"
        start(context, Intent(Intent.ACTION_DIAL, Uri.parse(tel)), -1)
    }

    private fun openExternalScheme(context: Context, url: String) {
        val handler = ExternalUrlHandler.sharedManager(context)
        if (!handler.handleIntentScheme(url) && !handler.handleMarketScheme(url)
            && !handler.handleMailScheme(url)) {
            handler.handlePaymentScheme(url, null)
        }
    }

    private fun pageIntent(context: Context, screen: Class<out Activity>, url: String?, referrer: String?): Intent {
        val intent = Intent(context, screen)
        intent.putExtra(BaseStackActivity.EXTRA_URL, url)
        intent.putExtra(BaseStackActivity.EXTRA_REFERRER, referrer)
        return intent
    }

    /** For a result when started from an activity; a plain new task otherwise. */
    private fun start(context: Context, intent: Intent, requestCode: Int) {
        try {
            if (context is Activity) {
                if (requestCode >= 0) context.startActivityForResult(intent, requestCode)
                else context.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            Logger.e("PageNavigator", "No activity for " + intent)
        }
    }

    private fun slideUp(context: Context) {
        if (context is Activity) context.overridePendingTransition(R.anim.slides_in_from_down, R.anim.slides_stay)
    }
}
