/*
 * Drives back presses, results from started screens and error dialogs, using LinkRoutingTest's
 * helpers to open pages and read the starts they record. Back closes the drawer, quick-link
 * dialog, search layout and alert one per press before finishing. On the home page it first walks
 * web history and then needs a second press soon after a toast to exit. Results coming back decide
 * whether the caller reloads, loads a payment result, goes home or runs a refresh script. setUp
 * resets the static MainActivity.isRefresh so one test's result cannot carry into the next.
 */
package com.qualetra.app.activity;

import static com.qualetra.app.activity.LinkRoutingTest.assertHome;
import static com.qualetra.app.activity.LinkRoutingTest.js;
import static com.qualetra.app.activity.LinkRoutingTest.launch;
import static com.qualetra.app.activity.LinkRoutingTest.next;
import static com.qualetra.app.activity.LinkRoutingTest.idle;
import static com.qualetra.app.activity.LinkRoutingTest.open;
import static com.qualetra.app.activity.LinkRoutingTest.tap;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.beanpole.R;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackAndResultTest {
    private String host;
    private String page;

    @Before
    public void setUp() {
        host = TestServer.get().getUrl();
        page = host + "/goods/1/good";
        MainActivity.isRefresh = false;
    }

    /**
     * The cast assumes the latest dialog is an AlertDialog; a caller that has just shown another
     * kind of dialog gets a ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Records the page's answer to a certificate error: [0] proceeded, [1] cancelled. */
    static SslErrorHandler sslAnswer(boolean[] answered) {
        return new SslErrorHandler() {
            @Override
            public void proceed() {
                answered[0] = true;
            }

            @Override
            public void cancel() {
                answered[1] = true;
            }
        };
    }

    /**
     * Idling after the click runs whatever the button's listener posted before the next assertion.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void overlaysCloseOneBackAtATimeInOrderThenTheScreenCloses() throws Exception {
        // Four overlays are stacked: the drawer, the quick-link dialog from the footer, the search
        // layout from the app link, and an error alert shown last.
        BrandMainWebViewActivity a = open("/special/sale");
        a.openDrawerLayout();
        a.fnbLayout.handleItemClick();
        Dialog quickLink = ShadowDialog.getLatestDialog();
        assertTrue(tap(a, "app://searchPageOpen?keyword=coat"));
        a.showErrorAlert("stock changed");
        Dialog alert = dialog();
        assertTrue(a.lnbWebLayout.isOpened() && quickLink.isShowing() && a.searchLayout.isOpened() && alert.isShowing());

        // The closing order is fixed rather than last-opened-first: the drawer goes first even
        // though the alert was shown last.
        a.onBackPressed();
        assertFalse(a.lnbWebLayout.isOpened());
        assertTrue(quickLink.isShowing() && a.searchLayout.isOpened() && alert.isShowing());
        a.onBackPressed();
        assertFalse(quickLink.isShowing());
        assertTrue(a.searchLayout.isOpened() && alert.isShowing());
        a.onBackPressed();
        // The search layout hides at the end of an animation, so the clock is advanced a second
        // before checking it is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.searchLayout.getVisibility());
        assertTrue(alert.isShowing());
        a.onBackPressed();
        assertFalse(alert.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Finishing by back sets no result, so the result intent stays null.
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void homeBackWalksWebHistoryThenExitsOnSecondBackWithinTwoSeconds() throws Exception {
        MainActivity m = open("/main");
        ShadowWebView w = shadowOf(m.webView);
        // The shadow keeps no web history, so canGoBack is forced true for the history checks.
        w.setCanGoBack(true);
        m.changeUrl(host + "/event/1");
        m.openDrawerLayout();
        // With the drawer open, this press only closes it; the goBack count stays at 0.
        m.onBackPressed();
        assertFalse(m.lnbWebLayout.isOpened());
        assertEquals(0, w.getGoBackInvocations());
        m.onBackPressed();
        // On a non-home URL the next press goes back in the web view.
        assertEquals(1, w.getGoBackInvocations());

        m.changeUrl(host + "/main");
        int toasts = ShadowToast.shownToastCount();
        // On the home URL a press shows a toast instead of walking history or exiting.
        m.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Waiting 2.1 s lets the first press expire, so the next press toasts again rather than
        // exiting.
        Thread.sleep(2100);
        m.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(m.isFinishing());
        // A press right after that toast finishes the screen, and history was not walked on the
        // home URL.
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertEquals(1, w.getGoBackInvocations());
    }

    @Test
    public void resultsOfOpenedScreensReachTheCaller() throws Exception {
        DetailActivity a = open("/goods/1/good");
        ShadowWebView w = shadowOf(a.webView);
        assertTrue(tap(a, host + "/goods/2/good"));
        IntentForResult detail = next(a);
        // Blanking the page first makes the reload observable: the result reloads the screen's
        // original URL.
        a.webView.loadUrl("about:blank");
        shadowOf(a).receiveResult(detail.intent, RESULT_OK, new Intent().putExtra("key_reload_screen", true));
        assertEquals(page, w.getLastLoadedUrl());
        assertTrue(a.reloadScreen);

        js(a).paymentOpen("/order/pay");
        idle();
        IntentForResult pay = next(a);
        // The payment screen is expected under request code 1500, and the result below is
        // delivered under that code.
        assertEquals(1500, pay.requestCode);
        WebViewPopupActivity payment = launch(pay.intent);
        assertEquals(host + "/order/pay", shadowOf(payment.webView).getLastLoadedUrl());
        assertEquals(View.GONE, payment.findViewById(R.id.viewPopupTopArea).getVisibility());
        // A relative payment result URL is joined to the host and loaded in the caller.
        shadowOf(a).receiveResult(pay.intent, RESULT_OK, new Intent().putExtra("key_payment_result_url", "/order/complete"));
        assertEquals(host + "/order/complete", w.getLastLoadedUrl());
        // RESULT_OK without data changes nothing, while a cancel reloads the original page.
        shadowOf(a).receiveResult(pay.intent, RESULT_OK, null);
        assertEquals(host + "/order/complete", w.getLastLoadedUrl());
        shadowOf(a).receiveResult(pay.intent, RESULT_CANCELED, null);
        assertEquals(page, w.getLastLoadedUrl());

        js(a).popupPageOpen("/event/popup");
        idle();
        IntentForResult popup = next(a);
        assertEquals(host + "/event/popup", popup.intent.getStringExtra("url"));
        // The default of true makes this pass only if the extra is present and set to false.
        assertFalse(popup.intent.getBooleanExtra("key_full_screen", true));
        a.webView.loadUrl("about:blank");
        shadowOf(a).receiveResult(popup.intent, RESULT_OK, new Intent().putExtra("key_reload_screen", true));
        // Unlike the detail screen's result above, the popup's reload flag leaves the blank page
        // in place.
        assertEquals("about:blank", w.getLastLoadedUrl());

        assertTrue(tap(a, host + "/i/summer"));
        // key_reload_view also reloads the caller's original page.
        shadowOf(a).receiveResult(next(a).intent, RESULT_OK, new Intent().putExtra("key_reload_view", true));
        assertEquals(page, w.getLastLoadedUrl());

        assertTrue(tap(a, host + "/community/feed"));
        // A url of /main with the reload flag sends the caller home and sets the static refresh
        // flag.
        shadowOf(a).receiveResult(next(a).intent, RESULT_OK,
                new Intent().putExtra("url", "/main").putExtra("key_reload_screen", true));
        assertHome(a);
        assertTrue(MainActivity.isRefresh);

        BrandMainWebViewActivity myPage = open("/secured/mypage/myPage");
        assertTrue(tap(myPage, host + "/special/sale"));
        // A cancelled child of the my-page screen makes it evaluate fn_refreshAppUi() once the
        // looper runs.
        shadowOf(myPage).receiveResult(next(myPage).intent, RESULT_CANCELED, null);
        idle();
        assertEquals("fn_refreshAppUi()", shadowOf(myPage.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void loginLeftWithoutLoggingInTakesTheRedirectingPageBack() throws Exception {
        DetailActivity a = open("/goods/1/good");
        ShadowWebView w = shadowOf(a.webView);
        w.setCanGoBack(true);
        WebViewClient client = w.getWebViewClient();
        // Starting a secured URL just before the login link makes that link a redirect, so the
        // login screen is asked to return with key_redirect_auth.
        client.onPageStarted(a.webView, host + "/secured/order/new", null);
        assertTrue(client.shouldOverrideUrlLoading(a.webView, host + "/public/member/login"));
        IntentForResult login = next(a);
        assertEquals(1400, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("key_redirect_auth", false));

        SimpleAuthViewActivity auth = launch(login.intent);
        // Leaving login by back still reports RESULT_OK; handing that result to the caller makes
        // it go back in history exactly once.
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
        assertEquals(RESULT_OK, shadowOf(auth).getResultCode());
        shadowOf(a).receiveResult(login.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(1, w.getGoBackInvocations());
    }

    @Test
    public void webErrorDialogsButtonsDoWhatTheySay() throws Exception {
        DetailActivity a = open("/goods/1/good");
        ShadowWebView w = shadowOf(a.webView);
        WebViewClient client = w.getWebViewClient();
        // A host-lookup failure blanks the page and shows a dialog; its negative button clears
        // history and loads the bare host, keeping the screen open.
        client.onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        assertEquals("about:blank", w.getLastLoadedUrl());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(w.wasClearHistoryCalled());
        assertEquals(host, w.getLastLoadedUrl());
        assertFalse(a.isFinishing());

        boolean[] answered = new boolean[2];
        SslErrorHandler handler = sslAnswer(answered);
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("shop", "ca", new Date(), new Date()), page);
        client.onReceivedSslError(a.webView, handler, error);
        // Both buttons of the certificate dialog end in cancel: proceed is not reached with either
        // one.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(answered[1] && !answered[0]);
        // The cancel flag is reset so the second dialog's answer is checked on its own.
        answered[1] = false;
        client.onReceivedSslError(a.webView, handler, error);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answered[1] && !answered[0]);

        client.onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        // On the same kind of load error, the positive button finishes the screen instead.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
