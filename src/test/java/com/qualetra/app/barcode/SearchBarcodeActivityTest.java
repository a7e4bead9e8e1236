package com.qualetra.app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.beanpole.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.qualetra.app.ServerConfig;
import com.qualetra.app.TestServer;
import com.qualetra.app.activity.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchBarcodeActivityTest {
    private Application app;
    private DetailActivity page;
    private WebViewClient client;

    @Before
    public void setUp() {
        // Only called for its side effect; the returned server is not kept in this class.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Camera access is granted up front so scanner links start the scanner at once; the
        // permission test revokes it again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The screen opens on a goods page of the configured HTTPS host; only its link and result
        // handling are exercised.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("url", ServerConfig.getHostHttpsUrl() + "/goods/1/good");
        page = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Tests call this client directly instead of loading pages, so links and page-finished
        // events are fed to the screen by hand.
        client = shadowOf(page.webView).getWebViewClient();
    }

    /** The page follows an app:// link; returns the scanner intent the screen started for 9999. */
    private Intent link(String url) {
        assertTrue(client.shouldOverrideUrlLoading(page.webView, url));
        // Pops the next intent the screen started for a result; each call consumes one, and a link
        // that started nothing makes this line throw.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SearchBarcodeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private SearchBarcodeActivity scanner(Intent intent) {
        // setup() runs create, start and resume, but the fake surface never reports itself, so its
        // callbacks are fired by hand below.
        SearchBarcodeActivity s = Robolectric.buildActivity(SearchBarcodeActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(s.cameraPreview).getFakeSurfaceHolder();
        // Every registered callback sees the surface created before the size change, the order a
        // real SurfaceView reports them in.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        holder.emitSurfaceChanged(ImageFormat.NV21, 320, 470);
        // Runs main-looper work scheduled up to 1.6 s ahead, so delayed steps started by the
        // surface callbacks are done before any frame is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return s;
    }

    /** An NV21 preview frame whose picture, turned upright as the portrait screen turns it, holds the code. */
    private static void show(SearchBarcodeActivity s, String contents, BarcodeFormat format) throws Exception {
        // The frame is built at the preview size the camera chose, so it matches the buffer the
        // preview callback expects.
        Point size = s.cameraPreview.getCameraResolution();
        int w = size.x, h = size.y;
        // Width and height are swapped: the code is drawn h wide and w tall, the shape of the
        // landscape frame once turned to portrait.
        BitMatrix m = new MultiFormatWriter().encode(contents, format, h, w);
        // NV21 holds one luma byte per pixel and then half as many interleaved chroma bytes; a
        // 640×480 frame, for example, needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, which leaves a grey picture; only the luma bytes are overwritten
        // below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            // Frame pixel (x, y) takes matrix module (h-1-y, x), so turning the frame 90°
            // clockwise gives the code upright; dark modules become luma 0 and light ones 255.
            for (int x = 0; x < w; x++) frame[x + y * w] = m.get(h - 1 - y, x) ? 0 : (byte) 255;
        }
        // Hands the frame to whatever preview callback the scanner registered on the fake camera.
        shadowOf(s.cameraPreview.getCamera()).invokePreviewCallback(frame);
    }

    private String lastScript() {
        // Drains the main looper first, so any script the screen posted has been evaluated before
        // the last one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void appLinksOpenScannerByModeAndCallerTurnsResultIntoPage() throws Exception {
        // A stamp link gives mode 2 and a title of shopName, a space and brndNm; the shop and
        // brand ids are passed on unchanged.
        Intent i = link("app://barcode-stamp?shopName=Gangnam&brndNm=Northwind&shopId=S1&brndId=NW");
        assertEquals(2, i.getIntExtra("mode", -1));
        assertEquals("Gangnam Northwind", i.getStringExtra("storeTitle"));
        assertEquals("S1", i.getStringExtra("shopId"));
        assertEquals("NW", i.getStringExtra("brndId"));
        SearchBarcodeActivity s = scanner(i);
        assertEquals("Gangnam Northwind", ((android.widget.TextView) s.findViewById(R.id.barcode_title)).getText().toString());
        // A QR code with other text is not accepted in stamp mode, so the scanner keeps running.
        show(s, "hello", BarcodeFormat.QR_CODE);
        assertFalse(s.isFinishing());
        // Between frames the test reports a successful autofocus and idles 1.6 s before showing
        // the next one.
        shadowOf(s.cameraPreview.getCamera()).invokeAutoFocusCallback(true, s.cameraPreview.getCamera());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The right text as Data Matrix is also turned down, so both the text and the QR format
        // count here.
        show(s, "instoreNW01", BarcodeFormat.DATA_MATRIX);
        assertFalse(s.isFinishing());
        shadowOf(s.cameraPreview.getCamera()).invokeAutoFocusCallback(true, s.cameraPreview.getCamera());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        show(s, "instoreNW01", BarcodeFormat.QR_CODE);
        assertTrue(s.isFinishing());
        Intent r = shadowOf(s).getResultIntent();
        // The text after the leading "instore" becomes stampBrndId, so "instoreNW01" gives NW01,
        // followed by the shop and brand ids from the link.
        assertEquals("?stampBrndId=NW01&shopId=S1&brndId=NW", r.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", r.getStringExtra("SCAN_RESULT_FORMAT"));
        // Delivers the scanner's result as onActivityResult would; the screen then loads the
        // in-store QR page with the whole result URL-encoded.
        shadowOf(page).receiveResult(i, Activity.RESULT_OK, r);
        assertEquals(ServerConfig.INSTORE_QRCODE_URL + URLEncoder.encode(r.getStringExtra("SCAN_RESULT"), "UTF-8"),
                shadowOf(page.webView).getLastLoadedUrl());

        // Each row holds the link, expected mode, scanned text, format, and the URL loaded (or,
        // for mode 3, the script evaluated) once the result comes back.
        Object[][] cases = {
                {"app://barcode", 0, "4006381333931", BarcodeFormat.EAN_13, ServerConfig.SEARCH_BARCODE_URL + "4006381333931/sapView"},
                {"app://barcode-store?shopName=Gangnam&brndNm=Northwind", 1, "12345678", BarcodeFormat.CODE_128,
                        ServerConfig.INSTORE_BARCODE_URL + URLEncoder.encode("?auth=y&sap_god_no=12345678", "UTF-8")},
                {"app://instorebarcode", 3, "4006381333931", BarcodeFormat.EAN_13, "barcodeCallback('4006381333931');"}};
        for (Object[] c : cases) {
            i = link((String) c[0]);
            assertEquals(c[1], i.getIntExtra("mode", -1));
            s = scanner(i);
            show(s, (String) c[2], (BarcodeFormat) c[3]);
            assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
            r = shadowOf(s).getResultIntent();
            assertEquals(c[2], r.getStringExtra("SCAN_RESULT"));
            assertEquals(c[3].toString(), r.getStringExtra("SCAN_RESULT_FORMAT"));
            // The result echoes the mode from the starting intent.
            assertEquals(c[1], r.getIntExtra("mode", -1));
            shadowOf(page).receiveResult(i, Activity.RESULT_OK, r);
            // Mode 3 answers the page with barcodeCallback instead of navigating, so its outcome
            // is read as the last script; c[1] is a boxed Integer, hence equals(3).
            assertEquals(c[4], c[1].equals(3) ? lastScript() : shadowOf(page.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void withoutCameraPermissionAsksFor2000ThenOpensScanner() {
        // Revoking the grant from setUp makes the store link ask for the camera instead of
        // starting the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "app://barcode-store?shopName=A&brndNm=B"));
        assertNull(shadowOf(page).getNextStartedActivity().getComponent());
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // After a grant, the screen's permission callback starts the scanner when it is given this
        // request code, 2000.
        assertEquals(2000, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is applied before the callback, as the system does, and the callback alone
        // starts the scanner with the link's mode and title.
        page.onRequestPermissionsResult(2000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("mode", -1));
        assertEquals("A B", started.getStringExtra("storeTitle"));
    }

    @Test
    public void cancelCloseAndBackReturnCanceled() {
        // 0 stands for the hardware back key rather than a view id.
        int[] buttons = {R.id.btn_barcode_cancel, R.id.barcode_close, R.id.barcode_back, 0};
        for (int id : buttons) {
            // Each case needs a fresh link and scanner, since the previous scanner has finished.
            SearchBarcodeActivity s = scanner(link("app://barcode-store?shopName=A&brndNm=B"));
            if (id == 0) s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            else s.findViewById(id).performClick();
            assertTrue(s.isFinishing());
            // All four ways out finish the scanner with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        }
    }

    @Test
    public void eventBarcodeCommandsAnswerThePageThroughBarcodeEvent() {
        // The event code is stored as a cookie for the host, and the page-finished call reports
        // the event page as loaded before any command is sent.
        CookieManager.getInstance().setCookie(ServerConfig.getHostHttpsUrl(), "event_barcode_ssf=E123");
        client.onPageFinished(page.webView, ServerConfig.getHostHttpsUrl() + "/event");
        client.shouldOverrideUrlLoading(page.webView, "app://getbarcode_ssf_event");
        // The get command answers with the quoted code through fn_getbarcode_ssf_event.
        assertEquals("fn_getbarcode_ssf_event(\"E123\")", lastScript());
        client.shouldOverrideUrlLoading(page.webView, "app://usebarcode_ssf_event");
        assertEquals("fn_usebarcode_ssf_event(\"E123\")", lastScript());
        client.shouldOverrideUrlLoading(page.webView, "app://getbarcode_ssf_event");
        // After the use command, get answers with an empty string, so using the code consumes it.
        assertEquals("fn_getbarcode_ssf_event(\"\")", lastScript());
        client.shouldOverrideUrlLoading(page.webView, "app://getbarcode_beanpole_event");
        // A different event with no cookie of its own also answers with an empty string.
        assertEquals("fn_getbarcode_beanpole_event(\"\")", lastScript());
    }
}
