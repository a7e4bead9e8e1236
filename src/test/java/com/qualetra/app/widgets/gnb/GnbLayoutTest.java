/*
 * Robolectric tests of the GnbLayout header of BrandMainWebViewActivity against the ApiServer that
 * TestServer.get() returns, with a memberId cookie set before each test and all cookies removed
 * after it. open builds a fresh activity for a path, fires onPageStarted by hand and waits until
 * getGnbItem() holds the server's answer. click idles the main looper so that the resulting page
 * load, activity start or popup is in place before the check. The single test walks through the
 * brand tabs, the cart count, each header button and the more-menu popup.
 */
package com.qualetra.app.widgets.gnb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beanpole.R;
import com.google.android.material.tabs.TabLayout;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.activity.BrandMainWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GnbLayoutTest {
    private String host;
    private BrandMainWebViewActivity a;

    @Before
    public void setUp() {
        host = TestServer.get().getUrl();
        // The server finds the member only when a Cookie header entry is named like its
        // loginCookie value; the cart count asserted below depends on this member.
        CookieManager.getInstance().setCookie(host, "memberId=member1");
    }

    @After
    public void tearDown() {
        // Clearing cookies keeps member1 from carrying over into later tests that use the same
        // CookieManager.
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandMainWebViewActivity.class).putExtra("url", host + path);
        a = Robolectric.buildActivity(BrandMainWebViewActivity.class, intent).setup().get();
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, host + path, null);
        // Polls until the header has parsed the api/gnb answer, since that answer arrives over
        // HTTP and not as main-looper work.
        assertTrue(TestServer.await(() -> a.gnbLayout.getGnbItem() != null));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // idle() runs every task that is already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    private String loaded() {
        // This is the last URL given to loadUrl on the activity's own WebView; tabs and brand
        // links are expected to load here instead of starting a new screen.
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    private TextView moreEntry(int i) {
        click(R.id.btnGnbMore);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Checks both Robolectric's latest PopupWindow and the activity's own flag, so that the
        // two agree before an entry is returned.
        assertTrue(popup.isShowing() && a.isGnbPopupShowing());
        return (TextView) ((ViewGroup) popup.getContentView()).getChildAt(i);
    }

    @Test
    public void pageGnbSetsBrandTabsCartAndMoreMenuAndEachButtonActs() {
        open("/NW/event");
        // gnb() marks a tab selected only when its path equals the page path exactly, so on
        // /NW/event the test expects no selected tab (-1).
        assertEquals(-1, ((TabLayout) a.findViewById(R.id.viewGnbTabLayout)).getSelectedTabPosition());
        assertEquals(host + "/NW/event", loaded());
        // A second open replaces the activity. brandOf() matches the first path segment NW against
        // the brand ids, which gives the label, the logo and three tabs.
        open("/NW/new");
        assertEquals("Northwind", ((TextView) a.findViewById(R.id.txtGnbBrandLabel)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewGnbBrandLogo).getVisibility());
        TextView count = a.findViewById(R.id.txtGnbCartCount);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        TabLayout tabs = a.findViewById(R.id.viewGnbTabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        assertEquals("New", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(host + "/NW/new", loaded());

        tabs.getTabAt(2).select();
        // Selecting the third tab loads its outptLinkUrl into the same WebView.
        assertEquals(host + "/NW/best", loaded());

        click(R.id.gnb_home);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.menu_cart);
        assertEquals(host + "/secured/order/cart", next().getStringExtra("url"));
        click(R.id.txtGnbBrandLabel);
        assertEquals(host + "/NW/main", loaded());
        click(R.id.gnb_searchview);
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchLayout).getVisibility());
        // The expected script is the searchBtn actionLoggingFunc that gnb() builds around the page
        // path.
        assertTrue(shadowOf(a.webView).getLastEvaluatedJavascript().startsWith("action_logging({'tagStep':'gnbSearch'"));
        a.onBackPressed();

        moreEntry(0);
        // The first back press only dismisses the popup; neither the popup nor a finishing
        // activity may remain.
        a.onBackPressed();
        assertFalse(a.isGnbPopupShowing() || a.isFinishing());
        // Entry 1 starts a new screen on its link. Entry 2 carries the brand name and loads the
        // brand page in place, so no activity is started.
        moreEntry(1).performClick();
        assertFalse(a.isGnbPopupShowing());
        assertEquals(host + "/event", next().getStringExtra("url"));
        TextView brandEntry = moreEntry(2);
        assertEquals("Northwind", brandEntry.getText().toString());
        brandEntry.performClick();
        assertEquals(host + "/NW", loaded());
        assertEquals(null, next());

        click(R.id.common_bt_back);
        // The header's back button finishes the activity.
        assertTrue(a.isFinishing());
    }
}
