package com.qualetra.app.activity;

import static com.qualetra.app.activity.LinkRoutingTest.js;
import static com.qualetra.app.activity.LinkRoutingTest.next;
import static com.qualetra.app.activity.LinkRoutingTest.idle;
import static com.qualetra.app.activity.LinkRoutingTest.open;
import static com.qualetra.app.activity.LinkRoutingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.beanpole.R;
import com.qualetra.app.TestServer;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.webview.util.WebConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebToAppTest {
    private ApiServer server;
    private Application app;
    private String host;
    private PreferenceManager prefs;

    @Before
    public void setUp() {
        server = TestServer.get();
        host = server.getUrl();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.sharedManager(app);
        prefs.setPushAgree(false);
    }

    @After
    public void tearDown() {
        prefs.setPushAgree(false);
    }

    /**
     * Runs the call and idles the main looper, then returns the last script evaluated in the
     * webview. A call that evaluates nothing returns whatever an earlier step evaluated, which is
     * why one check passes an empty runnable to read the script left by the preceding tap.
     */
    private static String script(BaseWebviewActivity a, Runnable call) {
        call.run();
        idle();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    /**
     * Counts recorded requests starting with a "METHOD /path" prefix. Tests take a count before an
     * action and compare after it, so requests from earlier tests do not matter.
     */
    private long requests(String request) {
        return server.getRequests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void commandsThatOpenScreensAndApps() throws Exception {
        BrandMainWebViewActivity a = open("/special/sale");
        assertTrue(tap(a, "app://appupdate"));
        Intent market = next(a).intent;
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.beanpole", market.getDataString());

        js(a).nativeShare("Sale", "", "Look at this", host + "/special/sale");
        Intent chooser = next(a).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look at this", send.getStringExtra(Intent.EXTRA_TEXT));

        long searches = requests("GET /api/search");
        assertTrue(tap(a, "app://searchPageOpen?keyword=coat"));
        assertEquals(View.VISIBLE, a.searchLayout.getVisibility());
        assertEquals("coat", ((EditText) a.searchLayout.findViewById(R.id.edtSearchKeyword)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(TestServer.await(() -> requests("GET /api/search") > searches));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTrue(tap(a, "app://pushflag"));
        assertEquals("fn_appPushCheck(false);", script(a, () -> { }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next(a).intent.getAction());
        assertFalse(prefs.getPushAgree());
        assertEquals("fn_appOsPushCheckCallBack(false)", script(a, () -> js(a).appOsPushCheck()));
    }

    @Test
    public void commandsThatRunScriptsInThePage() throws Exception {
        DetailActivity a = open("/goods/1/good");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // Each row pairs a command with the script it must run; row[0] is the failure message.
        // Arguments are reordered on the way: wishlistupdate passes godNo, setYn, wishCnt, giving
        // ('G1', 'N', '3'). deviceid_push uses the ANDROID_ID set above, "dev-1", together with
        // the push flag false.
        String[][] table = {
                {"app://ssftalkopen", "fn_ssfTalkOpen('" + host + "/goods/1/good')"},
                {"app://deviceid_push", "fn_deviceid_push(\"dev-1\", false)"},
                {"app://mybrandupdate?brndId=B1&setYn=Y", "updateMyBrnd('B1', 'Y')"},
                {"app://wishlistupdate?godNo=G1&wishCnt=3&setYn=N", "fn_wishListUpdateForWeb('G1', 'N', '3')"},
        };
        for (String[] row : table) {
            assertEquals(row[0], row[1], script(a, () -> assertTrue(tap(a, row[0]))));
        }
        assertEquals("fn_appOsPushCheckCallBack(true)", script(a, () -> js(a).appOsPushCheck()));
        prefs.setPushAgree(true);
        assertEquals("fn_noticePushCallback(true)", script(a, () -> js(a).noticePushCheck()));
        assertEquals("fn_getilmoMobileInfo('" + prefs.getInstanceId() + "','" + Build.MODEL + "')",
                script(a, () -> js(a).ilmoMobileInfo()));
    }

    @Test
    public void commandsThatChangeNativeParts() throws Exception {
        BrandMainWebViewActivity a = open("/special/sale");
        assertTrue(tap(a, "app://fnbhide"));
        assertEquals(View.GONE, a.fnbLayout.getVisibility());
        assertTrue(tap(a, "app://fnbshow"));
        assertEquals(View.VISIBLE, a.fnbLayout.getVisibility());

        // Calling pushFlag from the page turns agreement on, shows a toast with today's date in
        // yyyy.MM.dd form and sends exactly one more POST to /api/push/agree. The pushflag command
        // afterwards turns agreement off again.
        long agrees = requests("POST /api/push/agree");
        js(a).pushFlag();
        assertTrue(prefs.getPushAgree());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date())));
        assertTrue(TestServer.await(() -> requests("POST /api/push/agree") == agrees + 1));
        assertTrue(tap(a, "app://pushflag"));
        assertFalse(prefs.getPushAgree());

        // The page calls the bridge on its own thread; a colour it can't name changes nothing.
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> js(a).statusBarColor("{themeColor:'#111111',textColor:'#ffffff'}"));
        bridge.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        bridge.start();
        bridge.join();
        idle();
        assertNull(failed[0]);
        // "dark" does not parse as a colour, so the status bar and the content root keep #111111
        // from the call on the bridge thread.
        js(a).statusBarColor("{themeColor:'dark',textColor:'#ffffff'}");
        assertEquals(Color.parseColor("#111111"), a.getWindow().getStatusBarColor());
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.parseColor("#111111"), ((ColorDrawable) root.getBackground()).getColor());
        WindowInsetsControllerCompat bars = ViewCompat.getWindowInsetsController(a.getWindow().getDecorView());
        // With white text on #111111, light status-bar icons are off; with #111111 text on white,
        // they are on.
        assertFalse(bars.isAppearanceLightStatusBars());
        js(a).statusBarColor("{themeColor:'#ffffff',textColor:'#111111'}");
        assertTrue(bars.isAppearanceLightStatusBars());

        // The brand and tab values stored here are appended to the search URL when a keyword is
        // later submitted.
        js(a).searchTabForApp("{brndShopId:B9,brandShopNo:N9,tabType:T,tab:X}");
        a.searchListener.onSearch("knit", false);
        String search = next(a).intent.getStringExtra("url");
        assertTrue(search, search.endsWith("/public/search/search/view?serviceType=SRC&keyword=knit&brndShopId=B9&brandShopNo=N9&tabType=T&tab=X"));

        js(a).viewLatestTodayGoods("{data:{imgFileUrl:'https://img.example/g.jpg'}}");
        idle();
        assertEquals("https://img.example/g.jpg", WebConfig.getInstance().getString("img_recent"));

        // Both the bridge call and the command log the event name with its remaining query
        // parameters as a map under the Analytics tag, and neither starts a screen.
        js(a).inAppEvent("app://inappevent?eventName=af_purchase&price=3");
        assertTrue(tap(a, "app://inappevent?eventName=af_add_to_cart&godNo=G1"));
        String logged = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(logged, logged.contains("in_app_event af_purchase {price=3}"));
        assertTrue(logged, logged.contains("in_app_event af_add_to_cart {godNo=G1}"));
        assertNull(next(a));

        // paymentClose loads host + the given path in the same webview.
        js(a).paymentClose("/order/done");
        idle();
        assertEquals(host + "/order/done", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void gobackAndActivityCloseLeaveTheScreenWithoutResult() throws Exception {
        // Both commands finish a fresh detail screen without setting a result intent.
        for (String command : new String[]{"app://goback", "app://appactivityclose"}) {
            DetailActivity a = open("/goods/1/good");
            assertTrue(tap(a, command));
            assertTrue(command, a.isFinishing());
            assertNull(shadowOf(a).getResultIntent());
        }
    }
}
