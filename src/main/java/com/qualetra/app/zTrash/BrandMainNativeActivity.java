/*
 * Hosts a tabbed brand screen in which each main tab is a page of a pager of web fragments that
 * cannot be swiped, driven by the navigation bar inherited from BaseGnbActivity. The navigation
 * bar's status callback gives the tab list to the adapter. Selecting a tab moves the pager and
 * records selectedTabPosition, which getSubFragment uses to find the current web fragment. Script
 * calls, scroll-to-top, reload, URL lookup and the web view's lifecycle handling go to that
 * fragment whenever it exists. Scan results and web-view events arrive through onActivityResult
 * and the EventBus and mostly end in changeUrl, which picks a target screen from the URL path.
 */
package com.qualetra.app.zTrash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beanpole.R;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.rxrelay3.PublishRelay;
import com.qualetra.app.ServerConfig;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.activity.BaseGnbActivity;
import com.qualetra.app.barcode.SearchBarcodeActivity;
import com.qualetra.app.base.BaseWebFragment;
import com.qualetra.app.fragment.SubFragment;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.widgets.CustomViewPager;
import pager.TabPagerAdapter;
import events.WebViewEvent;
import rxbus.RxBus;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class BrandMainNativeActivity extends BaseGnbActivity {

    private final String logTag = "NBrand";

    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Index of the tab last chosen in onMainTabSelected. getSubFragment returns null unless this
     * lies between zero and the adapter's count minus one, so a value left over after the tab list
     * shrinks gives null rather than a fragment lookup.
     */
    private int selectedTabPosition = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_brand_n_main;
    }

    @Override
    protected void closeWithResult(Intent intent) {
        // A non-null intent is returned as RESULT_OK and the screen closes through
        // finishWithResult. A null intent takes the animated close instead, with no result set
        // here.
        super.closeWithResult(intent);
        Logger.i(logTag, "++ closeActivity()");

        if (intent != null) {
            setResult(RESULT_OK, intent);
            finishWithResult(intent);
        } else {
            closeWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(logTag, "================================================================================");
        Logger.i(logTag, "++ onCreate()");

        super.onCreate(savedInstanceState);

        Logger.d(logTag, ">> onCreate() forceReload : " + forceReload);
        Logger.d(logTag, ">> onCreate() reloadScreen : " + reloadScreen);

        initialize();
        // Loads the screen for currentPageUrl. reloadCurrentPage repeats this exact call with the
        // same three flags.
        requestData(currentPageUrl, true, true, true);
    }
    @Override
    protected void initView() {
        Logger.i(logTag, "++ initView()");

        super.initView();

        viewPager = (CustomViewPager) findViewById(R.id.pager_content);
        // Swiping is turned off, so pages change only through onMainTabSelected and
        // selectedTabPosition always matches the page shown.
        viewPager.setPagingEnabled(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The base URL is given to the adapter before it is attached to the pager.
        pagerAdapter.setBaseUrl(currentPageUrl);
        viewPager.setAdapter(pagerAdapter);
        // Pager page changes are mirrored onto the navigation bar's TabLayout. The listener is
        // kept in a field so that onDestroy can remove it.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(gnbLayout.getTabLayout());
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectedTabPosition = 0;
    }

    private void initialize() {
        Logger.i(logTag, "++ initialize()");

        if (BaseActivity.isCookieCheck)
            AppUtils.debugLogCookie("onCreate");

        // Creates the CookieSyncManager singleton, which onPause later needs through getInstance
        // to sync cookies.
        CookieSyncManager.createInstance(this);

        // The cart badge starts at zero for this screen.
        updateCartCount(0);

    }

    private SubFragment getSubFragment() {
        Logger.i(logTag, "++ getSubFragment()");
        Logger.d(logTag, ">> getSubFragment() selectedTabPosition = " + selectedTabPosition);
        if(pagerAdapter == null) {
            Logger.e(logTag, "adapter == null");
        }

        Logger.d(logTag, ">> selectedTabPosition = " + selectedTabPosition);
        Logger.d(logTag, ">> mPagerAdapter.getCount() = " + pagerAdapter.getCount());

        // Looks up a fragment only for an index within the adapter's current page count.
        if (selectedTabPosition >= 0 && pagerAdapter != null && selectedTabPosition < pagerAdapter.getCount()) {
            Fragment fragment = pagerAdapter.getFragment(selectedTabPosition);

            // to avoid NullPointerException
            if (fragment instanceof SubFragment) {
                Logger.d(logTag, "-- return fragment");
                return (SubFragment) fragment;
            } else {
                Logger.d(logTag, ">> fragment is not SubFragment");
            }
        }

        Logger.d(logTag, "-- return null, getSubFragment");

        return null;
    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs mainTabs) {
        Logger.d(logTag, "++ onGnbTabSelected() position = " + position);
        viewPager.setCurrentItem(position);
        selectedTabPosition = position;

        if(fnbLayout != null) {
            SubFragment subFragment = getSubFragment();
            // Stays -1 when the selected page is not a SubFragment, and is passed to updateScrollPosition
            // as is.
            int scrollY = -1;

            if(subFragment != null)
                scrollY = subFragment.getWebScrollY();

            // The footer bar is refreshed and then given the scroll offset of the newly selected
            // tab's web view, which is read after selectedTabPosition has been updated above.
            fnbLayout.refresh();
            fnbLayout.updateScrollPosition(scrollY);
        }
    }

    @Override
    public void runJavaScript(String function) {
        Logger.i(logTag, "++ loadScript()");

        // An empty or null script is dropped before any fragment lookup.
        if(TextUtils.isEmpty(function)) {
            Logger.e(logTag, "-- return function null or empty");
            return;
        }

        // When no current tab holds a SubFragment, the script is silently not run.
        BaseWebFragment baseWebFragment = getSubFragment();

        if(baseWebFragment != null)
            baseWebFragment.loadScript(function);
    }

    @Override
    protected void onGnbStatus(int status) {
        Logger.i(logTag, "++ makeTabAndContent()");
        if (pagerAdapter != null) {
            // The status value is not examined. Every status callback pushes the navigation bar's
            // current tab list into the adapter.
            pagerAdapter.setTabs(gnbLayout.getMainTabs());
        }
    }

    @Override
    protected void onScrollTop() {
        Logger.d(logTag, "++ moveScrollTop()");

        BaseWebFragment baseWebFragment = getSubFragment();

        if(baseWebFragment != null) {
            baseWebFragment.moveScrollTop();
        }
    }

    @Override
    public void reloadCurrentPage() {
        Logger.e(logTag, "++ reloadScreen()");

        // Called for its side effect of reloading the current tab's web view. The returned URL is
        // discarded, and the request below uses currentPageUrl.
        reloadView();
        Logger.d(logTag, ">> reloadScreen() currentPageUrl : " + currentPageUrl);

        requestData(currentPageUrl, true, true, true);
    }

    @Override
    public void openBrandUrl(String currentUrl) {

    }

    /**
     * Reloads the current tab's web view and returns that view's URL. Falls back to
     * currentPageUrl when there is no SubFragment.
     */
    @Override
    public String reloadView() {
        Logger.e(logTag, "++ reloadView()");

        String currentUrl = currentPageUrl;

        BaseWebFragment baseWebFragment = getSubFragment();
        if(baseWebFragment != null) {
            baseWebFragment.reloadView();
            currentUrl = baseWebFragment.getCurrentUrl();
        }

        return currentUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(logTag, "++ onActivityResult() requestCode = " + requestCode);

        Logger.d(logTag, "++++++++++++++++++ onActivityResult : (int requestCode, int resultCode, Intent data) ******************\n / "
                + requestCode + " / " + resultCode + " / " + data + " / " + (data == null ? "null" : data.getExtras() + " / " +data.getData() ));

        // result of the barcode scanner
        if (requestCode == 9999) {
            // Spaces are removed from SCAN_RESULT. The mode extra, defaulting to 0, selects how
            // the scan becomes a URL or a script call, and modes matching no case do nothing.
            if (resultCode == RESULT_OK && data != null) {
                String contents = data.getStringExtra("SCAN_RESULT");
                contents = contents.replace(" ", "");
                int mode = data.getIntExtra("mode", 0);
                switch (mode) {
                    case SearchBarcodeActivity.SEARCH:
                        Logger.i(logTag, "++ case SearchBarcodeActivity.SEARCH:");
                        try {
                            // A scan that is itself an http or https link on the shop.example host
                            // opens directly. Any other value, including an empty one, is
                            // URL-encoded into the barcode search URL ending in /sapView. For
                            // example, the scan "8801 234" becomes 8801234 and opens
                            // SEARCH_BARCODE_URL + "8801234/sapView".
                            if (!TextUtils.isEmpty(contents) && isShopUrl(contents)) {
                                changeUrl(contents);
                            } else {
                                changeUrl(ServerConfig.SEARCH_BARCODE_URL + URLEncoder.encode(contents, "UTF-8") + "/sapView");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchBarcodeActivity.STORE_BARCODE:
                        // 매장 바코드 스캔 경우
                        Logger.i(logTag, "++ case SearchBarcodeActivity.STORE_BARCODE:");
                        // The query prefix is encoded together with the code, so ?, = and & reach
                        // INSTORE_BARCODE_URL as percent escapes. For example, code 123 becomes
                        // "%3Fauth%3Dy%26sap_god_no%3D123".
                        String prevStrCode = "?auth=y&sap_god_no=";
                        String strCode = prevStrCode + contents;
                        try {
                            strCode = URLEncoder.encode(strCode, "UTF-8");
                            changeUrl(ServerConfig.INSTORE_BARCODE_URL + strCode);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchBarcodeActivity.STORE_QRCODE:
                        // 매장 QR 스캔 경우
                        Logger.i(logTag, "++ case SearchBarcodeActivity.STORE_QRCODE:");
                        Logger.d(logTag, "@@@stamp" + contents);
                        try {
                            // The QR text is encoded as a whole and appended directly to
                            // INSTORE_QRCODE_URL.
                            contents = URLEncoder.encode(contents, "UTF-8");
                            changeUrl(ServerConfig.INSTORE_QRCODE_URL + contents);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SearchBarcodeActivity.INSTORE_SEARCH:
                        try {
                            Logger.d(logTag, "URLEncoder.encode(contents, \"UTF-8\") = " + URLEncoder.encode(contents, "UTF-8"));
                            // The scan is URL-encoded before being placed inside single quotes.
                            // URLEncoder turns a quote into %27, so a quote in the scan cannot end
                            // the JavaScript string literal.
                            runJavaScript("barcodeCallback('" + URLEncoder.encode(contents, "UTF-8") + "');");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A result from any other request refreshes the current tab's fragment, if one exists.
            SubFragment subFragment = getSubFragment();
            if (subFragment != null) {
                subFragment.refresh();
            }
        }

    }

    private static boolean isShopUrl(String value) {
        Uri uri = Uri.parse(value);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null)
            return false;
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
            return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("shop.example") || host.endsWith(".shop.example");
    }

    @Override
    public void onBackPressed() {
        Logger.d(logTag, "++ onBackPressed()");

        // A press that handleBackPress consumes does not reach the default back handling.
        if (handleBackPress())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.i(logTag, "++ onDestroy()");

        // Must run before the adapter is cleared and nulled below, because the fragment is found
        // through the adapter.
        BaseWebFragment baseWebFragment = getSubFragment();
        if(baseWebFragment != null) {
            baseWebFragment.releaseWebView();
        }

        if(viewPager != null) {
            if(pageChangeListener != null)
                viewPager.removeOnPageChangeListener(pageChangeListener);

            // Detaching the adapter from the pager comes before the adapter's own clear.
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if(pagerAdapter != null) {
            pagerAdapter.clear();
            pagerAdapter = null;
        }

        final RxBus.RxBusCompanion companion = RxBus.Companion;

        // Replaces the RxBus companion's publisher and subject with new relays, so subscribers
        // still attached to the old relays receive nothing that is posted later through the
        // companion.
        companion.setPublisher(PublishRelay.create());
        companion.setSubject(PublishRelay.create());
    }

    @Override
    protected void onPause() {
        Logger.i(logTag, "++ onPause()");

        // EventBus registration lasts from onResume to onPause, so onEvent only runs while the
        // screen is in the foreground.
        EventBus.getDefault().unregister(this);
        // Flushes web-view cookies to storage before the screen leaves the foreground.
        CookieSyncManager.getInstance().sync();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(logTag, "++ onResume()");

        try {
            // The isRegistered check stops a second register call on a repeated resume.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseWebFragment baseWebFragment = getSubFragment();
        if(baseWebFragment != null) {
            baseWebFragment.resumeWebView();
        }
    }

    /**
     * Called by the EventBus for each posted WebViewEvent while this activity is registered. The
     * URL cases read data under KEY_URL and act only when the value is a String. Event types
     * without a case are ignored.
     */
    public void onEvent(WebViewEvent webViewEvent) {

        Logger.d(logTag, "++ onEvent()");

        if (BaseActivity.isDebug)
            Logger.d(logTag, "===> webview evnet type : " + webViewEvent.type);
        switch (webViewEvent.type) {
            case TYPE_OPENURL_WITH_EXTERNAL: {
                Object webKey = webViewEvent.data.get(WebViewEvent.WebViewEventKey.KEY_URL);
                if (webKey instanceof String) {
                    String url = webKey.toString();
                    PageNavigator.openWebExternal(this, url);
                }

            }break;

            case TYPE_OPENURL: {
                Object webKey = webViewEvent.data.get(WebViewEvent.WebViewEventKey.KEY_URL);
                if (webKey instanceof String) {
                    String url = webKey.toString();
                    changeUrl(url);
                }

            } break;

            case TYPE_SCHEME: {

                Object webKey = webViewEvent.data.get(WebViewEvent.WebViewEventKey.KEY_URL);
                if (webKey instanceof String) {
                    String url = webKey.toString();
                    handleWebToApp(url);
                }

            } break;
            case TYPE_NOTISET: {
                Logger.d(logTag, "==> webview :: WebViewEvent : case TYPE_NOTISET == webViewEvent.type : " + webViewEvent.type);
                Logger.d(logTag, "==> webview :: WebViewEvent : Load JavaScript ('javascript:fn_appPushCheck('Y or N') : console.log(fn_appPushCheck) :\n");
                // The stored push-agreement value is inserted unquoted as the argument to the
                // page's fn_appPushCheck function.
                runJavaScript("console.log(fn_appPushCheck);");
                runJavaScript("fn_appPushCheck(" + PreferenceManager.sharedManager(this).getPushAgree() + ");");

            } break;
        }
    }

    /**
     * Returns the current tab's URL, or an empty string when no tab fragment exists.
     */
    @Override
    public String getBaseUrl() {
        Logger.i(logTag, "++ getCurrentWebViewUrl()");

        BaseWebFragment baseWebFragment = getSubFragment();
        if(baseWebFragment != null) {
            return baseWebFragment.getCurrentUrl();
        }

        return "";
    }

    @Override
    public void changeUrl(final String url) {
        Logger.i(logTag, "++ changeUrl()");
        Logger.d(logTag, ">> changeUrl() url = " + url);

        if(url.contains("/i/") && Uri.parse(url).getPath().contains("/i/"))
            PageNavigator.openBigEventScreen(this, url, currentPageUrl);
        else if(url.contains("/community") && Uri.parse(url).getPath().contains("/community"))
            PageNavigator.openCommunityScreen(hostActivity, url, referrer == null ? currentPageUrl : referrer);
        else if(Uri.parse(url).getPath() != null && Uri.parse(url).getPath().contains("good") &&
                Uri.parse(url).getLastPathSegment().equalsIgnoreCase("good")) {
            PageNavigator.openDetailScreen(hostActivity, url, referrer == null ? currentPageUrl : referrer);
        }
        else {
            PageNavigator.openPage(this, url, false, forceReload, currentPageUrl);
        }

    }

}
