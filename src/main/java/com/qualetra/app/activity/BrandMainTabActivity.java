/*
 * Brand main screen that runs in one of two modes: web mode while the inherited webView is
 * non-null, and tab mode once the web view is destroyed and a pager shows one SubFragment per main
 * tab. onGnbStatus picks the mode from the GNB status and the tab count. From then on
 * runJavaScript, getBaseUrl, reloadView, openBrandUrl, changeUrl and onScrollTop each branch on
 * webView, acting either through the base web view or through the fragment at selectedTabPosition.
 * onCreate starts the flow with requestData, which opens some link URLs straight in the web view.
 */
package com.qualetra.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beanpole.R;
import com.google.android.material.tabs.TabLayout;
import com.qualetra.app.MainApplication;
import com.qualetra.app.base.BaseWebFragment;
import com.qualetra.app.fragment.SubFragment;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.widgets.CustomViewPager;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import events.HomeTabEvent;
import pager.TabPagerAdapter;

public class BrandMainTabActivity extends BaseWebviewActivity {

    private final String logTag = "NBrand";

    private CustomViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Set on the first super.startWebView call and checked before each later one, so the web view
     * is started at most once across requestData and onGnbStatus.
     */
    private boolean webViewStarted = false;
    /**
     * Index of the selected main tab; getCurrentSubFragment reads the pager fragment at this
     * index.
     */
    private int selectedTabPosition = 0;

    /**
     * Returns null unless the adapter exists, the index lies between 0 and count minus one, and
     * that page's fragment is a SubFragment. With three tabs, index 3 fails the range check and
     * gives null.
     */
    private SubFragment getCurrentSubFragment() {
        Fragment fragment;
        Logger.i(logTag, "++ getSubFragment()");
        Logger.d(logTag, ">> getSubFragment() > selectedTabPosition = " + selectedTabPosition);
        if (pagerAdapter != null && selectedTabPosition >= 0) {
            Logger.d(logTag, ">> mPagerAdapter.getCount() = " + pagerAdapter.getCount());
            if (selectedTabPosition < pagerAdapter.getCount()) {
                fragment = pagerAdapter.getFragment(selectedTabPosition);
                if (fragment instanceof SubFragment) {
                    Logger.d(logTag, "-- return fragment");
                    return (SubFragment) fragment;
                }
            }
            Logger.i(logTag, "-- return null, getSubFragment");
            return null;
        }
        return null;
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_brand_t_main;
    }

    @Override
    protected void initWebViewAndListeners() {
        super.initWebViewAndListeners();
        Logger.i(logTag, "++ initWebView()");
    }

    @Override
    protected void initView() {
        super.initView();
        Logger.i(logTag, "++ initView()");
        initViewPager();
    }

    /**
     * Builds the pager for tab mode. The adapter gets currentPageUrl as its base URL at creation,
     * and the TabLayout listener keeps the GNB tab indicator in step with pager page changes. With
     * setPagingEnabled(false) set, the page is moved by onMainTabSelected calling setCurrentItem,
     * and the selection restarts at tab 0.
     */
    private void initViewPager() {
        Logger.i(logTag, "++ initViewPager()");
        viewPager = findViewById(R.id.pager_content);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setPagingEnabled(false);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setBaseUrl(currentPageUrl);
        viewPager.setAdapter(pagerAdapter);

        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(gnbLayout.getTabLayout());
        viewPager.addOnPageChangeListener(pageChangeListener);
        this.selectedTabPosition = 0;
    }

