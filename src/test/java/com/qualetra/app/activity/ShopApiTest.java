/*
 * Robolectric tests that drive the brand webview screens against a local ApiServer, covering the
 * native search overlay, the drawer's my-brand hearts and what happens after the server stops.
 * Each test opens a screen through open and finds views with texts, heart and nativeLnb. Started
 * screens are read back through nextUrl. setUp takes the shared server from TestServer.get(). Two
 * tests start their own server in other and point the "beanpole.host" system property at it.
 * tearDown stops that server, clears all cookies and calls TestServer.get() again. Every wait is a
 * TestServer.await call whose boolean result the test asserts.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beanpole.R;
import com.qualetra.app.TestServer;
import com.qualetra.app.network.data.lnb.LnbLinks;
import com.qualetra.app.widgets.gnb.GnbLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShopApiTest {
    /**
     * Shared server from TestServer.get(); my-brand state and the URLs of started screens are
     * checked against it.
     */
    private ApiServer server;
    /**
     * Extra server a test starts on port 0 and owns; tearDown stops it only when it is non-null,
     * so a test that stops it early must also null it.
     */
    private ApiServer other;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        if (other != null) other.stop();
        CookieManager.getInstance().removeAllCookies(null);
        TestServer.get();
    }

    /**
     * Passes host + path as the "url" extra and runs the activity through setup(). For
     * BrandMainWebViewActivity only, it then calls onPageStarted on the client the activity
     * installed, because the shadow webview does not raise page callbacks by itself.
     */
    private <T extends BaseWebviewActivity> T open(Class<T> screen, String host, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", host + path);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        if (screen == BrandMainWebViewActivity.class) {
            shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, host + path, null);
        }
        return activity;
    }

    /**
     * Reads each row in child order, taking the row itself when it is a TextView and otherwise its
     * txtSearchAd child, so callers can compare exact ordered lists; any other row shape throws.
     */
    private static List<String> texts(Activity a, int listId) {
        ViewGroup list = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.txtSearchAd))).getText().toString());
        }
        return out;
    }

    /**
     * Depth-first search for the left or right brand image whose LnbLinks tag has the given
     * brndShopId. It returns the first match in child order, or null when there is none. Tests
     * call it again after each wait instead of keeping the view, so they always get the view
     * currently in the drawer.
     */
    private static View heart(View root, String brandId) {
        if (root.getId() == R.id.imgLnbBrandItemLeft || root.getId() == R.id.imgLnbBrandItemRight) {
            if (root.getTag() instanceof LnbLinks && brandId.equals(((LnbLinks) root.getTag()).getBrndShopId())) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = heart(((ViewGroup) root).getChildAt(i), brandId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page's Brands item without a URL switches the screen to the native drawer, which asks for its data. */
    private static View nativeLnb(Activity a) {
        ViewGroup fnbItems = a.findViewById(R.id.layoutFnbItems);
        // The bar must reach exactly two items before the first is clicked; if await returns false
        // with any other count, the test fails here.
        assertTrue(TestServer.await(() -> fnbItems.getChildCount() == 2));
        fnbItems.getChildAt(0).performClick();
        return a.findViewById(R.id.lnbLayout);
    }

    private static void openSearch(Activity a) {
        a.findViewById(R.id.gnb_searchview).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchLayout).getVisibility());
        // Runs main-looper work posted up to 150 ms ahead, so whatever the overlay schedules on
        // opening has run before the caller checks the lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static String nextUrl(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started, and null means none is left.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("url");
    }

    @Test
    public void searchOverlayShowsBrandAdCornerAndAutocompleteOfEachTypedKeyword() {
        BrandMainWebViewActivity a = open(BrandMainWebViewActivity.class, server.getUrl(), "/NW/event?brndShopId=NW");
        assertTrue(TestServer.await(() -> "Northwind".equals(((GnbLayout) a.findViewById(R.id.gnb_layout)).getBrandName())));
        assertTrue(TestServer.await(() -> a.findViewById(R.id.txtFnbItem) != null));
        assertEquals("Brands", ((TextView) a.findViewById(R.id.txtFnbItem)).getText().toString());
        openSearch(a);
        assertTrue(TestServer.await(() -> texts(a, R.id.layoutSearchAdCorner).equals(Arrays.asList("Northwind spring coats"))));
        assertEquals(Arrays.asList("coat", "knit", "sneakers", "denim"), texts(a, R.id.layoutSearchWords));

        EditText keyword = a.findViewById(R.id.edtSearchKeyword);
        keyword.setText("coat");
        assertTrue(TestServer.await(() -> texts(a, R.id.layoutSearchWords).equals(Arrays.asList("coat", "trench coat", "wool coat"))));
        keyword.setText("denim");
        assertTrue(TestServer.await(() -> texts(a, R.id.layoutSearchWords).equals(Arrays.asList("denim jacket", "denim pants"))));

        ((ViewGroup) a.findViewById(R.id.layoutSearchAdCorner)).getChildAt(0).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(server.getUrl() + "/NW/event/spring", nextUrl(a));
    }

    @Test
    public void lnbMyBrandToggleFlipsTwiceBackAndHandles500And501() throws Exception {
        Path data = Files.createTempFile("shop", ".json");
        // Prepends brand ZZ ("Gone") to the stub data's brands array, so the drawer served by
        // other shows a heart for ZZ.
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
                .replace("\"brands\": [", "\"brands\": [{\"id\": \"ZZ\", \"name\": \"Gone\", \"home\": \"/ZZ/main\"},").getBytes("UTF-8"));
        other = new ApiServer(data);
        other.start(0);
        System.setProperty("beanpole.host", other.getUrl());
        BrandMainWebViewActivity a = open(BrandMainWebViewActivity.class, other.getUrl(), "/ctgry/women");
        View lnb = nativeLnb(a);
        assertTrue(TestServer.await(() -> heart(lnb, "ZZ") != null));
        // From here on, the member cookie and the my-brand state are set and checked on server
        // rather than on other.
        TestServer.get();
        CookieManager.getInstance().setCookie(server.getUrl(), "memberId=member1");

        boolean first = server.isMyBrand("BB");
        // The expected values are the opposite of the starting state and then the starting state.
        // Two clicks therefore end where the test began, whichever state server had. Each click
        // must change the heart's selection, the server state and the toast wording together.
        for (boolean expected : new boolean[]{!first, first}) {
            heart(lnb, "BB").performClick();
            assertTrue(TestServer.await(() -> heart(lnb, "BB").isSelected() == expected));
            assertEquals(expected, server.isMyBrand("BB"));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bluebay was " + (expected ? "added" : "removed")));
        }

        // Clicking ZZ gives an alert with this message, and its positive button opens /brand/list.
        heart(lnb, "ZZ").performClick();
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This brand is not in the shop any more.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.getUrl() + "/brand/list", nextUrl(a));

        // With the cookie gone, a heart click sends the user to the login page, marks the screen
        // for a forced reload and leaves the server state unchanged.
        CookieManager.getInstance().removeAllCookies(null);
        heart(lnb, "BB").performClick();
        assertTrue(TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(server.getUrl() + "/public/member/login", nextUrl(a));
        assertTrue(a.forceReload && a.reloadScreen);
        assertEquals(first, server.isMyBrand("BB"));
    }

    @Test
    public void stoppedServerReachesEachCallersFailureBranch() throws Exception {
        other = new ApiServer();
        other.start(0);
        System.setProperty("beanpole.host", other.getUrl());
        BrandMainWebViewActivity a = open(BrandMainWebViewActivity.class, other.getUrl(), "/ctgry/women");
        View lnb = nativeLnb(a);
        assertTrue(TestServer.await(() -> heart(lnb, "BB") != null));
        other.stop();
        // Nulled so tearDown does not stop the same server a second time.
        other = null;

        boolean before = heart(lnb, "BB").isSelected();
        heart(lnb, "BB").performClick();
        openSearch(a);
        assertTrue(TestServer.await(() -> a.findViewById(R.id.searchLayout).getVisibility() == View.GONE));
        assertEquals(before, heart(lnb, "BB").isSelected());
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Still names the stopped server; the tab screen and the push path only build URLs from it
        // here.
        String host = System.getProperty("beanpole.host");
        BrandMainTabActivity tabs = open(BrandMainTabActivity.class, host, "/NW/main");
        assertTrue(TestServer.await(() -> tabs.webView != null && shadowOf(tabs.webView).getLastLoadedUrl() != null));
        assertTrue(shadowOf(tabs.webView).getLastLoadedUrl().endsWith("/NW/main"));

        Intent push = new Intent(RuntimeEnvironment.getApplication(), SsfPushNotificationClickFragmentActivity.class)
                .putExtra("msgId", "m-9").putExtra("data", "{\"l\":\"/event/x\"}");
        SsfPushNotificationClickFragmentActivity p = Robolectric.buildActivity(SsfPushNotificationClickFragmentActivity.class, push).setup().get();
        assertTrue(p.isFinishing());
        assertEquals(host + "/event/x", shadowOf(p).getNextStartedActivity().getStringExtra("url"));
    }
}
