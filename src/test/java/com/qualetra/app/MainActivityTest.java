/*
 * Checks what MainActivity loads when it is started. From the launcher intent it loads the
 * server's /main with an X-Instance-Id header and, once the page starts, asks the API for gnb and
 * fnb data with that page as pageUrl. A deep link to another host falls back to /main. A brand
 * page whose bar data gives three tabs is not reloaded when its own tab is shown, but selecting
 * another tab loads that tab's URL. Every test takes the shared server from TestServer.get before
 * building the activity, because that call also sets the host property.
 */
package com.qualetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLoadsHomePageWithHeadersAndAsksItsBarsData() {
        ApiServer server = TestServer.get();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beanpole");
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity for
        // that package, so this guards the launch below.
        assertNotNull(launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(server.getUrl() + "/main", page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("X-Instance-Id"));

        page.getWebViewClient().onPageStarted(activity.webView, page.getLastLoadedUrl(), null);
        // Uri.encode escapes the colon and slashes of the home URL, so the expected query is the
        // percent-encoded form the app must send.
        String home = "pageUrl=" + android.net.Uri.encode(server.getUrl() + "/main");
        // On failure the message lists the requests actually recorded; await idles the main looper
        // and rechecks up to 200 times at 25 ms intervals.
        assertTrue(String.valueOf(server.getRequests()), TestServer.await(() -> {
            String all = String.join("\n", server.getRequests());
            return all.contains("/api/gnb?" + home) && all.contains("/api/fnb?" + home);
        }));
    }

    @Test
    public void deepLinkToAnotherSiteOpensTheHomePageInstead() {
        // The target URL is encoded into the url parameter so its own colon and slashes do not
        // split the app-scheme link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qualetra-app://gotourl?url=" + Uri.encode("https://other.example/x")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(TestServer.get().getUrl() + "/main", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void pageWithTabsIsNotReloadedByItsOwnTabButAnotherTabLoads() {
        String url = TestServer.get().getUrl() + "/NW/main";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qualetra-app://gotourl?url=" + Uri.encode(url)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(url, page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();

        page.getWebViewClient().onPageStarted(activity.webView, url, null);
        // Waits until the gnb answer has built the tab row; three tabs is the count this test
        // expects for /NW/main.
        assertTrue(TestServer.await(() -> activity.gnbLayout.getTabLayout().getTabCount() == 3));
        // assertSame on the header map shows no new load happened while the tabs were built and
        // the current tab was shown.
        assertSame(headers, page.getLastAdditionalHttpHeaders());
        activity.gnbLayout.getTabLayout().getTabAt(1).select();
        // Selecting index 1 loads /NW/new straight away, with no await needed.
        assertEquals(TestServer.get().getUrl() + "/NW/new", page.getLastLoadedUrl());
    }
}
