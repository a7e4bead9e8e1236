package com.qualetra.app.widgets.gnb;

import android.view.View;

/**
 * Button clicks inside the search layout (close, dimming, barcode, camera, show all).
 */
public interface SearchClickListener {
    void onClick(View view);
}
