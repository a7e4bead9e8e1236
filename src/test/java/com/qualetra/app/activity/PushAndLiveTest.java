/*
 * Robolectric tests for two areas. The first is the screen opened by a push notification tap,
 * which reads msgId and a JSON data extra, resolves the link under key l and records a read mark
 * on the ApiServer as token/msgId. The second is the live-player bridge exposed to web pages as
 * androidJavaScript, which drives ShopLive's preview, full and picture-in-picture states and
 * reacts to login and logout links. Before each test, setUp reads the push token from PushUtil and
 * closes any live player left open.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.ssfpush.util.PushUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import cloud.shoplive.sdk.ShopLive;

@RunWith(RobolectricTestRunner.class)
public class PushAndLiveTest {
    private ApiServer server;
    private String token;

    @Before
    public void setUp() {
        server = TestServer.get();
        token = PushUtil.INSTANCE.getPushToken(RuntimeEnvironment.getApplication());
        ShopLive.close();
    }

    /**
     * msgId and data are added together only when msgId is non-null, and the optional s extra is
     * added only when a type is given.
     */
    private static Intent push(String msgId, String data, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SsfPushNotificationClickFragmentActivity.class);
        if (msgId != null) intent.putExtra("msgId", msgId).putExtra("data", data);
        if (type != null) intent.putExtra("s", type);
        return intent;
    }

    /**
     * Each intent taken is inserted at the front, so the list ends up in the reverse of the order
     * the intents were taken.
     */
    private static List<Intent> started(SsfPushNotificationClickFragmentActivity a) {
        List<Intent> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) out.add(0, i);
        return out;
    }

    @Test
    public void pushClickOpensAppLinkAndRecordsReadMarkWithTokenAndMessageId() {
        SsfPushNotificationClickFragmentActivity a = Robolectric.buildActivity(SsfPushNotificationClickFragmentActivity.class,
                push("m-101", "{\"l\":\"/event/push\",\"t\":\"Sale\"}", null)).setup().get();
        // The read mark arrives later, so the test polls for it; the failure message prints the
        // reads received so far.
        assertTrue(String.valueOf(server.getPushReads()), TestServer.await(() -> server.getPushReads().contains(token + "/m-101")));
        List<Intent> next = started(a);
        // The last intent in the list carries the l link resolved against the server URL.
        assertEquals(server.getUrl() + "/event/push", next.get(next.size() - 1).getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushMarkedInPreferencesOpensItsUrlWhenTheScreenResumes() {
        // A pending-push flag with its url makes MainActivity load that url on start and clear
        // pushYn to an empty string.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // As read back from the preferences file: an equal string, not the same one.
        prefs.edit().putString("pushYn", new String("Y")).putString("url", server.getUrl() + "/event/push").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(server.getUrl() + "/event/push", shadowOf(a.webView).getLastLoadedUrl());
        assertEquals("", prefs.getString("pushYn", null));
    }

    @Test
    public void customPushTakesLegacyPathWhichAloneSendsTheReadMark() {
        // Only create runs, so the test calls getAppLinkAndRequestReadMsg itself. Both calls
        // return the l link, but only the push with s set sends a read mark.
        SsfPushNotificationClickFragmentActivity plain = Robolectric.buildActivity(SsfPushNotificationClickFragmentActivity.class,
                push("m-201", "{\"l\":\"/event/a\"}", null)).create().get();
        assertEquals("/event/a", plain.getAppLinkAndRequestReadMsg());
        SsfPushNotificationClickFragmentActivity custom = Robolectric.buildActivity(SsfPushNotificationClickFragmentActivity.class,
                push("m-202", "{\"l\":\"/event/b\"}", "P")).create().get();
        assertEquals("/event/b", custom.getAppLinkAndRequestReadMsg());
        assertTrue(TestServer.await(() -> server.getPushReads().contains(token + "/m-202")));
        assertFalse(server.getPushReads().contains(token + "/m-201"));
    }

    @Test
    public void badOrMissingPushDataGivesNullLinkAndOpensHomeOnly() {
        // Unparseable data, no l key, an empty l, and no extras at all must each give a null link
        // and start MainActivity only.
        String[][] cases = {{"m-301", "not json"}, {"m-302", "{\"t\":\"no link\"}"}, {"m-303", "{\"l\":\"\"}"}, {null, null}};
        for (String[] c : cases) {
            SsfPushNotificationClickFragmentActivity a = Robolectric.buildActivity(SsfPushNotificationClickFragmentActivity.class,
                    push(c[0], c[1], null)).setup().get();
            assertNull(a.getPushAppLinkUrl());
            List<Intent> next = started(a);
            assertEquals(1, next.size());
            assertEquals(MainActivity.class.getName(), next.get(0).getComponent().getClassName());
        }
        // newIntent replaces the first push, so the link comes from the second intent.
        SsfPushNotificationClickFragmentActivity a = Robolectric.buildActivity(SsfPushNotificationClickFragmentActivity.class,
                push("m-304", "{\"l\":\"/event/one\"}", null)).create().newIntent(push("m-305", "{\"l\":\"/event/two\"}", null)).get();
        assertEquals("/event/two", a.getPushAppLinkUrl());
    }

    @Test
    public void bridgeStartsLivePlayerAndLoginStateSwitchesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandMainWebViewActivity.class).putExtra("url", server.getUrl() + "/display/ssftv/ssfTV");
        BrandMainWebViewActivity a = Robolectric.buildActivity(BrandMainWebViewActivity.class, intent).setup().get();
        WebView web = a.webView;
        ShadowWebView page = shadowOf(web);
        BaseWebviewActivity.JavaScriptBridge bridge = (BaseWebviewActivity.JavaScriptBridge) page.getJavascriptInterface("androidJavaScript");

        // Preview play shows the popup and reports to the page through fn_SSFLivePreviewStatus,
        // and clicking the preview logs a previewClick action.
        bridge.playSSFLivePreview("ck-1", "member", "tok-1", "Kim");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShopLive.isShowingPreviewPopup());
        assertEquals("fn_SSFLivePreviewStatus('ck-1')", page.getLastEvaluatedJavascript());
        ShopLive.getPreviewClickListener().onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("action_logging({'tagStep':'previewClick','live_ck':'ck-1'})", page.getLastEvaluatedJavascript());

        // Full play sets FULL status, campaign ck-2 and the token; the player is then moved to
        // picture-in-picture.
        bridge.playSSFLive("ck-2", "member", "tok-2", "Kim");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopLive.Status.FULL, ShopLive.getStatus());
        assertEquals("ck-2", ShopLive.getPlayerData().getCampaignKey());
        assertEquals("tok-2", ShopLive.getAuthToken());
        ShopLive.startPictureInPicture();

        // Logout clears the live auth token but keeps the same campaign in PIP with
        // keep-window-state set. It also opens home and clears the push member on the server.
        page.getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/main?logoutYn=Y");
        assertEquals("", ShopLive.getAuthToken());
        assertEquals(ShopLive.Status.PIP, ShopLive.getStatus());
        assertEquals("ck-2", ShopLive.getPlayerData().getCampaignKey());
        assertTrue(ShopLive.getPlayerData().isKeepWindowStateOnPlayExecuted());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestServer.await(() -> "".equals(server.getPushMember(token))));

        // Login success asks the page for a fresh token through fn_getPlaySSFLive for the running
        // campaign instead of opening home. Home opens only after the page calls playSSFLive with
        // tok-3.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "app://loginsuccess?redirecturi=/main");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().matches("fn_getPlaySSFLive\\('.*','ck-2'\\)"));
        assertNull(shadowOf(a).getNextStartedActivity());
        bridge.playSSFLive("ck-2", "member", "tok-3", "Kim");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-3", ShopLive.getAuthToken());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Malformed colour input must not throw, and the error is logged under the Crashlytics
        // tag.
        bridge.statusBarColor("{no colour}");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").size() > 0);
    }

    @Test
    public void loginOnSimpleAuthWhileLiveRunsReturnsItsTargetOnlyAfterTheDeferredClose() {
        // On the login screen with a live player running, login success first asks the page for a
        // token and the screen stays open. Only after a 3-second idle does it finish with the
        // redirect resolved against the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleAuthViewActivity.class).putExtra("url", server.getUrl() + "/public/member/login");
        SimpleAuthViewActivity a = Robolectric.buildActivity(SimpleAuthViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf(a.webView);
        ((BaseWebviewActivity.JavaScriptBridge) page.getJavascriptInterface("androidJavaScript")).playSSFLive("ck-4", "member", "tok-4", "Lee");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());

        page.getWebViewClient().shouldOverrideUrlLoading(a.webView, "app://loginsuccess?redirecturi=/event/live");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().matches("fn_getPlaySSFLive\\('.*','ck-4'\\)"));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(server.getUrl() + "/event/live", shadowOf(a).getResultIntent().getStringExtra("url"));
    }
}
