/*
 * Robolectric tests that send login, join, logout and withdraw links to the app's web screens and
 * check where each screen goes next. The possible outcomes are a result handed back to the caller,
 * a page loaded in place, the home screen, or a newly started screen. Helpers imported from
 * LinkRoutingTest open screens, hand them links and read what they started. Before each test,
 * setUp takes the ApiServer from TestServer, resets the static MainActivity.isRefresh flag and
 * stores a non-empty recent-image value. The server's request log is used to count push-logout
 * calls.
 */
package com.qualetra.app.activity;

import static com.qualetra.app.activity.LinkRoutingTest.assertHome;
import static com.qualetra.app.activity.LinkRoutingTest.launch;
import static com.qualetra.app.activity.LinkRoutingTest.launchStarted;
import static com.qualetra.app.activity.LinkRoutingTest.next;
import static com.qualetra.app.activity.LinkRoutingTest.idle;
import static com.qualetra.app.activity.LinkRoutingTest.open;
import static com.qualetra.app.activity.LinkRoutingTest.tap;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.webview.util.WebConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRedirectTest {
    private ApiServer server;
    private String host;

    @Before
    public void setUp() {
        server = TestServer.get();
        host = server.getUrl();
        // isRefresh is static, so a true value left by an earlier test would let assertHomeOpened
        // pass without this reset.
        MainActivity.isRefresh = false;
        // A non-empty stored value lets the logout and withdraw checks see it cleared to an empty
        // string.
        WebConfig.getInstance().putString("img_recent", "https://img.example/r.jpg");
    }

    /**
     * Opens the simple-auth login screen through PageNavigator with the given referrer and
     * isFinish flag, and returns the screen that call started; the fourth argument is false in
     * every use here.
     */
    private SimpleAuthViewActivity auth(String referrer, boolean isFinish) throws Exception {
        PageNavigator.openSimpleAuth(RuntimeEnvironment.getApplication(), host + "/public/member/login", referrer, false, isFinish);
        return launchStarted();
    }

    /**
     * The refresh flag must have been raised by the login or logout, and it is cleared again so
     * the next case in the same test starts from false.
     */
    private void assertHomeOpened(Activity a) {
        assertHome(a);
        assertTrue(MainActivity.isRefresh);
        MainActivity.isRefresh = false;
    }

    /**
     * The log may already hold calls from earlier steps, so tests compare against a count taken
     * beforehand rather than an absolute number.
     */
    private long pushLogouts() {
        return server.getRequests().stream().filter("POST /api/push/logout"::equals).count();
    }

    @Test
    public void loginOnSimpleAuthScreenHandsTargetBackToCallerWhichLoadsIt() throws Exception {
        // The goods page's login link must start the login screen for a result with request code
        // 1400, and that screen loads the login URL.
        DetailActivity caller = open("/goods/1/good");
        assertTrue(tap(caller, host + "/public/member/login"));
        IntentForResult started = next(caller);
        assertEquals(1400, started.requestCode);
        SimpleAuthViewActivity auth = launch(started.intent);
        assertEquals(host + "/public/member/login", shadowOf(auth.webView).getLastLoadedUrl());

        // The relative redirecturi /cart/list?a=1 is resolved against host and logoutYn=Y is
        // dropped, giving host + /cart/list?a=1 with the reload flag set; no other screen is
        // started.
        assertTrue(tap(auth, "app://loginsuccess?redirecturi=/cart/list?a=1&logoutYn=Y"));
        assertTrue(auth.isFinishing());
        assertEquals(RESULT_OK, shadowOf(auth).getResultCode());
        Intent result = shadowOf(auth).getResultIntent();
        assertEquals(host + "/cart/list?a=1", result.getStringExtra("url"));
        assertTrue(result.getBooleanExtra("key_reload_screen", false));
        assertNull(next(auth));

        // Feeding that result back must make the caller load the returned URL and mark its screen
        // for reload.
        shadowOf(caller).receiveResult(started.intent, RESULT_OK, result);
        assertEquals(host + "/cart/list?a=1", shadowOf(caller.webView).getLastLoadedUrl());
        assertTrue(caller.reloadScreen);
    }

    @Test
    public void loginRulesForHomeMyPageAndClosedCaller() throws Exception {
        // With a my-page referrer and no redirecturi, the screen finishes with an empty url extra
        // and the reload flag.
        SimpleAuthViewActivity myPage = auth(host + "/secured/mypage/myPage", false);
        assertTrue(tap(myPage, "app://loginsuccess"));
        assertTrue(myPage.isFinishing());
        assertEquals("", shadowOf(myPage).getResultIntent().getStringExtra("url"));
        assertTrue(shadowOf(myPage).getResultIntent().getBooleanExtra("key_reload_screen", false));

        // A redirect to host + /main opens home instead of returning a result, and the login
        // screen is left open.
        SimpleAuthViewActivity fromGoods = auth(host + "/goods/1/good", false);
        assertTrue(tap(fromGoods, "app://loginsuccess?redirecturi=" + host + "/main"));
        assertHomeOpened(fromGoods);
        assertFalse(fromGoods.isFinishing());

        // With isFinish set, the target opens in a new BrandMainWebViewActivity that carries the
        // resolved url and the original referrer.
        SimpleAuthViewActivity callerClosed = auth(host + "/goods/1/good", true);
        assertTrue(tap(callerClosed, "app://loginsuccess?redirecturi=/cart/list"));
        assertTrue(callerClosed.isFinishing());
        IntentForResult target = next(callerClosed);
        assertEquals(BrandMainWebViewActivity.class.getName(), target.intent.getComponent().getClassName());
        assertEquals(host + "/cart/list", target.intent.getStringExtra("url"));
        assertEquals(host + "/goods/1/good", target.intent.getStringExtra("referrer"));

        // A login-success link whose redirecturi is only a query string also opens home.
        DetailActivity page = open("/goods/1/good");
        assertTrue(tap(page, "app://loginsuccess?redirecturi=?tab=1"));
        assertHomeOpened(page);
    }

    @Test
    public void joinLogoutAndWithdrawFollowTheirRules() throws Exception {
        // After joining, a redirecturi is loaded in the same screen and nothing new is started.
        DetailActivity a = open("/goods/1/good");
        assertTrue(tap(a, "app://memberjoinsuccess?redirecturi=/event/welcome"));
        assertEquals(host + "/event/welcome", shadowOf(a.webView).getLastLoadedUrl());
        assertNull(next(a));

        DetailActivity joined = open("/goods/1/good");
        // Without a redirecturi the current page is reloaded, and both reload flags are set.
        assertTrue(tap(joined, "app://memberjoinsuccess"));
        assertEquals(host + "/goods/1/good", shadowOf(joined.webView).getLastLoadedUrl());
        assertNull(next(joined));
        assertTrue(joined.reloadScreen && joined.forceReload);

        // The count is taken here so the await below checks for exactly one more push-logout call.
        long logouts = pushLogouts();
        // logoutYn=Y is stripped from the URL that gets loaded, the stored image is cleared, and
        // one push-logout request follows later.
        assertTrue(tap(a, host + "/secured/mypage/myPage?tab=2&logoutYn=Y"));
        assertEquals(host + "/secured/mypage/myPage?tab=2", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("", WebConfig.getInstance().getString("img_recent"));
        assertTrue(TestServer.await(() -> pushLogouts() == logouts + 1));
        // A logout link pointing at host + /main opens home instead.
        assertTrue(tap(a, host + "/main?logoutYn=Y"));
        assertHomeOpened(a);

        // The value is reseeded because the logout above emptied it.
        WebConfig.getInstance().putString("img_recent", "https://img.example/r.jpg");
        DetailActivity withdrawn = open("/goods/1/good");
        assertTrue(tap(withdrawn, "app://memberwithdraw"));
        assertEquals("", WebConfig.getInstance().getString("img_recent"));
        // Two more calls than after the first logout must arrive, one each from the /main logout
        // and the withdraw.
        assertTrue(TestServer.await(() -> pushLogouts() == logouts + 3));
        assertNull(next(withdrawn));
        // The back link then closes the screen with RESULT_OK and the reload flag for its caller.
        assertTrue(tap(withdrawn, "app://appbackpressed"));
        assertTrue(withdrawn.isFinishing());
        assertEquals(RESULT_OK, shadowOf(withdrawn).getResultCode());
        assertTrue(shadowOf(withdrawn).getResultIntent().getBooleanExtra("key_reload_screen", false));
    }
}
