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
import adapter.TabPagerAdapter;
import event.HomeTabEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Works in one of two modes. While the inherited webView exists, most calls go to the base class.
 * Once tabs arrive, the webView is destroyed and calls go to the current tab's fragment.
 */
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
        initViewPager();
    }

    private void initViewPager() {
        Logger.info(logTag, "++ initViewPager()");
        viewPager = (CustomViewPager) findViewById(R.id.pager_content);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setPagingEnabled(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setDetailUrl(loadedDetailUrl);
        viewPager.setAdapter(pagerAdapter);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(gnbLayout.getTabLayout());
        viewPager.addOnPageChangeListener(pageChangeListener);
        selectedTabPosition = 0;
    }

    /**
     * Hides the pager and drops its references. initViewPager builds a fresh pager, adapter and
     * listener if tabs return.
     */
    private void releaseViewPager() {
        Logger.info(logTag, "++ releaseViewPager()");
        if(viewPager != null) {
            viewPager.setVisibility(View.GONE);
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
        Logger.info(logTag, "++ getSubFragment()");
        Logger.debug(logTag, ">> getSubFragment() selectedTabPosition = " + selectedTabPosition);
        // Returns null after releaseViewPager, when the position is out of range, or when the page
        // is not a SubFragment.
        if (pagerAdapter != null && selectedTabPosition >= 0) {
            Logger.debug(logTag, ">> mPagerAdapter.getCount() = " + pagerAdapter.getCount());
            if (selectedTabPosition < pagerAdapter.getCount()) {
                Fragment cpFragment = pagerAdapter.getFragment(selectedTabPosition);
                // to avoid NullPointerException
                if (cpFragment instanceof SubFragment) {
                    Logger.debug(logTag, "-- return fragment");
                    return (SubFragment) cpFragment;
                }
            }
            Logger.info(logTag, "-- return null, getSubFragment");
        }

        return null;
    }

    @Override
    public void runJavaScript(String function) {
        Logger.info(logTag, "++ loadScript()");
        Logger.debug(logTag, ">> function : " + function);

        if(TextUtils.isEmpty(function))
            return;

        // A live webView means single-page mode. Otherwise the script goes to the current tab.
        if(webView != null) {
            super.runJavaScript(function);
        } else {
            BaseWebFragment baseWebFragment = getSubFragment();

            if(baseWebFragment != null)
                baseWebFragment.runScript(function);
        }
    }

    @Override
    protected void onGnbStatus(int status) {
        Logger.info(logTag, "++ makeTabAndContent()");
        Logger.debug(logTag, ">> status : " + status);

        findViewById(R.id.test_image).setBackgroundResource(R.drawable.aa);

        // every status other than 1 drops the tab pager
        if(status != 1) {
            releaseViewPager();
            return;
        }

        if(gnbLayout != null && gnbLayout.getMainTabs() != null) {
            int tabSize = gnbLayout.getMainTabs().size();
            Toast.makeText(this, "Tab 갯수 : " + tabSize, Toast.LENGTH_SHORT).show();
            // An empty tab list also drops the pager and keeps single-page mode.
            if(tabSize == 0) {
                releaseViewPager();
                return;
            }

            findViewById(R.id.test_image).setBackgroundResource(R.drawable.bb);

            // Stopped, hidden and destroyed before being set to null. From then on every webView
            // check takes the tab path.
            if(webView != null) {
                webView.stopLoading();
                webView.setVisibility(View.GONE);
                webView.destroy();
                webView = null;
            }

            // Builds the pager only when it was never built or was released earlier.
            if(viewPager == null) {
                Logger.info(logTag, "++ Tab 이 있는 화면으로 화면 전환");
                initViewPager();
            }

            setViewPagerItems(gnbLayout.getMainTabs());
        }
    }

    @Override
    protected void onScrollTop() {
        Logger.info(logTag, "++ moveScrollTop()");

        if(webView != null) {
            super.onScrollTop();
        } else {
            BaseWebFragment baseWebFragment = getSubFragment();

            if(baseWebFragment != null) {
                baseWebFragment.moveScrollTop();
            }

            setGnbVisible(true);
        }

    }

    private void setViewPagerItems(ArrayList<MainTabs> tabs) {
        Logger.info(logTag, "++ setViewPagerItems()");
        if (pagerAdapter != null) {
            pagerAdapter.setTabs(tabs);
        }
    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs mainTabs) {
        Logger.info(logTag, "++ onGnbTabSelected()");

        // The pager can be null after a release. The position is still recorded.
        if(viewPager != null)
            viewPager.setCurrentItem(position);

        selectedTabPosition = position;

        if(fnbLayout != null) {
            SubFragment subFragment = getSubFragment();
            int index = -1;

            if(subFragment != null)
                index = subFragment.getTabPosition();

            fnbLayout.reset();
            fnbLayout.setCurrentTab(index);
        }
    }

    @Override
    public boolean handleAppScheme(String newUrl) {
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
        Logger.info(logTag, "++ reloadUrl()");
        Logger.debug(logTag, ">> url : " + currentUrl);

        if(webView != null) {
            super.openBrandUrl(currentUrl);
        } else {
            setGnbVisible(true);
            // In tab mode, the brand URL itself is unused. The screen returns to its home tab
            // instead.
            reloadTabScreen();
        }
    }

    @Override
    public String getHomeUrl() {
        Logger.info(logTag, "++ reloadView()");

        if(webView != null) {
            // The base result is discarded. This method always returns loadedDetailUrl.
            super.getHomeUrl();
        } else {
            BaseWebFragment baseWebFragment = getSubFragment();
            if (baseWebFragment != null) {
                baseWebFragment.reloadView();
            }
        }

        return loadedDetailUrl;
    }

    private void reloadTabScreen() {
        Logger.info(logTag, "++ reloadTabScreen()");

        // moveToFirstTab runs inside the log message. Removing this line also stops the move to
        // the first tab.
        Logger.debug(logTag, "Go Home Tab - " + moveToFirstTab(true));

        HomeTabEvent tabEvent = new HomeTabEvent();
        tabEvent.setGoHome(true);

        EventBus.getDefault().post(tabEvent);

        if(fnbLayout != null) {
            // The URL is given to fnbLayout only when no user is logged in.
            if (!MainApplication.sharedManager().isLoggedIn())
                fnbLayout.setUrl(loadedDetailUrl);
            Logger.debug(">> fnbLayout.show();");
            fnbLayout.show();
        }

        closeAllPopup(true);

    }

    @Override
    public String getBaseUrl() {
        Logger.info(logTag, "++ getCurrentWebViewUrl()");

        if(webView != null)
            return super.getBaseUrl();

        // In tab mode this is loadedDetailUrl, not the current tab's URL.
        return loadedDetailUrl;
    }

    @Override
    public void handlePaymentResult(final String url) {
        Logger.info(logTag, "++ changeUrl()");
        Logger.debug(logTag, ">> url : " + url);

        // Routing below applies only in tab mode. In web view mode the base class handles the URL.
        if(webView != null) {
            super.handlePaymentResult(url);
        } else if(url.contains("/i/") && Uri.parse(url).getPath().contains("/i/"))
            PageNavigator.openBigEventScreen(this, url, loadedDetailUrl);
        else if(url.contains("/community") && Uri.parse(url).getPath().contains("/community"))
            PageNavigator.openCommunityScreen(context, url, referrer == null ? loadedDetailUrl : referrer);
        else if(Uri.parse(url).getPath().contains("good") &&
                Uri.parse(url).getLastPathSegment().equalsIgnoreCase("good")) {
            PageNavigator.openDetailScreen(context, url, referrer == null ? loadedDetailUrl : referrer);
        }
        else {
            PageNavigator.openPage(this, url, false, isNeedReloadParameter, loadedDetailUrl);
        }

    }

    @Override
    public void onBackPressed() {
        Logger.info(logTag, "++ onBackPressed()");

        if (handleBackPress())
            return;

        super.onBackPressed();
    }

}
