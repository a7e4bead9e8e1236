/*
 * Shows a banner image whose click reports the link through ILinkClickListener. GnbLayout.bind
 * fills it via setBanner from each page's GNB data. The close button only hides the view, while
 * hasBanner remembers that a banner exists, so resume shows it again.
 */
package com.qualetra.app.widgets.gnb;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.qualetra.app.interfaces.ILinkClickListener;
import com.qualetra.app.utils.AppUtils;

/**
 * The page's top banner under the GNB (from the GNB data). A click opens its link; closing hides it
 * until the screen comes back.
 */
public class BannerLayout extends FrameLayout {
    private final ImageView imgBanner;
    private ILinkClickListener listener;
    private String linkUrl;
    /**
     * True when the last setBanner had an image url; the close button leaves it unchanged.
     */
    private boolean hasBanner;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true);
        imgBanner = findViewById(R.id.imgBanner);
        imgBanner.setOnClickListener(v -> {
            // A click does nothing without a listener or a link.
            if (listener != null && !TextUtils.isEmpty(linkUrl)) {
                listener.onLinkClick(linkUrl);
            }
        });
        findViewById(R.id.btnBannerClose).setOnClickListener(v -> setVisibility(GONE));
    }

    public void setListener(ILinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private; GnbLayout.bind calls it with each new GNB data.
     */
    void setBanner(String imgUrl, String linkUrl) {
        this.linkUrl = linkUrl;
        hasBanner = !TextUtils.isEmpty(imgUrl);
        // With no image url nothing is loaded and the banner is hidden.
        if (hasBanner) {
            // The url goes through AppUtils.makeHostUrl before loading.
            Glide.with(this).load(AppUtils.makeHostUrl(imgUrl)).into(imgBanner);
        }
        setVisibility(hasBanner ? VISIBLE : GONE);
    }

    public void resume() {
        setVisibility(hasBanner ? VISIBLE : GONE);
    }
}
