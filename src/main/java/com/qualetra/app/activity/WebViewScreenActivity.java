/*
 * Main web screen that can show a splash before revealing the WebView and then loads a start page.
 * When the extras ask for it, onCreate shows the splash and logo for 1000 ms and then swaps in the
 * WebView. It loads currentPageUrl, falling back to the host HTTPS URL when that is empty. If a
 * link URL extra was passed, it loads that link 3000 ms later with request headers built from the
 * current page and the stored instance id. onNewIntent clears history, applies the new intent and
 * reloads the same way, but skips the splash and the link step. Back steps through web history
 * until the home page, then hands off to handleDoubleBackExit.
 */
package com.qualetra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.ServerConfig;
import com.qualetra.app.UrlConst;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.utils.UrlUtils;

public class WebViewScreenActivity extends BaseWebviewActivity implements View.OnClickListener{

	private View splashView;
	private ImageView logoView;
	/**
	 * Read once in onCreate from "key_param_link_url" and used later by the delayed runnable.
	 */
	String linkUrl = null;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_webview_screen;
	}

	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	public boolean handleAppScheme(String overrideUrl) {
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
	public void onBackPressed() {
		// Back never goes past the home page: on it, or with no history, the double-back exit
		// takes over.
		if (webView != null && webView.canGoBack() && !UrlUtils.isHomePageUrl(webView.getUrl())) {
			webView.goBack();
		} else {
			handleDoubleBackExit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashView = findViewById(R.id.viewSplash);
		logoView = findViewById(R.id.mainIntroLogo);
		boolean showSplash = true;
		if (getIntent().getExtras() != null) {
			// showSplash stays true both when there are no extras and when the key is absent.
			showSplash = getIntent().getExtras().getBoolean("key_param_data", true);
			linkUrl = getIntent().getExtras().getString("key_param_link_url", null);
		}

		if (showSplash) {
			splashView.setVisibility(View.VISIBLE);
			// The logo shows only when UrlConst.ADD_URL is empty; otherwise the splash shows
			// without it.
			logoView.setVisibility(!TextUtils.isEmpty(UrlConst.ADD_URL) ? View.GONE : View.VISIBLE);
			webView.setVisibility(View.GONE);
			// Posted on the current thread's looper, which is the main thread in onCreate, so the
			// views are changed on the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 1초 후 스플래시와 로고를 숨기고 웹뷰를 보여준다
					splashView.setVisibility(View.GONE);
					logoView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}, 1000);

		} else {
			splashView.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		if (webView != null) {
			// Clearing history first stops back navigation from stepping to pages from before this
			// start load.
			webView.clearHistory();
		}
		if (TextUtils.isEmpty(currentPageUrl)) {
			currentPageUrl = ServerConfig.getHostHttpsUrl();
		}
		changeUrl(currentPageUrl);

		if (!TextUtils.isEmpty(linkUrl)) {
			// The 3000 ms delay runs after the 1000 ms splash, so the link opens on top of the
			// start page. webView.getUrl() at that moment goes into the request headers, which the
			// log labels as the referrer.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String loadUrl = buildLoadUrl(linkUrl);
					String instanceId = PreferenceManager.sharedManager(WebViewScreenActivity.this).getInstanceId();
					Logger.d("instanceId", "ChangeUrl = "+ loadUrl+ " :: Referrer = "+ webView.getUrl());
					Logger.d("instanceId", "InstanceId : " + instanceId);
					webView.loadUrl(loadUrl, AppUtils.getWebRequestHeader(webView.getUrl(),instanceId));
				}
			}, 3000);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// History is cleared before reloading so back cannot return to pages from the previous
		// intent.
		if (webView != null) {
			webView.clearHistory();
		}
		applyIntent(intent);
		// The new intent is applied before this check, so the host fallback applies only if
		// currentPageUrl is still empty afterwards.
		if (TextUtils.isEmpty(currentPageUrl)) {
			currentPageUrl = ServerConfig.getHostHttpsUrl();
		}
		changeUrl(currentPageUrl);

	}
}
