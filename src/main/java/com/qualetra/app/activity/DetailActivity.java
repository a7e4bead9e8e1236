/*
 * Detail screen built on the shared web view activity with its own layout; its three URL hooks
 * return false and its GNB status and tab selection callbacks do nothing, leaving all behavior to
 * BaseWebviewActivity.
 */
package com.qualetra.app.activity;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.network.data.intro.MainTabs;

public class DetailActivity extends BaseWebviewActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_detail;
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

    @Override
    protected void onGnbStatus(int status) {
    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs tabItem) {
    }
}
