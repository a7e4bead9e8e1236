package com.qualetra.app.widgets.gnb;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.qualetra.app.network.data.intro.Gnb;

/**
 * Reports of the top bar (GNB) to its screen.
 */
public interface GnbListener {
    void onLoggingFunc(String script);

    /** 1 when the page's GNB data has main tabs, 0 otherwise (also on a failed request). */
    void onStatus(int status);

    void onSendGnbData(Gnb gnb);

    void onClick(View view);

    void onTabSelected(TabLayout.Tab tab);
}
