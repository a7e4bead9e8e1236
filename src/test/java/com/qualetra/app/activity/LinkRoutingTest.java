/*
 * Shares static helpers with BackAndResultTest and checks where each kind of link goes. open sends
 * a URL through PageNavigator.openPage and builds whatever activity was started; tap sends a touch
 * and then asks the page's WebViewClient whether to override the link. next returns the latest
 * start for a result and clears the record, so each call only sees starts made since the one
 * before. The tests cover internal links mapped to screens and request codes, external schemes
 * handed to other apps, links that stay in the current page, and links opened from native parts:
 * openUrl, footer items and new windows.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beanpole.R;
import com.google.gson.Gson;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.network.data.footer.FooterItem;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {
    private String host;

    @Before
    public void setUp() {
        host = TestServer.get().getUrl();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent i) throws Exception {
        // The class comes from the intent's component name; the unchecked cast fails at the caller
        // if its expected type differs.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** The latest start (or null); forgets all recorded starts. */
    static IntentForResult next(Activity a) {
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).clearNextStartedActivities();
        return started;
    }

    static <T extends Activity> T launchStarted() throws Exception {
        // openPage starts from the application context, so the start is recorded on the
        // application's shadow, not on an activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return launch(started);
    }

    static <T extends Activity> T open(String path) throws Exception {
        String host = TestServer.get().getUrl();
        // The referrer is the home URL, which assertLoaded then expects as the Referer header of
        // the first page.
        PageNavigator.openPage(RuntimeEnvironment.getApplication(), host + path, false, false, host + "/main");
        return launchStarted();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent assertHome(Activity a) {
        Intent home = next(a).intent;
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is reached with FLAG_ACTIVITY_CLEAR_TOP set on a MainActivity intent, which this
        // checks bit-wise.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return home;
    }

    static BaseWebviewActivity.JavaScriptBridge js(BaseWebviewActivity a) {
        // androidJavaScript is the name the bridge is expected to be registered under on the web
        // view.
        return (BaseWebviewActivity.JavaScriptBridge) shadowOf(a.webView).getJavascriptInterface("androidJavaScript");
    }

    static boolean tap(BaseWebviewActivity a, String url) {
        // The touch comes before the override check, so the link is judged as a user tap rather
        // than a redirect.
        a.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, url);
    }

    private void assertLoaded(BaseWebviewActivity a, String url, String referrer) {
        assertEquals(url, shadowOf(a.webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(a.webView).getLastAdditionalHttpHeaders();
        assertEquals(referrer, headers.get("Referer"));
        // Both headers must be present: the Referer passed in and the instance id stored in
        // preferences.
        assertEquals(PreferenceManager.sharedManager(a).getInstanceId(), headers.get("X-Instance-Id"));
    }

    @Test
    public void tappedLinksOpenTheirScreensWithUrlAndReferrer() throws Exception {
        DetailActivity a = open("/goods/1/good");
        String page = host + "/goods/1/good";
        assertLoaded(a, page, host + "/main");
        // Each row gives a path, the screen expected to open, and its request code; three
        // different screens share 1200.
        Object[][] table = {
                {"/goods/2/good", DetailActivity.class, 1300},
                {"/community/feed/1", WebViewCommunityActivity.class, 1600},
                {"/i/summer", WebViewBigEventActivity.class, 1700},
                {"/public/member/login?ret=1", SimpleAuthViewActivity.class, 1400},
                {"/BB/main", BrandMainTabActivity.class, 1200},
                {"/display/list?dspCtgryNo=7", CategoryListActivity.class, 1200},
                {"/special/sale", BrandMainWebViewActivity.class, 1200},
        };
        for (Object[] row : table) {
            String url = host + row[0];
            assertTrue(url, tap(a, url));
            IntentForResult started = next(a);
            assertEquals(url, ((Class<?>) row[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals(url, row[2], started.requestCode);
            assertEquals(url, started.intent.getStringExtra("url"));
            assertEquals(page, started.intent.getStringExtra("referrer"));
            // Screens outside these three are launched to check that they loaded the link with the
            // tapping page as Referer.
            if (row[1] != WebViewCommunityActivity.class && row[1] != WebViewBigEventActivity.class
                    && row[1] != BrandMainTabActivity.class) {
                assertLoaded(launch(started.intent), url, page);
            }
        }
    }

    @Test
    public void otherAppsGetExternalLinksAndBlankLinksStayBlocked() throws Exception {
        DetailActivity a = open("/goods/1/good");
        // Each row gives the link, the expected action (null marks an intent: link, which should
        // become ACTION_VIEW), and the expected data.
        String[][] table = {
                {"tel:0215880000", Intent.ACTION_DIAL, "tel:0215880000"},
                {"market://details?id=com.example.pay", Intent.ACTION_VIEW, "market://details?id=com.example.pay"},
                {"ispmobile://TID=1", Intent.ACTION_VIEW, "ispmobile://TID=1"},
                {"intent://pay#Intent;scheme=examplepay;package=com.example.pay;end", null, "examplepay://pay"},
        };
        for (String[] row : table) {
            assertTrue(row[0], tap(a, row[0]));
            Intent started = next(a).intent;
            assertEquals(row[0], row[1] == null ? Intent.ACTION_VIEW : row[1], started.getAction());
            assertEquals(row[2], started.getDataString());
            // An intent: link is turned into its scheme URL with the package named in it.
            if (row[1] == null) assertEquals("com.example.pay", started.getPackage());
        }

        // A tapped #appblank link is consumed but starts nothing; openUrl instead opens it in
        // another app with the #appblank fragment removed.
        assertTrue(tap(a, "https://ext.example/notice#appblank"));
        assertNull(next(a));
        a.openUrl("https://ext.example/notice#appblank");
        Intent browser = next(a).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ext.example/notice", browser.getDataString());
    }

    @Test
    public void samePageAndRedirectLinksStayInPlace() throws Exception {
        BrandMainWebViewActivity a = open("/special/sale");
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // The same path with a new query stays in the page: the link is not overridden and nothing
        // starts.
        assertFalse(tap(a, host + "/special/sale?sort=new"));
        assertNull(next(a));

        // More than a second passes after that tap before the page starts, so the following links
        // arrive with no recent touch.
        Thread.sleep(1100);
        client.onPageStarted(a.webView, host + "/special/sale?sort=new", null);
        assertFalse(client.shouldOverrideUrlLoading(a.webView, host + "/main?from=sale"));
        // Returning false does not stop a home link from sending the screen home.
        assertEquals(host + "/main?from=sale", assertHome(a).getStringExtra("url"));
        assertFalse(client.shouldOverrideUrlLoading(a.webView, host + "/special/sale2"));
        assertNull(next(a));
        // Another path that arrives during the start is kept as redirectUrl, and a later tap on
        // that path with a query stays in place.
        assertEquals(host + "/special/sale2", a.redirectUrl);
        assertFalse(tap(a, host + "/special/sale2?page=2"));
        assertNull(next(a));
    }

    @Test
    public void nativePartsOpenLinksThroughOpenPageFooterAndPopups() throws Exception {
        DetailActivity a = open("/goods/1/good");
        // The same path with a query loads in this screen and keeps the original Referer.
        a.openUrl("/goods/1/good?color=red");
        assertNull(next(a));
        assertLoaded(a, host + "/goods/1/good?color=red", host + "/main");

        a.openUrl("/goods/5/good");
        // A different goods path opens a new detail screen with the current page as its referrer.
        IntentForResult detail = next(a);
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(host + "/goods/1/good", detail.intent.getStringExtra("referrer"));

        Gson gson = new Gson();
        // Footer types map as tested here: 1 opens the in-app screen, 0 a popup under code 1201, 2
        // another app with the link, 3 the dialer.
        a.footerListener.onClickItem(gson.fromJson("{type:1,linkUrl:'/public/help'}", FooterItem.class));
        IntentForResult inApp = next(a);
        assertEquals(WebViewScreenActivity.class.getName(), inApp.intent.getComponent().getClassName());
        WebViewScreenActivity screen = launch(inApp.intent);
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.viewSplash).getVisibility());
        assertEquals(host + "/public/help", shadowOf(screen.webView).getLastLoadedUrl());
        WebViewScreenActivity linked = launch(new Intent(inApp.intent).putExtra("key_param_link_url", "/event/1"));
        // A link passed in key_param_link_url is loaded only after a delay, so the looper clock is
        // moved three seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(host + "/event/1", shadowOf(linked.webView).getLastLoadedUrl());

        a.footerListener.onClickItem(gson.fromJson("{type:0,linkUrl:'/public/terms'}", FooterItem.class));
        IntentForResult popup = next(a);
        assertEquals(WebViewPopupActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(1201, popup.requestCode);
        WebViewPopupActivity shown = launch(popup.intent);
        assertEquals(host + "/public/terms", shadowOf(shown.webView).getLastLoadedUrl());
        // Unlike the payment popup, this footer popup shows its top area.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.viewPopupTopArea).getVisibility());

        a.footerListener.onClickItem(gson.fromJson("{type:2,linkUrl:'https://ext.example/a'}", FooterItem.class));
        assertEquals("https://ext.example/a", next(a).intent.getDataString());
        a.footerListener.onClickItem(gson.fromJson("{type:3,linkUrl:'15880000'}", FooterItem.class));
        Intent dial = next(a).intent;
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:15880000", dial.getDataString());

        // onCreateWindow must return true and hand back a web view other than the page's own
        // through the transport.
        WebView.WebViewTransport transport = a.webView.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(a.webView).getWebChromeClient().onCreateWindow(a.webView, false, true, window));
        assertTrue(transport.getWebView() != null && transport.getWebView() != a.webView);
    }
}
