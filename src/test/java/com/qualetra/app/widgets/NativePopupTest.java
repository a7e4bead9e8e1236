/*
 * Robolectric tests for native popups that the main page requests through the androidJavaScript
 * bridge's showNativeAlert. show() sends a JSON answer holding a popup type, a display number of
 * 12, a cycle and two banners: P1 has a logging script and P2 has none. It then returns the live
 * fragment of the expected class. Buttons and banner clicks either evaluate scripts in the web
 * view, read back through script(), or start a screen whose url extra nextUrl() returns. Closing a
 * popup sets the static MainActivity.FNB_LOTTIE_ANIMATION_PLAY flag.
 */
package com.qualetra.app.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beanpole.R;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.activity.BaseWebviewActivity;
import com.qualetra.app.widgets.bottompopup.BottomPopupFragment;
import com.qualetra.app.widgets.contentspopup.ContentsPopupFragment;
import com.qualetra.app.widgets.fullpopup.FullPopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativePopupTest {
    private String host;
    private MainActivity a;

    @Before
    public void setUp() {
        host = TestServer.get().getUrl();
        a = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Reset after the screen is built, so a later true can only come from a popup closing.
        MainActivity.FNB_LOTTIE_ANIMATION_PLAY = false;
    }

    private DialogFragment show(Class<? extends DialogFragment> type, String flag, String tpCd, String cycle, String link0, String link1) throws Exception {
        // One banner entry holds the popup code, logging script, image path and link.
        String banner = "{\"popupCode\":\"%s\",\"popupClickActionLoggingFunc\":\"%s\",\"dspPopupImg\":{\"imgUrl\":\"/img/p.png\",\"cnncUrl\":\"%s\"}}";
        ((BaseWebviewActivity.JavaScriptBridge) shadowOf(a.webView).getJavascriptInterface("androidJavaScript")).showNativeAlert(
                "{\"status\":\"200\",\"flag\":\"" + flag + "\",\"data\":{\"popupTpCd\":\"" + tpCd + "\",\"displayPopupSn\":\"12\",\"expsrCyclTpCd\":\""
                        + cycle + "\",\"dspPopupList\":[" + String.format(banner, "P1", "log_popup('P1')", link0) + ","
                        + String.format(banner, "P2", "", link1) + "]}}");
        // Runs 300 ms of main-looper work so the fragment transaction commits and the dialog
        // shows.
        idle();
        DialogFragment shown = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Takes the live fragment of exactly this class, since popups closed earlier may still
            // be listed while being removed.
            if (f.getClass() == type && !f.isRemoving()) shown = (DialogFragment) f;
        }
        // Throws a null pointer if no such popup was added.
        assertTrue(shown.getDialog().isShowing());
        return shown;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String script() {
        idle();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    private void clickBanner(DialogFragment popup, int index) {
        // Full-screen popups use their own pager id, while contents and bottom popups share
        // pagerPopupBanner.
        ViewPager2 pager = popup.getView().findViewById(popup instanceof FullPopupFragment ? R.id.pagerFullPopup : R.id.pagerPopupBanner);
        // Jumps without animation, then measures and lays out again at the pager's own size, so
        // the page's view holder is bound and can be found.
        pager.setCurrentItem(index, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    private static void click(DialogFragment popup, int id) {
        popup.getView().findViewById(id).performClick();
    }

    private void assertClosed(DialogFragment popup) {
        idle();
        assertFalse(popup.isAdded());
    }

    private String nextUrl() {
        // Pops the next started screen; its url extra is what a banner link opened.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("url");
    }

    @Test
    public void fullScreenPopupActionsComeBackAsFragmentResultAndAct() throws Exception {
        DialogFragment popup = show(FullPopupFragment.class, "Y", "fullscreen", "D", "/event/sale", "javascript:fn_coupon()");
        click(popup, R.id.btnFullPopupTodayClose);
        // With cycle D, today-close reports the type, popup number 12 and the cycle to the page.
        assertEquals("setPopupCloseToday('fullscreen', '12', 'D')", script());
        // Closing turns the static flag on and removes the popup.
        assertTrue(MainActivity.FNB_LOTTIE_ANIMATION_PLAY && !popup.isAdded());

        popup = show(FullPopupFragment.class, "Y", "fullscreen", "", "/event/sale", "javascript:fn_coupon()");
        clickBanner(popup, 0);
        // Banner 0 runs P1's logging script, then opens its relative link as host plus path in a
        // new screen.
        assertEquals("log_popup('P1')", script());
        assertEquals(host + "/event/sale", nextUrl());
        assertClosed(popup);

        popup = show(FullPopupFragment.class, "Y", "fullscreen", "", "/event/sale", "javascript:fn_coupon()");
        clickBanner(popup, 1);
        // Banner 1 has no logging script and a javascript: link, which is evaluated as it stands
        // instead of opening a screen.
        assertEquals("javascript:fn_coupon()", script());
        assertNull(nextUrl());
        assertClosed(popup);
        // The flag is cleared again, so the plain close button must set it itself.
        MainActivity.FNB_LOTTIE_ANIMATION_PLAY = false;
        click(show(FullPopupFragment.class, "Y", "fullscreen", "", "/a", "/b"), R.id.btnFullPopupClose);
        idle();
        assertTrue(MainActivity.FNB_LOTTIE_ANIMATION_PLAY);
    }

    @Test
    public void contentsAndOldBottomPopupsCloseTodayAndClickLinkOrScript() throws Exception {
        DialogFragment popup = show(ContentsPopupFragment.class, "Y", "contents", "", "javascript:fn_open()", "/coupon");
        click(popup, R.id.btnPopupBannerTodayClose);
        // Contents today-close sends no cycle argument, only the type and 12.
        assertEquals("setPopupCloseToday('contents', '12')", script());
        assertClosed(popup);
        assertTrue(MainActivity.FNB_LOTTIE_ANIMATION_PLAY);
        popup = show(ContentsPopupFragment.class, "Y", "contents", "", "javascript:fn_open()", "/coupon");
        clickBanner(popup, 0);
        // The javascript: link is the last script evaluated.
        assertEquals("javascript:fn_open()", script());
        assertClosed(popup);
        // Type personal with cycle W.
        popup = show(ContentsPopupFragment.class, "Y", "personal", "W", "javascript:fn_open()", "/coupon");
        clickBanner(popup, 1);
        assertEquals(host + "/coupon", nextUrl());
        popup = show(ContentsPopupFragment.class, "Y", "personal", "W", "javascript:fn_open()", "/coupon");
        click(popup, R.id.btnPopupBannerTodayClose);
        // For a personal popup, today-close runs the first banner's link script instead of
        // setPopupCloseToday.
        assertEquals("javascript:fn_open()", script());
        assertClosed(popup);

        // Flag N and an empty type still show a bottom popup, whose today-close sends the empty
        // type and cycle W.
        popup = show(BottomPopupFragment.class, "N", "", "W", "/event/sale", "javascript:fn_bottom()");
        click(popup, R.id.btnPopupBannerTodayClose);
        assertEquals("setPopupCloseToday('', '12', 'W')", script());
        assertClosed(popup);
        // An empty flag also shows a popup; banner 0's relative link opens host plus path.
        popup = show(BottomPopupFragment.class, "", "contents", "", "/event/sale", "javascript:fn_bottom()");
        clickBanner(popup, 0);
        assertEquals(host + "/event/sale", nextUrl());
    }
}
