/*
 * Inflates layout_popup_close into itself when built, so the close button exists before
 * setListener looks it up. The one-argument constructor delegates to the other, so both inflate.
 * hide takes the bar out of layout with GONE.
 */
package com.qualetra.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.beanpole.R;

/**
 * Native close bar laid over a web popup. Its button (btnNativePopupClose) reports to the listener.
 */
public class PopupCloseLayout extends FrameLayout {

    public PopupCloseLayout(Context context) {
        this(context, null);
    }

    public PopupCloseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_popup_close, this, true);
    }

    public void setListener(View.OnClickListener listener) {
        // A later call replaces the earlier click listener on the button.
        findViewById(R.id.btnNativePopupClose).setOnClickListener(listener);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
