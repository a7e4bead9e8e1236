package com.qualetra.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import cloud.shoplive.sdk.ShopLive
import cloud.shoplive.sdk.ShopLivePlayerData
import com.beanpole.R
import com.qualetra.app.BaseStackActivity
import com.qualetra.app.ServerConfig
import com.qualetra.app.imagesearch.gallery.ImageGalleryActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {
    private const val TAG = "AppUtils"
    const val HEADER_REFERER = "Referer"
    const val HEADER_INSTANCE_ID = "X-Instance-Id"

    /** The shared settings of the app's web views, with its clients. */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun initWebView(context: Context, webView: WebView, client: WebViewClient?, chromeClient: WebChromeClient?) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(false)
        settings.allowFileAccess = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.textZoom = 100
        settings.mediaPlaybackRequiresUserGesture = false
        settings.setGeolocationEnabled(true)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        val agent = context.getString(R.string.user_agent)
        val current = settings.userAgentString ?: ""
        if (!current.contains(agent)) {
            settings.userAgentString = current + agent + "/app_version_" + AppPrefs.sharedManager(context).getAppVersion() + "/"
        }
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        cookies.setAcceptThirdPartyCookies(webView, true)
        if (client != null) webView.webViewClient = client
        if (chromeClient != null) webView.webChromeClient = chromeClient
    }

    /** Headers of every page load: the page it came from and the app's instance id. */
    @JvmStatic
    fun getWebRequestHeader(referrer: String?, instanceId: String?): Map<String, String> {
        val headers = HashMap<String, String>()
        if (!TextUtils.isEmpty(referrer)) headers[HEADER_REFERER] = referrer!!
        if (!TextUtils.isEmpty(instanceId)) headers[HEADER_INSTANCE_ID] = instanceId!!
        return headers
    }

    /** Runs a script in the page, on the web view's thread (callers may be on the bridge thread). */
    @JvmStatic
    fun loadScript(webView: WebView?, script: String?) {
        if (webView == null || TextUtils.isEmpty(script)) return
        webView.post { webView.evaluateJavascript(script!!, null) }
    }

    /** Runs a script in the page from the activity's UI thread. */
    @JvmStatic
    fun runJavaScript(activity: Activity, webView: WebView?, script: String?) {
        if (webView == null || TextUtils.isEmpty(script)) return
        activity.runOnUiThread { webView.evaluateJavascript(script!!, null) }
    }

    /** Relative links ("/x", "x", "//host/x") on the shop host; absolute, "?..." and scheme links as they are. */
    @JvmStatic
    fun makeHostUrl(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val trimmed = url.trim()
        return when {
            trimmed.startsWith("?") -> trimmed
            trimmed.startsWith("//") -> "https:$trimmed"
            trimmed.startsWith("/") -> ServerConfig.getHostHttpsUrl() + trimmed
            Uri.parse(trimmed).scheme != null -> trimmed
            else -> ServerConfig.getHostHttpsUrl() + "/" + trimmed
        }
    }

    /** Appends key=value with '?' or '&'; a null value goes as empty. */
    @JvmStatic
    fun makeParameter(url: String?, key: String, value: String?): String {
        val base = url ?: ""
        val sep = if (base.contains("?")) (if (base.endsWith("?") || base.endsWith("&")) "" else "&") else "?"
        return base + sep + key + "=" + (value ?: "")
    }

    @JvmStatic
    fun hideSoftKeypad(context: Context, focus: View?) {
        val view = focus ?: (context as? Activity)?.window?.decorView ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun isNotificationsPermissionAllow(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    @JvmStatic
    fun moveToNotificationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** One-button alert; the button runs action (may be null). */
    @JvmStatic
    fun showAlertDialog(activity: Activity, message: String?, action: DialogInterface.OnClickListener?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.alert_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.confirm, action)
            .show()
    }

    /** The date and the new push setting, as a toast. */
    @JvmStatic
    fun showPushAgreeMessage(context: Context, agreed: Boolean) {
        val date = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date())
        val message = context.getString(if (agreed) R.string.push_agree_on else R.string.push_agree_off, date)
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** The photo picker of the image search; its result comes back under requestCode. */
    @JvmStatic
    fun openImageSearch(context: Context, requestCode: Int) {
        val intent = Intent(context, ImageGalleryActivity::class.java)
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun requestImageDetecting(context: Context, image: File, callback: ApiClient.ApiCallback) {
        ApiClient.requestImageDetecting(context, image, callback)
    }

    /**
     * An in-app event link (host "inappevent" with an eventName parameter) is reported to analytics
     * with its parameters; true when the link was one.
     */
    @JvmStatic
    fun isInAppEvent(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        if (!uri.isHierarchical || !"inappevent".equals(uri.host, ignoreCase = true)) return false
        val eventName = uri.getQueryParameter("eventName")
        if (eventName.isNullOrEmpty()) return false
        val params = LinkedHashMap<String, String>()
        for (name in uri.queryParameterNames) {
            if (name != "eventName") params[name] = uri.getQueryParameter(name) ?: ""
        }
        AnalyticsTracker.event_inAppEvent(eventName, params)
        return true
    }

    /** A file path for a document, content or file Uri; null when none can be found. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        val scheme = uri.scheme
        if (scheme == null || "file".equals(scheme, ignoreCase = true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val parts = docId.split(":", limit = 2)
                    if ("primary".equals(parts[0], ignoreCase = true) && parts.size > 1) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + parts[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return queryDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val parts = docId.split(":", limit = 2)
                    val contentUri = when (parts[0]) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    return queryDataColumn(context, contentUri, "_id=?", arrayOf(parts.getOrElse(1) { "" }))
                }
            }
            return null
        }
        if ("content".equals(scheme, ignoreCase = true)) return queryDataColumn(context, uri, null, null)
        return null
    }

    /** A readable file path for the Uri: its own file when there is one, else a copy in the cache. */
    @JvmStatic
    fun getUriRealPath(context: Context, uri: Uri): String? {
        val path = try {
            getPath(context, uri)
        } catch (e: Exception) {
            null
        }
        if (!path.isNullOrEmpty() && File(path).canRead()) return path
        return FileUtil.getFile(context, uri)?.absolutePath ?: path
    }

    @JvmStatic
    fun pixelFromDip(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    @JvmStatic
    fun toHtml(html: String?): Spanned = Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun hasHTMLTags(text: String?): Boolean =
        text != null && Regex("<\\s*/?\\s*[a-zA-Z][^>]*>").containsMatchIn(text)

    /** Logs the web view cookies of the shop host under tag. */
    @JvmStatic
    fun debugLogCookie(tag: String?) {
        val host = ServerConfig.getHostHttpsUrl()
        Logger.d("debugLogCookie", "$tag : $host : " + CookieManager.getInstance().getCookie(host))
    }

    /**
     * Plays a live campaign (ck) in the ShopLive player, as the signed-in user when tokenId is
     * given; isPreview shows the preview window instead, whose tap runs onPreviewClick.
     */
    @JvmStatic
    @JvmOverloads
    fun playShopLive(
        activity: Activity, ck: String?, tokenType: String?, tokenId: String?, tokenName: String?,
        option: Bundle?, accessKey: String?, isPreview: Boolean, onPreviewClick: View.OnClickListener? = null
    ) {
        if (TextUtils.isEmpty(ck)) return
        Logger.d(TAG, "playShopLive ck=$ck tokenType=$tokenType user=$tokenName preview=$isPreview")
        if (!TextUtils.isEmpty(accessKey)) ShopLive.setAccessKey(accessKey)
        ShopLive.setAuthToken(tokenId ?: "")
        val data = ShopLivePlayerData(ck)
        data.setKeepWindowStateOnPlayExecuted(option?.getBoolean("keepWindowStateOnPlayExecuted", false) ?: false)
        if (isPreview) {
            ShopLive.showPreviewPopup(activity, data, onPreviewClick)
        } else {
            ShopLive.play(activity, data)
            (activity as? BaseStackActivity)?.let { it.isShopliveRunning = true; it.shopliveCampaignKey = ck }
        }
    }

    private fun queryDataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
        return try {
            context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)?.use { c ->
                val index = c.getColumnIndex("_data")
                if (index >= 0 && c.moveToFirst()) c.getString(index) else null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "queryDataColumn: " + e.message)
            null
        }
    }
}
