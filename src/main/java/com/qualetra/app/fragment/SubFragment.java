/*
 * One tab's page. newInstance stores the URL and referrer as arguments. onCreateView inflates
 * fragment_sub, sets up the MWebview with its clients, adds the activity's JavaScript bridge when
 * the host is a BaseWebviewActivity, loads the tab URL through toHostUrl, and registers on
 * EventBus. onDestroyView unregisters before the base class releases the view, and a go-home
 * HomeTabEvent reloads the tab URL while the view exists.
 */
package com.qualetra.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beanpole.R;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.base.BaseWebSubFragment;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.webview.util.MWebview;

import de.greenrobot.event.EventBus;
import events.HomeTabEvent;

/**
 * One tab page of the brand tab screen: the tab's URL in its own WebView, with the screen's URL as
 * referrer. A go-home event brings it back to the tab's URL.
 */
public class SubFragment extends BaseWebSubFragment {
    private static final String KEY_URL = "url";
    private static final String KEY_REFERRER = "referrer";

    /**
     * The values go into arguments so that a fragment the system recreates still has them.
     */
    public static SubFragment newInstance(String url, String referrer) {
        SubFragment fragment = new SubFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_REFERRER, referrer);
        fragment.setArguments(args);
        return fragment;
    }

    /** The URL this page was made for. */
    public String getTabUrl() {
        // requireArguments throws when the fragment has no arguments, that is, when it was not
        // made through newInstance.
        return requireArguments().getString(KEY_URL);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass's returned view is ignored; this fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_sub, container, false);
        MWebview view = root.findViewById(R.id.subWebview);
        initWebView(view, new SubWebViewClient(), new BaseWebChromeClient());
        if (getActivity() instanceof BaseWebviewActivity) {
            // The bridge is added before loadPage, so the first page can already reach it under
            // the name androidJavaScript.
            view.addJavascriptInterface(((BaseWebviewActivity) getActivity()).new JavaScriptBridge(view), "androidJavaScript");
        }
        loadPage(toHostUrl(getTabUrl()), requireArguments().getString(KEY_REFERRER));
        // Registering here pairs with unregistering in onDestroyView, so each view lifetime
        // registers exactly once.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super.onDestroyView releases the WebView, so no event arrives for a
        // fragment without a view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public int getWebScrollY() {
        // -1 means there is no view, which keeps it apart from a real scroll position of 0 at the
        // top.
        return webView == null ? -1 : webView.getScrollY();
    }

    public void refresh() {
        reloadView();
    }

    /**
     * EventBus finds this handler by its name, onEvent.
     */
    public void onEvent(HomeTabEvent event) {
        Logger.d("SubFragment", "++ onEvent(HomeTabEvent) goHome = " + event.isGoHome());
        // The null check covers an event that arrives after releaseWebView.
        if (event.isGoHome() && webView != null) {
            loadPage(toHostUrl(getTabUrl()), requireArguments().getString(KEY_REFERRER));
        }
    }
}
