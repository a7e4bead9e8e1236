package com.qualetra.app.widgets.lnb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.beanpole.R;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.activity.BrandMainWebViewActivity;
import com.qualetra.app.activity.CategoryListActivity;
import com.qualetra.app.network.data.lnb.LnbLinks;
import com.qualetra.app.widgets.lnbweb.LnbWebLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import apiserver.ApiServer;

/**
 * Robolectric tests of the two drawers that the first FnbLayout item opens: the native LnbLayout
 * on a category page and the WebView-based LnbWebLayout on /event. open builds the given activity
 * class for a URL and fires onPageStarted by hand. next lets one second of main-looper time pass
 * and then takes the next started activity, so each click is judged by the single intent it
 * produces. The server is kept in a field to read its my-brand state, and all cookies are cleared
 * after each test, so a member set in the middle of a test does not remain.
 */
@RunWith(RobolectricTestRunner.class)
public class LnbLayoutTest {
    private ApiServer server;
    private String host;
    private BaseWebviewActivity a;

    @Before
    public void setUp() {
        server = TestServer.get();
        host = server.getUrl();
    }

    @After
    public void tearDown() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void open(Class<? extends BaseWebviewActivity> screen, String path) {
        String url = host + path;
        a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url)).setup().get();
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, url, null);
    }

    /**
     * Depth-first search for a view that has the given id and whose TextView text or LnbLinks tag
     * name equals name. It returns the first hit in child order, or null. Passing View.NO_ID
     * matches views without an id, which is how rows such as Women and Store finder are found
     * below.
     */
    private static View find(View v, int id, String name) {
        if (v.getId() == id && (v instanceof TextView && name.equals(((TextView) v).getText().toString())
                || v.getTag() instanceof LnbLinks && name.equals(((LnbLinks) v.getTag()).getName()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id, name);
            if (found != null) return found;
        }
        return null;
    }

    private Intent next() {
        // One second of looper time lets click handlers, drawer animations and posted starts
        // finish before the intent queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void brandsItemWithoutUrlOpensNativeDrawerThatListsLnbDataMarksPageAndItsClicksAct() {
        // The query carries dspCtgryNo=women and brndShopId=NW. The test expects the drawer to
        // show Northwind in its header and Women as the marked category.
        open(CategoryListActivity.class, "/ctgry/women?dspCtgryNo=women&brndShopId=NW");
        LnbLayout lnb = a.findViewById(R.id.lnbLayout);
        ViewGroup fnbItems = a.findViewById(R.id.layoutFnbItems);
        assertTrue(TestServer.await(() -> fnbItems.getChildCount() == 2));
        fnbItems.getChildAt(0).performClick();
        assertTrue(lnb.isOpened() && lnb.getVisibility() == View.VISIBLE);
        assertFalse(((LnbWebLayout) a.findViewById(R.id.lnbWebLayout)).isOpened());
        // Brand rows come from the server's api/lnb answer, so the test waits for the Bluebay row
        // before it reads the header and the selection.
        assertTrue(TestServer.await(() -> find(lnb, R.id.txtLnbBrandItemRight, "Bluebay") != null));
        assertEquals("Northwind", ((TextView) lnb.findViewById(R.id.txtLnbBrandName)).getText().toString());
        assertTrue(lnb.findViewById(R.id.imgLnbBrandHeart).isSelected());
        assertTrue(find(lnb, View.NO_ID, "Women").isSelected());
        assertFalse(find(lnb, View.NO_ID, "Men").isSelected());

        // Both close paths, the back press and the close button, must hide the drawer (GONE)
        // without starting a screen or finishing the activity; the drawer is reopened before each.
        for (Runnable close : new Runnable[]{() -> a.onBackPressed(), () -> lnb.findViewById(R.id.main_ib_lnb_close).performClick()}) {
            lnb.open();
            assertTrue(lnb.isOpened() && lnb.getVisibility() == View.VISIBLE);
            close.run();
            assertNull(next());
            assertEquals(View.GONE, lnb.getVisibility());
            assertFalse(a.isFinishing());
        }

        find(lnb, R.id.txtLnbBrandItemRight, "Bluebay").performClick();
        assertEquals(host + "/BB/main", next().getStringExtra("url"));
        find(lnb, View.NO_ID, "Men").performClick();
        Intent category = next();
        assertEquals(host + "/ctgry/men", category.getStringExtra("url"));
        // Category rows are expected to start their screen with FLAG_ACTIVITY_CLEAR_TOP, while the
        // external Magazine link becomes an ACTION_VIEW intent with the link as its data.
        assertTrue((category.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        find(lnb, View.NO_ID, "Store finder").performClick();
        assertEquals(host + "/store/find", next().getStringExtra("url"));
        find(lnb, View.NO_ID, "Magazine").performClick();
        Intent external = next();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://magazine.example/", external.getDataString());
        lnb.open();
        lnb.findViewById(R.id.imgLnbLogo).performClick();
        assertFalse(lnb.isOpened());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // Without a member, toggleMyBrand answers resultCd 501 and changes nothing, so the cookie
        // is set before the toggles.
        CookieManager.getInstance().setCookie(host, "memberId=member1");
        // The server flips NW to false. The drawer is expected to drop the row, clear the heart,
        // call updateMyBrnd('NW', 'N') on the page and show no toast for a removal.
        find(lnb, R.id.imgLnbMyBrandDelete, "Northwind").performClick();
        assertTrue(TestServer.await(() -> find(lnb, R.id.imgLnbMyBrandDelete, "Northwind") == null));
        assertFalse(server.isMyBrand("NW"));
        assertFalse(lnb.findViewById(R.id.imgLnbBrandHeart).isSelected());
        assertEquals("updateMyBrnd('NW', 'N')", shadowOf(a.webView).getLastEvaluatedJavascript());
        assertNull(ShadowToast.getLatestToast());
        lnb.findViewById(R.id.imgLnbBrandHeart).performClick();
        assertTrue(TestServer.await(() -> lnb.findViewById(R.id.imgLnbBrandHeart).isSelected()));
        assertTrue(server.isMyBrand("NW"));
        // Adding the brand back shows the server's resultMsg, built as the brand name plus " was
        // added to my brands.".
        assertEquals("Northwind was added to my brands.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webDrawerLoadsItsUrlOnceReloadsOnlyWhenLoadedAndHandsLinksToScreen() {
        open(BrandMainWebViewActivity.class, "/event");
        LnbWebLayout drawer = a.findViewById(R.id.lnbWebLayout);
        WebView page = drawer.findViewById(R.id.lnbWebView);
        ViewGroup fnbItems = a.findViewById(R.id.layoutFnbItems);
        // Four items on /event; before the first opens the drawer, its WebView has loaded nothing
        // and has not reloaded.
        assertTrue(TestServer.await(() -> fnbItems.getChildCount() == 4));
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertEquals(0, shadowOf(page).getReloadInvocations());

        fnbItems.getChildAt(0).performClick();
        assertNull(next());
        // The /event URL has no brand or category query, and the drawer URL is expected with all
        // three parameters empty. Opening it starts no screen.
        assertEquals(host + "/lnb/brandshop?brndShopNo=&brndShopId=&dspCtgryNo=", shadowOf(page).getLastLoadedUrl());
        assertTrue(drawer.isOpened() && drawer.getVisibility() == View.VISIBLE);
        // The headers map is kept so that assertSame below can show that reopening did not call
        // loadUrl again with new headers.
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        a.onBackPressed();
        next();
        assertFalse(drawer.isOpened());
        // Closed, this drawer ends INVISIBLE rather than GONE; the next() call before it only
        // drains the looper.
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        fnbItems.getChildAt(0).performClick();
        assertTrue(drawer.isOpened());
        assertSame(headers, shadowOf(page).getLastAdditionalHttpHeaders());
        drawer.findViewById(R.id.btnLnbWebClose).performClick();
        next();
        assertEquals(View.INVISIBLE, drawer.getVisibility());

        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, host + "/event?page=2", null);
        // A new page start on the main WebView reloads the drawer's already-loaded page exactly
        // once.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://fnbhide");
        assertEquals(View.GONE, a.findViewById(R.id.fnbLayout).getVisibility());
        // performClick still works on the hidden bar's item, so the drawer reopens. A link
        // followed inside it closes the drawer and opens as a new screen.
        fnbItems.getChildAt(0).performClick();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host + "/BB/main");
        assertFalse(drawer.isOpened());
        assertEquals(host + "/BB/main", next().getStringExtra("url"));
    }
}
