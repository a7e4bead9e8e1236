package com.qualetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLoadsHomePageWithHeadersAndAsksItsBarsData() {
        ApiServer server = TestServer.get();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beanpole");
        assertNotNull(launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(server.getUrl() + "/main", page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("X-Instance-Id"));

        page.getWebViewClient().onPageStarted(activity.webView, page.getLastLoadedUrl(), null);
        String home = "pageUrl=" + android.net.Uri.encode(server.getUrl() + "/main");
        assertTrue(String.valueOf(server.getRequests()), TestServer.await(() -> {
            String all = String.join("\n", server.getRequests());
            return all.contains("/api/gnb?" + home) && all.contains("/api/lnb") && all.contains("/api/fnb?" + home);
        }));
    }
}
