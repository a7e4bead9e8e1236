package com.qualetra.app.widgets.lnb;

import android.view.View;

/**
 * Clicks in the native side drawer (LNB).
 */
public interface LnbListener {
    /** Close, logo and my-brand buttons; a my-brand button carries its LnbLinks as tag. */
    void onClick(View view);

    void onMoveScrollTop();

    /** externalLinkRef "NEW_WIN" opens the link outside the app. */
    void onLinkClick(String externalLinkRef, String linkUrl);

    void onBrandClick(String linkUrl);

    void onCategoryClick(String externalLinkRef, String linkUrl);
}
