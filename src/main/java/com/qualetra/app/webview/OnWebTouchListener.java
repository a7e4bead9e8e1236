package com.qualetra.app.webview;

import android.view.MotionEvent;
import android.view.View;

/** Tells of each touch on a web view (to tell user taps from page redirects); the touch goes on. */
public abstract class OnWebTouchListener implements View.OnTouchListener {

    public abstract void onTouch();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        onTouch();
        return false;
    }
}
