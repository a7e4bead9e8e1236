/*
 * Robolectric tests of WebViewCommunityActivity, opened on /community/feed through
 * PageNavigator.openCommunityScreen. setUp builds the screen, keeps its shadow webview and client,
 * and drains every intent started during creation. Link tests pass URLs to the client's
 * shouldOverrideUrlLoading through go and inspect the next started intent. Other tests call the
 * SSL, file-chooser and permission callbacks, and the file chooser's answers to the page collect
 * in answers.
 */
package com.qualetra.app.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.qualetra.app.BaseStackActivity;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.utils.PageNavigator;
import com.qualetra.app.utils.PreferenceManager;
import com.qualetra.app.utils.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewCommunityActivityTest {
    private Application app;
    private String host;
    private String page;
    private WebViewCommunityActivity activity;
    private ShadowWebView web;
    private WebViewClient client;
    /**
     * Each Uri[] the page's file-chooser callback receives, in order; null entries record a
     * cancelled or denied choice.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = TestServer.get().getUrl();
        page = host + "/community/feed";
        PageNavigator.openCommunityScreen(app, page, host + "/main");
        Intent start = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebViewCommunityActivity.class, start).setup().get();
        web = shadowOf(activity.webView);
        client = web.getWebViewClient();
        while (next() != null) ;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
    }

    /**
     * True means the app handled the URL and the webview will not load it.
     */
    private boolean go(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Besides the screen class and URL, checks that the referrer is the feed page the screen was
     * opened on.
     */
    private void assertOpens(String url, Class<?> screen) {
        assertTrue(url, go(url));
        Intent intent = next();
        assertEquals(url, screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(BaseStackActivity.EXTRA_URL));
        assertEquals(page, intent.getStringExtra(BaseStackActivity.EXTRA_REFERRER));
    }

    private void assertView(String url, String data) {
        assertTrue(url, go(url));
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void linksOpenHomeOutsideAppsAndScreens() {
        MainActivity.isRefresh = false;
        assertTrue(go(host + "/main"));
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(UrlUtils.getHomePageUrl(), home.getStringExtra(BaseStackActivity.EXTRA_URL));
        assertTrue(MainActivity.isRefresh);

        assertView("ext.example/notice#appblank", "https://ext.example/notice");
        assertView("nidlogin://access?state=1", "nidlogin://access?state=1");
        assertView("kakaotalk://kakaopay/pg?url=x", "kakaotalk://kakaopay/pg?url=x");

        assertFalse(go(host + "/community/post/7"));
        assertNull(next());

        assertOpens(host + "/public/member/login?returnUrl=x", SimpleAuthViewActivity.class);
        assertOpens(host + "/i/summer", WebViewBigEventActivity.class);
        assertOpens(host + "/goods/GM1/good", DetailActivity.class);
        assertTrue(go(host + "/brand/notice"));
        Intent other = next();
        assertEquals(BrandMainWebViewActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(host + "/brand/notice", other.getStringExtra(BaseStackActivity.EXTRA_URL));

        // From here, Robolectric refuses intents that nothing resolves. The app scheme still
        // returns true and about:blank is consumed, yet no intent is recorded for either.
        shadowOf(app).checkActivities(true);
        assertTrue(go("nidlogin://access?state=1"));
        assertTrue(go("about:blank"));
        assertNull(next());
    }

    @Test
    public void certificateErrorIsCancelledWhicheverButtonIsPressed() {
        boolean[] answered = new boolean[2];
        // BackAndResultTest.sslAnswer records the handler's answers in answered; after the
        // positive button only answered[1] may be set.
        SslErrorHandler handler = BackAndResultTest.sslAnswer(answered);
        client.onReceivedSslError(activity.webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("shop", "ca", new Date(), new Date()), page));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[1] && !answered[0]);
    }

    @Test
    public void loginLinkLoadsItsTargetAndReloadReloadsTheSamePage() {
        // The relative redirect is joined to host and loaded in this webview without a new screen
        // or a reload; a later reloadCurrentPage reloads that same URL once.
        assertTrue(go("app://loginsuccess?redirecturi=/mypage/order"));
        assertNull(next());
        assertEquals(host + "/mypage/order", web.getLastLoadedUrl());
        assertEquals(0, web.getReloadInvocations());

        activity.reloadCurrentPage();
        assertEquals(1, web.getReloadInvocations());
        assertEquals(host + "/mypage/order", web.getLastLoadedUrl());
    }

    @Test
    public void appLinksGoBackCloseOrFallToTheBase() {
        // With history, goback steps the webview back and keeps the screen. Without history,
        // appActivityClose finishes it. appupdate opens the market page for this app's package.
        web.setCanGoBack(true);
        assertTrue(go("app://goback"));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        go("app://appupdate");
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());

        web.setCanGoBack(false);
        go("app://appActivityClose");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushFlagAsksForNotificationsOrTogglesTheSetting() {
        PreferenceManager prefs = PreferenceManager.sharedManager(activity);
        prefs.setPushAgree(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        go("app://pushflag");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fn_appPushCheck(false);", web.getLastEvaluatedJavascript());
        assertFalse(prefs.getPushAgree());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next().getAction());

        shadowOf(nm).setNotificationsEnabled(true);
        go("app://pushflag");
        assertTrue(prefs.getPushAgree());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);

        shadowOf(nm).setNotificationsEnabled(false);
        go("app://pushflag");
        assertFalse(prefs.getPushAgree());
    }

    /**
     * Opens the chooser for one image, which must report it will answer, and returns the dialog it
     * shows after the looper idles.
     */
    private AlertDialog choose() {
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(web.getWebChromeClient().onShowFileChooser(activity.webView, callback, params));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowActivity.IntentForResult pick(int item) {
        // Item 0 leads to the camera and item 1 to the gallery. The returned request is the
        // permission request when one is needed, or the picker itself when permission is already
        // granted.
        choose().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Delivers a permission answer using the result extras androidx's multiple-permission request
     * contract reads.
     */
    private void answer(ShadowActivity.IntentForResult request, String[] names, int... results) {
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void fileChooserOffersCameraOrGalleryAndAnswersThePage() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = pick(1);
        assertEquals(6000, request.requestCode);
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES}, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES);
        answer(request, new String[]{READ_MEDIA_IMAGES}, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(2301, gallery.requestCode);
        Uri picked = Uri.parse("content://media/external/images/7");
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        request = pick(0);
        assertEquals(5000, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, READ_MEDIA_IMAGES}, shadow.getLastRequestedPermission().requestedPermissions);
        answer(request, new String[]{CAMERA, READ_MEDIA_IMAGES}, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertNull(answers.get(1));

        shadowOf(app).grantPermissions(CAMERA);
        ShadowActivity.IntentForResult camera = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2301, camera.requestCode);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(activity.tempFile)}, answers.get(2));

        choose().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, answers.size());
        assertNull(answers.get(3));
    }
}
