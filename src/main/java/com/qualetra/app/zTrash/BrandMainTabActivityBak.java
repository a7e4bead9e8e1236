/*
 * Runs a brand screen that starts as a single inherited web view and switches to a pager of tab
 * web fragments, with swiping turned off, once the navigation bar reports status 1 with at least
 * one tab. A non-null webView marks single-page mode. In that mode script calls, scroll-to-top,
 * reload, brand reopen, base URL and URL changes go to the base class; otherwise they go to the
 * SubFragment at selectedTabPosition. The switch destroys and nulls the web view, creates the
 * pager if needed and gives it the tab list. Other statuses release the pager, but only while the
 * web view still exists.
 */
package com.qualetra.app.zTrash;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beanpole.R;
import com.google.android.material.tabs.TabLayout;
import com.qualetra.app.MainApplication;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.base.BaseWebFragment;
import com.qualetra.app.fragment.SubFragment;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.widgets.CustomViewPager;
import pager.TabPagerAdapter;
import events.HomeTabEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BrandMainTabActivityBak extends BaseWebviewActivity {

    private final String logTag = "BrandMainTabActivity";

    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int selectedTabPosition = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_brand_t_main;
    }

    @Override
    protected void initView() {
        super.initView();
        // The pager is built during initView even in single-page mode, so tab mode may already
        // have one when the switch happens.
        initViewPager();
    }

    private void initViewPager() {
        Logger.i(logTag, "++ initViewPager()");
        viewPager = (CustomViewPager) findViewById(R.id.pager_content);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setPagingEnabled(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setBaseUrl(currentPageUrl);
        viewPager.setAdapter(pagerAdapter);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(gnbLayout.getTabLayout());
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectedTabPosition = 0;
    }

    /**
     * Hides the pager and drops the pager, adapter and listener references, so the next switch to
     * tab mode goes through initViewPager and builds new ones.
     */
    private void releaseViewPager() {
        Logger.i(logTag, "++ releaseViewPager()");
        if(viewPager != null) {
            viewPager.setVisibility(View.GONE);
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager = null;
        }

        if(pagerAdapter != null) {
            pagerAdapter = null;
        }

        if(pageChangeListener != null) {
            pageChangeListener = null;
        }

    }

    private SubFragment getSubFragment() {
        Logger.i(logTag, "++ getSubFragment()");
        Logger.d(logTag, ">> getSubFragment() selectedTabPosition = " + selectedTabPosition);
        // A fragment is returned only for an index within the adapter's page count. Otherwise the
        // result is null.
        if (pagerAdapter != null && selectedTabPosition >= 0) {
            Logger.d(logTag, ">> mPagerAdapter.getCount() = " + pagerAdapter.getCount());
            if (selectedTabPosition < pagerAdapter.getCount()) {
                Fragment fragment = pagerAdapter.getFragment(selectedTabPosition);
                // to avoid NullPointerException
                if (fragment instanceof SubFragment) {
                    Logger.d(logTag, "-- return fragment");
                    return (SubFragment) fragment;
                }
            }
            Logger.i(logTag, "-- return null, getSubFragment");
        }

        return null;
    }

    @Override
    public void runJavaScript(String function) {
        Logger.i(logTag, "++ loadScript()");
        Logger.d(logTag, ">> function : " + function);

        if(TextUtils.isEmpty(function))
            return;

        // While the single web view exists, the script goes to it through the base class.
        // Otherwise it goes to the current tab fragment.
        if(webView != null) {
            super.runJavaScript(function);
        } else {
            BaseWebFragment baseWebFragment = getSubFragment();

            if(baseWebFragment != null)
                baseWebFragment.loadScript(function);
        }
    }

    @Override
    protected void onGnbStatus(int status) {
        Logger.i(logTag, "++ makeTabAndContent()");
        Logger.d(logTag, ">> status : " + status);

        // The test_image background marks which branch was reached: one drawable on entry, and a
        // second once a non-empty tab list is found.
        findViewById(R.id.test_image).setBackgroundResource(R.drawable.aa);

        // every status other than 1 drops the tab pager, unless the tabs have replaced the web view
        if(status != 1) {
            if(webView != null) releaseViewPager();
            return;
        }

        if(gnbLayout != null && gnbLayout.getMainTabs() != null) {
            int tabSize = gnbLayout.getMainTabs().size();
            Toast.makeText(this, "Tab 갯수 : " + tabSize, Toast.LENGTH_SHORT).show();
            // An empty tab list is treated like a status other than 1.
            if(tabSize == 0) {
                if(webView != null) releaseViewPager();
                return;
            }

            findViewById(R.id.test_image).setBackgroundResource(R.drawable.bb);

            // The web view is stopped, hidden and destroyed before being nulled. From then on,
            // webView being null sends every other method to the tab fragments.
            if(webView != null) {
                webView.stopLoading();
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView = null;
            }

            // After releaseViewPager the pager is null and must be rebuilt before tabs can be set.
            if(viewPager == null) {
                Logger.i(logTag, "++ Tab 이 있는 화면으로 화면 전환");
                initViewPager();
            }

            setViewPagerItems(gnbLayout.getMainTabs());
        }
    }

    @Override
    protected void onScrollTop() {
        Logger.i(logTag, "++ moveScrollTop()");

        if(webView != null) {
            super.onScrollTop();
        } else {
            BaseWebFragment baseWebFragment = getSubFragment();

            if(baseWebFragment != null) {
                baseWebFragment.moveScrollTop();
            }

            // In tab mode the navigation bar is shown again after scrolling to the top.
            setVisibleGnb(true);
        }

    }

    private void setViewPagerItems(ArrayList<MainTabs> tabs) {
        Logger.i(logTag, "++ setViewPagerItems()");
        if (pagerAdapter != null) {
            pagerAdapter.setTabs(tabs);
        }
    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs mainTabs) {
        Logger.i(logTag, "++ onGnbTabSelected()");

        // The pager may be null after a release, but the position is still recorded.
        if(viewPager != null)
            viewPager.setCurrentItem(position);

        selectedTabPosition = position;

        if(fnbLayout != null) {
            SubFragment subFragment = getSubFragment();
            int scrollY = -1;

            if(subFragment != null)
                scrollY = subFragment.getWebScrollY();

            fnbLayout.refresh();
            fnbLayout.updateScrollPosition(scrollY);
        }
    }

    @Override
    public boolean handleAppScheme(String newUrl) {
        // Always reports the app scheme as not handled here.
        return false;
    }

    @Override
    public boolean handleRedirectUrl(WebView view, String newUrl) {
        return false;
    }

    @Override
    public boolean handleOverrideUrl(WebView view, String newUrl) {
        return false;
    }

    @Override
    public void openBrandUrl(String currentUrl) {
        Logger.i(logTag, "++ reloadUrl()");
        Logger.d(logTag, ">> url : " + currentUrl);

        // In single-page mode the base class reopens the URL. In tab mode the URL is not used; the
        // navigation bar is shown and the tab screen is reset.
        if(webView != null) {
            super.openBrandUrl(currentUrl);
        } else {
            setVisibleGnb(true);
            reloadTabScreen();
        }
    }

    @Override
    public String reloadView() {
        Logger.i(logTag, "++ reloadView()");

        if(webView != null) {
            // The base result is discarded. This method always returns currentPageUrl.
            super.reloadView();
        } else {
            BaseWebFragment baseWebFragment = getSubFragment();
            if (baseWebFragment != null) {
                baseWebFragment.reloadView();
            }
        }

        return currentPageUrl;
    }

    private void reloadTabScreen() {
        Logger.i(logTag, "++ reloadTabScreen()");

        // isMoveFirstTab(true) is evaluated as part of the log argument, so it runs whenever this
        // method does.
        Logger.d(logTag, "Go Home Tab - " + isMoveFirstTab(true));

        HomeTabEvent tabEvent = new HomeTabEvent();
        // A HomeTabEvent with goHome set to true is posted on the default EventBus.
        tabEvent.setGoHome(true);

        EventBus.getDefault().post(tabEvent);

        if(fnbLayout != null) {
            // The footer bar takes currentPageUrl only when the application does not report it as
            // fixed.
            if (!MainApplication.sharedManager().isFnbFixed())
                fnbLayout.setCurrentUrl(currentPageUrl);
            Logger.d(">> fnbLayout.show();");
            fnbLayout.show();
        }

        // All open popups are closed as the last step of the reset.
        closeAllPopup(true);

    }

    @Override
    public String getBaseUrl() {
        Logger.i(logTag, "++ getCurrentWebViewUrl()");

        if(webView != null)
            return super.getBaseUrl();

        // In tab mode this is currentPageUrl, not the current tab's URL.
        return currentPageUrl;
    }

    @Override
    public void changeUrl(final String url) {
        Logger.i(logTag, "++ changeUrl()");
        Logger.d(logTag, ">> url : " + url);

        // In single-page mode the base class handles the URL. In tab mode the same path-based
        // routing to event, community, detail or general pages applies.
        if(webView != null) {
            super.changeUrl(url);
        } else if(url.contains("/i/") && Uri.parse(url).getPath().contains("/i/"))
            PageNavigator.openBigEventScreen(this, url, currentPageUrl);
        else if(url.contains("/community") && Uri.parse(url).getPath().contains("/community"))
            PageNavigator.openCommunityScreen(hostActivity, url, referrer == null ? currentPageUrl : referrer);
        else if(Uri.parse(url).getPath().contains("good") &&
                Uri.parse(url).getLastPathSegment().equalsIgnoreCase("good")) {
            PageNavigator.openDetailScreen(hostActivity, url, referrer == null ? currentPageUrl : referrer);
        }
        else {
            PageNavigator.openPage(this, url, false, forceReload, currentPageUrl);
        }

    }

    @Override
    public void onBackPressed() {
        Logger.i(logTag, "++ onBackPressed()");

        // A press that handleBackPress consumes does not reach the default back handling.
        if (handleBackPress())
            return;

        super.onBackPressed();
    }

}
