/*
 * Covers BrandMainTabActivity, which starts as one web view and becomes a pager with a SubFragment
 * web view per tab when the gnb answer for its page has tabs. open goes through
 * PageNavigator.openPage as a link would, checks that this class was chosen, and builds the
 * activity from the recorded intent. Scripts, reload and the current URL follow the selected tab.
 * A brand without tabs keeps its single web view and is not reloaded by later page starts. Short
 * and app links load without any gnb request. Links inside a tab page are routed by the
 * SubFragment.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beanpole.R;
import com.qualetra.app.TestServer;
import com.qualetra.app.fragment.SubFragment;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.widgets.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import apiserver.ApiServer;
import pager.TabPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class BrandMainTabActivityTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the page as a link would and starts the screen PageNavigator chose. */
    private BrandMainTabActivity open(String path) {
        // The start is made from the application context, so it is read from the application's
        // shadow; the last argument becomes the referrer.
        PageNavigator.openPage(app, server.getUrl() + path, false, false, server.getUrl() + "/main");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrandMainTabActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrandMainTabActivity.class, intent).setup().get();
    }

    private boolean gnbAsked(String path) {
        // Compares against the percent-encoded page URL that the app puts into the gnb query.
        return String.join("\n", server.getRequests()).contains("/api/gnb?pageUrl=" + Uri.encode(server.getUrl() + path));
    }

    private static SubFragment page(BrandMainTabActivity a, int i) {
        // Reads the fragment the adapter holds at index i; callers poll until it is non-null
        // because tab pages are built after the gnb answer arrives.
        return (SubFragment) ((TabPagerAdapter) ((CustomViewPager) a.findViewById(R.id.pager_content)).getAdapter()).getFragment(i);
    }

    private static WebView web(SubFragment f) {
        return f.getView().findViewById(R.id.subWebview);
    }

    @Test
    public void brandWithTabsBecomesPagerOfTabPagesAndScriptsGoToSelectedTab() {
        BrandMainTabActivity a = open("/NW/main");
        CustomViewPager pager = a.findViewById(R.id.pager_content);
        // In pager mode the activity's own webView field is null and the first tab page exists.
        assertTrue(TestServer.await(() -> a.webView == null && pager.getAdapter() != null && page(a, 0) != null));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // The first tab page loads the brand URL itself rather than a separate tab URL.
        assertEquals(server.getUrl() + "/NW/main", shadowOf(web(page(a, 0))).getLastLoadedUrl());

        a.gnbLayout.getTabLayout().getTabAt(1).select();
        assertTrue(TestServer.await(() -> page(a, 1) != null));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(server.getUrl() + "/NW/new", shadowOf(web(page(a, 1))).getLastLoadedUrl());
        a.runJavaScript("tabScript()");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tabScript()", shadowOf(web(page(a, 1))).getLastEvaluatedJavascript());
        // The script is run only in the selected tab's web view, not in the first page's.
        assertNotEquals("tabScript()", shadowOf(web(page(a, 0))).getLastEvaluatedJavascript());
        assertEquals(a.getCurrentPageUrl(), a.getBaseUrl());
        a.reloadView();
        assertEquals(1, shadowOf(web(page(a, 1))).getReloadInvocations());
        // Reload likewise reaches only the selected tab page.
        assertEquals(0, shadowOf(web(page(a, 0))).getReloadInvocations());

        // A later GNB answer without tabs (a failed request reports 0) keeps the tabs.
        a.onGnbStatus(0);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void brandWithoutTabsKeepsOneWebViewStartedOnce() throws Exception {
        BrandMainTabActivity a = open("/CD/main");
        // Without tabs the pager stays GONE once the gnb request for the page has been made.
        assertTrue(TestServer.await(() -> gnbAsked("/CD/main") && a.findViewById(R.id.pager_content).getVisibility() == View.GONE));
        ShadowWebView page = shadowOf(a.webView);
        assertEquals(server.getUrl() + "/CD/main", page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(a.webView, server.getUrl() + "/CD/main", null);
        // A start for another URL asks gnb for that URL, but the web view is not reloaded: the
        // last loaded URL stays /CD/main.
        page.getWebViewClient().onPageStarted(a.webView, server.getUrl() + "/CD/event", null);
        assertTrue(TestServer.await(() -> gnbAsked("/CD/event")));
        // The pause gives a late answer time to arrive, so the unchanged load below is not just a
        // race.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.getUrl() + "/CD/main", page.getLastLoadedUrl());
    }

    @Test
    public void shortAndAppLinksStartWebViewWithoutDataRequest() throws Exception {
        // Short-link, partner-gate, app-link and link paths, each of which is expected to load at
        // once without asking for bar data.
        String[] links = {"/s/x1", "/partnerGate/serviceId/x2", "/applink/x3", "/link/x4"};
        for (String link : links) {
            BrandMainTabActivity a = open(link);
            assertEquals(server.getUrl() + link, shadowOf(a.webView).getLastLoadedUrl());
            shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, server.getUrl() + link, null);
        }
        // A fixed wait, because the assertion is that no request arrives at all.
        Thread.sleep(300);
        for (String link : links) assertFalse(link, gnbAsked(link));
    }

    @Test
    public void linkInTabPageRoutesAsSubFragmentDecides() {
        BrandMainTabActivity a = open("/NW/main");
        assertTrue(TestServer.await(() -> page(a, 0) != null));
        WebView view = web(page(a, 0));
        WebViewClient client = shadowOf(view).getWebViewClient();
        String host = server.getUrl();
        // A redirect right after the page starts stays in the tab page.
        assertTrue(client.shouldOverrideUrlLoading(view, host + "/NW/best"));
        assertEquals(host + "/NW/best", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A touch down precedes the next link, as a real tap would; a same-page URL with a query
        // still loads in the tab page.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(client.shouldOverrideUrlLoading(view, host + "/NW/main?sort=new"));
        assertEquals(host + "/NW/main?sort=new", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A goods link starts a detail screen carrying the link as its url.
        assertTrue(client.shouldOverrideUrlLoading(view, host + "/goods/123/good"));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(host + "/goods/123/good", detail.getStringExtra("url"));

        assertTrue(client.shouldOverrideUrlLoading(view, host + "/BB/main"));
        Intent brand = shadowOf(a).getNextStartedActivity();
        assertEquals(BrandMainTabActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals(host + "/BB/main", brand.getStringExtra("url"));
        // The referrer of the new brand screen is the tab page's brand URL.
        assertEquals(host + "/NW/main", brand.getStringExtra("referrer"));

        assertTrue(client.shouldOverrideUrlLoading(view, "app://deviceid_push"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(view).getLastEvaluatedJavascript());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("fn_deviceid_push("));
        // The brand link in pager mode sends every tab page home.
        a.openBrandUrl(host + "/NW/main");
        assertEquals(host + "/NW/main", shadowOf(view).getLastLoadedUrl());
    }
}
