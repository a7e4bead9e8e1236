/*
 * Robolectric tests of FnbLayout inside BrandMainWebViewActivity, opened on the /event page of the
 * ApiServer that TestServer.get() returns. setUp builds the activity, fires the page start by hand
 * and waits until the item row is filled from the server. The helpers drain the main looper before
 * they read the last evaluated script, the next started activity or the quick-link dialog, so each
 * check sees the work that a click posted. The first test covers item clicks, quick links, talk
 * and the top button; the second covers scroll-following, hide/show requests from the page and the
 * recently-viewed image.
 */
package com.qualetra.app.widgets.fnb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.beanpole.R;
import com.qualetra.app.TestServer;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.activity.BrandMainWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FnbLayoutTest {
    private String host;
    private BrandMainWebViewActivity a;
    private FnbLayout fnb;
    private ViewGroup items;
    private String page;

    @Before
    public void setUp() {
        host = TestServer.get().getUrl();
        page = host + "/event";
        a = Robolectric.buildActivity(BrandMainWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandMainWebViewActivity.class).putExtra("url", page)).setup().get();
        // Calls the client's onPageStarted directly for page, because the shadow WebView does not
        // do this on its own; the item wait below depends on the layout having reacted to this
        // page.
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, page, null);
        fnb = a.findViewById(R.id.fnbLayout);
        items = fnb.findViewById(R.id.layoutFnbItems);
        // Items come from an HTTP answer rather than from posted main-looper work, so this polls
        // through TestServer.await instead of idling once.
        assertTrue(TestServer.await(() -> items.getChildCount() > 0));
    }

    /**
     * Matches an item by the text of its txtFnbItem label. It returns null when no child matches,
     * so a chained isSelected or performClick on a wrong name throws NullPointerException.
     */
    private View item(String name) {
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(((TextView) items.getChildAt(i).findViewById(R.id.txtFnbItem)).getText().toString())) return items.getChildAt(i);
        }
        return null;
    }

    private void idle() {
        // Advances the paused main-looper clock by 500 ms, so posted and delayed work such as
        // script calls, activity starts and fragment transactions runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String script() {
        idle();
        // Only the most recent evaluateJavascript call is kept, so each check must directly follow
        // the single click it concerns.
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    private String nextUrl() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each call consumes one start,
        // and null means nothing more was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("url");
    }

    private DialogFragment quickLinks() {
        idle();
        // Looking the dialog up by tag after idling means a dismissed dialog, once its removal has
        // run, gives null.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FnbQuickLink");
    }

    @Test
    public void barShowsPageItemsAndItsItemQuickLinkTalkAndTopButtonsAct() {
        assertEquals(4, items.getChildCount());
        assertTrue(item("Events").isSelected());
        assertFalse(item("Brands").isSelected());
        item("Recently viewed").performClick();
        // The expected script joins the server's nClickLoggingUrl FNB, the page URL and the
        // nClickLoggingParams that fnb() builds as page=<path>&item=<name>, here
        // page=/event&item=Recently viewed.
        assertEquals("call_n_click_logging('FNB', '" + page + "', 'page=/event&item=Recently viewed')", script());
        assertEquals(host + "/today/goods", nextUrl());

        item("Quick links").performClick();
        ViewGroup list = quickLinks().getView().findViewById(R.id.layoutFnbQuickLinkList);
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals("call_n_click_logging('FNB', '" + page + "', 'page=/event&item=Sale')", script());
        assertEquals(host + "/event/sale", nextUrl());
        assertNull(quickLinks());
        // A second click on Quick links while the dialog is showing is expected to close it rather
        // than open another one, so two clicks leave no dialog.
        item("Quick links").performClick();
        item("Quick links").performClick();
        assertNull(quickLinks());
        item("Quick links").performClick();
        // The open dialog must take the back press; the activity is then checked to be still
        // running.
        a.onBackPressed();
        assertNull(quickLinks());
        assertFalse(a.isFinishing());

        fnb.findViewById(R.id.btnFnbTalk).performClick();
        assertEquals("fn_ssfTalkOpen('" + page + "')", script());
        // Scrolling to y=500 is expected to reveal the top button; clicking it brings the scroll
        // back to 0 and hides the button once the looper has run.
        a.webView.scrollTo(0, 500);
        assertEquals(View.VISIBLE, fnb.findViewById(R.id.btnFnbTop).getVisibility());
        fnb.findViewById(R.id.btnFnbTop).performClick();
        idle();
        assertEquals(0, a.webView.getScrollY());
        assertEquals(View.GONE, fnb.findViewById(R.id.btnFnbTop).getVisibility());
    }

    @Test
    public void barFollowsScrollHidesOnPageAskAndShowsRecentGoodsImage() throws Exception {
        // The bar must be taller than 40 px so that the 40 px translation below stays under the
        // clamp at the bar's own height.
        assertTrue(fnb.getHeight() > 40);
        a.webView.scrollTo(0, 30);
        a.webView.scrollTo(0, 40);
        // Scrolling 0 to 30 to 40 moves the bar by the same 40 px, going back to 30 gives 30, a
        // jump to 5000 clamps the translation at getHeight(), and 0 restores it fully.
        assertEquals(40f, fnb.getTranslationY(), 0f);
        a.webView.scrollTo(0, 30);
        assertEquals(30f, fnb.getTranslationY(), 0f);
        a.webView.scrollTo(0, 5000);
        assertEquals(fnb.getHeight(), fnb.getTranslationY(), 0f);
        a.webView.scrollTo(0, 0);
        assertEquals(0f, fnb.getTranslationY(), 0f);

        shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "app://fnbhide");
        assertEquals(View.GONE, fnb.getVisibility());
        shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "app://fnbshow");
        assertEquals(View.VISIBLE, fnb.getVisibility());

        // The image URL reaches the app through the androidJavaScript bridge as JSON under
        // data.imgFileUrl; after idling, the Glide request is taken from the image view's tag.
        String img = host + "/img/goods/recent1.png";
        ((BaseWebviewActivity.JavaScriptBridge) shadowOf(a.webView).getJavascriptInterface("androidJavaScript"))
                .viewLatestTodayGoods("{\"data\":{\"imgFileUrl\":\"" + img + "\"}}");
        idle();
        Object request = item("Recently viewed").findViewById(R.id.imgFnbItem).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request's private model field is read by reflection, because it holds the URL that
        // Glide was asked to load.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(img, model.get(request));
    }
}
