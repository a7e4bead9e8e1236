/*
 * Runs the launcher activity under Robolectric with native graphics against a locally started
 * ApiServer. It then prints the URL and headers the home page was loaded with and every API
 * request recorded, and saves a PNG of the rendered window. The server's URL goes into the host
 * system property before the activity is built, so the app reads it. The page-start callback is
 * fired by hand to trigger the app's API calls. The server is stopped in finally even when a step
 * throws.
 */
package com.qualetra.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;

import apiserver.ApiServer;

/** The README's run command: the launcher under Robolectric against the API stand-in; prints what it asked and writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer();
        // Port 0 is passed and the host property is read back from getUrl, so nothing here depends
        // on a fixed port.
        server.start(0);
        System.setProperty("beanpole.host", server.getUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.beanpole");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            ShadowWebView page = shadowOf(activity.webView);
            System.out.println("Home page loaded: " + page.getLastLoadedUrl());
            System.out.println("Request headers:  " + page.getLastAdditionalHttpHeaders());
            // The shadow WebView loads nothing itself and raises no callbacks, so onPageStarted is
            // called directly; that is what makes the app ask for its bar data.
            page.getWebViewClient().onPageStarted(activity.webView, page.getLastLoadedUrl(), null);
            // Polls up to 100 times at 50 ms, about 5 s, until three requests are recorded, and
            // carries on either way so the run still prints what arrived.
            for (int i = 0; i < 100 && server.getRequests().size() < 3; i++) Thread.sleep(50);
            // The extra pause lets answers still in flight on other threads land; idling the main
            // looper then runs the UI work they posted before drawing.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("API requests:");
            for (String request : server.getRequests()) System.out.println("  " + request);

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the
            // w411dp-h891dp-xxhdpi qualifier on the class.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Relative path, resolved against the working directory; the target directory must
            // already exist or the stream constructor throws.
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/home.png");
        } finally {
            server.stop();
        }
    }
}
