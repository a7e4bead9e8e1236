/*
 * Category product-list screen built on BaseWebviewActivity, using the home screen's layout,
 * returning false from its app-scheme, redirect and override URL hooks and ignoring GNB status
 * changes, so only a GNB tab selection changes what it loads.
 */
package com.qualetra.app.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.network.data.intro.MainTabs;

/**
 * Category product-list page screen. A tab of its GNB loads the tab's page here unless it is the
 * page already shown.
 */
public class CategoryListActivity extends BaseWebviewActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_brand_main;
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
        if (tabItem == null) {
            return;
        }
        String tabUrl = tabItem.getOutptLinkUrl();
        String currentUrl = getBaseUrl();
        if (!TextUtils.isEmpty(tabUrl) && !(currentUrl != null && currentUrl.contains(tabUrl))) {
            changeUrl(tabUrl);
        }
    }
}
