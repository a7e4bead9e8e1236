/*
 * Overlay layer that hides at once or fades out over 200 ms, then is GONE with its alpha back to 1
 * so a later show is fully visible.
 */
package com.qualetra.app.widgets.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In-screen option picker layer. hide(true) fades it out before it goes.
 */
public class OptionSelectorLayout extends FrameLayout {
    private static final long HIDE_DURATION = 200L;

    public OptionSelectorLayout(Context context) {
        this(context, null);
    }

    public OptionSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide(boolean animate) {
        // Cancels a running fade, so an immediate hide is not followed by that fade's end action.
        animate().cancel();
        if (!animate) {
            setVisibility(View.GONE);
            return;
        }
        animate().alpha(0f).setDuration(HIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                setAlpha(1f);
            }
        });
    }
}
