package com.qualetra.app

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.beanpole.R
import com.qualetra.app.barcode.SearchBarcodeActivity
import com.qualetra.app.utils.AnalyticsTracker
import com.qualetra.app.utils.AppUtils
import com.qualetra.app.utils.Logger
import com.qualetra.app.utils.PermissionUtil
import com.qualetra.app.webview.util.MWebview
import com.qualetra.app.widgets.gnb.GnbLayout
import org.json.JSONObject

/**
 * The page screens' base: the page state (one field per value, filled from the launch intent
 * before the subclasses' onCreate reads it), dialogs, the barcode scanner start and the close paths.
 */
abstract class BaseStackActivity : BaseActivity() {

    /** Refreshes a count the page changed (the GNB cart badge). */
    fun interface CountUpdater {
        fun refreshCount()
    }

    /** This activity, for the calls that want a Context. */
    @JvmField val hostActivity: Context = this
    /** The page web view (R.id.webview). */
    @JvmField var webView: MWebview? = null
    /** The URL of the page shown: the launch "url" at first, then each page started. */
    @JvmField var currentPageUrl: String = ""
    /** The page this screen was opened from. */
    @JvmField var referrer: String? = null
    /** The next page opened from here must reload. */
    @JvmField var forceReload = false
    /** Back returns RESULT_OK with key_reload_screen. */
    @JvmField var reloadScreen = false
    @JvmField var redirectUrl: String? = null
    /** Opened as a login redirect: back returns key_redirect_auth. */
    @JvmField var redirectAuth = false
    /** The screen that opened this one finished itself, so this one opens the target. */
    @JvmField var finishedWithResult = false
    @JvmField var brandShopId: String? = null
    @JvmField var brandShopNo: String? = null
    @JvmField var dspCategoryNo: String? = null
    @JvmField var isShopliveRunning = false
    @JvmField var isShopliveLogin = false
    @JvmField var shopliveAccessKey: String? = null
    @JvmField var shopliveCampaignKey: String? = null
    @JvmField var shopLiveOption: Bundle? = null
    @JvmField var lnbTag: String = "lnb_fragment"
    @JvmField var screenName: String? = javaClass.simpleName
    @JvmField var introScreenName: String? = "Intro"
    @JvmField var pageScreenName: String? = javaClass.simpleName
    @JvmField var countUpdater: CountUpdater? = CountUpdater {
        (findViewById<View>(R.id.gnb_layout) as? GnbLayout)?.updateCartCount()
    }

