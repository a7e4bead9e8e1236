package com.qualetra.app.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.qualetra.app.utils.PageNavigator;

/**
 * Entry screen for a link from outside the app (a push click): it shows nothing, opens the link
 * over the home screen (the home first when the app was not running) and closes.
 */
public abstract class EdgeActivity extends AppCompatActivity {

    private boolean handled;

    /** The link to open; may be null (then only the home opens). */
    public abstract String getAppLinkReadMsg();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handled) {
            return;
        }
        handled = true;
        String appLink = getAppLinkReadMsg();
        if (isTaskRoot() || TextUtils.isEmpty(appLink)) {
            PageNavigator.openHomePage(this);
        }
        if (!TextUtils.isEmpty(appLink)) {
            PageNavigator.openPage(this, appLink, false, false, null);
        }
        finish();
    }
}
