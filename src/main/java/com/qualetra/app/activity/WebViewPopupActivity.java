/*
 * Shows a web page on a popup screen built on BaseWebviewActivity, with its own layout and a
 * slide-down close animation. initView binds three close targets, and onClick sends each of them
 * to onBackPressed. onCreate closes the popup at once when the inherited currentPageUrl is empty.
 * Otherwise it hides the top area for full-screen requests and loads the URL through changeUrl.
 * The URL hook overrides all return false, and the GNB and tab callbacks do nothing.
 */
package com.qualetra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.network.data.intro.MainTabs;

/**
 * WebView를 팝업으로 보여주는 Activity
 */
public class WebViewPopupActivity extends BaseWebviewActivity implements
        View.OnClickListener{

    private View topArea;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_popup_webview;
    }

    @Override
    protected void initView() {
        super.initView();
        // Kept as a field because onCreate later hides this area when full-screen mode is
        // requested.
        topArea = findViewById(R.id.viewPopupTopArea);
        // findViewById returns null when the id is not in the inflated layout, so each close
        // target is bound only if present.
        if (topArea != null) {
            topArea.setOnClickListener(this);
        }
        View popClose = findViewById(R.id.viewPopupClose);
        if (popClose != null) {
            popClose.setOnClickListener(this);
        }
        View btnClose = findViewById(R.id.btnPopupClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }
    }

    @Override
    public boolean handleAppScheme(String url) {
        return false;
    }

    @Override
    public boolean handleRedirectUrl(WebView view, String url) {
        return false;
    }

    @Override
    public boolean handleOverrideUrl(WebView view, String url) {
        return false;
    }

    @Override
    protected void onGnbStatus(int status) {

    }

    @Override
    protected void onMainTabSelected(int position, @Nullable MainTabs tabInfo) {

    }

    @Override
    protected void closeWithAnimation() {
        super.closeWithAnimation();
        // Runs after the base close so the popup slides down while the screen below stays in
        // place.
        overridePendingTransition(R.anim.slides_stay, R.anim.slides_out_to_down);
    }

    @Override
    protected void finishWithResult(Intent newIntent) {
        super.finishWithResult(newIntent);
        // Same slide-down exit as closeWithAnimation, applied when the popup finishes with a
        // result.
        overridePendingTransition(R.anim.slides_stay, R.anim.slides_out_to_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the top area, the close area or the close button all behave like the back key.
        if (id == R.id.btnPopupClose || id == R.id.viewPopupClose || id == R.id.viewPopupTopArea) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no URL to show, the popup closes immediately and nothing is loaded.
        if (TextUtils.isEmpty(currentPageUrl)) {
            closeWithAnimation();
            return;
        }

        // 전체화면 여부에 따라 처리
        boolean fullScreen = (getIntent().getExtras() != null ? getIntent().getExtras().getBoolean("key_full_screen", false) : false);
        if (topArea != null)
            topArea.setVisibility((fullScreen ? View.GONE : View.VISIBLE));

        changeUrl(currentPageUrl);

    }
}