    private var refreshPending = false
    private var barcodeMode = SearchBarcodeActivity.SEARCH
    private var barcodeTitle: String? = null
    private var barcodeShopId: String? = null
    private var barcodeBrandId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyIntent(intent)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        initLayout()
    }

    /** Runs after each setContentView. */
    protected open fun initLayout() {
        if (webView == null) {
            webView = findViewById<View>(R.id.webview) as? MWebview
        }
    }

    /** Takes the page URL, referrer and flags of a launch intent. */
    open fun applyIntent(intent: Intent?) {
        if (intent == null) return
        intent.getStringExtra(EXTRA_URL)?.let { url ->
            currentPageUrl = url
            val uri = Uri.parse(url)
            if (uri.isHierarchical) {
                brandShopId = uri.getQueryParameter("brndShopId")
                brandShopNo = uri.getQueryParameter("brndShopNo")
                dspCategoryNo = uri.getQueryParameter("dspCtgryNo")
            }
        }
        if (intent.hasExtra(EXTRA_REFERRER)) referrer = intent.getStringExtra(EXTRA_REFERRER)
        forceReload = intent.getBooleanExtra(EXTRA_FORCE_RELOAD, forceReload)
        redirectAuth = intent.getBooleanExtra(EXTRA_REDIRECT_AUTH, redirectAuth)
        finishedWithResult = intent.getBooleanExtra(EXTRA_FINISHED, finishedWithResult)
    }

    /** The URL actually loaded for a requested one (relative paths get the host). */
    open fun buildLoadUrl(url: String?): String = AppUtils.makeHostUrl(url)

    abstract fun runJavaScript(script: String?)

    /** Closes the screen; subclasses set the result and finish (or fall back to closeWithAnimation). */
    protected open fun closeWithResult(intent: Intent?) {
        AppUtils.hideSoftKeypad(this, currentFocus)
    }

    open fun onPopupClosed() {
        Logger.d("++ onPopupClosed()")
    }

    open fun needsRefresh(): Boolean = refreshPending

    open fun setRefreshPending(pending: Boolean) {
        refreshPending = pending
    }

    /** The login screen opened as a redirect was left without login: leave the page that asked. */
    open fun handleRedirectAuth() {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else closeWithResult(null)
    }

    fun sendScreenName(name: String?, extra: String?) {
        if (TextUtils.isEmpty(name)) return
        AnalyticsTracker.event_pageview(if (TextUtils.isEmpty(extra)) name else "$name/$extra")
    }

    @JvmOverloads
    fun showListDialog(
        title: String?,
        items: Array<String>,
        listener: DialogInterface.OnClickListener?,
        negativeAction: (() -> Unit)? = null
    ) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setItems(items, listener)
            .setNegativeButton(R.string.cancel) { _, _ -> negativeAction?.invoke() }
            .setOnCancelListener { negativeAction?.invoke() }
            .create()
        showManagedDialog(dialog)
    }

    /** Two-button alert: the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    fun showConfirmDialog(title: String?, message: String?, positiveText: String?, negativeText: String?,
                          listener: DialogInterface.OnClickListener?) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText, listener)
            .setNegativeButton(negativeText, listener)
            .create()
        showManagedDialog(dialog)
    }

    fun showNetworkErrorDialog() {
        showConfirmDialog(getString(R.string.alert_title), getString(R.string.base_network_error),
            getString(R.string.base_retry), getString(R.string.close)) { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) recreate() else exitApp()
        }
    }

    fun showErrorAlert(message: String?) {
        showDialog(getString(R.string.alert_title), message, getString(R.string.confirm), true) { d, _ -> d.dismiss() }
    }

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMyBrandResult(isMyBrand: Boolean, resultMsg: String?) {
        showToast(if (!TextUtils.isEmpty(resultMsg)) resultMsg
            else getString(if (isMyBrand) R.string.base_my_brand_added else R.string.base_my_brand_removed))
    }

    fun exitApp() {
        finishAffinity()
    }

    fun showJsAlert(context: Context?, message: String?, result: JsResult) {
        val dialog = AlertDialog.Builder(context ?: this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.confirm) { _, _ -> result.confirm() }
            .create()
        showManagedDialog(dialog)
    }

    fun showJsConfirm(context: Context?, message: String?, result: JsResult) {
        val dialog = AlertDialog.Builder(context ?: this)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> result.confirm() }
            .setNegativeButton(R.string.cancel) { _, _ -> result.cancel() }
            .setOnCancelListener { result.cancel() }
            .create()
        showManagedDialog(dialog)
    }

    fun showJsPrompt(context: Context?, message: String?, defaultValue: String?, result: JsPromptResult) {
        val input = EditText(context ?: this)
        input.setText(defaultValue)
        val dialog = AlertDialog.Builder(context ?: this)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ -> result.confirm(input.text.toString()) }
            .setNegativeButton(R.string.cancel) { _, _ -> result.cancel() }
            .setOnCancelListener { result.cancel() }
            .create()
        showManagedDialog(dialog)
    }

    /** Scanner modes: 0 search, 1 store barcode, 3 in-store search; result comes back as 9999. */
    protected fun openBarcode(mode: Int, storeTitle: String?) {
        openBarcodeWithIds(mode, storeTitle, null, null)
    }

    /** Mode 2 (store QR / stamp) also carries the shop and brand ids. */
    protected fun openBarcodeWithIds(mode: Int, storeTitle: String?, shopId: String?, brandId: String?) {
        barcodeMode = mode
        barcodeTitle = storeTitle
        barcodeShopId = shopId
        barcodeBrandId = brandId
        if (PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
            openBarcodeScanner()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 2000)
        }
    }

    /** Starts the scanner with the last requested mode (also after the camera permission, 2000). */
    protected fun openBarcodeScanner() {
        val intent = Intent(this, SearchBarcodeActivity::class.java)
        intent.putExtra(SearchBarcodeActivity.EXTRA_SCAN_MODE, barcodeMode)
        intent.putExtra(SearchBarcodeActivity.EXTRA_SCAN_STORE_TITLE, barcodeTitle)
        intent.putExtra(SearchBarcodeActivity.EXTRA_SCAN_SHOPID, barcodeShopId)
        intent.putExtra(SearchBarcodeActivity.EXTRA_SCAN_BRNDID, barcodeBrandId)
        startActivityForResult(intent, 9999)
    }

    // Event barcode results (BarcodeHelper via EventBus) go to the page that asked for them.
    fun handleGetBarcodeSsf(data: Any?) = sendBarcodeResult("getbarcode_ssf_event", data)
    fun handleGetBarcodeBeanpole(data: Any?) = sendBarcodeResult("getbarcode_beanpole_event", data)
    fun handleGetBarcode8sec(data: Any?) = sendBarcodeResult("getbarcode_8sec_event", data)
    fun handleUseBarcodeSsf(data: Any?) = sendBarcodeResult("usebarcode_ssf_event", data)
    fun handleUseBarcodeBeanpole(data: Any?) = sendBarcodeResult("usebarcode_beanpole_event", data)
    fun handleUseBarcode8sec(data: Any?) = sendBarcodeResult("usebarcode_8sec_event", data)

    private fun sendBarcodeResult(host: String, data: Any?) {
        runJavaScript("fn_" + host + "(" + JSONObject.quote(data?.toString() ?: "") + ")")
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_REFERRER = "referrer"
        const val EXTRA_FORCE_RELOAD = "key_force_reload"
        const val EXTRA_REDIRECT_AUTH = "key_redirect_auth"
        const val EXTRA_FINISHED = "key_finished_with_result"
    }
}
