package com.qualetra.app.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.provider.MediaStore
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.beanpole.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.qualetra.app.BaseActivity
import com.qualetra.app.MainActivity
import com.qualetra.app.BarcodeHelper
import com.qualetra.app.network.data.intro.MainTabs
import com.qualetra.app.push.SsfPushApi
import com.qualetra.app.utils.AnalyticsTracker
import com.qualetra.app.utils.AppPrefs
import com.qualetra.app.utils.AppUtils
import com.qualetra.app.utils.Logger
import com.qualetra.app.utils.PageNavigator
import com.qualetra.app.utils.PermissionUtil
import com.qualetra.app.utils.PreferenceManager
import com.qualetra.app.utils.UrlUtils
import com.qualetra.app.webview.util.ExternalUrlHandler
import java.net.URISyntaxException
import java.util.Locale

class WebViewCommunityActivity : BaseWebviewActivity() {
    private val logTag = "WebViewCommunityActivity"

    override fun getContentLayoutId(): Int = R.layout.activity_webview_community


    override fun onGnbStatus(status: Int) {
        // NOP
    }

    override fun onMainTabSelected(
        position: Int,
        tabInfo: MainTabs?
    ) {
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

    /**
     * Offers camera at index 0 or gallery at index 1. Cancelling the dialog answers the pending
     * filePathCallback with null and clears it, so the page's file request does not stay open.
     */
    override fun onCommunityFileChooser() {
        Logger.i("GalPerm", "++ $logTag > onCommunityFileChooser()")
        val items = arrayOf(getString(R.string.camera), getString(R.string.gallery))
        showListDialog(title = "이미지 선택",
            items = items,
            listener = onClick@{ di, which ->
                Logger.d(logTag, "which : $which")
                when (which) {
                    0 -> {
                        // Camera and gallery use different permission sets and request codes (5000
                        // and 6000). When permissions are missing, this click does not open the
                        // picker.
                        val permissions: Array<String> = PermissionUtil.getReadImageCameraPermissionArray()
                        if (!PermissionUtil.hasPermissions(hostActivity, *permissions)) {
                            // 시스템 권한 요청
                            ActivityCompat.requestPermissions(
                                this,
                                permissions,
                                5000
                            )
                            // Returning here skips di.dismiss(), so the dialog stays on screen
                            // while the system permission prompt is shown.
                            return@onClick
                        } else {
                            openFileUploadFromCamera()
                        }
                    }

                    1 -> {
                        val permissions: Array<String> = PermissionUtil.getReadImagePermissionArray()
                        if (!PermissionUtil.hasPermissions(hostActivity, *permissions)) {
                            // 시스템 권한 요청
                            ActivityCompat.requestPermissions(
                                this,
                                permissions,
                                6000
                            )
                            return@onClick
                        } else {
                            openFileUploadFromGallery()
                        }
                    }
                }

                // Reached only after a picker was started.
                di.dismiss()
            },
            negativeAction = {
                Logger.d(logTag, "which : cancel")
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        )
    }

    override fun openFileUploadFromCamera() {
        Logger.i("GalPerm", "++ $logTag > openFileUploadFromCamera()")
        // The capture target is kept in tempFile, and the camera writes the image into it through
        // EXTRA_OUTPUT.
        tempFile = createTempImageFile()
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".fileprovider",
                tempFile!!
            )
            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                uri
            )
        } else {
            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile)
            )
        }
        // Camera and gallery share request code 2301. This call goes through the overridden
        // startActivityForResult below, which also applies the slide-in animation.
        startActivityForResult(
            takePictureIntent,
            2301
        )
    }

    override fun openFileUploadFromGallery() {
        Logger.i("GalPerm", "++ $logTag > openFileUploadFromGallery()")
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
            // isMultiSelect decides whether the picker may return more than one image.
            putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE,
                isMultiSelect
            )
        }
        startActivityForResult(
            intent,
            2301
        )
    }

    /**
     * Uses the same setup as the big event screen: the user agent gains "/app_version_<version>/",
     * and the page can reach JavaScriptBridge under the name androidJavaScript.
     */
    override fun initWebView(webView: WebView?) {
        if (webView == null)
            return
        val webSettings = webView.getSettings()
        webSettings.userAgentString =
            webSettings.userAgentString +
                    getString(R.string.user_agent) +
                    "/app_version_" + AppPrefs.sharedManager(this).getAppVersion() + "/"
        webSettings.allowContentAccess = true

        // WebView 공통 설정
        AppUtils.initWebView(
            this,
            webView,
            CommunityWebViewClient(),
            ChromeClientImpl(this)
        )
        // 자바스크립트 인터페이스 등록
        webView.addJavascriptInterface(
            JavaScriptBridge(webView),
            "androidJavaScript"
        )
    }

    /**
     * Extends WebViewClient directly, so every navigation rule for this screen lives in
     * shouldOverrideUrlLoading below.
     */
    inner class CommunityWebViewClient : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            Logger.d(logTag, "onPageStarted: $url")
        }

        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
            Logger.d(logTag, "onPageFinished: $url")
            // Blank URLs skip everything here, including the login-status and barcode refresh
            // below.
            if (url.isNullOrBlank())
                return
            // Passes the stored push agreement to the settings page, for example
            // fn_appPushCheck(true);, so the page's switch matches the app preference.
            if (url.contains("/public/common/setting")) {
                Logger.d(
                    "SETTING_URL",
                    "getPushAgree: " + PreferenceManager.sharedManager(view!!.context).getPushAgree()
                )
                runJavaScript("fn_appPushCheck(" + PreferenceManager.sharedManager(view.context).getPushAgree() + ");")
            }
            // Runs after every finished non-blank page, not only the settings page.
            SsfPushApi.updateLoginStatusOnPageLoad(hostActivity)
            BarcodeHelper(view?.getContext()).updateBarcode()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            inputUrl: String?
        ): Boolean {
            Logger.d(logTag, "ShouldOverrideUrlLoading : $inputUrl")

            // A blank URL is reported as handled, so the WebView does not load it.
            if (inputUrl.isNullOrBlank())
                return true

            // The home and login checks run first, and either may consume the URL before any
            // scheme or path rule sees it.
            if (handleHomeUrl(inputUrl))
                return true
            if (checkLoginState(inputUrl))
                return true

            if (inputUrl.contains("appblank")) {
                Logger.i(logTag, "++ appblank$inputUrl")
                var finalUrl = inputUrl
                if (!inputUrl.contains("http")) {
                    finalUrl = "https://$inputUrl"
                }
                if (finalUrl.contains("https//")) {
                    finalUrl = finalUrl.replace("https//", "https://")
                }
                if (finalUrl.contains("#appblank")) {
                    finalUrl = finalUrl.replace("#appblank", "")
                }
                PageNavigator.openWebExternal(hostActivity, finalUrl)
                return true
            }

            if (inputUrl.startsWith("app://")) {
                // 자체 액션 처리
                handleWebToApp(inputUrl)
                return true
            }

            // nidlogin URIs are parsed as intent URIs. Clearing the component and selector leaves
            // only the action and data to choose the target app. Parse or launch failures are
            // printed, and the URL still counts as handled.
            if (inputUrl.startsWith("nidlogin")) {
                try {
                    val intent = Intent.parseUri(
                        inputUrl,
                        Intent.URI_INTENT_SCHEME
                    )
                    intent.component = null
                    intent.selector = null
                    view?.getContext()?.startActivity(intent)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            // The ExternalUrlHandler checks run in turn, and the first one that claims the URL
            // ends the method with true.
            if (ExternalUrlHandler.sharedManager(view?.getContext())
                    .handleIntentScheme(inputUrl)
            )
                return true
            if (ExternalUrlHandler.sharedManager(view?.getContext())
                    .handleMarketScheme(inputUrl)
            )
                return true
            if (ExternalUrlHandler.sharedManager(view?.getContext())
                    .handlePhoneScheme(inputUrl)
            )
                return true
            if (ExternalUrlHandler.sharedManager(view?.getContext())
                    .handleMailScheme(inputUrl)
            )
                return true
            if (ExternalUrlHandler.sharedManager(view?.getContext())
                    .handlePaymentScheme(inputUrl, view)
            )
                return true

            // KakaoPay links are opened with ACTION_VIEW through this activity's startActivity. If
            // that throws, the exception is printed and the URL is still consumed.
            if (inputUrl.startsWith("kakaotalk://kakaopay")) {
                try {
                    val uri = Uri.parse(inputUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            // Moving from the login page to an order/new URL sets MainActivity.isRefresh. This
            // branch does not return, so the URL still goes through the rules below.
            if (webView!!.url != null && !webView!!.url!!.isBlank() &&
                webView!!.url!!.contains("public/member/login") && !inputUrl.isNullOrBlank() &&
                inputUrl.contains("order/new")
            ) {
                MainActivity.isRefresh = true
            }

            if (Uri.parse(inputUrl).path.orEmpty().contains("/community")) return false

            // Simple-auth URLs open in their own screen, with currentPageUrl passed along.
            if (UrlUtils.isSimpleAuthUrl(inputUrl, currentPageUrl)) {
                PageNavigator.openSimpleAuth(
                    hostActivity,
                    inputUrl,
                    currentPageUrl,
                    false
                )
                return true
            }
            // The substring test on the whole URL is confirmed against the path, so "/i/"
            // appearing only in a query string does not open the big event screen.
            if (inputUrl.contains("/i/")) {
                if (Uri.parse(inputUrl).path.orEmpty().contains("/i/")) {
                    // 빅이벤트 새창
                    PageNavigator.openBigEventScreen(
                        hostActivity,
                        inputUrl,
                        currentPageUrl
                    )
                    return true
                }
            }
            // A detail screen opens only when the last path segment is "good" in any letter case.
            // /shop/GOOD qualifies, while /goods/list contains "good" but ends in "list" and falls
            // through to openPage.
            if (Uri.parse(inputUrl).path.orEmpty().contains("good")) {
                if (Uri.parse(inputUrl).lastPathSegment.equals(
                        "good",
                        ignoreCase = true
                    )
                ) {
                    PageNavigator.openDetailScreen(
                        hostActivity,
                        inputUrl,
                        currentPageUrl
                    )
                    return true
                }
            }

            // 기본 페이지 이동
            PageNavigator.openPage(
                hostActivity,
                inputUrl,
                false,
                forceReload,
                currentPageUrl
            )
            // Any URL not matched above goes to PageNavigator.openPage with forceReload and is
            // reported as handled, so this WebView does not load it.
            return true
        }

        /**
         * Both dialog buttons call handler.cancel(), so the page with the certificate error is
         * never loaded; the dialog cannot be dismissed without choosing a button.
         */
        override fun onReceivedSslError(
            webView: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            Logger.d(
                logTag,
                "onReceivedSslError URL: " + error?.url.toString() + " Mesg: " + error
            )
            val appName = getString(R.string.app_name)
            val errMessage =
                getString(R.string.notification_error_ssl_cert_invalid_01) + " " +
                        appName + " " +
                        getString(R.string.notification_error_ssl_cert_invalid_02)
            // The current page, the error and its URL are logged to Crashlytics before a non-fatal
            // "SSL Error" is recorded, so the report carries that context.
            FirebaseCrashlytics.getInstance().log(currentPageUrl)
            FirebaseCrashlytics.getInstance().log(error.toString())
            FirebaseCrashlytics.getInstance().log(error!!.getUrl())
            FirebaseCrashlytics.getInstance()
                .recordException(Throwable("SSL Error"))
            AlertDialog.Builder(if (webView != null) webView.context else null)
                .setTitle("")
                .setMessage(errMessage)
                .setCancelable(false)
                .setPositiveButton(
                    R.string.confirm
                ) { dialog, id -> handler?.cancel() }
                .setNegativeButton(
                    R.string.cancel
                ) { dialog, id -> handler?.cancel() }
                .create().show()
        }
    }

    /**
     * Reloads in place when the WebView still shows the same path as currentPageUrl; otherwise it
     * loads currentPageUrl. Parse failures are printed and nothing is loaded.
     */
    override fun reloadCurrentPage() {
        Logger.d(logTag, "++ reloadScreen()")
        if (webView != null) {
            Logger.d(logTag, ">> webView.reload()")
            Logger.d(logTag, ">> current webView.url = " + webView!!.url)
            Logger.d(logTag, ">> redirect currentPageUrl$currentPageUrl")
            try {
                val currUri = Uri.parse(currentPageUrl)
                val reqPath = currUri.path
                val nextUri = Uri.parse(webView!!.url)
                val nextPath = nextUri.path
                if (nextPath.equals(
                        reqPath,
                        ignoreCase = true
                    )
                ) {
                    webView!!.reload()
                } else {
                    webView!!.loadUrl(currentPageUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the home page with refresh and returns true so shouldOverrideUrlLoading stops. Returns
     * false for any other URL.
     */
    fun handleHomeUrl(url: String): Boolean {
        if (UrlUtils.isHomePageUrl(url)) {
            PageNavigator.openHomePage(
                hostActivity,
                withRefresh = true,
                isFromWebView = true
            )
            return true
        }
        return false
    }

    /**
     * Back walks the WebView history first; the activity closes only when there is nothing left to
     * go back to.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack()) {
            webView!!.goBack()
            return
        }
        super.onBackPressed()
    }

    /**
     * Pairs with the slide-in used when starting screens, so leaving this screen slides it out to
     * the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.slides_stay,
            R.anim.slides_out_to_right
        )
    }

    /**
     * Both start methods add the same slide-in animation, which also covers the camera and gallery
     * pickers and the KakaoPay intent.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(
            R.anim.slides_in_from_right,
            R.anim.slides_stay
        )
    }

    override fun startActivityForResult(
        intent: Intent,
        requestCode: Int
    ) {
        super.startActivityForResult(
            intent,
            requestCode
        )
        overridePendingTransition(
            R.anim.slides_in_from_right,
            R.anim.slides_stay
        )
    }

    //webview 에서 넘어오는 값 처리
    override fun handleWebToApp(url: String?) {
        if (url.isNullOrBlank())
            return
        val uri = Uri.parse(url)
        val deepLinkHost = uri.host?.lowercase(Locale.ROOT) ?: return
        if (deepLinkHost.isNullOrBlank())
            return
        if (deepLinkHost == "goback") {
            onBackPressed()
            return
        }
        // These hosts match as substrings, while goback must match exactly.
        if ((deepLinkHost.contains("appbackpressed")) || (deepLinkHost.contains(
                "appactivityclose"
            ))
        ) {
            onBackPressed()
            return
        }

        // pushflag toggles the stored agreement. A stored true becomes false and is saved with no
        // permission check.
        if (deepLinkHost.contains("pushflag")) {
            val pushFlag: Boolean =
                PreferenceManager.sharedManager(this)
                    .getPushAgree()
            val notificpushFlag = !pushFlag
            Logger.d(">> notificpushFlag= $notificpushFlag")
            // Turning push on needs the system notification permission. Without it, the page
            // switch is reset with fn_appPushCheck(false), the dialog offers the system settings,
            // and nothing is saved.
            if (!pushFlag) {
                val isAllow =
                    AppUtils.isNotificationsPermissionAllow(this)
                Logger.d(">> notification permission isAllow = $isAllow")
                if (!isAllow) {
                    runJavaScript("fn_appPushCheck(false);")
                    AppUtils.showAlertDialog(
                        activity = this,
                        message = "알림을 받기 위해 안드로이드 설정에서 알림을 켜주세요.",
                        action = { _: DialogInterface?, _: Int ->
                            AppUtils.moveToNotificationSettings(
                                this
                            )
                        }
                    )
                    return
                }
            }
            // Saving, the on-screen message, the analytics update and SsfPushApi.recptnAgr all run
            // for either direction of the toggle, once permission does not block it.
            PreferenceManager.sharedManager(this).setPushAgree(notificpushFlag)
            AppUtils.showPushAgreeMessage(
                this,
                notificpushFlag
            )
            if (BaseActivity.isDebug) Logger.d("WebView", "PushEnabled: $notificpushFlag")
            AnalyticsTracker.updatePushSetting(this)
            SsfPushApi.recptnAgr(this)
            return
        }

        // Any host not handled above is left to the base class.
        super.handleWebToApp(url)
    }


}
