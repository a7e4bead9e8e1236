/*
 * Brand screen that stays in one web view: selecting a main tab refreshes the FNB with the web
 * view's scroll position and, unless the current page already matches, loads the tab's link URL
 * into the same web view through changeUrl.
 */
package com.qualetra.app.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.Logger;

public class BrandMainWebViewActivity extends BaseWebviewActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_brand_main;
    }

    @Override
    protected void initView() {
        super.initView();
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

    /**
     * GNB status changes need no handling here, as there are no tab pages to build.
     */
    @Override
    protected void onGnbStatus(int status) {
    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs tabItem) {
        if (this.fnbLayout != null) {
            int scrollY = getWebViewScrollY();
            fnbLayout.refresh();
            fnbLayout.updateScrollPosition(scrollY);
        }

        if (tabItem != null) {
            String tabUrl = tabItem.getOutptLinkUrl();

            String currentUrl = this.getBaseUrl();
            Logger.d("currentUrl = " + currentUrl);
            if (!TextUtils.isEmpty(tabUrl) && !TextUtils.isEmpty(currentUrl) && currentUrl.contains(tabUrl)) {
                Logger.d("Same Page!!");
                return;
            }

            this.changeUrl(tabUrl);
        }
    }

}
