/*
 * Robolectric tests of WebViewBigEventActivity when launched through
 * PageNavigator.openBigEventScreen. open builds the screen from the intent the navigator started
 * and drains what the screen starts on creation. handOff then asks the webview client to handle a
 * URL and checks the next intent carries it as data. The screen must add a version tag to the user
 * agent. After handing off, it must finish only when its own URL has a short-link or app-link
 * path.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qualetra.app.TestServer;
import com.qualetra.app.utils.PageNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewBigEventActivityTest {
    private Application app;
    private String host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = TestServer.get().getUrl();
    }

    private WebViewBigEventActivity open(String path) {
        PageNavigator.openBigEventScreen(app, host + path, host + "/main");
        Intent start = shadowOf(app).getNextStartedActivity();
        WebViewBigEventActivity activity = Robolectric.buildActivity(WebViewBigEventActivity.class, start).setup().get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    private boolean handOff(WebViewBigEventActivity activity, String url) {
        boolean handled = shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        return handled;
    }

    @Test
    public void userAgentCarriesTheAppVersion() {
        WebViewBigEventActivity activity = open("/i/summer");
        String agent = activity.webView.getSettings().getUserAgentString();
        assertTrue(agent, agent.endsWith(" QualetraApp/android/app_version_1.0.0/"));
    }

    @Test
    public void closesAfterHandingOffFromAShortOrAppLinkOnly() {
        String store = "market://details?id=com.example.pay";
        WebViewBigEventActivity event = open("/i/summer");
        assertTrue(handOff(event, store));
        assertFalse(event.isFinishing());
        // Each of these paths makes the screen finish after the hand-off, while /i/summer above
        // stays open.
        for (String path : new String[]{"/s/x1", "/i/s/x2", "/partnerGate/serviceId/9", "/applink/a", "/link/b"}) {
            WebViewBigEventActivity shortLink = open(path);
            assertTrue(path, handOff(shortLink, store));
            assertTrue(path, shortLink.isFinishing());
        }
    }
}
