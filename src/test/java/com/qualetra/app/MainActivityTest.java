package com.qualetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;



import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.start(0);
        System.setProperty("beanpole.host", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launcherLoadsHomePageWithHeadersAndAsksItsBarsData() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beanpole");
        assertNotNull(launch);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(server.getUrl() + "/main", page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("X-Instance-Id"));

        page.getWebViewClient().onPageStarted(activity.webView, page.getLastLoadedUrl(), null);
        List<String> requests = server.getRequests();
        for (int i = 0; i < 100 && requests.size() < 3; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        String all = String.join("\n", requests);
        assertTrue(all, all.contains("/api/gnb?pageUrl="));
        assertTrue(all, all.contains("/api/lnb"));
        assertTrue(all, all.contains("/api/fnb?pageUrl="));
    }
}
