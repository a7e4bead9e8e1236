package com.qualetra.app.widgets.fnb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualetra.app.network.data.fnb.FnbItem;

/**
 * What the bottom bar (FnbLayout) asks of its screen.
 */
public interface FnbListener {
    /** A logging script to run in the page. */
    void onLoggingFunc(String script);

    void onScrollTop();

    /** The quick-link item was tapped; the screen closes its popups, then calls FnbLayout.handleItemClick(). */
    void onFnbItemClick(@Nullable FnbItem item);

    /** A quick-link entry was tapped. */
    void onLinkClick(String linkUrl);

    /** A bar item was tapped. */
    void onItemClick(@NonNull FnbItem item);

    /** The quick-link panel asks to be closed (FnbLayout.closeQuickLink). */
    void onHideQuickLink();

    void onTalkClick();
}