    /**
     * Hides the pager and clears its references. setViewPagerItems and the pager part of
     * onMainTabSelected then do nothing, and getCurrentSubFragment returns null.
     */
    private void releaseViewPager() {
        Logger.i(logTag, "++ releaseViewPager()");
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
            // The listener is removed before the references are dropped, so the released pager no
            // longer drives the GNB tab layout.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (pageChangeListener != null) {
            pageChangeListener = null;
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
    public void runJavaScript(String script) {
        Logger.i(logTag, "++ loadScript()");
        Logger.d(logTag, ">> function : " + script);
        // A null or empty script is dropped. In tab mode the script runs in the selected tab's
        // fragment, and it is dropped when no fragment is found.
        if (TextUtils.isEmpty(script))
            return;

        if (this.webView != null) {
            super.runJavaScript(script);
        } else {
            BaseWebFragment subFragment = getCurrentSubFragment();
            if (subFragment != null) {
                subFragment.loadScript(script);
            }
        }
    }

    @Override
    public String getBaseUrl() {
        Logger.i(logTag, "++ getCurrentWebViewUrl()");
        if (this.webView != null) {
            return super.getBaseUrl();
        } else {
            // In tab mode the web view is gone, so currentPageUrl, the URL requestData loads from,
            // is returned.
            return currentPageUrl;
        }
    }


    /**
     * Reloads the active view as a side effect. Always returns currentPageUrl, and the web-mode super
     * result is discarded.
     */
    @Override
    public String reloadView() {
        Logger.i(logTag, "++ reloadView()");
        if (this.webView != null) {
            super.reloadView();
        } else {
            // In tab mode only the selected tab's fragment reloads; with no fragment, nothing
            // reloads.
            BaseWebFragment subFragment = getCurrentSubFragment();
            if (subFragment != null) {
                subFragment.reloadView();
            }
        }
        return currentPageUrl;
    }


    @Override
    public void openBrandUrl(String reloadUrl) {
        Logger.i(logTag, "++ reloadUrl()");
        Logger.d(logTag, ">> url : " + reloadUrl);
        if (this.webView != null) {
            super.openBrandUrl(reloadUrl);
        } else {
            setVisibleGnb(true);
            reloadTabScreen();


        }
    }

    /**
     * Resets tab mode: posts a HomeTabEvent with goHome set on the default EventBus for its
     * subscribers, shows the FNB when present, and closes every popup through closeAllPopup(true).
     */
    private void reloadTabScreen() {
        Logger.i(logTag, "++ reloadTabScreen()");

        Logger.d(logTag, "Go Home Tab - " + isMoveFirstTab(true));

        HomeTabEvent homeTabEvent = new HomeTabEvent();
        homeTabEvent.setGoHome(true);
        EventBus.getDefault().post(homeTabEvent);


        if (this.fnbLayout != null) {
            // A fixed FNB keeps its current URL; otherwise it follows currentPageUrl.
            if (!MainApplication.sharedManager().isFnbFixed()) {
                fnbLayout.setCurrentUrl(currentPageUrl);
            }
            Logger.d(">> fnbLayout.show();");
            fnbLayout.show();
        }


        closeAllPopup(true);
    }


    /**
     * Left empty so base-class calls to startWebView do nothing here; this class starts the web
     * view only through super.startWebView in requestData and onGnbStatus, guarded by
     * webViewStarted.
     */
    @Override
    protected void startWebView() {
        Logger.i(logTag, "++ startWebView()");
    }

    @Override
    public void changeUrl(String resultUrl) {
        Logger.i(logTag, "++ changeUrl()");
        Logger.d(logTag, ">> changeUrl() > url : " + resultUrl);

        if (this.webView != null) {
            Logger.e(logTag, ">> changeUrl() > webview");
            super.changeUrl(resultUrl);
        } else {
            // Tab mode has no web view to navigate, so the URL opens a new screen chosen by its
            // path. Each check tests the whole string first and then the parsed path, so a match
            // only in the query, as in /a?next=/i/, falls through to the next branch.
            Logger.e(logTag, ">> changeUrl() > viewpager");
            if (resultUrl.contains("/i/") && Uri.parse(resultUrl).getPath().contains("/i/")) {
                PageNavigator.openBigEventScreen(this, resultUrl, currentPageUrl);
            } else if (resultUrl.contains("/community") && Uri.parse(resultUrl).getPath().contains("/community")) {
                // Referer falls back to currentPageUrl when none was set.
                PageNavigator.openCommunityScreen(hostActivity, resultUrl, referrer == null ? currentPageUrl : referrer);
            } else if (Uri.parse(resultUrl).getPath().contains("good") && Uri.parse(resultUrl).getLastPathSegment().equalsIgnoreCase("good")) {
                // A path containing good whose last segment is good in any case, such as
                // /product/GOOD, opens the detail screen; /goods/list does not, since its last
                // segment is list, and it goes to openPage.
                PageNavigator.openDetailScreen(hostActivity, resultUrl, referrer == null ? currentPageUrl : referrer);
            } else {
                PageNavigator.openPage(this, resultUrl, false, forceReload, currentPageUrl);
            }
        }
    }


    @Override
    public void onBackPressed() {
        Logger.i(logTag, "++ onBackPressed()");
        // When handleBackPress reports the press as handled, the default back action is skipped.
        if (handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onGnbStatus(int status) {
        Logger.i(logTag, "++ makeTabAndContent()");
        Logger.d(logTag, ">> status : " + status);
        // Any status other than 1 means web mode. The web view starts once, because webViewStarted
        // blocks repeats, and the pager is torn down. Once the tabs have replaced the web view,
        // they stay.
        if (status != 1) {
            if (this.webView == null) return;
            if (!webViewStarted) {
                Logger.e(logTag, "++ (중요) Webview 시작 > makeTabAndContent() > status != 1");
                super.startWebView();
                webViewStarted = true;
            }
            this.releaseViewPager();
            return;
        }

        // Tab mode needs gnbLayout and its main tab list; if either is null, this status changes
        // nothing.
        if (this.gnbLayout != null && this.gnbLayout.getMainTabs() != null) {
            final int tabSize = this.gnbLayout.getMainTabs().size();
            Logger.d(logTag, ">> (중요) tabSize : " + tabSize);
            // An empty tab list is handled like a non-1 status: web mode, started at most once,
            // with the pager released.
            if (tabSize == 0) {
                if (this.webView == null) return;
                if (!webViewStarted) {
                    Logger.e(logTag, "++ (중요) Webview 시작 > makeTabAndContent() > tabSize == 0");
                    super.startWebView();
                    webViewStarted = true;
                }
                this.releaseViewPager();
                return;
            }

            Logger.e(logTag, "++ (중요) ViewPager 시작");
            // Destroying and nulling the web view is what switches every webView check in this
            // class over to tab mode.
            if (this.webView != null) {
                this.webView.stopLoading();
                this.webView.setVisibility(View.GONE);
                this.webView.destroy();
                this.webView = null;
            }

            // The pager is built only on the first switch; later tab statuses only replace its
            // tabs through setViewPagerItems.
            if (this.viewPager == null) {
                Logger.i(logTag, "++ Tab 이 있는 화면으로 전환");
                this.initViewPager();
            }

            this.setViewPagerItems(this.gnbLayout.getMainTabs());
        }
    }


    private void setViewPagerItems(ArrayList<MainTabs> mainTabs) {
        Logger.i(logTag, "++ setViewPagerItems()");
        if (pagerAdapter != null) {
            pagerAdapter.setTabs(mainTabs);
        }
    }


    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs tabItem) {
        Logger.i(logTag, "++ onGnbTabSelected()");

        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position);
        }

        // Stored before getCurrentSubFragment runs, so the FNB reads the scroll position of the
        // newly selected tab.
        this.selectedTabPosition = position;
        if (fnbLayout != null) {
            SubFragment subFragment = getCurrentSubFragment();
            int scrollY;
            if (subFragment != null) {
                scrollY = subFragment.getWebScrollY();
            } else {
                // -1 is passed to the FNB when the selected tab has no SubFragment.
                scrollY = -1;
            }

            fnbLayout.refresh();
            fnbLayout.updateScrollPosition(scrollY);
        }
    }

