/*
 * Robolectric tests of SearchLayout in two forms: the overlay opened from the gnb_searchview
 * button, and the bar placed on the root view by showGnbSearchLayout. setUp opens
 * BrandMainWebViewActivity on an NW brand URL with brndShopNo=7 and waits for the header data, so
 * searches carry that brand unless the page sends another search tab. openOverlay waits for four
 * popular-word rows from the server, submit types a keyword and fires the IME search action, and
 * next drains the looper and takes the started intent.
 */
package com.qualetra.app.widgets.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.beanpole.R;
import com.qualetra.app.TestServer;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.activity.BrandMainWebViewActivity;
import com.qualetra.app.barcode.SearchBarcodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchLayoutTest {
    /**
     * Each expected result URL below is host plus this path, with the query only where a keyword
     * or tab applies.
     */
    private static final String SEARCH = "/public/search/search/view";
    private String host;
    private BrandMainWebViewActivity a;
    private SearchLayout search;

    @Before
    public void setUp() {
        host = TestServer.get().getUrl();
        String url = host + "/NW/event?brndShopId=NW&brndShopNo=7";
        a = Robolectric.buildActivity(BrandMainWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandMainWebViewActivity.class).putExtra("url", url)).setup().get();
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, url, null);
        assertTrue(TestServer.await(() -> a.gnbLayout.getGnbItem() != null));
        search = a.findViewById(R.id.searchLayout);
    }

    private void openOverlay() {
        a.findViewById(R.id.gnb_searchview).performClick();
        // The 150 ms lets the overlay's delayed work run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The rows come from the api/search popularKeywords answer over HTTP, so the count is
        // polled.
        assertTrue(TestServer.await(() -> ((ViewGroup) search.findViewById(R.id.layoutSearchWords)).getChildCount() == 4));
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    private static void submit(SearchLayout layout, String keyword) {
        EditText field = layout.findViewById(R.id.edtSearchKeyword);
        field.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key; setText alone
        // submits nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private void assertClosesAnimated(Runnable close) {
        openOverlay();
        close.run();
        // One second lets the close animation end before GONE is checked; the activity must stay
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void overlaySubmitsSearchUrlWithBrandOrPageSearchTabAndItsButtonsAct() {
        openOverlay();
        assertEquals("Search in Northwind", ((TextView) search.findViewById(R.id.edtSearchKeyword)).getHint().toString());
        submit(search, "wool coat");
        assertEquals(View.GONE, search.getVisibility());
        // The URL adds serviceType=SRC and the keyword, with its space form-encoded as +, followed
        // by brandShopNo=7 and brndShopId=NW taken from the page URL.
        assertEquals(host + SEARCH + "?serviceType=SRC&keyword=wool+coat&brandShopNo=7&brndShopId=NW", next().getStringExtra("url"));

        ((BaseWebviewActivity.JavaScriptBridge) shadowOf(a.webView).getJavascriptInterface("androidJavaScript"))
                .searchTabForApp("{\"brndShopId\":\"BB\",\"brandShopNo\":\"9\",\"tabType\":\"brand\",\"tab\":\"best\"}");
        // The searchTabForApp call from the page replaces the brand context for the next search,
        // which here is started by popular word row 1 (knit).
        openOverlay();
        ((ViewGroup) search.findViewById(R.id.layoutSearchWords)).getChildAt(1).performClick();
        // The parameters now follow the JSON's order, brndShopId then brandShopNo, tabType and
        // tab; this is the reverse of the brand pair in the first search.
        assertEquals(host + SEARCH + "?serviceType=SRC&keyword=knit&brndShopId=BB&brandShopNo=9&tabType=brand&tab=best",
                next().getStringExtra("url"));

        openOverlay();
        // With the camera permission granted, the barcode button starts SearchBarcodeActivity and
        // the camera button starts an activity for result with request code 1010, leaving the
        // overlay open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.findViewById(R.id.btnSearchBarCode).performClick();
        assertEquals(SearchBarcodeActivity.class.getName(), next().getComponent().getClassName());
        search.findViewById(R.id.btnSearchCamera).performClick();
        assertEquals(1010, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.findViewById(R.id.btnSearchShowAll).performClick();
        assertEquals(View.GONE, search.getVisibility());
        // Show all hides the overlay and opens the bare search path with no query.
        assertEquals(host + SEARCH, next().getStringExtra("url"));

        assertClosesAnimated(() -> search.findViewById(R.id.btnCloseSearch).performClick());
        assertClosesAnimated(() -> a.onBackPressed());
    }

    @Test
    public void gnbVariantIsBarOnRootThatOpensOnTapAutocompletesClosesAndSearches() {
        a.showGnbSearchLayout(host + SEARCH + "?keyword=knit");
        SearchLayout bar = a.getGnbSearchLayout();
        // The bar is expected at index 1 of the root view, closed, with the search keyword knit
        // from the URL and its word list hidden.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.root)).indexOfChild(bar));
        EditText field = bar.findViewById(R.id.edtSearchKeyword);
        assertEquals("knit", field.getText().toString());
        assertFalse(bar.isOpened());
        assertEquals(View.GONE, bar.findViewById(R.id.layoutSearchWords).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ViewGroup ads = bar.findViewById(R.id.layoutSearchAdCorner);
        // search() uses NW's own adCorner when it is non-empty and the shared list otherwise; one
        // ad is expected.
        assertTrue(TestServer.await(() -> ads.getChildCount() == 1));

        field.performClick();
        assertTrue(bar.isOpened());
        assertEquals(View.VISIBLE, ads.getVisibility());
        field.setText("denim");
        ViewGroup words = bar.findViewById(R.id.layoutSearchWords);
        // Typing triggers api/autocomplete, which returns up to ten words containing the trimmed,
        // lower-cased keyword; here denim gives two.
        assertTrue(TestServer.await(() -> words.getChildCount() == 2));
        assertEquals("denim jacket", ((TextView) words.getChildAt(0)).getText().toString());
        // The overlay's word list stays empty, so the bar and the overlay keep separate lists.
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.layoutSearchWords)).getChildCount());

        bar.findViewById(R.id.btnCloseSearch).performClick();
        assertFalse(bar.isOpened());
        assertFalse(a.isFinishing());
        field.performClick();
        a.onBackPressed();
        assertFalse(bar.isOpened());

        submit(bar, "denim pants");
        assertEquals(host + SEARCH + "?serviceType=SRC&keyword=denim+pants&brandShopNo=7&brndShopId=NW", next().getStringExtra("url"));
        // The submit uses the page's NW brand with shop number 7, and afterwards the field is
        // expected to show knit again.
        assertEquals("knit", field.getText().toString());

        bar.findViewById(R.id.btnCloseSearch).performClick();
        // On a bar that is already closed, the close button finishes the activity.
        assertTrue(a.isFinishing());
    }
}
