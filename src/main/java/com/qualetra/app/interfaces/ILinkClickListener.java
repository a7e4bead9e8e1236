package com.qualetra.app.interfaces;

/** Click on a link (banner and the like). */
public interface ILinkClickListener {
    void onLinkClick(String linkUrl);
}