    @Override
    protected void onScrollTop() {
        Logger.i(logTag, "++ moveScrollTop()");
        if (this.webView != null) {
            super.onScrollTop();
        } else {
            // In tab mode the selected fragment scrolls to the top, and the GNB is shown again
            // even when no fragment was found.
            BaseWebFragment subFragment = getCurrentSubFragment();
            if (subFragment != null)
                subFragment.moveScrollTop();

            this.setVisibleGnb(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(logTag, "++ onCreate()");
        requestData();
    }

    /**
     * Marks the first data request, then either starts the web view directly or calls the
     * four-argument requestData for currentPageUrl. hasReferer is false only for URLs containing
     * kakao.com/.
     */
    private void requestData() {
        Logger.i(logTag, "++ requestData()");
        isFirstDataRequest = true;
        boolean hasReferer = !currentPageUrl.contains("kakao.com/");
        // 단축/연동 링크는 데이터 요청 없이 웹뷰로 바로 연다
        if (currentPageUrl.contains("/s/")
                || currentPageUrl.contains("/partnerGate/serviceId/")
                || currentPageUrl.contains("/applink/")
                || currentPageUrl.contains("/link/")) {

            Logger.e(logTag, "++ (중요) Webview 시작 > No Request Data ");
            super.startWebView();
            // Marked here too, so a later non-1 status or empty tab list in onGnbStatus does not
            // start the web view again.
            webViewStarted = true;
        } else {
            Logger.d(logTag, ">> requestData url = " + currentPageUrl);
            requestData(currentPageUrl, true, true, hasReferer);

        }
    }
}
